/*
 * Java3D actor that shows a character. It holds a replaceable AvatarGraph under the actor's
 * transform group and a billboarded name plate built in three colours, with a Switch choosing
 * which copy is visible. setAvatarGraph swaps the model and copies the name plate, foot and head
 * heights from it, moving the plate and offset to match. setNamePlateString rebuilds the plate,
 * and setNamePlateMode chooses the visible colour. The constructor registers the say, gate and
 * teleporter actings.
 */
package brimetix.clientpanel;

import com.sun.j3d.utils.geometry.Text2D;

import java.awt.Font;
import java.util.BitSet;

import javax.media.j3d.Billboard;
import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.swing.text.StyleContext;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import stage3d.Actor;

/**
 * アバターの機能を定義したクラス<br>
 * 以下の機能を提供する
 * <ul>
 * <li>AvatarGraphの保持と切替、変形
 * <li>ネームプレートの表示・非表示
 * <li>足元座標
 * <li>頭の位置
 * </ul>
 */
public class Avatar extends Actor {

	/**
	 * Name plate modes: NEAR, FAR and BLIST show switch child 0, 1 or 2 (white, yellow or red
	 * text); NONE shows none.
	 */
	public static final int NP_NONE = 0;
	public static final int NP_NEAR = 1;
	public static final int NP_FAR = 2;
	public static final int NP_BLIST = 3;
	
	private AvatarGraph avatargraph;

	private Shape3D nameplate;

	private TransformGroup offsettg;

	private TransformGroup nameplatetg;
	
	private TransformGroup innertg;

	private String nameplateString = "";

	/**
	 * Set from the attached AvatarGraph by setAvatarGraph.
	 */
	private double namePlatePosition = 0.0f;
	
	private double footPosition = 0.0f;
	
	private double headPosition = 0.0f;
	
	private TransparencyAttributes transparency;
	
	private BranchGroup nameplateBG;
	
	/**
	 * Scheduling bounds for the Billboard, attached under the actor's transform group so they move
	 * with the avatar.
	 */
	private BoundingLeaf bl;
	
	private Switch npSwitch;
	
	/**
	 * The mode last applied to npSwitch, used to skip repeated mask updates.
	 */
	private int lastNPmode = NP_NONE;
	
	private int id;

	public Avatar() {
		super();
		setActing(ActAvatarSay.class);
		setActing(ActGate.class);
		setActing(ActTeleporter.class);
		// These capabilities let graphs be added at run time and allow pick reporting and
		// pickability changes on the live branch.
		getBranchGroup().setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		getBranchGroup().setCapability(BranchGroup.ENABLE_PICK_REPORTING);
		getBranchGroup().setCapability(BranchGroup.ALLOW_PICKABLE_WRITE);
		bl = new BoundingLeaf(new BoundingSphere());
		getTransformGroup().addChild(bl);
		nameplatetg = new TransformGroup();
		nameplatetg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		nameplatetg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		
		innertg = new TransformGroup();
		innertg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		innertg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		innertg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		
		// The Billboard turns innertg about its origin to face the viewer, while nameplatetg holds
		// only the height translation.
		Billboard bb = new Billboard(innertg, Billboard.ROTATE_ABOUT_POINT , new Point3f(0,0,0));
		bb.setSchedulingBoundingLeaf(bl);
		
		nameplatetg.addChild(bb);
		nameplatetg.addChild(innertg);
		
		getTransformGroup().addChild(nameplatetg);
	}

	public AvatarGraph getAvatarGraph() {
		return avatargraph;
	}

	// AvatarGraphを差し替える。常にtrueを返す。
	public synchronized boolean setAvatarGraph(AvatarGraph ag) {
		BranchGroup bg = ag.getGraph();
		// ALLOW_DETACH is set before compile so that this graph can be detached when a later graph
		// replaces it.
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		bg.compile();
		// The old model is detached before the new one is added, so only one model sits under the
		// transform group.
		if (avatargraph != null) {
			avatargraph.getGraph().detach();
		}
		avatargraph = ag;
		getTransformGroup().addChild(bg);
		setNamePlatePosition(ag.getNamePlatePosition());
		setFootPosition(ag.getFootPosition());
		setHeadPosition(ag.getHeadPosition());
		// Passes the negated foot height as a vertical offset; a foot height of 0.9 gives (0,
		// -0.9, 0).
		setOffsetPosition(new Vector3d(0.0, -getFootPosition(), 0.0));
		return true;
	}

