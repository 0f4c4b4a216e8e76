/*
 * Runs one client session: startSession connects, goes through the version, user-name and
 * password-challenge handshake, loads or downloads the area's map, sends the own character and
 * builds the Java 3D stage in enterArea; startTestMap builds the same stage from a local folder
 * and relays packs among local NPCs in place of a server. Once in the area, a reader thread passes
 * each pack to handle, which adds or removes avatars and applies per-character data, while a Mover
 * thread applies the vectors set by execCommand to the own avatar and sends MOVE and TURN. The
 * characters map is shared by these threads, and getCharacter and getCharacters lock it. send is
 * synchronized because the Mover and panel commands both write through it, and dispose ends every
 * loop by clearing running.
 */
package brimetix.clientpanel;

import datapack.DataPack;
import datapack.DataPackInputStream;
import datapack.DataPackOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.PickRay;
import javax.media.j3d.VirtualUniverse;
import javax.sound.midi.Sequencer;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import brimetix.common.AvatarSourceInfo;
import brimetix.common.BrokenFileException;
import brimetix.common.CharacterInfo;
import brimetix.common.DataPackManager;
import brimetix.common.MD5Tool;
import brimetix.common.MapSourceInfo;
import brimetix.common.ServerLinkInfo;
import brimetix.common.UserIDPass;
import brimetix.common.UserInterface;
import brimetix.common.VersionInfo;
import brimetix.common.npc.NonPersonCharacterNPC;
import stage3d.ActSay;
import stage3d.Actor;
import stage3d.Stage;

import com.sun.j3d.utils.picking.PickCanvas;


/**
 * One session of the client: the log-in to a server (or a local test map), the area's stage
 * with the map and every character's avatar, and the commands of the panel.
 */
public class BrimeTixSession implements Runnable {
	/**
	 * Return code of startSession and startTestMap on success, equal to the UI's own code so
	 * callers can compare either.
	 */
	public static final int SUCCESS = UserInterface.SUCCESS;

	private final BrimeTixClientPanel panel;
	private final ClientUserInterface ui;
	private ServerLinkInfo serverLinkInfo;
	private Socket socket;
	private DataPackInputStream in;
	private DataPackOutputStream out;
	/**
	 * Read by the reader, Mover and NPC reader loops on other threads, so the write in dispose
	 * must be visible to them.
	 */
	private volatile boolean running;
	/**
	 * Kept so dispose can wait for the Mover to end.
	 */
	private Thread mover;

	private SessionStage stage;
	private ViewActor viewActor;
	private MapInfo mapInfo;
	private MovementAssistance movementAssistance;
	private ClientCharacterInfo own;
	/**
	 * Maps Integer character IDs to ClientCharacterInfo; the own character is in it too once
	 * addCharacter has run.
	 */
	private final HashMap characters = new HashMap();
	/**
	 * Stays empty with a server, so the NPC loops in serveLocally and dispose do nothing there.
	 */
	private NonPersonCharacterNPC[] npcs = new NonPersonCharacterNPC[0];
	/**
	 * Filled by the stage through addPauseActing; /cancel unpauses every entry and empties the
	 * list.
	 */
	private final List pauseActings = new ArrayList();

	// own movement: accel is the wished direction, rotation and viewRotation in radians per second
	private final Vector3d velocity = new Vector3d();
	/**
	 * The Mover copies accel and rotates the copy by the view each tick, so accel itself holds the
	 * wish relative to the view.
	 */
	private final Vector3d accel = new Vector3d();
	private final Vector3d rotation = new Vector3d();
	private final Vector3d viewRotation = new Vector3d();
	/**
	 * -1 means no target; setTarget updates it together with the name shown by the UI.
	 */
	private int targetID = -1;

	public BrimeTixSession(BrimeTixClientPanel panel, ClientUserInterface ui) {
		this.panel = panel;
		this.ui = ui;
	}

	public ServerLinkInfo getServerLinkInfo() {
		return serverLinkInfo;
	}

	/**
	 * Logs in to the server and enters the area. Failures are reported through the UI.
	 */
	public int startSession(ServerLinkInfo sli) {
		// The session keeps its own ServerLinkInfo set from sli; catchEvent later takes host and
		// port from it for gates that leave them out.
		serverLinkInfo = new ServerLinkInfo();
		serverLinkInfo.set(sli);
		try {
			socket = new Socket();
			// Connecting waits at most 10 seconds; reads during login give up after 60 seconds
			// with a SocketTimeoutException, which is caught below as a failure.
			socket.connect(new InetSocketAddress(sli.getHostName(), sli.getPort()), 10000);
			socket.setSoTimeout(60000);
			in = new DataPackInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataPackOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			// running is set before login because enterArea starts the Mover, whose loop needs it.
			running = true;
			int r = login(sli);
			// Any other code, such as BADPROTOCOL or CANCELED, disposes the session while running
			// is still true, so a QUIT goes out before the socket closes.
			if (r != SUCCESS) {
				dispose();
			}
			return r;
		} catch (Exception e) {
			panel.systemMessage(ui.translate("connection_failed", new String[] { sli.getHostName() + ":" + sli.getPort(), e.toString() }), 0);
			dispose();
			return UserInterface.FAILED;
		}
	}

