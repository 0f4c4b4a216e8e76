/*
 * Moves the leading avatar to a fixed position whenever it is inside a box around the target
 * actor, testing on every doActing call. setOption reads six doubles: three box extents followed
 * by three destination coordinates.
 */
package brimetix.clientpanel;

import datapack.DataPack;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import stage3d.Acting;

/**
 * テレポーター自動実行モーション
 */
public class ActTeleporter extends Acting {

	/**
	 * テレポーター
	 */
	public ActTeleporter() {
		super();
	}

	public static String getDefaultName() {
		return "teleporter";
	}

	private double[] size;

	private double[] pos;

	@Override
	public boolean setOption(DataPack[] option) {
		setIsActive(false);
		DataPack data = option[0];
		double[] doubles = data.getDoubleData();
		data.getDataPackData();
		if (doubles.length < 6) {
			return false;
		}
		// For example, doubles {2,2,2,10,0,5} give a 2×2×2 box and the destination (10,0,5).
		size = new double[] { doubles[0], doubles[1], doubles[2] };
		pos = new double[] { doubles[3], doubles[4], doubles[5] };

		setIsActive(true);
		return true;
	}

	@Override
	public boolean doActing() {
		if (getInterruptedFlag() != 0) {
			setIsActive(false);
			return false;
		}
		Avatar target = ((BrimeTixStage) getStage()).getLeadingCharacter();
		if (target == null) {
			return true;
		}
		Vector3d vec = new Vector3d();
		Matrix3d m = getTargetActor().getRotation();
		// The inverse rotation puts the offset into the actor's local frame, so the box test
		// follows the actor's orientation.
		m.invert();
		vec.sub(target.getPosition(), getTargetActor().getPosition());
		m.transform(vec);
		if (Math.abs(vec.x) < size[0] / 2 && Math.abs(vec.y) < size[1] / 2
				&& Math.abs(vec.z) < size[2] / 2) {
			// There is no entry flag as in ActGate, so if the destination lies inside the box, the
			// avatar is moved again on every call.
			vec = new Vector3d(pos[0], pos[1], pos[2]);
			target.setPosition(vec);

		}
		return true;
	}

	/*
	 * @see stage3d.Acting#interrupted(int)
	 */
	public void interrupted(int reason) {
		if (reason != 0) {
			setIsActive(false);
		}
	}
}
