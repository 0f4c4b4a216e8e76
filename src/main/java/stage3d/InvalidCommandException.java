/*
 * Unchecked stage error for an unrecognized command.
 */
package stage3d;

/**
 * 不正なコマンドエラー
 **/
public class InvalidCommandException extends StageException {
  public InvalidCommandException() {
    super();
  }
  public InvalidCommandException(String s) {
    super(s);
  }
}
