package brimetix.common;

/**
 * This Exception means different version problem between module on client side and server side.
 */
public class DifferentVersionException extends Exception{
	/**
	 * No-argument form leaves the message null.
	 */
	public DifferentVersionException(){
	}
	
	public DifferentVersionException(String s) {
		super(s);
	}
}
