/*
 * Actor whose own position is reset, after its queued actings run in doActing, to the mean
 * position of a set of member actors.
 */
package stage3d;

import java.util.HashSet;
import java.util.Iterator;

import javax.vecmath.Vector3d;

public class ActorGroup extends Actor{
	/**
	 * HashSet ignores duplicates, iteration order is unspecified and access is unsynchronized.
	 */
	private HashSet Member =new HashSet();

	/**
	 * このグループに既に登録されているアクターを返す。
	 */
	public Actor[] getActors(){
		int i=Member.size();
		Actor[] tmp = new Actor[i];
		Iterator iterator=Member.iterator();
		i=0;
		while (iterator.hasNext()){tmp[i++]=(Actor) iterator.next();}
		return tmp;
	}
	//**Memberにactorを追加する**
	/**
	 * このグループにアクターを追加する。
	 */
	public void addActor(Actor actor){
		Member.add(actor);
	}
	//**Memberからactorを取り除く
	/**
	 * このグループからアクターを取り除く。
	 */
	public void removeActor(Actor actor){
		Member.remove(actor);
	}
	//アクション実行関数
	/**
	 * このグループ自身のActingを実行し、位置を属している各アクターの位置の平均にする。
	 */
		public void doActing(){
		// Example: members at (0,0,0) and (2,4,0) give (1,2,0), set instantly (posflag -1) and
		// overriding own moves; an empty group keeps its position.
		super.doActing();
			int i =0;
			Iterator iterator=Member.iterator();
			Vector3d pos = new Vector3d();
			while (iterator.hasNext()){
				Actor tmp = (Actor) iterator.next();
				pos.add(tmp.getPosition());
				i++;	
			}
			if (i>0){
				pos.scale(1./(double)i);
				setPosition(pos);
			}
	}
}
