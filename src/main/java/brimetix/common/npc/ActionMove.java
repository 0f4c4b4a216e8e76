/*
 * Parses a move command from XML and moves an NPC either to a fixed point or toward a picked
 * target. initialize picks the mode, reads coordinates or a stopping distance, and reads a
 * required Time. standaloneAction moves to the stored point. In TARGET mode, pickAction computes a
 * new point on each call and writes it into position.
 */
package brimetix.common.npc;

import javax.vecmath.Vector3d;

import brimetix.common.CharacterInfo;
import brimetix.common.InvalidStructureException;

import org.w3c.dom.Element;

public class ActionMove implements NPCAction{
	public static final int POSITION = 0;
	public static final int TARGET = 1;
	
	int mode = -1;
	double distance;
	Vector3d position;
	int time;
	boolean absolute = false;

	public void initialize(int type, Element element) throws InvalidStructureException{
		String arg = element.getAttribute("Mode");
		if(arg.equals("POSITION")){
			mode = POSITION;
			try{
				arg = element.getAttribute("Position");
				// Position is written as "x,y,z". Fewer than three parts raise
				// ArrayIndexOutOfBoundsException, which is reported as invalid, and any extra
				// parts are ignored.
				String[] tmp = arg.split("[,]");
				position = new Vector3d();
				position.x = Double.parseDouble(tmp[0]);
				position.y = Double.parseDouble(tmp[1]);
				position.z = Double.parseDouble(tmp[2]);
				
				arg = element.getAttribute("Absolute");
				if(arg.equals("true"))absolute = true;
			}catch(NumberFormatException e){
				throw new InvalidStructureException("Position Attribute is Invalid.");
			}catch(ArrayIndexOutOfBoundsException e){
				throw new InvalidStructureException("Position Attribute is Invalid.");
			}
		}else if(arg.equals("TARGET")){
			// A standalone action has no target to approach, so TARGET mode is rejected for it.
			if(type==NPCAction.STANDALONE){
				throw new InvalidStructureException("TARGET Mode is not used with STANDALONE Type.");
			}
			mode = TARGET;
			try{
				arg = element.getAttribute("Distance");
				distance = Double.parseDouble(arg);
			}catch(NumberFormatException e){
				throw new InvalidStructureException("Distance Attribute is Invalid.");
			}
		}else{
			throw new InvalidStructureException("Mode Attribute is Invalid.");
		}
		
		// Time is required in both modes. A missing attribute reads as an empty string, which
		// fails to parse and is wrapped.
		try{
			arg = element.getAttribute("Time");
			time = Integer.parseInt(arg);
		}catch(NumberFormatException e){
			throw new InvalidStructureException(e);
		}
	}

	public void standaloneAction(NonPersonCharacterNPC npc){
		npc.move(position.x,position.y,position.z,time,absolute);
	}

	public void pickAction(NonPersonCharacterNPC npc,CharacterInfo target){
		if(mode==TARGET){
			if(target.getInterlockedWith()==npc.getCharacterInfo().getInterlockedWith()){
				Vector3d vec = target.getPosition();
				Vector3d v = npc.getCharacterInfo().getPosition();
				vec.sub(v);
				double l = vec.length();
				// When the NPC already stands on the target, there is no direction to move in, so
				// no move is made.
				if(l==0.0)return;
				vec.normalize();
				// Scaling by l minus distance stops short of the target: an NPC at (0,0,0) with a
				// target at (10,0,0) and distance 2 gives l = 10 and a move to (8,0,0).
				vec.scale(l-distance);
				position = npc.getCharacterInfo().getPosition();
				position.add(vec);
		
				npc.move(position.x,position.y,position.z,time,false);
			}
		}else{
			standaloneAction(npc);
		}
	}
}
