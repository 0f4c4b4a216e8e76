/*
 * Checked exception built with no argument, a message or a wrapped cause.
 */
package brimetix.common;

/**
 * 対象のファイルがこのシステムに適正なファイルでないものが読み込まれた場合に送出されます。
 */
public class BrokenFileException extends Exception {
	public BrokenFileException(){}
	public BrokenFileException(String s) { super(s); }
	public BrokenFileException(Throwable e) { super(e); }
}
