/*
 * Turns an NPC XML document into running NPC objects. getNPCCharacterInfos parses the URL into
 * character infos. getNonPersonCharacterNPCs then builds one NPC per info: it picks the class from
 * the info's type, copies the info in, marks it as an NPC, and initializes it from the stored XML
 * element. Infos whose class cannot be created are left out of the result.
 */
package brimetix.common.npc;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import brimetix.common.InvalidStructureException;
import brimetix.common.BrimeTix;
import brimetix.common.XMLConverter;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class NPCManager{
	/**
	 * Each of these fields is loaded on first request by getNPCClass and reused afterwards.
	 */
	static Class nonPersonCharacterNPCClass;
	static Class genericNonPersonCharacterNPCClass;
	static Class universalNonPersonCharacterNPCClass;

  private static Class getNPCClass(String type) throws ClassNotFoundException{
    if(type.equals("NonPersonCharacter")){
			return nonPersonCharacterNPCClass == null ?
                nonPersonCharacterNPCClass =
				    classForName("brimetix.common.npc.NonPersonCharacterNPC") :
						nonPersonCharacterNPCClass;
    }else if(type.equals("GenericNonPersonCharacter")){
			return genericNonPersonCharacterNPCClass == null ?
                genericNonPersonCharacterNPCClass =
                    classForName("brimetix.common.npc.GenericNonPersonCharacterNPC") :
                        genericNonPersonCharacterNPCClass;
    }else if(type.equals("UniversalNonPersonCharacter")){
			return universalNonPersonCharacterNPCClass == null ?
                universalNonPersonCharacterNPCClass =
                    classForName("brimetix.common.npc.UniversalNonPersonCharacterNPC") :
                        universalNonPersonCharacterNPCClass;
    }
      // Any other type gets the suffix NPC and is loaded by that name, so "pkg.Custom" loads
      // "pkg.CustomNPC".
      return Class.forName(type+"NPC");
  }
	public static NPCCharacterInfo[] getNPCCharacterInfos(URL npcsURL){
			try{
				Element element = XMLConverter.readXML(npcsURL);
				return XMLConverter.createNPCCharacterInfos(element);
			}catch(SAXParseException e){
				e.printStackTrace();
			}catch(InvalidStructureException e){
				e.printStackTrace();
			}catch(IOException e){
			}
		return new NPCCharacterInfo[0];
	}
	
	private static NonPersonCharacterNPC createNonPersonCharacter(NPCCharacterInfo ci){
		NonPersonCharacterNPC npc;
		try{
		  Class tmp = getNPCClass(ci.getType());
			npc = (NonPersonCharacterNPC)tmp.newInstance();
		}catch(Exception e){
			int i = BrimeTix.getDebugLevel();
			if(i>=2){
				e.printStackTrace();
			}
			npc = new NonPersonCharacterNPC();
			// Returning null makes getNonPersonCharacterNPCs leave this info out of its result.
			return null;
		}
		npc.getCharacterInfo().set(ci);
		// mark as NPC
		npc.getCharacterInfo().setMode(npc.getCharacterInfo().getMode()|1);
		npc.getCharacterInfo().setType(npc.getType());
		// A failed initialize is only printed at debug level 2 or above, and the NPC is still
		// returned.
		try{
			npc.initialize(ci.getXMLElement());
		}catch(InvalidStructureException e){
			int i = BrimeTix.getDebugLevel();
			if(i>=2){
				e.printStackTrace();
			}
		}
		return npc;
	}
	
	public static NonPersonCharacterNPC[] getNonPersonCharacterNPCs(NPCCharacterInfo[] cis){
		ArrayList al = new ArrayList();
		for(int i=0;i<cis.length;i++){
			NonPersonCharacterNPC npc = createNonPersonCharacter(cis[i]);
			if(npc!=null)al.add(npc);
		}
		NonPersonCharacterNPC[] npcs = new NonPersonCharacterNPC[al.size()];
		System.arraycopy(al.toArray(),0,npcs,0,npcs.length);
		return npcs;
	}
	static Class classForName(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
