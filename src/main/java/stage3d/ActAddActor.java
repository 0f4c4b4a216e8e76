package stage3d;

import datapack.DataPack;

public class ActAddActor extends Acting{
	private Actor newActor;
	
	public static String getDefaultName() {
		return "add";
	}

	public ActAddActor(){		
	}
	/**
	 * Creates the new actor described by the first data pack and adds it to the stage.
	 */
	public boolean setOption(DataPack[] datapacks){
		// Every setOption starts inactive, so any early return leaves the acting disabled.
		setIsActive(false);
		if( datapacks.length < 1 )
			return false;
		DataPack datapack = datapacks[0];
		String[] strings = datapack.getStringData();
		// At least two strings are required before the stage builds the actor from the whole pack.
		if( strings.length < 2 )
			return false;
		newActor = getStage().getNewActor(datapack);
		if(  newActor == null )
			return false;
		getStage().addActor(newActor);
		setIsActive(true);
		return true;
	}
	
	/**
	 * Makes the added actor visible and finishes.
	 */
	public boolean doActing(){
		
		// The actor was added during setup, so this one step only shows it and ends.
		getStage().setVisible(newActor, true);
		setIsActive(false);
		return false;
	}
}
