/*
 * Looks up an actor by name in setOption and, when acted, sets it as the actor whose position the
 * camera's view point is added to, then deactivates.
 */
package stage3d.util;

import datapack.DataPack;

import stage3d.Actor;

/**
 * 카메라위치의 기준액터를 설정한다.
 */
public class ActCamSetCamViewActor extends SimpleCamActing {
    private Actor target;

    public static String getDefaultName() {
        return "setCamViewActor";
    }

    public boolean setOption(DataPack[] datapacks) {
        setIsActive(false);
        DataPack datapack = datapacks[0];
        String[] sd = datapack.getStringData();
		if (sd.length < 1)
			return false;
        setIsActive(false);
        // The name is resolved once, on the stage of the camera this action belongs to; the view
        // actor is read only in view-target mode.
        target = getTargetActor().getStage().getActor(sd[0]);
        setIsActive(true);
        return true;
    }

    public boolean doActing() {
        if(getInterruptedFlag() != 0) {
            setIsActive(false);
            return false;
        }
        getTargetCamera().setCamViewActor(target);
        setIsActive(false);
        return false;
    }

    public void interrupted(int signal) {
        if(signal != 0)
            setIsActive(false);
    }
}
