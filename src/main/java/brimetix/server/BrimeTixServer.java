/*
 * Runs the chat server: it reads its configuration and the list of reserved names, starts the NPCs
 * of each area that has map data, then accepts TCP connections. Every connection and NPC gets a
 * ChatClient thread that reads packs and feeds them as ClientEvents into the synchronized
 * handleEvent. Until a client is in an area, handleEvent steps it through the log-in stages in the
 * order VERSION, USERNAME, PASSWORD (only for reserved names), LOGINPOSITION, CHARACTERINFO. After
 * that, its packs are relayed to the others in the same area. The clients list and nextID are
 * shared by all threads and are only touched under the server's monitor.
 */
package brimetix.server;

import datapack.DataPack;
import datapack.DataPackInputStream;
import datapack.DataPackOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3d;

import brimetix.clientpanel.BrimeTixClientPanel;
import brimetix.common.AvatarSourceInfo;
import brimetix.common.CharacterInfo;
import brimetix.common.ClientFace;
import brimetix.common.DataPackManager;
import brimetix.common.L3CCUI;
import brimetix.common.XMLConverter;
import brimetix.common.npc.NonPersonCharacterNPC;
import brimetix.optpack.OptPack;

/**
 * The chat server. Its files live in &lt;workdir&gt;/server: ServerConfigurationInfo.xml,
 * L3DCAuthenticator.xml and one folder per area under mifs/ holding MapInfoForServer.xml.
 */
public class BrimeTixServer {
	public static final String CONFIGURATION_FILE = "ServerConfigurationInfo.xml";
	public static final String AUTHENTICATOR_FILE = "L3DCAuthenticator.xml";
	public static final String MIFS_DIR = "mifs";

	// log-in steps of a ChatClient
	private static final int VERSION = 0;
	/**
	 * The steps only move forward, and login() ignores any pack whose type does not match the
	 * current step.
	 */
	private static final int USERNAME = 1;
	private static final int PASSWORD = 2;
	private static final int LOGINPOSITION = 3;
	private static final int CHARACTERINFO = 4;
	private static final int INAREA = 5;

	/**
	 * <workdir>/server, which holds the configuration, the authenticator file and the mifs folder.
	 */
	private final File serverDir;
	private final L3CCUI ui = new L3CCUI();
	private final MIFSManager mifsManager;
	private ServerConfigurationInfo config;
	private L3DCAuthenticator authenticator;
	private ServerSocket serverSocket;
	/**
	 * Holds only the clients that have entered an area, NPCs included, so lookups by name or ID
	 * and the user count never see a connection that is still logging in.
	 */
	private final List clients = new ArrayList();
	/**
	 * IDs come from one counter shared by NPCs and users: with two NPCs in open(), they get 1 and
	 * 2, and the first authorized user gets 3.
	 */
	private int nextID = 1;

	public BrimeTixServer(File workdir) {
		serverDir = new File(workdir, "server");
		// The OptPack is unpacked only when the server folder is missing, so files already in
		// place are never overwritten.
		if (!serverDir.exists()) {
			workdir.mkdirs();
			OptPack.unpackOptPack(OptPack.SERVER, workdir);
		}
		mifsManager = new MIFSManager(new File(serverDir, MIFS_DIR).getPath(), ui);
	}

	/**
	 * Reads the configuration, starts each area's NPCs and serves connections until the socket
	 * is closed.
	 */
	public void startServerProcess() {
		// If open() fails, serve() is never reached, because it depends on the listening socket
		// that open() creates.
		try {
			open();
		} catch (Exception e) {
			ui.outputMessage("Server can not start: " + e);
			return;
		}
		serve();
	}

	/**
	 * Reads the files, starts the NPCs and opens the listening socket.
	 */
	void open() throws Exception {
		config = ServerXMLConverter.createServerConfigurationInfo(
			XMLConverter.readXML(new File(serverDir, CONFIGURATION_FILE)));
		authenticator = ServerXMLConverter.createL3DCAuAuthenticator(
			XMLConverter.readXML(new File(serverDir, AUTHENTICATOR_FILE)));
		String[] areas = config.getAreaNames();
		for (int i = 0; i < areas.length; i++) {
			AreaInfo ai = config.getAreaInfo(areas[i]);
			MapInfoForServer mifs = mifsManager.getMapInfoForServer(areas[i]);
			// An area without map data is skipped, so its AreaInfo keeps no MapSourceInfo, and
			// log-ins that ask for it fall back to the default area.
			if (mifs == null) {
				ui.outputMessage("Area " + areas[i] + " has no MapInfoForServer.xml");
				continue;
			}
			ai.setMapSourceInfo(mifs.getMapSourceInfo());
			ai.setLoginPositionInfo(mifs.getLoginPositionInfo());
			NonPersonCharacterNPC[] npcs = mifsManager.getNonPersonCharacterNPCs(areas[i]);
			for (int j = 0; j < npcs.length; j++) {
				startNPC(npcs[j], areas[i]);
			}
		}
		serverSocket = new ServerSocket(config.getPort());
		ui.outputMessage("BrimeTix server listens on port " + serverSocket.getLocalPort());
	}

