/*
 * Watches the stage's leading avatar and throws an "enterGate" event carrying the server link info
 * when the avatar enters a box around the target actor. setOption reads the box size and the link
 * pack. doActing repeats the box test on each call, and flag stops the event from firing again
 * until the avatar has left the box.
 */
package brimetix.clientpanel;

import datapack.DataPack;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import brimetix.common.ServerLinkInfo;

import stage3d.Acting;

public class ActGate extends Acting {

	/**
	 * ジャンプゲートモーション
	 */
	public ActGate() {
		super();
	}

	public static String getDefaultName() {
		return "gate";
	}

	/**
	 * Full extents of the trigger box along the actor's local x, y and z axes; only the first
	 * three values are read.
	 */
	private double[] size;

	private ServerLinkInfo sli;

	/**
	 * True while the leading avatar is inside the box, so the event fires once per entry.
	 */
	private boolean flag;

	/**
	 * @see stage3d.Acting#setOption(DataPack[])
	 */
	@Override
	public boolean setOption(DataPack[] option) {
		setIsActive(false);
		// An empty option array throws here instead of returning false.
		DataPack data = option[0];
		double[] doubles = data.getDoubleData();
		DataPack[] subPacks = data.getDataPackData();
		if (doubles.length < 3 || subPacks.length < 1) {
			return false;
		}
		size = doubles;

		sli = new ServerLinkInfo();
		if (!sli.setDataPack(subPacks[0])) {
			return false;
		}

		flag = false;

		setIsActive(true);
		return true;
	}

	/**
	 * @see stage3d.Acting#doActing()
	 */
	@Override
	public boolean doActing() {
		if (getInterruptedFlag() != 0) {
			setIsActive(false);
			return false;
		}
		Avatar target = ((BrimeTixStage) getStage()).getLeadingCharacter();
		if (target == null) {
			// With no leading character yet, the acting stays active and tests again on the next
			// call.
			return true;
		}
		Vector3d vec = new Vector3d();
		Matrix3d m = getTargetActor().getRotation();
		// Inverting the actor's rotation turns the world-space offset into the actor's own frame,
		// so the box turns with the actor; for size {2,4,2} the avatar is inside when |x|<1, |y|<2
		// and |z|<1.
		m.invert();
		vec.sub(target.getPosition(), getTargetActor().getPosition());
		m.transform(vec);
		if (Math.abs(vec.x) < size[0] / 2 && Math.abs(vec.y) < size[1] / 2
				&& Math.abs(vec.z) < size[2] / 2) {
			if (flag) {
				return true;
			}
			getTargetActor().throwEvent(sli.toDataPack(), "enterGate");
			flag = true;
		} else {
			flag = false;
		}
		return true;
	}

	/*
	 * @see stage3d.Acting#interrupted(int)
	 */
	public void interrupted(int reason) {
		// A zero reason leaves the gate running; any other value deactivates it.
		if (reason != 0) {
			setIsActive(false);
		}
	}
}
