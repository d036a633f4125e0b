/*
 * Marks one study obsolete on every leaf device that holds it, except the target device, as a
 * multi-hub traversal. On each such device it first writes an operation log entry. If this device
 * is in the keep-hubs set, it then makes sure the study directory holds no file missing from the
 * session's listing file. Next, depending on the configured multi-hub delete mode, it nukes the
 * study first, then sets it obsolete through StudyRemover, and finally removes shortcut studies
 * that point to it. Each device reports text ending in "#RESULT: OK" or in "#RESULT: ERROR" with a
 * reason; the devices to visit come from the study's StoreState.
 */
package mellevex.dotcom;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dcprocessing.StudyRemover;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;
import mellevex.util.OperLogEntry;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

public class ObsoleteStudyTraversal extends DotcomTraversal
{
    private String m_study ;
    /**
     * Session name, used only to locate the listing file TMP/multihub.<session>.ls.
     */
    private String m_session ;
    private String m_user ;
    /**
     * Id of the device that is skipped by doJob.
     */
    private String m_target ;
    /**
     * Ids of the hubs that must check for new objects before deleting; null means no device
     * checks.
     */
    private String[] m_keepHubs ;
    
    protected ObsoleteStudyTraversal()
    {
        m_study = null ;
        m_session = null ;
        m_user = null ;
    }
    
    /**
     * The set is copied into an array here, so later changes to the caller's set are not seen.
     */
    public ObsoleteStudyTraversal(String study, String session, String user, String target, Set<String> keepHubs)
    {
        m_study = study ;
        m_session = session ;
        m_user = user ;
        m_target = target ;
        if (null==keepHubs)
        {
            m_keepHubs = null ;
        }
        else
        {
            m_keepHubs = keepHubs.toArray(new String[0]) ;
        }
    }
    
    
    /**
     * Same leaf rule as GetStudyDataTraversal: any device that is not db-only is a leaf, including
     * when its configuration cannot be read.
     */
    @Override
    protected boolean amILeaf()
    {
        DotcomDevice self ;
        try
        {
            self = DotcomConfig.selfDevice() ;
        }
        catch (mellevex.exception.IMException e)
        {
            Helper.ERRORLOG("ObsoleteStudyTraversal.amILeaf", "EXCEPTION: " + Helper.throwable2String(e)) ;
            return true ;
        }
        return !self.isDbOnly() ;
    }
    
    
    @Override
    protected String doJob(Session session, boolean isLeaf, boolean isRoot)
    {
        Helper.DEBUG("ObsoleteStudyTraversal runs, user: " + m_user + " ,target: " + m_target + " ,study: " + m_study) ;
        
        // The debug line above is written on every device, leaf or not; only leaves go on to do
        // any work.
        if (!isLeaf) return "" ;
        
        DotcomDevice self ;
        try
        {
            self = DotcomConfig.selfDevice() ;
        }
        catch (mellevex.exception.IMException e)
        {
            Helper.ERRORLOG("ObsoleteStudyTraversal.doJob", "EXCEPTION: " + Helper.throwable2String(e)) ;
            return "" ;
        }
        // The target device is left untouched and contributes an empty string.
        if (self.getId().equals(m_target)) return "" ;
        
        String result = "" ;
        
        //syslog operLogger
        Syslog operLogger =  new Syslog("cmh_obsolete", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY")) ;
        
        // The patient name and modality are only for the log entry. They stay null if the study
        // row is missing or the query fails, and processing continues either way.
        String dbName = null;
        String dbModality = null;
        try
        {
            PreparedStatement ps = IMEnv.getDB().prepareStatement("select * from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?");
            ps.setString(1, m_study);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                dbName = rs.getString("PNAME");
                dbModality = rs.getString("MODALITY");
            }
        }
        catch (SQLException sqlEx)
        {
            Helper.ERRORLOG("SQL error in obsoleteStudy.jsp when collecting log properties:", Helper.throwable2String(sqlEx));
        }
        
        // The new-object check runs only when this device's id is in the keep-hubs list.
        boolean check = false;
        if(null != m_keepHubs)
        {
            for(int i = 0; i < m_keepHubs.length; i++)
            {
                if(self.getId().equals(m_keepHubs[i])) 
                {
                    check = true;
                    break;
                }
            }
        }
        String logMessage = check ? "Check for new objects" : "Do not check new objects";
      //write log info
        OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "cmhdelete"); 
        logEntry.setField(OperLogEntry.FIELD.USER, m_user);
        logEntry.setField(OperLogEntry.FIELD.STUDY, m_study);
        logEntry.setField(OperLogEntry.FIELD.PNAME, dbName);
        logEntry.setField(OperLogEntry.FIELD.MODALITY, dbModality);
        logEntry.setField(OperLogEntry.FIELD.HOST, m_target);
        logEntry.setField(OperLogEntry.FIELD.MESSAGE, logMessage);
        // The intent is logged at level 6 before any work. Each later failure reuses the same
        // entry with a replaced message and logs it at level 3.
        logEntry.log(session, operLogger, 6);
        
        
        String studyDir = RepositoryHandler.getLocation(Repository.DICOM, m_study);
        
