/*
 * Runs a scripted non-person character as a ClientFace, with incoming and outgoing packets handled
 * separately. Incoming packets go through flushDataPack, which keeps a map of other characters by
 * ID. It links this character to its named parent when that parent logs in and unlinks it when the
 * parent quits, then hands every packet to handleDataPack. Outgoing packets from say, move, turn
 * and setInterlockedWith are queued in outList, and readDataPack hands them out in order, blocking
 * while the queue is empty until dispose clears the connection flag. Positions and angles are
 * stored relative to the parent character, and the make and getAbsolute methods convert them by
 * walking the parent chain through the map.
 */
package brimetix.common.npc;

import datapack.DataPack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import brimetix.common.CharacterInfo;
import brimetix.common.DataPackManager;
import brimetix.common.ClientFace;
import brimetix.common.InvalidStructureException;

import org.w3c.dom.Element;

/**
 * 人以外のキャラクターのNPC動作を行う基本クラス
 */
public class NonPersonCharacterNPC extends ClientFace {

    /**
     * 接続状態を表す
     */
    private boolean establish = false;

    /**
     * 送信するパケットのリスト
     */
    private List outList;

    /**
     * 受信したパケットのリスト
     */
    private List inList;

    /**
     * キャラクター情報
     */
    private HashMap characterinfo = new HashMap();

    private Thread thread;
    
    /**
     * 自分の親キャラクターの名前
     */
    private String interlockedWith = null;

    /**
     * 角度を求める処理に使う基本回転軸
     */
    private AxisAngle4d[] basevec = {
        new AxisAngle4d(1,0,0,0),
        new AxisAngle4d(0,1,0,0),
        new AxisAngle4d(0,0,1,0)
    };

    /**
     * コンストラクタ
     */
    public NonPersonCharacterNPC(){
        // Marks this character's own info as an NPC and creates both lists here, because
        // inputDataPack, readDataPack and dispose synchronize on them.
        getCharacterInfo().setMode(CharacterInfo.NPC);
        outList = new ArrayList();
        inList = new ArrayList();
    }

    /**
     * 名前を返す。
     *
     * @return ClientFaceの名前
     */
    public String getType(){
        return "NonPersonCharacter";
    }

