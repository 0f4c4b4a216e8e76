/*
 * Runs one real BrimeTixServer for the whole class from a JUnit temp folder and drives it with
 * Peer, which writes and reads DataPacks over a plain socket. startServer edits the default files
 * the constructor leaves (port, account, NPC) before open and serve, and TestServer reuses it.
 * Peer.login walks the handshake: version, ACCEPT, REQUEST_USERNAME, the name, then an MD5 answer
 * if a key is asked for. enter carries on through UID, LOGINPOSITION, MAPSOURCEINFO and
 * CHARACTERINFO.
 */
package brimetix.server;

import static org.junit.jupiter.api.Assertions.*;

import datapack.DataPack;
import datapack.DataPackInputStream;
import datapack.DataPackOutputStream;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brimetix.clientpanel.BrimeTixClientPanel;
import brimetix.common.CharacterInfo;
import brimetix.common.DataPackManager;
import brimetix.common.MD5Tool;
import brimetix.common.VersionInfo;

/**
 * Log-in and relay through the real server on a free loopback port, spoken by raw peers.
 */
class BrimeTixServerTest {
	/**
	 * Static, so JUnit makes one folder for the whole class, ready before start runs.
	 */
	@TempDir
	static Path work;
	static BrimeTixServer server;

	/** Writes the shipped defaults with port 0, one account and an area with a talking NPC. */
	static BrimeTixServer startServer(Path work, String moreNPCs) throws Exception {
		// The constructor must leave the default files under work/server, because the next lines
		// read and rewrite them before open.
		BrimeTixServer s = new BrimeTixServer(work.toFile());
		Path dir = work.resolve("server");
		Path conf = dir.resolve(BrimeTixServer.CONFIGURATION_FILE);
		// Port 0 lets the system pick a free port, read back through getPort. replace is a plain
		// text match, so if the default file spells the port otherwise nothing changes and the
		// server keeps 8100.
		Files.writeString(conf, Files.readString(conf).replace("Port=\"8100\"", "Port=\"0\""));
		// Overwrites the account list with one entry: alice, password secret, mode HASKICK.
		Files.writeString(dir.resolve(BrimeTixServer.AUTHENTICATOR_FILE),
			"<L3DCAuthenticator><AuthInfo ID=\"alice\" Password=\"secret\" Mode=\"HASKICK\"/></L3DCAuthenticator>");
		Path mifs = dir.resolve("mifs/default/MapInfoForServer.xml");
		// The NPC list goes in just before the closing tag, with moreNPCs inside the same
		// NPCCharacterInfos element. &lt;t&gt; is the escaped <t>, which logsInRelaysAndLogsOut
		// expects to come back as the talker's name, giving "Hello, bob!".
		Files.writeString(mifs, Files.readString(mifs).replace("</MapInfoForServer>",
			"<NPCCharacterInfos><CharacterInfo CharacterName=\"Guide\" Type=\"GenericNonPersonCharacter\" Position=\"0,0,-4\">"
			+ "<TalkActing OnlyTarget=\"true\"><Acting ActingName=\"say\" Phrase=\"Hello, &lt;t&gt;!\"/></TalkActing>"
			+ "</CharacterInfo>" + moreNPCs + "</NPCCharacterInfos></MapInfoForServer>"));
		// open runs on this thread before serve starts on another, so a failure to open throws
		// here rather than in the background.
		s.open();
		new Thread(s::serve).start();
		return s;
	}

	@BeforeAll
	static void start() throws Exception {
		server = startServer(work, "");
	}

	@AfterAll
	static void stop() throws IOException {
		server.close();
	}

	static class Peer {
		final Socket socket;
		final DataPackInputStream in;
		final DataPackOutputStream out;

		Peer(int port) throws IOException {
			socket = new Socket("localhost", port);
			// Five seconds per read: a reply that never comes fails with SocketTimeoutException
			// instead of hanging the run.
			socket.setSoTimeout(5000);
			in = new DataPackInputStream(socket.getInputStream());
			out = new DataPackOutputStream(socket.getOutputStream());
		}

		void send(int type, int[] ints, String... strings) throws IOException {
			DataPack dp = new DataPack(type);
			dp.setIntData(ints);
			dp.setStringData(strings);
			send(dp);
		}

		void send(DataPack dp) throws IOException {
			out.writeDataPack(dp);
			out.flush();
		}

		DataPack read() throws IOException {
			return in.readDataPack();
		}

