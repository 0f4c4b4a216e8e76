/*
 * Looks up an actor by name in setOption and, when acted, sets it as the actor whose position the
 * camera's target point is added to, then deactivates.
 */
package stage3d.util;

import datapack.DataPack;

import stage3d.Actor;

/**
 * 촬영대상의 기준액터를 설정한다.
 * 추적대상의 중심점은 이 액터가 아니라 이액터의 위치에 추적목표 중심점을 더한 위치이다.
 */
public class ActCamSetCamTargetActor extends SimpleCamActing {
    private Actor target;

    public static String getDefaultName() {
        return "setCamTargetActor";
    }

    public boolean setOption(DataPack[] datapacks) {
        setIsActive(false);
        DataPack datapack = datapacks[0];
        String[] sd = datapack.getStringData();
		if (sd.length < 1)
			return false;
        setIsActive(false);
        // The name is resolved once, here, on the stage of the camera this action belongs to, so
        // getTargetActor() must already return that camera; the lookup is not repeated in
        // doActing.
        target = getTargetActor().getStage().getActor(sd[0]);
        setIsActive(true);
        return true;
    }

    public boolean doActing() {
        if(getInterruptedFlag() != 0) {
            setIsActive(false);
            return false;
        }
        getTargetCamera().setCamTargetActor(target);
        setIsActive(false);
        return false;
    }

    public void interrupted(int signal) {
        if(signal != 0)
            setIsActive(false);
    }
}