    /**
     * 受け取ったパケットを処理する
     */
    public final void flushDataPack(DataPack datapack){
        // CLIENT_DATA carries a character ID in int 0 and child packets. MOVE sets position, TURN
        // sets angle, and INTERLOCKEDWITH sets the parent ID plus six doubles (position xyz, then
        // angle xyz).
        // Updates for unknown IDs are dropped.
        if(datapack.getType() == DataPackManager.CLIENT_DATA){
            int id = datapack.getIntData(0);
            CharacterInfo ci = getCharacterInfo(datapack.getIntData(0));
            if(ci != null){
                // Children are applied in order, so if one packet holds two MOVE children, the
                // later position wins.
                for(int i = 0; i < datapack.getDataPackDataLength(); i++){
                    DataPack dp = datapack.getDataPackData(i);
                    if(dp.getType() == DataPackManager.MOVE){
                        double[] dd = dp.getDoubleData();
                        // Only the first three doubles are read; the int data (the interval) is
                        // not used on the receiving side.
                        ci.setPosition(new Vector3d(dd[0],dd[1],dd[2]));
                    }else
                    if(dp.getType() == DataPackManager.TURN){
                        double[] dd = dp.getDoubleData();
                        ci.setAngle(new Vector3d(dd[0],dd[1],dd[2]));
                    }else
                    if(dp.getType() == DataPackManager.INTERLOCKEDWITH){
                        // The received position and angle are taken as given, already relative to
                        // the new parent.
                        ci.setInterlockedWith(dp.getIntData(0));
                        double[] dd = dp.getDoubleData();
                        ci.setPosition(new Vector3d(dd[0],dd[1],dd[2]));
                        ci.setAngle(new Vector3d(dd[3],dd[4],dd[5]));
                    }
                }
            }
        }else
        if(datapack.getType() == DataPackManager.CLIENT_LOGIN){
            // CLIENT_LOGIN announces a character. An entry with an existing ID replaces the old one.
            CharacterInfo ci = new CharacterInfo();
            // The first child packet describes the character, and the ID it sets becomes the map
            // key.
            ci.setDataPack(datapack.getDataPackData(0));
            addCharacterInfo(ci);
            // interlockedWith holds a name that setInterlockedWith could not resolve earlier, so
            // this is where a link to a not-yet-known parent is completed.
            if(interlockedWith != null && ci.getCharacterName().equals(interlockedWith)){
                //親情報を追加したので連結する
                getCharacterInfo().setInterlockedWith(ci.getID());

                DataPack sdp = new DataPack();
                sdp.setType(DataPackManager.INTERLOCKEDWITH);
                sdp.setIntData(new int[]{ci.getID()});
                // The stored pose is sent unchanged; unlike setInterlockedWith it is not converted
                // into the parent's frame, so a pose set while unlinked is now read relative to
                // the parent.
                Vector3d pos = getCharacterInfo().getPosition();
                Vector3d ang = getCharacterInfo().getAngle();
                sdp.setDoubleData(new double[]{pos.x,pos.y,pos.z,ang.x,ang.y,ang.z});
                inputDataPack(sdp);
            }
        }else
        if(datapack.getType() == DataPackManager.CLIENT_QUIT){
            // Compared before removal, while the ID still refers to the parent. On a match, the
            // link is cleared to -1 and an INTERLOCKEDWITH packet reports the current pose.
            if(getCharacterInfo().getInterlockedWith() == datapack.getIntData(0)){
                // The stored pose, which was relative to the departing parent, is kept and is read
                // as a world pose from now on.
                getCharacterInfo().setInterlockedWith(-1);
                DataPack sdp = new DataPack();
                Vector3d pos = getCharacterInfo().getPosition();
                Vector3d ang = getCharacterInfo().getAngle();
                sdp.setType(DataPackManager.INTERLOCKEDWITH);
                sdp.setIntData(new int[]{-1});
                sdp.setDoubleData(new double[]{pos.x,pos.y,pos.z,ang.x,ang.y,ang.z});
                inputDataPack(sdp);
            }
            // Removal runs for every CLIENT_QUIT, whether or not the ID was linked or even known.
            removeCharacterInfo(datapack.getIntData(0));
        }
 
        // Called for every packet type after the built-in handling, so overriders see the updated
        // map, with a quitting character already removed.
        handleDataPack(datapack);
    }

    /**
     * Empty hook for subclasses; it receives every packet that flushDataPack sees.
     */
    public void handleDataPack(DataPack datapack){
    }

    /**
     * キャラクター情報を追加する
     */
    private void addCharacterInfo(CharacterInfo cci){
        // A character whose ID is already in the map replaces the earlier entry.
        characterinfo.put(new Integer(cci.getID()),cci);
    }

    /**
     * キャラクター情報を削除する
     */
    private void removeCharacterInfo(int i){
        characterinfo.remove(new Integer(i));
    }

    /**
     * 指定したIDのキャラクター情報を返す
     *
     * @param i キャラクター情報ID
     * @return 存在するならそのキャラクター情報、なければnull
     */
    public CharacterInfo getCharacterInfo(int i){
        // Returns null for an ID that has not logged in or has already quit.
        return	(CharacterInfo)characterinfo.get(new Integer(i));
    }

    /**
     * キャラクター情報の配列を返す。
     *
     * @return キャラクター情報の配列
     */
    public CharacterInfo[] getCharacterInfos(){
        // Builds a snapshot array, so later logins and quits do not change it; the order follows
        // HashMap iteration and is unspecified.
        Object[] objs = characterinfo.values().toArray();
        CharacterInfo[] cis = new CharacterInfo[objs.length];
        for(int i = 0; i < cis.length; i++){
            cis[i] = (CharacterInfo)objs[i];
        }
        return cis;
    }

    /**
     * 指定した名前をキャラクター名に持つキャラクター情報を返す。同名のキャラクター情報は考慮しない。
     *
     * @param name キャラクター名
     * @return 存在するそのキャラクター情報、なければnull
     */
    public CharacterInfo getCharacterInfoByName(String name){
        // Returns the first match in HashMap iteration order, so with duplicate names which one is
        // returned is unspecified.
        Object[] objs = characterinfo.values().toArray();
        CharacterInfo[] cis = new CharacterInfo[objs.length];
        for(int i = 0; i < cis.length; i++){
            if(((CharacterInfo)objs[i]).getCharacterName().equals(name)){
                return (CharacterInfo)objs[i];
            }
        }
        return null;
    }

