/*
 * Locates an acting queued on another actor, either by acting name or by queue number, and sets
 * its interrupted flag to a given signal in one run.
 */
package stage3d;

import datapack.DataPack;

public class ActInterrupt extends Acting {
	private Actor target;
	private String actingname;
	private int signal,qnum,mode;
	private boolean flag;
	public static String getDefaultName(){
		return "interrupt";
	}
	public boolean setOption(DataPack[] datapacks){
		setIsActive(false);
		if( datapacks.length < 1 )
			return false;
		DataPack datapack = datapacks[0];
		int[] ints = datapack.getIntData();
		double[] doubles = datapack.getDoubleData();
		String[] strings = datapack.getStringData();
		
		// ints[0] picks the lookup: 0 needs ints {0, signal} and strings {actor, acting name}; 1
		// needs ints {1, queue number, signal} and the actor name in strings[0]; any other value
		// is rejected.
		if( ints.length < 1 ){
			return false;
		}else if(ints[0] == 0){
			if( ints.length < 2 )
				return false;
			if( strings.length < 2 )
				return false;
			target = getStage().getActor(strings[0]);
			if(target==null)
				return false;
			actingname = strings[1];
			signal = ints[1];
			mode = 0;
		}else if(ints[0] == 1){
			if( ints.length < 3 )
				return false;
			if( strings.length < 1 )
				return false;
			target = getStage().getActor(strings[0]);
			if(target==null)
				return false;
			qnum = ints[1];
			signal = ints[2];
			mode = 1;
		}else
			return false;
		setIsActive(true);
		return true;
	}
	
	/**
	 * Sends the signal to the target's queued acting, found by name (mode 0)
	 * or by queue number (mode 1).
	 */
	public boolean doActing(){
		Acting acting;
		if( mode == 0 )
			acting = target.getActingInQueue(actingname);
		else
			acting = target.getActingInQueue(qnum);
		if( acting == null )
			return false;
		// Actings such as move and say check this flag on their next run and stop when it is
		// nonzero.
		acting.setInterruptedFlag(signal);
		setIsActive(false);
		return false;
	}
}
