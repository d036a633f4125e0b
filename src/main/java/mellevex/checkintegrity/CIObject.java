package mellevex.checkintegrity;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

/**
 * There are certain objects which uses a DEBUG functionality of printing to a specified Writer.
 * This class is a base class which is used by these kind of objects.
 * 
 * <p>The main advantage of using this class is to avoid implementing the debug function in each of these classes and to use DEBUG mode in subclasses.</p> 
 */
class CIObject implements Serializable
{
   private static final long serialVersionUID = 528513649602986309L;

   /**
    * Where to write the debug output
    */
   transient Writer m_debugOut = null;

   
   /**
    * Default constructor, the debug output is disabled by default.
    * 
    * @see setDebugOutput()
    */
   CIObject () {
   }
   
   /**
    * Constructor with default debug output
    * @param debugOut Writer to write the debug information to
    * @see setDebugOutput()
    */
   CIObject (Writer debugOut) {
      m_debugOut = debugOut;
   }
   
   /**
    * Sets the Writer to which the debug output will be written.
    * Setting this Writer's value to null will disable debug output.
    * 
    * @param debugOut Writer to write the debug information to
    */
   void setDebugOutput (Writer debugOut) {
      m_debugOut = debugOut;
   }
   
   /**
    * Writes a debug message to the debug output.
    * If the debug output is not enabled then nothing will get written.
    * 
    * @param message Debug message that will be sent to the defined Writer
    * @throws IOException
    * @see setDebugOutput()
    */
   void DEBUG (String message) throws IOException {
      // A null Writer turns DEBUG into a no-op, so callers never need to check whether debugging
      // is enabled.
      if (m_debugOut == null) return;
         
      m_debugOut.write (message);
      // Each message is written as its own line.
      m_debugOut.write ('\n');
   }
}
