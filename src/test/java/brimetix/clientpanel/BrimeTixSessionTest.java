/*
 * Logs client panels, each in its own Swing frame and folder, in to a test server whose default
 * area has a Guide NPC and a Door gate NPC. The UI class answers the log-in dialog with fixed
 * credentials and records every message, and tests poll those messages. The tests cover chat and a
 * private NPC reply, the jump through a gate, an avatar that rides on an NPC, and a refused
 * password.
 */
package brimetix.clientpanel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.j3d.Canvas3D;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.j3d.utils.universe.SimpleUniverse;

import brimetix.common.AvatarSourceInfo;
import brimetix.common.UserIDPass;
import brimetix.server.BrimeTixServer;
import brimetix.server.TestServer;

/**
 * Sessions of the client panel against the real server, whose default area's map is served
 * from a folder.
 */
class BrimeTixSessionTest {
	@TempDir
	static Path work;
	static BrimeTixServer server;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		// The maps folder URI, without its trailing slash, is passed to the server together with
		// the map name plain.
		Path maps = Files.createDirectories(work.resolve("maps"));
		TestMap.jar(maps.resolve("plain.jar"));
		// a gate at (10,0,0) back to this server's default area
		server = TestServer.start(work.resolve("s"), maps.toUri().toString().replaceAll("/$", ""), "plain",
			"<CharacterInfo CharacterName=\"Door\" Type=\"GenericNonPersonCharacter\" Position=\"10,0,0\">"
			+ "<HeldActing><Acting ActingName=\"gate\" Size=\"2,2,2\" HostName=\"\" Port=\"\" AreaName=\"\"/></HeldActing>"
			+ "</CharacterInfo>");
		port = TestServer.port(server);
	}

	@AfterAll
	static void stop() throws Exception {
		TestServer.close(server);
	}

	/** The client side of the panel: answers the log-in dialog and keeps what is shown. */
	static class UI implements ClientUserInterface {
		final String id, password;
		final boolean guest;
		/**
		 * Copy-on-write, because the session threads add messages while the test thread polls the
		 * list.
		 */
		final List<String> messages = new CopyOnWriteArrayList<>();
		volatile CommandList commandList;
		volatile String target;
		BrimeTixClientPanel panel;
		JFrame frame;

		UI(String id, String password, boolean guest, Path dir) throws Exception {
			this.id = id;
			this.password = password;
			this.guest = guest;
			// One folder per name and guest flag, so mallory's folder, also named alice, goes
			// under work/m and does not share alice's files.
			File client = dir.resolve(id + guest).toFile();
			client.mkdirs();
			SwingUtilities.invokeAndWait(() -> {
				Canvas3D canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
				panel = new BrimeTixClientPanel(this, new AMManager(client, this), canvas);
				frame = new JFrame(id);
				frame.getContentPane().add(panel);
				frame.setSize(200, 150);
				frame.setVisible(true);
			});
		}

		void exec(String command) throws Exception {
			SwingUtilities.invokeAndWait(() -> panel.execCommand(command));
		}

		void waitFor(String message) throws InterruptedException {
			// Polls up to 100 times at 100 ms, about ten seconds, then fails with the messages
			// seen so far.
			for (int i = 0; i < 100 && !messages.contains(message); i++) Thread.sleep(100);
			assertTrue(messages.contains(message), message + " not in " + messages);
		}

		public AvatarSourceInfo getAvatarSourceInfo() {
			AvatarSourceInfo asi = new AvatarSourceInfo();
			asi.setType(AvatarSourceInfo.LOCAL_AVATAR);
			asi.setPath("local");
			asi.setAvatarName("doll");
			return asi;
		}

		public int inputIDPass(UserIDPass uip) {
			uip.setID(id);
			uip.setPassword(password);
			uip.setGuest(guest);
			return 0;
		}

		public int inputAvatarSourceInfo(AvatarSourceInfo asi) { return 1; }
		public void setInputField(String s) { }
		public void setTargetedCharacterName(String name) { target = name; }
		public void setCommandList(CommandList cl) { commandList = cl; }
		/**
		 * With a value array, the text is key, a colon and the values joined by commas; this gives
		 * messages such as "say_message:bob$1,hello alice" to assert on.
		 */
		public String translate(String key, String[] value) { return value == null ? key : key + ":" + String.join(",", value); }
		public String translate(String key) { return key; }
		public int inputAnswer(int type, String prompt) { return OK; }
		public void outputMessage(String msg) { messages.add(msg); }
		public void downloadFile(URL url, File outfile) throws java.io.IOException {
			Files.copy(url.openStream(), outfile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	void logsInChatsTalksToTheNPCAndLeaves() throws Exception {
		UI alice = new UI("alice", "secret", false, work);
		// The double space leaves an empty area field: the area name stays "" and east becomes the
		// login position.
		alice.exec("/connect localhost " + port + "  east");
		assertEquals("east", alice.panel.getCurrentServerLinkInfo().getLoginPositionName());
		assertEquals("", alice.panel.getCurrentServerLinkInfo().getAreaName());
		alice.waitFor("Welcome to the BrimeTix server.");
		alice.waitFor("login_character:Guide");

		// A guest with an empty password; its name is not reserved, so the server lets it in
		// without a password step.
		UI bob = new UI("bob$1", "", true, work);
		bob.exec("/connect localhost " + port);
		bob.waitFor("login_character:alice");
		alice.waitFor("login_character:bob$1");

		bob.exec("hello alice");
		alice.waitFor("say_message:bob$1,hello alice");

		// Tab lists the others; choosing the NPC targets it; Enter on an empty line talks to it.
		bob.exec("/target");
		String[] names = bob.commandList.getCommandNames();
		List<String> listed = java.util.Arrays.asList(names);
		int guide = listed.indexOf("Guide");
		assertTrue(guide >= 0 && listed.contains("alice") && !listed.contains("bob$1"), listed.toString());
		// Running the command listed for Guide makes the Guide the target, which /pick then speaks
		// to.
		bob.exec(bob.commandList.getCommandContents()[guide]);
		assertEquals("Guide", bob.target);
		bob.exec("/pick");
		bob.waitFor("say_message:Guide,Hello, bob$1!");
		// The greeting is sent to bob only, so alice must not see it.
		assertFalse(alice.messages.contains("say_message:Guide,Hello, bob$1!"));

		SwingUtilities.invokeAndWait(bob.panel::stopSession);
		alice.waitFor("logout_character:bob$1");
		SwingUtilities.invokeAndWait(alice.panel::stopSession);
		alice.frame.dispose();
		bob.frame.dispose();
	}

	@Test
	void walkingIntoAGateLogsInThere() throws Exception {
		UI carol = new UI("carol", "", true, work);
		carol.exec("/connect localhost " + port + " default east");
		carol.waitFor("login_character:Door");
		carol.exec("/setposition 10 0 0");
		// Waits for a second Welcome, which the server's log-in message sends again when the gate
		// logs the client back in.
		for (int i = 0; i < 100 && carol.messages.stream().filter(m -> m.startsWith("Welcome")).count() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, carol.messages.stream().filter(m -> m.startsWith("Welcome")).count(), carol.messages.toString());
		// After the gate, the link has the same port but no login position name, because the
		// gate's fields were empty.
		assertEquals("", carol.panel.getCurrentServerLinkInfo().getLoginPositionName());
		assertEquals(port, carol.panel.getCurrentServerLinkInfo().getPort());
		SwingUtilities.invokeAndWait(carol.panel::stopSession);
		carol.frame.dispose();
	}

	@Test
	void theOwnCharacterRidesOnAParentThatArrivesAfterIt() throws Exception {
		UI erin = new UI("erin", "", true, work);
		erin.exec("/connect localhost " + port + " default deck");
		erin.waitFor("login_character:Guide");
		// The session and its stage are private, so reflection reads them.
		java.lang.reflect.Field f = BrimeTixClientPanel.class.getDeclaredField("link3dchatsession");
		f.setAccessible(true);
		BrimeTixSession session = (BrimeTixSession) f.get(erin.panel);
		f = BrimeTixSession.class.getDeclaredField("stage");
		f.setAccessible(true);
		BrimeTixStage stage = (BrimeTixStage) f.get(session);
		// The server sends erin's own CharacterInfo before Guide's log-in, yet erin's avatar must
		// end up as a child of Guide's.
		assertTrue(java.util.Arrays.asList(stage.getAvatarByCharacterName("Guide").getChildren())
			.contains(stage.getAvatarByCharacterName("erin")));
		SwingUtilities.invokeAndWait(erin.panel::stopSession);
		erin.frame.dispose();
	}

	@Test
	void aWrongPasswordIsRefusedWithAMessage() throws Exception {
		// Reaching "Wrong password" requires the PASSWORD step, which the server uses only for
		// reserved names, so alice is reserved.
		UI mallory = new UI("alice", "guess", false, work.resolve("m"));
		mallory.exec("/connect localhost " + port);
		assertTrue(mallory.messages.stream().anyMatch(m -> m.startsWith("Wrong password")), mallory.messages.toString());
		// After the refusal, typing does not lead to any log-in messages.
		mallory.exec("hello");
		assertFalse(mallory.messages.stream().anyMatch(m -> m.startsWith("login_character")));
		mallory.frame.dispose();
	}
}
