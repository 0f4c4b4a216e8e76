/*
 * Unchecked stage error for an option value that is not accepted.
 */
package stage3d;

/**
 * 不正なオプション値エラー
 **/
public class InvalidOptionException extends StageException {
  public InvalidOptionException() {
    super();
  }
  public InvalidOptionException(String s) {
    super(s); 
  }
}
