/*
 * Carries one event from a BrimeTixServer.ChatClient, tagged with one of the five constants. Only
 * DATAPACK events carry a DataPack.
 */
package brimetix.server;

import datapack.DataPack;

class ClientEvent extends Object {
  
  public static final int CONNECTED = 1;
  public static final int LOGIN = 2;
  public static final int LOGINFAILED = 3;
  public static final int DISCONNECTED = 4;
  public static final int DATAPACK = 5;
  
  private BrimeTixServer.ChatClient chatClient;
  private int event;
  private DataPack datapack;
  
  public ClientEvent(BrimeTixServer.ChatClient chatClient, int event){
    this.chatClient = chatClient;
    this.event = event;
    // DATAPACK events must use the three-argument constructor, so this one rejects them.
    if(this.event==DATAPACK){
      throw new RuntimeException();
    }
    
  }
  public ClientEvent(BrimeTixServer.ChatClient chatClient, int event, DataPack datapack){
    this.chatClient = chatClient;
    this.event = event;
    // For any other event code the datapack argument is ignored and the field stays null.
    if(this.event==DATAPACK ){
      if(datapack == null){
        throw new NullPointerException();
      }
      this.datapack = datapack;
    }
  }
  public int getEvent(){
    return event;
  }
  public BrimeTixServer.ChatClient getChatClient(){
    return chatClient;
  }
  public DataPack getDataPack(){
    // Events other than DATAPACK throw here rather than return null.
    if(event!=DATAPACK){
      throw new RuntimeException();
    }else{
      return datapack;
    }
  }
}
