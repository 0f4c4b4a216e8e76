/*
 * Looks up an actor by the first string when the option is set and, on its single run, makes it
 * the parent of the target actor.
 */
package stage3d;

import datapack.DataPack;

/**
 * Sets the parent actor of the target actor.
 */
public class ActSetParentActor extends Acting {
	public static String getDefaultName(){
		return "setParentActor";
	}
	public boolean setOption(DataPack[] datapacks){
		setIsActive(false);
		if( datapacks.length < 1 )
			return false;
		DataPack datapack = datapacks[0];
		String[] strings = datapack.getStringData();
		if( strings.length < 1 )
			return false;
		// The parent is resolved once here, so an unknown name fails the option instead of the
		// run.
		parent = getStage().getActor(strings[0]);
		if( parent == null )
			return false;
		setIsActive(true);
		return true;
	}
	public boolean doActing(){
		getTargetActor().setParentActor(parent,true);
		setIsActive(false);
		return false;
	}
	private Actor parent;
}
