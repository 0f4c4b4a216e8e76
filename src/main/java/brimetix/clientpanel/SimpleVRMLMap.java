/*
 * Loads a VRML 97 map described by an XML element and prepares it for display, picking and ground
 * movement. initialize reads a visual file name and an optional geographical one, loads each with
 * VrmlLoader relative to getMapPath(), and hangs the geographical group under the visual scene's
 * root. It then walks the geographical subtree, making every Shape3D pickable and, when that
 * subtree came from a separate file, hiding it unless the debug level is 5 or more. The getters
 * return null before initialize has run.
 */
package brimetix.clientpanel;

import com.sun.j3d.loaders.Scene;
import com.sun.j3d.utils.picking.PickTool;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Fog;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Sound;

import brimetix.common.InvalidStructureException;
import brimetix.common.BrimeTix;

import org.jdesktop.j3d.loaders.vrml97.VrmlLoader;
import org.jdesktop.j3d.loaders.vrml97.VrmlScene;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * MapInfo implementation for VRML 97.
 *
 */
public class SimpleVRMLMap extends MapInfo {
	private VrmlScene scene;
	/**
	 * Subtree used for picking and movement: the visual root when both names match, otherwise the
	 * separately loaded geographical root.
	 */
	private BranchGroup physical;
	private MovementAssistance ma;

/**
 * Returns the scene of this.
 * @return scene of this.
 */
	public Scene getScene() {
		return scene;
	}

/**
 * Initializes this instance.
 * @param elem <code>Element</code> for setup this.
 * @exception InvalidStructureException invalid element for setup.
 */
	public void initialize(Element elem) throws InvalidStructureException {
	//load vrml
		String visual_name, geom_name;
		try {
			// Only the first SimpleVRMLMapInfo element below elem is used; the
			// NullPointerException catch turns a null elem into InvalidStructureException.
			NodeList nodes = elem.getElementsByTagName("SimpleVRMLMapInfo");
			if (nodes.getLength() <= 0) {
				throw new InvalidStructureException("SimpleVRMLMapInfo is not found.");
			}
			elem = (Element)nodes.item(0);
			
			// getAttribute gives an empty string for a missing attribute, so VisualGraph is read
			// only when VisualMap is absent or empty.
			String tmp = elem.getAttribute("VisualMap");
			if (tmp.length() == 0) {
				tmp = elem.getAttribute("VisualGraph");
			}
			if (tmp.length() == 0) {
				throw new InvalidStructureException("VisualMap is not found.");
			}
			visual_name = tmp;
			
			tmp = elem.getAttribute("GeographicalMap");
			if (tmp.length() == 0) {
				tmp = elem.getAttribute("GeographicalGraph");
			}
			if (tmp.length() == 0) {
			//value of visualmap is using
				geom_name = visual_name;
			} else {
				geom_name = tmp;
			}
		} catch (NullPointerException e) {
			throw new InvalidStructureException();
		}
		
		VrmlLoader vrmlloader = new VrmlLoader();
		
		scene = null;
		try {
			// The name is concatenated to getMapPath() with no separator added; URL and loader
			// errors become InvalidStructureException carrying the original message.
			URL url = new URL(getMapPath()+visual_name);
			scene = (VrmlScene)vrmlloader.load(url);
		} catch (Exception e) {
			throw new InvalidStructureException(e.toString());
		}
		if (scene == null) {
			throw new InvalidStructureException("Invalid VRML");
		}
		
		BranchGroup bg = scene.getSceneGroup();//vrml
		// Detach and child read/write capabilities are set so the root can be removed and its
		// children changed once it is live.
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		bg.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		
	//Backgroundをremove可能に変更、できなければ無視
		Background[] backs = scene.getBackgroundNodes();
		// Each node's parent is added as another child of the root; an exception ends the loop for
		// that kind of node and is ignored, so loading goes on.
		try {
			for (int i=0; i<backs.length; i++) {
				bg.addChild(backs[i].getParent());
			}
		} catch (Exception e) {
		}
	//Fog同上
		Fog[] fogs = scene.getFogNodes();
		try {
			for (int i=0; i<fogs.length; i++) {
				bg.addChild(fogs[i].getParent());
			}
		} catch (Exception e) {
		}
	//Light同上
		Light[] lights = scene.getLightNodes();
		try {
			for (int i=0; i<lights.length; i++) {
				bg.addChild(lights[i].getParent());
			}
		} catch (Exception e) {
		}
	//Sound同上
		Sound[] sounds = scene.getSoundNodes();
		try {
			for (int i=0; i<sounds.length; i++) {
				bg.addChild(sounds[i].getParent());
			}
		} catch (Exception e) {
		}
		
	//load geographical vrml if need
		boolean hasexclusivegeom = false;
		// Equal names mean one file supplies both looks and geometry, so nothing is hidden later.
		if (visual_name.equals(geom_name)) {
			physical = bg;
		} else {
			hasexclusivegeom = true;
			
			Scene geoscene;
			try {
				URL url = new URL(getMapPath()+geom_name);
				geoscene = vrmlloader.load(url);
			} catch (Exception e) {
				throw new InvalidStructureException(e.toString());
			}
			physical = geoscene.getSceneGroup();
			bg.addChild(physical);
		}
		
	//geographical objects stay visible if debug level is 5 or more
		int dbglevel = BrimeTix.getDebugLevel();
		
		//make shape3d pickable & hide it if it is exclusive geometry and not debug mode
		ArrayList objects = new ArrayList();
		objects.add(physical);
		// Breadth-first walk using the list as a queue; nodes that are neither Shape3D nor Group
		// are skipped.
		while (objects.size() > 0) {
			Object obj = objects.remove(0);
			if (shape3DClass.isAssignableFrom(obj.getClass())) {
				try {
					// A RestrictedAccessException for a shape whose capabilities cannot be changed
					// is ignored so the walk continues.
					PickTool.setCapabilities((Shape3D)obj, PickTool.INTERSECT_FULL);
				} catch (RestrictedAccessException exep) {
					
				}
				//hide
				if (hasexclusivegeom && dbglevel <= 4) {
					RenderingAttributes ra = new RenderingAttributes();
					ra.setVisible(false);
					Appearance appear = ((Shape3D)obj).getAppearance();
					if (appear == null) {
						appear = new Appearance();
						((Shape3D)obj).setAppearance(appear);
					}
					appear.setRenderingAttributes(ra);
				}
			} else if (groupClass.isAssignableFrom(obj.getClass())) {
				for (Enumeration enume = ((Group)obj).getAllChildren(); enume.hasMoreElements(); ) {
					objects.add(enume.nextElement());
				}
			}
		}
		
	//movement assistance
		ma = new GroundMovementAssistance(physical);
		
	//capabilities for movement assistance
		physical.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		physical.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		physical.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	}

/**
 * Returns the <code>MovementAssistance</code> of this.
 * This method may return null.
 * @return <code>MovementAssistance</code> of this.
 */
	public MovementAssistance getMovementAssistance() {
		return ma;
	}

	static Class shape3DClass = classForName("javax.media.j3d.Shape3D");
	static Class groupClass = classForName("javax.media.j3d.Group");
	
	/**
	 * Runs during static initialization; a missing class becomes NoClassDefFoundError, so
	 * SimpleVRMLMap itself fails to initialize.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
