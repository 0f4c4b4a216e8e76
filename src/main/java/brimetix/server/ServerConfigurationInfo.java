/*
 * Holds server settings: a client limit (50 by default), a port (8100 by default), areas keyed by
 * name, the default area and login messages.
 */
package brimetix.server;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * サーバーの設定を表すClass。
 */

public class ServerConfigurationInfo {
  private int maxClients = 50;
  private int port = 8100;
  /**
   * The TreeMap keeps areas sorted by name, so getAreaNames returns them in ascending string
   * order. Adding an area with an existing name replaces it.
   */
  private TreeMap areaInfos;
  private String defaultAreaName;
  private ArrayList loginMessageList;

  public ServerConfigurationInfo(){
    areaInfos = new TreeMap();
    loginMessageList = new ArrayList();
  }
  public void addAreaInfo(AreaInfo areainfo){
    areaInfos.put(areainfo.getAreaName(), areainfo);
  }
  public void removeAreaInfo(String areaName){
    areaInfos.remove(areaName);
  }
  public AreaInfo getAreaInfo(String areaname){
    return (AreaInfo)areaInfos.get(areaname);
  }
  public void setDefaultAreaName(String defaultareaname){
    // The default must name an area that was already added. Removing that area later does not
    // clear defaultAreaName.
    if(areaInfos.get(defaultareaname)==null){
      throw new NullPointerException("no such AreaName:"+defaultareaname);
    }
    defaultAreaName = defaultareaname;
  }
  public String getDefaultAreaName(){
    return defaultAreaName;
  }
  public String[] getAreaNames(){
    Object[] objs = areaInfos.keySet().toArray();
    String[] results = new String[objs.length];
    for(int i=0;i<objs.length;i++){
      results[i] = (String)objs[i];
    }
    return results;
  }
  public ArrayList getLoginMessageList(){
    // The live list is returned, so callers add messages to it directly.
    return loginMessageList;
  }
  public int getMaxClients(){
    return maxClients;
  }
  public void setMaxClients(int maxClients){
    this.maxClients = maxClients;
  }
  public int getPort(){
    return port;
  }
  public void setPort(int port){
    this.port = port;
  }
}
