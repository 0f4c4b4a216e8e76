/*
 * Places a camera around a target Avatar according to a view mode and turns movement input
 * according to a move mode. setTarget and setViewMode position the camera through setViewHome,
 * rotateView changes the stored offset or, in PURSUIT, the camera itself, and update re-aims and
 * re-places the camera around the target. Every mode but NONE reads the target in setViewHome, so
 * setTarget must come before choosing such a mode.
 */
package brimetix.clientpanel;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import stage3d.CameraMan;

/**
 * <code>CameraMan</code>の視点ビュー操作を実装します。
 */
public class ViewActor extends CameraMan {
	
/**
 * 視点モード。視点はアバタに付属しない。
 */
	public static final int NONE = 0;

/**
 * 視点モード。視点をアバタに付属させ、アバタ周りで回転する。
 */
	public static final int FIXED = 1;

/**
 * 視点モード。視点がアバタを一定距離で追従する。
 */
	public static final int PURSUIT = 3;

/**
 * 視点モード。アバタの頭の位置からの一人称視点。
 */
	public static final int FIRSTPERSON = 4;

/**
 * 移動モード。アバタの向きを基準に移動する。
 */
	public static final int TARGET = 10;

/**
 * 移動モード。視点の向きを基準に移動する。
 */
	public static final int VIEW = 11;

	private int viewMode = FIXED;
	private int moveMode = TARGET;
	private Avatar target = null;
	private double pursuitDist = 1.0;
	/**
	 * Camera offset from the target in FIXED and PURSUIT, scaled to pursuitDist in FIXED; a look
	 * direction in FIRSTPERSON.
	 */
	private Vector3d relativePosition = new Vector3d(0, 0, 1);
	private Vector3d fpvang = new Vector3d();

/**
移動ベクトルを移動モードに応じて回転させる。
 */
	public void rotateMoveVector(Vector3d vec) {
	//check move vector
		if (vec.length() == 0) return;
		
	//move mode
		if (moveMode != VIEW && target != null) {
			// Other move modes with a target leave vec unchanged; VIEW, or having no target, turns
			// vec by the camera's absolute yaw only.
			if (moveMode == TARGET) {
				Matrix3d mat = target.getAbsoluteRotation();
				mat.transform(vec);
			}
		} else {
			Matrix3d mat = new Matrix3d();
			mat.rotY(getAbsoluteAngle().y);
			mat.transform(vec);
		}
	}

/**
視点モードに応じて視点を回転させる。
 */
	public void rotateView(double angleper, Vector3d diffang) {
	//free mode
		if (viewMode == NONE) {
		//rotation angle
			Vector3d ang = getAngle();
			ang.scaleAdd(angleper, diffang, ang);
			turnAngle(ang);
		} else
	//fixed or first person mode
		if (viewMode == FIXED || viewMode == FIRSTPERSON) {
		//rotation angle of view
			Vector3d ang = getAngle(relativePosition);
			// New angle is old plus angleper times diffang, with pitch clamped to ±π/3: 1.0 +
			// 0.1·1 = 1.1 becomes about 1.047.
			ang.scaleAdd(angleper, diffang, ang);
			if (ang.x > Math.PI/3) ang.x = Math.PI/3;
			if (ang.x < -Math.PI/3) ang.x = -Math.PI/3;
			
		//relative position
			relativePosition.set(0, 0, -relativePosition.length());
			Matrix3d mat = new Matrix3d();
			mat.rotX(ang.x);
			mat.transform(relativePosition);
			mat.rotY(ang.y);
			mat.transform(relativePosition);
		} else
	//pursuit mode
		if (viewMode == PURSUIT) {
		//target info
			relativePosition.set(getPosition());
			relativePosition.sub(target.getPosition());
			relativePosition.y -= target.getNamePlatePosition();
		//rotation angle of view
			Vector3d ang = getAngle(relativePosition);
			ang.scaleAdd(angleper, diffang, ang);
			
		//relative position
			relativePosition.set(0, 0, -relativePosition.length());
			Matrix3d mat = new Matrix3d();
			mat.rotX(ang.x);
			mat.transform(relativePosition);
			mat.rotY(ang.y);
			mat.transform(relativePosition);
			
		//set position
			Vector3d pos = new Vector3d(target.getPosition());
			pos.y += target.getNamePlatePosition();
			pos.add(relativePosition);
			// After pos is computed, relativePosition is turned into the target's own frame by the
			// inverse target rotation.
			mat = target.getRotation();
			mat.invert();
			mat.transform(relativePosition);
			movePosition(pos);
		}
	}



	
	
	
	

/**
視点モードに応じて視点の位置と向きを初期化する。
 */
	public void setViewHome() {
	//initial view position / rotation
		if (viewMode == NONE) {
		//reset position
			unsetParentActor(true);
		} else
		if (viewMode == FIXED) {
		//position
			setParentActor(target, false);
			// Parented to the target with the origin raised to the name plate; the camera sits
			// pursuitDist along +z and faces back toward that point.
			setOffsetPosition(new Vector3d(0, target.getNamePlatePosition(), 0));
			relativePosition.set(0, 0, pursuitDist);
		//rotation
			Vector3d ang = new Vector3d(relativePosition);
			ang.negate();
			turnAngle(getAngle(ang));
		//absolute position
			ang.negate();
			ang.normalize();
			ang.scale(pursuitDist);
			movePosition(ang);
		} else
	//pursuit mode
		if (viewMode == PURSUIT) {
		//position
			unsetParentActor(true);
			// the name-plate height is added to the position below, not kept as an offset
			setOffsetPosition(new Vector3d());
			relativePosition.set(0, 0, pursuitDist);
		//caliculate position
			Vector3d pos = target.getPosition();
			Vector3d ang = new Vector3d(relativePosition);
			pos.y += target.getNamePlatePosition();
			// The +z offset is turned by the target's rotation so the start point follows the
			// target's facing; pos is the name-plate point.
			Matrix3d mat = target.getRotation();
			mat.transform(ang);
			ang.negate();
			turnAngle(getAngle(ang));
		//set position
			ang.negate();
			pos.add(ang);
			movePosition(pos);
		} else
	//自分側に視点付くバージョン。
		if (viewMode == FIRSTPERSON) {
			setParentActor(target, false);
			setOffsetPosition(new Vector3d(0, target.getHeadPosition(), 0));
			movePosition(new Vector3d(0, 0, 0));
			relativePosition.set(0, 0, 1);
		}
	}