        // The listing file is expected to hold one file name per line; those names make up the set
        // of objects known to the remote device.
        String lsFile = IMEnvBase.getEnv("TMP") + "/multihub." + m_session + ".ls" ;
        Set<String> objSet = new TreeSet<String>();
       // check if any new objects arrived in the study (new than the objects on remote device)
        if(check)
        {
            try
            {
                BufferedReader br = new BufferedReader(new FileReader(lsFile));
                String line = null;
                while(null != (line = br.readLine()))
                    objSet.add(line);
                br.close();
            }
            catch(IOException ioEx)
            {
                logEntry.setField(OperLogEntry.FIELD.MESSAGE, "Ls file could not be read");
                logEntry.log(session, operLogger, 3);
                return  "#RESULT: ERROR: Ls file could not be read";
            }
            String[] dataFiles = Helper.getDirectoryContentAsStringArray(studyDir);
            if (dataFiles == null) 
            {
                logEntry.setField(OperLogEntry.FIELD.MESSAGE, "Error listing study directory");
                logEntry.log(session, operLogger, 3);
                return  "#RESULT: ERROR: Error listing study directory";
            }
            // Any file in the study directory whose name does not start with "." and that is
            // missing from the listing aborts before anything is deleted. For example, listing {a,
            // b} and directory {a, b, c} give the error for c.
            for (int i= 0; i<dataFiles.length; i++)
            {
                if(!dataFiles[i].startsWith(".") && !objSet.contains(dataFiles[i]))
                {
                    logEntry.setField(OperLogEntry.FIELD.MESSAGE, "new file in study directory " + dataFiles[i]);
                    logEntry.log(session, operLogger, 3);
                    return  "#RESULT: ERROR: new file in study directory " + dataFiles[i];
                }
             }
         
        }//end of if(check)
     
        // The acting user is m_user if set, otherwise the session user's id, and "system" when
        // both are null.
        String user = (null == m_user) ? session.getUser().getUserId() : m_user;
        if (null == user) user = "system";
        
        MultihubDeleteMode deleteMode = MultihubDeleteMode.FACTORY_DEFAULT;
        // If the configuration cannot be read, the factory default mode is kept.
        try{deleteMode = DotcomConfig.getConfig().getMultihubDeleteMode();}catch(IMException e){}
        Helper.DEBUG("ObsoleteStudyTraversal", "Multi-hub delete mode: " + deleteMode);
        
        // In NUKE mode the study is nuked first and, if that succeeds, still set obsolete below.
        // Every other mode only sets it obsolete.
        if (deleteMode==MultihubDeleteMode.NUKE )
        {
            Helper.DEBUG("ObsoleteStudyTraversal", "Deleting " + m_study);
            // The progress messages are concatenated with no separator before the final "#RESULT:"
            // marker.
            result += "Deleting study [" + user + "]"; 
            if (!StudyRemover.nukeStudy(session, null, m_study, null, user, false))
            {
                logEntry.setField(OperLogEntry.FIELD.MESSAGE, "An error occured while deleting study");
                logEntry.log(session, operLogger, 3);
                result += "#RESULT: ERROR" ;
                return result;
            }
        } else //setting study obsolete
        {
            Helper.DEBUG("ObsoleteStudyTraversal", "Setting " + m_study + " obsolete");           
        }
        
        result += "Start setting study obsolete [" + user + "]"; 
        
        if(!StudyRemover.obsoleteStudy(session, null, m_study, null, user, false))
        {
            logEntry.setField(OperLogEntry.FIELD.MESSAGE, "An error occurred while setting study obsolete");
            logEntry.log(session, operLogger, 3);
            result += "#RESULT: ERROR" ;
            return result;
        }

        
        result += "Remove shortcuts if any [" + user + "]"; 
        try
        {
            // Shortcuts are rows whose SRCSTUDY is this study but whose STYIUID differs, which
            // keeps the study's own row from matching. Each one is removed with its own folder; an
            // SQL error here is only logged, and the result is still OK.
            PreparedStatement ps = IMEnv.getDB().prepareStatement("select STYIUID, FOLDER from " + IMEnvBase.getEnv("STUDYTBL")+ " where SRCSTUDY=? AND SRCSTUDY != STYIUID");
            ps.setString(1, m_study);
            ResultSet rs = ps.executeQuery();
            String shortcut;
            String folder;
            while(rs.next())
            {
                shortcut = rs.getString("STYIUID");
                folder = rs.getString("FOLDER");
                StudyRemover.removeStudy(session, null, shortcut, folder, user, true);   
            }
        }
        catch(SQLException sqlEx)
        {
            Helper.ERRORLOG("cmhdelete", "SQL error when removing shortcuts for " + m_study + ": " + Helper.throwable2String(sqlEx));
        } 
        
        result += "#RESULT: OK" ;
        Helper.DEBUG("ObsoleteStudyTraversal result: " + result);
        return result ;
    }

    @Override
    protected String[] getChildren()
    {
        // Same as GetStudyDataTraversal: a load failure is logged, and the devices are still read
        // from the StoreState.
        StoreState storestate = new StoreState(m_study) ;
        try
        {
            storestate.load() ;
        }
        catch (IMException e)
        {
            Helper.ERRORLOG("ObsoleteStudyTraversal.getAllChilds", "EXCEPTION: " + Helper.throwable2String(e)) ;
        }
        return storestate.getDotcomDevices(true) ;
    }

    @Override
    public void readParams(Session is) throws IOException {}
    
    
    @Override
    protected void addParams(Session is)
    {
        
    }
}
