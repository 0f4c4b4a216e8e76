/*
 * Checked exception type that carries an optional message and no other data.
 */
package brimetix.common;

public class NoSuchFileException extends Exception {

	public NoSuchFileException() { super(); }

	public NoSuchFileException(String msg) { super(msg); }

}
