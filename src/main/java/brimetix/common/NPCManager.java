/*
 * Turns a directory of .npc XML files into NPC objects. getNonPersonCharacterNPCs reads every file
 * into an NPCCharacterInfo, then createNonPersonCharacter picks a class from its type, creates an
 * instance, copies the info in and calls initialize with the stored element. Files or classes that
 * fail are left out of the returned arrays. The two built-in types cache their classes in the
 * static fields.
 */
package brimetix.common;

import java.io.File;
import java.util.ArrayList;

/**
 * NPCを作る人のためのツール
 * XMLを読み込んでくれる
 */
public class NPCManager {
static Class nonPersonCharacterNPCClass;//brimetix.common.NonPersonCharacterNPC
static Class genericNonPersonCharacterNPCClass;//brimetix.common.GenericNonPersonCharacterNPC

	
	/**
	 * Any other type is resolved as type + "NPC" through Class.forName, so the type must spell out
	 * the package-qualified prefix.
	 */
	private static Class getNPCClass(String type) throws ClassNotFoundException {
		if(type.equals("NonPersonCharacter")) {
			return nonPersonCharacterNPCClass == null ? (nonPersonCharacterNPCClass = loadClass("brimetix.common.NonPersonCharacterNPC")) : nonPersonCharacterNPCClass;
		}
		if(type.equals("GenericNonPersonCharacter")) {
			return genericNonPersonCharacterNPCClass == null ? (genericNonPersonCharacterNPCClass = loadClass("brimetix.common.GenericNonPersonCharacterNPC")) : genericNonPersonCharacterNPCClass;
		}
		return Class.forName(type + "NPC");
	}

	/**
	 * ディレクトリ内の.npcファイルからNPCCharacterInfoを読み込みます。
	 * @param dir NPC定義ファイルのあるディレクトリ
	 * @return 読み込めたNPCCharacterInfo(ディレクトリがなければ空)
	 */
	public static NPCCharacterInfo[] getNPCCharacterInfos(File dir) {
		if(!(dir.exists() && dir.isDirectory()))	return new NPCCharacterInfo[0];
		ArrayList infos = new ArrayList();
		File files[] = dir.listFiles();
		for(int i=0; i < files.length; i++) {
			String name = files[i].getName();
			// Accepts names ending in ".npc" with at least one character before it. "a.npc"
			// passes, and ".npc" alone fails.
			if(!(name.length() >= 5 && name.lastIndexOf(".npc") == name.length() - 4))	continue;
			NPCCharacterInfo ci = getNPCCharacterInfo(files[i]);
			if(ci != null)	infos.add(ci);
		}
		NPCCharacterInfo[] info = new NPCCharacterInfo[infos.size()];
		Object[] obs = infos.toArray();
		for(int i=0; i < info.length; i++) {
			info[i] = (NPCCharacterInfo)obs[i];
		}
		return info;
	}

	/**
	 * Any read or parse error prints a trace and returns null, and the caller skips nulls.
	 */
	public static NPCCharacterInfo getNPCCharacterInfo(File file) {
		try {
			NPCCharacterInfo ci = new NPCCharacterInfo();
			org.w3c.dom.Element xmlElement = XMLConverter.readXML(file);
			ci.set(XMLConverter.createCharacterInfo(xmlElement));
			ci.setXMLElement(xmlElement);
			return ci;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static NonPersonCharacterNPC createNonPersonCharacter(NPCCharacterInfo ci) {
		NonPersonCharacterNPC npc;
		try {
			// The class needs a no-argument constructor and must extend NonPersonCharacterNPC,
			// otherwise the caught exception returns null.
			npc = (NonPersonCharacterNPC)getNPCClass(ci.getType()).newInstance();
		} catch(Exception e) {
			// The trace prints only when the brimetix.debuglevel property is 2 or higher.
			if(Integer.valueOf(System.getProperty("brimetix.debuglevel")).intValue() >= 2) {
				e.printStackTrace();
			}
			npc = new NonPersonCharacterNPC();
			return null;
		} 
		npc.getCharacterInfo().set(ci);
		// OR-ing in bit 1 keeps every other bit that is already set in mode.
		npc.getCharacterInfo().setMode(npc.getCharacterInfo().getMode() | 1);
		// The type is replaced by the instance's own getType.
		npc.getCharacterInfo().setType(npc.getType());
		try {
			npc.initialize(ci.getXMLElement());
		} catch(InvalidStructureException e) {
			if(Integer.valueOf(System.getProperty("brimetix.debuglevel")).intValue() >= 2) {
				e.printStackTrace();
			}
		}
		return npc;
	}

	public static NonPersonCharacterNPC[] getNonPersonCharacterNPCs(File dir) {
		NPCCharacterInfo[] infos = getNPCCharacterInfos(dir);
		ArrayList npcs = new ArrayList();
		NonPersonCharacterNPC npc;
		for(int i=0; i < infos.length; i++) {
			npc = createNonPersonCharacter(infos[i]);
			if(npc != null)	npcs.add(npc);
		}
		NonPersonCharacterNPC[] NPCs = new NonPersonCharacterNPC[npcs.size()];
		for(int i=0; i < npcs.size(); i++)	NPCs[i] = (NonPersonCharacterNPC)npcs.get(i);
		return NPCs;
	}

    /**
     * A missing class becomes NoClassDefFoundError. That is an Error, so catch(Exception) blocks
     * do not catch it.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
