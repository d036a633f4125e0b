package mellevex.dcprocessing;

import com.calretro.pacs.intracom.cmds.ProcessDicom;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.store.CacheStoreClient;

import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.FileBlob;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class DescFile extends Vector<DescEntry> {
    static final long serialVersionUID = 0;
    private final String m_study;
    private final String m_file;
    private String m_processedDirectory;

    public DescFile(String study, String file){
        m_study = study;
        m_file = file;
        m_processedDirectory = null;
    }

    public DescFile(String study, String file, String processedDirectory){
        m_study = study;
        m_file = file;
        m_processedDirectory = processedDirectory;
    }

    /**
     * Marks the blob as supplied, which makes load try it before the directory and keeps
     * loadFromBlob from closing it, so closing it stays with the caller.
     */
    public DescFile(String study, String file, String processedDirectory, FileBlob blob){
        m_study = study;
        m_file = file;
        m_processedDirectory = processedDirectory;
        descBlob = blob;
        suppliedBlob = true;
    }

    FileBlob descBlob = null;
    boolean suppliedBlob = false;
    private FileBlob getDescBlob(){
        // Fetches the study's blob through the cache store; a null result leaves descBlob null
        // after tryBlob, and loadFromBlob then does nothing.
        FileBlob blob = CacheStoreClient.getBlob(Repository.PROCESSED, m_study, "desc.erblb", null);
        if(blob != null){
            if(!blob.parseBlob()){
                descBlob = null;
            }
        }
        return blob;
    }

    private void tryBlob(){
        descBlob = getDescBlob();
    }

    private void read(File descFile) throws IOException {
        try (BufferedReader br =
            new BufferedReader(new FileReader(descFile));){
            String line = null;
            // Each line is parsed into one entry in file order; a line parseLine cannot parse
            // throws out of read, and loaded stays false.
            while(null != (line = br.readLine())){
                DescEntry entry = DescEntry.parseLine(line);
                add(entry);
            }
        }
    }

    boolean loaded = false;
    void loadFromBlob() throws Exception {
        if(descBlob != null){
            String descFile = m_file + ".desc";
            FileBlob.BlobEntry blobEntry = null;
            // Looks up the entry named after the file with a ".desc" suffix; with no such entry,
            // loaded stays false and load falls back.
            blobEntry = descBlob.findBlobEntry(descFile);
            if(blobEntry != null){
                // The whole entry is copied into one buffer of the entry's size, then decoded with
                // the platform default charset, as FileReader does in read.
                byte[] bytes = new byte[blobEntry.size];
                descBlob.readEntryIntoBuffer(blobEntry, 0,
                                             bytes, 0, blobEntry.size);
                try (BufferedReader br =
                    new BufferedReader(
                        new InputStreamReader(
                            new ByteArrayInputStream(bytes)));){
                    String line = null;
                    while(null != (line = br.readLine())){
                        DescEntry entry = DescEntry.parseLine(line);
                        add(entry);
                    }
                }
                loaded = true;
            }
            // Only a blob fetched by tryBlob is closed here; a supplied one stays open even when
            // its entry was missing.
            if(!suppliedBlob)
                descBlob.closeFile();
        }
    }

    void loadFromFile() throws Exception {
        // Resolves the processed directory on first use and keeps it, so the retry after reprocess
        // reads from the same place.
        if(m_processedDirectory == null){
            m_processedDirectory = (StudyRepositoryWrapper.createDirectory(
                                        Repository.PROCESSED, m_study, false));
        }
        String descFile = m_processedDirectory + "/" + m_file + ".desc";
        File fDesc = new File(descFile);
        // A missing file is not an error: it returns with loaded still false, so load can try the
        // other source.
        if(!fDesc.exists()){
            return;
        }
        read(fDesc);
        loaded = true;
    }

    public void load() throws Exception {
        try{
            if(!suppliedBlob){
                loadFromFile();
                if(!loaded){
                    tryBlob();
                    loadFromBlob();
                }
            }
            else {
                loadFromBlob();
                if(!loaded){
                    loadFromFile();
                }
            }
        }
        catch(Throwable th){
        }
        // Failures in the first two attempts are swallowed above, so only loaded decides this
        // branch; the last loadFromFile is outside the try, so its exceptions reach the caller,
        // and a still-missing file leaves the list empty.
        if(!loaded){
            reprocess();
            loadFromFile();
        }
    }

    public void reprocess() throws Exception {
        // Runs the "descfile" processing step for this study and file at the registration role,
        // passing 0 as its third argument; load follows it with loadFromFile to read the plain
        // .desc file again.
        new ProcessDicom(
                    m_study,
                    m_file,
                    0,
                    "descfile").runAt(Role.Registration);
    }
}
