/*
 * Checks one object file of a study against its OBJECTFILE reference counter, keyed
 * "study/object". check loads the referrer map once through checkAndLoadRefs, which must run
 * before checkDatabaseRefs since both that method and the loop read m_referrers. checkDatabaseRefs
 * compares the "database" count with the object table row and with the study's STUDYDB counter,
 * using StudyIntegrity. Each other referrer is then sorted by name into a specific error. Every
 * referrer is recorded in the owning StudyIntegrity's m_objectRefs, and all errors go to the
 * shared ErrorList.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.ReferenceCounter;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class ObjectIntegrity implements Serializable
{
    private static final long serialVersionUID = 2230708097098031908L;

    String m_study;
    String m_object;
    /**
     * Referrer name to multiplicity, copied from the counter file; null until loaded.
     */
    Map<String, Integer> m_referrers;
    StudyIntegrity m_studyIntegrity;

    ErrorList m_errors;
    
    Writer m_debugOutput;

    public ObjectIntegrity(StudyIntegrity studyIntegrity, String object, ErrorList errors, Writer debugOutput)
    {
        m_studyIntegrity = studyIntegrity;
        m_study = m_studyIntegrity.m_study;
        m_object = object;
        m_referrers = null;
        m_errors = errors;
        // With no list passed in, errors collect in a list of this object's own.
        if (m_errors == null)
            m_errors = new ErrorList(debugOutput);

        m_debugOutput = debugOutput;
    }

    void DEBUG(String msg) throws IOException
    {
        // Without a writer, debug output is dropped; otherwise each message is written as one line
        // and flushed at once.
        if (m_debugOutput == null) return;
        m_debugOutput.write(msg);
        m_debugOutput.write("\n");
        m_debugOutput.flush();
    }

    boolean checkAndLoadRefs() throws IOException
    {
        DEBUG("Check if OBJECTFILE references have already been loaded");
        // The counter is loaded on the first call only; later calls reuse the cached map.
        if (m_referrers == null)
        {
            DEBUG("Load OBJECTFILE references");
            ReferenceCounter ref = new ReferenceCounter("OBJECTFILE", m_study + "/" + m_object);
            ref.load();
            m_referrers = ref.copyReferrers();
        }

        return true;
    }

    void checkDatabaseRefs() throws IOException, SQLException, IMException
    {
        int numDatabaseReferences = 0;

        DEBUG("Check 'database' references");
        // A missing "database" key counts as 0 references.
        Integer dbRef = m_referrers.get("database");
        if (dbRef != null)
        {
            numDatabaseReferences = dbRef;
        }

        DEBUG("Number of 'database' references: " + numDatabaseReferences);

        // more than 1 database reference ?
        if (numDatabaseReferences > 1)
        {
            m_errors.add(new MultipleDatabaseReferences(m_study, m_object, new Reference("OBJECTFILE", m_study + "/"
                    + m_object, "database", numDatabaseReferences)));
        }


        // no object file registration
        ObjectDB.mapObjectTable(m_study);

        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("select FNAME from "
                    + ObjectDB.MAPPEDOBJTABLE + " where STYIUID=? AND FNAME=?"))
        {
            sps.setStringArg(1, m_study);
            sps.setStringArg(2, m_object);

            try (ResultSet rs = sps.executeQuery())
            {

                // No object table row: an UnRegisteredObjectError is raised unless a "dcreg" or
                // "storescp_reg" referrer exists. Either way the method returns here, so the
                // STUDYDB checks are skipped.
                if (!rs.next())
                {
                    DEBUG("object file has no object table entry");
                    if (!m_referrers.containsKey("dcreg") && !m_referrers.containsKey("storescp_reg"))
                    {
                        DEBUG("ERROR added: object file has no object table entry");
                        m_errors.add(new UnRegisteredObjectError(m_study, m_object));
                    }
                    else
                    {
                        DEBUG("dcreg or storescp_reg reference was found for the object file");
                    }
                    return;
                }
            }
        }

        // problems with reference counter files
        boolean hasStudyDBRef = m_studyIntegrity.checkAndLoadStudyDbRefs();

        if (hasStudyDBRef && numDatabaseReferences == 0)
        {
            DEBUG("Missing OBJECTFILE database reference while STUDYDB reference counter exists");
            if (!m_referrers.containsKey("dcreg") && !m_referrers.containsKey("storescp_reg"))
            {
                m_errors.add(new ObjectDatabaseReferenceError(m_study, m_object, new Reference("OBJECTFILE", m_study
                        + "/" + m_object, "database", 1),
                        ObjectDatabaseReferenceError.ErrorType.MISSING_REFERENCE));
            }
            else
            {
                DEBUG("dcreg or storescp_reg reference was found for the object file");
            }
        }
        else if (!hasStudyDBRef && numDatabaseReferences > 0)
        {
            DEBUG("OBJECTFILE database references without STUDYDB reference counter");
            m_errors.add(new ObjectDatabaseReferenceError(m_study, m_object, new Reference("OBJECTFILE", m_study + "/"
                    + m_object, "database", numDatabaseReferences),
                    ObjectDatabaseReferenceError.ErrorType.NO_STUDYDB_REFERENCE));
        }
    }

    public void check() throws IOException, SQLException, IMException
    {
        DEBUG("Check object " + m_study + "/" + m_object + " started.");
        if (checkAndLoadRefs())
        {
            checkDatabaseRefs();
            
	        DEBUG("Check references");
	        for (Iterator<String> e = m_referrers.keySet().iterator(); e.hasNext();)
	        {
	            final String referrer = e.next();
	            final int multiplicity = m_referrers.get(referrer);
	
	            // Every referrer is recorded here, including "database", before it is classified.
	            m_studyIntegrity.m_objectRefs.add(referrer);
	
	            Reference reference = new Reference("OBJECTFILE", m_study + "/" + m_object, referrer, multiplicity);
	            DEBUG("REFERRER: " + referrer + " (" + multiplicity + ")");
	
	            if ("database".equals(referrer))
	            {
	                // already handled by checkDatabaseRefs()
	            }
	            else if ("archive".equals(referrer))
	            {
                    DEBUG("ERROR added: archive reference error");
                    m_errors.add(new ArchiveReferenceError(m_study, m_object, reference));
	            }
	            else if ("storescp_reg".equals(referrer))
	            {
                    DEBUG("ERROR added: storescp_reg reference requires task");
                    m_errors.add(new StorescpRegReferenceError(m_study, m_object, reference));
	            }
	            else if ("dcreg".equals(referrer))
	            {
	                DEBUG("ERROR added: dcreg reference requires task");
	                m_errors.add(new DcRegReferenceError(m_study, m_object, reference));
	            }
	            else if (referrer.startsWith("fwd_"))
	            {
	                DEBUG("ERROR added: fwd reference requires task");
	                m_errors.add(new FwdReferenceError(m_study, m_object, reference));
	            }
	            else if (referrer.startsWith("forward_"))
	            {
	                DEBUG("ERROR added: forward reference requires task");
	                m_errors.add(new ForwardReferenceError(m_study, m_object, reference));
	            }
	            else if (referrer.startsWith("commit_dev_"))
	            {
	                DEBUG("ERROR added to check commit_dev_");
	                m_errors.add(new CommitDevReferenceError(m_study, m_object, reference));
	            }
	            else if (referrer.startsWith("commit_") && !referrer.startsWith("commit_dev_"))
	            {
	                DEBUG("ERROR added: commit reference requires task");
	                m_errors.add(new CommitReferenceError(m_study, m_object, reference));
	            }
	            else if ("autofwd".equalsIgnoreCase(referrer))
	            {
	                DEBUG("ERROR added: autofwd reference requires task");
	                m_errors.add(new AutoFwdReferenceError(m_study, m_object, reference));
	            }
                else if ("Database".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec","ProcessMode")))
                {
                    DEBUG("This is a consolidation worklist server, and no studyDB references are needed");
                }
	            else
	            {
	                DEBUG("ERROR added: unhandled reference");
	                m_errors.add(new UnknownReferenceError(m_study, m_object, reference));
	            }
	        }
	
	        DEBUG("Check object " + m_study + "/" + m_object + " finished.");
        }
        else
        {
            m_errors.add(new NoRefCountFileError("OBJECTFILE", m_study, m_object));
        }
    }
}
