package mellevex.dcprocessing;

import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomParser;
import mellevex.dicom.DocumentDicomFile;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;

import java.io.File;
import java.util.concurrent.TimeoutException;

/**
 * Extracts the PDF held by a document object into the study's cache location.
 */
public class Document
{
    String m_study;
    String m_documentObject;       // object without extension
    String m_documentFileName;     // file name with extension
    String m_cacheDirName;
    boolean m_isForced;
    
    
    /**
     * constructor
     * @param study STYIUID
     * @param object the name of the document object without extension
     * @param isForced force flag
     */
    public Document(String study, String object, boolean isForced)
    {
        m_study = study;
        m_documentObject = object;
        m_isForced = isForced;
        m_cacheDirName = RepositoryHandler.createDirectory(Repository.CACHE, m_study, false);
        m_documentFileName = m_cacheDirName + "/" + m_documentObject + ".pdf";
    }
    
    
    /**
     * returns the name of the document file
     * @return the name of the document file
     */
    public String getDocumentName()
    {
        return m_documentFileName;
    }
        
    
    /**
     * checks if document pdf exists and creates it if necessary
     * @return true if an document pdf has been created or has been extracted, false otherwise
     */
    public boolean checkAndCreateDocument() throws Exception
    {
        File documentFile = new File(m_documentFileName);
        // Fast path without the lock: an existing non-empty PDF is reused unless forced.
        if (!m_isForced && documentFile.exists() && documentFile.length() > 0)
            return false;
        
        try
        {
            // A per-file lock named from the PDF path with slashes replaced, so that concurrent
            // extractions of the same document wait for each other.
            if (!Helper.createLockFile(IMEnvBase.getEnv("LOCK_VAR") + "/_Document_." + Helper.replace(m_documentFileName, "/", "_") + ".lock", 1))
                throw new TimeoutException("Create lock file for " + m_documentFileName + " failed");
        }
        catch (InterruptedException ie)
        {
            throw new Exception("Create lock file for " + m_documentFileName + " exception"); 
        }
        
        DicomParser dicomParser = null;
        
        try
        {
            // Checked again under the lock because another holder may have created the PDF
            // meanwhile; that case returns true although this call produced nothing.
            if (!m_isForced && documentFile.exists() && documentFile.length() > 0)
                return true;
            
            dicomParser = new DicomParser(m_study, m_documentObject);
            
            if (!dicomParser.parse(true, "document"))
                throw new Exception("Extracting document from " + dicomParser.getFileName() + " failed");
            DicomFile dicomFile = DicomFile.createDicomFile(dicomParser);
            // Only a document-type object is moved; for any other type the existence check below
            // fails.
            if (dicomFile instanceof DocumentDicomFile)
            {
                dicomFile.moveTemp2Processed(true);
            }
            
            if (!documentFile.exists() || documentFile.length() == 0)
                throw new Exception("Creating the document " + dicomParser.getFileName() + " failed");
            return true;
        }
        finally
        {
            if (dicomParser != null)
                dicomParser.cleanup();                
            // Released on every path, including the early return above.
            Helper.removeLockFile(IMEnvBase.getEnv("LOCK_VAR") + "/_Document_." + Helper.replace(m_documentFileName, "/", "_") + ".lock");
        }
    }
}
