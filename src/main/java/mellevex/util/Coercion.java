/*
 * Native syntax checking, loaded from UTILS_HOME/lib/libCoercion.so at class initialization.
 */
package mellevex.util;

import mellevex.imsession.IMEnvBase;

public class Coercion
{
  public static native String checkSyntax( String text );

  static
  { 
    System.load( IMEnvBase.getEnv( "UTILS_HOME" ) + "/lib/libCoercion.so" );
  }
}
