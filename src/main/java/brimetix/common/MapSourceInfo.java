package brimetix.common;

import datapack.DataPack;

/**
 * Holds the path, map name and version of a map. It travels as a DataPack of type MAPSOURCEINFO with three
 * strings in that order.
 */
public class MapSourceInfo {

	private String path = "";
	private String mapname = "";
	private String version = "";

	/**
	 * Returns false and leaves every field unchanged if there are fewer than three strings. Extra
	 * strings are ignored.
	 */
	public boolean setDataPack(DataPack ds) {
		String[] s = ds.getStringData();
		if (s.length < 3) return false;
		path = s[0];
		mapname = s[1];
		version = s[2];
		return true;
	}

	public DataPack toDataPack() {
		DataPack d = new DataPack();
		d.setType(DataPackManager.MAPSOURCEINFO);
		d.setStringData(new String[] { path,mapname,version});
		return d;
	}

	public void setPath(String path) {
		this.path = new String(path);
	}

	public void setMapName(String mapName) {
		this.mapname = new String(mapName);
	}

	public void setVersion(String version) {
		this.version = new String(version);
	}

	public String getPath() {
		return path;
	}

	public String getMapName() {
		return mapname;
	}

	public String getVersion() {
		return version;
	}

	public String toString() {
		return "Path:"+this.path+"\nMapName:"+this.mapname+"\nVersion:"+this.version;
	}

}
