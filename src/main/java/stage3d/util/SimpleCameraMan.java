package stage3d.util;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import stage3d.Actor;
import stage3d.CameraMan;

/**
 * 여러 가지 방식으로 카메라의 조작을 담당한다.
 */
public class SimpleCameraMan extends CameraMan {

    // 카메라의 위치에 대한 2가지 처리방식

    /** 화면에 표시되는 대로 설정함 */
    public static final int NONE         = 0x00000000;
    /** 항상 추적대상을 바라보게 함 */
    public static final int VIEWTARGET   = 0x00000001;
    /** 항상 추적대상에 따라감. 적당한 간격은 PursuitDistance 항목에 의해 결정됨. */
    public static final int PURSUITTARGET = 0x00000002;

    /**
     * Actor 추적방식 조정
     */

    private int cameramode = NONE;

    /** 카메라 현재 위치에서 추적대상까지의 거리 */
    private double pursuitdistance = 2.00;
    public double getPursuitDistance() {return pursuitdistance;}
    public void setPursuitDistance(double f) {pursuitdistance = f;}

    /**
     * 추적대상
     */

    private Actor camTargetActor; //null 이면 camTargetPoint 는 월드 좌표계상의 좌표
    /**
     * The setter copies values into this vector and the getter returns a copy, so callers never
     * hold a reference to it.
     */
    private Vector3d camTargetPoint = new Vector3d();
    private boolean camTargetLock   = false;

    /**
     * 카메라위치를 위한 기준아이템
     */

    public  Actor camViewActor; //null 이면 camViewPoint 는 월드 좌표계상의 좌표
    public  Vector3d camViewPoint  = new Vector3d();
    public  boolean camViewLock = false;

    /** 조정방식 얻기 */
    public int getCameraMode() {return cameramode;}

    /** 조정방식 설정 */
    public void setCameraMode(int mode) {cameramode = mode;}





    // setCamTargetActor /////////////////////////////////////////////////////

    /**
     * 추적대상을 바라볼때 사용되는 좌표처리의 기준이 되는 액터  <br>
     * 화면상 좌표축 ViewPort 의 좌표를 설정할 때 화면 삼각대를 기준삼아 설정할 수 있음. <br>
     * 따라잡기할 때의 중심이 되는 좌표설정에 사용할 수 있음. <br>
     */
    public Actor getCamTargetActor() {return camTargetActor;}
    public void  setCamTargetActor(Actor actor) {camTargetActor = actor;}

    // setCamTargetPoint /////////////////////////////////////////////////////
    /**
     * camTargetPoint 의 복사본 가져오기
     */
    public Vector3d getCamTargetPoint() {return new Vector3d(camTargetPoint);}

    /**
     * 추적대상을 바라볼때 사용되는 좌표처리의 대상 좌표   <br>
     * 화면상 좌표축 ViewPort 의 좌표를 설정할 때 화면 삼각대를 기준삼아 설정할 수 있음. <br>
     * 대상을 바라볼때 대상이 될 좌표설정에 사용. <br>
     */
    public void setCamTargetPoint(Vector3d vec) {camTargetPoint.set(vec);}

    /**
     * 카메라에서 대상을 선정할때 카메라의 세 회전축에 의해 대상의 좌표계가 변형되는 것을 방지
     * 실제로 camTargetPoint 를 변환해서 대상좌표를 구함.
     * true 인수로 설정할때만 true.
     */
    public boolean getCamTargetLock() {return camTargetLock;}
    public void  setCamTargetLock(boolean lock) {camTargetLock = lock;}

    // setCamViewActor, point, lock /////////////////////////////////////////////

    /**
     * 카메라위치를 정할 때 사용되는 좌표처리의 기준이 되는 액터
     * 화면상 좌표축 ViewPort 의 좌표를 설정할 때 화면 삼각대를 기준삼아 설정할 수 있음.
     * 액터를 따라잡는다던가 카메라가 그 곳을 바라보게 하려할때 사용할 수 있음.
     */
    public Actor getCamViewActor() {return camViewActor;}
    public void  setCamViewActor(Actor actor) {camViewActor = actor;}

