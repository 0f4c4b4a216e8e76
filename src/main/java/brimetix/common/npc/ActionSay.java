/*
 * Makes an NPC speak a fixed message; as a pick action, "<t>" is replaced by the target's name.
 */
package brimetix.common.npc;

import brimetix.common.CharacterInfo;
import brimetix.common.InvalidStructureException;

import org.w3c.dom.Element;

public class ActionSay implements NPCAction{
	String message;

	public void initialize(int type, Element element) throws InvalidStructureException{
		String arg = element.getAttribute("Message");
		// An empty or missing Message attribute makes initialization fail.
		if(!arg.equals("")){
			message = arg;
		}else{
			throw new InvalidStructureException("Message Attribute is Invalid.");
		}
	}


	public void standaloneAction(NonPersonCharacterNPC npc){
		if(message!=null){
			npc.say(message);
		}
	}
	public void pickAction(NonPersonCharacterNPC npc,CharacterInfo target){
		if(message!=null){
			// Every "<t>" is replaced, so "Hi <t>" said to a target named Guard becomes "Hi
			// Guard".
			npc.say(message.replace("<t>",target.getCharacterName()));
		}
	}

}
