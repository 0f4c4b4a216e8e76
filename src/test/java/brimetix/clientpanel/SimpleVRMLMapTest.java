/*
 * Loads the test VRML map, attaches its scene and a rendering view to a Java3D universe, and
 * checks the map's movement assistance. A point above the ground falls onto it and stays there,
 * walking into the box is stopped, an upward wish alone does not lift a standing character, and
 * beyond the ground nothing holds.
 */
package brimetix.clientpanel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.PhysicalBody;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.media.j3d.Locale;
import javax.swing.JFrame;

import com.sun.j3d.utils.universe.SimpleUniverse;
import javax.media.j3d.VirtualUniverse;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleVRMLMapTest {

	@Test
	void loadsTheMapAndFindsTheGroundUnderAPoint(@TempDir Path dir) throws Exception {
		MapInfo mi = AMManager.loadMapInfo(TestMap.write(dir).toUri().toURL());
		assertEquals("1.0", mi.getVersion());
		assertEquals(1, ((SimpleVRMLMap) mi).getScene().getBackgroundNodes().length);
		assertEquals(1, mi.getScene().getLightNodes().length);
		Locale locale = new Locale(new VirtualUniverse());
		locale.addBranchGraph(mi.getScene().getSceneGroup());
		// Java3D updates its pick structures only while a view renders.
		BranchGroup bg = new BranchGroup();
		ViewPlatform vp = new ViewPlatform();
		bg.addChild(vp);
		locale.addBranchGraph(bg);
		View view = new View();
		view.setPhysicalBody(new PhysicalBody());
		view.setPhysicalEnvironment(new PhysicalEnvironment());
		view.attachViewPlatform(vp);
		Canvas3D canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
		view.addCanvas3D(canvas);
		JFrame frame = new JFrame();
		frame.getContentPane().add(canvas);
		frame.setSize(100, 100);
		frame.setVisible(true);
		// Gives the view time to render, so that picking against the scene works.
		Thread.sleep(1000);
		MovementAssistance ma = mi.getMovementAssistance();

		// a character above the ground falls onto it
		Vector3d position = new Vector3d(0, 0.5, 0);
		Vector3d velocity = new Vector3d();
		// Starts at -2, the result that the last case gets beyond the ground. The loop runs up to
		// 20 steps of 0.1 until move returns another value, which is expected to be -1.
		int ground = -2;
		for (int i = 0; i < 20 && ground == -2; i++) {
			ground = ma.move(0.1, position, velocity, new Vector3d());
		}
		assertEquals(-1, ground);
		assertTrue(position.y >= 0 && position.y < 0.5, "stands on the ground: " + position.y);
		Vector3d standing = new Vector3d(position);
		// Another step keeps the character on the ground, at most 1e-9 above where it stood.
		assertEquals(-1, ma.move(0.1, position, velocity, new Vector3d()));
		assertTrue(position.y >= 0 && position.y <= standing.y + 1e-9);

		// walking into the box is stopped
		position = new Vector3d(1.5, 0, -5);
		velocity = new Vector3d(5, 0, 0);
		ma.move(0.1, position, velocity, new Vector3d(1, 0, 0));
		// Without the box, a speed of 5 over 0.1 would carry x from 1.5 to 2.0.
		assertEquals(1.5, position.x, 1e-6);

		// a wish upwards alone leaves a standing character where it is
		position = new Vector3d(standing);
		velocity = new Vector3d();
		ma.move(0.1, position, velocity, new Vector3d(0, 1, 0));
		// Two steps, so an upward jump that shows only on the second step would also fail.
		ma.move(0.1, position, velocity, new Vector3d(0, 1, 0));
		assertTrue(position.epsilonEquals(standing, 1e-6), position.toString());

		// beyond the ground nothing holds the character
		position = new Vector3d(30, 0, 0);
		assertEquals(-2, ma.move(0.1, position, new Vector3d(), new Vector3d()));
		// With nothing underfoot, the character may fall but must not rise.
		assertTrue(position.y <= 0);
		frame.dispose();
	}
}