		/** Reads until a pack of the type comes. */
		DataPack expect(int type) throws IOException {
			// Every pack of another type is dropped; the loop ends only on a match or when read
			// throws, as on the timeout.
			while (true) {
				DataPack dp = read();
				if (dp.getType() == type) return dp;
			}
		}

		/** Logs in up to AUTHORIZED or REJECT and returns that pack. */
		DataPack login(String name, String password, boolean guest) throws IOException {
			// The version pack goes first; the server must answer ACCEPT and then REQUEST_USERNAME
			// before a name is sent.
			VersionInfo vi = new VersionInfo();
			vi.setVersion(BrimeTixClientPanel.getProtocolVersion());
			send(vi.toDataPack());
			assertEquals(DataPackManager.ACCEPT, read().getType());
			assertEquals(DataPackManager.REQUEST_USERNAME, read().getType());
			// A guest asks for guest log-in before sending the name.
			if (guest) send(new DataPack(DataPackManager.REQUEST_GUESTLOGIN));
			send(DataPackManager.USERNAME, new int[0], name);
			DataPack dp = read();
			// Only a name that needs a password gets REQUEST_PASSWORD; its first string is the
			// key, and the answer is the MD5 of the password bytes with that key, as makeString
			// renders it. Otherwise the pack already read is AUTHORIZED or REJECT.
			if (dp.getType() == DataPackManager.REQUEST_PASSWORD) {
				send(DataPackManager.PASSWORD, new int[0], MD5Tool.makeString(MD5Tool.makeHash(
					MD5Tool.makeBytes(password), dp.getStringData(0).getBytes())));
				dp = read();
			}
			return dp;
		}

		/** Logs in and enters the area; returns the character the server answers with. */
		CharacterInfo enter(String name, String password, boolean guest, String position) throws IOException {
			assertEquals(DataPackManager.AUTHORIZED, login(name, password, guest).getType());
			// UID carries the id the server gives this connection; the CHARACTERINFO answer must
			// bear the same one.
			int id = expect(DataPackManager.UID).getIntData(0);
			// The second string names the login position; the relay test expects "" and the
			// unknown "nowhere" to give the same position.
			send(DataPackManager.LOGINPOSITION, new int[0], "", position);
			assertEquals("default", expect(DataPackManager.MAPSOURCEINFO).getStringData(1));
			CharacterInfo ci = new CharacterInfo();
			ci.setCharacterName(name);
			// Only the name is filled; the server's answer brings the id and the mode bits, such
			// as HASKICK from the account.
			send(ci.toDataPack());
			ci.setDataPack(expect(DataPackManager.CHARACTERINFO));
			assertEquals(id, ci.getID());
			return ci;
		}

		/** The character of the next CLIENT_LOGIN. */
		CharacterInfo nextLogin() throws IOException {
			CharacterInfo ci = new CharacterInfo();
			// The character comes nested as the first DataPack inside CLIENT_LOGIN.
			ci.setDataPack(expect(DataPackManager.CLIENT_LOGIN).getDataPackData(0));
			return ci;
		}
	}

	@Test
	void logsInRelaysAndLogsOut() throws Exception {
		Peer alice = new Peer(server.getPort());
		CharacterInfo a = alice.enter("alice", "secret", false, "");
		assertTrue(a.checkMode(CharacterInfo.HASKICK));
		// Guide is the only other character at this point, so alice's first CLIENT_LOGIN is the
		// NPC's.
		CharacterInfo guide = alice.nextLogin();
		assertEquals("Guide", guide.getCharacterName());
		assertTrue(guide.checkMode(CharacterInfo.NPC));

		Peer bob = new Peer(server.getPort());
		// bob is a guest with no account, so he gets mode 0, and asking for the unknown position
		// "nowhere" puts him where alice stands.
		CharacterInfo b = bob.enter("bob", "", true, "nowhere");
		assertEquals(0, b.getMode());
		assertEquals(a.getPosition(), b.getPosition());
		// bob learns of alice and Guide in either order, so the names go into a set that must hold
		// 2.
		assertEquals(2, java.util.Set.of(bob.nextLogin().getCharacterName(), bob.nextLogin().getCharacterName()).size());
		assertEquals("bob", alice.nextLogin().getCharacterName());

		// SAY and MOVE reach alice in the order sent, each wrapped in CLIENT_DATA with bob's id as
		// first int; the MOVE's third double, 2, comes through unchanged.
		bob.send(DataPackManager.SAY, new int[0], "hi");
		DataPack move = new DataPack(DataPackManager.MOVE);
		move.setIntData(new int[] { 1000 });
		move.setDoubleData(new double[] { 1, 0, 2 });
		bob.send(move);
		DataPack cd = alice.expect(DataPackManager.CLIENT_DATA);
		assertEquals(b.getID(), cd.getIntData(0));
		assertEquals("hi", cd.getDataPackData(0).getStringData(0));
		cd = alice.expect(DataPackManager.CLIENT_DATA);
		assertEquals(2.0, cd.getDataPackData(0).getDoubleData(2));

		// TALK reaches the NPC alone; its reply goes to the talker alone.
		bob.send(DataPackManager.TALK, new int[] { guide.getID() });
		cd = bob.expect(DataPackManager.CLIENT_DATA);
		assertEquals(guide.getID(), cd.getIntData(0));
		DataPack acting = cd.getDataPackData(0);
		assertEquals(DataPackManager.ACTING, acting.getType());
		assertTrue(acting.toString().contains("Hello, bob!"));

		// TELL only to the target
		alice.send(DataPackManager.TELL, new int[] { b.getID() }, "psst");
		assertEquals("psst", bob.expect(DataPackManager.CLIENT_DATA).getDataPackData(0).getStringData(0));

		// KICK by a HASKICK character disconnects the target; the others see it quit.
		alice.send(DataPackManager.KICK, new int[] { b.getID() });
		assertEquals(b.getID(), alice.expect(DataPackManager.CLIENT_QUIT).getIntData(0));
		// QUIT before closing, so alice leaves through the protocol rather than by a dropped
		// socket.
		alice.send(new DataPack(DataPackManager.QUIT));
		alice.socket.close();
	}