	/**
	 * Follows the order the server expects: version, ACCEPT, user name, optional password
	 * challenge, AUTHORIZED, login position, map info, own character.
	 */
	private int login(ServerLinkInfo sli) throws Exception {
		VersionInfo vi = new VersionInfo();
		vi.setVersion(BrimeTixClientPanel.getProtocolVersion());
		send(vi.toDataPack());
		DataPack dp = read();
		if (dp.getType() != DataPackManager.ACCEPT) {
			rejected();
			return UserInterface.BADPROTOCOL;
		}
		// The pack after ACCEPT is read and not used.
		read();
		UserIDPass uip = new UserIDPass();
		// Without an ID and password from the panel the login stops with CANCELED.
		if (panel.getCurrentIDPass(uip) != UserInterface.SUCCESS) {
			return UserInterface.CANCELED;
		}
		if (uip.getGuest()) {
			// A guest request goes out before the user name.
			send(new DataPack(DataPackManager.REQUEST_GUESTLOGIN));
		}
		send(DataPackManager.createDataPack(DataPackManager.USERNAME, new int[0], new String[] { uip.getID() }));
		dp = read();
		// The server may skip the password step; if it asks, the answer is the hex MD5 of the
		// UTF-8 password bytes followed by the challenge string's bytes in the platform charset.
		if (dp.getType() == DataPackManager.REQUEST_PASSWORD) {
			byte[] hash = MD5Tool.makeHash(MD5Tool.makeBytes(uip.getPassword()), dp.getStringData(0).getBytes());
			send(DataPackManager.createDataPack(DataPackManager.PASSWORD, new int[0], new String[] { MD5Tool.makeString(hash) }));
			dp = read();
		}
		// Either reply, with or without the password step, must be AUTHORIZED; otherwise the
		// server's error message, if any, is shown.
		if (dp.getType() != DataPackManager.AUTHORIZED) {
			rejected();
			return UserInterface.FAILED;
		}
		// The pack after AUTHORIZED is likewise read and not used.
		read();
		send(DataPackManager.createDataPack(DataPackManager.LOGINPOSITION, new int[0], new String[] { sli.getAreaName(), sli.getLoginPositionName() }));
		MapSourceInfo msi = new MapSourceInfo();
		// Messages that arrive before the map info are shown rather than taken for it.
		msi.setDataPack(readSkippingMessages());
		mapInfo = getMapInfo(msi);
		own = new ClientCharacterInfo();
		own.setCharacterName(uip.getID());
		own.setType(CharacterInfo.PERSONCHARACTER);
		if (ui.getAvatarSourceInfo() != null) {
			own.setAvatarSourceInfo(ui.getAvatarSourceInfo());
		}
		send(own.toDataPack());
		// own is then set from the pack the server answers with, which is where its server-side
		// fields come from.
		own.setDataPack(readSkippingMessages());
		enterArea();
		// The timeout is lifted so the reader thread can wait any time between packs; with 60
		// seconds left in place, a quiet area would end the session as disconnected.
		socket.setSoTimeout(0);
		// The reader starts only after enterArea, so handle always finds the stage and the own
		// character.
		new Thread(this, "BrimeTix session reader").start();
		return SUCCESS;
	}

	private void rejected() throws IOException {
		// Reads one more pack after a refusal and shows it only if it is an ERROR_MESSAGE; other
		// types are dropped.
		DataPack dp = read();
		if (dp.getType() == DataPackManager.ERROR_MESSAGE) {
			panel.systemMessage(dp.getStringData(0), 0);
		}
	}

	private MapInfo getMapInfo(MapSourceInfo msi) throws Exception {
		AMManager am = panel.getAMManager();
		try {
			MapInfo mi = am.getMapInfo(msi);
			// A cached map is used when the server names no version or the same one; for example a
			// server asking for "2" with "1" cached, or a broken cache file, leads to a download
			// and a fresh load.
			if (msi.getVersion().length() == 0 || msi.getVersion().equals(mi.getVersion())) {
				return mi;
			}
		} catch (BrokenFileException e) {
		}
		panel.systemMessage(ui.translate("downloading_map", new String[] { msi.getMapName() }), 0);
		am.downloadMap(msi);
		return am.getMapInfo(msi);
	}

