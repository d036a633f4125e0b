package mellevex.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BatchExecute {

  /**
   * Returns false instead of throwing so the caller can decide whether to continue; every failure
   * is reported on stderr here.
   */
  static boolean run( String className, String[] args ) {
    // Get class object
    Class<?> javaClass;
    try {
      javaClass = Class.forName( className );
    } catch ( ClassNotFoundException e ) {
      System.err.println( "Class " + className + " was not found" );
      return false;
    }
    
    // Get main(String[]) method
    final Method mainMethod;
    try {
      mainMethod = javaClass.getMethod( "main", String[].class );
    } catch ( NoSuchMethodException e ) {
      System.err.println( "Class " + className + " has no main( String[] ) method" );
      return false;
    } catch ( SecurityException e ) {
      System.err.println( "main( String[] ) method in class " + className + " is not accessible" );
      return false;
    }
    
    // Invoke main(String[])
    System.out.println( "Invoking " + className + ".main()" );
    try {
      // The cast to Object passes the array as the single argument; without it the varargs call
      // would spread the strings as separate arguments.
      mainMethod.invoke( null, (Object)args );
      return true;
    } catch ( IllegalAccessException e ) {
      System.err.println( "main( String[] ) method in class " + className + " could not be accessed" );
      return false;
    } catch ( IllegalArgumentException e ) {
      System.err.println( "Illegal argument was passed to main( String[] ) method in class " + className );
      e.printStackTrace();
      return false;
    } catch ( InvocationTargetException e ) {
      Throwable cause = e.getCause();
      if ( cause == null ) {
        System.err.println( "main( String[] ) method in class " + className + " could not be invoked. Problem is: ");
        e.printStackTrace();
      } else {
        System.err.println( "Exception while executing " + className );
        if ( cause.getMessage() != null ) {
          System.err.println( cause.getMessage() );
        }
        cause.printStackTrace();
      }
      return false;
    }
  }
  
  /** 
   * Calls the main method of the classes, whose names were passed as arguments.
   * The classes are called in order in which they appeared in the command line.
   *   
   * The programs are launched with empty arguments (as if nothing was passed).
   * 
   * If any of the programs (classes) fails to initialize properly, the next
   * initializers (given their order) won't be launched and the process
   * exits with status 1.
   */
  public static void main( String[] args ) {
    
    // Every class is started with an empty argument array, not with the names given to this
    // launcher.
    final String[] arguments = new String[] {};
    boolean good = true;
    for ( String className : args ) {
      // After the first failure the remaining classes are only listed as omitted, never run.
      if ( ! good ) {
        System.err.println( "Omitting " + className + " due to previous errors" );
        continue;
      }
      try {
        if ( ! run( className, arguments ) ) {
          good = false;
        }
      } catch ( Throwable th ) {
        th.printStackTrace();
        good = false;
      }
    }
    
    
    if ( ! good ) {
      System.err.println();
      System.err.println( "Medsrv may not run properly due to initialization errors" );
      // Exit status 1 is set only when something failed; otherwise main returns normally.
      System.exit( 1 );
    }
  }
}
