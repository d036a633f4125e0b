package mellevex.taskd;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.DrWatson;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * The Taskd interface class
 * 
 */

public abstract class IMScript
{
  /**
   * Retry defaults, overridable from the TASKD_CONF file. -1 for max retries means no limit.
   */
  static int defaultMaxRetryNum        = -1;
  static int defaultMaxDelaySec        = 120*60;
  static int defaultFirstDelaySec      = 120;
  static int defaultIncreaseDelaySec   = 10*60;
  static int defaultIncreaseDelayStep  = 5;
  
  static {
    initIMScript();    
  }
  
  /**
   * Each setting is parsed on its own; a missing or non-numeric value keeps the built-in default
   * and does not stop the other settings from loading.
   */
  protected static void initIMScript(){
    if (IMEnvBase.getEnv("HOME") != null)
    {
      String strTaskdRc = IMEnvBase.getEnv("TASKD_CONF");
      if (strTaskdRc != null){
        // trying to read retry information
        IMProperties RC = new IMProperties();
        // Runs only when both HOME and TASKD_CONF are set; otherwise the defaults above stay in
        // force.
        RC.recRead(strTaskdRc);
        try{
          defaultMaxRetryNum=Integer.parseInt(RC.getProperty("DEFAULT_MAX_RETRY_NUM"));
        }catch(Throwable e){
        }
        try{
          defaultMaxDelaySec=Integer.parseInt(RC.getProperty("DEFAULT_MAX_DELAY_SEC"));
        }catch(Throwable e){
        }
        try{
          defaultFirstDelaySec=Integer.parseInt(RC.getProperty("DEFAULT_FIRST_DELAY_SEC"));
        }catch(Throwable e){
        }
        try{
          defaultIncreaseDelaySec=Integer.parseInt(RC.getProperty("DEFAULT_INCREASE_DELAY_SEC"));          
        }catch(Throwable e){
        }
        try{
          defaultIncreaseDelayStep=Integer.parseInt(RC.getProperty("DEFAULT_INCREASE_DELAY_STEP"));          
        }catch(Throwable e){
        }
      }// if (strTaskdRc != null)
    }// if (HOME != null)
  }

  protected static Session getTaskdSession() throws InvalidKeyException,
    SessionException, KeyStoreException, NoSuchAlgorithmException,
    CertificateException, UnrecoverableEntryException, SignatureException,
    IOException
  {
    return Taskd.getSession();
  }

  /**
   * Splits a command line on spaces, honouring single and double quotes and backslash escapes.
   * Returns null for null input and an empty vector for a blank line.
   */
  public static Vector<String> parseCommandLine(String cmdline)
  {
    if (cmdline == null)
    {
      return null;
    }

    Vector<String> params = new Vector<String>(16);
    String param = "";
    char cQuote = ' ';
    boolean bBackSlash = false;
    // Set by a closing quote or an escaped character, so that "" still yields an empty argument
    // instead of being dropped.
    boolean bValidParam = false; // We need empty string but from ""

    try
    {
      for (int i = 0; i < cmdline.length(); i++)
      {
        char c = cmdline.charAt(i);

        // the previous backslash escapes this character
        if (bBackSlash)
        {
          // An escaped character is taken literally, even a space, quote or backslash.
          param += c;
          bBackSlash = false;
          bValidParam = true;
          continue;
        }

        // set the back slash to hold
        if (c == '\\')
        {
          bBackSlash = true;
          continue;
        }

        // a space is kept inside quotes, otherwise it ends the param
        if (c == ' ')
        {
          // Runs of unquoted spaces produce no empty arguments, because a param is added only when
          // it has content or was quoted.
          if (cQuote != ' ')
          {
            param += " ";
          }
          else
          {
            // add param when we reach whitespace character
            if (param.length() > 0 || bValidParam)
            {
              params.add(param);
            }
            param = "";
            bValidParam = false;
          }
          continue;
        }

        // toggle between quotes.
        if (c == cQuote)
        {
          bValidParam = true;
          cQuote = ' ';
        }
        else if ((c == '\'' || c == '"') && cQuote == ' ')
        {
          cQuote = c;
        }
        else
        {
          param += c;
        } // if
      } // for

      // add the last param
      if (param.length() > 0 || bValidParam)
      {
        params.add(param);
      }
    }
    catch (Throwable e)
    {
    }
    return params;
  }

  /**
   * Join the IMScript class name and its arguments as a command line string
   * 
   * @param classname the IMScript class name (<em>always the first field of the command line!</em>)
   * @param args the IMScript arguments to be escaped
   * @return a command line string ready for dispatch
   */
  public static String createCommandLine(String classname, String[] args)
  {
    // Each field is escaped with Helper.escapeString so parseCommandLine can split the result back
    // into the same fields.
    StringBuffer ret = new StringBuffer();
    ret.append(Helper.escapeString(classname));
    if (args != null)
    {
      for (int i = 0; i < args.length; i++)
      {
        ret.append(" " + Helper.escapeString(args[i]));
      }
    }
    return ret.toString();
  }

