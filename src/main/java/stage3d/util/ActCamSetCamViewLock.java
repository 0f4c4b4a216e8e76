/*
 * Turns the first integer of the first data pack into a lock flag and passes it to the camera's
 * setCamViewLock when acted, then deactivates.
 */
package stage3d.util;

import datapack.DataPack;

/**
 * 회전에 의한 카메라 위치의 이동을 잠그거나 잠금해제한다.
 */
public class ActCamSetCamViewLock extends SimpleCamActing {
    private boolean lock;

    public static String getDefaultName() {
        return "setCamViewLock";
    }

    public boolean setOption(DataPack[] datapacks) {
        setIsActive(false);
        DataPack datapack = datapacks[0];
        int[] id = datapack.getIntData();
		if (id.length < 1)
			return false;
		// Any nonzero value locks and only 0 unlocks; the flag has an effect only in view-target
		// mode with a view actor set, where the view point is rotated by that actor's rotation
		// rows.
		if (id[0] == 0)
			lock = false;
		else
			lock = true;
        setIsActive(true);
        return true;
    }

    public boolean doActing() {
        if(getInterruptedFlag() != 0) {
            setIsActive(false);
            return false;
        }
        getTargetCamera().setCamViewLock(lock);
        setIsActive(false);
        return false;
    }

    public void interrupted(int signal) {
        if(signal != 0)
            setIsActive(false);
    }
}
