package brimetix.common;

import datapack.DataPack;

/**
 * Holds a single version string, sent as a DataPack of type VERSIONINFO. It reads "UNKNOWN" until set.
 */
public class VersionInfo {

	private String version = "UNKNOWN";

	public void setVersion(String arg) {
		version = arg;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Returns false and keeps the old version when the DataPack has no strings.
	 */
	public boolean setDataPack(DataPack dp) {
		String[] sd = dp.getStringData();
		if (sd.length<1) return false;
		setVersion(sd[0]);
		return true;
	}

	public DataPack toDataPack() {
		DataPack d = new DataPack();
		d.setType(DataPackManager.VERSIONINFO);
		d.setStringData(new String[] { getVersion() });
		return d;
	}
}
