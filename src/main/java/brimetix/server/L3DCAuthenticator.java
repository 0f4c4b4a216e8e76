/*
 * Checks login answers against registered AuthInfo entries keyed by ID. A later entry with the
 * same ID replaces the earlier one.
 */
package brimetix.server;

import java.util.HashMap;

import brimetix.common.CharacterInfo;
import brimetix.common.MD5Tool;

public class L3DCAuthenticator {
  
  HashMap authinfomap = new HashMap();
  public L3DCAuthenticator(){
  }
  public void addAuthInfo(AuthInfo ai){
    authinfomap.put(ai.getID(), ai);
  }
  public boolean authorize(CharacterInfo characterinfo, String hashedpass, String key){
    AuthInfo authinfo = (AuthInfo)authinfomap.get(characterinfo.getCharacterName());
    if(authinfo==null){
      return false;
    }
    
    // The expected answer comes from MD5Tool over the stored password and the key's
    // default-charset bytes. Only a match copies the mode into characterinfo.
    String answer = MD5Tool.makeString(MD5Tool.makeHash(MD5Tool.makeBytes(authinfo.getPassword()), key.getBytes()));
    
    if(!answer.equals(hashedpass)){
      return false;
    }
    characterinfo.setMode(authinfo.getMode());
    return true;
  }
  public boolean isReserved(String name){
    if(authinfomap.get(name)==null){
      return false;
    }else{
      return true;
    }
  }
}
