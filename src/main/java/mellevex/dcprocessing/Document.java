/*
 * Ensures a PDF for one document object of a study exists in the study's cache directory, running
 * the "document" processing step when the file is missing, empty or forced. The constructor fixes
 * the path as "<cache dir>/<object>.pdf". checkAndCreateDocument checks that path once without a
 * lock and again under a named local lock, so concurrent callers run the step only once.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.intracom.cmds.ProcessDicom;
import com.calretro.pacs.serverrole.Role;

import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;
import mellevex.util.LockSimpleLocal;

import java.io.File;

public class Document {
    String m_study;
    String m_documentObject;
    String m_documentFileName;
    String m_cacheDirName;
    boolean m_isForced;

    public Document(String study, String object, boolean isForced){
        m_study = study;
        m_documentObject = object;
        m_isForced = isForced;
        m_cacheDirName = StudyRepositoryWrapper.createDirectory(Repository.CACHE, m_study, false);
        m_documentFileName = m_cacheDirName + "/"+m_documentObject+".pdf";
    }

    public String getDocumentName(){
        return m_documentFileName;
    }

    public boolean checkAndCreateDocument() throws Exception {
        File documentFile = new File(m_documentFileName);
        boolean created = false;
        // Fast path without the lock: an existing non-empty file returns false, meaning this call
        // produced nothing.
        if(!m_isForced && documentFile.exists() && documentFile.length() > 0)
            return created;
        // The lock name is the document path with each slash replaced by an underscore, so each
        // document path gets its own lock.
        try(LockSimpleLocal lck = new LockSimpleLocal(
                "/_Document_." +
                    Helper.replace(m_documentFileName, "/", "_"), 1000
                                                     )){
            // The condition is checked again under the lock, because another holder may have
            // produced the file while this caller waited.
            if(m_isForced || !documentFile.exists() || documentFile.length() == 0){
                new ProcessDicom(
                            m_study,
                            m_documentObject,
                            0,
                            "document").runAt(Role.Registration);
                // Success is judged only by a non-empty file after the step; otherwise an
                // exception is thrown, and try-with-resources still closes the lock.
                if(documentFile.exists() && documentFile.length() > 0)
                    created = true;
                else
                    throw new Exception("Creating the document "+documentFile.toString()+" failed");
            }
            else
                // created meanwhile by another holder of the lock
                created = true;
        }
        return created;
    }
}
