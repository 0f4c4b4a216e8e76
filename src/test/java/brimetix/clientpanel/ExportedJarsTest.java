package brimetix.clientpanel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvivan.utils.FileSystemOperater;

/**
 * The tools export a folder's files with FileSystemOperater.compressToJar; the client loads the
 * jars through AMManager.
 */
class ExportedJarsTest {

	@Test
	void exportedMapAndAvatarJarsLoad(@TempDir Path dir) throws Exception {
		File map = dir.resolve("world.jar").toFile();
		FileSystemOperater.compressToJar(map, TestMap.write(dir.resolve("map")).toFile().listFiles());
		MapInfo mi = AMManager.loadMapInfo(new URL("jar:" + map.toURI() + "!/"));
		assertEquals("1.0", mi.getVersion());
		assertNotNull(mi.getMovementAssistance());

		Path avatar = Files.createDirectories(dir.resolve("avatar"));
		// Version 2 and name plate 2.2 are the values asserted after loading.
		Files.writeString(avatar.resolve("AvatarFileInfo.xml"), "<AvatarFileInfo AvatarType=\"SimpleVRMLAvatar\""
			+ " AvatarVersion=\"2\" NamePlatePosition=\"2.2\" FootPosition=\"0\" HeadPosition=\"1.8\">"
			+ "<SimpleVRMLAvatarInfo VisualGraph=\"a.wrl\" Scale=\"2\"/></AvatarFileInfo>");
		Files.writeString(avatar.resolve("a.wrl"), "#VRML V2.0 utf8\nShape { geometry Cone { } }\n");
		File jar = dir.resolve("robot.jar").toFile();
		FileSystemOperater.compressToJar(jar, avatar.toFile().listFiles());
		AvatarGraph ag = AMManager.loadAvatarGraph(new URL("jar:" + jar.toURI() + "!/"));
		assertEquals("2", ag.getVersion());
		assertEquals(2.2, ag.getNamePlatePosition());
	}
}
