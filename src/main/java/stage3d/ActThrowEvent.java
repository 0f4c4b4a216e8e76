/*
 * Keeps every given data pack and, on its single run, has the target actor throw each one as an
 * event in array order, then finishes.
 */
package stage3d;

import datapack.DataPack;

public class ActThrowEvent extends Acting {
	public static String getDefaultName(){
		return "throwEvent";
	}
	
	public boolean setOption(DataPack[] datapacks){
		setIsActive( false );
		if( datapacks.length < 1 )
			return false;
		this.datapacks = datapacks;
		setIsActive( true );
		return true;
	}
	public boolean doActing(){
		if( datapacks != null ){
			for(int i=0;i<datapacks.length;i++){
				getTargetActor().throwEvent(datapacks[i]);
			}
		}
		setIsActive(false);
		return false;
	}
	private DataPack[] datapacks;
}
