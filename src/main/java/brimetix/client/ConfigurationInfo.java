/*
 * Holds the client settings that ConfigurationDialog edits: proxy type, host and port, frame rate,
 * view mode, back clip distance, default server and avatar. The server and avatar are kept in
 * instances owned by this object. Getters build new objects from them, and setters pass values in
 * through set() instead of replacing the fields, so both fields stay non-null.
 */
package brimetix.client;

import brimetix.common.AvatarSourceInfo;
import brimetix.common.ServerLinkInfo;

public class ConfigurationInfo {
	/**
	 * Proxy types are compared by value only; PROXY_DEFAULTS is 0 and is the starting type.
	 */
	public static final int PROXY_DEFAULTS = 0;
	public static final int PROXY_NONE = 1;
	public static final int PROXY_SOCKS = 2;
	private int proxyType = PROXY_DEFAULTS;
	private String proxyHost = "";
	/**
	 * The start values 8080, 60 and 1000 are the same fallbacks
	 * ConfigurationDialog.getConfigurationInfo uses for fields that don't parse.
	 */
	private int proxyPort = 8080;

	private int maxmumFrameRate = 60;
	private int viewMode = 1;
	private double backClipDistance = 1000;

	private ServerLinkInfo serverLinkInfo;
	private AvatarSourceInfo avatarSourceInfo = new AvatarSourceInfo();

	public ConfigurationInfo() {
		// NONE marks "no avatar", which ConfigurationDialog shows as NONE.
		avatarSourceInfo.setType(AvatarSourceInfo.NONE);
		serverLinkInfo = new ServerLinkInfo();
		serverLinkInfo.setHostName("chat-server.example");
		serverLinkInfo.setPort(8100);
	}

	public void setProxyType(int proxytype) {
		proxyType = proxytype;
	}

	public int getProxyType() {
		return proxyType;
	}

	public void setProxyHost(String proxyhost) {
		proxyHost = proxyhost;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyPort(int proxyport) {
		proxyPort = proxyport;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public ServerLinkInfo getServerLinkInfo() {
		ServerLinkInfo sli = new ServerLinkInfo();
		sli.set(serverLinkInfo);
		return sli;
	}

	public void setServerLinkInfo(ServerLinkInfo sli) {
		serverLinkInfo.set(sli);
	}

	public AvatarSourceInfo getAvatarSourceInfo() {
		return new AvatarSourceInfo(avatarSourceInfo);
	}

	public void setAvatarSourceInfo(AvatarSourceInfo asi) throws NullPointerException {
		// Checked here so a null fails before set() touches the held avatar.
		if (asi == null) throw new NullPointerException();
		avatarSourceInfo.set(asi);
	}

	/**
	 * Copies the avatar, proxy, server, frame rate and back clip settings. The view mode keeps its
	 * current value here.
	 */
	public void set(ConfigurationInfo ci) {
		// Goes through ci's getters, so ci's server and avatar are read into new instances rather
		// than shared.
		setAvatarSourceInfo(ci.getAvatarSourceInfo());
		setProxyHost(ci.getProxyHost());
		setProxyPort(ci.getProxyPort());
		setProxyType(ci.getProxyType());
		setServerLinkInfo(ci.getServerLinkInfo());
		setMaxmumFrameRate(ci.getMaxmumFrameRate());
		setBackClipDistance(ci.getBackClipDistance());
	}

	public int getMaxmumFrameRate() {
		return maxmumFrameRate;
	}

	public void setMaxmumFrameRate(int maxmumFrameRate) {
		this.maxmumFrameRate = maxmumFrameRate;
	}

	public double getBackClipDistance() {
		return backClipDistance;
	}

	public void setBackClipDistance(double backClipDistance) {
		this.backClipDistance = backClipDistance;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

}