	@Test
	void refusesWrongPasswordGuestWithReservedNameOtherVersionAndNameInUse() throws Exception {
		Peer p = new Peer(server.getPort());
		// Wrong password gives REJECT, then a non-empty ERROR_MESSAGE, then the server closes the
		// connection, so a raw read returns -1.
		assertEquals(DataPackManager.REJECT, p.login("alice", "wrong", false).getType());
		assertFalse(p.expect(DataPackManager.ERROR_MESSAGE).getStringData(0).isEmpty());
		assertEquals(-1, p.socket.getInputStream().read());

		p = new Peer(server.getPort());
		// A guest may not take a reserved account name.
		assertEquals(DataPackManager.REJECT, p.login("alice", "", true).getType());

		p = new Peer(server.getPort());
		// A foreign version gets REJECT and ERROR_MESSAGE right away, with no ACCEPT before them.
		VersionInfo vi = new VersionInfo();
		vi.setVersion("0.0-other");
		p.send(vi.toDataPack());
		assertEquals(DataPackManager.REJECT, p.read().getType());
		assertEquals(DataPackManager.ERROR_MESSAGE, p.read().getType());

		p = new Peer(server.getPort());
		// A name an NPC already holds counts as in use.
		assertEquals(DataPackManager.REJECT, p.login("Guide", "", false).getType());
	}

	@Test
	void downloadsMapInfoForServerIntoTheAreaFolder(@TempDir Path dir) throws Exception {
		// The jar holds the default area's MapInfoForServer.xml, whose MapName is "default", so
		// finding MapName="hall" afterwards shows the download gives it the area's name.
		Path jar = dir.resolve("hall.mifs.jar");
		try (java.util.jar.JarOutputStream jo = new java.util.jar.JarOutputStream(Files.newOutputStream(jar))) {
			jo.putNextEntry(new java.util.zip.ZipEntry("MapInfoForServer.xml"));
			jo.write(Files.readAllBytes(work.resolve("server/mifs/default/MapInfoForServer.xml")));
			// a file in a folder that has no entry of its own
			jo.putNextEntry(new java.util.zip.ZipEntry("npc/readme.txt"));
			jo.write("guide".getBytes());
		}
		BrimeTixServer s = new BrimeTixServer(dir.resolve("w").toFile());
		// The jar is dir/hall.mifs.jar, and dir's URI is passed with its trailing slash cut off.
		s.downloadMapInfoForServer("hall", dir.toUri().toString().replaceAll("/$", ""), "hall");
		String xml = Files.readString(dir.resolve("w/server/mifs/hall/MapInfoForServer.xml"));
		assertTrue(xml.contains("MapName=\"hall\""), xml);
		// The nested file must land in a folder made on the way, since the jar has no entry for
		// npc/.
		assertEquals("guide", Files.readString(dir.resolve("w/server/mifs/hall/npc/readme.txt")));
		// A server built on a fresh folder writes its default files, configuration included,
		// without open.
		assertTrue(new File(dir.toFile(), "w/server/ServerConfigurationInfo.xml").exists());
	}
}
