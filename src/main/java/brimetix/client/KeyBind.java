package brimetix.client;

/**
 * A key code with its modifiers (InputEvent masks as KeyEvent.getModifiers gives them) and the
 * commands sent when it is pressed and released. The released command is "" when not set.
 */
public class KeyBind {
	private int keyCode;
	private int modifiers;
	private String pressedCommand = "";
	private String releasedCommand = "";

	public int getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public int getModifiers() {
		return modifiers;
	}

	public void setModifiers(int modifiers) {
		this.modifiers = modifiers;
	}

	public String getPressedCommand() {
		return pressedCommand;
	}

	public void setPressedCommand(String pressedCommand) {
		this.pressedCommand = pressedCommand;
	}

	public String getReleasedCommand() {
		return releasedCommand;
	}

	public void setReleasedCommand(String releasedCommand) {
		this.releasedCommand = releasedCommand;
	}
}