  protected String getDisplayName(Properties args)
  {
    return "Unknown base task";
  }

  public final String getDisplayName(String[] argv)
  {
    Properties args = new Properties();
    parseArguments(argv, args);
    return getDisplayName(args);
  }

  protected List<String> getResources(Properties args)
  {
    ArrayList<String> resources = new ArrayList<String>();
    resources.add("System");
    return resources;
  }

  public final List<String> getResources(String[] argv)
  {
    Properties args = new Properties();
    this.parseArguments(argv, args);
    return getResources(args);
  }

  /**
   * Defaults for the 1P* property codes used by getAllProperties. 1PST returns an empty string,
   * which getAllProperties treats as no study.
   */
  protected String getProperty(String property, Properties args)
  {
    if ("1PST".equals(property))
    {
      return "";
    }

    if ("1PPE".equals(property))
    {
      return "Unknown peer";
    }

    if ("1PNA".equals(property))
    {
      return "Unknown patient name";
    }

    if ("1PID".equals(property))
    {
      return "Unknown patient id";
    }

    if ("1ACC".equals(property))
    {
      return "Unknown accession number";
    }

    return "";
  }

  public final String getProperty(String property, String[] argv)
  {
    Properties args = new Properties();
    this.parseArguments(argv, args);
    return getProperty(property, args);
  }