    /**
     * 카메라위치를 정할때 사용되는 좌표처리의 대상 좌표
     * 화면상 좌표축 ViewPort 의 좌표를 설정할 때 화면 삼각대를 기준삼아 설정할 수 있음.
     * 대상위치를 바라보게 하려할때 카메라가 있어야 할 좌표설정에 사용.
     */
    public Vector3d getCamViewPoint() {return new Vector3d(camViewPoint);}
    /**
     * Copies the components, so the caller's vector stays separate from camViewPoint.
     */
    public void     setCamViewPoint(Vector3d vec) {camViewPoint.set(vec);}


    /**
     * 카메라에서 대상지점을 바라보게 할때 카메라의 방향변화 후의 상대적 위치가 변하지 않도록 카메라 방향변화를 반영함.
     * 카메라의 방향을 계산할때 계산된 대상과 카메라간의 좌표차를 임시 좌표축으로 바꾸어 그 임시축에서 방향을 계산.
     * true 인수로 설정할때만 true.
     */
    public boolean getCamViewLock() {return camViewLock;}
    public void    setCamViewLock(boolean lock) {camViewLock = lock;}




    /**
     * 생성자
     */

    public SimpleCameraMan() {
        super();
        init();
    }

    private void init() {
        // Each name must equal the getDefaultName of the acting class it maps to. Classes are
        // loaded on the first construction and cached in the statics below for later instances.
        setActing("setCamTargetActor",actCamSetCamTargetActorClass == null ? actCamSetCamTargetActorClass = loadClass("stage3d.util.ActCamSetCamTargetActor") : actCamSetCamTargetActorClass);
        setActing("setCamTargetPoint",actCamSetCamTargetPointClass == null ? actCamSetCamTargetPointClass = loadClass("stage3d.util.ActCamSetCamTargetPoint") : actCamSetCamTargetPointClass);
        setActing("setCamTargetLock",actCamSetCamTargetLockClass == null ? actCamSetCamTargetLockClass = loadClass("stage3d.util.ActCamSetCamTargetLock") : actCamSetCamTargetLockClass);

        setActing("setCamViewActor",actCamSetCamViewActorClass == null ? actCamSetCamViewActorClass = loadClass("stage3d.util.ActCamSetCamViewActor") : actCamSetCamViewActorClass);
        setActing("setCamViewPoint",actCamSetCamViewPointClass == null ? actCamSetCamViewPointClass = loadClass("stage3d.util.ActCamSetCamViewPoint") : actCamSetCamViewPointClass);
        setActing("setCamViewLock",actCamSetCamViewLockClass == null ? actCamSetCamViewLockClass = loadClass("stage3d.util.ActCamSetCamViewLock") : actCamSetCamViewLockClass);

        setActing("setCamMode",actCamSetCamModeClass == null ? actCamSetCamModeClass = loadClass("stage3d.util.ActCamSetCamMode") : actCamSetCamModeClass);
        setActing("setCamPursuitDistance",actCamSetCamPursuitDistanceClass == null ? actCamSetCamPursuitDistanceClass = loadClass("stage3d.util.ActCamSetCamPursuitDistance") : actCamSetCamPursuitDistanceClass);
    }


