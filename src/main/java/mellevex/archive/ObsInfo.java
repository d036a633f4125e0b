package mellevex.archive;

import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomParser;
import mellevex.util.IMProperties;
import mellevex.util.ObsolescenceInfo;

import java.io.IOException;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Helping class that stores information about obsoleted objects and allows to
 * distinguish obsoleted object from non-obsoleted ones.
 */
public class ObsInfo
{
    //-- public'ish API
    
    /**
     * Constructor. Initializes the object obsolescence information.
     * @param studyArchiveDir pathname to the study archive directory
     */
    public ObsInfo( String studyArchiveDir )
    {
        // Reads .info/obsoleted.rec under the study archive directory once; later checks use only
        // the fields set here.
        m_studyArchiveDir = studyArchiveDir;
        
        IMProperties obsPrp = new IMProperties();

        // read in the obsoleted.rec to set member vars (obsPrp is gone after ctor exits).
        obsPrp.recRead( studyArchiveDir + "/.info/obsoleted.rec" );
        
        m_invDate = obsPrp.getProperty("INVALIDATE_DATE");
        m_invTime = obsPrp.getProperty("INVALIDATE_TIME");
        
        // treat empty date/time values as unset
        if( "".equals(m_invDate) || "".equals(m_invTime) )
        {
            m_invDate = null;
            m_invTime = null;
        }
        
        m_obsFlag  = "true".equals(obsPrp.getProperty("WHOLE")); 

        m_obsFiles = new HashSet<String>();

        String flist = obsPrp.getProperty("FILES");
        
        if( flist != null )
        {
            // FILES is a whitespace-separated list of short object names.
            StringTokenizer st = new StringTokenizer(flist);
            while( st.hasMoreTokens() )
            {
                m_obsFiles.add(st.nextToken());
            }
        }
    }

    /**
     * Tells whether or not study is obsolete
     * @return true if study is obsolete, false otherwise
     */
    public boolean isStudyObsolete()
    {
        return m_obsFlag;
    }

    /**
     * Determine if the specified file is obsolete or not.
     * @param shortName the short name of the object to check obsolescence for.
     * @param file a DicomFile instance reflecting the aforementioned shortname
     * @return if the file is obsolete then true, else false
     */
    public boolean isFileObsolete( String shortName, DicomFile file )
    {
        // An explicit listing wins; the acquisition-time check applies only to unlisted files.
        if( m_obsFiles.contains(shortName) )
        {
            return true;
        }

        // Without an invalidation date and time, unlisted files are never obsolete.
        if( m_invDate == null || m_invTime == null )
        {
            return false;
        }
        
        return ObsolescenceInfo.isObjectAquiredBefore( file, m_invDate, m_invTime );
    }

    /**
     * Determine if the specified file is obsolete or not.
     * @param shortName the short name of the object to check obsolescence for.
     * @param fullPath the full path of the object, or null to use the study archive directory
     * @return if the file is obsolete then true, else false
     * @throws IOException if something goes wrong
     * @throws InterruptedException if something goes wrong
     */
    public boolean isFileObsolete(String shortName, String fullPath )
    	throws IOException, InterruptedException
    {
        if( m_obsFiles.contains(shortName) )
        {
            return true;
        }

        if( m_invDate == null || m_invTime == null )
        {
            return false;
        }

        // Only unlisted files are parsed, and only when an invalidation time is set, so the
        // listing check costs no file access.
        String fullName = (fullPath == null ? (m_studyArchiveDir + "/" + shortName) : fullPath);

        DicomParser dParser = DicomCache.getDicomDump(fullName);
        DicomFile fileContent = DicomFile.createDicomFile( dParser );
        
        return ObsolescenceInfo.isObjectAquiredBefore( fileContent, m_invDate, m_invTime );
    }

    public boolean isFileObsolete(String shortName)
    		throws IOException, InterruptedException
    {
    	// The cast picks the path overload rather than the DicomFile one, since a bare null would
    	// be ambiguous.
    	return isFileObsolete(shortName,(String)null);
    }
    
    //-- members

    boolean      m_obsFlag;
    /**
     * Null when unset; set or cleared together with m_invTime.
     */
    String       m_invDate;
    String       m_invTime;
    HashSet<String>  m_obsFiles;
    String       m_studyArchiveDir = null;
}
