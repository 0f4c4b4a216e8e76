/*
 * Holds one area's settings: a required name, a map source and login positions that are set after
 * construction, and a message list.
 */
package brimetix.server;

import java.util.ArrayList;

import brimetix.common.MapSourceInfo;

public class AreaInfo {
  private String areaName;
  private MapSourceInfo mapSourceInfo;
  private LoginPositionInfo loginPositionInfo;
  private ArrayList messageList;
  
  public AreaInfo(String areaname){
    if(areaname==null){
      throw new NullPointerException();
    }
    areaName = areaname;
    // The list starts empty, and getAreaMessageList hands out this same object, so callers add
    // messages to it directly.
    messageList = new ArrayList();
  }
  public String getAreaName(){
    return areaName;
  }
  public ArrayList getAreaMessageList(){
    return messageList;
  }
  public void setLoginPositionInfo(LoginPositionInfo loginPositionInfo){
    this.loginPositionInfo = loginPositionInfo;
  }
  public LoginPositionInfo getLoginPositionInfo(){
    return loginPositionInfo;
  }
  public void setMapSourceInfo(MapSourceInfo mapSourceInfo){
    this.mapSourceInfo = mapSourceInfo;
  }
  public MapSourceInfo getMapSourceInfo(){
    return mapSourceInfo;
  }
}
