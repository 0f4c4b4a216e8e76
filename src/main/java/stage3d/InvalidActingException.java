/*
 * Unchecked stage error for an action request that cannot be carried out.
 */
package stage3d;

/**
 * 不正な動作要求エラー
 **/
public class InvalidActingException extends StageException {
  public InvalidActingException() {
    super();
  }
  public InvalidActingException(Exception e) {
    super(e);
  }
  public InvalidActingException(String s) {
    super(s);
  }
}
