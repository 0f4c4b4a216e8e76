/*
 * Sets the target actor's angle in one run, in the mode given by ints[0]: toward another actor,
 * toward a point, along a given vector, to explicit r.x and r.y values, or to only one of those
 * two. setOption stores the mode and its operands; doActing turns the direction modes into an
 * angle with the actor's getAngle(Vector3d) and applies it.
 */
package stage3d;

import datapack.DataPack;

import javax.vecmath.Vector3d;

/**
 * Sets the angle of the target actor.
 */
public class ActSetAngle extends Acting {

	public static String getDefaultName(){
		return "setAngle";
	}
	public boolean setOption(DataPack[] datapacks){
		setIsActive(false);
		DataPack datapack = datapacks[0];
		int[] ints = datapack.getIntData();
		double[] doubles = datapack.getDoubleData();
		String[] strings = datapack.getStringData();
		if( ints.length < 1 ){
			return false;
		}else if(ints[0] == TARGET){
			if( strings.length < 1 )
				return false;
			target = getStage().getActor(strings[0]);
			if(target==null)
				return false;
			mode = TARGET;
		}else if(ints[0] == POINT){
			if( doubles.length < 3 )
				return false;
			double x = doubles[0];
			double y = doubles[1];
			double z = doubles[2];
			point = new Vector3d(x,y,z);
			mode = POINT;
		}else if(ints[0] == VECTOR){
			if( doubles.length < 3 )
				return false;
			double x = doubles[0];
			double y = doubles[1];
			double z = doubles[2];
			dir = new Vector3d(x,y,z);
			mode = VECTOR;
		}else if(ints[0] == ANGLE){
			if( doubles.length < 2 )
				return false;
			// r is kept between setOption and doActing; the direction modes overwrite it with a
			// new vector at run time.
			r.x = doubles[0];
			r.y = doubles[1];
			mode = ANGLE;
		}else if(ints[0] == LONGITUDE){
			if( doubles.length < 1 )
				return false;
			r.y = doubles[0];
			mode = LONGITUDE;
		}else if(ints[0] == LATITUDE){
			if( doubles.length < 1 )
				return false;
			r.x = doubles[0];
			mode = LATITUDE;
		}else
			return false;
		setIsActive(true);
		return true;
	}
	/**
	 * Applies the angle once; in longitude or latitude mode the other
	 * component keeps the actor's current value.
	 */
	public boolean doActing(){
		if( getInterruptedFlag() != 0 ){
			setIsActive(false);
			return false;
		}
		Vector3d current = getTargetActor().getAngle();
		if( mode == TARGET ){
			// The direction is recomputed when the acting runs, with the target's position taken
			// into this actor's parent frame, so it aims where the target is at that moment.
			dir = target.getAbsolutePosition();
			getTargetActor().makeLocalPosition(dir);
			dir.sub(getTargetActor().getPosition());
			r = getTargetActor().getAngle(dir);
		}else if( mode == POINT ){
			// A copy of point is used so the stored point stays unchanged; subtracting the actor's
			// position gives the direction from the actor to the point.
			dir = new Vector3d(point);
			dir.sub(getTargetActor().getPosition());
			r = getTargetActor().getAngle(dir);
			
		}else if( mode == VECTOR ){
			// VECTOR uses dir as given, so its angle does not depend on the actor's position.
			r = getTargetActor().getAngle(dir);
		}else if( mode == LONGITUDE ){
			r.x = current.x;
		}else if( mode == LATITUDE ){
			r.y = current.y;
		}
		getTargetActor().setAngle(r);
		setIsActive(false);
		return false;
	}
	/**
	 * A nonzero signal clears the active state; zero leaves it as is.
	 */
	public void interrupted(int signal){
		if( signal != 0 )
			setIsActive(false);
	}
	private Actor target;
	private Vector3d point,dir;
	private Vector3d r = new Vector3d();
	private double Speed;
	private boolean lock,latiFlag,longFlag;
	private int mode;
	public static final int TARGET = 0;
	public static final int POINT = 1;
	public static final int VECTOR = 2;
	public static final int ANGLE = 3;
	public static final int LONGITUDE = 4;
	public static final int LATITUDE = 5;
}
