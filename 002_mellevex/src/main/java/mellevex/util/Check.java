/*
 * Check decides whether a session may open a study, and each check returns null on success or an
 * error message otherwise. The static checkRights looks only at the session's rights. An instance
 * holds a study id and an optional key. Its hasAccess first confirms the study exists in the cache
 * or DICOM repository. It then accepts a matching study key, then the access list, then an
 * acknowledgement of the study.
 */
package mellevex.util;

import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.OutsideScopeToolbox;

import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;

import java.io.File;

public class Check {
  public static final boolean PREFER_ACCESS_OVER_KEYS = true;
  
  
  /**
   * Transcribe and Report rights count only when the matching flag is set; e.g. a user holding
   * only Transcribe passes with bTranscribeOnly true but gets the message with false.
   */
  public static String checkRights( Session session, boolean bTranscribeOnly, boolean bEditReportOnly ) {
    boolean hasOpenRight = session.getRights().hasRight( PacsRight.Open );
    boolean hasTranscribeRight = session.getRights().hasRight( PacsRight.Transcribe );
    boolean hasReportRight = session.getRights().hasRight( PacsRight.Report );
    
    if ( hasOpenRight || ( bTranscribeOnly && hasTranscribeRight ) || ( bEditReportOnly && hasReportRight ) )
      return null;
    
    return "The user has no right to open studies.";
  }
    
  
  String m_study, m_key;
  
  public Check( String study, String key ) {
    m_study = study;
    m_key   = key;
  }
    
  public String getStudy() { return m_study; }
  public String getKey() { return m_key; }
  
  /** 
   * If the user can access the study, the method returns null.
   * Otherwise the method returns an error message. 
   * @param wr "null" to check an access to a single study 
   */
  public String hasAccess( Session session, WorklistResult wr, boolean allowNonExisting ) throws IMMultipleMountException {
    //  Check for existence of the study on the present machine 
    final String studyCacheDir = StudyRepositoryWrapper.getLocation( Repository.CACHE, m_study );
    // The DICOM location is consulted only when the cache location is null or its directory does
    // not exist.
    if ( studyCacheDir == null || ! new File( studyCacheDir ).exists() ) {
      final String studyDir = StudyRepositoryWrapper.getLocation( Repository.DICOM, m_study );
      if ( studyDir == null || ! new File( studyDir ).exists() ) {
        // With allowNonExisting true a missing study yields null at once, so no rights check runs
        // for it.
        return allowNonExisting ? null : "A nonexisting study (" + m_study + ") has been requested.";
      }
    }
    
    //  Check the rights
    Helper.DEBUG( "studykey checking, study:"+m_study+" ,session:"+session.getSessionId() );
    // A null key skips the key check; a valid key grants access before the access list is ever
    // consulted.
    if ( m_key != null && IMKey.checkStudyKey( m_study, session.getSessionId(), m_key )) {
      Helper.DEBUG( "studykey checking OK" );
      return null;
    } else {
      Helper.DEBUG( "studykey checking BAD " );
    }

    // Without a worklist result the session-wide access list decides; otherwise the given result's
    // list does.
    if ( wr == null 
      ? WorklistResultImpl.isInAccessList( session, m_study ) 
      : wr.isInAccessList( m_study )) {
      return null;
    }
    
    if ( OutsideScopeToolbox.isStudyAcknowledged( session, m_study ) )
      return null;

    return "A study (" + m_study + ") has been requested to which the user has no right to read.";
  }
    
}
