/*
 * Moves the acting avatar a step on every clock tick, toward another avatar, toward a point, or
 * along a direction. setOption reads the first DataPack, picks one of four modes and turns a
 * per-second speed into a per-tick distance by multiplying by clock time / 1000. doActing is then
 * called once per tick and ends the action by clearing the active flag when the goal is reached or
 * the time is used up. Working positions are raised by the foot offset, and the offset is taken
 * off again before movePosition. setOption must run before doActing, because it sets mode, dir and
 * Speed.
 */
package brimetix.clientpanel;

import javax.vecmath.Vector3d;

import stage3d.Acting;

/**
 * ActAvatarMove これは、Avatar準拠の移動アクションです。
 * 移動先の情報を渡してしまえば、あとは行動の終了判定までやってくれます。
 */
public class ActAvatarMove extends Acting {
	/**
	 * Avatar looked up by character name in TARGET mode. Its position is read again on every tick,
	 * so the mover follows it as it moves.
	 */
	private Avatar target;	//目標
	private Vector3d point;	//位置指定
	private Vector3d dir;	//ベクトル指定
	private double dist;	//目標との距離(目標指定時のみ)
	/**
	 * Distance moved per tick. POINT_TIME fills it on the first doActing call instead of in
	 * setOption.
	 */
	private double Speed;	//移動速度
	/**
	 * In TARGET mode, true keeps the action active after reaching dist, so the avatar keeps
	 * following. The other modes clear it.
	 */
	private boolean lock;
	private int mode;
	/**
	 * Reduced by the clock time on every tick. The action ends once it reaches zero or below.
	 */
	private int time;	//移動時間(DIRECTION, POINT_TIME)
	private boolean init;	//速度の初期計算が必要かどうか

	public static final int TARGET = 0;			//目標を指定して移動します。
	public static final int POINT_SPEED = 1;	//位置と速度を指定して移動します
	public static final int DIRECTION = 2;		//方向を指定して移動します
	public static final int POINT_TIME = 3;		//位置と時間を指定して移動します

	public static String getDefaultName() {
		return "move";
	}

	/**
	 * Pack 0 layouts are as follows. TARGET uses ints {mode, lock}, doubles {speed, dist} and
	 * strings {name}. POINT_SPEED uses doubles {x, y, z, speed}. DIRECTION uses ints {mode, time}
	 * and doubles {x, y, z, speed}. POINT_TIME uses ints {mode, time} and doubles {x, y, z}. A
	 * short array, an unknown avatar or an unknown mode returns false.
	 */
	public boolean setOption(datapack.DataPack pack[]) {
		// Cleared first so that every early false return leaves the action inactive.
		setIsActive(false);

		if(pack.length < 1) return false;
		datapack.DataPack p = pack[0];
		int[] intVar = p.getIntData();
		double[] floatVar = p.getDoubleData();
		String[] stringVar = p.getStringData();

		dir = new Vector3d();

		//intVar
		if(intVar.length < 1) return false;
		
		if(intVar[0] == TARGET) {
			if(intVar.length < 2) return false;
			//floatVar
			if(floatVar.length < 2) return false;
			//stringVar
			if(stringVar.length < 1) return false;
			target = ((BrimeTixStage)getStage()).getAvatarByCharacterName(stringVar[0]);
			if(target == null) return false;

			// For example, a speed of 2.0 per second with a clock time of 50 gives 0.1 per tick.
			Speed = floatVar[0] * (((double)getStage().getClockTime())/1000.0);
			dist = floatVar[1];
			if(intVar[1] == 0)	lock = false;
			else				lock = true;

			mode = TARGET;
		} else if(intVar[0] == POINT_SPEED) {
			if(floatVar.length < 4) return false;
			double x, y, z;
			x = floatVar[0];
			y = floatVar[1];
			z = floatVar[2];
			point = new Vector3d(x, y, z);
			
			Speed = floatVar[3] * (((double)getStage().getClockTime())/1000.0);

			lock = false;

			mode = POINT_SPEED;
		} else if(intVar[0] == DIRECTION) {
			if(intVar.length < 2) return false;
			if(floatVar.length < 4) return false;
			double x, y, z;
			x = floatVar[0];
			y = floatVar[1];
			z = floatVar[2];
			dir = new Vector3d(x, y, z);
			// Normalized so that Speed alone sets the step length.
			dir.normalize();

			Speed = floatVar[3] * (((double)getStage().getClockTime())/1000.0);

			time = intVar[1];

			lock = false;

			mode = DIRECTION;
		} else if(intVar[0] == POINT_TIME) {
			if(intVar.length < 2) return false;
			if(floatVar.length < 3) return false;
			double x, y, z;
			x = floatVar[0];
			y = floatVar[1];
			z = floatVar[2];
			dir = new Vector3d(x, y, z);

			//現在位置から目標位置へのベクトル
			dir.sub(getTargetActor().getPosition());

			time = intVar[1];

			init = true;

			lock = false;

			mode = POINT_TIME;
		} else {
			return false;
		}

		setIsActive(true);
		return true;
	}

