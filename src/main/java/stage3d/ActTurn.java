/*
 * Turns the acting's actor toward a goal, one clock tick at a time. setOption reads the mode from
 * the first int of the first DataPack. It stores the goal (another actor, a point, a direction
 * vector or fixed angles) and a per-tick step, then marks the acting active. Each doActing call
 * reads the actor's angle, recomputes the goal angles r for the mode, moves latitude (x) and
 * longitude (y) each by up to Speed toward r, and writes the angle back. latiFlag and longFlag
 * persist across calls, and the acting ends once both are set.
 */
package stage3d;

import datapack.DataPack;

import javax.vecmath.Vector3d;

public class ActTurn extends Acting 
{
	/** タイプ：目標指定類の設定値 */
	public final static int TARGET		= 0;
	/** タイプ：目標座標移動の設定値                                     */
	public final static int POINT_SPEED	= 1;
	/** タイプ：ベクトル座標移動の設定値                                 */
	public final static int VECTOR_SPEED= 2;
	/** タイプ：一定角速度移動の設定値                                   */
	public final static int ANGLE_SPEED	= 3;
	/** タイプ：経度成分のみ方向転換設定値                               */
	public final static int LONGITUDE	= 4;
	/** タイプ：緯度成分のみ方向転換の設定値                             */
	public final static int LATITUDE	= 5;
	/** タイプ：一定時間移動の設定値                                     */
	public final static int POINT_TIME	= 7;
	/** タイプ：一定時間後の方向設定の設定値                             */
	public final static int ANGLE_TIME	= 6;

	/** 実行動作の目標となるActor */
	private Actor target;

	/** 目標地点 */
	private Vector3d point;

	/** 向きベクトル */
	private Vector3d dir;

	/** APIから受け取った角度(rad)を動作中保持する(x:緯度角,y:経度角) */
	private Vector3d r = new Vector3d();

	/** 1クロックあたりの回転量 */
	private double Speed;

	/** 目標に達した後も追従を続けるかどうか */
	private boolean lock;
	
	/** 絶対向きでの回転角度とするかどうか*/
	private boolean absolute;

	/** 目標に達したかどうかをここで判定(x:緯度角,y:経度角) */
	private boolean latiFlag, longFlag;

	/** 移動モード、タイプのこと */
	private int mode;

	/** 移動にかける時間 */
	private int time;

	
	

	/** lockのビット番号0x0001 */
	public final static int LOCK		= 0x01;
	/** absoluteのビット番号0x0010 */
	public final static int ABSOLUTE	= 0x10;