	/**
	 * Shows the map of a local folder with its NPCs, without a server.
	 */
	public int startTestMap(String mapdir) {
		try {
			// in and out stay null here, which makes send route through serveLocally.
			mapInfo = AMManager.loadMapInfo(new File(mapdir).toURI().toURL());
			running = true;
			own = new ClientCharacterInfo();
			// The own character takes ID 0 and the NPCs take 1 to n, so no two IDs clash.
			own.setID(0);
			own.setCharacterName("testmap");
			own.setType(CharacterInfo.PERSONCHARACTER);
			if (ui.getAvatarSourceInfo() != null) {
				own.setAvatarSourceInfo(ui.getAvatarSourceInfo());
			}
			enterArea();
			npcs = mapInfo.getNonPersonCharacterNPCs();
			for (int i = 0; i < npcs.length; i++) {
				npcs[i].getCharacterInfo().setID(i + 1);
				npcs[i].start();
				npcs[i].writeDataPack(DataPackManager.createClientLogin(own));
				// Each new NPC learns of the own character and every earlier NPC, and each earlier
				// NPC learns of it: with NPCs of IDs 1, 2 and 3, NPC 3 is told of 0, 1 and 2, and
				// 1 and 2 are told of 3, so every pair is introduced once.
				for (int j = 0; j < i; j++) {
					npcs[i].writeDataPack(DataPackManager.createClientLogin(npcs[j].getCharacterInfo()));
					npcs[j].writeDataPack(DataPackManager.createClientLogin(npcs[i].getCharacterInfo()));
				}
				// The own view gets the same CLIENT_LOGIN a server would send, so the NPC's avatar
				// goes through addCharacter.
				handle(DataPackManager.createClientLogin(npcs[i].getCharacterInfo()));
				// One reader thread per NPC relays whatever that NPC writes.
				new Thread(new NPCReader(npcs[i]), "BrimeTix local NPC").start();
			}
			return SUCCESS;
		} catch (Exception e) {
			panel.systemMessage(ui.translate("testmap_failed", new String[] { mapdir, e.toString() }), 0);
			dispose();
			return UserInterface.FAILED;
		}
	}

	/**
	 * Builds the stage with the map, the own avatar and the view, and starts the mover.
	 */
	private void enterArea() {
		// Each entry gets a new VirtualUniverse, whose locales dispose removes.
		stage = new SessionStage(new VirtualUniverse());
		BranchGroup map = mapInfo.getScene().getSceneGroup();
		stage.addBranchGraph(map);
		movementAssistance = mapInfo.getMovementAssistance();
		BranchGroup physical = movementAssistance.getBranchGroup();
		// The movement graph is added only when it is a separate branch not yet attached anywhere,
		// so the same graph is never attached twice.
		if (physical != map && physical.getParent() == null) {
			stage.addBranchGraph(physical);
		}
		viewActor = new ViewActor();
		viewActor.setName("ViewActor");
		stage.addActor(viewActor);
		stage.setVisible(viewActor, true);
		// name plates' billboards need a canvas on the view as soon as the stage is live
		setCanvas3D(panel.getCanvas3D());
		stage.start();
		// The own avatar is added after the stage starts, and only then can the view follow it.
		addCharacter(own);
		viewActor.setTarget(own.getAvatar());
		playBGM();
		// The Mover starts last because it reads own's avatar and movementAssistance from its
		// first tick.
		mover = new Thread(new Mover(), "BrimeTix session mover");
		mover.start();
	}

	private void playBGM() {
		Sequencer seq = panel.getSequencer();
		// Without a sequencer or BGM entries nothing plays; only the first entry is played, and a
		// failure is reported without ending the session.
		if (seq == null || mapInfo.getBGMList().isEmpty()) return;
		try {
			if (!seq.isOpen()) seq.open();
			seq.setSequence((javax.sound.midi.Sequence) ((BGMInfo) mapInfo.getBGMList().get(0)).getBGMData());
			seq.start();
		} catch (Exception e) {
			panel.systemMessage("BGM: " + e, 1);
		}
	}

	public void setCanvas3D(Canvas3D canvas) {
		// Adding the same canvas again is skipped, so repeated calls are harmless.
		if (viewActor.getView().indexOfCanvas3D(canvas) < 0) {
			viewActor.getView().addCanvas3D(canvas);
		}
	}

	/**
	 * Reads the server's packs until the connection ends.
	 */
	public void run() {
		try {
			while (running) {
				handle(read());
			}
		} catch (IOException e) {
			// After dispose, closing the socket also ends this loop with an IOException, but
			// running is already false, so no "disconnected" message is shown.
			if (running) {
				panel.systemMessage(ui.translate("disconnected", null), 0);
			}
		}
	}

	private DataPack read() throws IOException {
		while (true) {
			DataPack dp = in.readDataPack();
			// Packs that fail checkDataPack are skipped silently, and reading goes on until a
			// valid one arrives.
			if (DataPackManager.checkDataPack(dp)) return dp;
		}
	}

	/** Reads the next pack, showing the messages that come before it. */
	private DataPack readSkippingMessages() throws IOException {
		while (true) {
			DataPack dp = read();
			if (!showMessage(dp)) return dp;
		}
	}

