/*
 * Runs a Java 3D locale that holds named actors and drives them from a background thread. Actors
 * are registered by name and hung under one shared branch group, which start attaches to the
 * locale before starting the thread. Each tick the thread snapshots the actors, finishes last
 * tick's interpolation, backs up positions and angles, lets every actor act between the preTurn
 * and postTurn hooks, reparents moved actors, then starts interpolation for changed ones. Actor
 * classes can be registered by type name and created from a data pack.
 */
package stage3d;

import datapack.DataPack;

import java.util.Collection;
import java.util.HashMap;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Locale;
import javax.media.j3d.Transform3D;
import javax.media.j3d.VirtualUniverse;
import javax.vecmath.Vector3d;

/**
 * Actorの管理やマルチスレッド動作を担う
 **/
public class Stage extends Locale implements Runnable{
  /** クロック時間 **/
  private int     clocktime = 100;
  /** スレッド **/
  private Thread  thread;
  /** Actorの管理テーブル **/
  private HashMap actorlist = new HashMap();
  /** 作成可能なActorの種別 **/
  private HashMap availableactor = new HashMap();
  /** デフォルトのStageManage **/
  private Actor  stagemanager;
  /** Actor管理用のBranchGroup **/
  private BranchGroup actorsbranchgroup = new BranchGroup();
  /**
   * Cleared by dispose to end the loop; volatile so the stage thread sees the change.
   */
  private volatile boolean goflag;
  /**
   * While set, ticks are skipped but the thread still sleeps one clock period per loop.
   */
  private boolean sleepflag;
  
  /**
   * デフォルトのクロック時間を使うコンストラクタ
   **/
  public Stage(VirtualUniverse vu){
    super(vu);
    init();
    clocktime = 100;
  }
  
 /**
  * コンストラクタ
  **/
  public Stage(VirtualUniverse vu, int clocktime){
    super(vu);
    init();
    this.clocktime = clocktime;
  }
  
  private void init(){
    // Created here but only started by start; a Thread can be started once, so start may be called
    // only once.
    thread = new Thread(this, "Stage3D Stage");
    // Lets actors' branch groups be added and detached after the group is live.
    actorsbranchgroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    actorsbranchgroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
    actorsbranchgroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
    // Every stage registers a default actor named StageManager; execCommand forwards commands to
    // it.
    stagemanager = new Actor();
    stagemanager.setName("StageManager");
    addActor(stagemanager);
  }
  
  /**
   * Actorを新規登録
   **/
  public void addActor(Actor actor){
    // Names are the registry keys: an unnamed actor or a name already in use throws
    // StageException.
    if(actor.getName() == null){
      throw new StageException("Actor is unnamed");
    }
    //リスト登録
    synchronized(actorlist){
      // Check and put share the lock so two threads cannot register the same name.
      if(getActor(actor.getName()) != null){
        throw new StageException("There are same name Actor.");
      }
      actorlist.put(actor.getName(), actor);
    }
    actor.setStage(this);
    //親グループにセットする
    actorsbranchgroup.addChild(actor.getBranchGroup());
  }
  
  /**
   * 指定Actorを削除
   **/
  public void removeActor(Actor actor){
    //子項目のユニファイ
    Actor[] children = actor.getChildren();
    // Children are released from this parent before it is removed.
    for(int i=0;i<children.length;i++){
      children[i].unsetParentActor(true);
    }
    //リスト削除
    synchronized(actorlist){
      actorlist.remove(actor.getName());
    }
    actor.setStage(null);
    actor.getBranchGroup().detach();
  }
 
  /**
   * イベントキャッチ
   **/
  public void catchEvent(DataPack datapack){
    System.out.println(datapack.toString());
  }
  
  /**
   * 指定Actorを返す.存在しなければnullが帰る
   **/
  public Actor getActor(String actorname){
    synchronized(actorlist){
      return ((Actor)actorlist.get(actorname));
    }
  }
  
