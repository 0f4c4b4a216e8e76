/*
 * Holds an avatar's path, name, version and source type, with empty strings and WEB_AVATAR as
 * defaults. It converts to and from a DataPack that stores the strings in path, name, version
 * order and the type as the first int.
 */
package brimetix.common;

import datapack.DataPack;

public class AvatarSourceInfo {
	public static final int NONE=-1;
	public static final int WEB_AVATAR=0;
	public static final int MAP_AVATAR=1;
	public static final int LOCAL_AVATAR=2;
	
	private String path="";
	private String avatarname="";
	private String version="";
	private int type=WEB_AVATAR;

	public AvatarSourceInfo() {	}
	
	public AvatarSourceInfo(AvatarSourceInfo asi) {
		set(asi);
	}
	
	public AvatarSourceInfo(DataPack d) {
		setDataPack(d);
	}
	
	/**
	 * Returns false without changing any field when fewer than three strings or no ints are
	 * present, and ignores extra entries. The DataPack constructor discards this result, so a
	 * short pack leaves the defaults.
	 */
	public boolean setDataPack(DataPack ds) {
		int[] i=ds.getIntData();
		String[] s=ds.getStringData();
		if(s.length<3||i.length<1) return false;
		setPath(s[0]);
		setAvatarName(s[1]);
		setVersion(s[2]);
		setType(i[0]);
		return true;
	}

	public void set(AvatarSourceInfo asi) {
		setPath(asi.getPath());
		setAvatarName(asi.getAvatarName());
		setVersion(asi.getVersion());
		setType(asi.getType());
	}
	
	/**
	 * Type AVATARSOURCEINFO, using the same layout setDataPack reads.
	 */
	public DataPack toDataPack() {
		DataPack d=new DataPack();
		d.setType(DataPackManager.AVATARSOURCEINFO);
		d.setStringData(new String[] {getPath(),getAvatarName(),getVersion()});
		d.setIntData(new int[] {getType()});
		return d;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setAvatarName(String an) {
		this.avatarname = an;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public String getAvatarName() {
		return avatarname;
	}

	public String getVersion() {
		return version;
	}

	public int getType() {
		return type;
	}
	
	public String toString() {
		return "Path:"+path+"\nAvararName:"+avatarname+"\nVersion:"+version+"\nType:"+type;
	}
}
