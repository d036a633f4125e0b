/*
 * A checked exception with no message or cause, signalled by its type alone.
 */
package mellevex.jsputil;

public class NoObjectsException extends Exception {
  
  public NoObjectsException() {
  }
}
