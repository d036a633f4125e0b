package mellevex.dcprocessing;

import mellevex.exception.IMMultipleMountException;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.util.DcmObject;
import mellevex.util.DcmObjectList;
import mellevex.util.DcmObjectType;
import mellevex.util.Helper;
import mellevex.util.QueryInstanceList;
import mellevex.util.ReferenceCounter;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * Forward via the CLOUD.
 */
class StudyForwarderCloud extends StudyForwarder {

	DcmObjectList m_dcmObjectList;
	String m_sourceDataStorePath = "";
	String m_pbrSeries;

	/**
	 * Used in place of StudyForwarder on edge devices. It has no study directory or meta checks,
	 * no keep-sending rules and no Blue Line SR.
	 */
	StudyForwarderCloud(IMScriptContext taskContext, String study, String target,
		String user, boolean keepSendingUpdates, Collection<String> rules) {
		super(taskContext, study, target, user, keepSendingUpdates, rules);
	}

	/**
	 * Check and initialize.
	 *
	 * @return true on success
	 */
	private boolean checkAndInit() {
		try {
			m_studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, m_study);
		} catch (IMMultipleMountException e) {
			m_error = e.getMessage();
			return false;
		}

		m_pid = "" + Helper.getCounter();

		// Add a STUDYDB "forward_<pid>" reference to the study in the database for this job
		if (!ReferenceCounter.addReference("STUDYDB", m_study, "forward_" + m_pid)) {
            m_error = "Reference Counter for the study study does not exist";
			return false;
		}

		return true;
	}

	/**
	 * Fill the object list from the web query.
	 *
	 * @param study The study UID
	 * @param dcmObjectList The object list to update
	 * @return true on success
	 */
	private boolean getObjectList(String study, DcmObjectList dcmObjectList) {

        /* Get the datastore path. */
		String studyQueryUrl = "study?0020000d="+study+"&includefield=f21510a7";
		String dicomStorePath = QueryInstanceList.getDicomStoreInfo(studyQueryUrl);

		String queryUrl = "studies/" + study + "/instances?";

		/* Now query from the Web for object list. */
        queryUrl += "includefield=00080018&includefield=0020000e&includefield=00080016" +
		    "&includefield=pbrsopiuid";  // SOP instance UID / series UID / SOP class UID / PbR UID
        dcmObjectList.addAll(QueryInstanceList.getObjectListFromWeb(study, queryUrl, false));

        /* Set the datastore path of the list. */
        dcmObjectList.setDicomStorePath(dicomStorePath);
        
        return true;
    }

	/**
	 * If there are rules collect the files according to the rules.
	 *
	 * @return true on success currently it is always true.
	 */
	@Override
	public boolean collectFiles() {
		m_objects = new TreeSet<String>();
		m_dcmObjectList = new DcmObjectList(new LinkedList<String>(), DcmObjectType.REGULAR);

		// Get the object list.
		getObjectList(m_study, m_dcmObjectList);
		// The datastore path is passed to every object task with -g. It stays "" only if the query
		// returned none.
		m_sourceDataStorePath = m_dcmObjectList.getDicomStorePath();

		if (m_rules != null) {
            TreeSet<String> allObjs = new TreeSet<String>();
            StudyToolbox.collectObjectsByRules(m_study, m_rules, m_objects, null, allObjs, false, m_dcmObjectList);
			// The PbR and its series come from the queried list, not from a file name scan.
			m_pbrFile = m_dcmObjectList.getPbr();
			m_pbrSeries = m_dcmObjectList.getPbrSeries();			
			return true;
		}

		// Not rules. So get all the files.
		for (DcmObject ds : m_dcmObjectList.getList()) {
			m_objects.add(ds.getFileName());
		}
		m_pbrFile = m_dcmObjectList.getPbr();
		m_pbrSeries = m_dcmObjectList.getPbrSeries();

		return true;
	}


	/**
	 * Do the forwarding depending on the rules.
	 * 
	 * @return true if all is fine or warnings.
	 */
	@Override
	public boolean doForward() {
		if (!checkAndInit()) return false;
		if (!collectFiles()) return false;

		String deltaPriority = "DELTA_FORWARD_OBJECT_SF";

		// Keep-sending-updates rules and blue line SR files are not handled here.

		String cmdPrefix = "cases.ObjectForward -H \"" + m_target + "\" -u \"" + m_user + "\" -s \"" + m_study + "\"";
		cmdPrefix += " -g \"" + m_sourceDataStorePath + "\"";

		Iterator<String> iter = m_objects.iterator();
		while (iter.hasNext()) {
			String fileName = iter.next();
			String series = m_dcmObjectList.getSeriesFromList(fileName);
			StringBuffer cmd = new StringBuffer();
			cmd.append(cmdPrefix).append(" -e \"").append(series).append("\" -o \"").append(fileName).append("\"");
			// Non-PbR objects also carry the PbR series with -R, so the receiver can locate the
			// PbR. createObjectForwardTask adds the matching -r and reference.
			if (m_pbrFile != null && m_pbrSeries != null && !fileName.equals(m_pbrFile)) {
				cmd.append(" -R \"").append(m_pbrSeries).append("\"");
			}
			createObjectForwardTask(cmd, fileName, deltaPriority);
		}
		// Only object tasks are counted, since no Blue Line SR task exists in this path.
		m_noOfObjectForwardTasks = (m_objects == null) ? 0 : m_objects.size();
	
		return true;
	}
	
}
