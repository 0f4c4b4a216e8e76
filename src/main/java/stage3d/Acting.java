package stage3d;

import datapack.DataPack;

/**
 *
    Acting
    アクターの実行する動作.
<div lang="ja">
このクラスを継承したクラスだけが Actor に動作をさせることができます.
</div>
<div lang="en">
Only the class which extends this class can make the Actor act.
</div>
*/
public abstract class Acting
{

	private Actor targetActor;
	private String actingName;
	/**
	 * Any nonzero value is treated as an interrupt by the subclasses' doActing.
	 */
	private int interruptedFlag=0;
	/**
	 * Starts true, so subclasses set it false at the start of setOption until setup succeeds.
	 */
	private boolean isActive = true;
	private DataPack commanddatapack;

	/** Actingを無効にする中断信号 */
	public final static int KILL = 9;

	/** イベント用ターゲットActorのセット */
	void setTargetActor(Actor a){targetActor = a;}

	/** Actingの状態を設定する */
	protected void setIsActive(boolean arg){isActive = arg;}

	/**
	 * @return デフォルト名
	 */
	public static String getDefaultName(){
		// Static methods are hidden, not overridden. Each subclass declares its own, and only a
		// call through Acting reaches this.
		throw new RuntimeException("this method is had to override");
	}

	
	
	/**
	 * ＜コンストラクタパラメータ設定メソッド＞
	 *
	 * @param datapacks
	 * @return
	 */
	abstract public boolean setOption(DataPack[] datapacks);

	/**
	 * ＜動作実行メソッド＞
	 *
	 * @return
	 */
	abstract public boolean doActing();

	/**
	 * ＜Actingの状態を返す＞
<div lang="ja">
	Actingが現在、有効かどうかを返します.
</div>
<div lang="en">
	Checks whether or not this Acting is currently effective.
</div>
	 */
	public boolean getIsActive(){return isActive;}

	/**
	 * ＜このActingの名前を設定＞
<div lang="ja">
	このActingに任意の名前を設定します.
	ActingList もActing の一種なので setName メソッドを持っています.
</div>
<div lang="en">
	Set an arbitary name of this Acting.
	Please note that ActingList also has the setName method because ActingList is a kind of Acting.
</div>
	 */
	public void setName(String name){actingName = name;}

	/**
	 * ＜このActingの名前を返す＞
<div lang="ja">
	このActingに設定されている名前を返します.
</div>
<div lang="en">
	Returns the name set to this Acting.
</div>
	 */
	public String getName(){return actingName;}

	/**
	 * ＜Stageへの参照を返す＞
	 *
	 * @return
	 */
	public Stage getStage(){
		// Needs the target Actor set first. The subclasses' setOption calls this, so
		// setTargetActor must come before setOption.
		return getTargetActor().getStage();
	}

	/**
	 * ＜ターゲットActorへの参照を返す＞
	 *
	 * @return
	 */
	public Actor getTargetActor(){
		return targetActor;
	}

	/** 中断信号をゲット */
	public int getInterruptedFlag(){
		return interruptedFlag;
	}

	/**
	 * ＜Actingの削除、中断＞
<div lang="ja">
	このメソッドはActingを中断させるメソッドです.
	KILL を受け取るとActingは無効になります.
</div>
<div lang="en">
	This method is used to interrupt the Acting.
	The Acting becomes inactive when it receives KILL.
</div>
	 * @param signal 中断信号
	 */
	public void setInterruptedFlag(int signal){
		// KILL deactivates at once. Other signals are only recorded for doActing to handle.
		if(signal == KILL){
			setIsActive(false);
		}
		interruptedFlag = signal;
	}

	/**
	 * ＜Actingの状態を取得＞
<div lang="ja">
	設定されたコマンドDataPackの複製を返します.
</div>
<div lang="en">
	Returns a copy of the command DataPack.
</div>
	 */
	public DataPack getStatus(){
		return getCommandDataPack();
	}

	/** DataPackをクローンしてゲット */
	public DataPack getCommandDataPack(){
		if(commanddatapack==null){
			return null;
		}
		// A new DataPack is built on every get, as on set, so callers never hold the stored
		// instance.
		return new DataPack(commanddatapack);
	}

	/** DataPackをクローンしてセット */
	void setCommandDataPack(DataPack datapack){
		commanddatapack=new DataPack(datapack);
	}

	/**
	 * ＜イベント送信＞
<div lang="ja">
	Actor名とActing名を付けたイベントをStageへ送信します.
</div>
<div lang="en">
	Sends an event tagged with the Actor name and the Acting name to the Stage.
</div>
	 */
	protected void throwEvent(DataPack datapack){
		DataPack event = new DataPack();
		// The string data is [actor name, acting name]. getName is overridable, so an ActingList
		// reports its current head's name.
		event.setStringData(new String[]{getTargetActor().getName(), getName()});
		event.setDataPackData(new DataPack[]{datapack});
		getStage().catchEvent(event);
	}

}
