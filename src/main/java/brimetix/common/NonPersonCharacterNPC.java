/*
 * A base NPC that plays the part of a connected client. The server side writes packs in through
 * writeDataPack, which keeps a map of other characters by ID up to date from login, quit and move
 * packs, and then passes every pack to handleDataPack for subclasses. Packs the NPC sends out are
 * queued by inputDataPack and taken in FIFO order by readDataPack, which blocks until a pack
 * arrives or dispose closes the connection. init must be called first, otherwise readDataPack
 * throws as soon as the queue is empty.
 */
package brimetix.common;

import datapack.DataPack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * NonPersonCharacterNPC
 * <p>NPCの基本クラス。送られるDataPackを内部のキューで受け渡します。</p>
 */

public class NonPersonCharacterNPC extends ClientFace {
	/**
	 * True from init until dispose. readDataPack waits only while it is true.
	 */
	private boolean establish = false;
	private List datapackList;
	/**
	 * Used only for wait and notify, separate from the queue's lock.
	 */
	private Object key = new Object();
	/**
	 * Maps character IDs, boxed as Integer, to CharacterInfo.
	 */
	private HashMap characterinfo = new HashMap();

	public NonPersonCharacterNPC() {
		super();
		getCharacterInfo().setMode(CharacterInfo.NPC);
		datapackList = new ArrayList();
	}

	public String getType() {return "NonPersonCharacter";}

	public final void writeDataPack(DataPack pack) throws IOException {
		if(pack.getType() == DataPackManager.CLIENT_DATA) {
			int senderID = pack.getIntData(0);
			CharacterInfo ci = getCharacterInfo(pack.getIntData(0));
			// Int 0 is the sender's ID, and doubles 0 to 2 are x, y and z. An unknown sender skips
			// the whole loop.
			for(int i=0; ci != null && i < pack.getDataPackDataLength(); i++) {
				DataPack p = pack.getDataPackData(i);
				if(p.getType() == DataPackManager.MOVE){
					double[] pos = p.getDoubleData();
					ci.setPosition(pos[0], pos[1], pos[2]);
				} else if(p.getType() == DataPackManager.TURN){
					double[] pos = p.getDoubleData();
					ci.setPosition(pos[0], pos[1], pos[2]);
				}
			}
		} else if(pack.getType() == DataPackManager.CLIENT_LOGIN) {
			CharacterInfo ci = new CharacterInfo();
			ci.setDataPack(pack.getDataPackData(0));
			addCharacterInfo(ci);
		} else if(pack.getType() == DataPackManager.CLIENT_QUIT) {
			removeCharacterInfo(pack.getIntData(0));
		}
		// Called for every pack type after the map update, so a subclass already sees a new login
		// or a removed quit.
		handleDataPack(pack);
	}

	public void handleDataPack(DataPack pack) {}

	private void addCharacterInfo(CharacterInfo ci) {characterinfo.put(new Integer(ci.getID()), ci);}

	private void removeCharacterInfo(int id) {characterinfo.remove(new Integer(id));}
	
	public CharacterInfo getCharacterInfo(int id) {
		return (CharacterInfo)characterinfo.get(new Integer(id));
	}

	public CharacterInfo[] getCharacterInfos() {
		Object obj[] = characterinfo.values().toArray();
		CharacterInfo[] ci = new CharacterInfo[obj.length];
		for(int i=0; i < ci.length; i++)	ci[i] = (CharacterInfo)obj[i];
		return ci;
	}

	/**
	 * Queued packs are still returned after dispose, and IOException comes only once the queue is
	 * empty. Emptiness is checked again while holding key, and inputDataPack notifies under key
	 * after adding, so a new pack cannot slip past the wait. An interrupt is ignored and the loop
	 * checks again.
	 */
	public synchronized DataPack readDataPack() throws IOException {
		while(true) {
			synchronized(datapackList) {
				if(datapackList.size() > 0) {
					return (DataPack)datapackList.remove(0);
				}
			}
			//キューが空なら追加か終了の通知を待つ
			try {
				synchronized(key) {
					if(datapackList.isEmpty() && establish) key.wait();
				}
			} catch(InterruptedException e) {}
			if(!establish)	throw new IOException("Closed");
		}
	}

	public boolean isEstablish() {return establish;}

	public boolean init() {
		establish = true;
		return true;
	}

	/**
	 * Wakes any blocked reader, which then throws once the queue is empty.
	 */
	public void dispose() {
		synchronized(key) {
			establish = false;
			key.notifyAll();
		}
	}

	public void initialize(Element xmlElement) throws InvalidStructureException {}

	/**
	 * Queues a SAY pack whose string 0 is the text.
	 */
	public void say(String str) {
		DataPack pack = new DataPack();
		pack.setType(DataPackManager.SAY);
		pack.setStringData(new String[]{str});
		inputDataPack(pack);
	}

	protected final void inputDataPack(DataPack pack) {
		synchronized(datapackList) {
			datapackList.add(pack);
		}
		synchronized(key) {
			key.notifyAll();
		}
	}
}