	void serve() {
		// Closing the socket from close() makes accept() throw; the exception is reported, and the
		// loop then ends on the isClosed check.
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				SocketClientFace face = new SocketClientFace(socket);
				// start() returning false means the streams could not be opened; no ChatClient is
				// made for such a socket.
				if (face.start()) {
					new ChatClient(face, false).start();
				}
			} catch (IOException e) {
				ui.outputMessage("accept: " + e, 2);
			}
		}
	}

	int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Stops listening and closes every connection and NPC.
	 */
	void close() throws IOException {
		serverSocket.close();
		// The list is copied under the monitor and disposed outside it, because the client threads
		// that end call the synchronized handleEvent and remove themselves from the list.
		Object[] cs;
		synchronized (this) {
			cs = clients.toArray();
		}
		for (int i = 0; i < cs.length; i++) {
			((ChatClient) cs[i]).face.dispose();
		}
	}

	/**
	 * Synchronized because it uses nextID and, through enterArea, the clients list. The NPC enters
	 * its area before its thread starts, so it is already INAREA when its first packs arrive and
	 * they are relayed at once.
	 */
	private synchronized void startNPC(NonPersonCharacterNPC npc, String area) {
		npc.getCharacterInfo().setID(nextID++);
		npc.setAreaName(area);
		npc.start();
		ChatClient cc = new ChatClient(npc, true);
		enterArea(cc);
		cc.start();
	}

	/**
	 * Fetches &lt;path&gt;/&lt;mapname&gt;.mifs.jar into the area's folder and points its
	 * MapSourceInfo at the path.
	 */
	public void downloadMapInfoForServer(String areaname, String path, String mapname) {
		try {
			new File(serverDir, MIFS_DIR).mkdirs();
			mifsManager.downloadMapInfoForServer(areaname, path, mapname);
			ui.outputMessage("MapInfoForServer of " + areaname + " is installed.");
		} catch (Exception e) {
			ui.outputMessage("Downloading MapInfoForServer failed: " + e);
		}
	}

	/**
	 * The one place where the log-in and relaying of every client happen.
	 */
	synchronized void handleEvent(ClientEvent ce) {
		ChatClient cc = ce.getChatClient();
		if (ce.getEvent() == ClientEvent.CONNECTED) {
			ui.outputMessage("connected: " + cc, 1);
		} else if (ce.getEvent() == ClientEvent.DISCONNECTED) {
			// remove returns true only for a client that had entered an area, so CLIENT_QUIT goes
			// out only to areas that were told of its log-in. The face is disposed in every case.
			if (clients.remove(cc)) {
				ui.outputMessage("logout: " + cc, 1);
				sendToArea(cc, DataPackManager.createDataPack(DataPackManager.CLIENT_QUIT, new int[] { cc.getID() }, new String[0]));
			}
			cc.face.dispose();
		} else if (ce.getEvent() == ClientEvent.LOGINFAILED) {
			ui.outputMessage("login failed: " + cc, 1);
		} else if (ce.getEvent() == ClientEvent.LOGIN) {
			ui.outputMessage("login: " + cc, 1);
		} else if (ce.getEvent() == ClientEvent.DATAPACK) {
			DataPack dp = ce.getDataPack();
			ui.outputMessage(cc + " sends " + dp, 5);
			if (cc.state == INAREA) {
				relay(cc, dp);
			} else {
				login(cc, dp);
			}
		}
	}

	private void login(ChatClient cc, DataPack dp) {
		int type = dp.getType();
		CharacterInfo ci = cc.face.getCharacterInfo();
		// Any version text other than the exact protocol string is refused.
		if (cc.state == VERSION && type == DataPackManager.VERSIONINFO) {
			if (!dp.getStringData(0).equals(BrimeTixClientPanel.getProtocolVersion())) {
				refuse(cc, "Protocol version " + dp.getStringData(0) + " is not supported. This server speaks "
					+ BrimeTixClientPanel.getProtocolVersion() + ".");
				return;
			}
			cc.state = USERNAME;
			cc.face.writeDataPack(new DataPack(DataPackManager.ACCEPT));
			cc.face.writeDataPack(new DataPack(DataPackManager.REQUEST_USERNAME));
		} else if (cc.state == USERNAME && type == DataPackManager.REQUEST_GUESTLOGIN) {
			cc.guest = true;
		} else if (cc.state == USERNAME && type == DataPackManager.USERNAME) {
			String name = dp.getStringData(0);
			ci.setCharacterName(name);
			// The name is compared only against clients already in an area; with a limit of 10 and
			// 10 users in areas, the next user is refused, while NPCs do not count.
			if (getClientByName(name) != null) {
				refuse(cc, name + " is already logged in.");
			} else if (countUsers() >= config.getMaxClients()) {
				refuse(cc, "The server is full.");
			} else if (authenticator.isReserved(name)) {
				if (cc.guest) {
					refuse(cc, name + " is a reserved name.");
					return;
				}
				// The random hex nonce is sent with REQUEST_PASSWORD and is handed back to
				// authorize() along with the client's answer, so the answer is checked against
				// this log-in's key.
				cc.key = Long.toHexString(new SecureRandom().nextLong());
				cc.state = PASSWORD;
				cc.face.writeDataPack(DataPackManager.createDataPack(DataPackManager.REQUEST_PASSWORD, new int[0], new String[] { cc.key }));
			} else {
				authorized(cc);
			}
		} else if (cc.state == PASSWORD && type == DataPackManager.PASSWORD) {
			if (authenticator.authorize(ci, dp.getStringData(0), cc.key)) {
				authorized(cc);
			} else {
				refuse(cc, "Wrong password for " + ci.getCharacterName() + ".");
			}
		} else if (cc.state == LOGINPOSITION && type == DataPackManager.LOGINPOSITION) {
			String area = dp.getStringData(0);
			AreaInfo ai = config.getAreaInfo(area);
			// An unknown area, or one without a map, falls back to the default area; only if that
			// one also has no map is the client refused.
			if (ai == null || ai.getMapSourceInfo() == null) {
				area = config.getDefaultAreaName();
				ai = config.getAreaInfo(area);
			}
			if (ai.getMapSourceInfo() == null) {
				refuse(cc, "Area " + area + " has no map.");
				return;
			}
			cc.face.setAreaName(area);
			NamedPosition[] nps = ai.getLoginPositionInfo().getNamedPositions();
			NamedPosition np = ai.getLoginPositionInfo().getNamedPosition(dp.getStringData(1));
			// The login position is chosen in this order: the named position if it exists, else
			// the area's first position, else a new NamedPosition.
			cc.position = np != null ? np : nps.length > 0 ? nps[0] : new NamedPosition();
			cc.state = CHARACTERINFO;
			cc.face.writeDataPack(ai.getMapSourceInfo().toDataPack());
			List l = config.getLoginMessageList();
			for (int i = 0; i < l.size(); i++) {
				cc.face.writeDataPack(DataPackManager.createDataPack(DataPackManager.SERVER_MESSAGE, new int[0], new String[] { (String) l.get(i) }));
			}
			l = ai.getAreaMessageList();
			for (int i = 0; i < l.size(); i++) {
				cc.face.writeDataPack(DataPackManager.createDataPack(DataPackManager.AREA_MESSAGE, new int[0], new String[] { (String) l.get(i) }));
			}
		} else if (cc.state == CHARACTERINFO && type == DataPackManager.CHARACTERINFO) {
			CharacterInfo sent = new CharacterInfo();
			// A CHARACTERINFO pack that does not parse is ignored, and the client stays in this
			// step.
			if (!sent.setDataPack(dp)) return;
			ci.setType(CharacterInfo.PERSONCHARACTER);
			ci.setAvatarSourceInfo(sent.getAvatarSourceInfo());
			// The client keeps only its avatar; position and angle come from the server's chosen
			// login position and are copied into new vectors.
			ci.setPosition(new Vector3d(cc.position.getPosition()));
			ci.setAngle(new Vector3d(cc.position.getAngle()));
			ChatClient parent = getClientByName(cc.position.getInterlockedWith());
			// The interlock parent is looked up by name among clients in areas and counts only if
			// it is in the same area; otherwise -1 is stored.
			ci.setInterlockedWith(parent != null && parent.face.getAreaName().equals(cc.face.getAreaName()) ? parent.getID() : -1);
			// The client gets its own CharacterInfo before enterArea sends it the CLIENT_LOGIN
			// packs of the others.
			cc.face.writeDataPack(ci.toDataPack());
			enterArea(cc);
		}
	}

	private void authorized(ChatClient cc) {
		cc.face.getCharacterInfo().setID(nextID++);
		cc.state = LOGINPOSITION;
		cc.face.writeDataPack(new DataPack(DataPackManager.AUTHORIZED));
		cc.face.writeDataPack(DataPackManager.createDataPack(DataPackManager.UID, new int[] { cc.getID() }, new String[0]));
		// This call runs inside handleEvent and takes the same monitor again, which Java's
		// reentrant locks allow.
		handleEvent(new ClientEvent(cc, ClientEvent.LOGIN));
	}

	private void refuse(ChatClient cc, String message) {
		cc.face.writeDataPack(new DataPack(DataPackManager.REJECT));
		cc.face.writeDataPack(DataPackManager.createDataPack(DataPackManager.ERROR_MESSAGE, new int[0], new String[] { message }));
		((SocketClientFace) cc.face).closeAfterSending();
		handleEvent(new ClientEvent(cc, ClientEvent.LOGINFAILED));
	}

	/**
	 * Shows everyone in the area to the newcomer and the newcomer to everyone.
	 */
	private void enterArea(ChatClient cc) {
		// The newcomer is only added after the loop and the broadcast, so it is never sent its own
		// log-in.
		for (int i = 0; i < clients.size(); i++) {
			ChatClient other = (ChatClient) clients.get(i);
			if (other.face.getAreaName().equals(cc.face.getAreaName())) {
				cc.face.writeDataPack(DataPackManager.createClientLogin(other.face.getCharacterInfo()));
			}
		}
		sendToArea(cc, DataPackManager.createClientLogin(cc.face.getCharacterInfo()));
		clients.add(cc);
		cc.state = INAREA;
	}

	private void relay(ChatClient cc, DataPack dp) {
		int type = dp.getType();
		CharacterInfo ci = cc.face.getCharacterInfo();
		// The server keeps its copy of the sender's CharacterInfo up to date before relaying, so
		// later newcomers get the current position, angle and avatar from enterArea.
		if (DataPackManager.isForClientData(type)) {
			double[] d = dp.getDoubleData();
			// MOVE needs at least three doubles, for x, y and z; INTERLOCKEDWITH carries position
			// and angle only when it has six.
			if (type == DataPackManager.MOVE && d.length >= 3) {
				ci.setPosition(new Vector3d(d[0], d[1], d[2]));
			} else if (type == DataPackManager.TURN) {
				ci.setAngle(new Vector3d(d[0], d[1], d[2]));
			} else if (type == DataPackManager.INTERLOCKEDWITH) {
				if (dp.getIntDataLength() > 0) ci.setInterlockedWith(dp.getIntData(0));
				if (d.length >= 6) {
					ci.setPosition(new Vector3d(d[0], d[1], d[2]));
					ci.setAngle(new Vector3d(d[3], d[4], d[5]));
				}
			} else if (type == DataPackManager.AVATARSOURCEINFO) {
				ci.setAvatarSourceInfo(new AvatarSourceInfo(dp));
			} else if (type == DataPackManager.CHARACTERINFO) {
				CharacterInfo sent = new CharacterInfo();
				if (!sent.setDataPack(dp)) return;
				ci.setPosition(sent.getPosition());
				ci.setAngle(sent.getAngle());
				ci.setAvatarSourceInfo(sent.getAvatarSourceInfo());
			}
			sendToArea(cc, DataPackManager.createClientData(cc.getID(), dp));
		} else if (DataPackManager.isForSelectedOnlyClientData(type)) {
			// The receiver ID is the pack's first int. sendTo drops the pack when that ID is
			// unknown or belongs to another area.
			sendTo(cc, dp.getIntData(0), DataPackManager.createClientData(cc.getID(), dp));
		} else if (type == DataPackManager.ONLYTO && dp.getIntDataLength() > 0 && dp.getDataPackDataLength() > 0) {
			sendTo(cc, dp.getIntData(0), DataPackManager.createClientData(cc.getID(), dp.getDataPackData(0)));
		} else if (type == DataPackManager.KICK) {
			// A kick needs HASKICK on the sender and no NONKICKABLE on the target. Disposing the
			// target ends its read loop, which then raises DISCONNECTED.
			ChatClient target = getClientByID(dp.getIntData(0));
			if (target != null && ci.checkMode(CharacterInfo.HASKICK)
				&& !target.face.getCharacterInfo().checkMode(CharacterInfo.NONKICKABLE)) {
				ui.outputMessage(cc + " kicks " + target, 1);
				target.face.dispose();
			}
		} else if (type == DataPackManager.QUIT) {
			// Disposing ends this client's read loop, and its DISCONNECTED event then sends
			// CLIENT_QUIT to the area.
			cc.face.dispose();
		}
	}

	private void sendTo(ChatClient from, int id, DataPack dp) {
		ChatClient target = getClientByID(id);
		if (target != null && target.face.getAreaName().equals(from.face.getAreaName())) {
			target.face.writeDataPack(dp);
		}
	}

	private void sendToArea(ChatClient from, DataPack dp) {
		for (int i = 0; i < clients.size(); i++) {
			ChatClient other = (ChatClient) clients.get(i);
			if (other != from && other.face.getAreaName().equals(from.face.getAreaName())) {
				other.face.writeDataPack(dp);
			}
		}
	}

	private ChatClient getClientByName(String name) {
		for (int i = 0; i < clients.size(); i++) {
			ChatClient cc = (ChatClient) clients.get(i);
			if (cc.face.getCharacterInfo().getCharacterName().equals(name)) return cc;
		}
		return null;
	}

	private ChatClient getClientByID(int id) {
		for (int i = 0; i < clients.size(); i++) {
			ChatClient cc = (ChatClient) clients.get(i);
			if (cc.getID() == id) return cc;
		}
		return null;
	}

	private int countUsers() {
		int n = 0;
		for (int i = 0; i < clients.size(); i++) {
			if (!((ChatClient) clients.get(i)).npc) n++;
		}
		return n;
	}

	/**
	 * A connection or an NPC: reads its packs and raises them as ClientEvents.
	 */
	class ChatClient implements Runnable {
		final ClientFace face;
		final boolean npc;
		/**
		 * The state is read and written only inside handleEvent, under the server's monitor.
		 */
		int state = VERSION;
		boolean guest;
		String key;
		NamedPosition position;

		ChatClient(ClientFace face, boolean npc) {
			this.face = face;
			this.npc = npc;
		}

		void start() {
			new Thread(this, "BrimeTix ChatClient").start();
		}

		int getID() {
			return face.getCharacterInfo().getID();
		}

		public void run() {
			// CONNECTED, then DATAPACK for each pack that passes checkDataPack, then DISCONNECTED.
			// DISCONNECTED is raised whether the loop ends by dispose or by an exception, such as
			// a read on a closed socket.
			handleEvent(new ClientEvent(this, ClientEvent.CONNECTED));
			try {
				while (face.isEstablish()) {
					DataPack dp = face.readDataPack();
					if (DataPackManager.checkDataPack(dp)) {
						handleEvent(new ClientEvent(this, ClientEvent.DATAPACK, dp));
					}
				}
			} catch (Exception e) {
				ui.outputMessage(this + ": " + e, 3);
			}
			handleEvent(new ClientEvent(this, ClientEvent.DISCONNECTED));
		}

		public String toString() {
			return getID() + ":" + face.getCharacterInfo().getCharacterName();
		}
	}

	/**
	 * A ClientFace on a TCP connection.
	 */
	static class SocketClientFace extends ClientFace {
		/**
		 * The pack is compared by identity, so only this instance, queued by closeAfterSending,
		 * triggers dispose in flushDataPack.
		 */
		private static final DataPack CLOSE = new DataPack();
		private final Socket socket;
		private DataPackInputStream in;
		private DataPackOutputStream out;
		/**
		 * Volatile because dispose() clears it from other threads while the ChatClient thread
		 * reads it in its loop.
		 */
		private volatile boolean establish;

		SocketClientFace(Socket socket) {
			this.socket = socket;
		}

		protected boolean init() {
			try {
				in = new DataPackInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataPackOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				establish = true;
			} catch (IOException e) {
				establish = false;
			}
			return establish;
		}

		public DataPack readDataPack() throws IOException {
			return in.readDataPack();
		}

		public boolean isEstablish() {
			return establish;
		}

		protected void flushDataPack(DataPack datapack) throws IOException {
			if (datapack == CLOSE) {
				dispose();
				return;
			}
			out.writeDataPack(datapack);
			out.flush();
		}

		/**
		 * Closes the connection once the packs written before are sent.
		 */
		void closeAfterSending() {
			writeDataPack(CLOSE);
		}

		public void dispose() {
			// The flag is cleared first so that the read loop stops; closing the socket makes a
			// blocked readDataPack throw.
			establish = false;
			try {
				socket.close();
			} catch (IOException e) {
			}
			// wakes the flusher so that it ends
			writeDataPack(new DataPack());
		}
	}
}
