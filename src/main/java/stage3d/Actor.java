/*
 * Represents one scripted object on a 3D stage. It builds a Java 3D subtree (branch, switch,
 * offset transform, main transform, child branch) with an interpolator attached, and stores target
 * and previous position and angle together with flags that mark each change as instant or gradual.
 * Commands arrive as DataPacks and are turned into Acting instances through a name-to-class map.
 * They are queued on one of several ActingLists and run when doActing is called. Parent links
 * express position and angle relative to another actor, with helpers converting between absolute
 * and local values. Events go to the owning Stage, so setStage must precede throwEvent.
 */
package stage3d;

import datapack.DataPack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

import javax.media.j3d.BadTransformException;
import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Actor{
	/**
	 *ステージのアクターをリプレゼントするクラス。<BR>
	 *すべてのアクターは、Stageに提出される時にこのクラスか、ここから派生するクラスに入れ替わる。
	@see Stage
	 */
	private String actorName;
	/**
	 * Number of ActingList queues. init sizes theActingList from it, so queue indices given to
	 * addActing, interpret, getStatus(int) or getActingInQueue(int) must lie in 0..threads-1 or an
	 * ArrayIndexOutOfBoundsException follows.
	 */
	private int threads =5; //アクションキューの数
	private ActingList[] theActingList;
	private Stage stage;               //参照することのあるステージ
	/**
	 * Acting name to Class; createActing accepts a command only if its name was registered here
	 * through setActing.
	 */
	private HashMap availableActing=new HashMap();
	/**
	 * Position change mode: -1 after setPosition (instant), 1 after movePosition or reflesh;
	 * movePosition copies the current position into oldposition only when this is -1.
	 */
	private int posflag=0;
	/**
	 * Same scheme as posflag, driven by setAngle, turnAngle and reflesh.
	 */
	private int angflag=0;
	/**
	 * Set true whenever the parent is set or cleared; nothing in this class sets it back to false.
	 */
	boolean parentChange =false;
	Actor parent = null;
	/**
	 * Child actors; every access synchronizes on the set itself.
	 */
	HashSet children =new HashSet();
	BranchGroup childsBG = new BranchGroup();
	ActorInterpolator actorinterpolator =null;
	
	
	/**
	 * Graph built in init: mainBG, then mainSwitch for visibility, then offsetTG for the fixed
	 * offset, then mainTG for the animated pose holding childsBG, the interpolator and its
	 * bounding leaf.
	 */
	private BranchGroup mainBG = new BranchGroup();
	private TransformGroup offsetTG = new TransformGroup();
	private TransformGroup mainTG = new TransformGroup();
	private Switch mainSwitch = new Switch();
	private Vector3d position = new Vector3d();
	private Vector3d angle = new Vector3d();
	private Vector3d oldposition = new Vector3d();
	private Vector3d oldangle = new Vector3d();
	private Vector3d offsetposition = new Vector3d();
	private Vector3d offsetangle= new Vector3d();
	/**
	 * Unit x, y and z axes. getRotation overwrites their angle fields on each call, so calls on
	 * one actor from several threads share this state; getAngle(Vector3d) reads only the axis
	 * parts.
	 */
	private AxisAngle4d[] basevec = {
		new AxisAngle4d(1.0D, 0.0D, 0.0D, 0.0D),
		new AxisAngle4d(0.0D, 1.0D, 0.0D, 0.0D),
		new AxisAngle4d(0.0D, 0.0D, 1.0D, 0.0D)};

	/**
	  * デフォルトコントストラクタ。<BR>
	  * アクター生成時を行い、threadsにActingListを生成して登録。<BR>
	  * キャパビリティを設定。
	  * @see Actor#init()
	 */
	public Actor(){super();init();}

	private void init(){
		theActingList = new ActingList[threads];
		for(int i=0;i<threads;i++){
			theActingList[i]=new ActingList();
		}

		// Java 3D capabilities must be set before the graph is live; without them runtime
		// setWhichChild, setTransform or child changes throw CapabilityNotSetException.
		mainBG.setCapability(BranchGroup.ALLOW_DETACH);
		mainSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
		mainSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
		offsetTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		mainTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		mainTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		mainTG.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		mainTG.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		mainTG.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		mainTG.setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
		
		childsBG.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		childsBG.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		childsBG.setCapability(BranchGroup.ALLOW_LOCAL_TO_VWORLD_READ);

		//デフォルトActingリスト
		setActing(actingListClass      == null ? (actingListClass = classForName("stage3d.ActingList"))         : actingListClass);
		setActing(actEnQueueClass      == null ? (actEnQueueClass = classForName("stage3d.ActEnQueue"))         : actEnQueueClass);
		setActing(actAddActorClass     == null ? (actAddActorClass = classForName("stage3d.ActAddActor"))       : actAddActorClass);
		setActing(actWaitClass         == null ? (actWaitClass = classForName("stage3d.ActWait"))               : actWaitClass);
		setActing(actSayClass          == null ? (actSayClass = classForName("stage3d.ActSay"))                 : actSayClass);
		setActing(actMoveClass         == null ? (actMoveClass = classForName("stage3d.ActMove"))               : actMoveClass);
		setActing(actTurnClass         == null ? (actTurnClass = classForName("stage3d.ActTurn"))               : actTurnClass);
		setActing(actInterruptClass    == null ? (actInterruptClass = classForName("stage3d.ActInterrupt"))     : actInterruptClass);
		setActing(actSetPositionClass  == null ? (actSetPositionClass = classForName("stage3d.ActSetPosition")) : actSetPositionClass);
		setActing(actSetAngleClass     == null ? (actSetAngleClass = classForName("stage3d.ActSetAngle"))       : actSetAngleClass);
		setActing(actSetParentActorClass    == null ? (actSetParentActorClass = classForName("stage3d.ActSetParentActor")) : actSetParentActorClass);

		mainBG.addChild(mainSwitch);
		mainSwitch.addChild(offsetTG);
		mainTG.addChild(childsBG);
		offsetTG.addChild(mainTG);
		// A BoundingLeaf's region follows its own transform, so the interpolator is scheduled
		// within radius 500 around this actor's local origin.
		BoundingSphere bs = new BoundingSphere(new Point3d(0., 0., 0.), 500.);
		BoundingLeaf bl=new BoundingLeaf(bs);
		actorinterpolator = new ActorInterpolator(this);
		actorinterpolator.setSchedulingBoundingLeaf(bl);
		mainTG.addChild(actorinterpolator);
		mainTG.addChild(bl);
	}
	// 回転行列を与える
	/**
	 * 現在のactorからの回転行列を与える.
	 */
	public Matrix3d getRotation(){
		// Uses the local angle only; offsets and parents are left out.
		return getRotation(getAngle());
	}
	//angle 角度。
	/**
	 * 与えられた角度を対応する回転行列に変換する。
	 */
	public Matrix3d getRotation(Vector3d angle){
		//AxisAngleに角度をセット
		basevec[0].angle=angle.x;
		basevec[1].angle=angle.y;
		basevec[2].angle=angle.z;
		
		// The product is identity·Ry·Rx·Rz, so a vector is rotated about z first, then x, then y.
		// Example: angle (0, π/2, 0) sends forward (0,0,-1) to (-1,0,0).
		Matrix3d m3d =new Matrix3d();
		m3d.setIdentity();
		Matrix3d tm3d = new Matrix3d();
		tm3d.set(basevec[1]);
		m3d.mul(tm3d);
		tm3d.set(basevec[0]);
		m3d.mul(tm3d);
		tm3d.set(basevec[2]);
		m3d.mul(tm3d);
	
		return m3d;
	}
/**
 * mによって表される回転に対応するy軸周りの回転とx軸周りの回転の角度を返す。
 */
public Vector3d getAngle(Matrix3d m){
	// Turns the forward axis -z by m and converts the resulting direction to angles.
	Vector3d vec = new Vector3d(0,0,-1);
	m.transform(vec);
	return getAngle(vec);
}
/**
 * 与えられたベクトルを対応するy軸周りの回転とx軸周りの回転の角度を返す。<br>
 * 現在のz軸を基準としてy軸周りの回転とx軸周りの回転の角度を、それぞれx,y成分にセットして返す。
 */
		public Vector3d getAngle(Vector3d vec){
			// Result x is the elevation, π/2 minus the angle to +y, positive above the xz-plane.
			// Result y is the signed heading of the horizontal part measured from -z, and z is
			// always 0. Example: (-1,0,0) has elevation 0; its angle to -z is π/2, and the cross
			// product (-z)×(-x) = +y keeps the sign positive, giving (0, π/2, 0), which
			// getRotation maps back to (-1,0,0).
			Vector3d v=new Vector3d();
			double[] r = new double[2];
			v.set(basevec[1].x, basevec[1].y, basevec[1].z);
			r[0]=Math.PI/2 - vec.angle(v);
			Vector3d vecXY = new Vector3d();
			Vector3d vecA = new Vector3d();
			double t=vec.dot(v);

			vecXY.scaleAdd(-t,v,vec);	//v方向の成分を引き算する。。
			v.set(basevec[2].x, basevec[2].y, basevec[2].z);
			v.negate();
			r[1]=v.angle(vecXY);
			// A vertical vec leaves a zero horizontal part whose angle is NaN, so the heading
			// becomes 0; (0,1,0) yields (π/2, 0, 0).
			if (java.lang.Double.isNaN(r[1]))r[1]=0;
			vecA.cross(v,vecXY);
			v.set(basevec[1].x, basevec[1].y, basevec[1].z);
			if (vecA.dot(v)<0) r[1]=-r[1];
			return new Vector3d(r[0], r[1], 0.0);
	}
	/**
	  * 現在の絶対的な回転を与える。<BR>
	 	親が無い場合、自身のangleで定義された回転を与え、<BR>
						親がある場合、親の絶対変換×現在の親からの相対変換を返す。<BR>
	  * 現在のオフセットも加味する。
	 */
	public Matrix3d getAbsoluteRotation(){
		// Own angle and offset angle are summed componentwise before conversion. With a parent,
		// the rotation is the parent's absolute rotation times this one, recursing up the chain.
		Vector3d ang=getAngle();
		ang.add(offsetangle);
		if (parent == null){
			return getRotation(ang);
		}
		Matrix3d m3d = parent.getAbsoluteRotation();
		m3d.mul(getRotation(ang));
		return m3d;
		
	}
	void setAngFlag(int i){angflag = i;}
	int getAngFlag(){	return angflag;	}

	/**
	 * Actorを指定のangleまで回転させる。
	*/
	public void turnAngle(Vector3d vec){
		// oldangle is taken from the current angle only after an instant set; while the flag is
		// already 1 the earlier start value is kept.
		if (angflag==-1)oldangle.set(angle);
		angle.set(vec);
		angflag=1;
	}
	/**
	 * 現在のベクトルをvec方向に向かせる。(vecに対応する角度を算出しturnAngleを実行)
	*/
	public void turnAngleVector(Vector3d vec){
		turnAngle(getAngle(vec));
	}
//	***各パーツの位置、回転などのゲット・セット用の関数群****

	
	
	/**
	  * Actorの前回の（古い）回転を与える。
	 	この値はActorInterpolatorが実際の補間処理で使用して、普段使用需要はない。
	  * @return 前回の（古い）回転
	 */
	public Vector3d getOldAngle(){	return new Vector3d(oldangle);}
	/**
	 * Actorの現在のangleを与える。
	*/
	public Vector3d getAngle(){	return new Vector3d(angle);	}
	/**
	 * 前回のangleを指定したangleにセットする。<br>
	*/
	void setOldAngle(Vector3d vec){ oldangle.set(vec); }
	/**
	 * Actorに回転を与える。補間処理は無く、設定した瞬間に回転する。
	*/
	public void setAngle(Vector3d vec){
		angle.set(vec);	angflag=-1;	
	}
	/**
	 * Actorをvec方向に瞬時に向かせる。(setAngleの処理を実行)<br>
	*/
	public void setAngleVector(Vector3d vec){	setAngle(getAngle(vec));}
	void setPosFlag(int i){posflag = i;}
	int getPosFlag(){	return posflag;	}
	void setOldPosition(Vector3d vec){	oldposition.set(vec);}
	/**
	 * Actorの位置を指定した座標に瞬時に移動する。
	*/
	public void setPosition(Vector3d vec){	position.set(vec);	posflag=-1;	}
	/**
	 * Actorを指定座標まで移動させる。<br>
	 * 補間処理(ActorInterpolator)で自動的に目的座標まで移動する。
	*/
	public void movePosition(Vector3d vec){
		if (posflag==-1)oldposition.set(position);
		posflag = 1;
		position.set(vec);
	}
	/**
	  * Actorの前回の（古い）座標を与える。
	 	この値はActorInterpolatorが実際の補間処理で使用していて、普段使用需要はない。
	  * @return 前回の（古い）座標
	 */
	Vector3d getOldPosition(){	return new Vector3d(oldposition);}
	/**
	  * Actorの現在の座標を返す。
	  * @return Actorの現在座標
	 */
	public Vector3d getPosition(){	return new Vector3d(position);}
	//offsetTGに位置をセットする
	public void setOffsetPosition(Vector3d offset){
		// Keeps offsetTG's current rotation and replaces only its translation; the stored
		// offsetposition is also what children add in makeAbsolutePosition.
		offsetposition.set(offset);
		Transform3D t3d = new Transform3D();
		offsetTG.getTransform(t3d);
		t3d.setTranslation(offset);
		offsetTG.setTransform(t3d);
	}
//offsetTGに回転をセットする
	public void setOffsetAngle(Vector3d offset){
		offsetangle.set(offset);
		Matrix3d m3d = getRotation(offset);
		Transform3D trans = new Transform3D();
		offsetTG.getTransform(trans);
		try{
			// On BadTransformException offsetTG is replaced by a pure translation to the actor's
			// current position, with no rotation, while offsetangle keeps the new value.
			trans.setRotation(m3d);
			offsetTG.setTransform(trans);
		}catch (BadTransformException e){
			trans = new Transform3D();
			trans.setTranslation(getPosition());
			offsetTG.setTransform(trans);
		}

	}

	/**
	 * 指定したアクタを親にする。自身は親アクタに対して相対的に移動したり回転したりする。<br>
	 * 
	 */
	public void setParentActor(Actor actor,boolean absolute){
		// A null actor throws; the same parent returns without any recalculation.
		if (actor==null)throw new NullPointerException();
		if (parent == actor) return;
		if (parent != null) parent.removeChild(this);
		if (absolute) {
			Vector3d pos=getPosition();
			Vector3d oldpos=getOldPosition();
			Vector3d ang=getAngle();
			Vector3d oldang=getOldAngle();
			// The parent field still names the old parent here, so these values come out absolute
			// in the old frame.
			makeAbsolutePosition(pos);
			makeAbsolutePosition(oldpos);
			makeAbsoluteAngle(ang);
			makeAbsoluteAngle(oldang);
			actor.addChild(this);
			parent = actor;
			parentChange = true;

			// Instant sets come before move/turn: setAbsolutePosition leaves posflag at -1, so
			// movePosition then copies the converted start into oldposition, and both endpoints
			// stay fixed in world space under the new parent.
			setAbsolutePosition(oldpos);
			setAbsoluteAngle(oldang);
			moveAbsolutePosition(pos);
			turnAbsoluteAngle(ang);
		}else {
			actor.addChild(this);
			parent = actor;
			parentChange = true;
		}
		// Marks all descendants as changed so their poses are recomputed.
		reflesh();
	}

	public void unsetParentActor(boolean absolute){
		if (parent==null)return;
		if (absolute) {
			Vector3d pos=getPosition();
			Vector3d oldpos=getOldPosition();
			Vector3d ang=getAngle();
			Vector3d oldang=getOldAngle();
			// Converted while the parent is still set; once it is null the set/move calls take
			// these absolute values as local ones.
			makeAbsolutePosition(pos);
			makeAbsolutePosition(oldpos);
			makeAbsoluteAngle(ang);
			makeAbsoluteAngle(oldang);
			parent.removeChild(this);
			parent = null;
			parentChange = true;

			setAbsolutePosition(oldpos);
			setAbsoluteAngle(oldang);
			moveAbsolutePosition(pos);
			turnAbsoluteAngle(ang);

		}else {
			parent.removeChild(this);
			parent = null;
			parentChange = true;
		}
		reflesh();
	}
	/**
	 * このアクタの親アクタが位置か向き変わった場合、子アクタの位置、向きを再計算・更新を行う。
	 */
	void reflesh(){
		// Recurses through all descendants, so parent links must form a tree and not a cycle.
		Actor[] acts=getChildren();
		for (int i=0;i<acts.length;i++) {
			acts[i].setPosFlag(1);
			acts[i].setAngFlag(1);
			acts[i].reflesh();
		}
	}
	
	/**
	 * Returns false if the actor was already a child.
	 */
	boolean addChild(Actor actor){
		boolean add;
		synchronized (children){
			add = children.add(actor);
		}
		return add;
	}
	
	boolean removeChild(Actor actor){
		boolean remove;
		synchronized (children){
			remove = children.remove(actor);
		}
		return remove;
	}

	boolean isChild(Actor actor){
		boolean contains;
		synchronized (children){
			contains = children.contains(actor);
		}
		return contains;
	}
	/**
	 * このアクターの子アクターを返す。
	 * @return 子アクターの配列
	 * @see #setParentActor(Actor, boolean)
	 */
	public Actor[] getChildren(){
		Actor[] actors;

		synchronized (children){
			// Copies a snapshot under the lock, so callers can iterate while other threads add or
			// remove children.
			Object[] objs = children.toArray();
			actors = new Actor[objs.length];
			System.arraycopy(objs,0,actors,0,actors.length);
		}
		return actors;
	}

	/**
	 * Converts arg in place: undoes this actor's offset rotation, applies the parent's absolute
	 * rotation, then adds the parent's absolute position and offset position. Example: parent at
	 * (10,0,0) with no rotation or offset turns (1,0,0) into (11,0,0). Does nothing without a
	 * parent.
	 */
	public void makeAbsolutePosition(Vector3d arg){
		if (parent ==null)return;
		Matrix3d m3d= getRotation(offsetangle);
		m3d.invert();
		m3d.transform(arg);
		m3d=parent.getAbsoluteRotation();
		m3d.transform(arg);
		arg.add(parent.getAbsolutePosition());
		arg.add(parent.offsetposition);
	}
	/**
	 * 絶対座標argを、親に対する相対座標に変換する。<BR>
	 * 親の絶対座標、親の絶対回転、親のoffsetPos、自身のoffsetAngを加味する。
	 */
	public void makeLocalPosition(Vector3d arg){
		// Exact reverse of makeAbsolutePosition, steps in opposite order; (11,0,0) under the same
		// parent returns to (1,0,0).
		if (parent ==null)return;
		arg.sub(parent.getAbsolutePosition());
		arg.sub(parent.offsetposition);
		Matrix3d m3d=parent.getAbsoluteRotation();
		m3d.invert();
		m3d.transform(arg);
		m3d=getRotation(offsetangle);
		m3d.transform(arg);
	}
	/**
	 * 絶対的座標posに移動
	*/	
	public void moveAbsolutePosition(Vector3d pos){
		if (parent ==null){
			movePosition(pos);
			return;
		}
		// Works on a copy so the caller's vector is not changed.
		Vector3d ap=new Vector3d(pos);
		makeLocalPosition(ap);
		movePosition(ap);
	}
	/**
	 * 絶対的座標posに瞬時に移動
	*/	
		public void setAbsolutePosition(Vector3d pos){
			if (parent ==null){
				setPosition(pos);
				return;
			}
		Vector3d ap=new Vector3d(pos);
		makeLocalPosition(ap);
		setPosition(ap);
	}
	/**
	  * 現在のAbsoluteな絶対座標を返す。<BR>
	  * @ex.<BR>
   	 parentがNullの場合はthis.getPositionが返り<BR>
   	 そうでないときは、絶対座標を算出して返す。<BR>
	  * @see #getAbsoluteAngle()
	*/
	public Vector3d getAbsolutePosition(){
		// Always a fresh vector, safe for callers to modify.
		if (parent==null)return getPosition();
		Vector3d pos = getPosition();
		makeAbsolutePosition(pos);
		return pos;
	}

	/**
	 * Plain componentwise subtraction, not matrix-based. Example: parent absolute (0, π/4, 0) with
	 * zero offset turns (0, π/2, 0) into (0, π/4, 0).
	 */
	public void makeLocalAngle(Vector3d arg){
		if (parent ==null)return;
		arg.sub(parent.getAbsoluteAngle());
		arg.sub(parent.offsetangle);

	}
	/**
	 * 親に対する相対的な回転argを、絶対的回転に変換する。<BR>
	 * 親の絶対回転と親のoffsetAngを加味する。
	 */
	public void makeAbsoluteAngle(Vector3d arg){
		if (parent ==null)return;
		arg.add(parent.getAbsoluteAngle());
		arg.add(parent.offsetangle);
 }
	/**
	 * 絶対的回転angについて移動
	*/	
	public void turnAbsoluteAngle(Vector3d ang){
		if (parent ==null){
			turnAngle(ang);
			return;
		}
		Vector3d aa= new Vector3d(ang);
		makeLocalAngle(aa);
		turnAngle(aa);
	}
	
		/**
		 * Brings a world direction into the parent's frame with the inverse of the parent's
		 * absolute rotation, then derives local angles from it.
		 */
		public void turnAbsoluteAngleVector(Vector3d vec){
		if (parent ==null){
			turnAngleVector(vec);
			return;
		}
			// vec is rotated in place into the parent's frame, so the caller's vector is changed.
			Matrix3d m3d=parent.getAbsoluteRotation();
			m3d.invert();
			m3d.transform(vec);
			turnAngleVector(vec);
	}
	
	/**
	 * 絶対的回転angにセット
	*/	
	public void setAbsoluteAngle(Vector3d ang){
		if (parent ==null){
			setAngle(ang);
			return;
		}
		Vector3d aa= new Vector3d(ang);
		makeLocalAngle(aa);
		setAngle(aa);
	}
	/**
	  * 現在のAbsoluteな絶対角度を返す。<BR>
	  * @ex.<BR>
   	 parentがNullの場合はthis.getAngleが返り<BR>
   	 そうでないときは、絶対角度を算出して返す。<BR>
	  * @see #getAbsolutePosition()
	*/
	public Vector3d getAbsoluteAngle(){
		if (parent==null)return getAngle();
		Vector3d ang = getAngle();
		makeAbsoluteAngle(ang);
		return ang;
	}
	/**
	  * 現在向かっている方向を与える。
	 */
	public Vector3d getDirection(){
		// Local forward -z through the full absolute rotation; with zero angles and no parent or
		// offset it is (0,0,-1).
		Vector3d vec = new Vector3d( 0,0,-1);
		getAbsoluteRotation().transform(vec);
		vec.normalize();
		return vec;
	}

	/**
	 * Writes the local position and angle straight into mainTG; offsets stay in offsetTG.
	 */
	void flushTransform(){
			Transform3D tmp = new Transform3D();
			tmp.setTranslation(getPosition());
			tmp.setRotation(getRotation(getAngle()));
		getTransformGroup().setTransform(tmp);
	}
	
	/**
	 * Same as flushTransform but with the previous position and angle.
	 */
	void flushOldTransform(){
			Transform3D tmp = new Transform3D();
			tmp.setTranslation(getOldPosition());
			tmp.setRotation(getRotation(getOldAngle()));
		getTransformGroup().setTransform(tmp);
	}
	/**
	  * このクラスのインスタンスにアクター名をセットする。<BR>
	  * 既にステージに参加している場合は例外を投げる。<BR>
	  * 
	  * @param actorname アクター名
	 */

	public final void setName(String actorname){
		// The name is fixed once a stage is set; subclass hooks run just before and after the
		// assignment.
		if (stage!=null) throw new RuntimeException("this actor already join stage");
		preSetName();
		actorName=actorname;
		postSetName();
	}
	public final void setVisible(boolean v){
		// Hides or shows the whole subtree under the switch; pose values are untouched.
		if (v) mainSwitch.setWhichChild(Switch.CHILD_ALL);
		else mainSwitch.setWhichChild(Switch.CHILD_NONE);
	}
				
	/**
	  * このActorクラスの派生クラスを作成するときに、
	   setNameの前に行う処理を書くのに使用する。<BR>
	  */
	public void preSetName(){}
	/**
	  * このActorクラスの派生クラスを作成するときに、
	   setNameの後に行う処理を書くのに使用する。<BR>
	  */
	public void postSetName(){}
	/**
	  * アクターを含めるステージを設定する。
	  */
	void setStage(Stage stage){
		if (stage==null) this.stage=null;
		else{
			this.stage=stage;
			// Interpolator alpha duration follows the stage's clock time. The angle is then set
			// instantly to (π/2,0,0), a 90° turn about x that points forward (0,0,-1) at (0,1,0).
			actorinterpolator.getAlpha().setIncreasingAlphaDuration(stage.getClockTime());
			setAngle(new Vector3d(Math.PI/2,0,0));
		}
		return;
	}
	/**
	 * アクターに設定されたActingListの集合を返す。<BR>
	 * 数はthreadsで指定した数で決められる。
	*/
	public ActingList[] getActingList(){	return theActingList;}
	/**
	 * アクターに対する命令を内包しているactingインスタンスを構築して返す。<br>
	 * データパックから必要なデータを抜き出し、利用可能な命令かを判別しActingインスタンスを生成する。<BR>
	 * きちんと解釈できた場合は新たなActingを返すが、出来なかった場合は例外を投げる。<BR>
	 * 
	 * @param datapack1 ActionDataPack
	 * @return Acting
	*/
 
	public Acting createActing(DataPack datapack1)throws InvalidActingException,InvalidCommandException,InvalidOptionException {
		// sd[0] is the acting name and an empty array throws InvalidCommandException. newInstance
		// needs an accessible no-arg constructor, and any failure there is wrapped in
		// InvalidActingException. setOption receives the nested DataPacks, and a false result
		// raises InvalidOptionException.
		String[] sd = datapack1.getStringData();
		if (sd.length<1)throw new InvalidCommandException("no Acting name");
		String actingname =sd[0];
		Class tmp =(Class)availableActing.get(actingname);
		if(tmp==null)throw new InvalidCommandException("no such Acting:"+sd[0]);
		Acting acting;
		try {
			acting=(Acting)tmp.newInstance();
		} catch (Exception e) {
				e.printStackTrace();
				throw new InvalidActingException(e);
		}
		acting.setName(actingname);
		acting.setCommandDataPack(datapack1);
		acting.setTargetActor(this);
		if(!acting.setOption(datapack1.getDataPackData()))//Optionの取得
					throw new InvalidOptionException("Bad options:"+actingname);
		return acting;
	}
	/**
	 * アクター内のアクションキューにactingを挿入する。
	 * @param q キューID
	 * @param acting acting
	*/ 	
	public void addActing(int q,Acting acting){
		// Queue index q must be in 0..threads-1.
		theActingList[q].enQueue(-1,acting);
	}
	/**
	 * このアクターのアクター名を返す。
	 * @return アクター名
	 */
	public String getName(){return new String(actorName);}
	/**
	 * このアクターが置かれたステージを返す。
	 * @return ステージ
	 * @see Stage
	 */
	public Stage getStage(){return stage;}
	
	/*
	   アクション実行関数（アクターレベル）を実行する。<BR>
	   各ActingListのdoActingメソッドを全実行するだけのメソッドである。
	 */
	public void doActing(){
		// Runs each queue once per call, in index order.
		for(int i=0;i<threads;i++){
			theActingList[i].doActing();
		}
	return;
	}
	/*
	    データパックからActingを生成してキューqに挿入する。<BR>
	    qを省略した場合はキュー0に挿入する。<BR>
	 */

	public void interpret(DataPack datapack) throws InvalidActingException,InvalidCommandException,InvalidOptionException {
		interpret(datapack,0);
	}
	
	public void interpret(DataPack datapack,int q) throws InvalidActingException,InvalidCommandException,InvalidOptionException {
		// If createActing throws, nothing is queued.
		Acting acting = createActing(datapack);
		addActing(q,acting);
		return;
	}
	/**
	 * アクターの持つ命令クラスを拡張する。<br>
	 * アクタークラスに存在しない命令を与えると例外が投げられるが、このメソッドを利用して命令を使えるようにすることができる。
	 * @param actingname 命令名
	 * @param acting  Actingを継承したClass
	 * @see Acting
	 */
	public void setActing(String actingname,Class acting){
		// A class that is not an Acting is reported and ignored; a name already present is
		// replaced.
		if (!(actingClass == null ? (actingClass = classForName("stage3d.Acting")) : actingClass).isAssignableFrom(acting)){
				System.out.println("Error:Class" +acting.toString() + "is not super class of Acting");
				return;
		}
		availableActing.put(actingname, acting);
	}
	/**
	 * アクターの持つ命令クラスを拡張する。<br>
	 * 命令名は、acting自身のstaticメソッドgetDefaultNameから取得する。
	 * @param acting  Actingを継承したClass
	 * @see Acting
	 */
	public void setActing(Class acting){
		if (!(actingClass == null ? (actingClass = classForName("stage3d.Acting")) : actingClass).isAssignableFrom(acting)){
				System.out.println("Error:Class" +acting.toString() + "is not super class of Acting");
				return;
		}
		try {
			// getDefaultName must be declared on that class itself, not inherited, and is invoked
			// statically; any reflection failure becomes a RuntimeException.
			Method m = acting.getDeclaredMethod("getDefaultName");			
			String actingname = (String)m.invoke(null);
			availableActing.put(actingname, acting);
		}catch(NoSuchMethodException e){
			throw new RuntimeException(e);
		}catch(IllegalAccessException e){
			throw new RuntimeException(e);
		}catch(InvocationTargetException e){
			throw new RuntimeException(e);
		}
	}
	/**
	 * アクターの持つ命令を削除する。
	 * @param actingname  命令名
	 */
	public void removeActing(String actingname){
		availableActing.remove(actingname);
	}
	
	public void removeAllActing(){
		// Replaces the map, defaults included, so every name is rejected until setActing is called
		// again.
		availableActing = new HashMap();
	}
	
	public TransformGroup getTransformGroup(){
		return mainTG;
	}
	
	public BranchGroup getBranchGroup(){
		return mainBG;
	}
	
	/**
	 * Returns the first queue whose name matches, or null; a null actingname throws.
	 */
	public DataPack getStatus(String actingname){
		for(int i=0;i<threads;i++){
			if (actingname.equals(theActingList[i].getName()) ){
				return theActingList[i].getStatus();
			}
		}
		return null;
	}
	
	public DataPack getStatus(int th){
		return theActingList[th].getStatus();
	}
	
	public DataPack[] getStatuses(){
		DataPack[] arg= new DataPack[threads];
		for (int i=0;i<threads;i++)arg[i]=theActingList[i].getStatus();
		return arg;
	}
	
	public Acting getActingInQueue(int th){
		return theActingList[th].getFirstActing();
	}
	
	public Acting getActingInQueue(String actingname){
		for(int i=0;i<threads;i++){
			if (actingname.equals(theActingList[i].getName()) ){
				return theActingList[i].getFirstActing();
			}
		}
		return null;
	}
	/**
	 * このアクターのoption欄にDataPackを含めたイベントを発行する。<BR>
	 * 発行されたイベントはこのアクターが属しているstageにthrowされ、<BR>
	 * catchメソッドで処理される。
	 * @param datapack  任意のDataPack
	 */
	public void throwEvent(DataPack datapack){
		throwEvent(datapack,"");
	}
	/**
	 * Builds an event whose strings are {actor name, event} and whose nested data is {datapack};
	 * getStage must be non-null or this throws. The one-argument form passes an empty event.
	 */
	public void throwEvent(DataPack datapack,String event){
		DataPack event_datapack=new DataPack();
		event_datapack.setStringData(new String[]{getName(),event});
		event_datapack.setDataPackData(new DataPack[]{datapack});
		getStage().catchEvent(event_datapack);
	}
	
/**
 * Lazily filled caches shared by all actors; unsynchronized, so two threads can at most resolve
 * the same class twice.
 */
static Class actingListClass      = null;
static Class actEnQueueClass      = null;
static Class actAddActorClass     = null;
static Class actWaitClass         = null;
static Class actSayClass          = null;
static Class actMoveClass         = null;
static Class actTurnClass         = null;
static Class actInterruptClass    = null;
static Class actSetPositionClass  = null;
static Class actSetAngleClass     = null;
static Class actSetParentActorClass    = null;

static Class actingClass		  = null;

/**
 * Turns the checked ClassNotFoundException into NoClassDefFoundError so the ternary lookups need
 * no try blocks.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}


}
