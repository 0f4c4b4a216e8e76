/*
 * Checked exception for an invalid structure; callers must catch or declare it.
 */
package brimetix.common;

/**
 * This Exception means invalid structure.
 */
public class InvalidStructureException extends Exception{
	public InvalidStructureException(){
	}
	
	public InvalidStructureException(String s) {
		super(s);
	}
	/**
	 * Keeps the given throwable as the cause, so its stack trace is reported too.
	 */
	public InvalidStructureException(Throwable s) {
		super(s);
	}
}
