/*
 * An NPC configured from XML that answers talk and holds data for others. initialize builds a talk
 * reaction from the first direct TalkActing child and stores held data from the first direct
 * HeldActing child. Each TALK sub-pack in incoming client data then queues an ACTING pack that
 * wraps the reaction, with "<ttg>" replaced by the sender's character name. If initialize found no
 * TalkActing, talkReaction stays null and talk is ignored.
 */
package brimetix.common;

import datapack.DataPack;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * GenericNonPersonCharacter
 *
 *
 * TalkActing
 * HeldActing
 *
 * Attribute: OnlyTarget
 */
public class GenericNonPersonCharacterNPC extends NonPersonCharacterNPC{
	/**
	 * Built once by inputTalkActing and reused for every talk.
	 */
	private DataPack talkReaction;	//TalkActing
	/**
	 * Set to 1 when OnlyTarget is "true", and to 0 for any other value or a missing attribute. It
	 * is sent as the first int of each queued ACTING pack.
	 */
	private int talkActingOption;		//OnlyTarget

	/**
	 * Runs after the base class has updated its character map for this pack, so a sender who has
	 * logged in can be looked up.
	 */
	public void handleDataPack(DataPack pack) {
		if(pack.getType() == DataPackManager.CLIENT_DATA) {
			int senderID = pack.getIntData(0);
			CharacterInfo ci = getCharacterInfo(pack.getIntData(0));
			for(int i=0; i < pack.getDataPackDataLength(); i++) {
				// Each TALK sub-pack queues one reaction. Int 0 of the outer pack is the
				// sender's ID.
				if(pack.getDataPackData(i).getType() == DataPackManager.TALK) {
					if(talkReaction != null) {
						CharacterInfo sender = getCharacterInfo(pack.getIntData(0));
						DataPack select = new DataPack();
						select.setType(DataPackManager.ACTING);
						// The ints are the option followed by the sender's ID.
						select.setIntData(new int[]{talkActingOption, pack.getIntData(0)});	//option and userID

						DataPack selectResult;

						// For an unknown sender ID, the reaction is queued unchanged, with no name
						// replaced.
						if(sender != null) {
							selectResult = DataPackManager.replaceDataPackData(talkReaction, "<ttg>", sender.getCharacterName());
						} else {
							selectResult = talkReaction;
						}
						select.setDataPackData(new DataPack[]{selectResult});
						inputDataPack(select);
					}
				}
			}
		}
	}


	/**
	 * getElementsByTagName returns nested matches as well. The parent check keeps only direct
	 * children, and break uses only the first of each.
	 */
	public void initialize(Element xmlElement) throws InvalidStructureException {
		NodeList nodes = xmlElement.getElementsByTagName("TalkActing");
		for(int i=0; i < nodes.getLength(); i++) {
			Element ele = (Element)nodes.item(i);
			if(ele.getParentNode() != xmlElement)	continue;
			inputTalkActing(ele);

			if(ele.getAttribute("OnlyTarget").equals("true"))	talkActingOption = 1;
			else												talkActingOption = 0;
			break;
		}
		nodes = xmlElement.getElementsByTagName("HeldActing");
		for(int i=0; i < nodes.getLength(); i++) {
			Element ele = (Element)nodes.item(i);
			if(ele.getParentNode() != xmlElement)	continue;
			inputHeldActing(ele);
			break;
		}
	}

	/**
	 * Converts the direct Acting children, in document order, into one ACTING pack tagged
	 * "actingList". An empty TalkActing still gives a non-null reaction with no sub-packs.
	 */
	private void inputTalkActing(Element xmlElement) throws InvalidStructureException {
		ArrayList actingList = new ArrayList();
		NodeList nodes = xmlElement.getElementsByTagName("Acting");
		for(int i=0; i < nodes.getLength(); i++) {
			Element ele = (Element)nodes.item(i);
			if(ele.getParentNode() != xmlElement)	continue;
			actingList.add(ActingXMLConverter.createActingCommand(ele));
		}
		DataPack[] actings = new DataPack[actingList.size()];
		for(int i=0; i < actings.length; i++)	actings[i] = (DataPack)actingList.get(i);
		talkReaction = new DataPack();
		talkReaction.setType(DataPackManager.ACTING);
		talkReaction.setStringData(new String[]{"actingList"});
		talkReaction.setDataPackData(actings);
	}

	/**
	 * Same layout as the talk reaction, but it is stored as held data on this NPC's own
	 * CharacterInfo.
	 */
	private void inputHeldActing(Element xmlElement) throws InvalidStructureException {
		ArrayList actingList = new ArrayList();
		NodeList nodes = xmlElement.getElementsByTagName("Acting");
		for(int i=0; i < nodes.getLength(); i++) {
			Element ele = (Element)nodes.item(i);
			if(ele.getParentNode() != xmlElement)	continue;
			actingList.add(ActingXMLConverter.createActingCommand(ele));
		}
		DataPack[] actings = new DataPack[actingList.size()];
		for(int i=0; i < actings.length; i++)	actings[i] = (DataPack)actingList.get(i);
		DataPack heldData = new DataPack();
		heldData.setType(DataPackManager.ACTING);
		heldData.setStringData(new String[]{"actingList"});
		heldData.setDataPackData(actings);
		getCharacterInfo().setHeldData(heldData);
	}
}
