/*
 * Character info that also carries the NPC's XML element, which NPCManager passes to the NPC's
 * initialize.
 */
package brimetix.common.npc;

import brimetix.common.CharacterInfo;

import org.w3c.dom.Element;

public class NPCCharacterInfo extends CharacterInfo{
	private Element element;
	
	public NPCCharacterInfo(){
	}
	
	public void setXMLElement(Element element){
		this.element = element;
	}
	public Element getXMLElement(){
		return element;
	}
}
