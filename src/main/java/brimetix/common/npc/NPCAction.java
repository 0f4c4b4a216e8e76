/*
 * Contract for one NPC action. initialize receives STANDALONE or PICKACTION with its XML element,
 * and then standaloneAction or pickAction runs the action.
 */
package brimetix.common.npc;

import brimetix.common.CharacterInfo;
import brimetix.common.InvalidStructureException;

import org.w3c.dom.Element;

public interface NPCAction{
	public static final int STANDALONE = 0;
	public static final int PICKACTION = 1;
	void initialize(int type, Element element) throws InvalidStructureException;
	void standaloneAction(NonPersonCharacterNPC npc);
	void pickAction(NonPersonCharacterNPC npc,CharacterInfo target);
}