  protected IMProperties getAllProperties(Properties args)
  {
    IMProperties props = new IMProperties();

    String peer = (String) getProperty("1PPE", args);
    if (peer != null)
    {
      props.setProperty("1PPE", peer);
    }
    else
    {
      props.setProperty("1PPE", "Unknown");
    }
    String study = (String) getProperty("1PST", args);
    // Without a study UID, every patient field is set to Unknown and no database query is made.
    if (study == null || study.length() == 0)
    {
      props.setProperty("1PST", "Unknown");
      props.setProperty("1PNA", "Unknown");
      props.setProperty("1PID", "Unknown");
      props.setProperty("1ACC", "Unknown");
    }
    else
    {
    
      props.setProperty("1PST", study);
      String query=
        "select * from "+IMEnvBase.getEnv("STUDYTBL") +
          " where STYIUID=? and Dcstudy_D='no' and FOLDER=''";
      Helper.DEBUG("query:"+query);
      try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query,
        study); ResultSet rs = sps.executeQuery())
      {
        // If several rows match, the values from the last row win. If none match, 1PNA, 1PID and
        // 1ACC stay unset.
        while (rs.next())
        {
          String pname = rs.getString(IMBaseFieldManagerImpl.staticGetDbName("PANM"));
          if (pname != null)
          {     
            props.setProperty("1PNA",  pname);
          }
          else
          {
            props.setProperty("1PNA", "Unknown");         
          }
          
          String pid = rs.getString(IMBaseFieldManagerImpl.staticGetDbName("PAID"));
          if (pid != null){
            props.setProperty("1PID", pid);
          }
          else
          {
            props.setProperty("1PID", "Unknown");
          }
          
          String accno = rs.getString(IMBaseFieldManagerImpl.staticGetDbName("ACCN"));
          if (accno != null){
            props.setProperty("1ACC", accno);
          }
          else
          {
            props.setProperty("1ACC", "Unknown");
          }
        }
      }
      catch (Throwable th)
      {
        Helper.defaultCatch(th);
      }
    }
    return props;
  }

  public final IMProperties getAllProperties(String[] argv)
  {
    Properties args = new Properties();
    this.parseArguments(argv, args);
    return getAllProperties(args);
  }
  
  // Return a retry sec according to the retry number
  public int getRetrySec(int retry)
  {
    if (defaultMaxRetryNum>0 && retry>=defaultMaxRetryNum){
      return -1;
    }
            
    int delay=defaultMaxDelaySec;
    // Make the delay
    try{
      // Integer division is deliberate. A step of 0 throws ArithmeticException, so the max delay
      // is kept instead.
      delay=defaultFirstDelaySec+retry/defaultIncreaseDelayStep*defaultIncreaseDelaySec;
    }catch(Throwable e){
    }
    
    if (delay>defaultMaxDelaySec)
      delay=defaultMaxDelaySec;

    return delay;
  }
  
  // Return a watson structure or null depending on single task and error id
  protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode)
  {
    return null;
  }

  public final DrWatson getWatsonMessage(String[] argv, int retry, int returnCode)
  {
    Properties args = new Properties();
    parseArguments(argv, args);
    return getWatsonMessage(args, retry, returnCode);
  }
  
  /*
   * cleanup if this class is override cleanup(Propertie)
   */
  protected void cleanup(Properties args)
  {
  }

  /*
   * cleanup if this class is override cleanup(Propertie)
   */
  public final void cleanup(String[] argv)
  {
    Class<?>[] cArg = new Class[1];
    cArg[0] = Properties.class;
    try
    {
      Helper.DEBUG("cleanup actual class:" + getClass().toString());
      getClass().getDeclaredMethod("cleanup", cArg);
      Helper.DEBUG("cleanup overriden");
      Properties args = new Properties();
      parseArguments(argv, args);
      cleanup(args);
    }
    catch (NoSuchMethodException e)
    {
      Helper.DEBUG("cleanup NOT overriden");
    }
    catch (SecurityException s)
    {
      Helper.defaultCatch(s);
      Properties args = new Properties();
      parseArguments(argv, args);
      cleanup(args);
    }
  }

  protected String toPrintString(Properties args)
  {
    return "Unknown java task";
  }

  public final String toPrintString(String[] argv)
  {
    Properties args = new Properties();
    parseArguments(argv, args);
    return toPrintString(args);
  }

  private final void printTask(PrintWriter out, String[] argv)
  {
    out.println(toPrintString(argv));
  }

  public final void print(OutputStream os, String[] argv)
  {
    printTask(new PrintWriter(os, true), argv);
  }

  public final void print(Writer writer, String[] argv)
  {
    printTask(new PrintWriter(writer, true), argv);
  }

  /**
   * IMScript runners must implement this method by themselves. They
   * are given a {@link java.util.Properties Properties} object, which they
   * must ideally populate with the same properties as per their
   * {@link mellevex.taskd.IMScript IMScript} interpretations.<br>
   * If anything is not OK according to the {@link IMScript IMScript}
   * interpretation, {@code parseArguments} must return
   * <code>false</code> and not alter the input parameter.
   * 
   * @param argv String array of command line arguments.
   */
  protected abstract boolean parseArguments(String argv[], Properties args);

  /**
   * The extended task classes must implement this method by themselves.
   * They are guaranteed to be given a successful parse of arguments
   * before being asked to {@code runCommand}.
   * 
   * @param retry the number of retries already given for this job. First run will be 0.
   * @param dispatch the context of the job being run.
   * @see IMScriptContext
   * @see IMScript#parseArguments(String[], Properties)
   * @return exterior error code, as defined in the documentation in
   *         {@link Taskd Taskd}. When successful, runners must return
   *         0 (zero).
   */
  protected abstract int runCommand(Properties args, int retry,IMScriptContext dispatch);
  
  /**
   * Returns -1 without running the command when the arguments do not parse.
   */
  public int run(String argv[], int retry, 
                 String jobId,String subJobId,
                 Properties jobInfo) {
    Properties args = new Properties();
    // return an invalid error if the command line
    // cannot be parsed
    if (!parseArguments(argv, args)) {
      return -1;
    }
    return runCommand(args, retry, new IMScriptContext(jobId, subJobId, jobInfo));    
  }

  /**
   * Extended task classes can implement this method through an
   * overriden method if the extended class needs to be run within
   * batch collations of more jobs and an intial batch phase activity
   * is needed.
   * <br>
   * The user must give the IMScript class an explicit hint that this 
   * class can be batch collated. This is performed by overriding the 
   * getBatchOpenCloseClass of the corresponding {@link Batchable Batchable}
   * class.
   * 
   * @see Batchable
   */
  protected int batchOpen(Properties args, int retry)
  {
    return 0;
  }

  /**
   * The result of parseArguments is ignored here and in the other wrappers, so overrides may
   * receive partly filled or empty args.
   */
  public final int batchOpen(String[] argv, int retry)
  {
    Properties args = new Properties();
    parseArguments(argv, args);
    return batchOpen(args, retry);
  }

  /**
   * Extended task classes can implement this method through an
   * overriden method if the extended class needs to be run within
   * batch collations of more jobs and a final batch phase activity
   * is needed.
   * <br>
   * The user must give the IMScript class an explicit hint that this 
   * class can be batch collated. This is performed by overriding the 
   * getBatchOpenCloseClass of the corresponding {@link Batchable Batchable}
   * class.
   * 
   * @see Batchable
   */
  protected boolean batchClose(Properties args, int retry)
  {
    return true;
  }

  public final boolean batchClose(String[] argv, int retry)
  {
    Properties args = new Properties();
    parseArguments(argv, args);
    return batchClose(args, retry);
  }

  /**
   * Extended task classes can implement this method through an
   * overriden method if the extended class needs to be collapsed
   * (jobs lists collation). Instances are aware of their
   * collapsibility:
   * <code>instanceof({@link mellevex.taskd.Collapsible Collapsible})</code>.
   * 
   * @see Collapsible
   * @return TaskDuplicate, or null if the task is not collapsible
   */
  public final TaskDuplicate getDuplicateID(String[] argv)
  {
    // Returns null for tasks that do not implement Collapsible, so only those tasks can be merged
    // as duplicates.
    if (this instanceof Collapsible)
    {
      Properties args = new Properties();
      parseArguments(argv, args);
      return ((Collapsible) this).getDuplicateID(args);
    }
    return null;
  }

  /**
   * Returns how long the job instance <code>argv</code> should be
   * delayed before it is run.
   * @param argv the job arguments
   * @param retry the number of retries already given for this job
   * @return 0 no delay - positive number delay in seconds
   */
  public int delayRunnig(String[] argv, int retry)
  {
    return 0;
  }

  public String getInfo(String[] argv)
  {
    return "No info";
  }
}
