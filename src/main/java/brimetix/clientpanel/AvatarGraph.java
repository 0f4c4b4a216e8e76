/*
 * Abstract base for avatar formats. Subclasses build their content from the avatar element, accept
 * action data and expose a Java3D BranchGroup. The base stores the source URL, the version and
 * three heights, which Avatar.setAvatarGraph copies onto the avatar when the graph is attached.
 * AvatarLoader compares getVersion with the version a character asks for.
 */
package brimetix.clientpanel;

import datapack.DataPack;

import java.net.URL;
import java.util.ArrayList;

import javax.media.j3d.BranchGroup;

import brimetix.common.InvalidStructureException;

import org.w3c.dom.Element;

/**
 * アバター管理のための独自形式とJava3Dシーングラフのインターフェース<br>
 * 各種(クライアント独自形式を含めて）のアバターオブジェクトフォーマットはこのクラスを継承し、<br>
 * Java3Dのグラフに変換すること
 */
public abstract class AvatarGraph {

	private URL avatarpath;

	/**
	 * Empty by default; AvatarLoader warns when the requested version is non-empty and differs
	 * from this value.
	 */
	private String version = "";

	/**
	 * Read once, when Avatar.setAvatarGraph attaches the graph, so later changes do not reach an
	 * attached avatar.
	 */
	private double namePlatePosition = 0.0f;

	private double footPosition = 0.0f;

	private double headPosition = 0.0f;

	private ArrayList commentList = new ArrayList();

	/**
	 * AvatarGraphの初期化
	 * 
	 * @param node
	 *            avatar.xmlの<avatar>エレメント
	 * @throws InvalidStructureException
	 *             構造的不正
	 */
	public abstract void initialize(Element node)
			throws InvalidStructureException;

	/**
	 * アバターにアクションを設定する
	 * 
	 * @param d
	 * @return アクションを処理する必要があるかどうか
	 */
	public abstract boolean setAvatarActionInfo(DataPack d);

	/**
	 * 利用されるJava3Dのグラフを返す
	 * 
	 * @return BranchGroup
	 */
	public abstract BranchGroup getGraph();

	public void setAvatarPath(URL path) {
		avatarpath = path;
	}

	public URL getAvatarPath() {
		return avatarpath;
	}

	public void setVersion(String newVersion) {
		version = newVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setNamePlatePosition(double pos) {
		namePlatePosition = pos;
	}

	public double getNamePlatePosition() {
		return namePlatePosition;
	}

	public void setFootPosition(double fp) {
		footPosition = fp;
	}

	public double getFootPosition() {
		return footPosition;
	}

	public void setHeadPosition(double fp) {
		headPosition = fp;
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

}