	private boolean showMessage(DataPack dp) {
		int type = dp.getType();
		// Server, area and error messages are shown and reported as consumed, so handle and
		// readSkippingMessages drop them.
		if (type == DataPackManager.SERVER_MESSAGE || type == DataPackManager.AREA_MESSAGE
			|| type == DataPackManager.ERROR_MESSAGE) {
			panel.systemMessage(dp.getStringData(0), 0);
			return true;
		}
		return false;
	}

	/**
	 * Sends a pack to the server, or in a test map to the local NPCs as the server would.
	 */
	private synchronized void send(DataPack dp) {
		// out is null only in a test map, since only startSession creates it.
		if (out != null) {
			try {
				out.writeDataPack(dp);
				out.flush();
			} catch (IOException e) {
				// A write error is reported rather than thrown, so the Mover and the command that
				// sent keep running.
				panel.systemMessage(e.toString(), 1);
			}
		} else {
			serveLocally(own.getID(), dp);
		}
	}

	/**
	 * In a test map: relays a pack of the character id to the NPCs and to the own view.
	 */
	private void serveLocally(int from, DataPack dp) {
		int type = dp.getType();
		int to = -1;
		if (type == DataPackManager.ONLYTO) {
			to = dp.getIntData(0);
			dp = dp.getDataPackData(0);
		} else if (DataPackManager.isForSelectedOnlyClientData(type)) {
			to = dp.getIntData(0);
		} else if (!DataPackManager.isForClientData(type)) {
			return;
		}
		DataPack cd = DataPackManager.createClientData(from, dp);
		if (from != own.getID() && (to == -1 || to == own.getID())) {
			handle(cd);
		}
		for (int i = 0; i < npcs.length; i++) {
			int id = npcs[i].getCharacterInfo().getID();
			if (id != from && (to == -1 || to == id)) {
				npcs[i].writeDataPack(cd);
			}
		}
	}

	/**
	 * Carries out a pack from the server.
	 */
	private void handle(DataPack dp) {
		// Messages are shown first and need no further handling.
		if (showMessage(dp)) return;
		int type = dp.getType();
		if (type == DataPackManager.CLIENT_LOGIN) {
			ClientCharacterInfo cci = new ClientCharacterInfo();
			// A login carrying the own ID, or one whose pack does not parse, is ignored; the own
			// avatar is already on the stage.
			if (cci.setDataPack(dp.getDataPackData(0)) && cci.getID() != own.getID()) {
				addCharacter(cci);
				panel.systemMessage(ui.translate("login_character", new String[] { cci.getCharacterName() }), 0);
			}
		} else if (type == DataPackManager.CLIENT_QUIT) {
			// An unknown ID does nothing; a departing target is cleared so targetID never names a
			// missing character.
			ClientCharacterInfo cci = (ClientCharacterInfo) characters.remove(Integer.valueOf(dp.getIntData(0)));
			if (cci != null) {
				stage.removeActor(cci.getAvatar());
				panel.systemMessage(ui.translate("logout_character", new String[] { cci.getCharacterName() }), 0);
				if (cci.getID() == targetID) setTarget(null);
			}
		} else if (type == DataPackManager.CLIENT_DATA) {
			ClientCharacterInfo cci = getCharacter(dp.getIntData(0));
			// Data for a character not yet known is dropped.
			if (cci == null) return;
			DataPack[] dps = dp.getDataPackData();
			for (int i = 0; i < dps.length; i++) {
				// One CLIENT_DATA pack can carry several inner packs, applied in order.
				clientData(cci, dps[i]);
			}
		}
	}

	private void clientData(ClientCharacterInfo cci, DataPack dp) {
		// Invalid inner packs are skipped here as well.
		if (!DataPackManager.checkDataPack(dp)) return;
		int type = dp.getType();
		Avatar avatar = cci.getAvatar();
		double[] d = dp.getDoubleData();
		if (type == DataPackManager.MOVE && d.length >= 3) {
			avatar.movePosition(new Vector3d(d[0], d[1], d[2]));
		} else if (type == DataPackManager.TURN) {
			avatar.turnAngle(new Vector3d(d[0], d[1], d[2]));
		} else if (type == DataPackManager.SAY) {
			say(avatar, dp.getStringData(0));
		} else if (type == DataPackManager.TELL) {
			panel.systemMessage(ui.translate("tell_message", new String[] { cci.getCharacterName(), dp.getStringData(0) }), 0);
		} else if (type == DataPackManager.TALK) {
			panel.systemMessage(ui.translate("talk_message", new String[] { cci.getCharacterName() }), 0);
		} else if (type == DataPackManager.AVATARSOURCEINFO) {
			// A new avatar source reloads the avatar at once, downloading it if needed.
			cci.setAvatarSourceInfo(new AvatarSourceInfo(dp));
			loadAvatar(cci);
		} else if (type == DataPackManager.ACTING) {
			acting(avatar, dp);
		} else if (type == DataPackManager.INTERLOCKEDWITH) {
			cci.setInterlockedWith(dp.getIntData(0));
			interlock(cci);
			// With six doubles the interlocked avatar is also placed at the given position and
			// angle.
			if (d.length >= 6) {
				avatar.setPosition(new Vector3d(d[0], d[1], d[2]));
				avatar.setAngle(new Vector3d(d[3], d[4], d[5]));
			}
		} else if (type == DataPackManager.CHARACTERINFO) {
			CharacterInfo ci = new CharacterInfo();
			if (ci.setDataPack(dp)) {
				avatar.movePosition(ci.getPosition());
				avatar.turnAngle(ci.getAngle());
			}
		}
	}

