/*
 * Tests the desktop client: a first start in an empty folder unpacks a client folder with its
 * configuration, key bindings, bookmarks and a local doll avatar, which loads through AMManager.
 * The frame-rate display thread can be started again after it was stopped, and the translator
 * writes a null argument as "null".
 */
package brimetix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brimetix.clientpanel.AMManager;
import brimetix.clientpanel.AvatarsList;
import brimetix.common.AvatarSourceInfo;
import brimetix.common.BrimeTix;

class BrimeTixClientTest {

	@Test
	void firstStartUnpacksTheClientAndWritesItsFiles(@TempDir Path dir) throws Exception {
		BrimeTixClient client = new BrimeTixClient(dir.toFile());
		File work = dir.resolve("client").toFile();
		for (String f : new String[] { "ConfigurationInfo.xml", "KeyBindList.xml", "Bookmark.xml",
			"avatars/local/doll/AvatarFileInfo.xml" }) {
			assertTrue(new File(work, f).isFile(), f);
		}
		AvatarSourceInfo asi = client.getAvatarSourceInfo();
		assertEquals("local", asi.getPath());
		AMManager am = new AMManager(work, client);
		AvatarsList al = am.getAvatarsList(asi);
		assertEquals("doll", al.getAvatar(0).getName());
		// The doll's name-plate position, as read back through AMManager.
		assertEquals(1.9, am.getAvatarGraph(asi).getNamePlatePosition());
		client.dispose();
	}

	@Test
	void theFrameRateShowsAgainAfterItWasTurnedOff() throws Exception {
		MyCanvas3D canvas = new MyCanvas3D(com.sun.j3d.utils.universe.SimpleUniverse.getPreferredConfiguration());
		canvas.setShowFPS(false);
		// Waits until turning the display off has ended the thread, so turning it on again must
		// start a new live one.
		canvas.thread.join();
		canvas.setShowFPS(true);
		assertTrue(canvas.thread.isAlive());
		canvas.setShowFPS(false);
	}

	@Test
	void aNullArgumentIsWrittenOut() throws Exception {
		assertEquals("null is created.", BrimeTix.getLanguageTranslator().translate("created", new String[] { null }));
	}
}
