/*
 * Decides whether a session may open a study. checkRights tests the user's rights, and hasAccess
 * tests one study against its key, the worklist access list and acknowledgements. Both return null
 * when access is allowed and an error message otherwise.
 */
package mellevex.util;

import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.OutsideScopeToolbox;

import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;

import java.io.File;

public class Check
{
	public static final boolean PREFER_ACCESS_OVER_KEYS = true;
	static public String checkRights(Session session, boolean bTranscribeOnly, boolean bEditReportOnly)
	{
		boolean hasOpenRight = session.getRights().hasRight(PacsRight.Open);
		boolean hasTranscribeRight = session.getRights().hasRight(PacsRight.Transcribe);
		boolean hasReportRight = session.getRights().hasRight(PacsRight.Report);
		// The Open right alone is enough; Transcribe counts only when bTranscribeOnly is set, and
		// Report only when bEditReportOnly is set.
		if( !hasOpenRight && !(bTranscribeOnly && hasTranscribeRight) && !(bEditReportOnly && hasReportRight))
			return "The user has no right to open studies."; 
		return null;
	}
	
	String m_study;
	String m_key;
	public Check(String study, String key)
	{
		m_study = study;
		m_key = key;
	}
	
	public String getStudy()
	{
		return m_study;
	}
	
	public String getKey()
	{
		return m_key;
	}
	
	public String hasAccess(Session session, WorklistResult wr, boolean allowNonExisting)
	{
		String studyDir = RepositoryHandler.getLocation(Repository.DICOM, m_study);
		// With allowNonExisting set, a missing study is allowed before any key or list check runs.
		if(studyDir == null || !new File(studyDir).exists())
			return allowNonExisting ? null : "A nonexisting study (" + m_study + ") has been requested.";
		// study exists, check the study key first, then the access list and acknowledgements
		Helper.DEBUG("studykey checking, study:" + m_study);
		// The key must equal the one IMKey derives from this study id and the current session id,
		// so a key made for another session fails.
		if((m_key != null) && IMKey.checkStudyKey(m_study, session.getSessionId(), m_key))
		{
			Helper.DEBUG("studykey checking OK");
			return null;
		}
		Helper.DEBUG("studykey checking BAD ");
		if(wr.isInAccessList(m_study))
			return null;
		if(OutsideScopeToolbox.isStudyAcknowledged(session, m_study))
			return null;
		return "A study (" + m_study + ") has been requested to which the user has no right to read.";
	}
}
