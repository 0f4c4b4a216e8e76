/*
 * Holds a server connection target (host name, port, area name and login position name) and
 * converts it to and from a DataPack. toDataPack puts the port in the int data and the three
 * strings in the order host, area, login position; setDataPack reads them back in the same order.
 */
package brimetix.common;

import datapack.DataPack;

public class ServerLinkInfo {
	
	private String hostname = "";
	/**
	 * Default port, used until setPort or a pack replaces it.
	 */
	private int port = 8100;
	private String areaName = "";
	private String loginPositionName = "";

	public ServerLinkInfo () { }

	public void setHostName(String hostname) {
		this.hostname=hostname;
	}

	public String getHostName() {
		return this.hostname;
	}

	public void setPort(int port) {
		this.port=port;
	}

	public int getPort() {
		return this.port;
	}

	public void setAreaName(String areaname) {
		this.areaName=areaname;
	}

	public String getAreaName() {
		return this.areaName;
	}

	public void setLoginPositionName(String loginpositionname) {
		this.loginPositionName = loginpositionname;
	}

	public String getLoginPositionName() {
		return this.loginPositionName;
	}

	public DataPack toDataPack() {
		DataPack dp = new DataPack();
		dp.setIntData(new int[] { getPort() });
		dp.setStringData(new String[] { getHostName(),getAreaName(),getLoginPositionName()} );
		return dp;
	}

	/**
	 * Copies each of the four fields from the other instance.
	 */
	public void set(ServerLinkInfo sli) {
		setHostName(sli.getHostName());
		setPort(sli.getPort());
		setAreaName(sli.getAreaName());
		setLoginPositionName(sli.getLoginPositionName());
	}

	public boolean setDataPack(DataPack dp) {
		int[] id = dp.getIntData();
		String[] sd = dp.getStringData();
		// A pack with too little data is rejected before any field changes, so a false return
		// leaves the previous values in place.
		if (id.length<1 || sd.length < 3) return false;
		setPort(id[0]);
		setHostName(sd[0]);
		setAreaName(sd[1]);
		setLoginPositionName(sd[2]);
		return true;
	}

}
