/*
 * Moves a character over a Java 3D map by casting cylinder picks against the map's geometry. Each
 * move call first tries the horizontal step and cancels it if blocked, then casts downward to find
 * ground. On a hit the character is snapped to the surface and walks at maxSpeed in the direction
 * of its input; otherwise it falls under gravity. Position and velocity are updated in place, and
 * the height set by setHeight sizes every pick cylinder.
 */
package brimetix.clientpanel;

import com.sun.j3d.utils.picking.PickIntersection;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * 移動補助クラス。
 * 自動的に重力計算などを行う。
 */
public class GroundMovementAssistance implements MovementAssistance{
    BranchGroup map;
    double height;
    double maxSpeed = 5.0;
    double speed = 5.0;
    double gravity = 9.8;
    /**
     * Picks against the map BranchGroup given to the constructor; every move call reuses it and
     * reshapes it before each pick.
     */
    PickTool picktool;

    /**
     * コンストラクタ。移動補助クラスを生成する。
     * @param map マップのBranchGroup
     */
    public GroundMovementAssistance(BranchGroup map){
        this.map = map;
        picktool = new PickTool(map);
        // GEOMETRY mode tests against shape geometry rather than bounds.
        picktool.setMode(PickTool.GEOMETRY);
        // The default height of 2.0 gives a pick radius r of 0.5 in move.
        setHeight(2.0);
    }

    /**
     * 移動する人物の高さをセットする。
     * @param height 高さ
     */
    public void setHeight(double height){
        this.height = height;
    }

    /**
     * 通常時の最高速度をセットする。
     * @param maxSpeed 通常時の最高速度
     */
    public void setMaxSpeed(double maxSpeed){
        this.maxSpeed = maxSpeed;
    }

    /**
     * 移動する人物の現在の速度をセットする。最高速度を超える値は最高速度に丸める。
     * @param speed 移動する人物の現在の速度
     */
    public void setSpeed(double speed){
        if(speed > maxSpeed){
            this.speed = maxSpeed;
        }else{
            this.speed = speed;
        }
    }

