/*
 * Swing panel that hosts a Canvas3D and routes user commands to a BrimeTixSession. Text commands
 * enter through execCommand: /connect and /testmap tear down any running session and build a new
 * one, and other commands go to the current session. Left clicks on the canvas become /pick_point
 * commands. A few display-setting commands are remembered by name and replayed on each new session
 * once it starts successfully. Credentials and avatar sources are requested through the
 * ClientUserInterface, and a MIDI Sequencer set here loops until a session change closes it.
 */
package brimetix.clientpanel;

import datapack.DataPack;

import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.media.j3d.Canvas3D;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.Sequencer;
import javax.swing.JPanel;

import brimetix.common.AvatarSourceInfo;
import brimetix.common.BrimeTix;
import brimetix.common.ServerLinkInfo;
import brimetix.common.UserIDPass;
import brimetix.common.UserInterface;
import brimetix.common.VersionBundle;

/**
 * BrimeTixClient のインターフェース実装クラス。
 */
public class BrimeTixClientPanel extends JPanel implements MouseListener{
    private Canvas3D canvas;
    private DataPack avatarinfo;
    private BrimeTixSession link3dchatsession;
    private AMManager ammanager;
    private Sequencer sequencer;
    /**
     * Fixed values exposed through getMoverInterval and getUpdateInterval; nothing in this class
     * changes them.
     */
    private long moverinterval=100;
    private long updateinterval=1000;
    private ClientUserInterface userinterface;
    private UserIDPass currentIDPass;
    private AvatarSourceInfo currentAvatarSourceInfo;
    private ArrayList commands = new ArrayList();
    /**
     * Names of commands whose latest full text is kept; the set is filled once in the constructor.
     */
    private HashSet stockPostCommandSet;
    /**
     * Maps a command name from stockPostCommandSet to the last full command line seen. For
     * example, /fps 30 followed by /fps 60 leaves only "/fps 60". startSession and startMapTest
     * replay these entries.
     */
    private HashMap stockPostCommandMap;

    public BrimeTixClientPanel(ClientUserInterface userinterface, AMManager ammanager, Canvas3D canvas){
        this.userinterface = userinterface;
        this.ammanager = ammanager;
        setLayout(new GridLayout());
        this.canvas = canvas;
        add(canvas);
        // The panel listens to the canvas itself, so clicks reach mouseClicked only when they land
        // on the 3D view.
        canvas.addMouseListener(this);
        stockPostCommandSet = new HashSet();
        stockPostCommandMap = new HashMap();
        stockPostCommandSet.add("/view_mode");
        stockPostCommandSet.add("/move_mode");
        stockPostCommandSet.add("/front_clip_distance");
        stockPostCommandSet.add("/back_clip_distance");
        stockPostCommandSet.add("/fps");
    }

    /**
     * Replaces any running session with one connected to sli and returns the new session's status
     * code. Teardown runs in a fixed order: close the looping sequencer, detach the canvas from
     * its current view, then dispose the old session. Only after that is the new session created,
     * so it starts with the canvas detached.
     */
    private int startSession(ServerLinkInfo sli){
        userinterface.setTargetedCharacterName(null);
        userinterface.setCommandList(null);
        if(sequencer != null && sequencer.isOpen()){
            sequencer.close();
        }
        if(canvas.getView() != null){
            canvas.getView().removeCanvas3D(canvas);
        }
        if(link3dchatsession != null){
            link3dchatsession.dispose();
        }
        link3dchatsession = new BrimeTixSession(this, userinterface);
        int i = link3dchatsession.startSession(sli);
        // Remembered display commands are replayed only after a successful start, once the canvas
        // is attached. On failure the new, unattached session still stays in link3dchatsession.
        // Replay order follows HashMap iteration, not the order the commands were typed.
        if(i == BrimeTixSession.SUCCESS){
            link3dchatsession.setCanvas3D(canvas);
            Object[] objs = stockPostCommandMap.values().toArray();
            for(int j=0;j<objs.length;j++){
                execCommand((String)objs[j]);
            }
        }
        return i;
    }

    /**
     * テスト用マップ表示を開始する。
     */
    private int startMapTest(String mapdir){
        // Same teardown and replay as startSession, but the new session loads a local map
        // directory through startTestMap instead of connecting to a server.
        userinterface.setTargetedCharacterName(null);
        userinterface.setCommandList(null);
        if(sequencer != null && sequencer.isOpen()){
            sequencer.close();
        }
        if(canvas.getView() != null){
            canvas.getView().removeCanvas3D(canvas);
        }
        if(link3dchatsession != null){
            link3dchatsession.dispose();
        }
        link3dchatsession = new BrimeTixSession(this, userinterface);
        int i = link3dchatsession.startTestMap(mapdir);
        if(i == BrimeTixSession.SUCCESS){
            link3dchatsession.setCanvas3D(canvas);
            Object[] objs = stockPostCommandMap.values().toArray();
            for(int j=0;j<objs.length;j++){
                execCommand((String)objs[j]);
            }
        }
        return i;
    }

    /**
     * Unlike startSession, this clears link3dchatsession afterwards. Later non-special commands
     * are then dropped, and getCurrentServerLinkInfo returns null.
     */
    public void stopSession(){
        if(sequencer != null && sequencer.isOpen()){
            sequencer.close();
        }
        if(canvas.getView() != null)
            canvas.getView().removeCanvas3D(canvas);
        if(link3dchatsession != null){
            link3dchatsession.dispose();
            link3dchatsession = null;
        }
    }

