/*
 * Moves the target actor one step per stage clock tick in one of four modes chosen by ints[0]:
 * chasing another actor until within a distance, heading for a point at a fixed speed, travelling
 * along a direction for a time, or reaching a point within a time. setOption parses and validates
 * the pack into fields, and doActing, called repeatedly, returns true while moving and clears the
 * active state when done or when a nonzero interrupt signal is set.
 */
package stage3d;

import datapack.DataPack;

import javax.vecmath.Vector3d;

public class ActMove extends Acting{
	public static String getDefaultName(){
		return "move";
	}
	public boolean setOption(DataPack[] datapacks){
		setIsActive(false);
		if( datapacks.length < 1 )
			return false;
		DataPack datapack = datapacks[0];
		int[] ints = datapack.getIntData();
		double[] doubles = datapack.getDoubleData();
		String[] strings = datapack.getStringData();
		lock = false;absolute = false;
		dir = new Vector3d();
		if( ints.length < 1 ){
			return false;
		}else if(ints[0] == TARGET){
			if( ints.length < 2 )
				return false;
			if( doubles.length < 2 )
				return false;
			if( strings.length < 1 )
				return false;
			target = getStage().getActor(strings[0]);
			if(target==null)
				return false;
			double s = doubles[0];
			// Speed is given per second and scaled to one tick: s = 2 with clock time 50 gives 0.1
			// per call.
			Speed = s * ((double) getStage().getClockTime()/1000.0d);
			dist = doubles[1];
			// Bit LOCK (1) of ints[1] keeps the acting alive after arrival, so the actor keeps
			// following the target.
			if( (ints[1] & LOCK) == 0 )
				lock = false;
			else
				lock = true;
			absolute = true;
			mode = ActMove.TARGET;
		}else if(ints[0] == POINT_SPEED){
			if( ints.length < 2 )
				return false;
			if( doubles.length < 4 )
				return false;
			double x = doubles[0];
			double y = doubles[1];
			double z = doubles[2];
			point = new Vector3d(x,y,z);
			double s = doubles[3];
			Speed = s * ((double) getStage().getClockTime()/1000.0d);
			lock = false;
			// ABSOLUTE is 1 << 4, that is 16, so bit 16 of the flags selects absolute coordinates
			// instead of the parent-relative position.
			if( (ints[1] & ABSOLUTE) == 0 )
				absolute = false;
			else
				absolute = true;
			mode = ActMove.POINT_SPEED;
		}else if(ints[0] == DIRECTION){
			if( ints.length < 2 )
				return false;
			if( doubles.length < 4 )
				return false;
			double x = doubles[0];
			double y = doubles[1];
			double z = doubles[2];
			dir = new Vector3d(x,y,z);
			dir.normalize();
			double s = doubles[3];
			Speed = s * ((double) getStage().getClockTime()/1000.0d);
			this.time = ints[1];
			lock = false;
			if( (ints[1] & ABSOLUTE) == 0 )
				absolute = false;
			else
				absolute = true;
			mode = ActMove.DIRECTION;
		}else if(ints[0] == POINT_TIME){
			if( ints.length < 3 )
				return false;
			if( doubles.length < 3 )
				return false;
			double x = doubles[0];
			double y = doubles[1];
			double z = doubles[2];
			// In this mode dir holds the destination point, not a direction.
			dir = new Vector3d(x,y,z);
			time = ints[1];
			lock = false;
			if( (ints[2] & ABSOLUTE) == 0 )
				absolute = false;
			else
				absolute = true;
			mode = POINT_TIME;
		}else
			return false;
		setIsActive(true);
		return true;
	}
	public boolean doActing(){
		if( getInterruptedFlag() != 0 ){
			setIsActive(false);
			return false;
		}
		if( mode == TARGET ){
			Vector3d prPos = getTargetActor().getAbsolutePosition();
			Vector3d tgPos = target.getAbsolutePosition();
			dir.set(tgPos);
			dir.sub(prPos);
			if(dir.length() != 0){
				dir.normalize();
			}else{
				setIsActive(false);
			}
			tgPos.sub(prPos);
			double d = tgPos.length();
			// When this step would bring the actor closer than dist, the step is cut to d - dist
			// so it stops exactly dist away: d = 2.05, Speed = 0.1, dist = 2 gives a 0.05 step.
			if( d - Speed < dist ){
				dir.scale(d-dist);
				if( !lock ){
					setIsActive(false);
				}
			}else{
				dir.scale(Speed);
			}
			dir.add(prPos);
			getTargetActor().moveAbsolutePosition(dir);
			return true;
		}
		if( mode == POINT_SPEED ){
			Vector3d prPos;
			if( absolute ){
				prPos = getTargetActor().getAbsolutePosition();
			}else{
				prPos = getTargetActor().getPosition();
			}
			Vector3d tgPos = new Vector3d(point);
			dir.set(tgPos);
			dir.sub(prPos);
			if(dir.length() != 0){
				dir.normalize();
			}else{
				setIsActive(false);
			}
			dir.scale(Speed);
			dir.add(prPos);
			prPos.sub(tgPos);
			// If the remaining distance is under one step, the actor snaps to the point and
			// finishes rather than overshooting it.
			if( prPos.length() < Speed ){
				if( absolute )
					getTargetActor().moveAbsolutePosition(tgPos);
				else
					getTargetActor().movePosition(tgPos);
				setIsActive(false);
				return true;
			}
			if( absolute )
				getTargetActor().moveAbsolutePosition(dir);
			else
				getTargetActor().movePosition(dir);
			return true;
		}
		if( mode == DIRECTION ){
			Vector3d prPos = getTargetActor().getPosition();
			Vector3d tgPos = new Vector3d(dir);
			// time is the remaining duration; the last partial tick moves only its share: time 120
			// and clock 50 give two full steps, then one of Speed * 20 / 50.
			if( time < getStage().getClockTime() ){
				tgPos.scale(Speed * time / (double) getStage().getClockTime() );
			}else
				tgPos.scale( Speed );
			tgPos.add(prPos);
			getTargetActor().movePosition(tgPos);
			time -= getStage().getClockTime();
			if(time <= 0 )
				setIsActive(false);
			return true;
		}
		if( mode == POINT_TIME ){
			Vector3d prPos;
			if( absolute )
				prPos = getTargetActor().getAbsolutePosition();
			else
				prPos = getTargetActor().getPosition();
			if( time <= getStage().getClockTime() ){
				if( absolute )
					getTargetActor().moveAbsolutePosition(dir);
				else
					getTargetActor().movePosition(dir);
				setIsActive(false);
			}else{
				Vector3d tgPos = new Vector3d();
				// Each call covers clock / remaining time of what is left, so the steps stay even:
				// time 200 and clock 50 give fractions 1/4, 1/3, 1/2, then a snap to the point.
				Speed = (double) getStage().getClockTime() / (double) time;
				if( absolute ){
					tgPos.interpolate(getTargetActor().getAbsolutePosition(), dir, Speed);
					getTargetActor().moveAbsolutePosition(tgPos);
				}else{
					tgPos.interpolate(getTargetActor().getPosition(), dir, Speed);
					getTargetActor().movePosition(tgPos);
				}
				time -= getStage().getClockTime();
			}
			return true;
		}
		return true;
	}
	private Actor target;
	private Vector3d point,dir;
	private double dist,Speed;
	private boolean lock,absolute;
	private int mode,time;
	public final static int TARGET = 0;
	public final static int POINT_SPEED = 1;
	public final static int DIRECTION = 2;
	public final static int POINT_TIME = 3;
	public final static int LOCK = 1;
	public final static int ABSOLUTE = ActMove.POINT_SPEED << 4;
}
