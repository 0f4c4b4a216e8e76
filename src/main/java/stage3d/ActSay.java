/*
 * Throws its data pack as an event on the first run, then stays active until ints[0] of clock time
 * has run out or a nonzero interrupt signal arrives.
 */
package stage3d;

import datapack.DataPack;

public class ActSay extends Acting {
	public static String getDefaultName(){
		return "say";
	}
	
	public boolean setOption(DataPack[] datapacks){
		setIsActive( false );
		if( datapacks.length < 1 )
			return false;
		DataPack d = datapacks[0];
		int[] ints = d.getIntData();
		String[] strings = d.getStringData();
		if( ints.length < 3 ){
			return false;
		}
		t = ints[0];
		// ints[2] sets the event kind and the strings it needs: GRP three, ACT two, SAY one; any
		// other kind is rejected.
		if( ints[2] == GRP ){
			if( strings.length < 3 )
				return false;
		}else if( ints[2] == ACT ){
			if( strings.length < 2 )
				return false;
		}else if( ints[2] == SAY ){
			if( strings.length < 1 )
				return false;
		}else
			return false;
		event = d;
		flag = true;
		setIsActive( true );
		return true;
	}
	/**
	 * Throws the event once, then stays active until the duration has elapsed.
	 */
	public boolean doActing(){
		if( getInterruptedFlag() != 0 ){
			setIsActive(false);
			return false;
		}
		if( flag ){
			throwEvent(event);
			flag = false;
		}
		// t counts down by the clock time each run, so 100 with clock 50 ends on the second run.
		t -= getStage().getClockTime();
		if(t <= 0){
			setIsActive(false);
			return false;
		}
		return true;
	}
	private boolean flag;
	private DataPack event;
	private int t;
	
	public static final int GRP = 0;
	public static final int ACT = 1;
	public static final int SAY = 2;
	
}
