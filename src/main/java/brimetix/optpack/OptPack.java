/*
 * Extracts part of the optpack.zip resource onto disk. unpackOptPack finds the resource through
 * the class loader of brimetix.common.BrimeTix and copies it byte by byte into a temporary file.
 * It then opens that copy as a ZipFile and hands it to FileSystemOperater.decompresseZip with an
 * entry pattern chosen by mode.
 */
package brimetix.optpack;

import solvivan.utils.FileSystemOperater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

public class OptPack {
  
  public static final int CLIENT = 0;
  public static final int SERVER = 1;
  
  /**
   * クラスパス上の optpack.zip を一時ファイルに書き出し、
   * modeに応じて client.* か server.* のエントリを todir に展開する。
   */
  public static void unpackOptPack(int mode, File todir){
    try{
      // The BrimeTix class is looked up on first use and cached in brimeTixClass, so later calls
      // skip Class.forName.
      ClassLoader cl = (brimeTixClass==null?(brimeTixClass=classForName("brimetix.common.BrimeTix")):brimeTixClass).getClassLoader();
      InputStream in = new BufferedInputStream(cl.getResourceAsStream( "optpack.zip" ));
      File arc = File.createTempFile("optpack","zip");
      // The temporary copy is removed only when the JVM exits.
      arc.deleteOnExit();
      OutputStream out = new BufferedOutputStream(new FileOutputStream( arc ));
      
      int i = -1;
      while( ( i = in.read() ) != -1 ){
        out.write( i );
      }
      
      in.close();
      out.close();
      
      ZipFile zf = new ZipFile(arc);
      try{
        if(mode==CLIENT){
          FileSystemOperater.decompresseZip(zf,"client.*",todir);
        }else if(mode==SERVER){
          FileSystemOperater.decompresseZip(zf,"server.*",todir);
        }else{
          throw new RuntimeException("unknown mode");
        }
      }finally{
        zf.close();
      }
    }catch(IOException e){
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  static Class brimeTixClass;
  static Class classForName(String className){
    try{
      return Class.forName(className);
    }catch(ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