	/** 関数名からデフォルト名を得るメソッド
	 * @return デフォルト名
	 */
	public static String getDefaultName(){
		return "turn";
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
		double[] dd = datapack.getDoubleData();
		String[] sd = datapack.getStringData();

		lock = false;
		absolute = false;

		// An empty int array fails before any field is written, and the acting stays inactive.
		if(id.length < 1){
			return false;
		} else if(id[0] == TARGET){
			//* ＜Target＞ //***************************************************
			// ターゲットの追従設定
			// ターゲットがすでに存在しているか
			// 毎秒の回転角度
			// 追従を終了するかどうか
			// ターゲットの追従
			if(id.length < 2){
				return false;
			}
			if(sd.length < 1){
				return false;
			}
			if(dd.length < 1){
				return false;
			}

			// The actor to face is looked up by the name in sd[0]; an unknown name makes setup
			// fail.
			this.target = getStage().getActor(sd[0]);
			if(this.target==null){
				return false;
			}

			double s = dd[0];
			// dd[0] is turns per second, and the clock time is divided by 1000 to get seconds per
			// tick, so Speed is radians per tick; for example, 0.5 turns per second with a 50
			// clock gives 2π·0.5·0.05 ≈ 0.157 rad.
			this.Speed=2*Math.PI*s*(getStage().getClockTime()/1000.0);

			// Bit LOCK of id[1] keeps the actor following after the goal is reached.
			if(((id[1] & LOCK)==0)){
				lock = false;
			} else {
				lock = true;
			}

			// Target mode always works in absolute angles because doActing measures the gap
			// between absolute positions.
			absolute = true;

			mode = TARGET;
			//***************************************************************
		} else if(id[0] == POINT_SPEED){
			//* ＜Point_Speed＞ //***************************************
			//目標座標設定
			//毎秒の角運動
			//追従を終了するかどうか
			//絶対向きでの回転角度とするかどうか
			//目標向きの設定

			if(id.length < 2){
				return false;
			}
			if(dd.length < 4){
				return false;
			}

			double x = dd[0];
			double y = dd[1];
			double z = dd[2];
			// The goal point is stored as given, and doActing converts it into angles on each
			// tick.
			this.point = new Vector3d(x, y, z);

			double s = dd[3];
			this.Speed=2*Math.PI*s*(getStage().getClockTime()/1000.0);

			if(((id[1] & LOCK)==0)){
				lock = false;
			} else {
				lock = true;
			}

			if(((id[1] & LOCK)==0)){
				lock = false;
			} else {
				lock = true;
			}

			if(((id[1] & ABSOLUTE)==0)){
				absolute = false;
			} else {
				absolute = true;
			}

			mode = POINT_SPEED;
			//**************************************************************
		} else if	(id[0] == VECTOR_SPEED){
			//* ＜Vector_Speed＞ //***********************************************
			//一定ベクトル回転角指定
			//毎秒の角運動
			//絶対向きでの回転角度とするかどうか

			if(id.length < 2){
				return false;
			}
			if(dd.length < 4){
				return false;
			}

			double x = dd[0];
			double y = dd[1];
			double z = dd[2];
			// The direction is fixed here, and doActing turns it into goal angles on each tick.
			this.dir = new Vector3d(x, y, z);

			double s = dd[3];
			this.Speed=2*Math.PI*s*(getStage().getClockTime()/1000.0);

			lock = false;

			if(((id[1] & ABSOLUTE)==0)){
				absolute = false;
			} else {
				absolute = true;
			}

			mode = VECTOR_SPEED;
			//********************************************************************
		} else if	(id[0] == ANGLE_SPEED){
			//* ＜Angle_Speed＞  //***************************************************
			//一定角度回転
			//毎秒の角運動
			//絶対向きでの回転角度とするかどうか

			if(id.length < 2){
				return false;
			}
			if(dd.length < 3){
				return false;
			}

			// Here the goal is given directly in radians, with x as latitude and y as longitude.
			r.x = dd[0];
			r.y = dd[1];

			double s = dd[2];
			this.Speed = 2*Math.PI*s*(getStage().getClockTime()/1000.0);

			lock = false;

			if(((id[1] & ABSOLUTE)==0)){
				absolute = false;
			} else {
				absolute = true;
			}

			mode = ANGLE_SPEED;
			//********************************************************************
		} else if	(id[0] == LONGITUDE){
			//* ＜Long＞ //*******************************************************************
			//経度成分変更引数設定
			//一定角度回転
			//毎秒の角運動
			//絶対向きでの回転角度とするかどうか

			if(id.length < 2){
				return false;
			}
			if(dd.length < 2){
				return false;
			}

			r.y = dd[0];

			double s = dd[1];
			this.Speed = 2*Math.PI*s*(getStage().getClockTime()/1000.0);

			lock = false;

			mode = LONGITUDE;

			if(((id[1] & ABSOLUTE)==0)){
				absolute = false;
			} else {
				absolute = true;
			}

			// Presetting latiFlag skips the latitude step in doActing, so only longitude turns.
			latiFlag = true;
			//********************************************************************************
		} else if	(id[0] == LATITUDE){
			//* ＜Lati＞ //******************************************************************
			//緯度成分変更
			//一定角度回転
			//毎秒の角運動
			//絶対向きでの回転角度とするかどうか

			if(id.length < 2){
				return false;
			}
			if(dd.length < 2){
				return false;
			}

			r.x = dd[0];

			double s = dd[1];
			this.Speed = 2*Math.PI*s*(getStage().getClockTime()/1000.0);

			lock = false;

			if(((id[1] & ABSOLUTE)==0)){
				absolute = false;
			} else {
				absolute = true;
			}

			mode = LATITUDE;

			// Presetting longFlag skips the longitude step, so only latitude turns.
			longFlag = true;
			//****************************************************************************
		} else if	(id[0] == ANGLE_TIME){
			//* ＜Angle_Time＞ //*******************************************************
			//一定角度回転
			//秒数
			//絶対向きでの回転角度とするかどうか

			if(id.length < 3){
				return false;
			}
			if(dd.length < 3){
				return false;
			}

			r.x = dd[0];
			r.y = dd[1];

			// In this mode id[1] is the duration and id[2] holds the flag bits, which is the
			// reverse of POINT_TIME below.
			this.time = id[1];

			lock = false;

			if(((id[2] & ABSOLUTE)==0)){
				absolute = false;
			} else {
				absolute = true;
			}

			mode = ANGLE_TIME;

			//***********************************************************************
		} else if	(id[0] == POINT_TIME){
			//* ＜Point_Time＞ //**********************************************************
			//一定時間回転座標指定
			//秒数
			//絶対向きでの回転角度とするかどうか

			if(id.length < 3){
				return false;
			}
			if(dd.length < 3){
				return false;
			}

			double x = dd[0];
			double y = dd[1];
			double z = dd[2];
			this.point = new Vector3d(x, y, z);

			// Flag bits come from id[1] and the duration from id[2].
			this.time = id[2];

			if(((id[1] & LOCK)==0)){
				lock = false;
			} else {
				lock = true;
			}

			if(((id[1] & LOCK)==0)){
				lock = false;
			} else {
				lock = true;
			}

			if(((id[1] & ABSOLUTE)==0)){
				absolute = false;
			} else {
				absolute = true;
			}

			mode = POINT_TIME;

			//******************************************************************
		} else {
			return false;
		}

		// 角度を -π〜π の範囲に正規化する
		if(Math.PI < r.x){
			// Wraps into the range -π to π; for example, r.x = 4 gives (4+π)%2π−π ≈ −2.283, which
			// is 4−2π, and −4 gives ≈ 2.283.
			r.x = ((r.x+Math.PI)%(2*Math.PI))-Math.PI;
		} else if(r.x < -Math.PI){
			r.x = ((r.x-Math.PI)%(2*Math.PI))+Math.PI;
		}

		if(Math.PI < r.y){
			r.y = ((r.y+Math.PI)%(2*Math.PI))-Math.PI;
		} else if(r.y < -Math.PI){
			r.y = ((r.y-Math.PI)%(2*Math.PI))+Math.PI;
		}


		this.setIsActive(true);

		return true;
	}

