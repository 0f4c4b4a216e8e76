/*
 * Builds a vector from the first three doubles of the first data pack and sets it as the camera's
 * view point when acted, then deactivates.
 */
package stage3d.util;

import datapack.DataPack;

import javax.vecmath.Vector3d;

/**
 * 카메라의 상대위치를 정한다.
 * ActCamSetCamViewActor 에서 기준액터를 따로 설정하지 않으면 월드좌표계의 좌표로서 사용된다.
 */
public class ActCamSetCamViewPoint extends SimpleCamActing {
    private Vector3d position;


    public static String getDefaultName() {
        return "setCamViewPoint";
    }
    
    public boolean setOption(DataPack[] datapacks) {
        setIsActive(false);
		// An empty pack array, or fewer than three doubles, leaves the action inactive and the
		// camera's previous view point in place.
		if (datapacks.length < 1)
			return false;
        DataPack datapack = datapacks[0];
        double[] dd = datapack.getDoubleData();
        if (dd.length < 3) 
			return false;
        double x = dd[0];
        double y = dd[1];
        double z = dd[2];
        // Only view-target mode reads this point, e.g. (0, 1, -3) with no view actor places the
        // camera at that world position; pursuit mode ignores it.
        position = new Vector3d(x, y, z);
        setIsActive(true);
        return true;
    }

    public boolean doActing() {
        if(getInterruptedFlag() != 0) {
            setIsActive(false);
            return false;
        }
        getTargetCamera().setCamViewPoint(position);
        setIsActive(false);
        return false;
    }

    public void interrupted(int signal) {
        if(signal != 0)
            setIsActive(false);
    }
}
