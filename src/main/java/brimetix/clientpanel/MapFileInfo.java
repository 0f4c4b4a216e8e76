/*
 * Plain holder for map metadata. The type and version strings default to empty, the BGM and
 * comment lists are returned live so callers fill them in place, and the class also holds NPC
 * character descriptions.
 */
package brimetix.clientpanel;

import java.util.ArrayList;

import brimetix.common.npc.NPCCharacterInfo;

/**
 * マップ情報
 */
public class MapFileInfo {
    private String mapType = "";
    private String mapVersion = "";
    private ArrayList bgmList = new ArrayList();
    private ArrayList commentList = new ArrayList();
    /**
     * Starts empty, and setNpcCharacterInfos refuses null, so getNpcCharacterInfos never returns
     * null.
     */
    private NPCCharacterInfo[] npcCharacterInfos = new NPCCharacterInfo[0];

    public void setMapType(String mapType){
        this.mapType = mapType;
    }
    public String getMapType(){
        return mapType;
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

    public String toString(){
        // Only the map type appears; the version and lists are left out.
        return "MapType:" + mapType;
    }

    /**
     * マップの version を取得する。
     */
    public String getMapVersion() {
        return mapVersion;
    }

    /**
     * マップの version を設定する。
     */
    public void setMapVersion(String mapVersion) {
        this.mapVersion = mapVersion;
    }

    /**
     * マップの NPCCharacterInfo 配列を取得する。
     */
    public NPCCharacterInfo[] getNpcCharacterInfos() {
        return npcCharacterInfos;
    }

    /**
     * マップの NPCCharacterInfo を設定する。
     */
    public void setNpcCharacterInfos(NPCCharacterInfo[] npccharacterInfos) throws NullPointerException {
        if(npccharacterInfos == null)throw new NullPointerException();
        this.npcCharacterInfos = npccharacterInfos;
    }
}
