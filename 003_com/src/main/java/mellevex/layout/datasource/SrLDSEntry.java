/*
 * Holds a structured report being edited and saves it, either by writing a modification file and
 * running the dsedit tool or by passing the entry to another device that owns the study.
 * rmiSaveChanges picks the target: getReportOwner returns null to save locally or the device to
 * forward to, and local saving goes through saveChanges with a study uid. Before commit and before
 * saving, an existing root record is turned into a diff against a freshly loaded copy of the same
 * row. The root record must be an SrLDSRecord and its StudyEdit children StudyLDSRecords,
 * otherwise saving throws.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;

import mellevex.dcprocessing.DcmCharset;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.types.enumeration.ReportStatus;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IssueList;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.StudyEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry representing SR currently edited, that can be saved using dsedit.
 */
public class SrLDSEntry extends DcmLDSEntry
{
	private static final Logger logger = LogManager.getLogger("mellevex.layout.datasource");
	private static final long serialVersionUID = 1L;

	/**
	 * Client device reference for specific device-based commands calling  
	 */
	String sourceDevice = null;

	public SrLDSEntry(EntryLayoutDataSource dataSource) {
		super(dataSource);
	}

	/**
	 * Set before saving to add --device to the dsedit command.
	 */
	public void setSourceDevice(String device)
	{
		sourceDevice = device;		
	}

	/**
	 * Builds an entry for an existing row; the data source gets the entry before the entry loads
	 * the row.
	 */
	public static SrLDSEntry createEntryFromExisting(
			Session session, String layoutType, List<String> rowID) throws Exception
	{
		EntryLayoutDataSource elds = EntryLayoutFactory.getDefaultEntryLDS(layoutType);
		SrLDSEntry result = new SrLDSEntry(elds);
		elds.setEntry(session, result);
		result.initFromExisting(session, rowID);
		return result;
	}


	@Override
	public Set<FieldInstancePointer> commit(Session session) throws Exception 
	{
	    // New records have nothing stored to compare against and are committed whole.
	    if (!m_rootRecord.isNew())
	    {
	        m_rootRecord.transformToDiff(session, createEntryFromExisting(session, m_layoutType, m_rootRecord.m_rowID));
	    }
	    return m_rootRecord.commit(session, m_dataSource);
	}
	
	public IssueList saveChanges(Session session, String studyUID) throws Exception
	{
		IssueList issues = new IssueList();
		
		// All save files go to a save_sr folder under TMP, created if missing.
		File tempDir = new File(IMEnvBase.getEnv("TMP") + "/save_sr");
		tempDir.mkdirs();
		// Time in milliseconds plus a counter keeps file names apart when saves run close
		// together.
		File modFile = new File(tempDir, "modfile." + System.currentTimeMillis() + "." + Helper.getCounter());			
		
		// The writer is closed when this block ends, so the file is complete on disk before dsedit
		// reads it; an exception thrown inside leaves the partial file in place.
		try (
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(modFile), DcmCharset.getDcmCharset())
		)
		{
			logger.debug("SrLDSEntry::saveChanges()");
			
			if (m_rootRecord.isNew() == false)
			{
				logger.debug("SrLDSEntry::saveChanges() - transform to diff");
				m_rootRecord.transformToDiff(
					session, createEntryFromExisting(session, m_layoutType, m_rootRecord.m_rowID));
			}	
			
			// Only an SR root record writes the modification entries and yields the report status
			// used below.
			if (!(m_rootRecord instanceof SrLDSRecord))
				throw new Exception("Unrecognized root record: "+m_rootRecord.getClass().getCanonicalName());
			SrLDSRecord rec = (SrLDSRecord)m_rootRecord;
			
			
			for (String colid : rec.getColidSet())
				logger.debug("SrLDSEntry::saveChanges() ROOT record: "+colid+" "+rec.getCurrentValue(colid, "---"));
			
			logger.debug("SrLDSEntry::saveChanges() Write report modification set");
			((SrLDSRecord)m_rootRecord).writeModEntries(session, writer, m_dataSource, issues);
			
			// obtain report status change from the report
			ReportStatus reportStatus = rec.getStatus(issues); 

			logger.debug("SrLDSEntry::saveChanges() Write child modification sets");
			// Each StudyEdit child takes the status derived from the report when there is one,
			// then writes its own entries into the same file after the root record.
			for (LDSRecord childRec : m_rootRecord.getChildList("StudyEdit"))
			{
				if (childRec instanceof StudyLDSRecord)
				{
					StudyLDSRecord chRec = (StudyLDSRecord)childRec;
					
					if (reportStatus != null)
						chRec.calculateStatus(reportStatus);
					
					chRec.writeModEntries(session, writer, m_dataSource, issues);
					
					if (studyUID == null && chRec.isNew() == false)		// if there is an old child record available, use it as new source study
						studyUID = chRec.m_rowID.get(0);
				}
				else
					throw new Exception("Unrecognized child record: "+childRec.getClass().getCanonicalName());
			}
		}

		if (issues.hasError()) {
			// issue found - list returned, partial command file kept for further investigation
		} else {
			// no issues - run dsedit; the command file is removed on success
			Vector<String> cmd = new Vector<String>();
			// The command is dsedit, then --study with the uid or --new, then the file path, then
			// --device when a source device is set.
			cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/dsedit");
			
			if (studyUID != null)
			{
				cmd.add("--study");
				cmd.add(studyUID);
			} else {
				cmd.add("--new");
				
			}
			cmd.add(modFile.getAbsolutePath());
			if (sourceDevice != null) {
				cmd.add("--device");
				cmd.add(sourceDevice);
			}

			RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
			// A non-zero exit adds an error and logs both output streams; the file is kept, and it
			// is removed only on success.
			if (res.getExitCode() != 0) {
				issues.addError("Saving the report failed");
				Helper.ERRORLOG("SrLDSEntry", "Executing "+Helper.toString(cmd)+" stderr: "+res.getError()+"; stdout: "+res.getOutput());
			} else {
				modFile.delete();
			}
		}
		
