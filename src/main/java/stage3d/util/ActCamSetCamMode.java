/*
 * Reads one integer from the first data pack in setOption and, on the next doActing call, gives it
 * to the camera's setCameraMode, then deactivates so the change is applied once; SimpleCameraMan
 * acts on 1 (view target) and 2 (pursuit).
 */
package stage3d.util;

import datapack.DataPack;

/**
 * 2가지 시선처리 행위를 전환한다.
 */
public class ActCamSetCamMode extends SimpleCamActing {
	
    private int mode;             // 0:None, 1:ViewTarget, 2:PursuitTarget

    
    public static String getDefaultName() {
        return "setCamMode";
    }
    
    public boolean setOption(DataPack[] datapacks) {
        setIsActive(false);
        DataPack datapack = datapacks[0];
        int[] id = datapack.getIntData();
		if (id.length < 1)
			return false;
        mode = id[0];
        setIsActive(true);
        return true;
    }

    public boolean doActing() {
        // A nonzero interrupt flag drops the pending mode without touching the camera.
        if(getInterruptedFlag() != 0) {
            setIsActive(false);
            return false;
        }
        getTargetCamera().setCameraMode(mode);
        setIsActive(false);
        return false;
    }

    public void interrupted(int signal) {
        if(signal != 0)
            setIsActive(false);
    }

}
