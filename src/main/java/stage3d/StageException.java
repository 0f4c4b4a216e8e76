/*
 * Base unchecked error for the stage package, carrying a message or a wrapped cause.
 */
package stage3d;

public class StageException extends RuntimeException{
  public StageException(){
    super();
  }
  public StageException(String s){
    super(s);
  }
  public StageException(Exception e){
    super(e);
  }
}
