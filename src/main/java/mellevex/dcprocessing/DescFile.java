/*
 * Loads the .desc lines for one study file into this vector, one DescEntry per line. load looks in
 * the processed repository first and, if the file is missing there, moves a copy over from the
 * cache location. If there is no copy, it regenerates the file with reprocess, which parses the
 * DICOM file and moves its output into processed storage. When reading fails for any reason, load
 * reprocesses once and reads again, letting a second failure propagate.
 */
package mellevex.dcprocessing;

import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomParser;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class DescFile extends Vector<DescEntry>
{
    static final long serialVersionUID = 0;
    
    private final String m_study;
    private final String m_file;
    
    public DescFile(String study, String file)
    {
        m_study = study;
        m_file = file;
    }
    
    /**
     * Every line goes through DescEntry.parseLine, so a malformed line makes this throw.
     */
    private void read(File descFile) throws IOException
    {
        BufferedReader br = new BufferedReader(new FileReader(descFile));
        String line = null;
        while(null != (line = br.readLine()))
        {
            DescEntry entry = DescEntry.parseLine(line);
            add(entry);
        }
        br.close();
    }
    
    public void load() throws IOException, InterruptedException
    {
        String descFile = RepositoryHandler.createLocation(Repository.PROCESSED, m_study, false) + "/" + m_file + ".desc";
        
        File fDesc = new File(descFile);

        // there is no file in the processed decompressed directory
        if (!fDesc.exists())
        {
            // check for desc file in the cache directory (old way of doing)
            File fDescOld = new File(RepositoryHandler.getLocation(Repository.CACHE, m_study) + "/" + m_file + ".desc");
            
            // old file exists, so move it
            if (fDescOld.exists())
                Helper.renameToNotThrowsException(fDescOld, fDesc);
            else
                reprocess();
        }
        
        try
        {
            read(fDesc);
        }
        catch (Throwable th)
        {
            reprocess();
            read(fDesc);
        }
    }
    
    public void reprocess() throws IOException, InterruptedException
    {
        DicomParser parser = new DicomParser(m_study, m_file);
        try
        {
            // When parsing reports failure nothing is moved, so a following read finds no new
            // file; cleanup runs in either case.
            if (parser.parse(true, "descfile"))
            {
                DicomFile dicomFile = DicomFile.createDicomFile(parser);
                dicomFile.moveTemp2Processed(true);
            }
        }
        finally
        {
            parser.cleanup();
        }
    }
}
