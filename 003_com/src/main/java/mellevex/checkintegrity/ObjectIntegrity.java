package mellevex.checkintegrity;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.ReferenceCounter;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is responsible for checking the reference integrity of a DICOM
 * object file using its reference counters.
 * 
 */
public class ObjectIntegrity implements Serializable {
	private static final long serialVersionUID = 2230708097098031908L;

	String m_study; // study instance UID
	
	String m_object; // object file name without path

	Map<String, Integer> m_referrers; // Reference types as keys and
										// multiplicity as values to reference
										// counter

	StudyIntegrity m_studyIntegrity; // StudyIntegrity instance that uses the
										// object

	ErrorList m_errors; // Recovery methods for errors are saved in this
						// instance
	
	Writer m_debugOutput;

	// /////////////////////////////////////////////////////////////////////////
	// Constructor, DEBUG method
	// /////////////////////////////////////////////////////////////////////////

	public ObjectIntegrity(StudyIntegrity studyIntegrity, String object, ErrorList errors, Writer debugOutput) {
		// The owning StudyIntegrity must be non-null; the study UID is taken from it rather than
		// passed separately.
		m_studyIntegrity = studyIntegrity;
		m_study = m_studyIntegrity.m_study;
		m_object = object;
		m_referrers = null;
		m_errors = errors;

		// A null error list is replaced by a private one, so errors found here are then not
		// visible to the caller.
		if (m_errors == null) {
			m_errors = new ErrorList(debugOutput);
		}
		m_debugOutput = debugOutput;
	}

