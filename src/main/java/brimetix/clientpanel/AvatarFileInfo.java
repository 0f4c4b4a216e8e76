/*
 * Holds an avatar type and three heights and converts them to and from a DataPack of type
 * AVATARFILEINFO. The pack holds one string and three doubles, in the order name plate, foot,
 * head. The version and comment list are stored here but are carried neither in the pack nor in
 * toString.
 */
package brimetix.clientpanel;

import datapack.DataPack;

import java.util.ArrayList;

import brimetix.common.DataPackManager;

/**
 * avatarファイルに同梱されている情報
 */
public class AvatarFileInfo {
	
	private String avatarType = "";
	
	private String avatarVersion = ""; // avatar version
	
	private double namePlatePosition = 0.0f;
	
	private double footPosition = 0.0f;
	
	private double headPosition = 0.0f;
	
	/**
	 * Raw list, so the element type is not enforced.
	 */
	private ArrayList commentList = new ArrayList();

	public AvatarFileInfo() {
	}

	/**
	 * Packs with fewer than one string or fewer than three doubles are rejected and the fields
	 * stay unchanged; extra entries are ignored. For example, strings {"t"} and doubles {1.8, 0.0,
	 * 1.6} set the type to "t", the name plate to 1.8, the foot to 0.0 and the head to 1.6.
	 */
	public boolean setDataPack(DataPack d) {
		String[] sd = d.getStringData();
		double[] dd = d.getDoubleData();
		if (sd.length < 1 || dd.length < 3) {
			return false;
		}
		setAvatarType(sd[0]);
		setNamePlatePosition(dd[0]);
		setFootPosition(dd[1]);
		setHeadPosition(dd[2]);
		return true;
	}

	public DataPack toDataPack() {
		DataPack d = new DataPack();
		d.setType(DataPackManager.AVATARFILEINFO);
		d.setStringData(new String[] { getAvatarType() });
		// This order must match the indices 0, 1 and 2 that setDataPack reads, so that a pack
		// survives a round trip.
		d.setDoubleData(new double[] { getNamePlatePosition(), getFootPosition(),getHeadPosition()});

		return d;
	}

	public void setAvatarType(String avatarType) {
		this.avatarType = avatarType;
	}

	public String getAvatarType() {
		return avatarType;
	}

	public void setNamePlatePosition(double value) {
		namePlatePosition = value;
	}
	public double getNamePlatePosition() {
		return namePlatePosition;
	}
	
	public void setFootPosition(double value) {
		footPosition = value;
	}
	public double getFootPosition() {
		return footPosition;
	}
	
	public void setHeadPosition(double value) {
		headPosition = value;
	}
	public double getHeadPosition() {
		return headPosition;
	}

	/**
	 * Returns the stored list itself, so changes made by callers show up here.
	 */
	public ArrayList getCommentList() {
		return commentList;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "AvatarType:" + avatarType 
		+ "\nNamePlatePosition:" + namePlatePosition 
		+ "\nFootPosition:" + footPosition
		+ "\nHeadPosition:" + headPosition;
	}

	public String getAvatarVersion() {
		return avatarVersion;
	}

	public void setAvatarVersion(String avatarVersion) {
		this.avatarVersion = avatarVersion;
	}
}