    /**
     * パケット読み取り
     */
    public DataPack readDataPack() throws IOException {
        // The connection flag is checked before every attempt, so once dispose has run this throws
        // even if packets are still queued.
        while(isEstablish()){
            DataPack pack;
            synchronized(outList){
                if(outList.size() == 0){
                    try{
                        // Woken by inputDataPack or dispose; an interrupt is ignored and treated
                        // like any other wake-up.
                        outList.wait();
                    }catch(InterruptedException e){
                    }
                    // An empty list after waking means dispose woke the thread, or the wake-up was
                    // spurious, so the loop goes back to re-check the flag.
                    if(outList.size() == 0){
                        continue;
                    }
                }
                // Takes the oldest packet, so packets leave in the order inputDataPack queued
                // them.
                pack = (DataPack)outList.remove(0);
            }
            return pack;
        }
        throw new IOException("Closed");
    }

    /**
     * 接続状態を返す。
     */
    public boolean isEstablish(){
        return establish;
    }

    /**
     * 初期化処理
     */
    protected boolean init(){
        // Subclasses call this first and only proceed when it returns true.
        establish = true;
        return true;
    }

    /**
     * 終了処理
     */
    public void dispose(){
        // The flag is cleared before notifying, so the woken readers see it as false and leave
        // their loops.
        establish = false;
        synchronized(outList){
            outList.notifyAll();
        }
        synchronized(inList){
            inList.notifyAll();
        }
        // wakes ClientFace's flusher, so that it ends too
        writeDataPack(new DataPack());
    }

    /**
     * Elementから設定を読み取る
     */
    public void initialize(Element element) throws InvalidStructureException {
        // DOM getAttribute returns an empty string for a missing attribute, so a missing attribute
        // and an empty one both mean no parent.
        String tmp = element.getAttribute("InterlockedWith");
        if(tmp.equals("")){
            setInterlockedWith(null);
        }else{
            setInterlockedWith(tmp);
        }
    }

    public void say(String arg){
        // Only the text is sent; nothing is stored locally.
        DataPack dp = new DataPack();
        dp.setType(DataPackManager.SAY);
        dp.setStringData(new String[]{arg});
        inputDataPack(dp);
    }

    /**
     * With absolute true, world coordinates are converted into the current parent's frame; for
     * example, a parent at world (10,0,0) with zero angles turns move(12,0,0) into local (2,0,0).
     * With absolute false, the values are taken as the local position, not added as an offset. The
     * stored position is updated before the packet is sent.
     */
    public void move(double x,double y,double z,int interval,boolean absolute){
        DataPack movedatapack = new DataPack();
        movedatapack.setType(DataPackManager.MOVE);
        movedatapack.setIntData(new int[]{interval});
        if(absolute){
            Vector3d v = new Vector3d(x,y,z);
            makeLocalPosition(v,getCharacterInfo());
            movedatapack.setDoubleData(new double[]{v.x,v.y,v.z});
            getCharacterInfo().setPosition(v);
        }else{
            movedatapack.setDoubleData(new double[]{x,y,z});
            getCharacterInfo().setPosition(new Vector3d(x,y,z));
        }
        inputDataPack(movedatapack);
    }

    /**
     * The absolute conversion subtracts the parent's absolute angle per component; for example, a
     * parent yaw of 0.5 and an absolute yaw of 1.0 give a local yaw of 0.5.
     */
    public void turn(double x,double y,double z, int time, boolean absolute){
        DataPack turndatapack = new DataPack();
        turndatapack.setType(DataPackManager.TURN);
        turndatapack.setIntData(new int[]{time});
        if(absolute){
            Vector3d v = new Vector3d(x,y,z);
            makeLocalAngle(v,getCharacterInfo());
            turndatapack.setDoubleData(new double[]{v.x,v.y,v.z});
            getCharacterInfo().setAngle(v);
        }else{
            turndatapack.setDoubleData(new double[]{x,y,z});
            getCharacterInfo().setAngle(new Vector3d(x,y,z));
        }
        inputDataPack(turndatapack);
    }

