/*
 * Writes key bindings, bookmarks and a configuration to an XML file, reads them back, and checks
 * that their values survive the round trip. The default key bindings must also match the
 * KeyBindList.xml on the classpath.
 */
package brimetix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import brimetix.common.AvatarSourceInfo;
import brimetix.common.XMLConverter;

class MyXMLConverterTest {

	/**
	 * Every round trip goes through the same file x.xml in the temp folder, so each call
	 * overwrites the last one.
	 */
	private static Element reread(org.w3c.dom.Document d, Path dir) throws Exception {
		File f = dir.resolve("x.xml").toFile();
		XMLConverter.writeXML(f, d);
		return XMLConverter.readXML(f);
	}

	@Test
	void keyBindingsRoundTripAndShipAsTheDefaults(@TempDir Path dir) throws Exception {
		KeyBindList kbl = MyXMLConverter.createKeyBindList(
			reread(MyXMLConverter.createDocument(KeyBindList.createDefaultKeyBindList()), dir));
		KeyBind up = kbl.getKeyBind(KeyEvent.VK_UP, 0);
		assertEquals("/velocity_z -1", up.getPressedCommand());
		assertEquals("/velocity_z 0", up.getReleasedCommand());
		// A binding without a release command reads back as an empty string.
		assertEquals("", kbl.getKeyBind(KeyEvent.VK_TAB, 0).getReleasedCommand());
		// Shift+Up is a separate binding from plain Up.
		assertNotEquals(up, kbl.getKeyBind(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK));

		KeyBindList shipped = MyXMLConverter.createKeyBindList(
			XMLConverter.readXML(getClass().getClassLoader().getResource("KeyBindList.xml")));
		// Only the count and the pressed commands, in order, are compared with the shipped file.
		assertEquals(kbl.size(), shipped.size());
		for (int i = 0; i < kbl.size(); i++) {
			assertEquals(kbl.getKeyBind(i).getPressedCommand(), shipped.getKeyBind(i).getPressedCommand());
		}
	}

	@Test
	void bookmarksRoundTripInOrder(@TempDir Path dir) throws Exception {
		BookmarkList bl = new BookmarkList();
		for (int i = 0; i < 2; i++) {
			BookmarkEntry be = new BookmarkEntry();
			be.setLabel("home" + i);
			be.setHostName("localhost");
			be.setPort(8100 + i);
			// The first entry has an empty area name, so an empty value must be read back too.
			be.setAreaName(i == 0 ? "" : "hall");
			be.setLoginPositionName("door");
			bl.add(be);
		}
		BookmarkList back = MyXMLConverter.createBookmarkList(reread(MyXMLConverter.createDocument(bl), dir));
		assertEquals(2, back.size());
		BookmarkEntry b1 = (BookmarkEntry) back.get(1);
		assertEquals("home1", b1.getLabel());
		assertEquals(8101, b1.getPort());
		assertEquals("hall", b1.getAreaName());
		assertEquals("door", ((BookmarkEntry) back.get(0)).getLoginPositionName());
	}

	@Test
	void configurationKeepsLocalAvatarFrameRateAndBackClip(@TempDir Path dir) throws Exception {
		ConfigurationInfo changed = new ConfigurationInfo();
		AvatarSourceInfo asi = new AvatarSourceInfo();
		asi.setType(AvatarSourceInfo.LOCAL_AVATAR);
		asi.setPath("local");
		asi.setAvatarName("doll");
		changed.setAvatarSourceInfo(asi);
		changed.setMaxmumFrameRate(25);
		changed.setBackClipDistance(300);
		ConfigurationInfo config = new ConfigurationInfo();
		// The values reach the saved configuration only through set(), so set() is tested along
		// with the converter.
		config.set(changed);

		ConfigurationInfo back = MyXMLConverter.createConfigurationInfo(reread(MyXMLConverter.createDocument(config), dir));
		assertEquals("local", back.getAvatarSourceInfo().getPath());
		assertEquals("doll", back.getAvatarSourceInfo().getAvatarName());
		assertEquals(AvatarSourceInfo.LOCAL_AVATAR, back.getAvatarSourceInfo().getType());
		assertEquals(25, back.getMaxmumFrameRate());
		assertEquals(300, back.getBackClipDistance());
	}
}
