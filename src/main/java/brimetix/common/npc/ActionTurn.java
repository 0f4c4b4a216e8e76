/*
 * Parses a turn command from XML and turns an NPC by an angle, toward a fixed point, or toward a
 * picked target. initialize fixes the mode, reads that mode's data, and reads a non-negative Time.
 * standaloneAction serves ANGLE and POINT. pickAction handles TARGET itself and hands the other
 * modes to standaloneAction.
 */
package brimetix.common.npc;

import javax.vecmath.Vector3d;

import brimetix.common.CharacterInfo;
import brimetix.common.InvalidStructureException;

import org.w3c.dom.Element;

public class ActionTurn implements NPCAction{
	public static final int ANGLE = 0;
	public static final int TARGET = 1;
	public static final int POINT = 2;
	
	int mode = -1;
	Vector3d angle;
	Vector3d point;
	int time;
	boolean absolute = false;

	public void initialize(int type, Element element) throws InvalidStructureException{
		String arg = element.getAttribute("Mode");
		if(arg.equals("ANGLE")){
			mode = ANGLE;
			try{
				arg = element.getAttribute("Angle");
				String[] tmp = arg.split("[,]");
				angle = new Vector3d();
				// Angles are written in degrees but stored in radians, so "90,0,0" becomes (pi/2,
				// 0, 0).
				angle.x = Math.toRadians(Double.parseDouble(tmp[0]));
				angle.y = Math.toRadians(Double.parseDouble(tmp[1]));
				angle.z = Math.toRadians(Double.parseDouble(tmp[2]));
				
				// Only the ANGLE branch reads Absolute, so POINT turns always pass false.
				arg = element.getAttribute("Absolute");
				if(arg.equals("true"))absolute = true;
			}catch(NumberFormatException e){
				throw new InvalidStructureException("Angle Attribute is Invalid.");
			}catch(ArrayIndexOutOfBoundsException e){
				throw new InvalidStructureException("Angle Attribute is Invalid.");
			}
		}else if(arg.equals("POINT")){
			mode = POINT;
			try{
				arg = element.getAttribute("Point");
				String[] tmp = arg.split("[,]");
				point = new Vector3d();
				point.x = Double.parseDouble(tmp[0]);
				point.y = Double.parseDouble(tmp[1]);
				point.z = Double.parseDouble(tmp[2]);
			}catch(NumberFormatException e){
				throw new InvalidStructureException("Point Attribute is Invalid.");
			}catch(ArrayIndexOutOfBoundsException e){
				throw new InvalidStructureException("Point Attribute is Invalid.");
			}
		}else if(arg.equals("TARGET")){
			if(type==NPCAction.STANDALONE){
				throw new InvalidStructureException("TARGET Mode is not used with STANDALONE Type.");
			}
			mode = TARGET;
		}else{
			throw new InvalidStructureException("Mode Attribute is Invalid.");
		}
		
		try{
			arg = element.getAttribute("Time");
			time = Integer.parseInt(arg);
			// This is not a NumberFormatException, so it leaves the method as thrown instead of
			// going through the catch below.
			if(time<0)throw new InvalidStructureException("Time Attribute is Invalid.");
		}catch(NumberFormatException e){
			throw new InvalidStructureException("Time Attribute is Invalid.");
		}
	}

	/**
	 * In TARGET mode neither branch matches, so a standalone call does nothing.
	 */
	public void standaloneAction(NonPersonCharacterNPC npc){
		if(mode==ANGLE){
			npc.turn(angle.x,angle.y,angle.z,time,absolute);
		}else if(mode==POINT){
			npc.turnToPoint(point.x,point.y,point.z,time,absolute);
		}
	}

	public void pickAction(NonPersonCharacterNPC npc,CharacterInfo target){
		if(mode==TARGET){
			// If both sides have the same interlocked value, the target's own position is used
			// with absolute false. Otherwise the NPC converts the target's position and turns with
			// absolute true.
			if(target.getInterlockedWith()==npc.getCharacterInfo().getInterlockedWith()){
				Vector3d p = target.getPosition();
				npc.turnToPoint(p.x,p.y,p.z,time,false);
			}else{
				Vector3d p = npc.getAbsolutePosition(target);
				npc.turnToPoint(p.x,p.y,p.z,time,true);
			}
		}else{
			standaloneAction(npc);
		}
	}
}
