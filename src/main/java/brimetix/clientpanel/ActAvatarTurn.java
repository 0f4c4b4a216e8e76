/*
 * Turns the acting avatar's angle toward a goal by a fixed number of radians per tick. setOption
 * reads the first DataPack, chooses a mode and stores the goal angle in r, wrapped into -π..π.
 * doActing steps angle.y and angle.x separately toward r and snaps each one once it is within half
 * a step. longFlag marks the y component as done and latiFlag marks the x component, and the
 * action ends when both are set. Speed is 2π × turns per second × clock time / 1000.
 */
package brimetix.clientpanel;

import javax.vecmath.Vector3d;

import stage3d.Acting;

public class ActAvatarTurn extends Acting {
	private Avatar target;	//目標
	private Vector3d point;	//目標位置
	private Vector3d dir;	//ベクトル指定
	/**
	 * Goal angle. TARGET, POINT and VECTOR recompute it on every tick through getAngle, and the
	 * other modes fix it in setOption.
	 */
	private Vector3d r;		//向かうべき角度
	private double Speed;	//変化量
	/**
	 * When true, reaching the goal does not mark an axis done, so the avatar keeps turning toward
	 * a moving goal. Only TARGET and POINT read it from pack data.
	 */
	private boolean lock;
	/**
	 * Set when the x component is finished or is not to be turned.
	 */
	private boolean latiFlag;
	/**
	 * Set when the y component is finished or is not to be turned.
	 */
	private boolean longFlag;
	private int mode;

	public static final int TARGET = 0;			//目標を指定して向きます
	public static final int POINT = 1;			//位置を指定して向きます
	public static final int VECTOR = 2;			//向きベクトルを指定して向きます
	public static final int ANGLE = 3;			//角度を指定して向きます
	public static final int LONGITUDE = 4;		//経度を指定して向きます
	public static final int LATITUDE = 5;		//緯度を指定して向きます

	public ActAvatarTurn() {
		r = new Vector3d();
	}

	public static String getDefaultName() {
		return "turn";
	}

	public boolean setOption(datapack.DataPack pack[]) {
		setIsActive(false);
		latiFlag = false;
		longFlag = false;

		datapack.DataPack p = pack[0];
		int[] intVar = p.getIntData();
		double[] floatVar = p.getDoubleData();
		String[] stringVar = p.getStringData();
		//intVar
		if(intVar.length < 1) {
			return false;
		}
		
		if(intVar[0] == TARGET) {
			if(intVar.length < 2) return false;
			//stringVar
			if(stringVar.length < 1) return false;
			//floatVar
			if(floatVar.length < 1) return false;
			target = ((BrimeTixStage)getStage()).getAvatarByCharacterName(stringVar[0]);
			if(target == null) {
				return false;
			}
			// For example, 0.5 turns per second with a clock time of 100 gives 2π × 0.5 × 0.1 ≈
			// 0.314 radians per tick.
			Speed = 2.0*Math.PI * floatVar[0] * (((double)getStage().getClockTime())/1000.0);
			if(intVar[1] == 0)	lock = false;
			else				lock = true;

			mode = TARGET;
		} else if(intVar[0] == POINT) {
			if(intVar.length < 2) return false;
			if(floatVar.length < 4) return false;
			double x, y, z;
			x = floatVar[0];
			y = floatVar[1];
			z = floatVar[2];
			point = new Vector3d(x, y, z);
			Speed = 2.0*Math.PI * floatVar[3] * (((double)getStage().getClockTime())/1000.0);
			if(intVar[1] == 0)	lock = false;
			else				lock = true;
			mode = POINT;
		} else if(intVar[0] == VECTOR) {
			if(floatVar.length < 4) return false;
			double x, y, z;
			x = floatVar[0];
			y = floatVar[1];
			z = floatVar[2];
			dir = new Vector3d(x, y, z);
			Speed = 2.0*Math.PI * floatVar[3] * (((double)getStage().getClockTime())/1000.0);
			lock = false;
			mode = VECTOR;
		} else if(intVar[0] == ANGLE) {
			if(floatVar.length < 3) return false;
			r.x = floatVar[0];
			r.y = floatVar[1];	
			Speed = 2.0*Math.PI * floatVar[2] * (((double)getStage().getClockTime())/1000.0);
			lock = false;
			mode = ANGLE;
		} else if(intVar[0] == LONGITUDE) {
			if(floatVar.length < 2) return false;
			r.y = floatVar[0];
			// Only r.y is given, and latiFlag is set up front, so only the y component turns.
			Speed = 2.0*Math.PI * floatVar[1] * (((double)getStage().getClockTime())/1000.0);			lock = false;
			mode = LONGITUDE;
			latiFlag = true;
		} else if(intVar[0] == LATITUDE) {
			if(floatVar.length < 2) return false;
			r.x = floatVar[0];
			Speed = 2.0*Math.PI * floatVar[1] * (((double)getStage().getClockTime())/1000.0);
			lock = false;
			mode = LATITUDE;
			// Only r.x is given, and longFlag is set up front, so only the x component turns.
			longFlag = true;
		} else {
			return false;
		}

		// Brings out-of-range goals back into -π..π. For example, r.x = 4 gives (4 + π) % 2π − π ≈
		// −2.283, which is 4 − 2π.
		if(Math.PI < r.x)			r.x = (r.x+Math.PI)%(2.0*Math.PI) - Math.PI;
		else if(r.x < -Math.PI)		r.x = (r.x-Math.PI)%(2.0*Math.PI) + Math.PI;
		if(Math.PI < r.y)			r.y = (r.y+Math.PI)%(2.0*Math.PI) - Math.PI;
		else if(r.y < -Math.PI)		r.y = (r.y-Math.PI)%(2.0*Math.PI) + Math.PI;
		setIsActive(true);
		return	true;
	}