		return issues;
	}
	
    /**
     * Wraps the session in an RMI context so the same routing that remote calls use decides where
     * to save.
     */
    public IssueList saveChanges(Session session, StudyEntry study) throws Exception
    {
    	return rmiSaveChanges(RMISubstitute.createContext(session), study, this);
    }

    /**
     * Returns the device that must save the report, or null to save on this device; SaveOn and
     * Unidentified are read from reportsaving.cfg under CONF.
     */
    static String getReportOwner(StudyEntry study) throws IMException
    {
        IMProperties icfg = IMEnv.getConfigProperties(IMEnvBase.getEnv("CONF") + "/reportsaving.cfg");

        if (study != null && study.isValid()) // The study actually exists in the DB
        {
        	// The owner device is read from the store state of the source study.
        	StoreState storestate = new StoreState(study.getSourceStudy());
        	storestate.load();
        	String ownerDevice = storestate.getOwnerDevice(); 
            // A regular study goes to its owner; with no owner it is saved locally, unless this
            // device is db-only, which throws.
            if (!study.isOrder()) {
            	if (ownerDevice != null) {
            		logger.debug("getReportOwner: Study - Owner: "+ownerDevice);
            		return ownerDevice;  
            	} else {
            		if (DotcomConfig.selfDevice().isDbOnly()) 
            		{
            			logger.error("No owner server for regular study "+study.getStudy()+" at CWL");
            			throw new IMException("No owner server for regular study at CWL");
            		} else {
            			logger.debug("getReportOwner: Study - No owner - save locally");
            			return null;
            		}
            	}
            }
            
            // regular (not db-only) server saves orders locally
            if (!DotcomConfig.selfDevice().isDbOnly()) {
            	logger.debug("getReportOwner: Order - Regular server - save locally");
            	return null;
            }

            // Order at CWL; check owner
            if (ownerDevice != null && DotcomConfig.selfDevice().isChild(ownerDevice)) {
            	logger.debug("getReportOwner: Order - CWL - Owner is child: "+ownerDevice);
            	return ownerDevice;
            }
            
            String saveOn = icfg.getProperty("SaveOn");
        	logger.debug("getReportOwner: Order - CWL - SaveOn hub: "+saveOn);
            if (saveOn != null)
            {
            	if (!DotcomConfig.selfDevice().isChild(saveOn)) {
            		logger.error("getReportOwner: Order - CWL - invalid hub: "+saveOn);
            		throw new IMException("Invalid HUB configured to save reports for orders/unrecognized studies");
            	}
            	return saveOn;
            } else {
            	logger.debug("getReportOwner: Order - CWL - Find any hub");
                String children[] = DotcomConfig.selfChildren();
                if (children == null || children.length == 0) {
                	logger.error("No HUB available to save report to order "+study.getStudy());
                	throw new IMException("No HUB available to save the report");
                }
            	logger.debug("getReportOwner: Order - CWL - hub: "+children[0]);
            	return children[0];
        	}
        }
        else
        {
            // A missing or invalid study is refused when Unidentified is NACK; otherwise it
            // follows the same fallback as orders, without checking an owner.
            if ("NACK".equals(icfg.getProperty("Unidentified")))
            {
            	logger.error("Attempt saving reports for unrecognized study");
                throw new IMException("Saving reports for unrecognized studies is disabled");
            }
        }

    	// Devices that are not db-only save unrecognized studies locally.
    	if (!DotcomConfig.selfDevice().isDbOnly()) {
        	logger.debug("getReportOwner: Unrecognized Study - regular device - save locally");
    		return null;
    	}

        String saveOn = icfg.getProperty("SaveOn");
    	logger.debug("getReportOwner: Unrecognized Study - CWL - SaveOn hub: "+saveOn);
        if (saveOn != null)
        {
        	if (!DotcomConfig.selfDevice().isChild(saveOn)) {
        		logger.error("Invalid HUB ("+saveOn+") configured to save reports for orders/unrecognized studies");
        		throw new IMException("Invalid HUB configured to save reports for orders/unrecognized studies");
        	}
        	return saveOn;
        } else {
        	logger.debug("getReportOwner: Unrecognized Study - CWL - Find any hub");
            String children[] = DotcomConfig.selfChildren();
            if (children == null || children.length == 0) {
            	logger.error("No HUB available to save report to unrecognized study");
            	throw new IMException("No HUB available to save the report");
            }
        	logger.debug("getReportOwner: Unrecognized Study - CWL - hub: "+children[0]);
        	return children[0];
    	}
    }
    
    public static IssueList rmiSaveChanges(RMIContext rmiContext, StudyEntry study, SrLDSEntry entry) throws Exception
    {
        String ownerDevice = getReportOwner(study);
        // Orders are saved under their proposed study uid, and other studies under the source
        // study uid.
        String uid = study.isOrder() ? study.getProposedStudy() : study.getSourceStudy();
        if (ownerDevice == null) // We are (the) owner of the study
        {
        	logger.info("Save report locally for "+uid);
            return entry.saveChanges(rmiContext.getSession(), uid);
        }
        else
        {
        	logger.info("Pass report for "+uid+" to "+ownerDevice);
            // The study and entry are sent to the owner device, and its result is returned as the
            // IssueList.
            return (IssueList)RMISubstitute.redirectCall(rmiContext, ownerDevice, new Object[] {study, entry});
        }
    }
}