	public boolean doActing() {
		Vector3d pos = getTargetActor().getPosition();
		// Raised to foot height so that distances are compared at the same height as the target's
		// foot-adjusted position.
		pos.y += ((Avatar)getTargetActor()).getFootPosition();
		// An interrupt deactivates the action and returns false. Every other path returns true.
		if(getInterruptedFlag() != 0) {
			setIsActive(false);
			return false;
		}
		
		if(mode == TARGET) {
			Vector3d tpos = target.getPosition();
			tpos.y += target.getFootPosition();
			dir.set(tpos);
			dir.sub(pos);
			// A zero vector means the avatar already stands at the target's spot, so the action
			// ends.
			if(dir.length() != 0.0) dir.normalize();
			else					setIsActive(false);
			tpos.sub(pos);
			double length = tpos.length();
			// If the next full step would bring it inside dist, it takes only the remainder. For
			// example, length 5, Speed 1 and dist 4.5 give 4 < 4.5, so it steps 0.5 and stops
			// exactly 4.5 away. If length is already below dist, the negative scale moves it back
			// out.
			if((length - Speed) < dist) {
				dir.scale(length - dist);
				if(!lock) setIsActive(false);
			}
			else						dir.scale(Speed);
			dir.add(pos);
			dir.y -= ((Avatar)getTargetActor()).getFootPosition();
			getTargetActor().movePosition(dir);

		} else if(mode == POINT_SPEED) {
			Vector3d ppos = new Vector3d(point);
			dir.set(ppos);
			dir.sub(pos);
			if(dir.length() != 0.0) dir.normalize();
			else					setIsActive(false);
			dir.scale(Speed);
			dir.add(pos);

			pos.sub(ppos);
			// The point is within one step, so the avatar is placed exactly on it and the action
			// finishes, which avoids overshooting.
			if(pos.length() < Speed) {
				ppos.y -= ((Avatar)getTargetActor()).getFootPosition();
				getTargetActor().movePosition(ppos);
				setIsActive(false);
			} else {

				dir.y -= ((Avatar)getTargetActor()).getFootPosition();

				getTargetActor().movePosition(dir);
			}

		} else if(mode == DIRECTION) {
			Vector3d dir2 = new Vector3d(dir);
			// On the last partial tick the step shrinks in proportion. For example, clock 50, time
			// 20 and Speed 1 give a step of 0.4.
			if(time < getStage().getClockTime())	dir2.scale(Speed * time / getStage().getClockTime());
			else									dir2.scale(Speed);
			dir2.add(pos);
			dir2.y -= ((Avatar)getTargetActor()).getFootPosition();
			getTargetActor().movePosition(dir2);
			time -= getStage().getClockTime();
			if(time <= 0) setIsActive(false);
		} else if(mode == POINT_TIME) {
			if(init) {
				// A zero offset means the avatar is already there, so the action ends without
				// moving.
				if(dir.length() == 0.0)	{
					setIsActive(false);
					return true;
				}
				else					Speed = dir.length() * (((double)getStage().getClockTime())/Math.max(time, 1));
				dir.normalize();
				init = false;
			}
			Vector3d dir2 = new Vector3d(dir);
			if(time < getStage().getClockTime())	dir2.scale(Speed * time / getStage().getClockTime());
			else									dir2.scale(Speed);
			dir2.add(pos);
			dir2.y -= ((Avatar)getTargetActor()).getFootPosition();
			getTargetActor().movePosition(dir2);
			time -= getStage().getClockTime();
			if(time <= 0) setIsActive(false);
		}

		return true;
	}

}
