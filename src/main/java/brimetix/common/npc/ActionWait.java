/*
 * Pauses the NPC's action sequence by sleeping the calling thread for Time milliseconds; a target
 * is ignored.
 */
package brimetix.common.npc;

import brimetix.common.CharacterInfo;
import brimetix.common.InvalidStructureException;

import org.w3c.dom.Element;

public class ActionWait implements NPCAction{
	int time;

	public void initialize(int type, Element element) throws InvalidStructureException{
		try{
			String arg = element.getAttribute("Time");
			time = Integer.parseInt(arg);
		}catch(NumberFormatException e){
			throw new InvalidStructureException(e);
		}
	}


	public void standaloneAction(NonPersonCharacterNPC npc){
		try{
			// This blocks whatever thread runs the action, and an interrupt simply ends the wait
			// early.
			Thread.sleep(time);
		}catch(InterruptedException e){
		}
	}
	public void pickAction(NonPersonCharacterNPC npc,CharacterInfo target){
		standaloneAction(npc);
	}

}
