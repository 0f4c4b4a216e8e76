/*
 * Describes a named location with a position vector, an angle vector and an interlock name.
 * Setters copy values into the object's own Vector3d fields, and getters return fresh arrays, so
 * callers never hold the internal vectors.
 */
package brimetix.server;

import javax.vecmath.Vector3d;

// ロケーション(とりあえず3Dベクトルのみ)
public class NamedPosition {
  
  private Vector3d position = new Vector3d();
  private Vector3d angle = new Vector3d(0.0, 0.0, 0.0);
  private String name = "";
  private String interlockedWith = "";
  
  public NamedPosition(){}
  /**
   * Copies through the getters, so a null argument throws NullPointerException and the name is
   * trimmed again.
   */
  public NamedPosition(NamedPosition np) throws NullPointerException{
    setName(np.getName());
    setPosition(np.getPosition());
    setAngle(np.getAngle());
    setInterlockedWith(np.getInterlockedWith());
  }
  public void setName(String name) throws NullPointerException{
    if(name==null){
      throw new NullPointerException();
    }
    // Surrounding whitespace is removed, so " gate " is stored as "gate". The interlock name is
    // not trimmed.
    this.name = name.trim();
  }
  public void setPosition(double[] position) throws NullPointerException{
    if(position==null){
      throw new NullPointerException();
    }
    // Vector3d.set reads the first three elements as x, y and z, and a shorter array throws
    // ArrayIndexOutOfBoundsException.
    this.position.set(position);
  }
  public void setPosition(Vector3d position) throws NullPointerException{
    if(position==null){
      throw new NullPointerException();
    }
    this.position.set(position);
  }
  public double[] getPosition(){
    double[] t = new double[3];
    position.get(t);
    return t;
  }
  public void setAngle(double[] angle) throws NullPointerException{
    if(angle==null){
      throw new NullPointerException();
    }
    this.angle.set(angle);
  }
  public void setAngle(Vector3d angle) throws NullPointerException{
    if(angle==null){
      throw new NullPointerException();
    }
    this.angle.set(angle);
  }
  public double[] getAngle(){
    double[] t = new double[3];
    angle.get(t);
    return t;
  }
  public String getName(){
    return new String(name);
  }
  public String getInterlockedWith(){
    return interlockedWith;
  }
  public void setInterlockedWith(String interlockedWith) throws NullPointerException{
    if(interlockedWith == null){
      throw new NullPointerException();
    }
    this.interlockedWith = interlockedWith;
  }
}
