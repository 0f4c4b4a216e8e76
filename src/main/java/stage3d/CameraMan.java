/*
 * Actor that carries a Java 3D camera: the constructor builds a view with its platform, body and
 * environment, and init hangs the view platform under the actor's transform group, so moving or
 * turning the actor moves the viewpoint. Events are only printed.
 */
package stage3d;

import datapack.DataPack;

import javax.media.j3d.PhysicalBody;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;

/**
 * 調整用CameraMan
 **/
public class CameraMan extends Actor{
  private View view;
  private ViewPlatform VP;
  private PhysicalBody PB;
  private PhysicalEnvironment PE;
  public CameraMan(){
    super();
    view = new View();
    VP = new ViewPlatform();
    PB = new PhysicalBody();
    PE = new PhysicalEnvironment();
    init();
  }
  
  private void init(){
    view.attachViewPlatform(VP);
    view.setPhysicalBody(PB);
    view.setPhysicalEnvironment(PE);
    getTransformGroup().addChild(VP);
  }
  
  public View getView(){
    return view;
  }
  
  public ViewPlatform getViewPlatform(){
    return VP;
  }
  
  public void catchEvent(DataPack datapack){
    System.out.println(datapack.toString());
  }
}
