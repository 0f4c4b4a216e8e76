package brimetix.common;

/**
 * A login name, its password and whether the user logs in as a guest.
 */
public class UserIDPass {
	private String id = "";
	private String password = "";
	private boolean guest = false;

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean getGuest() {
		return guest;
	}
}
