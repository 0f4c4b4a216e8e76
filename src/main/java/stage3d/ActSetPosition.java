/*
 * Reads x, y and z from the first pack's doubles and, on its single run, sets the target actor's
 * position to that vector; fewer than three doubles rejects the option.
 */
package stage3d;

import datapack.DataPack;

import javax.vecmath.Vector3d;

public class ActSetPosition extends Acting{
	public static String getDefaultName(){
		return "setPosition";
	}

	public boolean setOption(DataPack[] datapacks){
		setIsActive(false);
		DataPack datapack = datapacks[0];
		double[] doubles = datapack.getDoubleData();
		if( doubles.length < 3 ){
			setIsActive(false);
			return false;
		}
		double x = doubles[0];
		double y = doubles[1];
		double z = doubles[2];
		vec = new Vector3d(x,y,z);
		setIsActive(true);
		return true;
	}
	public boolean doActing(){
		getTargetActor().setPosition(vec);
		setIsActive(false);
		return false;
	}
	private Vector3d vec;
}