	public int getViewMode() { return viewMode; }
	public int getMoveMode() { return moveMode; }
	
	public void setViewMode(int viewmode) {
		this.viewMode = viewmode;
		this.setViewHome();
	}

	public void setMoveMode(int movemode) {
		moveMode = movemode;
	}

/**
視点モードに応じて視点を目標に追従させる。
 */
	public void update() {
		if (viewMode == NONE || target == null) return;
		
		if (viewMode == FIXED) {
		//relative position
			Vector3d ang = new Vector3d(relativePosition);
			// A zero offset gives no direction, so the camera just looks along -z.
			if (ang.length() == 0) { ang.z = -1; turnAngle(getAngle(ang)); }
			else {
				ang.negate();
				turnAngle(getAngle(ang));
				ang.negate();
				ang.normalize();
				ang.scale(pursuitDist);
				movePosition(ang);
			}
		} else
	//pursuit mode
		if (viewMode == PURSUIT) {
			Vector3d vec = new Vector3d(target.getPosition());
			vec.y += target.getNamePlatePosition();
			vec.sub(getPosition());
			// Leash rule: within pursuitDist the camera stays put, beyond it is pulled to exactly
			// that distance; at 5 units with pursuitDist 2 it moves to 2 units along the same
			// line, always facing the target.
			if (vec.length() > pursuitDist) {
				vec.normalize();
				vec.scale(pursuitDist);
			}
			
			turnAngle(getAngle(vec));
			vec.negate();
			vec.add(target.getPosition());
			vec.y += target.getNamePlatePosition();
			movePosition(vec);
		} else
	//first person mode
		if (viewMode == FIRSTPERSON) {
			Vector3d ang = new Vector3d(relativePosition);
			ang.z = -ang.z;
			turnAngle(getAngle(ang));
		}
	}

	public void setTarget(Avatar avatar) {
		target = avatar;
		// Distance grows with avatar height: a name plate at 1.8 over a foot at 0 gives 1 + 3.6 =
		// 4.6.
		pursuitDist = 1 + ((target.getNamePlatePosition() - target.getFootPosition()) * 2);
		setViewHome();
	}

/**
 * カメラの視野角を設定する。
 */
	public void setFOV(double theta) {
		// theta is in degrees; 60 becomes about 1.047 radians.
		getView().setFieldOfView(Math.toRadians(theta));
	}

/**
 * カメラの視線で表示する際に表示しない手前の距離を設定する。
 */
	public void setFrontClipDistance(double z) {
		getView().setFrontClipDistance(z);
	}

/**
 * カメラの視線で表示する際に表示する遠くの距離を設定する。
 */
	public void setBackClipDistance(double z) {
		getView().setBackClipDistance(z);
	}

/**
 * 目標を追跡する際の視点と目標の距離を設定する。
 */
	public void setPursuitDistance(double d) {
		// Does not re-home the camera; FIXED and PURSUIT use the new value at the next update.
		pursuitDist = d;
	}
}