	private void createNamePlate(String name, BoundingLeaf bl) {
		// Removes the previous plate so that a rename does not stack plates.
		if (nameplateBG != null) {
			nameplateBG.detach();
		}
		Text2D[] nameplateT2D = new Text2D[3];
		TransformGroup[] nameplatePos = new TransformGroup[3];
		BranchGroup bg = new BranchGroup();
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		// CHILD_MASK mode lets setNamePlateMode choose the visible children with a bit mask.
		npSwitch = new Switch(Switch.CHILD_MASK); 
		npSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
		Transform3D t3d = new Transform3D();
		nameplateT2D[0] = new Text2D(name,new Color3f(1.0f,1.0f,1.0f),"Serif",100,Font.BOLD);
		nameplateT2D[1] = new Text2D(name,new Color3f(1.0f,1.0f,0.0f),"Serif",100,Font.BOLD);
		nameplateT2D[2] = new Text2D(name,new Color3f(1.0f,0.0f,0.0f),"Serif",100,Font.BOLD);
		StyleContext sc = new StyleContext();
		// Text width in pixels for 100-point bold Serif; each copy is shifted left by half of it
		// times its rectangle scale factor, so width 400 with factor s gives -200·s, which centres
		// the text.
		double offset = sc.getFontMetrics(new Font("Serif", Font.BOLD, 100)).stringWidth(name);
		for (int i=0 ; i<nameplateT2D.length ; i++){
			nameplateT2D[i].setPickable(false);
			t3d.setTranslation(new Vector3d(-nameplateT2D[i].getRectangleScaleFactor()*offset/2,0,0));
			nameplatePos[i] = new TransformGroup();
			nameplatePos[i].setTransform(t3d);
			nameplatePos[i].addChild(nameplateT2D[i]);
			
			npSwitch.addChild(nameplatePos[i]);
		}
		bg.addChild(npSwitch);
		nameplateBG = bg;
		innertg.addChild(nameplateBG);
		// With lastNPmode at NP_NONE, a later call with NP_NONE is a no-op. Any other mode sets the
		// mask.
		lastNPmode = NP_NONE;
		setNamePlateMode(lastNPmode);
	}

	public void setNamePlateMode(int np){
		// Before any name has been set there is no switch, so the call is ignored and lastNPmode
		// keeps its value.
		if (npSwitch == null) {
			return;
		}
		if (lastNPmode == np) {
			return;
		}
		lastNPmode = np;
		// Bit i shows child i; NP_NONE and unknown values leave the mask empty. The BitSet size is
		// only a hint, so bit 2 can still be set.
		BitSet bs = new BitSet(2);
		if (np == NP_NEAR) {
			bs.set(0);
		} else if (np == NP_FAR) {
			bs.set(1);
		} else if (np == NP_BLIST) {
			bs.set(2);
		}
		npSwitch.setChildMask(bs);
	}
	
	public void setNamePlateString(String name) {
		// Rebuilding resets the stored mode to NP_NONE without reapplying the previous one, so
		// callers set the mode again after a rename.
		nameplateString = name;
		createNamePlate(name, bl);
	}
	public String getNamePlateString() {
		return nameplateString;
	}
	
	/**
	 * Keeps the rest of nameplatetg's transform and replaces only its translation, placing the
	 * plate pos units above the actor origin.
	 */
	public synchronized void setNamePlatePosition(double pos) {
		namePlatePosition = pos;
		Transform3D t3d = new Transform3D();
		nameplatetg.getTransform(t3d);
		t3d.setTranslation(new Vector3d(0,pos,0));
		nameplatetg.setTransform(t3d);
	}

	public double getNamePlatePosition() {
		return namePlatePosition;
	}
	
	public void setFootPosition(double fp) {
		footPosition = fp;
	}
	public double getFootPosition() {
		return footPosition;
	}
	
	public void setHeadPosition(double fp) {
		headPosition = fp;
	}
	public double getHeadPosition() {
		return headPosition;
	}
	
	public int getID() {
		return id;
	}
	
	public void setID(int id){
		this.id = id;
	}
}
