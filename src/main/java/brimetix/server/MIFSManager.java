/*
 * Manages per-area map data stored under the mifsdir directory. downloadMapInfoForServer fetches a
 * map jar through UserInterface.downloadFile, unpacks it into mifsdir/areaname and rewrites its
 * MapInfoForServer.xml. getMapInfoForServer later parses that file, and getNonPersonCharacterNPCs
 * turns it into NPCs. makeEmptyMapFileDir is the shared step that clears or creates a directory
 * before files are written or removed.
 */
package brimetix.server;

import solvivan.utils.FileSystemOperater;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.jar.JarFile;

import brimetix.common.BrokenFileException;
import brimetix.common.InvalidStructureException;
import brimetix.common.MapSourceInfo;
import brimetix.common.UserInterface;
import brimetix.common.VersionInfo;
import brimetix.common.XMLConverter;
import brimetix.common.npc.NPCManager;
import brimetix.common.npc.NonPersonCharacterNPC;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class MIFSManager {
  /** エラー番号(成功) **/
  public static final int NO_ERROR = 0;
  /** エラー番号(ファイルが存在しない) **/
  public static final int NO_SUCH_FILE = 1;
  /** エラー番号(ファイルが違う構造) **/
  public static final int INVALID_STRUCTURE = 2;
  /** エラー番号(ファイルタイプがおかしい) **/
  public static final int INVALID_TYPE = 3;
  /** エラー番号(DataInfoがれいのない値を示している) **/
  public static final int INVALID_DATAINFO = 4;
  /** エラー番号(バージョンが違う) **/
  public static final int DIFFERENT_VERSION = 5;
  /** エラー番号(壊れてるファイルがある) **/
  public static final int BROKEN_FILES = 6;
  /** エラー番号(その他の原因) **/
  public static final int ERROR = 7;
  
  public static final int NO_REMOTE_FILE = 8;
  public static final int CANT_CONNECT = 9;
  
  private String mifsdir;
  private UserInterface userinterface;
  private NPCManager npcManager;
  
  public MIFSManager(String mifsdir, UserInterface userinterface){
    this.mifsdir = mifsdir;
    this.userinterface = userinterface;
    this.npcManager = new NPCManager();
  }
  public String getMIFSDir(){
    return mifsdir;
  }
  public void setMIFSDir(String mifsdir){
    this.mifsdir = mifsdir;
  }
  public MapInfoForServer getMapInfoForServer(String areaName){
    // Any read or conversion failure is printed and yields null instead of throwing.
    File mifsfile = new File(mifsdir+"/"+areaName+"/MapInfoForServer.xml");
    MapInfoForServer mifs = null;
    try{
      mifs = ServerXMLConverter.createMapInfoForServer(XMLConverter.readXML(mifsfile));
    }catch(Exception e){
      e.printStackTrace();
      return null;
    }
    return mifs;
  }
  // AreaNameに対応するNPCを取ってくる。見つからなかった時はlength=0
  public NonPersonCharacterNPC[] getNonPersonCharacterNPCs(String areaName){
    MapInfoForServer mifs = getMapInfoForServer(areaName);
    // 見つからなかった時はlength=0
    if(mifs==null){
      return new NonPersonCharacterNPC[0];
    }else{
      return NPCManager.getNonPersonCharacterNPCs(mifs.getNpcCharacterInfos());
    }
  }
  public void downloadMapInfoForServer(String areaname, String mifsurl, String mapname)
    throws IOException, BrokenFileException, MalformedURLException{
    String mapfiledir = mifsdir+"/"+areaname;
    File mapfiledirfile = new File(mapfiledir);
    String urlstring;
    URL url;
    try{
      // The target directory is emptied, or created, before extraction so that no stale files from
      // an older map remain.
      File tmpfile = File.createTempFile("tmp","jar");
      makeEmptyMapFileDir(mapfiledir);
      
      JarFile jarfile;
      try{
        // MapFileを落としてくることを試みる
        urlstring = mifsurl+"/"+mapname+".mifs.jar";
        url = new URL(urlstring);
        userinterface.downloadFile(url,tmpfile);
        jarfile = new JarFile(tmpfile);
      }catch(IOException e){
        throw e;
      }
      try{
        FileSystemOperater.decompresseJar(jarfile,mapfiledirfile);
      }finally{
        jarfile.close();
        tmpfile.delete();
      }
    }catch(IOException e){
      throw e;
    }
    try{
      // 展開したMapInfoForServer.xmlのMapSourceInfoを取得元の情報で置き換える
      File mifsfile = new File(mapfiledir+"/MapInfoForServer.xml");
      Element element = XMLConverter.readXML(mifsfile);
      MapInfoForServer mifs = ServerXMLConverter.createMapInfoForServer(element);
      MapSourceInfo msi = mifs.getMapSourceInfo();
      msi.setPath(mifsurl);
      msi.setMapName(mapname);
      
      Element msiel = XMLConverter.createDocument(msi).getDocumentElement();
      // The new element belongs to a separate document, so it must be imported into the file's own
      // document before replaceChild accepts it.
      msiel = (Element)element.getOwnerDocument().importNode(msiel,true);
      
      // getElementsByTagName returns matches at any depth, so only a MapSourceInfo that is a
      // direct child of the root is replaced. If there is none, the file is written back
      // unchanged.
      NodeList nl = element.getElementsByTagName("MapSourceInfo");
      boolean f = true;
      for(int i=0;i<nl.getLength();i++){
        Element el = (Element)nl.item(i);
        if(el.getParentNode()==element){
          f = false;
          element.replaceChild(msiel,el);
          break;
        }
      }
      XMLConverter.writeXML(mifsfile,element.getOwnerDocument());
    }catch(SAXParseException e){
      throw new BrokenFileException(e);
    }catch(InvalidStructureException e){
      throw new BrokenFileException(e);
    }
  }
  
  public boolean deleteMap(String mifsurl, String mapname){
    File fin = null;
    File zipedfile = null;
    try{
      // The URL is parsed only to check its form, and a malformed one is the sole case that
      // returns false.
      URL url = new URL(mifsurl);
    }catch(MalformedURLException e){
      return false;
    }
    String hashstr = makeHashName(mifsurl);
    
    String mapfiledir = mifsdir+"/"+hashstr+"/"+mapname;
    File parent = new File(mifsdir+"/"+hashstr);
    
    File mapfiledirfile;
    if(!parent.exists()){
      return true;
    }else{
      mapfiledirfile = new File(mapfiledir);
    }
    // The directory is emptied first because File.delete removes only empty directories. A missing
    // mapname directory is created here and then deleted again.
    makeEmptyMapFileDir(mapfiledir);
    mapfiledirfile.delete();
    return true;
  }
  /**
   * Leaves arg as an existing empty directory. A plain file in its place is replaced by a
   * directory, a missing path is created, and an existing directory has its contents removed.
   */
  private void makeEmptyMapFileDir(String arg){
    File mapfiledir = new File(arg);
    ArrayList cache = new ArrayList();

    if(mapfiledir.exists()){
      int i;
      if(!mapfiledir.isDirectory()){
        mapfiledir.delete();
        mapfiledir.mkdir();
      }else{
        // ディレクトリの中を空にする
        File[] oldfiles;
        oldfiles = mapfiledir.listFiles();

        for(i=0;i<oldfiles.length;i++){
          cache.add(oldfiles[i]);
        }
        // Deletion uses a work queue instead of recursion: a non-empty directory queues its
        // children and then itself again. For example, sub containing a.txt turns [sub] into
        // [a.txt, sub]; a.txt is deleted, then sub is found empty and deleted.
        while(!cache.isEmpty()){
          File oldfile = (File)cache.remove(0);
          if(oldfile.isDirectory()){
            oldfiles = oldfile.listFiles();
            if(oldfiles.length<1) {
              oldfile.delete();
            }else{
              for(i=0;i<oldfiles.length;i++){
                cache.add(oldfiles[i]);
              }
              cache.add(oldfile);
            }
          }else{
            oldfile.delete();
          }
        }
      }
    }else{
      mapfiledir.mkdir();
    }
  }
  
  public String getMapAvailVersion(String url, String mapname){
    // A failed download of mapname.version.xml under url returns null.
    String mapverfileurl = url+"/"+mapname+".version.xml";
    try{
      URL u = new URL(mapverfileurl);
      File file = File.createTempFile("mapavailversion","xml");
      try{
        userinterface.downloadFile(u, file);
      }catch(IOException e){
        return null;
      }
      VersionInfo vi;
      try{
        vi = XMLConverter.createVersionInfo(XMLConverter.readXML(file));
      }catch(Exception e){
        // A parse failure becomes an IOException, which the outer catch turns into null. The
        // temporary file is deleted either way.
        throw new IOException("VersionInfo is brokken");
      }finally{
        file.delete();
      }
      return vi.getVersion();
    }catch(ClassCastException e){
      return null;
    }catch(IOException e){
      return null;
    }
  }
  public static String makeHashName(String arg){
    String h;
    // A trailing slash is dropped so that "base/" and "base" map to the same hex hashCode name. An
    // empty argument makes substring throw StringIndexOutOfBoundsException.
    if(arg.substring(arg.length()-1).equals("/")){
      h = arg.substring(0,arg.length()-1);
    }else{
      h = arg;
    }
    return Integer.toHexString(h.hashCode());
  }
}
