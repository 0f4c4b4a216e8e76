/*
 * Shows one 3D branch graph inside a Swing panel, and lets the mouse rotate, zoom and pan it. The
 * constructor creates a Canvas3D that fills the panel and then calls initialize. initialize builds
 * two branches: a view branch holding the camera transform, the view platform and two lights, and
 * an avatar branch whose transform group is driven by the mouse behaviors. setBranchGraph swaps
 * the graph shown under that transform group, setViewDistance moves the camera, and resetView
 * resets the model's orientation; each of them depends on the groups that initialize creates.
 */
package brimetix.clientpanel;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Locale;
import javax.media.j3d.PhysicalBody;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.media.j3d.VirtualUniverse;
import javax.swing.JPanel;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class AvatarPreviewCanvas extends JPanel
{
	/**
	 * The graph currently shown, kept so the next setBranchGraph can detach it.
	 */
	BranchGroup avatargraph;
	/**
	 * Parent of the shown graph and the target of all three mouse behaviors, so its transform
	 * holds the user's accumulated rotation, zoom and pan.
	 */
	TransformGroup avatartrans;

	Locale locale;

	Canvas3D canvas;

	TransformGroup viewtrans;

	/**
	 * Camera distance along +Z, applied by initialize through setViewDistance.
	 */
	double viewDistance = 5.0;

	View v;

	public AvatarPreviewCanvas()
	{
		super();

		canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());

		GridBagLayout gbl = new GridBagLayout(); // 画面構成法
		GridBagConstraints gbc = new GridBagConstraints(); // グリッドベースレイアウトのためのクラス
		
		// A zero preferred size leaves the size to the surrounding layout, and the GridBag
		// constraints below stretch the canvas over whatever area the panel gets.
		setPreferredSize(new Dimension(0,0));
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbl.setConstraints(canvas,gbc);

		setLayout(gbl);

		add(canvas);

		// Must run after the canvas exists, because initialize attaches the canvas to the View.
		initialize();
	}

	private void initialize()
	{
		VirtualUniverse vu = new VirtualUniverse();

		locale = new Locale(vu);

		BranchGroup root = new BranchGroup();

		// カメラを移動するためにTransformが必要
		viewtrans = new TransformGroup();
		// Write capability lets setViewDistance move the camera after the branch is live.
		viewtrans.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

		v = new View();

		ViewPlatform VP = new ViewPlatform();
		PhysicalBody PB = new PhysicalBody();
		PhysicalEnvironment PE = new PhysicalEnvironment();

		v.attachViewPlatform(VP);
		v.setPhysicalBody(PB);
		v.setPhysicalEnvironment(PE);

		v.addCanvas3D(canvas);

		// Runs before viewtrans joins the locale, so the camera starts at (0,0,5).
		setViewDistance(viewDistance);

		viewtrans.addChild(VP);
		root.addChild(viewtrans);

		AmbientLight al = new AmbientLight();
		DirectionalLight dl = new DirectionalLight();
		// The lights affect only objects within radius 10 of the origin.
		BoundingSphere dlbounds = new BoundingSphere(new Point3d(), 10.0d);
		al.setInfluencingBounds(dlbounds);
		dl.setInfluencingBounds(dlbounds);

		root.addChild(al);
		root.addChild(dl);

		locale.addBranchGraph(root);

		BranchGroup avatarroot = new BranchGroup();
		TransformGroup top = new TransformGroup();

		avatartrans = new TransformGroup();
		avatartrans.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		avatartrans.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		// The children capabilities let setBranchGraph add a new graph to this group after it is
		// live.
		avatartrans.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		avatartrans.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		avatartrans.setCapability(TransformGroup.ALLOW_CHILDREN_READ);

		// マウス操作の指定
		MouseRotate mr = new MouseRotate(avatartrans);
		MouseZoom mz = new MouseZoom(avatartrans);
		MouseTranslate mt = new MouseTranslate(avatartrans);

		BoundingSphere bounds = new BoundingSphere();
		mr.setSchedulingBounds(bounds);
		mz.setSchedulingBounds(bounds);
		mt.setSchedulingBounds(bounds);

		avatarroot.addChild(mr);
		avatarroot.addChild(mz);
		avatarroot.addChild(mt);

		avatarroot.addChild(avatartrans);

		locale.addBranchGraph(avatarroot);

		return;

	}

	public void setBranchGraph(BranchGroup bg)
	{
		// ALLOW_DETACH has to be set before bg goes live so that a later call can detach it when
		// it is replaced.
		bg.setCapability(BranchGroup.ALLOW_DETACH);

		// Each new graph starts from the default orientation instead of keeping the previous user
		// rotation.
		resetView();

		if (avatargraph != null)
		{
			avatargraph.detach();
		}

		avatargraph = bg;

		avatartrans.addChild(bg);

	}

	public void setViewDistance(double d)
	{
		viewDistance = d;
		Transform3D t3d = new Transform3D();
		// The Java 3D view looks toward -Z, so a positive Z translation puts the camera in front
		// of the origin; for example, d = 5 places it 5 units away.
		t3d.setTranslation(new Vector3d(0, 0, viewDistance));
		viewtrans.setTransform(t3d);

	}

	public void setBackClipDistance(double dist)
	{
		v.setBackClipDistance(dist);
	}

	public void resetView()
	{
		// アバターの向きを変える
		Transform3D t3d = new Transform3D();
		// Rotates the avatar half a turn about Y and replaces any mouse rotation, zoom or pan
		// accumulated in avatartrans.
		t3d.rotY(Math.PI);
		avatartrans.setTransform(t3d);

	}

}
