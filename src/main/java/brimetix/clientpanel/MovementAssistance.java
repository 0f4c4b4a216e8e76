/*
 * Contract for moving and turning a character over a map; GroundMovementAssistance implements it
 * with pick-based collision, gravity and a speed cap.
 */
package brimetix.clientpanel;

import javax.media.j3d.BranchGroup;
import javax.vecmath.Vector3d;

public interface MovementAssistance{
    void setMaxSpeed(double maxSpeed);
    void setSpeed(double speed);
    int move(double interval, Vector3d position, Vector3d velocity, Vector3d acceleration);
    void turn(double interval, Vector3d currentAngle, Vector3d rotation);
    void setHeight(double height);
    BranchGroup getBranchGroup();
}
