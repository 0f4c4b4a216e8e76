package stage3d;

import datapack.DataPack;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs queued Actings in order, one at a time. Finished entries are removed lazily.
 */
public class ActingList extends Acting
{
	/** ActingList本体. */
	private ArrayList queue;


	public ActingList(){
		super();
		queue = new ArrayList();
	}



	/** 関数名からデフォルト名を得るメソッド
	 *
	 * @return デフォルト名
	 */
	public static String getDefaultName(){
		return "actingList";
	}

	/**
	 * Passes the Actor on to entries already in the queue.
	 */
	void setTargetActor(Actor a){
		super.setTargetActor(a);
		Iterator iterator = queue.iterator();
		while(iterator.hasNext()){((Acting)iterator.next()).setTargetActor(a);}
	}

	/**
	 * DataPackからActingを登録する.
	 * @param datapacks DataPack配列
	 * @return 成功したらtrue
	 */
	public boolean setOption(DataPack[] datapacks){
		try{
			for(int i=0; i<datapacks.length; i++){
				Acting acting
					= getTargetActor().createActing(datapacks[i]);
				// -1 appends, so the DataPack order is the run order. On failure, Actings created
				// earlier stay queued.
				this.enQueue(-1, acting);
			}
		}catch(StageException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	* ＜Actingを削除＞
* <div lang="ja">
	* 全Actingをキューから削除する.
</div>
<div lang="en">
	* deQueue all Actings in the Queue.
</div>
	*/
	public void removeAll(){
		synchronized(queue){ queue.removeAll(queue); }
	}

	/**
	* ＜Actingを登録＞
* <div lang="ja">
	* ActingListのQueueに対して1つ動作を追加する.
</div>
<div lang="en">
	* enQueue an Acting.
</div>
	*/
	public void enQueue(int num, Acting acting){
		synchronized(queue){
			if(num<0) {
				queue.add(acting);
			} else {
				// A non-negative num inserts at that index. An index past the size throws.
				queue.add(num, (Object)acting);
			}
		}
	}

	/**
	 * Actingを削除.
	 * @param num 削除するActingのインデックス
	 */
	public void deQueue(int num){
		synchronized(queue){ queue.remove(num); }
	}

	/** 取りだした先頭のACTINGを返す queue の先頭のActingを取り出す */
	public Acting getFirstActing(){
		synchronized(queue){
			// Drops inactive heads. When the queue empties, the list itself becomes inactive.
			// getName and getStatus prune the same way.
			while(0<queue.size()){
				Acting tmp
					= (Acting)queue.get(0);
				if(tmp.getIsActive()) {
					return tmp;
				} else {
					queue.remove(0);
				}
			}
			this.setIsActive(false);
			return null;
		}
	}

	public boolean doActing(){
		// A head whose doActing returns false is retried after pruning. The Actings shown here
		// deactivate before returning false, so the next one runs in the same tick.
		while(true){
			Acting tmp
				= this.getFirstActing();
			if(tmp==null) {
				this.setIsActive(false);
				return false;
			}
			if(tmp.doActing()) {
				return true;
			}
		}
	}

	/**
	 * ＜Actingの削除、中断＞
* <div lang="ja">
	* 先頭のActingにのみ影響する.
	* @param signal 中断信号
</div>
<div lang="en">
	* Effects only the fist Acting.
	* @param signal interrupt signal
</div>
	*/
	public void setInterruptedFlag(int signal){
		// Only the head gets the signal. The list's own flag and active state are untouched.
		Acting acting
			= getFirstActing();
		if(acting != null) {
			acting.setInterruptedFlag(signal);
		}
	}

	/**
	 * ＜Actorの状態を取得＞
* <div lang="ja">
	* アクターの状態を取得します.
	*
	* 先頭のActingのみ影響する.
</div>
<div lang="en">
	* Get the Actor status.
	*
	* Effects only the fist Acting.
</div>
	* @return 現在のアクターの状態
	*/
	public DataPack getStatus(){
		Acting tmp
			= this.getFirstActing();
		if(tmp==null){
			return null;
		}else{
			return tmp.getStatus();
		}
	}

	/**
	 * ＜このActingの名前を返す＞
<div lang="ja">
	現在このActingListで動作中のActingの名前を返します.
</div>
<div lang="en">
	Returns the name of the Acting in execution by this ActingList.
</div>
* @see Acting#getName()
	 */
	public String getName(){
		// Returns the head's name, not one set through setName. Returns null when the queue is
		// empty.
		Acting tmp
			= this.getFirstActing();
		if(tmp==null){
			return null;
		}else{
			return tmp.getName();
		}
	}

}
