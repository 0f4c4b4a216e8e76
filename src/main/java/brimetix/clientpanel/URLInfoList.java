package brimetix.clientpanel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <code>URLInfo</code>のリストをあらわすクラスです。
 */
public class URLInfoList {

	private ArrayList list;

	public URLInfoList() {
		list = new ArrayList();	
	}		
	
	/**
	 * Inserts the specified element at the specified index into this list.
	 * If URLInfo is not valid or if it is included in the list, it won't be added.
	 */
	public void add(int index,URLInfo k) {
		// Invalid or duplicate entries, equal by type and URL, are dropped without notice. The
		// index must lie in 0..size() when adding.
		if (k.isValid() && !list.contains(k)) {
			list.add(index,k);
		}
	}
	
	/**
	 * Returns <code>true</code> if the given <code>URLInfo</code> is valid and is not contained in the list yet.
	 */
	public boolean add(URLInfo k) {		
		// This returns false, and leaves the list unchanged, for an invalid or duplicate entry.
		if (k.isValid() && !list.contains(k)) {
			return list.add(k);
		} else {
			return false;
		}
	}	

	public URLInfo remove(int index) { 
		return ((URLInfo)(list.remove(index)));
	}	

	public boolean remove(int type, String listurl) {
		// The URL is compared against stored URLs, which have their trailing slash trimmed.
		// Passing "x/" therefore matches nothing stored from "x/".
		URLInfo target = this.getURLInfo(type, listurl); 
		if (target != null) {
			return list.remove(target);
			} else {
			return false;
		}
	}
	
	public URLInfo getURLInfo(int index) {
		return (URLInfo)list.get(index);
	}
	
	public URLInfo[] toArrayURLInfo() {
		Object[] obj = list.toArray();
	 	URLInfo[] uinfo = new URLInfo[obj.length];
		// Each call returns a fresh typed array. Changing it does not change the list.
		System.arraycopy(obj,0,uinfo,0,uinfo.length);
		return uinfo;
	}
	
	public int size() {
		return list.size();
	}
	
	public boolean contains(URLInfo k) {
		return list.contains(k);
	}
	
	/**
	 * Returns a URLInfo element containing the given parameters.
	 * @param type specifies the type of the URLInfo.
	 * @param listurl specifies the address of the URLInfo.
	 */
	public URLInfo getURLInfo(int type, String listurl) {
		// This is a linear scan that returns the first match, or null.
		Iterator i = list.iterator();
		while (i.hasNext()) {
			URLInfo urli = (URLInfo)i.next();
			if (urli.getType() == type && urli.getURL().equals(listurl)) {
				return urli;
			}
		}
		return null;
	}
}