	public boolean doActing() {
		if(getInterruptedFlag() != 0) {
			setIsActive(false);
			return false;
		}
		double dif;
		// This vector is changed in place and then passed to turnAngle.
		Vector3d angle = getTargetActor().getAngle();

		if(mode == TARGET) {
			dir = target.getPosition();
			dir.y += target.getFootPosition();
			Vector3d pos = getTargetActor().getPosition();
			pos.y += ((Avatar)getTargetActor()).getFootPosition();
			dir.sub(pos);
			// Recomputed each tick from the vector to the target's foot height, so a moving target
			// is tracked.
			r = getTargetActor().getAngle(dir);
		} else if(mode == POINT) {
			dir = new Vector3d(point);
			Vector3d pos = getTargetActor().getPosition();
			pos.y += ((Avatar)getTargetActor()).getFootPosition();

			dir.sub(pos);
			r = getTargetActor().getAngle(dir);

		} else if(mode == VECTOR) {
			r = getTargetActor().getAngle(dir);
		} else if(mode == LONGITUDE) {	//経度のみ回転(緯度は現在値)
			// r.x follows the current value. The x component is already marked done by latiFlag.
			r.x = angle.x;
		} else if(mode == LATITUDE) {	//緯度のみ回転(経度は現在値)
			r.y = angle.y;
		}
		if(!longFlag) {

			double rot = angle.y;
			// The difference is wrapped so the turn takes the shorter way. For example, r.y = 3.0
			// and angle.y = −3.0 give a raw 6.0, which wraps to about −0.283, so it turns back by
			// 0.283 instead of forward by 6.
			dif = r.y - angle.y;
			if(Math.PI <= dif)			dif = (dif+Math.PI)%(2.0*Math.PI) - Math.PI;
			else if(dif < -Math.PI)		dif = (dif-Math.PI)%(2.0*Math.PI) + Math.PI;

			// Within half a step the angle snaps to the goal instead of stepping past it. Without
			// lock, this axis is then finished.
			if(Math.abs(dif) <= Speed/2.0) {
				angle.y = r.y;
				if(!lock) {
					longFlag = true;
				}
			} else {
				if(dif > 0)		rot += Speed;
				else			rot -= Speed;
				angle.y = rot;
			}
		}

		if(!latiFlag) {
			dif = r.x - angle.x;
			if(Math.PI < dif)			dif = (dif+Math.PI)%(2.0*Math.PI) - Math.PI;
			else if(dif < -Math.PI)		dif = (dif-Math.PI)%(2.0*Math.PI) + Math.PI;

			if(Math.abs(dif) < Speed/2.0) {
				angle.x = r.x;
				if(!lock) {
					latiFlag = true;
				}
			} else {
				if(dif > 0)		angle.x += Speed;
				else			angle.x -= Speed;
			}
		}
		getTargetActor().turnAngle(angle);
		// The action ends only after both components are finished.
		if(latiFlag && longFlag)	setIsActive(false);
		return true;
	}

}