    /**
     * システムメッセージを出す。
     */
    public void systemMessage(String arg, int loglevel){
        // The message is shown only when the global debug level is at least loglevel; the usage
        // messages in this class pass 0.
        if(BrimeTix.getDebugLevel() >= loglevel)
            userinterface.outputMessage(arg);
    }

    /**
     * AMManager を提供する。
     */
    public AMManager getAMManager(){
        return ammanager;
    }

    /**
     * IDPass を取得する。
     */
    public int getCurrentIDPass(UserIDPass uip){
        // Carries over only the ID of the last accepted pair into uip, then prompts again. Before
        // any accepted prompt this behaves exactly like getNewIDPass.
        if(currentIDPass != null){
            uip.setID(currentIDPass.getID());
        }
        return getNewIDPass(uip);
    }

    /**
     * 新しい IDPass を取得する。
     */
    public int getNewIDPass(UserIDPass uip){
        int i = userinterface.inputIDPass(uip);
        // SUCCESS means accepted; the passed object itself is kept.
        if(i==UserInterface.SUCCESS) currentIDPass = uip;
        return i;
    }

    /**
     * 新しい AvatarSourceInfo を取得する。
     */
    public int getNewAvatarSourceInfo(AvatarSourceInfo asi){
        int i = userinterface.inputAvatarSourceInfo(asi);
        // As with the ID and password, the caller's object is kept only when the prompt reports
        // SUCCESS.
        if(i==UserInterface.SUCCESS) currentAvatarSourceInfo = asi;
        return i;
    }

    /**
     * Sequencer を ClientPanel にセットする。
     * Sequencer が終端に到達した時、自動的にリトリガーするように設定される。
     */
    public void setSequencer(Sequencer seq){
        sequencer = seq;
        MetaEventListener mel = new MetaEventListener(){
            public void meta(MetaMessage meta){
                // Meta type 47 is the MIDI end-of-track event. Rewinding to 0 and starting again
                // makes the sequence loop until startSession, startMapTest or stopSession closes
                // it.
                if(meta.getType() == 47){
                    sequencer.setMicrosecondPosition(0);
                    sequencer.start();
                }
            }
        };
        sequencer.addMetaEventListener(mel);
    }

    /**
     * 現在セットされている Sequencer を取得する。
     */
    public Sequencer getSequencer(){
        return sequencer;
    }

    /**
     * コマンドを実行する。
     */
    public void execCommand(String arg){
        String[] args = arg.split("\\s+");
        // Whitespace-only input yields no tokens and is ignored.
        if(args.length == 0){
        }else{
            // The command is remembered even when no session exists, so a setting typed before
            // /connect still takes effect once a session starts. It is also passed on through the
            // final branch below.
            if(stockPostCommandSet.contains(args[0])){
                stockPostCommandMap.put(args[0], arg);
            }
            if(args[0].equals("/connect")){
                // Split on single spaces, so an empty area keeps its place before the position.
                args = arg.trim().split(" ", -1);
                // /connect host port [area [loginPosition]]; fewer than 3 tokens are ignored
                // silently, a non-numeric port shows the usage.
                if(args.length >= 3){
                    try{
                        ServerLinkInfo sli = new ServerLinkInfo();
                        // For example, "/connect h 8080 town" gives host h, port 8080, area town
                        // and no login position.
                        sli.setHostName(args[1]);
                        sli.setPort(Integer.valueOf(args[2]));
                        if(args.length >= 4){
                            sli.setAreaName(args[3]);
                            if(args.length >= 5){
                                sli.setLoginPositionName(args[4]);
                            }
                        }
                        // The status returned by startSession is not checked here.
                        startSession(sli);
                    }catch(NumberFormatException e){
                        systemMessage("usage: /connect <host> <port> [<area> [<position>]]", 0);
                    }
                }
            }else if(args[0].equals("/testmap")){
                // The limit of 2 keeps the rest of the line whole, so a map directory may contain
                // spaces: "/testmap maps/a b" uses "maps/a b".
                args = arg.split("\\s+", 2);
                if(args.length < 2){
                    systemMessage("usage: /testmap <mapdir>", 0);
                }else{
                    startMapTest(args[1]);
                    // This message is printed whatever startMapTest returned.
                    systemMessage("testmap start", 0);
                }
            }else{
                // Without a session, all other commands are silently dropped.
                if(link3dchatsession != null){
                    link3dchatsession.execCommand(arg);
                }
            }
        }
    }

    /**
     * 現在の ServerLinkInfo を取得する。
     */
    public ServerLinkInfo getCurrentServerLinkInfo(){
        // Null both before the first session starts and after stopSession.
        if(link3dchatsession == null){
            return null;
        }else{
            return link3dchatsession.getServerLinkInfo();
        }
    }

    public void mouseClicked(MouseEvent e){
        // Only the primary button picks. The click's canvas pixel coordinates go through
        // execCommand like typed text; for example, a click at (120, 45) sends "/pick_point 120
        // 45" to the session.
        if(e.getButton() == e.BUTTON1){
            execCommand("/pick_point " + e.getX() + " " + e.getY());
        }
    }
    public void mouseEntered(MouseEvent e){
    }
    public void mouseExited(MouseEvent e){
    }
    public void mousePressed(MouseEvent e){
    }
    public void mouseReleased(MouseEvent e){
    }

    public Canvas3D getCanvas3D(){
        return canvas;
    }
    public long getMoverInterval(){
        return moverinterval;
    }
    public long getUpdateInterval(){
        return updateinterval;
    }
    public static String getProtocolVersion(){
        // Looks up the key brimetix.protocolVersion in VersionBundle on each call.
        return VersionBundle.getString("brimetix.protocolVersion");
    }
}