	/** 動作実行メソッド
	 */
	public boolean doActing(){

		// 中断の確認
		if(this.getInterruptedFlag()!=0){
			// Returning false after an interrupt lets an ActingList move straight on to its next
			// acting within the same tick.
			this.setIsActive(false);
			return false;
		}

		Vector3d current;
		if(absolute){
			// current is the angle that the steps below change and that is written back at the
			// end.
			current = this.getTargetActor().getAbsoluteAngle();
		}else{
			current = this.getTargetActor().getAngle();
		}

		// ANGLE_SPEED keeps the r set in setOption.
		if(mode==TARGET){
			// The goal direction is the vector from this actor to the target actor, recomputed on
			// each tick so a moving target is followed.
			dir = target.getAbsolutePosition();
			dir.sub(this.getTargetActor().getAbsolutePosition());
			r=this.getTargetActor().getAngle(dir);
		} else if(mode==POINT_SPEED){
			dir=new Vector3d(point);
			if(absolute){
				dir.sub(this.getTargetActor().getAbsolutePosition());
			} else {
				dir.sub(this.getTargetActor().getPosition());
			}
			r=this.getTargetActor().getAngle(dir);
		} else if(mode==VECTOR_SPEED){
			r=this.getTargetActor().getAngle(dir);
		} else if(mode==LONGITUDE){
			// Copying the current latitude into r keeps latitude still while only longitude
			// changes.
			r.x=current.x;
		} else if(mode==LATITUDE){
			r.y=current.y;
		} else if(mode==ANGLE_TIME){
			if(absolute){
				dir=new Vector3d(this.getTargetActor().getAbsoluteAngle());
			}else{
				dir=new Vector3d(this.getTargetActor().getAngle());
			}
			dir.sub(r);
			// Speed becomes the larger of the two raw angle gaps, scaled by clock/remaining time,
			// so the gap is spread over the ticks left; for example, a gap of 1.0 with 500 left
			// and a 50 clock gives 0.1 per tick. Once no more than one tick is left, the whole gap
			// is covered at once.
			Speed =Math.max(Math.abs(dir.x),Math.abs(dir.y));
			time-=this.getStage().getClockTime();
			if(time>this.getStage().getClockTime()){
				Speed*=(double)this.getStage().getClockTime()/(double)time;
			}
		} else if(mode==POINT_TIME){
			dir=new Vector3d(point);
			if(absolute){
				dir.sub(this.getTargetActor().getAbsolutePosition());
			} else {
				dir.sub(this.getTargetActor().getPosition());
			}
			r=this.getTargetActor().getAngle(dir);
			// dir is reused here to hold current minus r, the gap that the time scaling spreads
			// out.
			dir.sub(current, r);

			Speed =Math.max(Math.abs(dir.x),Math.abs(dir.y));
			time-=getStage().getClockTime();
			if(time>this.getStage().getClockTime()){
				Speed*=(double)this.getStage().getClockTime()/(double)time;
			}
		}

		if(!longFlag){
			double longAngle=current.y;
			// The longitude gap is wrapped into -π to π so the turn takes the shorter way round.
			double t = r.y-current.y;
			if(Math.PI <= t){
				t=((t+Math.PI)%(2*Math.PI))-Math.PI;
			} else if(t < -Math.PI){
				t=((t-Math.PI)%(2*Math.PI))+Math.PI;
			}
			// Within half a step the angle snaps to the goal; for example, going from 0 to 0.3
			// with Speed 0.157 steps to 0.157 and 0.314, then snaps to 0.3.
			if(Math.abs(t) <= Speed/2) {
				current.y=r.y;
				// With lock set, the flag is never raised, so the actor keeps tracking the goal
				// until it is interrupted.
				if(!lock) {
					longFlag=true;
				}
			}else{
				if(t > 0){
					longAngle+=Speed;
				} else {
					longAngle-=Speed;
				}
				current.y=longAngle;
			}
		}

		if(!latiFlag){
			double t = r.x-current.x;
			if(Math.PI < t){
				t=((t+Math.PI)%(2*Math.PI))-Math.PI;
			} else if(t < -Math.PI){
				t=((t-Math.PI)%(2*Math.PI))+Math.PI;
			}
			// Latitude uses the same snap rule as longitude, with a strict comparison at exactly
			// half a step.
			if(Math.abs(t) < Speed/2){
				current.x = r.x;
				if(!lock){
					latiFlag=true;
				}
			} else if (t > 0){
				current.x +=Speed;
			}else{
				current.x -=Speed;
			}
		}


		if(absolute){
			// The changed angle is written back in the same frame, absolute or relative, that it
			// was read in.
			this.getTargetActor().turnAbsoluteAngle(current);
		}else{
			this.getTargetActor().turnAngle(current);
		}


		// The acting deactivates only when both components have arrived, and this tick still
		// returns true.
		if(latiFlag && longFlag){
			this.setIsActive(false);
		}

		return true;
	}

}
