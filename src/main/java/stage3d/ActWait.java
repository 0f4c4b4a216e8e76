/*
 * Holds its actor's queue until a condition clears: a countdown, or a status on another actor.
 * setOption picks the mode from id[0] and stores a time, a target actor with a queue index, or a
 * target actor with an acting name. Each doActing call polls that condition and returns true to
 * use up the tick, so an ActingList does not move on while the wait is running.
 */
package stage3d;

import datapack.DataPack;

public class ActWait extends Acting
{
	/** タイプ：残り時間の設定値 */
	public final static int TIME		= 0;
	/** タイプ：ターゲットActorの待つActingListの設定値 */
	public final static int TARGET_QUEUE	= 1;
	/** タイプ：ターゲットActorの待つActingの設定値 */
	public final static int TARGET_ACTING	= 2;


	/** 実行動作の目標となるActor */
	private Actor target;
	/** 待つ対象のActingの名前 */
	private String actingname;
	/** 待ち時間の残り */
	private int t;
	/** Actingのインデックス番号 */
	private int th;


	/** 関数名からデフォルト名を得るメソッド
	 * @return デフォルト名
	 */
	public static String getDefaultName(){
		return "wait";
	}


	/** コンストラクタパラメータ設定メソッド
	 * @param datapacks datapack配列（１つを使う）
	 * @return 成功したらtrue
	 */
	public boolean setOption(DataPack[] datapacks){

		this.setIsActive(false);

		// 配列から適当なDataPackを選択する
		DataPack datapack
			= datapacks[0];

		// DataPackからデータを読み込む
		int[] id = datapack.getIntData();
		String[] sd = datapack.getStringData();
		if(id.length < 1){
			return false;
		} else if(id[0] == TIME){
			// 時間の設定
			if(id.length < 2){
				return false;
			}

			// The wait time is in the same units as the stage clock time subtracted in doActing.
			this.t = id[1];
		} else if(id[0] == TARGET_QUEUE){
			// ターゲットActorの待つActingListの設定
			if(id.length < 2){ return false; }
			if(sd.length < 1){ return false; }
			this.target = getStage().getActor(sd[0]);
			if(this.target==null){ return false; }
			this.th = id[1];
		} else if(id[0] == TARGET_ACTING){
			// ターゲットActorの待つActingの設定
			if(sd.length < 2){ return false; }
			this.target = getStage().getActor(sd[0]);
			if(this.target==null){ return false; }
			this.actingname=sd[1];
		} else {
			return false;
		}

		this.setIsActive(true);

		return true;
	}

	/** 動作実行メソッド
	 */
	public boolean doActing(){

		// 中断の確認
		if(this.getInterruptedFlag()!=0 || this.t < 0){
			this.setIsActive(false);
			return false;
		}

		// The wait continues while the target returns a non-null status for the name or index.
		// Once it returns null, the acting deactivates but still returns true for this tick.
		if(target!=null) {
			if(actingname != null) {
				DataPack istaned
					= target.getStatus(actingname);
				if(istaned != null) {
					return true;
				} else {
					this.setIsActive(false);
				}
			} else {
				DataPack istaned
					= target.getStatus(th);
				if(istaned != null) {
					return true;
				} else {
					this.setIsActive(false);
				}
			}
			return true;
		}

		// A zero time returns true on every tick without counting down or deactivating.
		if(t==0){ return true; }

		// For example, t = 100 with a clock of 30 goes to 70, 40, 10 and then −20, so the acting
		// ends on the fourth tick.
		t -= getStage().getClockTime();
		if (t<=0) {
			this.setIsActive(false);
		}
		return true;
	}

}