	/**
	 * An ACTING pack holds the actings, each carried out on the avatar.
	 */
	private void acting(Avatar avatar, DataPack dp) {
		// An ACTING pack with string data is itself a single acting; otherwise its nested packs
		// are the actings, and one that fails is reported while the rest still run.
		DataPack[] dps = dp.getStringDataLength() > 0 ? new DataPack[] { dp } : dp.getDataPackData();
		for (int i = 0; i < dps.length; i++) {
			try {
				avatar.interpret(dps[i]);
			} catch (Exception e) {
				panel.systemMessage("acting: " + e, 1);
			}
		}
	}

	private void say(Avatar avatar, String text) {
		// Speech is wrapped as a "say" ACTING pack so it goes through the same path as actings
		// from the server.
		DataPack option = DataPackManager.createDataPack(-1, new int[] { 0, 20, ActSay.SAY }, new String[] { text });
		DataPack dp = DataPackManager.createDataPack(DataPackManager.ACTING, new int[0], new String[] { "say" });
		dp.setDataPackData(new DataPack[] { option });
		acting(avatar, dp);
	}

	private ClientCharacterInfo getCharacter(int id) {
		synchronized (characters) {
			return (ClientCharacterInfo) characters.get(Integer.valueOf(id));
		}
	}

	/**
	 * Puts the character's avatar, with its name plate, on the stage.
	 */
	private void addCharacter(ClientCharacterInfo cci) {
		// The avatar is named IDENTIFIER_HEADER plus the ID, the name by which
		// getAvatarByCharacterName and getActor find it.
		Avatar avatar = cci.checkMode(CharacterInfo.NPC) ? new NonPersonCharacterAvatar() : new PersonCharacterAvatar();
		avatar.setName(DataPackManager.IDENTIFIER_HEADER + cci.getID());
		ClientCharacterInfo old = getCharacter(cci.getID());
		// A second login with the same ID replaces the old avatar on the stage, and the put below
		// replaces its map entry.
		if (old != null) stage.removeActor(old.getAvatar());
		stage.addActor(avatar);
		stage.setVisible(avatar, true);
		cci.setAvatar(avatar);
		avatar.getBranchGroup().setUserData(cci);
		if (!cci.checkMode(CharacterInfo.NONAMEPLATE)) {
			avatar.setNamePlateString(cci.getCharacterName());
			avatar.setNamePlateMode(Avatar.NP_NEAR);
		}
		// The entry is stored before interlock and the loop below, which look characters up by ID.
		synchronized (characters) {
			characters.put(Integer.valueOf(cci.getID()), cci);
		}
		loadAvatar(cci);
		interlock(cci);
		// the characters that arrived before it ride on it now
		Object[] cs = getCharacters();
		for (int i = 0; i < cs.length; i++) {
			if (((ClientCharacterInfo) cs[i]).getInterlockedWith() == cci.getID()) interlock((ClientCharacterInfo) cs[i]);
		}
		// Actings held back for the character are replayed on the new avatar; held packs of other
		// types are ignored.
		DataPack[] held = cci.getHeldData();
		for (int i = 0; i < held.length; i++) {
			if (held[i].getType() == DataPackManager.ACTING) acting(avatar, held[i]);
		}
	}

	private void loadAvatar(ClientCharacterInfo cci) {
		AvatarLoader al = new AvatarLoader(panel.getAMManager(), ui, cci, mapInfo);
		AvatarSourceInfo asi = cci.getAvatarSourceInfo();
		// A web avatar not in the cache, or cached in another version, is downloaded; anything
		// else is loaded directly.
		if (asi.getType() == AvatarSourceInfo.WEB_AVATAR && !isInstalled(asi)) {
			al.downloadAvatar();
		} else {
			al.loadAvatar();
		}
	}

	/** Whether the web avatar is in the cache, in the version asked for. */
	private boolean isInstalled(AvatarSourceInfo asi) {
		try {
			String version = panel.getAMManager().getAvatarGraph(asi).getVersion();
			// An empty requested version accepts any cached one, and any failure to read the cache
			// counts as not installed.
			return asi.getVersion().length() == 0 || asi.getVersion().equals(version);
		} catch (Exception e) {
			return false;
		}
	}

