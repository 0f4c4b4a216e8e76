/*
 * Builds NPC behavior from an XML element. initialize reads pick actions, standalone actions and a
 * held acting packet. init then starts a thread that keeps running the standalone actions, and
 * handleDataPack runs the pick actions when a known character sends TALK. initialize has to run
 * before init, because the thread checks the standalone list once at start and ends at once if it
 * is empty. Action names are mapped to classes by createNPCAction, and an unknown name stops
 * configuration with InvalidStructureException.
 */
package brimetix.common.npc;

import datapack.DataPack;

import java.util.ArrayList;

import brimetix.common.ActingXMLConverter;
import brimetix.common.CharacterInfo;
import brimetix.common.DataPackManager;
import brimetix.common.InvalidStructureException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XMLからNPC機能を構築可能な{@link NonPersonCharacterNPC}
 */
public class UniversalNonPersonCharacterNPC extends NonPersonCharacterNPC implements Runnable{

    private DataPack talkReaction;
    private int talkActingOption;

    private ArrayList standaloneList = new ArrayList();
    private ArrayList pickList = new ArrayList();

    /**
     * Set by init; run compares it with the current thread so that only the started thread runs
     * the loop.
     */
    private Thread thread;

    /**
     * 初期化処理と単独動作スレッドの開始
     */
    protected boolean init(){
        // The thread is started only after the base class has set the connection flag, so run's
        // loop sees it as true.
        if(super.init()){
            thread = new Thread(this);
            thread.start();
            return true;
        }
        return false;
    }

    /**
     * 接続中は単独動作アクションを繰り返し実行する
     */
    public void run(){
        // run is public through Runnable, so any other caller is rejected.
        if(thread != Thread.currentThread()){
            throw new RuntimeException("Invalid thread call");
        }

        if(standaloneList.size() == 0){
            return;
        }

        // The flag is checked before each full pass; the loop itself never pauses, so any pacing
        // comes from the actions.
        while(isEstablish()){
            for(int i = 0; i < standaloneList.size(); i++){
                NPCAction action = (NPCAction)standaloneList.get(i);
                action.standaloneAction(this);
            }
        }
    }

    /**
     * ピックされたときにピックアクションを実行する
     */
    public void handleDataPack(DataPack datapack){
        // Every TALK child of a CLIENT_DATA packet triggers all pick actions. A picker whose ID is
        // unknown is skipped.
        if(datapack.getType() == DataPackManager.CLIENT_DATA){
            int id = datapack.getIntData(0);
            CharacterInfo ci = getCharacterInfo(datapack.getIntData(0));
            for(int i = 0; i < datapack.getDataPackDataLength(); i++){
                DataPack dp = datapack.getDataPackData(i);
                if(dp.getType() == DataPackManager.TALK && ci != null){
                    // Each pick action receives the talking character's info, in list order;
                    // several TALK children in one packet repeat the whole list.
                    for(int j = 0; j < pickList.size(); j++){
                        NPCAction action = (NPCAction)pickList.get(j);
                        action.pickAction(this,ci);
                    }
                }
            }
        }
    }

    /**
     * Elementから設定を読み取り、必要なら各アクションの初期化を行う
     */
    public void initialize(Element element) throws InvalidStructureException {
        super.initialize(element);

        // getElementsByTagName searches descendants at any depth; only the first PickAction in
        // document order is used, and only its direct Action children.
        NodeList nl = element.getElementsByTagName("PickAction");
        for(int i = 0; i < nl.getLength(); i++){
            Element el = (Element)nl.item(i);
            NodeList n = el.getElementsByTagName("Action");
            for(int j = 0; j < n.getLength(); j++){
                Element e = (Element)n.item(j);
                if(e.getParentNode() == el){
                    String tmp = e.getAttribute("Name");
                    NPCAction action = createNPCAction(tmp);
                    if(action == null){
                        throw new InvalidStructureException(tmp + " is unknown NPCAction.");
                    }
                    // Pick actions are initialized with 1 here, and standalone actions with 0
                    // below.
                    action.initialize(1,e);
                    pickList.add(action);
                }
            }
            break;
        }

        nl = element.getElementsByTagName("StandaloneAction");
        for(int i = 0; i < nl.getLength(); i++){
            Element el = (Element)nl.item(i);
            NodeList n = el.getElementsByTagName("Action");
            for(int j = 0; j < n.getLength(); j++){
                Element e = (Element)n.item(j);
                if(e.getParentNode() == el){
                    String tmp = e.getAttribute("Name");
                    NPCAction action = createNPCAction(tmp);
                    if(action == null){
                        throw new InvalidStructureException(tmp + " is unknown NPCAction.");
                    }
                    action.initialize(0,e);
                    standaloneList.add(action);
                }
            }
            break;
        }

        // Only a HeldActing that is a direct child of the element counts, and only the first one
        // found.
        nl = element.getElementsByTagName("HeldActing");
        for(int i = 0; i < nl.getLength(); i++){
            Element el = (Element)nl.item(i);
            if(el.getParentNode() == element){
                inputHeldActing(el);
                break;
            }
        }
    }

    private void inputHeldActing(Element element) throws InvalidStructureException {
        ArrayList al = new ArrayList();

        // Direct child Acting elements are converted in document order. They are stored as held
        // data inside an ACTING packet labeled "actingList".
        NodeList nl = element.getElementsByTagName("Acting");

        for(int i = 0; i < nl.getLength(); i++){
            Element el = (Element)nl.item(i);
            if(el.getParentNode() == element){
                al.add(ActingXMLConverter.createActingCommand(el));
            }
        }
        // Copies into a typed array in the same document order.
        DataPack[] dps = new DataPack[al.size()];
        for(int i = 0; i < dps.length; i++){
            dps[i] = (DataPack)al.get(i);
        }

        DataPack dp = new DataPack();
        dp.setType(DataPackManager.ACTING);
        dp.setStringData(new String[]{"actingList"});
        dp.setDataPackData(dps);

        // Stored on this character's own info as held data.
        getCharacterInfo().setHeldData(dp);
    }

    /**
     * Names match exactly and are case-sensitive; any other name returns null, which initialize
     * turns into an exception.
     */
    private NPCAction createNPCAction(String key){
        if(key.equals("move")){
            return new ActionMove();
        }else
        if(key.equals("turn")){
            return new ActionTurn();
        }else
        if(key.equals("wait")){
            return new ActionWait();
        }else
        if(key.equals("acting")){
            return new ActionActing();
        }else
        if(key.equals("say")){
            return new ActionSay();
        }
        return null;
    }
}