    public void doActing() {

        // Modes other than VIEWTARGET and PURSUITTARGET skip placement entirely; only
        // super.doActing runs.
        if(cameramode == VIEWTARGET) {

            //카메라 위치구하기

            Vector3d CVP = new Vector3d();

            if(camViewPoint != null) {
                camViewPoint.get(CVP);

                //카메라 위치를 정하는 기준축

                if(camViewActor != null) {

                    Vector3d CVAP = camViewActor.getPosition();

                    //ViewLock을 기준으로 카메라 위치축 조정

                    if(camViewLock) {
                        // Lock on: the offset is multiplied by the view actor's rotation, with
                        // each component being one matrix row dotted with the offset. For example,
                        // 90 degrees about z gives rows (0,-1,0), (1,0,0), (0,0,1), which turn the
                        // offset (1,0,0) into (0,1,0).
                        Vector3d t1 = new Vector3d();
                        Vector3d t2 = new Vector3d();

                        Matrix3d tmp = camViewActor.getRotation();
                        CVP.get(t1);
                        tmp.getRow(0,t2);
                        CVP.x = t1.dot(t2);
                        tmp.getRow(1,t2);
                        CVP.y = t1.dot(t2);
                        tmp.getRow(2,t2);
                        CVP.z = t1.dot(t2);
                        CVP.add(CVAP);

                    } else {CVP.add(CVAP);}

                } else {Vector3d CVAP = new Vector3d();}
                // The camera is moved before the look direction is computed, because that
                // direction is measured from this new position.
                movePosition(CVP);

            } else {
                // Without a view point the camera keeps its current position and looks from there.
                CVP.set(getPosition());
            }


            //대상 위치구하기

            if(camTargetPoint != null) {
                Vector3d CTP = new Vector3d();
                camTargetPoint.get(CTP);

                if(camTargetActor != null) {
                    Vector3d CTAP = camTargetActor.getPosition();


                    //TargetLock을 기준으로 대상축 조정

                    if(camTargetLock) {
                        // Same rotation of the offset as for the view point, but using the target
                        // actor's rotation.
                        Vector3d t1 = new Vector3d();
                        Vector3d t2 = new Vector3d();

                        Matrix3d tmp = camTargetActor.getRotation();
                        CTP.get(t1);
                        tmp.getRow(0,t2);
                        CTP.x = t1.dot(t2);
                        tmp.getRow(1,t2);
                        CTP.y = t1.dot(t2);
                        tmp.getRow(2,t2);
                        CTP.z = t1.dot(t2);
                        CTP.add(CTAP);

                    } else {CTP.add(CTAP);}
                }

                //대상 바라보게 설정

                CTP.sub(CVP);
                // Turns the camera along the vector from camera to target.
                turnAngleVector(CTP);
            }
        }

        //PURSUIT 방식일때
        if(cameramode == PURSUITTARGET) {

            //대상 위치구하기

            Vector3d CTP = new Vector3d(camTargetPoint);

            // With no target actor, camTargetPoint is used as a world coordinate.
            if(camTargetActor == null) {
                Vector3d CTAP = new Vector3d();
            } else {
                Vector3d CTAP = camTargetActor.getPosition();
                if(camTargetLock) {
                    Vector3d t1 = new Vector3d();
                    Vector3d t2 = new Vector3d();

                    Matrix3d tmp = camTargetActor.getRotation();
                    CTP.get(t1);
                    tmp.getRow(0,t2);
                    CTP.x = t1.dot(t2);
                    tmp.getRow(1,t2);
                    CTP.y = t1.dot(t2);
                    tmp.getRow(2,t2);
                    CTP.z = t1.dot(t2);
                    CTP.add(CTAP);

                } else {CTP.add(CTAP);}
            }

            //대상에서 카메라 위치까지의 벡터를 구함

            Vector3d CVAP = getPosition();
            // Vector from the target to the camera's current position.
            CVAP.sub(CTP);

            //카메라와의 거리를 맞춘다.

            if(CVAP.length() > pursuitdistance) {
                // Only a camera farther than the distance is pulled in; a closer one keeps its
                // place. For example, with the target at the origin, the camera at (6,8,0) and a
                // distance of 2, the length 10 is scaled down to (1.2,1.6,0).
                CVAP.normalize();
                CVAP.scale(pursuitdistance);
            }

            //실제위치구하고 설정

            Vector3d CVP = new Vector3d(CTP);
            CVP.add(CVAP);
            movePosition(CVP);

            //대상바라보기

            CTP.sub(CVP);
            turnAngleVector(CTP);
        }

        // Runs after this frame's placement and turn.
        super.doActing();
    }



    static Class actCamSetCamTargetActorClass = null;
    static Class actCamSetCamTargetPointClass = null;
    static Class actCamSetCamTargetLockClass = null;
    static Class actCamSetCamViewActorClass = null;
    static Class actCamSetCamViewPointClass = null;
    static Class actCamSetCamViewLockClass = null;
    static Class actCamSetCamModeClass = null;
    static Class actCamSetCamPursuitDistanceClass = null;




    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so init needs no throws
     * clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
