/*
 * Finds and installs a character's avatar model. downloadAvatar runs the work on a new thread,
 * fetching the source through AMManager before falling through to the load step, while loadAvatar
 * runs only the load step on the caller's thread. The load step gets a graph for the source and
 * map, warns on a version mismatch, and falls back to the default graph on failure. It then sets
 * pickability from the COLLIDABLE mode and installs the graph on the character's avatar.
 */
package brimetix.clientpanel;

import com.sun.j3d.utils.picking.PickTool;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;

import brimetix.common.AvatarSourceInfo;
import brimetix.common.BrimeTix;
import brimetix.common.CharacterInfo;

/**
 * アバターのロード・ダウンロード用スレッド
 */
class AvatarLoader implements Runnable {

	private int LOAD = 0;

	private int DOWNLOAD = 1;

	/**
	 * Written before run starts and again inside the download step; the object shares it with any
	 * thread it starts.
	 */
	private int mode = LOAD;

	private ClientCharacterInfo cci;

	private ClientUserInterface cui;

	private AMManager ammanager;

	private Thread thread;

	private MapInfo mi;

	public AvatarLoader(AMManager ammanager, ClientUserInterface cui,
			ClientCharacterInfo cci, MapInfo mi) {
		super();
		this.cci = cci;
		this.cui = cui;
		this.mi = mi;
		this.ammanager = ammanager;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		if (mode == DOWNLOAD) {
			AvatarSourceInfo asi = cci.getAvatarSourceInfo();
			if (asi == null) {
				return;
			}
			AvatarGraph ag = null;
			try {
				ammanager.downloadAvatar(asi);
				// The mode switches to LOAD only on success, so a failed download skips loading
				// and the avatar keeps its current graph.
				mode = LOAD;
			} catch (Exception e) {
				int dl = BrimeTix.getDebugLevel();
				if (dl >= 3) {
					e.printStackTrace();
				} else if (dl >= 1) {
					System.err.println("AvatarLoader.DOWNLOAD:" + e.toString());
				}
			}
		}
		if (mode == LOAD) {
			AvatarSourceInfo asi = cci.getAvatarSourceInfo();
			if (asi == null) {
				return;
			}
			AvatarGraph ag = null;
			try {
				// An empty requested version accepts any graph version without a warning.
				ag = ammanager.getAvatarGraph(asi, mi);
				if (asi.getVersion().length() != 0
						&& !asi.getVersion().equals(ag.getVersion())) {
					cui
							.outputMessage(cui
									.translate(
											"warning",
											new String[] { cui
													.translate(
															"different_avatar_version",
															new String[] { cci
																	.getCharacterName() }) }));
				}
			} catch (Exception e) {
				int dl = BrimeTix.getDebugLevel();
				if (dl >= 3) {
					e.printStackTrace();
				} else if (dl >= 1) {
					System.err.println("AvatarLoader.LOAD:" + e.toString());
				}
				try {
					// If the default graph also fails, the RuntimeException ends run, and on a
					// download thread it ends that thread.
					ag = ammanager.getDefaultAvatarGraph();
				} catch (Exception ex) {
					throw new RuntimeException("Can not load defaultAvatar");
				}
			}
			// Collidable characters get pick capabilities on their shapes; otherwise the whole
			// graph is made unpickable.
			if (cci.checkMode(CharacterInfo.COLLIDABLE)) {
				makeCollidable(ag.getGraph());

			} else {
				ag.getGraph().setPickable(false);
			}
			cci.getAvatar().setAvatarGraph(ag);
		}
	}

	public void loadAvatar() {
		mode = LOAD;
		// Runs synchronously, so the avatar's graph is already replaced when this returns, unless
		// an exception escapes.
		run();
	}

	public void downloadAvatar() {
		mode = DOWNLOAD;
		// Each call starts a new thread on this same object and its mode field.
		thread = new Thread(this, "L3DC AvatarLoader");
		thread.start();
	}

	private void makeCollidable(BranchGroup bg) {
		// Breadth-first walk that uses the list as a queue: shapes get full-intersection pick
		// capabilities, groups add their children, and other nodes are skipped.
		ArrayList al = new ArrayList();
		al.add(bg);
		while (al.size() > 0) {
			Object obj = al.remove(0);
			if (Shape3D.class.isAssignableFrom(obj.getClass())) {
				try {
					PickTool.setCapabilities((Shape3D) obj,
							PickTool.INTERSECT_FULL);
				} catch (RestrictedAccessException e) {
					// 設定できないノードはそのままにする
				}
			} else if (Group.class.isAssignableFrom(obj.getClass())) {
				Enumeration enu = ((Group) obj).getAllChildren();
				while (enu.hasMoreElements()) {
					al.add(enu.nextElement());
				}
			}
		}
	}
}
