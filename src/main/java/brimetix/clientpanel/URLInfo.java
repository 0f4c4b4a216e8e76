/*
 * Holds a named link of type WEB or LOCAL, its address stored without one trailing slash, and a
 * validity flag set when the address is assigned.
 */
package brimetix.clientpanel;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 外部リンクを示すクラスです。
 */
public class URLInfo {

	public static final int WEB = 0;
	public static final int LOCAL = 1;

	private String listname = "list";
	private String listurl = "";
	private int type = WEB;
	private boolean isvalid = false;
		
	AvatarsList avatarsList = null;	
	
	public URLInfo() {
	}

	public URLInfo (String k,String name,int t) {
		setType(t);
		setURL(k);
		setName(name);	
	}
	
	public void setURL(String k) {
		if (this.type == WEB) {
			try {
				if (!k.equals("")) {
					new URL(k);
				}
				isvalid = true;
			} catch (MalformedURLException e) {
				isvalid = false;
			}
		} else {
			isvalid = true;
		}
		listurl = k;
		
	//cut last '/
		if (listurl.length()>0 && listurl.charAt(listurl.length()-1) == '/') {
			listurl = listurl.substring(0, listurl.length()-1);
		}
	}

	public String getURL() {
		return listurl;
	}

	public void setName(String k) {
		listname = k;
	}

	public String getName() {
		return listname;
	}

	public void setType(int t) {
		type = t;
	}

	public int getType() {
		return type;
	}

	public boolean isValid() {
		return isvalid;
	}
	
	public boolean equals(Object o) {
		URLInfo url2 = (URLInfo)o;
		if ((this.getType() == url2.getType()) && (this.getURL().equals(url2.getURL()))) {
			return true;
		} else {
			return false;
		}
	}
	
}
