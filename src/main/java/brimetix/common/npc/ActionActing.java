package brimetix.common.npc;

import datapack.DataPack;

import java.util.ArrayList;

import brimetix.common.ActingXMLConverter;
import brimetix.common.CharacterInfo;
import brimetix.common.DataPackManager;
import brimetix.common.InvalidStructureException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActionActing implements NPCAction{
	DataPack actingdp;

	public void initialize(int type, Element element) throws InvalidStructureException{
		NodeList nl = element.getElementsByTagName("Acting");
		ArrayList al = new ArrayList();
		for(int i=0;i<nl.getLength();i++){
			Element el = (Element)nl.item(i);
			// getElementsByTagName returns all descendants, so only direct children are kept and
			// Acting elements nested deeper are skipped.
			if(el.getParentNode()!=element)continue;
			DataPack dp = ActingXMLConverter.createActingCommand(el);
			al.add(dp);
		}
		
		// An action without any direct Acting child is rejected rather than sending an empty
		// acting list.
		if(al.size()==0)throw new InvalidStructureException("no Acting Element");
		DataPack dp = new DataPack();
		// acting list
		dp.setType(DataPackManager.ACTING);
		DataPack[] dps = new DataPack[al.size()];
		System.arraycopy(al.toArray(),0,dps,0,dps.length);
		dp.setDataPackData(dps);
		
		String tmp = element.getAttribute("OnlyTarget");
		if(tmp.equals("true")){
			if(type!=NPCAction.PICKACTION){
				throw new InvalidStructureException("OnlyPicker option can be used only with PICKACTION option");
			}
			// wrap the acting list so that only the picked target receives it
			actingdp = new DataPack();
			actingdp.setType(DataPackManager.ONLYTO);
			actingdp.setDataPackData(new DataPack[]{dp});
		}else{
			actingdp = dp;
		}
	}

	public void standaloneAction(NonPersonCharacterNPC npc){
		npc.inputDataPack(actingdp);
	}
	public void pickAction(NonPersonCharacterNPC npc,CharacterInfo target){
		// ONLYTO is only set when OnlyTarget is true. "<t>" becomes the target's name, "<ti>"
		// becomes "#" plus its ID, and the ID is put in the int data.
		if(actingdp.getType()==DataPackManager.ONLYTO){
			DataPack tdp = DataPackManager.replaceDataPackData(actingdp,"<t>",target.getCharacterName());
			tdp = DataPackManager.replaceDataPackData(tdp,"<ti>","#"+target.getID());
			tdp.setIntData(new int[]{target.getID()});
			npc.inputDataPack(tdp);
		}else{
			standaloneAction(npc);
		}
	}

}
