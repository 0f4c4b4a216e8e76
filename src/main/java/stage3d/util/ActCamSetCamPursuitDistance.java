/*
 * Stores the first double of the first data pack and, when acted, writes it to the camera's
 * pursuit distance, then deactivates.
 */
package stage3d.util;

import datapack.DataPack;

/**
 * ViewTarget 모드에서는 의미가 없으며, PursuitTarget 모드에서만 사용한다.
 */
public class ActCamSetCamPursuitDistance extends SimpleCamActing {
	
    private double dist;        // 추적모드 거리의 값


    public static String getDefaultName() {
        return "setCamPursuitDistance";
    }

    public boolean setOption(DataPack[] datapacks) {
        setIsActive(false);
        DataPack datapack = datapacks[0];
        double[] dd = datapack.getDoubleData();
		if (dd.length < 1)
			return false;
        dist = dd[0];
        setIsActive(true);
        return true;
    }

    public boolean doActing() {
        if(getInterruptedFlag() != 0) {
            setIsActive(false);
            return false;
        }
        // In pursuit mode the camera-to-target offset is shortened to this length only when
        // longer, e.g. with 2.0 a camera 5 units away moves to 2 units, while one 1 unit away
        // stays put.
        getTargetCamera().setPursuitDistance(dist);
        setIsActive(false);
        return false;
    }

    public void interrupted(int signal) {
        if(signal != 0)
            setIsActive(false);
    }
	
}
