/*
 * Swing launcher window with three buttons: avatar maker, map maker and quit. Every button sends
 * its action command to this frame's actionPerformed, which opens the matching tool or exits. The
 * maker windows are created on the first click and reused afterwards, and both are given the
 * shared working directory and translator. The frame also implements UserInterface, giving other
 * code dialog questions, downloads and console messages. main takes the working directory from
 * user.dir and the temp directory from java.io.tmpdir.
 */
package brimetix.tool;

import solvivan.utils.Downloader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;

import brimetix.client.LanguageTranslator;
import brimetix.client.MSGBox;
import brimetix.common.BrimeTix;
import brimetix.common.UserInterface;

/**
 * L3DC用のツールのメインクラス。
 *
 */
public class L3DCTool extends JFrame implements ActionListener, UserInterface{
    
    /**
     * Null until the first click. Later clicks show the same instance again.
     */
    private L3DCAvatarMaker avatarMaker;
    private L3DCMapMaker mapMaker;
    private File workdir;
    private File tempdir;
    private LanguageTranslator lt;

    /**
     * コンストラクタ。<br>
     * @param workdir 作業ディレクトリ
     * @param tempdir 一時ファイル用のディレクトリ
     */
    public L3DCTool(File workdir, File tempdir){
        super();
        this.workdir = workdir;
        this.tempdir = tempdir;
        // A translator failure becomes a RuntimeException, so construction stops before initialize
        // builds any buttons.
        try {
            lt = BrimeTix.getLanguageTranslator();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        initialize();
    }

     /**
      * 初期化し、実行に必要なインスタンスを生成する。
      */
     private void initialize() {
        this.setTitle("L3DCTool");
        this.setSize(300,300);
        
        // Button labels are looked up by key, so they follow the translator's language.
        JButton avatarB = new JButton(lt.translate("create_avatar"));
        JButton mapB = new JButton(lt.translate("create_map"));
        JButton quitB = new JButton(lt.translate("quit"));
        avatarB.addActionListener(this);
        mapB.addActionListener(this);
        quitB.addActionListener(this);
        avatarB.setActionCommand("show_am");
        mapB.setActionCommand("show_mm");
        quitB.setActionCommand("quit");
        // One column, with the buttons in rows 0, 1 and 2 from top to bottom.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gbl.setConstraints(avatarB, gc);
        gc.gridy++;
        gbl.setConstraints(mapB, gc);
        gc.gridy++;
        gbl.setConstraints(quitB, gc);
        this.getContentPane().setLayout(gbl);
        this.getContentPane().add(avatarB);
        this.getContentPane().add(mapB);
        this.getContentPane().add(quitB);
    }

     public void actionPerformed(ActionEvent event){
         if(event.getActionCommand().equals("show_am")){
             // Created only once, so closing the maker window and clicking again shows the same
             // window.
             if(avatarMaker==null){
                 avatarMaker = new L3DCAvatarMaker(workdir,lt);
             }
             avatarMaker.show();
         }else if(event.getActionCommand().equals("show_mm")){
             if(mapMaker==null){
                 mapMaker = new L3DCMapMaker(workdir,tempdir,lt);
             }
             mapMaker.show();
         }else if(event.getActionCommand().equals("quit")){
             // Ends the whole JVM, including any open maker windows.
             System.exit(0);
         }
     }
     
     /* (non-Javadoc)
      * @see brimetix.common.UserInterface#inputAnswer(int, java.lang.String)
      */
     public int inputAnswer(int mode, String q){
         MSGBox mb = new MSGBox();
         mb.showDialog(mode,q);
         // ダイアログ種別 YESNO は YES/NO、OKCANCEL は OK/CANCEL を返す
         if(mode==YESNO){
             if(mb.getAnswer()){
                 return YES;
             }else{
                 return NO;
             }
         }else if(mode==OKCANCEL){
             if(mb.getAnswer()){
                 return OK;
             }else{
                 return CANCEL;
             }
         }else{
             // Every other mode returns OK whatever the user answered. The dialog is still shown
             // first.
             return OK;
         }
     }
     
     /* (non-Javadoc)
      * @see brimetix.common.UserInterface#downloadFile(java.net.URL, java.io.File)
      */
     public void downloadFile(URL url,File destfile) throws IOException {
         // Callers see the interruption only as a plain IOException whose message is the original
         // exception's text.
         try{
             Downloader.downloadFile(this, "downloading", url, destfile);
         }catch(InterruptedIOException e){
             throw new IOException(e.toString());
         }
     }
     
     /* (non-Javadoc)
      * @see brimetix.common.UserInterface#outputMessage(java.lang.String)
      */
     public void outputMessage(String msg){
         // Messages go to standard output, not to a dialog.
         System.out.println(msg);
     }
     
     /**
      * 起動クラス
      * @param args （未使用）
      */
     public static void main( String [] args ) {
         String wdn = System.getProperty("user.dir");
         File wdf = new File(wdn);
         String tmpdirn = System.getProperty("java.io.tmpdir");
         File tdf = new File(tmpdirn);

         JFrame w = new L3DCTool(wdf,tdf);
         w.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
         w.show();
     }
}
