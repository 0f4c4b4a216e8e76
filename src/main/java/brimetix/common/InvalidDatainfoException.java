package brimetix.common;

/**
 * This Exception means invalid data info.
 */
public class InvalidDatainfoException extends Exception{
	/**
	 * No-argument form leaves the message null.
	 */
	public InvalidDatainfoException(){
	}
	
	public InvalidDatainfoException(String s) {
		super(s);
	}
}
