/*
 * Holds the parsed server-side map data for one area: its map source, login positions and NPC
 * character infos.
 */
package brimetix.server;

import brimetix.common.MapSourceInfo;
import brimetix.common.npc.NPCCharacterInfo;

public class MapInfoForServer {
  private MapSourceInfo mapSourceInfo;
  private LoginPositionInfo loginPositionInfo;
  /**
   * The field starts as an empty array and the setter rejects null, so getNpcCharacterInfos never
   * returns null.
   */
  private NPCCharacterInfo[] npcCharacterInfos = new NPCCharacterInfo[0];
  public MapSourceInfo getMapSourceInfo(){
    return mapSourceInfo;
  }
  public void setMapSourceInfo(MapSourceInfo mapSourceInfo){
    this.mapSourceInfo = mapSourceInfo;
  }
  /**
   * Login positions cannot be set to null, though they stay null until first set. The map source
   * setter accepts null.
   */
  public void setLoginPositionInfo(LoginPositionInfo loginPositionInfo) throws NullPointerException {
    if(loginPositionInfo==null){
      throw new NullPointerException();
    }
    this.loginPositionInfo = loginPositionInfo;
  }
  public LoginPositionInfo getLoginPositionInfo(){
    return loginPositionInfo;
  }
  public NPCCharacterInfo[] getNpcCharacterInfos(){
    return npcCharacterInfos;
  }
  public void setNpcCharacterInfos(NPCCharacterInfo[] npccharacterinfos) throws NullPointerException{
    if(npccharacterinfos==null){
      throw new NullPointerException();
    }
    this.npcCharacterInfos = npccharacterinfos;
  }
}