	private void interlock(ClientCharacterInfo cci) {
		// A parent that is not known, such as -1 or one that has not arrived, leaves the avatar
		// unparented until that parent's addCharacter links it.
		ClientCharacterInfo parent = getCharacter(cci.getInterlockedWith());
		if (parent != null) {
			cci.getAvatar().setParentActor(parent.getAvatar(), false);
		} else {
			cci.getAvatar().unsetParentActor(false);
		}
	}

	private void setTarget(ClientCharacterInfo cci) {
		targetID = cci == null ? -1 : cci.getID();
		ui.setTargetedCharacterName(cci == null ? null : cci.getCharacterName());
	}

	/**
	 * Carries out a command of the panel; a line that is no command is said.
	 */
	public void execCommand(String arg) {
		// Commands are ignored before the area is entered and after dispose.
		if (!running || own == null) return;
		// A missing argument throws ArrayIndexOutOfBoundsException and a bad number
		// NumberFormatException; both are RuntimeExceptions, caught below and shown as an invalid
		// command.
		String[] args = arg.trim().split("\\s+");
		try {
			if (!arg.startsWith("/")) {
				if (arg.trim().length() == 0) return;
				send(DataPackManager.createDataPack(DataPackManager.SAY, new int[0], new String[] { arg }));
				// The own avatar speaks at once; serveLocally never hands the own pack back to the
				// own view.
				say(own.getAvatar(), arg);
			} else if (args[0].startsWith("/velocity_")) {
				// The last character picks the axis: "/velocity_x 2" sets accel.x to 2, and
				// "/rotation_y 90" sets rotation.y to about 1.571 radians per second; an unknown
				// suffix changes nothing.
				setAxis(accel, args[0], Double.parseDouble(args[1]));
			} else if (args[0].startsWith("/rotation_")) {
				setAxis(rotation, args[0], Math.toRadians(Double.parseDouble(args[1])));
			} else if (args[0].startsWith("/viewrot_")) {
				setAxis(viewRotation, args[0], Math.toRadians(Double.parseDouble(args[1])));
			} else if (args[0].equals("/view_home")) {
				viewActor.setViewHome();
			} else if (args[0].equals("/view_mode")) {
				viewActor.setViewMode(mode(args[1]));
			} else if (args[0].equals("/move_mode")) {
				viewActor.setMoveMode(mode(args[1]));
			} else if (args[0].equals("/front_clip_distance")) {
				viewActor.setFrontClipDistance(Double.parseDouble(args[1]));
			} else if (args[0].equals("/back_clip_distance")) {
				viewActor.setBackClipDistance(Double.parseDouble(args[1]));
			} else if (args[0].equals("/fps")) {
				double fps = Double.parseDouble(args[1]);
				// !(fps > 0) also rejects NaN; for example 25 gives a minimum frame cycle of 40
				// ms.
				if (!(fps > 0)) throw new IllegalArgumentException(args[1]);
				viewActor.getView().setMinimumFrameCycleTime((long) (1000 / fps));
			} else if (args[0].equals("/target") && args.length > 1) {
				// An unknown ID gives null from getCharacter, which clears the target.
				setTarget(getCharacter(Integer.parseInt(args[1])));
			} else if (args[0].equals("/target")) {
				// Without an ID, the UI is offered every other targetable character, each entry
				// running "/target" with that character's ID.
				CommandList cl = new CommandList();
				Object[] cs = getCharacters();
				for (int i = 0; i < cs.length; i++) {
					ClientCharacterInfo cci = (ClientCharacterInfo) cs[i];
					if (cci != own && !cci.checkMode(CharacterInfo.NONTARGETABLE)) {
						cl.addCommand(cci.getCharacterName(), "/target " + cci.getID());
					}
				}
				ui.setCommandList(cl);
			} else if (args[0].equals("/cancel")) {
				ui.setCommandList(null);
				for (int i = 0; i < pauseActings.size(); i++) {
					((PauseActing) pauseActings.get(i)).unpause();
				}
				pauseActings.clear();
			} else if (args[0].equals("/pick")) {
				// TALK goes out only while the target still exists.
				if (getCharacter(targetID) != null) {
					send(DataPackManager.createDataPack(DataPackManager.TALK, new int[] { targetID }, new String[0]));
				}
			} else if (args[0].equals("/pick_point")) {
				pickPoint(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
			} else if (args[0].equals("/change_avatar")) {
				AvatarSourceInfo asi = new AvatarSourceInfo();
				// Any type other than "WEB" gives a local avatar.
				asi.setType(args[1].equals("WEB") ? AvatarSourceInfo.WEB_AVATAR : AvatarSourceInfo.LOCAL_AVATAR);
				asi.setPath(args[2]);
				asi.setAvatarName(args[3]);
				own.setAvatarSourceInfo(asi);
				loadAvatar(own);
				send(asi.toDataPack());
			} else if (args[0].equals("/setposition")) {
				// The Mover keeps a position set this way rather than overwriting it.
				own.getAvatar().setPosition(new Vector3d(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3])));
			} else if (args[0].equals("/setangle")) {
				own.getAvatar().setAngle(new Vector3d(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3])));
			} else {
				panel.systemMessage(ui.translate("unknown_command", new String[] { args[0] }), 0);
			}
		} catch (RuntimeException e) {
			panel.systemMessage(ui.translate("invalid_command", new String[] { arg }), 0);
		}
	}

	private static void setAxis(Vector3d v, String command, double value) {
		char axis = command.charAt(command.length() - 1);
		if (axis == 'x') v.x = value;
		else if (axis == 'y') v.y = value;
		else if (axis == 'z') v.z = value;
	}

	/**
	 * Names match case-insensitively, so "pursuit" gives PURSUIT; other text is parsed as a
	 * number, so "3" gives 3 and "far" throws.
	 */
	private static int mode(String name) {
		String[] names = { "NONE", "FIXED", "PURSUIT", "FIRSTPERSON", "TARGET", "VIEW" };
		int[] modes = { ViewActor.NONE, ViewActor.FIXED, ViewActor.PURSUIT, ViewActor.FIRSTPERSON, ViewActor.TARGET, ViewActor.VIEW };
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name)) return modes[i];
		}
		return Integer.parseInt(name);
	}

	private Object[] getCharacters() {
		synchronized (characters) {
			// A snapshot array lets callers iterate without holding the lock while the reader
			// thread changes the map.
			return characters.values().toArray();
		}
	}

	/**
	 * Targets the avatar nearest to the ray through the canvas point.
	 */
	private void pickPoint(int x, int y) {
		PickCanvas pc = new PickCanvas(panel.getCanvas3D(), stage);
		pc.setTolerance(0);
		pc.setShapeLocation(x, y);
		Point3d origin = new Point3d();
		Vector3d dir = new Vector3d();
		((PickRay) pc.getPickShape()).get(origin, dir);
		dir.normalize();
		ClientCharacterInfo best = null;
		double bestDistance = Double.MAX_VALUE;
		Object[] cs = getCharacters();
		for (int i = 0; i < cs.length; i++) {
			ClientCharacterInfo cci = (ClientCharacterInfo) cs[i];
			if (cci == own || cci.checkMode(CharacterInfo.NONTARGETABLE)) continue;
			Avatar a = cci.getAvatar();
			Vector3d p = a.getAbsolutePosition();
			p.y += a.getNamePlatePosition() / 2;
			p.sub(origin);
			Vector3d c = new Vector3d();
			c.cross(p, dir);
			double radius = Math.max(0.5, a.getNamePlatePosition() / 2);
			if (p.dot(dir) > 0 && c.length() < radius && c.length() < bestDistance) {
				bestDistance = c.length();
				best = cci;
			}
		}
		if (best != null) setTarget(best);
	}

	/**
	 * Ends the session: QUIT, the connection closed, the threads and NPCs stopped, the stage
	 * taken down.
	 */
	public void dispose() {
		// running is cleared first so every loop stops; a QUIT goes out only if the session was
		// running and connected, so a second dispose sends none.
		boolean wasRunning = running;
		running = false;
		if (out != null && wasRunning) {
			send(new DataPack(DataPackManager.QUIT));
		}
		try {
			// Closing the socket also unblocks the reader thread's pending read.
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
		for (int i = 0; i < npcs.length; i++) {
			npcs[i].dispose();
		}
		try {
			// Waits up to two seconds for the Mover, but not when dispose runs on the Mover
			// itself.
			if (mover != null && mover != Thread.currentThread()) mover.join(2000);
		} catch (InterruptedException e) {
		}
		if (stage != null) {
			stage.dispose();
			stage.getVirtualUniverse().removeAllLocales();
		}
	}

	/**
	 * Moves and turns the own avatar along the ground, turns the view, and sends MOVE and TURN
	 * on the update interval.
	 */
	class Mover implements Runnable {
		/**
		 * Measures the time between ticks, so a 50 ms sleep gives interval 0.05, and hands it to
		 * turn and move with the current vectors.
		 */
		public void run() {
			long last = System.currentTimeMillis();
			long lastUpdate = 0;
			Vector3d sentPosition = new Vector3d(own.getPosition());
			Vector3d sentAngle = new Vector3d(own.getAngle());
			while (running) {
				try {
					Thread.sleep(panel.getMoverInterval());
				} catch (InterruptedException e) {
				}
				long now = System.currentTimeMillis();
				double interval = (now - last) / 1000.0;
				last = now;
				Avatar avatar = own.getAvatar();
				Vector3d angle = avatar.getAngle();
				movementAssistance.turn(interval, angle, rotation);
				// The angle passed to turn is applied to the avatar only while some rotation is
				// set.
				if (!rotation.equals(new Vector3d())) avatar.turnAngle(angle);
				// A copy is rotated into the view's direction, so accel stays as set by the
				// commands.
				Vector3d a = new Vector3d(accel);
				viewActor.rotateMoveVector(a);
				Vector3d before = avatar.getPosition();
				Vector3d position = new Vector3d(before);
				movementAssistance.move(interval, position, velocity, a);
				// a position set meanwhile (a teleporter, /setposition) is kept
				if (!position.equals(before) && before.equals(avatar.getPosition())) avatar.movePosition(position);
				if (viewRotation.length() > 0) viewActor.rotateView(interval, viewRotation);
				viewActor.update();
				// lastUpdate starts at 0, so the first tick sends; after that MOVE and TURN go out
				// at most once per update interval and only if changed since last sent, each
				// carrying the interval in ms as int data.
				if (now - lastUpdate >= panel.getUpdateInterval()) {
					lastUpdate = now;
					if (!position.equals(sentPosition)) {
						sentPosition.set(position);
						DataPack dp = DataPackManager.createDataPack(DataPackManager.MOVE, new int[] { (int) panel.getUpdateInterval() }, new String[0]);
						dp.setDoubleData(new double[] { position.x, position.y, position.z });
						send(dp);
					}
					if (!angle.equals(sentAngle)) {
						sentAngle.set(angle);
						DataPack dp = DataPackManager.createDataPack(DataPackManager.TURN, new int[] { (int) panel.getUpdateInterval() }, new String[0]);
						dp.setDoubleData(new double[] { angle.x, angle.y, angle.z });
						send(dp);
					}
				}
			}
		}
	}

	/**
	 * In a test map: what a local NPC sends is served as the server would.
	 */
	class NPCReader implements Runnable {
		private final NonPersonCharacterNPC npc;

		NPCReader(NonPersonCharacterNPC npc) {
			this.npc = npc;
		}

		public void run() {
			try {
				// Ends silently on an IOException from the NPC.
				while (running) {
					serveLocally(npc.getCharacterInfo().getID(), npc.readDataPack());
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The stage of the area: finds avatars for the actings and shows their events.
	 */
	class SessionStage extends Stage implements BrimeTixStage {
		SessionStage(VirtualUniverse vu) {
			super(vu);
		}

		public Avatar getAvatarByCharacterName(String name) {
			// Names starting with IDENTIFIER_HEADER are looked up as actor names; others are
			// matched against character names, and with two characters of one name the HashMap's
			// order decides which is returned.
			if (name.startsWith(DataPackManager.IDENTIFIER_HEADER)) {
				Actor a = getActor(name);
				return a instanceof Avatar ? (Avatar) a : null;
			}
			Object[] cs = getCharacters();
			for (int i = 0; i < cs.length; i++) {
				ClientCharacterInfo cci = (ClientCharacterInfo) cs[i];
				if (name.equals(cci.getCharacterName())) return cci.getAvatar();
			}
			return null;
		}

		public Avatar getAvatarByID(int id) {
			ClientCharacterInfo cci = getCharacter(id);
			return cci == null ? null : cci.getAvatar();
		}

		public Avatar getLeadingCharacter() {
			// null until the own character exists.
			return own == null ? null : own.getAvatar();
		}

		public void addPauseActing(PauseActing pa) {
			pauseActings.add(pa);
		}

		/**
		 * String 0 names the actor and string 1 the event; the first nested pack is the event's
		 * data.
		 */
		public void catchEvent(DataPack datapack) {
			String[] sd = datapack.getStringData();
			DataPack payload = datapack.getDataPackData(0);
			Avatar avatar = (Avatar) getActor(sd[0]);
			ClientCharacterInfo cci = avatar == null ? null : getCharacter(avatar.getID());
			if (sd[1].equals("enterGate")) {
				ServerLinkInfo sli = new ServerLinkInfo();
				sli.setDataPack(payload);
				// A gate without a host keeps the current server's host, or localhost in a test
				// map; port -1 keeps the current port when connected.
				if (sli.getHostName().length() == 0) sli.setHostName(serverLinkInfo == null ? "localhost" : serverLinkInfo.getHostName());
				if (sli.getPort() == -1 && serverLinkInfo != null) sli.setPort(serverLinkInfo.getPort());
				final String command = "/connect " + sli.getHostName() + " " + sli.getPort() + " " + sli.getAreaName() + " " + sli.getLoginPositionName();
				// The /connect command is queued to the Swing event thread rather than run inside
				// the stage's event handling.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						panel.execCommand(command);
					}
				});
			} else if (payload.getStringDataLength() > 0 && cci != null) {
				panel.systemMessage(ui.translate("say_message", new String[] { cci.getCharacterName(), payload.getStringData(0) }), 0);
			}
		}
	}
}
