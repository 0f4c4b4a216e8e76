/*
 * Holds one account's ID, password and mode. L3DCAuthenticator keys entries by ID and copies the
 * mode on a successful login.
 */
package brimetix.server;

public class AuthInfo {
  
  private String passwd;
  private String id;
  private int mode;
  
  public AuthInfo(String id, String passwd, int mode){
    this.id = id;
    this.passwd = passwd;
    this.mode = mode;
  }
  public int getMode(){
    return mode;
  }
  public String getPassword(){
    return passwd;
  }
  public String getID(){
    return id;
  }
}