  /**
   * Actorコレクションを返す
   **/
  public Collection getActors(){
    // Returns the map's live value view, not a copy, read outside the lock.
    return actorlist.values();
  }
  
  /**
   * StageマネージャAPIを呼び出す
   **/
  public void execCommand(DataPack datapack) throws InvalidActingException,
    InvalidCommandException, InvalidOptionException{
    stagemanager.interpret(datapack);
  }
  
  /**
   * Actorを生成
   **/
  public Actor getNewActor(String actortype, String actorname){
    // Unknown types, and classes that cannot be created by newInstance, print a message and give
    // null. The new actor is named and tied to this stage but not registered or put in the scene;
    // addActor does that.
    Class tmp = (Class)availableactor.get(actortype);
    if(tmp == null){
      System.out.println("no such Actor type:"+actortype);
      return null;
    }
    Actor newactor;
    try{
      newactor = (Actor)tmp.newInstance();
    } catch(Exception e){
      System.out.println(e);
      return null;
    }
    newactor.setName(actorname);
    newactor.setStage(this);
    return newactor;
  }

  public Actor getNewActor(DataPack datapack){
    String sd[] = datapack.getStringData();
    // The first string is the type and the second the name; fewer than two gives null.
    if(sd.length < 2){
      return null;
    }
    String actortype = sd[0];
    String actorname = sd[1];
    Class tmp = (Class)availableactor.get(actortype);
    if(tmp == null){
      System.out.println("no such Actor type:"+actortype);
      return null;
    }
    Actor newactor;
    try{
      newactor = (Actor)tmp.newInstance();
    } catch(Exception e){
      System.out.println(e);
      return null;
    }
    newactor.setName(actorname);
    newactor.setStage(this);
    // Each nested data pack is run as a command on the new actor; a failing one is printed and the
    // rest still run.
    DataPack[] dpd = datapack.getDataPackData();
    if(dpd.length > 0){
      for(int i=0;i<dpd.length;i++){
        try{
          newactor.interpret(dpd[i]);
        } catch(InvalidActingException e){
          System.out.println(e.toString());
        } catch(InvalidCommandException e){
          System.out.println(e.toString());
        } catch(InvalidOptionException e){
          System.out.println(e.toString());
        }
      }
    }
    return newactor;
  }

  /**
   * 表示非表示切り替え
   **/
  public void setVisible(Actor actor, boolean v){
    actor.setVisible(v);
  }

  /**
   * Actorを生成可能にする
   **/
  public void setActorType(String actortypename, Class actortype){
    // Only Actor or its subclasses are accepted; other classes are reported and ignored.
    if(!(Actor.class).isAssignableFrom(actortype)){
      System.out.println("Error:Class"+actortype.toString()+
                         "is not super class of Actor");
      return;
    }
    availableactor.put(actortypename,actortype);
  }
  
  /**
   * 指定TypeのClassを戻す
   **/
  public Class getActorClass(String actortypename){
    return (Class)availableactor.get(actortypename);
  }
  
  /**
   * StageManagerを戻す
   **/
  public Actor getStageManager(){
    return stagemanager;
  }
  
 /**
  * クロック時間を戻す
  **/
  public int getClockTime(){
    return clocktime;
  }

 /**
  * ActorのBranchGroupを戻す
  **/
  public BranchGroup getActorsBranchGroup(){
    return actorsbranchgroup;
  }
 
 /**
  * ActorBranchGroupをセットして、起動
  **/
  public void start(){
    sleepflag = false;
    addBranchGraph(actorsbranchgroup);
    goflag = true;
    thread.start();
  }
  
 /**
  * スレッドを一時停止
  **/
  public void sleep(){
    sleepflag = true;
  }
  
 /**
  * スレッドを再開
  **/
  public void resume(){
    sleepflag = false;
  }

 /**
  * スレッドを終了
  **/
  public void dispose(){
    goflag = false;
  }