    /**
     * The target and the own position are compared in the parent's frame. A target at the current
     * position returns without queuing anything, and otherwise the pitch and yaw from getAngle are
     * applied as a local angle.
     */
    public void turnToPoint(double x,double y,double z, int time, boolean absolute){
        Vector3d vec = new Vector3d(x,y,z);
        if(absolute){
            makeLocalPosition(vec,getCharacterInfo());
        }
        Vector3d p = getCharacterInfo().getPosition();
        vec.sub(p);
        if(vec.length() == 0){
            return;
        }
        Vector3d ang = getAngle(vec);
        turn(ang.x,ang.y,ang.z, time, false);
    }

    /**
     * 送信するパケットをリストに追加する
     */
    protected final void inputDataPack(DataPack dp){
        // notifyAll wakes a readDataPack blocked on an empty queue.
        synchronized(outList){
            outList.add(dp);
            outList.notifyAll();
        }
    }

    public String getInterlockedWith(){
        return interlockedWith;
    }

    public void setInterlockedWith(String interlockedWith){
        if(this.interlockedWith != interlockedWith){
            this.interlockedWith = interlockedWith;
            // -1 means unlinked. It is also used when the name is not yet known; linking then
            // waits for a CLIENT_LOGIN packet.
            int rt = -1;
            if(interlockedWith != null){
                // Resolves the name only among characters already logged in.
                CharacterInfo ci = getCharacterInfoByName(interlockedWith);
                if(ci != null){
                    rt = ci.getID();
                }
            }
            // If the numeric link does not change, for example when neither the old nor the new
            // name is known yet and both give -1, only the name is stored and no packets are sent.
            if(rt != getCharacterInfo().getInterlockedWith()){
                // The absolute pose must be read before the parent changes, because it is computed
                // through the old parent. It is then re-expressed in the new frame by move and
                // turn with zero interval. Those queue MOVE and TURN packets ahead of the
                // INTERLOCKEDWITH.
                Vector3d pos = getAbsolutePosition(getCharacterInfo());
                Vector3d ang = getAbsoluteAngle(getCharacterInfo());
                getCharacterInfo().setInterlockedWith(rt);
                move(pos.x,pos.y,pos.z,0,true);
                turn(ang.x,ang.y,ang.z,0,true);
                // After the zero-interval move and turn, the stored pose is the local pose in the
                // new frame, and that is what the INTERLOCKEDWITH packet carries.
                pos = getCharacterInfo().getPosition();
                ang = getCharacterInfo().getAngle();
                DataPack sdp = new DataPack();
                sdp.setType(DataPackManager.INTERLOCKEDWITH);
                sdp.setIntData(new int[]{rt});
                sdp.setDoubleData(new double[]{pos.x,pos.y,pos.z,ang.x,ang.y,ang.z});
                inputDataPack(sdp);
            }
        }
    }

    /**
     * Returns (pitch, yaw, 0) for a direction, with yaw measured from -Z around the Y axis.
     */
    public Vector3d getAngle(Vector3d vec){
        Vector3d v = new Vector3d();
        double[] r = new double[2];
        v.set(basevec[1].x,basevec[1].y,basevec[1].z);
        // Pitch is 90 degrees minus the angle to +Y: a straight-up vector gives pi/2 and a
        // horizontal one gives 0.
        r[0] = Math.PI / 2 - vec.angle(v);
        Vector3d vecXY = new Vector3d();
        Vector3d vecA = new Vector3d();
        double t = vec.dot(v);
        // Removes the Y component, leaving the projection onto the XZ plane.
        vecXY.scaleAdd(-t, v, vec);
        v.set(basevec[2].x,basevec[2].y,basevec[2].z);
        v.negate();
        // When the vector lies along Y, the projection has zero length and the angle is NaN, so
        // yaw falls back to 0.
        r[1] = v.angle(vecXY);//nanが返ることがある
        if(Double.isNaN(r[1])){
            r[1] = 0;
        }
        vecA.cross(v,vecXY);
        v.set(basevec[1].x,basevec[1].y,basevec[1].z);
        // The sign comes from the cross product: for vec (1,0,0), cross(-Z, X) is (0,-1,0), which
        // has a negative Y component, so the yaw becomes -pi/2.
        if(vecA.dot(v) < 0){
            r[1] = -r[1];
        }
        return new Vector3d(r[0],r[1],0);
    }

