package stage3d.util;

import stage3d.Acting;

/**
 * <code>SimpleCameraMan</code>의 기능을 지원하는 Acting
 * Acting 들은 SimpleCamereMan 전용으로 제작된 것들이다.
 */
public abstract class SimpleCamActing extends Acting {
	
    /** 이 Acting의 대상액터를 <code>SimpleCameraMan</code> 형식으로 되돌린다. */
    public SimpleCameraMan getTargetCamera() {
        // Throws ClassCastException when the target actor is not a SimpleCameraMan.
        return (SimpleCameraMan)getTargetActor();
    }
}
