/*
 * Abstract base for a loaded map. Subclasses build the scene from an XML element and supply the
 * MovementAssistance used to move characters over it. This class holds the map's location,
 * version, BGM and comment lists, and its NPCs.
 */
package brimetix.clientpanel;

import com.sun.j3d.loaders.Scene;

import java.net.URL;
import java.util.ArrayList;

import brimetix.common.InvalidStructureException;
import brimetix.common.npc.NonPersonCharacterNPC;

import org.w3c.dom.Element;

/**
 * マップのローディング指示、表示オブジェクト取得、その他マップ情報アクセス用
 */
public abstract class MapInfo{
    /**
     * Null until setMapPath is called; version likewise has no default.
     */
    private URL mappath;
    private String version;
    /**
     * Returned live by the getters and without setters, so these lists are changed in place.
     */
    private ArrayList bgmList = new ArrayList();
    private ArrayList commentList = new ArrayList();
    /**
     * Starts as an empty array. The setter rejects null, but the field itself is public and can be
     * assigned directly.
     */
    public NonPersonCharacterNPC[] nonPersonCharacterNPCs = new NonPersonCharacterNPC[0];

    /**
     * マップのシーン情報を取得する。
     */
    public abstract Scene getScene();
    /**
     * XMLからロードを行う。
     */
    public abstract void initialize(Element element)
    					throws InvalidStructureException;
    /**
     * Implementations return the helper that moves characters against this map, such as
     * GroundMovementAssistance.
     */
    public abstract MovementAssistance getMovementAssistance();

    /**
     * マップの version を設定する。
     */
    public void setVersion(String arg){
        version = arg;
    }

    /**
     * マップの version を取得する。
     */
    public String getVersion(){
        return version;
    }

    /**
     * マップのパスを取得する。
     */
    public URL getMapPath(){
        return mappath;
    }

    /**
     * マップのパスを設定する。
     */
    public void setMapPath(URL mappath){
        this.mappath = mappath;
    }

    /**
     * マップのBGMリストを取得する。
     */
    public ArrayList getBGMList(){
        return bgmList;
    }

    /**
     * マップで使用できるコメントリストを取得する。
     */
    public ArrayList getCommentList(){
        return commentList;
    }

    /**
     * マップの NonPersonCharacterNPC 配列を取得する。
     */
    public NonPersonCharacterNPC[] getNonPersonCharacterNPCs() {
        return nonPersonCharacterNPCs;
    }

    public void setNonPersonCharacterNPCs(NonPersonCharacterNPC[] nonPersonCharacterNPCs)
    		throws NullPointerException {
        if(nonPersonCharacterNPCs == null){
        	throw new NullPointerException();
        }
        this.nonPersonCharacterNPCs = nonPersonCharacterNPCs;
    }
}
