/*
 * Lets tests in other packages start the real server. The first constructor call only writes the
 * defaults. The default area then gets the given map path and name and a "deck" position tied to
 * Guide, and startServer, building a second server on the folder, must keep these edits.
 */
package brimetix.server;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the real server for tests in other packages.
 */
public class TestServer {
	public static BrimeTixServer start(Path work, String mapPath, String mapName, String moreNPCs) throws Exception {
		new BrimeTixServer(work.toFile());
		Path mifs = work.resolve("server/mifs/default/MapInfoForServer.xml");
		Files.writeString(mifs, Files.readString(mifs)
			.replace("http://localhost:8000", mapPath).replace("MapName=\"default\"", "MapName=\"" + mapName + "\"")
			.replace("</LoginPositionInfo>", "<NamedPosition Name=\"deck\" Position=\"0,0,1\" Angle=\"0,0,0\" InterlockedWith=\"Guide\"/></LoginPositionInfo>"));
		return BrimeTixServerTest.startServer(work, moreNPCs);
	}

	public static int port(BrimeTixServer s) {
		return s.getPort();
	}

	public static void close(BrimeTixServer s) throws Exception {
		s.close();
	}
}
