/*
 * Carries the parsed NPC XML element along with the character data, so the NPC can later be
 * initialized from it.
 */
package brimetix.common;

/**
 * NPC定義XMLの要素を保持するCharacterInfoです。
 */
public class NPCCharacterInfo extends CharacterInfo {
	private org.w3c.dom.Element element;

	public void setXMLElement(org.w3c.dom.Element element) {this.element = element;}
	public org.w3c.dom.Element getXMLElement() {return element;}
}