  public void run(){
    while(goflag){
      if(!sleepflag){
        Object list[];
        int i;
        //１.ListからActorListを取得（コレクションをつくるかどうかは状況次第）
        synchronized(actorlist){
          // Snapshot taken under the lock so actors added or removed mid-tick do not disturb the
          // loops below.
          list = actorlist.values().toArray();
        }
        //２.Actorのクロック一時処理
        // 変化を更新した場合は更新フラグを変更
        // 変化通知後フラグを2から0に
        // 座標及び角度の変化時通知処理
        for(i=0;i<list.length;i++){
          Actor tmp = (Actor)list[i];
          //変化通知
          if((tmp.getPosFlag() == 2)  ||
             (tmp.getAngFlag() == 2)){
            // A flag of 2 means interpolation started last tick; resetting both to 0 and flushing
            // fixes the final transform before new changes.
            tmp.setPosFlag(0);
            tmp.setAngFlag(0);
            tmp.flushTransform();
            
            if(tmp.getName().equals("StageCameraMan")){
              Vector3d v = new Vector3d();
              Transform3D t3d = new Transform3D();
              tmp.getTransformGroup().getTransform(t3d);
              t3d.get(v);
            }
          }
          //座標バックアップ取得
          tmp.setOldPosition(tmp.getPosition());
          tmp.setOldAngle(tmp.getAngle());
        }
        //３.preTurn呼び出し
        preTurn();
        //４.ListのActorに対してActsをかける
        for(i=0;i<list.length;i++){
          Actor tmp = (Actor)list[i];
          tmp.doActing();
        }
        //５.postTurn呼び出し
        postTurn();
        //６.補完開始
        // 移動及び遷移フラグ変更
        // 補完スタート
        // 親不一致の親へBranchGroup移動
        long time = System.currentTimeMillis();
        // All interpolations started this tick share one start time.
        for(i=0;i<list.length;i++){
          Actor tmp = (Actor)list[i];
          //親が変更された場合はここでひきとる
          if(tmp.parentChange){
            if(tmp.parent != null){
              //親をもっているばあいは、親のBranchGroupにぶらさげる
              tmp.parent.childsBG.moveTo(tmp.getBranchGroup());
            } else {
              //親が存在しない場合はStageのBranchGroupへ
              getActorsBranchGroup().moveTo(tmp.getBranchGroup());
            }
            // Cleared once the branch group sits under the parent's child group, or back under the
            // stage group.
            tmp.parentChange = false;
          }
          
          //Actorの変化に対してTransform変化処理
          //フラグが-1の場合はこのスレッドでいっきに変えてしまう。
          if((tmp.getPosFlag() == -1)||
             (tmp.getAngFlag() == -1)){
            // Flag -1 asks for an immediate jump: reset to 0 and flush the transform without
            // interpolation.
            if(tmp.getPosFlag() == -1){
              tmp.setPosFlag(0);
            }
            if(tmp.getAngFlag() == -1){
              tmp.setAngFlag(0);
            }
            tmp.flushTransform();
          }
          boolean pos = false;
          boolean ang = false;
          // Flag 1 means changed this tick: it becomes 2, is animated now, and is flushed at the
          // start of the next tick.
          if(tmp.getPosFlag() == 1){
            pos = true;
            tmp.setPosFlag(2);
          }
          if(tmp.getAngFlag() == 1){
            ang = true;
            tmp.setAngFlag(2);
          }
          // Called for every actor; with nothing changed it only refreshes the interpolator's held
          // position and rotation.
          tmp.actorinterpolator.start(true, time, pos, ang);
        }
      }
      try{
        // Waits one clock period in milliseconds; an interrupt just ends the wait early.
        Thread.sleep(clocktime);
      } catch(InterruptedException e){
      }
    }
  }
  
 /**
  * スレッド処理の直前の処理用（上書き可）
  **/
  public void preTurn(){
  }
  
 /**
  * スレッド処理の直後の処理用（上書き可）
  **/
  public void postTurn(){
  }
}
