package brimetix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brimetix.clientpanel.AMManager;
import brimetix.clientpanel.AvatarsList;
import brimetix.common.AvatarSourceInfo;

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
		assertEquals(1.9, am.getAvatarGraph(asi).getNamePlatePosition());
		client.dispose();
	}
}