    /**
     * Builds Ry·Rx·Rz, so a vector is rotated about Z first, then X, then Y. Each call overwrites
     * the angles in the shared basevec array.
     */
    public Matrix3d getRotation(Vector3d angle){
        basevec[0].angle = angle.x;
        basevec[1].angle = angle.y;
        basevec[2].angle = angle.z;
        Matrix3d m3d = new Matrix3d();
        m3d.setIdentity();
        Matrix3d tm3d = new Matrix3d();
        tm3d.set(basevec[1]);
        m3d.mul(tm3d);
        tm3d.set(basevec[0]);
        m3d.mul(tm3d);
        tm3d.set(basevec[2]);
        m3d.mul(tm3d);
        return m3d;
    }

    /**
     * Rotates by the parent's absolute rotation, then adds the parent's absolute position,
     * recursing up the chain. The vector is left unchanged when the character is unlinked or the
     * parent is unknown.
     */
    public void makeAbsolutePosition(Vector3d arg,CharacterInfo ci){
        //自分は親が連結してるキャラクター
        if(ci.getInterlockedWith() == -1){
            return;
        }
        CharacterInfo parent = getCharacterInfo(ci.getInterlockedWith());
        if(parent == null)return;
        Matrix3d m3d = getAbsoluteRotation(parent);
        m3d.transform(arg);
        arg.add(getAbsolutePosition(parent));
    }

    /**
     * Angles are combined by adding components, not by composing rotations, unlike positions.
     */
    public void makeAbsoluteAngle(Vector3d arg,CharacterInfo ci){
        //自分は親が連結してるキャラクター
        if(ci.getInterlockedWith() == -1){
            return;
        }
        CharacterInfo parent = getCharacterInfo(ci.getInterlockedWith());
        if(parent == null)return;
        arg.add(getAbsoluteAngle(parent));
    }

    //絶対を相対に変換
    public void makeLocalAngle(Vector3d arg,CharacterInfo ci){
        //自分は親が連結してるキャラクター
        if(ci.getInterlockedWith() == -1){
            return;
        }
        CharacterInfo parent = getCharacterInfo(ci.getInterlockedWith());
        if(parent == null)return;
        // Reverses makeAbsoluteAngle by subtracting the parent's absolute angle per component.
        arg.sub(getAbsoluteAngle(parent));
    }

    //絶対を相対に変換
    public void makeLocalPosition(Vector3d arg,CharacterInfo ci){
        //自分は親が連結してるキャラクター
        if(ci.getInterlockedWith() == -1){
            return;
        }
        CharacterInfo parent = getCharacterInfo(ci.getInterlockedWith());
        if(parent == null)return;
        // Reverses makeAbsolutePosition in the opposite order: subtract the parent's position
        // first, then apply the inverse of its rotation.
        arg.sub(getAbsolutePosition(parent));
        Matrix3d m3d = getAbsoluteRotation(parent);
        m3d.invert();
        m3d.transform(arg);
    }

    /**
     * Multiplies the parent's absolute rotation by this character's own rotation, recursing to the
     * root; an unknown parent leaves just the character's own rotation.
     */
    public Matrix3d getAbsoluteRotation(CharacterInfo ci){
        if(ci.getInterlockedWith() == -1){
            return getRotation(ci.getAngle());
        }
        CharacterInfo parent = getCharacterInfo(ci.getInterlockedWith());
        if(parent == null)return getRotation(ci.getAngle());
        Vector3d ang = ci.getAngle();
        if(parent == null){
            return getRotation(ang);
        }
        Matrix3d m3d = getAbsoluteRotation(parent);
        m3d.mul(getRotation(ang));
        return m3d;
    }

    public Vector3d getAbsolutePosition(CharacterInfo ci){
        // Converts the vector returned by getPosition in place and returns that same object.
        Vector3d pos = ci.getPosition();
        makeAbsolutePosition(pos,ci);
        return pos;
    }

    public Vector3d getAbsoluteAngle(CharacterInfo ci){
        Vector3d ang = ci.getAngle();
        makeAbsoluteAngle(ang,ci);
        return ang;
    }
}
