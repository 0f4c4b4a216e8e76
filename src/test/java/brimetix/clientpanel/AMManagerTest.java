/*
 * A download from a malformed URL scheme throws IOException both times, so a failed avatar
 * download is not remembered and is tried again.
 */
package brimetix.clientpanel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brimetix.common.AvatarSourceInfo;

class AMManagerTest {

	@Test
	void aFailedAvatarDownloadIsTriedAgain(@TempDir Path dir) {
		AMManager am = new AMManager(dir.toFile(), null);
		AvatarSourceInfo asi = new AvatarSourceInfo();
		asi.setType(0);
		asi.setPath("htp://avatars.example/set");
		asi.setAvatarName("robot");
		assertThrows(IOException.class, () -> am.downloadAvatar(asi));
		assertThrows(IOException.class, () -> am.downloadAvatar(asi));
	}
}
