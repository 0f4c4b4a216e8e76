/*
 * Turns the first integer of the first data pack into a lock flag and passes it to the camera's
 * setCamTargetLock when acted, then deactivates.
 */
package stage3d.util;

import datapack.DataPack;

/**
 * 회전에 의한 촬영대상 중심점의 이동을 잠그거나 잠금해제한다.
 */
public class ActCamSetCamTargetLock extends SimpleCamActing {
    private boolean lock;

    public static String getDefaultName() {
        return "setCamTargetLock";
    }

    public boolean setOption(DataPack[] datapacks) {
        setIsActive(false);
        DataPack datapack = datapacks[0];
        int[] id = datapack.getIntData();
		if (id.length < 1)
			return false;
		// Any nonzero value, such as 1 or -1, locks and only 0 unlocks; when locked, the target
		// point is multiplied by the target actor's rotation rows before its position is added.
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
        getTargetCamera().setCamTargetLock(lock);
        setIsActive(false);
        return false;
    }

    public void interrupted(int signal) {
        if(signal != 0)
            setIsActive(false);
    }
}
