/*
 * Extends the basic NPC with two behaviours set in XML: a reaction to talk, and acting held in its
 * character info. initialize reads the first direct TalkActing and HeldActing children. The talk
 * reaction is built once and reused by handleDataPack. handleDataPack answers each TALK entry of
 * an incoming CLIENT_DATA pack by sending the reaction through inputDataPack, either to everyone
 * or only to the speaker.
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

public class GenericNonPersonCharacterNPC extends NonPersonCharacterNPC{
	/**
	 * Stays null until a TalkActing element is read; while it is null, talk packs get no reaction.
	 */
	private DataPack talkReaction;
	
	/**
	 * Taken from the OnlyTarget attribute of the same TalkActing element that set talkReaction.
	 */
	private boolean talkActingOnlyTo;

	public GenericNonPersonCharacterNPC(){
	}
	
	public void handleDataPack(DataPack datapack){
		// talk data pack
		if(datapack.getType()==DataPackManager.CLIENT_DATA){
            datapack.getIntData(0);
			getCharacterInfo(datapack.getIntData(0));
			
			// Every TALK child triggers one reaction, so a talk pack with several messages
			// sends several reactions.
			for(int i=0;i<datapack.getDataPackDataLength();i++){
				DataPack dp = datapack.getDataPackData(i);
				// talk message
				if(dp.getType()==DataPackManager.TALK){
					if(talkReaction!=null){
        	    		// The first int of the CLIENT_DATA pack is taken as the speaker's ID.
        	    		CharacterInfo tci = getCharacterInfo(datapack.getIntData(0));
        	    		DataPack sdp = new DataPack();
        	    		sdp.setType(DataPackManager.ACTING);
        	    		DataPack tdp;
        	    		if(tci!=null){
        		    		tdp = DataPackManager.replaceDataPackData(talkReaction,"<t>",tci.getCharacterName());
        		    		tdp = DataPackManager.replaceDataPackData(tdp,"<ti>","#"+tci.getID());
        	    		}else{
        		    		// If the speaker is not found, the reaction goes out with its
        		    		// placeholders left unreplaced.
        		    		tdp = talkReaction;
        	    		}
        	    		sdp.setDataPackData(new DataPack[]{tdp});
						// The speaker's ID goes in the int data of an ONLYTO wrapper, the same
						// form ActionActing uses for OnlyTarget.
						if(talkActingOnlyTo){
							// deliver the reaction only to the speaker
							DataPack osdp = new DataPack();
							osdp.setType(DataPackManager.ONLYTO);
							osdp.setIntData(new int[]{datapack.getIntData(0)});
							osdp.setDataPackData(new DataPack[]{sdp});
        	    		
							inputDataPack(osdp);
						}else{
							inputDataPack(sdp);
						}
        	    	}
				}
			}
		}
	}

	public void initialize(Element element) throws InvalidStructureException{
		super.initialize(element);
		// getElementsByTagName returns every descendant, so the parent test keeps only direct
		// children, and the break keeps only the first of them.
		NodeList nl = element.getElementsByTagName("TalkActing");
		for(int i=0;i<nl.getLength();i++){
			Element el = (Element)nl.item(i);
			if(el.getParentNode()!=element)continue;
			inputTalkActing(el);
			String tmp = el.getAttribute("OnlyTarget");
			if(tmp.equals("true")){
				talkActingOnlyTo = true;
			}else{
				talkActingOnlyTo = false;
			}
			break;
		}
		nl = element.getElementsByTagName("HeldActing");
		for(int i=0;i<nl.getLength();i++){
			Element el = (Element)nl.item(i);
			if(el.getParentNode()!=element)continue;
			inputHeldActing(el);
			break;
		}
	}
	
	private void inputTalkActing(Element element) throws InvalidStructureException{
		ArrayList al = new ArrayList();
		NodeList nl = element.getElementsByTagName("Acting");
		for(int i=0;i<nl.getLength();i++){
			Element el = (Element)nl.item(i);
			if(el.getParentNode()!=element)continue;
			al.add(ActingXMLConverter.createActingCommand(el));
		}
		// A TalkActing with no Acting children still gives a reaction, with an empty list;
		// ActionActing rejects that case.
		DataPack[] dps = new DataPack[al.size()];
		for(int i=0;i<dps.length;i++)dps[i] = (DataPack)al.get(i);

		// handleDataPack wraps this in another ACTING pack, so the sent data is a list holding
		// this list.
		talkReaction = new DataPack();
		talkReaction.setType(DataPackManager.ACTING);
		talkReaction.setStringData(new String[]{"actingList"});
		talkReaction.setDataPackData(dps);
	}

	private void inputHeldActing(Element element) throws InvalidStructureException{
		ArrayList al = new ArrayList();
		NodeList nl = element.getElementsByTagName("Acting");
		for(int i=0;i<nl.getLength();i++){
			Element el = (Element)nl.item(i);
			if(el.getParentNode()!=element)continue;
			al.add(ActingXMLConverter.createActingCommand(el));
		}
		DataPack[] dps = new DataPack[al.size()];
		for(int i=0;i<dps.length;i++)dps[i] = (DataPack)al.get(i);

		DataPack dp = new DataPack();
		dp.setType(DataPackManager.ACTING);
		dp.setStringData(new String[]{"actingList"});
		dp.setDataPackData(dps);
		// The list is stored as held data on this NPC's character info rather than in a field of
		// this class.
		getCharacterInfo().setHeldData(dp);
	}
}
