/*
 * Holds KeyBind objects in a raw ArrayList and looks them up by key code and modifier mask,
 * returning the first match in list order. createDefaultKeyBindList builds the default bindings,
 * and main writes them to KeyBindList.xml through MyXMLConverter.createDocument and
 * ClientXMLConverter.writeXML. Elements are cast to KeyBind when read, so any other object in the
 * list makes these getters throw ClassCastException.
 */
package brimetix.client;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import brimetix.clientpanel.ClientXMLConverter;

/**
 * Listで、KeyBindの格納に特化したクラス。
 */
public class KeyBindList extends ArrayList{
	/**
	 * 指定したインデックスのKeyBindを取得する。
	 * @param i インデックス。
	 * @return KeyBind
	 */
	public KeyBind getKeyBind(int i){
		// An index outside 0 to size()-1 throws IndexOutOfBoundsException from ArrayList.get.
		return (KeyBind)get(i);
	}
	
	/**
	 * 指定したキーコードとモディファイアのKeyBindを返す。
	 * @param keyCode キーコード。
	 * @param modifiers modifiers
	 * @return 該当するKeyBind。該当するものがない場合は、nullを返す。
	 */
	public KeyBind getKeyBind(int keyCode,int modifiers){
		for(int i=0;i<size();i++){
			KeyBind kb = (KeyBind)get(i);
			// Modifiers must match exactly: Shift+Left finds only the SHIFT_MASK entry, plain Left
			// only the 0 entry, and Ctrl+Left neither, giving null.
			if(kb.getKeyCode() == keyCode && kb.getModifiers() == modifiers){
				return kb;
			}
		}
		return null;
	}
	
	/**
	 * KeyBindを配列にして取得する。
	 * @return KeyBindの配列。
	 */
	public KeyBind[] getKeyBinds(){
		// The result is a separate array, so changing its slots does not change the list.
		Object[] objs = toArray();
		KeyBind[] kbs = new KeyBind[objs.length];
		for(int i=0;i<objs.length;i++){
			kbs[i] = (KeyBind)objs[i];
		}
		return kbs;
	}
	
	public static void main(String[] args){
		try{
			// Any failure while building or writing is printed and not rethrown.
			ClientXMLConverter.writeXML(new File("KeyBindList.xml"),MyXMLConverter.createDocument(createDefaultKeyBindList()));
		}catch(Exception e){e.printStackTrace();}
	}
	
	public static KeyBindList createDefaultKeyBindList(){
		KeyBindList kbl = new KeyBindList();
		KeyBind kb;
		
		//Enter
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_ENTER);
		// Enter, Tab, Esc and Home set only a pressed command; the movement keys below also set a
		// released command.
		kb.setPressedCommand("/exec");
		kb.setModifiers(0);
		kbl.add(kb);
		
		//Tab
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_TAB);
		kb.setPressedCommand("/target");
		kb.setModifiers(0);
		kbl.add(kb);
		
		//Esc
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_ESCAPE);
		kb.setPressedCommand("/cancel");
		kb.setModifiers(0);
		kbl.add(kb);
		
		//Home
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_HOME);
		kb.setPressedCommand("/view_home");
		kb.setModifiers(0);
		kbl.add(kb);
		
		//up
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_UP);
		kb.setPressedCommand("/velocity_z -1");
		// The released command resets velocity to 0, so movement lasts only while the key is held.
		kb.setReleasedCommand("/velocity_z 0");
		kb.setModifiers(0);
		kbl.add(kb);
		
		//down
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_DOWN);
		kb.setPressedCommand("/velocity_z 1");
		kb.setReleasedCommand("/velocity_z 0");
		kb.setModifiers(0);
		kbl.add(kb);
		
		//left
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_LEFT);
		// Left and right use opposite signs on the same axis, and each release resets the rotation
		// to 0.
		kb.setPressedCommand("/rotation_y 180");
		kb.setReleasedCommand("/rotation_y 0");
		kb.setModifiers(0);
		kbl.add(kb);
		
		//right
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_RIGHT);
		kb.setPressedCommand("/rotation_y -180");
		kb.setReleasedCommand("/rotation_y 0");
		kb.setModifiers(0);
		kbl.add(kb);
		
		//shift + left
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_LEFT);
		kb.setPressedCommand("/viewrot_y -180");
		kb.setReleasedCommand("/viewrot_y 0");
		// The same key code as plain Left is reused, and the two entries differ only in the
		// modifier mask checked by getKeyBind.
		kb.setModifiers(KeyEvent.SHIFT_MASK);
		kbl.add(kb);
		
		//shift + right
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_RIGHT);
		kb.setPressedCommand("/viewrot_y 180");
		kb.setReleasedCommand("/viewrot_y 0");
		kb.setModifiers(KeyEvent.SHIFT_MASK);
		kbl.add(kb);
		
		//shift + up
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_UP);
		kb.setPressedCommand("/viewrot_x 180");
		kb.setReleasedCommand("/viewrot_x 0");
		kb.setModifiers(KeyEvent.SHIFT_MASK);
		kbl.add(kb);
		
		//shift + down
		kb = new KeyBind();
		kb.setKeyCode(KeyEvent.VK_DOWN);
		kb.setPressedCommand("/viewrot_x -180");
		kb.setReleasedCommand("/viewrot_x 0");
		kb.setModifiers(KeyEvent.SHIFT_MASK);
		kbl.add(kb);
		
		// The list holds twelve bindings: four single commands, four plain arrows and four
		// Shift+arrow view rotations.
		return kbl;
	}
}