    /**
     * マップに従ってキャラクターを移動させる。
     * キャラクターの位置と速度の更新をする。
     * @param interval 更新間隔
     * @param position キャラクターの現在の位置
     * @param velocity キャラクターの現在の速度、関数終了時には加速度の影響による新しい速度が記録される。
     * @param accel キャラクターの現在の加速度
     * @return 着地しているキャラクターがあればそのID。地形に着地していれば -1、着地していなければ -2。
     */
    public int move(double interval, Vector3d position,Vector3d velocity,Vector3d accel){
        int groundCharacter = -2;
        Vector3d v = new Vector3d();
        Point3d start = new Point3d();
        Point3d end   = new Point3d();
        // All pick shapes scale with r. For example, height 2.0 gives r = 0.5, so the probes start
        // 1.0 above the feet.
        double r = height / 4.0;
        /*水平方向に移動*/
        v.set(velocity);
        v.scale(interval);
        v.y = 0.0;
        start.set(position);
        end.set(position);
        start.y += r * 2.0;
        end.y += r * 2.0;
        end.add(v);
        // Horizontal probe: a cylinder of radius r, 2r above the feet, swept along this step's
        // horizontal displacement. Any hit blocks the whole step, with no sliding along walls.
        picktool.setShapeCylinderSegment(start, end, r);
        PickResult pr = picktool.pickAny();
        if(pr == null){
            position.add(v);
            //停止中の上に乗ったときの処理。すごく急ごしらえ
            start.set(position);
            end.set(position);
            start.y += r * 2.0;
            end.y += r * 3.0;
            picktool.setShapeCylinderSegment(start, end, r);
            pr = picktool.pickAny();
            if(pr != null){
                position.sub(v);
            }
        }
        /*垂直方向に移動*/
        v.set(velocity);
        v.scale(interval);

        // Ground probe: runs from 2r above the feet down to the feet plus this step's vertical
        // displacement, using half the radius.
        start.set(position);
        end.set(position);
        start.y += r * 2.0;
        end.y += v.y;
        picktool.setShapeCylinderSegment(start, end, r/2.0 );
        // While rising, no ground is searched, so jumps are not snapped back down.
        if(velocity.y > 0.0){
            pr = null;
        }else{
            pr = picktool.pickClosest();
        }
        if( pr!= null){
            // A hit on a node carrying ClientCharacterInfo user data means the character is
            // standing on that character. Other user data, or none, counts as terrain (-1).
            Node n = pr.getNode(64);
            if(n != null && n.getUserData() != null){
                try{
                    ClientCharacterInfo cci = (ClientCharacterInfo)n.getUserData();
                    groundCharacter = cci.getID();
                }catch(ClassCastException e){
                    groundCharacter = -1;
                }
            }else{
                groundCharacter = -1;
            }
            PickIntersection pi = pr.getClosestIntersection(start);
            if(pi != null){
                // Distance is measured from start, 2r above the feet, so adding 2r minus that
                // distance puts the feet on the hit surface. For example, r = 0.5 and a hit 1.2
                // away lowers the character by 0.2.
                double d = -pi.getDistance() + r * 2.0;
                position.y += d;
            }
            if(velocity.y < 0.0){
                velocity.y = 0.0;
            }
            /*速度を目的加速度によって変更*/
            if(accel.x==0 && accel.z==0){
                // With no horizontal input, a grounded character stops dead instead of sliding.
                velocity.set(0.0,0.0,0.0);
                return groundCharacter;
            }
            // Vertical input is dropped and longer inputs are capped at length 1; for example, (3,
            // 0, 4) becomes (0.6, 0, 0.8).
            Vector3d ac = new Vector3d(accel);
            ac.y = 0;
            if(ac.length() > 1.0){
                ac.normalize();
            }
            velocity.scaleAdd(interval * maxSpeed, ac);
            if(velocity.length() > maxSpeed){
            }
            // Velocity's y is 0 here. After normalizing and scaling, the character therefore walks
            // at exactly maxSpeed in the blended direction, whatever the input's length.
            velocity.normalize();
            velocity.scale(maxSpeed);
        }else{
            // Airborne: the full vertical step is applied, then gravity lowers the vertical speed.
            // For example, an interval of 0.1 subtracts 9.8 * 0.1 = 0.98.
            position.y += v.y;
            velocity.y -= gravity * interval;
        }
        //渕やブロックから出る時、z方向などに加速した時のため
        if(velocity.y >0){
            start.y += r * 2.0;
            end.y += r * 4.0 + v.y;
            picktool.setShapeCylinderSegment(start, end, r);
            pr = picktool.pickClosest();
            if(pr!=null){
                if(velocity.y > 0){
                    velocity.y = 0.0;
                }
            }
        }
        return groundCharacter;
    }

    /**
     * 単純に速度と加速度で位置の変更を行うことが可能。テスト用。
     */
    public void move2(double interval, Vector3d position,Vector3d velocity,Vector3d accel){
        // Moves without picking. Input handling matches the grounded branch of move, and the
        // resulting velocity is added directly to position.
        if(accel.x==0 && accel.z==0){
            velocity.set(0.0,0.0,0.0);
            return;
        }
        Vector3d ac = new Vector3d(accel);
        ac.y = 0;
        if(ac.length() > 1.0){
            ac.normalize();
        }
        velocity.scaleAdd(interval * maxSpeed, ac);
        if(velocity.length() > maxSpeed){
        }
        velocity.normalize();
        velocity.scale(maxSpeed);
        position.add(velocity);
    }

    /**
     * キャラクターの向きを変更する。
     * 上下方向の角度は ±45 度に制限される。
     * @param interval 更新間隔
     * @param currentAngle 現在の向き
     * @param rotation 回転速度
     */
    public void turn(double interval, Vector3d currentAngle, Vector3d rotation){
        // Only pitch (x) is clamped; yaw and roll accumulate without bounds. For example, x = 0.7
        // plus 0.1 * 1.0 gives 0.8, which is clamped to π/4 ≈ 0.785.
        currentAngle.scaleAdd(interval, rotation, currentAngle);
        if(currentAngle.x > Math.PI / 4.0){
            currentAngle.x = Math.PI / 4.0;
        }else if(currentAngle.x < -Math.PI / 4.0){
            currentAngle.x = -Math.PI / 4.0;
        }
    }

    /**
     * 地形のBranchGroupを取得する。
     * @return 地形のBranchGroup
     */
    public BranchGroup getBranchGroup(){
        return map;
    }
}
