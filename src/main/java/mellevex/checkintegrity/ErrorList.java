package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Handles and collects integrity errors.
 *
 * Object of this class has been made in order to organize and store the
 * collected errors found by <code>IntegrityChecker</code> instances.
 *
 */
public class ErrorList extends CIObject implements Serializable
{
  private static final long serialVersionUID = -6521785154959979509L;

  /**
   * Transient: after deserialization m_config is null, and getSetting would fail until the
   * configuration is recreated.
   */
  transient CheckIntegrityConfigReader m_config;

  boolean                  m_checkOnly   = false;
  /**
   * The sorted sets rely on IntegrityError.compareTo; errors comparing equal are kept only once.
   */
  TreeSet<IntegrityError>  m_errors      = new TreeSet<IntegrityError>();
  TreeSet<IntegrityError>  m_warnings    = new TreeSet<IntegrityError>();
  TreeSet<IntegrityError>  m_fixedErrors = new TreeSet<IntegrityError>();
    
  /**
   * Defaults to check-only mode, so no recovery happens.
   */
  public ErrorList(Writer debugOut) { this(debugOut, true); }
  public String toString() { return Helper.toString(m_errors); }

  /**
   * Class constructor. Creates <code>ErrorList</code> instance, with custom
   * debug output.
   *
   * @param debugOut  debug messages output
   * @param configFile  configuration file name
   * @param customConfig can be null; if not, overrides info read from configFile
   * @param checkOnly  <code>true</code> means no recovery
   */
  public ErrorList(Writer debugOut, String configFile, Properties customConfig, boolean checkOnly)
  {
    super(debugOut);
    // A null file name falls back to integrity.conf under the CHECKINTEGRITY_VAR directory.
    if (configFile == null)
      configFile = IMEnvBase.getEnv("CHECKINTEGRITY_VAR") + "/integrity.conf";
    m_config = new CheckIntegrityConfigReader(configFile,customConfig);
    m_config.checkAndLoad();
    m_checkOnly = checkOnly;
  }

  /**
   * Class constructor. Creates <code>ErrorList</code> instance, with the
   * given debug output and the default configuration file.
   *
   * @param debugOut  debug messages output
   * @param checkOnly  <code>true</code> means no recovery
   */
  public ErrorList(Writer debugOut, boolean checkOnly) { this(debugOut, null,null, checkOnly); }
    
  /**
   * Adds new <code>IntegrityError</code> object to the internal <code>TreeSet</code>.
   *
   * @param error integrity error instance
   */
  public boolean add(IntegrityError error)
  {
    // Only errors added through this method get the list's debug output; addAll and read do not
    // set it.
    error.setDebugOutput(m_debugOut); // For coordination through the whole program
    return m_errors.add(error);
  }

  /**
   * Add all the errors contained by another errorList
   */
  public void addAll(ErrorList orig)
  {
    // Copies are made set by set, so an error keeps its category, and duplicates by compareTo are
    // merged.
    for (IntegrityError err : orig.m_errors)
      m_errors.add(err);
    for (IntegrityError err : orig.m_warnings)
      m_warnings.add(err);
    for (IntegrityError err : orig.m_fixedErrors)
      m_fixedErrors.add(err);
  }
  
  /**
   * Returns with the first <code>IntegrityError</code> object of internal <code>TreeSet</code>.
   * Calls the <code>first()</code> method of <code>TreeSet</code>. 
   *
   * @return the first integrity error instance
   */
  public IntegrityError first() { return m_errors.first(); }

  /**
   * Removes an <code>IntegrityError</code> object from <code>TreeSet</code>s contents.
   * Calls the <code>remove()</code> method of <code>TreeSet</code>. 
   *
   * @param object  integrity error object
   *
   * @return <code>true</code> if the object was removed
   */
  public boolean remove(IntegrityError object) { return m_errors.remove(object); }
    
  /**
   * Returns with an <code>Iterator</code> for accessing integrity errors.
   * Calls the <code>iterator()</code> method of <code>TreeSet</code>. 
   *
   * @return an iterator for all handled integrity errors
   */
  public Iterator<IntegrityError> iterator() { return m_errors.iterator(); }
    
  /**
   * Returns the number of integrity errors.
   * Calls the <code>size()</code> method of <code>TreeSet</code>. 
   *
   * @return the number of integrity errors
   */
  public int size() { return m_errors.size(); }
    
  public int numberOfWarnings() { return m_warnings.size(); }

  /**
   * Prints all integrity errors, using its internal debug output.
   * @param out  debug messages output
   */
  public void print(Writer out) throws IOException
  {
    Iterator<IntegrityError> i = m_errors.iterator();
      
    while (i.hasNext())
      ((IntegrityError)i.next()).print(out);
  }
    
    /**
     * Prints all errors (error and warning lists).
     * @param out  debug messages output
     */
    public void printAll(Writer out) throws IOException
    {
	if(!m_fixedErrors.isEmpty()) {
	    out.write("=== FIXED ERRORS [" + m_fixedErrors.size() + "] ===\n");
	    Iterator<IntegrityError> i = m_fixedErrors.iterator();
	    while (i.hasNext())
		((IntegrityError)i.next()).print(out);	    
	    out.write("=== end of fixed errors ===\n");
	}
	if(!m_warnings.isEmpty()) {
	    out.write("=== WARNINGS (ignored errors) [" + m_warnings.size() + "] ===\n");
            Iterator<IntegrityError> i = m_warnings.iterator();
	    while (i.hasNext())
		((IntegrityError)i.next()).print(out);	    	    
	    out.write("=== end of warnings (ignored errors) ===\n");	    
	}
        if(!m_errors.isEmpty()) {
	    out.write("=== DETECTED/NOT RECOVERED ERRORS [" + m_errors.size() + "] ===\n");
            Iterator<IntegrityError> i = m_errors.iterator();
            while (i.hasNext())
		((IntegrityError)i.next()).print(out);	    	    
	    out.write("=== end of detected/not recovered errors ===\n");	    
        }	
    }
    
