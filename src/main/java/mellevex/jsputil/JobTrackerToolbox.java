/*
 * Records job-tracker problems in the table named by the JOBTRACKERTBL environment value, with
 * column names mapped through staticGetDbName. updateFields sets several columns of one job's row,
 * and addOneToField adds one to a counter on the row matching both job id and problem type.
 * logError uses that row lookup under a lock to choose between bumping an existing counter and
 * logging a first occurrence.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class JobTrackerToolbox
{
  /**
   * Each value's string is what the problem-type column holds; NONE matches rows whose problem
   * type is the empty string.
   */
  public enum ProblemType
  {
    NONE(""),
    TEMP("Temporary Problem"),
    NOTEXIST("Dicom File Not Existing");
    
    String m_value;
    
    ProblemType(String value)
    {
      m_value = value;
    }

    public String getValue()
    {
      return m_value;
    }
  }
  
  public static void updateFields(String jobid, Properties fields)
  {
    if (jobid == null)
    {
      Helper.ERRORLOG("jobid is null!");
      return;
    }
    StringBuilder update = new StringBuilder("update ").append( IMEnvBase.getEnv("JOBTRACKERTBL") ).append(" set ");
    List<String> params = new Vector<>();
    
    // Only keys whose getProperty result is non-null become columns, so keys A and B give "dbA=?
    // ,dbB=? " once the leading comma is dropped.
    Set<String> keys = fields.stringPropertyNames();
    StringBuilder sb = new StringBuilder();
    for( String key : keys )
    {
      String value = fields.getProperty(key);
      if( value != null )
      {
        sb.append(",").append(IMBaseFieldManagerImpl.staticGetDbName(key)).append("=? ");
        params.add(value);
      }
    }
    // With no usable values no statement is built or run; jobid is appended last so it binds to
    // the trailing where placeholder.
    if( params.size() > 0 )
    {
      try
      {
        update.append(sb.substring(1));
        update.append(" where ").append( IMBaseFieldManagerImpl.staticGetDbName("JTJI") ).append("=?");
        params.add(jobid);
        Helper.DEBUG("update:" + update);
        EPDBConnector.executeCachedUpdate(update.toString(), params);
      }
      catch( SQLException e )
      {
        Helper.defaultCatch(e);
      }
    }
  }

  public static void addOneToField(String jobid, String field)
  {
    addOneToField(jobid, field, ProblemType.NONE);
  }
  
  /**
   * The increment happens in SQL on rows matching both jobid and the problem value, so a job
   * without a row for that problem type is left unchanged.
   */
  public static void addOneToField(String jobid, String field,ProblemType problemType)
  {
    String prob = problemType.getValue();
    Helper.DEBUG("addOneToField jobid:"+jobid+" ,field:"+field+ ", prob:"+prob);
    if (jobid == null)
    {
      Helper.ERRORLOG("jobid is null!");
      return;
    }
    try
    {
      String fielddb = IMBaseFieldManagerImpl.staticGetDbName(field);
      String update = "update " + IMEnvBase.getEnv("JOBTRACKERTBL") + " set "+fielddb+"="+fielddb+"+1" +
          "  where " + IMBaseFieldManagerImpl.staticGetDbName("JTJI") + "=? AND " + IMBaseFieldManagerImpl.staticGetDbName("JTPT") + "=?";
      Helper.DEBUG("update:" + update);
      EPDBConnector.executeCachedUpdate(update ,jobid,prob);
    }catch( SQLException e )
    {
      Helper.defaultCatch(e);
    }
  }
  
  /**
   * Used as the lock in logError so that, within this JVM, the existence check and the following
   * increment or log are not interleaved between threads.
   */
  public static final String problemsynch = "synch";
  
  public static void logError(Session sess,Syslog logger,OperLogEntry logEntry ,String jobid,boolean failed,ProblemType problemType) 
  {    
    String prob = problemType.getValue();
    String jobidDB = IMBaseFieldManagerImpl.staticGetDbName("JTJI");
    String problemtypeDB = IMBaseFieldManagerImpl.staticGetDbName("JTPT");
    boolean found = false;
    synchronized (problemsynch)
    {
      String query = "select * from "+ IMEnvBase.getEnv("JOBTRACKERTBL") +" where "+jobidDB+"=? AND "+problemtypeDB+"=?";
      Helper.DEBUG("query:" + query);
      try ( SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams( query ,jobid,prob);
            ResultSet rs = sps.executeQuery(); )
      {
        // Only the existence of a matching row matters; its columns are not read.
        if (rs.next())
        {
          found = true;
        }
      }
      catch( SQLException e )
      {
        // After an SQL error found stays false, so the call falls through to logging a new entry.
        Helper.defaultCatch(e);
      }
      
      if (found)
      {
        Helper.DEBUG("FOUND");
        // failed picks the JTNF counter, otherwise JTNR.
        addOneToField(jobid, failed? "JTNF" : "JTNR",problemType);
      }
      else
      {
        Helper.DEBUG("NOT FOUND");
        logEntry.setLevel(OperLogEntry.LEVEL.STUDY);
        logEntry.setField(OperLogEntry.FIELD.JOBID, jobid);
        logEntry.setField(OperLogEntry.FIELD.TASKSPROBLEM, prob);
        if (failed)
          logEntry.setField(OperLogEntry.FIELD.TASKSFAIL, "1");
        else 
          logEntry.setField(OperLogEntry.FIELD.TASKSRETRY, "1");
        // Reached when no row exists for this job and problem; the entry carries a count of 1 in
        // the fail or retry field.
        logEntry.log(sess, logger, 3);
      }
    } 
  }
}