	/**
	 * Each message is flushed at once so the debug output stays complete even if a later check
	 * throws.
	 */
	void DEBUG(String msg) throws IOException {
		if (m_debugOutput != null) { 
			m_debugOutput.write(msg);
			m_debugOutput.write("\n");
			m_debugOutput.flush();
		}	
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Check methods
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Loads the reference counter of the object file unless it has already
	 * been loaded.
	 * 
	 * @return - always true
	 */
	boolean checkAndLoadRefs() throws IOException {
		DEBUG("Check if OBJECTFILE references have already been loaded");

		// Lazy load: a second call keeps the first snapshot, so reference changes made afterwards
		// are not seen by this instance.
		if (m_referrers == null) {
			DEBUG("Load OBJECTFILE references");
			ReferenceCounter ref = new ReferenceCounter("OBJECTFILE", m_study + "/" + m_object);
			ref.load();
			// Works on a copy of the referrers, so later checks read the state as loaded, not the
			// live counter file.
			m_referrers = ref.copyReferrers();
		}
		return true;
	}

	/**
	 * Checks 'database' reference counter for an object file, the object table
	 * entry and the StudyDB reference counter.
	 * 
	 * If more than one 'database' references exist or a mismatch between the
	 * number of 'database' reference counters and StudyDB reference counters is
	 * found then an error is added for the object. If there is no object
	 * table entry then the object is not registered and an error is added.
	 * 
	 * @throws IOException, SQLException
	 */
	void checkDatabaseRefs() throws IOException, SQLException, IMException {
		Integer intNumDatabaseReferences;
		int numDatabaseReferences = 0;

		// Check references (can be more than 1)
		DEBUG("Check 'database' references");
		// A missing "database" key counts as zero references.
		intNumDatabaseReferences = m_referrers.get("database");
		if (intNumDatabaseReferences != null) {
			numDatabaseReferences = intNumDatabaseReferences.intValue();
		}
		DEBUG("Number of 'database' references: " + numDatabaseReferences);

		// At most one "database" reference is expected per object file; two or more are reported
		// with the full count.
		if (numDatabaseReferences > 1) {
			m_errors.add(new MultipleDatabaseReferences(m_study, m_object, new Reference(
					"OBJECTFILE", m_study + "/" + m_object, "database", numDatabaseReferences)));
		}

		// Check if there is an object table entry
		PreparedStatement objStmt = IMEnv.getDB().prepareStatement(
				"select FNAME from " + IMEnvBase.getEnv("OBJECTTBL") + " where STYIUID=? AND FNAME=?");
		objStmt.setString(1, m_study);
		objStmt.setString(2, m_object);
		ResultSet rs = objStmt.executeQuery();
		// With no object table row the StudyDB comparison below is skipped, because it only makes
		// sense for registered objects.
		if (!rs.next()) {	
			rs.close();
			
			DEBUG("object file has no object table entry");
			// a dcreg or storescp_reg reference means the object is not
			// registered yet
			if (!m_referrers.containsKey("dcreg") && !m_referrers.containsKey("storescp_reg")) {
				DEBUG("ERROR added: object file has no object table entry");
				// object file has no object table entry
				m_errors.add(new UnRegisteredObjectError(m_study, m_object));
			}
			else {
				DEBUG("dcreg or storescp_reg reference was found for the object file");
			}
			return; // don't check further db references
		}
		rs.close();

		// Check Db ref counters
		boolean hasStudyDBRef = m_studyIntegrity.checkAndLoadStudyDbRefs();

		// Only the two one-sided mismatches are errors; both present or both absent pass. The
		// missing reference is reported with multiplicity 1.
		if (hasStudyDBRef && numDatabaseReferences == 0) {
			DEBUG("Missing OBJECTFILE database reference while STUDYDB reference counter exists");
			// a dcreg or storescp_reg reference means the object is not
			// registered yet
			if (!m_referrers.containsKey("dcreg") && !m_referrers.containsKey("storescp_reg")) {
				// there is a StudyDB reference still there for the object file
				m_errors.add(new ObjectDatabaseReferenceError(m_study, m_object, new Reference(
						"OBJECTFILE", m_study + "/" + m_object, "database", 1),
						ObjectDatabaseReferenceError.ErrorType.MISSING_REFERENCE));
			}
			else {
				DEBUG("dcreg or storescp_reg reference was found for the object file");
			}			
		} else if (!hasStudyDBRef && numDatabaseReferences > 0) {
			DEBUG("OBJECTFILE database references without STUDYDB reference counter");
			// there are object file database reference counters still but no StudyDB reference counter
			m_errors.add(new ObjectDatabaseReferenceError(m_study, m_object, new Reference(
					"OBJECTFILE", m_study + "/" + m_object, "database", numDatabaseReferences),
					ObjectDatabaseReferenceError.ErrorType.NO_STUDYDB_REFERENCE));	
		} 
	}

	/**
	 * Checks reference integrity for the object file. First it loads reference
	 * counters. If the load fails then it creates a new object of type
	 * NoRefCountFileError and adds it to m_errors list. If it succeeds then it
	 * calls checkDatabaseRefs(). Then for each reference it records the
	 * referrer in the study's object reference list and creates a new error
	 * object for the reference (e.g. fwd_xxx, autofwd, dcreg, ...) or for an
	 * unknown reference.
	 */
	public void check() throws IOException, SQLException, IMException {
		String referrer;
		int multiplicity;
		Iterator<String> e;
		Reference reference;

		DEBUG("Check object " + m_study + "/" + m_object + " started.");

		// Load all reference counters
		if (checkAndLoadRefs()) {

			// Check database references for db marker and STUDYDBs
			checkDatabaseRefs();

			DEBUG("Check references");

			// Check every reference on the list
			e = m_referrers.keySet().iterator();
			while (e.hasNext()) {
				referrer = e.next(); // event type for this reference counter
				multiplicity = m_referrers.get(referrer).intValue(); // number
																		// of
																		// references
																		// for
																		// this
																		// event

				m_studyIntegrity.m_objectRefs.add(referrer);
				reference = new Reference("OBJECTFILE", m_study + "/" + m_object, referrer,
						multiplicity);
				DEBUG("REFERRER: " + referrer + " (" + multiplicity + ")");

				// Already handled by checkDatabaseRefs, so no second error is raised for it.
				if ("database".equals(referrer)) {
					continue; // DB references are already checked
				}
				if ("archive".equals(referrer)) {
					DEBUG("ERROR added: archive reference error");
					m_errors.add(new ArchiveReferenceError(m_study, m_object, reference));
				} else if ("storescp_reg".equals(referrer)) {
					DEBUG("ERROR added: storescp_reg reference requires task");
					m_errors.add(new StorescpRegReferenceError(m_study, m_object, reference));
				} else if ("dcreg".equals(referrer)) {
					DEBUG("ERROR added: dcreg reference requires task");
					m_errors.add(new DcRegReferenceError(m_study, m_object, reference));
				} else if (referrer.startsWith("fwd_")) {
					DEBUG("ERROR added: fwd reference requires task");
					m_errors.add(new FwdReferenceError(m_study, m_object, reference));
				} else if (referrer.startsWith("forward_")) {
					DEBUG("ERROR added: forward reference requires task");
					m_errors.add(new ForwardReferenceError(m_study, m_object, reference));}
				else if (referrer.startsWith("commit_dev_")) {
					DEBUG("ERROR added to check commit_dev_");
					m_errors.add(new CommitDevReferenceError(m_study, m_object, reference));
				} else if (referrer.startsWith("commit_") && !referrer.startsWith("commit_dev_")) {
					DEBUG("ERROR added: commit reference requires task");
					m_errors.add(new CommitReferenceError(m_study, m_object, reference));
				} else if ("autofwd".equalsIgnoreCase(referrer)) {
					DEBUG("ERROR added: autofwd reference requires task");
					m_errors.add(new AutoFwdReferenceError(m_study, m_object, reference));
				} else {

					// unknown references are accepted on a server running in
					// "Database" process mode
					if ("Database".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")
							+ "/self.rec", "ProcessMode"))) {
						DEBUG("This is a consolidation worklist server, and no studyDB references are needed");
						continue;
					}

					DEBUG("ERROR added: unhandled reference");
					m_errors.add(new UnknownReferenceError(m_study, m_object, reference));
				}

			}
			DEBUG("Check object " + m_study + "/" + m_object + " finished.");
		} else {
			// Not reachable while checkAndLoadRefs always returns true.
			m_errors.add(new NoRefCountFileError("OBJECTFILE", m_study, m_object));
		}
	}
}