  /**
   * Prints warning messages.
   * A warning is a collection of error messages which actually can not be
   * recovered. The reason might be incoherent content or paranoic check to be
   * safe.
   *
   * @param out  debug messages output
   */
  public void printWarnings(Writer out) throws IOException
  {
    Iterator<IntegrityError> i = m_warnings.iterator();
      
    while (i.hasNext())
      ((IntegrityError)i.next()).print(out);
  }
    
  /**
   * Does nothing; integrity errors are not written.
   * @param out  output
   */
  public void write(Writer out)  throws IOException { }

  /**
   * Reads integrity errors from a given input text.
   * @param in  input text
   */
  public void read(String in)  throws IOException { read(new StringReader(in)); }
    
  /**
   * Only lines containing Ownership are looked at; a FAILED one is added as an unhandled error,
   * any other only marks that the check ran.
   */
  public void read(Reader in) throws IOException
  {
    String line = "";
    boolean ownership = false;
    BufferedReader br = new BufferedReader(in);
    while ( null != (line = br.readLine()) )
    {
      // ownership error detected/failed: create an UnhandledIntegrityError error
      // because this kind of error could not be autmatically recovered.
      if (line.indexOf("Ownership") != -1)
      {
        if (line.indexOf("FAILED") != -1)
        {
          m_errors.add(new UnhandledIntegrityError("Ownership: FAILED"));
          ownership = true;
        }
        else
        {
          ownership = true;
        }
      }
    }

    // If no Ownership line appears at all, the missing result is itself recorded as an error.
    if (!ownership)
      m_errors.add(new UnhandledIntegrityError("Missing ownership checking result"));
  }
    
  /**
   * Calles handle() method of all integrity errors.
   */
  public boolean handleErrors(Session session, Writer out) throws IOException, SQLException, IMException
  {
    TreeSet<IntegrityError>  unhandled_errors  = new TreeSet<IntegrityError>();
    boolean bReturn = false;

    out.write("Number of errors: " + m_errors.size() + "\n");
	
    // The loop takes the first error each time, because handle may add errors to or remove them
    // from m_errors while it runs.
    while(!m_errors.isEmpty())
    {
      IntegrityError err = (IntegrityError)m_errors.first();

      // Unhandled errors are set aside without calling handle, and are put back after the loop.
      if (err instanceof UnhandledIntegrityError)
      {
        unhandled_errors.add(err);
        m_errors.remove(err);
        out.write("Unhandled error\n");
      }
      else
      {
        // Result 0 means recovered or ignored, 1 means replaced by another error, and anything
        // else means unhandled.
        int result = err.handle(session, this);

        if (result == 0)
        {
          if (err.isWarning()) // this error doesn't need to be handled
          {
            out.write("Error has been ignored.\n");
            m_warnings.add(err);
          }
          else // recovered
          {
            out.write("Error has been recovered.\n");
            m_fixedErrors.add(err);
            bReturn = true;
          }
        }
        else if (result == 1)
        {
          // A replaced error is dropped from every set; the replacing error carries on its work.
          out.write("Error has been replaced by other error. ");
        }
        else // unhandled
        {
          out.write("Error could not be handled. ");
          unhandled_errors.add(err);
        }

        // The removal happens after handle, because handle reads the list while this error is
        // still in it.
        m_errors.remove(err);
        out.flush();
      }

      out.write("Number of remaining errors: " + m_errors.size() + "\n");
    }
    
    // After this, m_errors holds only the errors that were not recovered, so the return value
    // tells whether anything was fixed.
    m_errors.addAll(unhandled_errors);
    return bReturn;
  }

  /** returns with a configuration setting from CheckIntegrityConfiguration object.
    * @param settingName  name of the configuration setting
    */
  public String getSetting(String settingName, Collection<String> validSettings) throws IOException
  {
    // The setting ignore is always accepted, whatever the valid list holds.
    String settingValue = ((CheckIntegrityConfiguration)m_config.getConfiguration()).getSetting(settingName);

    if (settingValue == null)
    {
      DEBUG("No configuration setting for " + settingName + ". Valid settings are " + validSettings.toString() + " or 'ignore'");
      return null;
    }
    else if ("ignore".equals(settingValue))
    {
      return settingValue;
    }
    else if (!validSettings.contains(settingValue))
    {
      DEBUG("Invalid configuration setting for " + settingName + ". Valid settings are " + validSettings.toString() + " or 'ignore'");
      return null;
    }

    return settingValue;
  }

  /** prints the configuration settings of CheckIntegrityConfiguration object to output
    * @param out  output
    */
  public void printSettings(Writer out) throws IOException
  {
    ((CheckIntegrityConfiguration)m_config.getConfiguration()).printSettings(out);
  }

  public void setCheckOnly(boolean checkOnly) { m_checkOnly = checkOnly; }
  public boolean isCheckOnly() { return m_checkOnly; }

}
