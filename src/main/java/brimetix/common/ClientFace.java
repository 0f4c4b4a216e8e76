package brimetix.common;

import datapack.DataPack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the face for client.
 */
public abstract class ClientFace {
	private CharacterInfo characterInfo=new CharacterInfo();
	private String areaName;
	/**
	 * Queue shared between writeDataPack callers and the flusher thread; every access is made
	 * under its lock.
	 */
	private List inList=new ArrayList();
	private Thread thread;

	protected abstract boolean init();
	public abstract void dispose();
	public abstract DataPack readDataPack() throws IOException;
	public abstract boolean isEstablish();
	protected abstract void flushDataPack(DataPack datapack) throws IOException;

	/**
	 * write DataPack.
	 * @param datapack The DataPack.
	 *@see datapack.DataPack
	 */
	public final void writeDataPack(DataPack datapack){
		// Never blocks on I/O. Packs are queued and sent by the flusher in the order written.
		synchronized(this.inList){
			this.inList.add(datapack);
			inList.notifyAll();
		}
	}

	/**
	 * initialize and start the flusher thread.
	 * @return if is successfuled in initializing,return true.
	 */
	public final boolean start(){
		// The flusher starts only after init succeeds.
		if(this.init()){
			this.thread=new Thread(new Flusher(),"ClientFace flusher");
			this.thread.start();
			return true;
		}else{
			return false;
		}
	}

	/**
	 * get CharacterInfo.
	 * @return The CharacterInfo.
	 */
	public final CharacterInfo getCharacterInfo(){
		return characterInfo;
	}

	/**
	 * set AreaName.
	 * @param areaName The Area name.
	 */
	public final void setAreaName(String areaName){
		this.areaName=areaName;
	}

	/**
	 * get AreaName.
	 * @return Area name.
	 */
	public final String getAreaName(){
		return this.areaName;
	}

	//sends queued datapacks while the connection is established
	class Flusher implements Runnable{
		public void run(){
			while(isEstablish()){
				DataPack datapack=null;
				synchronized(inList){
					if(inList.size()==0){
						try{
							inList.wait();
						}catch(InterruptedException e){
						}
						// Waking may come from an interrupt or a spurious wakeup, so emptiness is
						// rechecked. The loop then returns to the connection check.
						if(inList.size()==0){
							continue;
						}
					}
					datapack=(DataPack)inList.remove(0);
				}
				try{
					flushDataPack(datapack);
				}catch(IOException e){
					// A send failure ends the flusher. Packs still queued stay unsent.
					return;
				}
			}
		}
	}
}
