/*
 * Validates a data pack naming a target actor, a queue number and a nested acting description,
 * builds that acting through the target, and on its single run appends it to the target's queue q.
 */
package stage3d;

import datapack.DataPack;

/**
 * Adds an acting, built from a nested data pack, to the queue of another actor.
 */
public class ActEnQueue extends Acting {
	private String opt;
	private Actor target;
	private int q;
	private Acting acting;
	
	public static String getDefaultName() {
		return "queue";
	}

	
	public boolean setOption(DataPack[] datapacks){
		setIsActive(false);
		if( datapacks.length < 1 )
			return false;
		DataPack datapack = datapacks[0];
		int ints[] = datapack.getIntData();
		String[] strings = datapack.getStringData();
		DataPack[] arg = datapack.getDataPackData();
		if( ints.length < 1 )
			return false;	
		if( strings.length < 1 )
			return false;
		if( arg.length < 1 )
			return false;
		target = getStage().getActor(strings[0]);
		q = ints[0];		
		if( target == null )
			return false;
		// Building the acting can fail three ways; each is printed and reported as a false option,
		// so this acting stays inactive and nothing is queued.
		try {
			acting = target.createActing(arg[0]);
		} catch (InvalidActingException ce) {
			System.out.println(ce.toString());
			return false;
		} catch (InvalidCommandException ce) {
			System.out.println(ce.toString());
			return false;
		} catch (InvalidOptionException oe) {
			System.out.println(oe.toString());
			return false;
		}
		setIsActive(true);
		return true;
	}
	
	public boolean doActing(){
		target.addActing(q,acting);
		setIsActive(false);
		return false;
	}

}
