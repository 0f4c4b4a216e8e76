package brimetix.common;

/**
 * This Exception means invalid type.
 */
public class InvalidTypeException extends Exception{
	/**
	 * No-argument form leaves the message null.
	 */
	public InvalidTypeException(){
	}
	
	public InvalidTypeException(String s) {
		super(s);
	}
}
