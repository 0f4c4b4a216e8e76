/*
 * Animates one actor's transform group from its previous to its current position and angle over
 * one alpha run. Each tick the stage calls start, which stores the old values and the differences
 * and, when something changed, sets the alpha start time and enables the interpolator. Java 3D
 * then calls computeTransform with the rising alpha value. A part that did not change is held at
 * its current value.
 */
package stage3d;

import javax.media.j3d.Alpha;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformInterpolator;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * Actor用のInterpolator<br>
 * 本クラスを継承させないこと
 **/
class ActorInterpolator extends TransformInterpolator{
  /** 担当Actor **/
  private Actor target;
  /** 移動位置の差分 **/
  private Vector3d difpos = new Vector3d();
  private Vector3d oldpos =  new Vector3d();
  /** 角度位置の差分 **/
  private Vector3d difang = new Vector3d();
  private Vector3d oldang = new Vector3d();
  /** Rotationが変化してない場合のための値 **/
  private Matrix3d oldrotation;
  
  /**
   * Set until the first initialize call, which clears it and disables the interpolator so it stays
   * idle until start enables it.
   */
  private boolean flag;
  private boolean pos;
  private boolean ang;
  
  /**
   * 担当Actorをセット
   **/
  public ActorInterpolator(Actor target){
    this.target = target;
    flag = true;
    pos = false;
    ang = false;
    Alpha alpha = new Alpha(1, 0L);
    setAlpha(alpha);
    setTarget(target.getTransformGroup());
  }
  
  public void initialize(){
    super.initialize();
    if(flag){
      flag = false;
      super.initialize();
      setEnable(false);
    }
  }
  
  public void computeTransform(float alpha, Transform3D t3d){
    Vector3d t = new Vector3d();
    if(pos){
      // Translation is oldpos plus alpha times difpos, reaching the new position at alpha 1; the
      // same scratch vector is reused below for the angles.
      t.scaleAdd(alpha, difpos, oldpos);
      t3d.setTranslation(t);
    } else {
      t3d.setTranslation(oldpos);
    }
    if(ang){
      t.scaleAdd(alpha, difang, oldang);
      t3d.setRotation(target.getRotation(t));
    } else {
      t3d.setRotation(oldrotation);
    }  
  }
  
  /**
   * 値をセットしてスタート
   **/
  public void start(boolean b, long time, boolean pos, boolean ang){
    if(b){
      this.pos = pos;
      this.ang = ang;
      //位置の差分を求める
      if(pos){
        difpos.set(target.getPosition());
        oldpos.set(target.getOldPosition());
        difpos.sub(oldpos);
      } else {
        oldpos.set(target.getPosition());
      }
      //角度の差分を求める
      if(ang){
        difang.set(target.getAngle());
        oldang.set(target.getOldAngle());
        difang.sub(oldang);
        //xの角度の差分を-piからpiの間として処理
        if(difang.x < 0){
          // Wraps the difference to about -pi..pi so the turn takes the short way; Java's % keeps
          // the dividend's sign, so for -3pi/2: (-5pi/2 % 2pi) = -pi/2, plus pi gives pi/2.
          difang.x = ((difang.x - Math.PI) % (2 * Math.PI)) + Math.PI;
        } else {
          // For 3pi/2: (5pi/2 % 2pi) = pi/2, minus pi gives -pi/2; a zero difference stays zero.
          difang.x = ((difang.x + Math.PI) % (2 * Math.PI)) - Math.PI;
        }
        //yの角度の差分を-piからpiの間として処理
        if(difang.y < 0){
          difang.y = ((difang.y - Math.PI) % (2 * Math.PI)) + Math.PI;
        } else {
          difang.y = ((difang.y + Math.PI) % (2 * Math.PI)) - Math.PI;
        }
        //zの角度の差分を-piからpiの間として処理
        if(difang.z < 0){
          difang.z = ((difang.z - Math.PI) % (2 * Math.PI)) + Math.PI;
        } else {
          difang.z = ((difang.z + Math.PI) % (2 * Math.PI)) - Math.PI;
        }
      } else {
        oldrotation = target.getRotation();
      }
      //どっかが変化した場合だけ補間
      if(pos || ang){
        // Enabled only when something moved; otherwise just the held position and rotation above
        // are refreshed.
        getAlpha().setStartTime(time);
        setEnable(true);
      }
    } else {
      setEnable(false);
    }
  }
}
