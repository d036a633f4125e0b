package mellevex.dicom;

import com.calretro.pacs.intracom.cmds.GetDicomDump;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.util.TempFiles;

import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.BenchTimer;
import mellevex.util.DirectoryRemover;
import mellevex.util.Helper;
import mellevex.util.StreamRedirecter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

public class DicomParser
{
	String m_study;			// study directory in the DICOM repository to parse; null if m_fileName set
	String m_file;			// file name relative to m_study directory; null if m_fileName set
	String m_fileName;		// file name (with path) to parse; null if m_study set
	Path m_processedDir;		// directory (with full path) to write new dicom file to
	Path m_cacheDir;			// directory (with full path) to write cached files to
	boolean m_noCached; 	// set true if calling code requested no cached files to be created
	private boolean useGlobalCache = false; // set true if calling code requested the use of the global caches
	int m_compressionFlags; // compression flags passed to herelod
	float m_cmpThumbrate;
    
    /**
     * bit flags to allow performing herelod compression in alternate ways
     */
    public enum CompressionFlag // inner enum
    {
        CW4THUMBS(1),
        CW4IMAGES(2),
        NOCW1THUMBS(4),
        FORCECW1MEDIA(8),
        NORAWFILES(16);
        
        private final int m_val;
        CompressionFlag(int val) {this.m_val = val;}
        public boolean isSet() 
            {return isSetIn(DicomParser.compressionFlags);}
        private boolean isSetIn(int bits) 
            {return (bits & this.m_val) != 0;}
    }
    
    /**
     * optionally force a particular frame of a video, if available
     */
    int m_specificFrame = 0; // zero means no specific frame
    
    /**
     * compression flags that are always enforced on top of the configured ones
     */
    private static final int enforceV9CompressionFlags = (CompressionFlag.CW4IMAGES.m_val | CompressionFlag.CW4THUMBS.m_val |
                                                          CompressionFlag.NOCW1THUMBS.m_val | CompressionFlag.NORAWFILES.m_val);
    static int compressionFlags = enforceV9CompressionFlags; // compression flags determined by config at startup
    static float thumbRate = 0.01f; // thumbnail rate determined by config at startup

	DicomItem m_dataset;     // resulting dataset from running herelod

	/**
	 * Sets to use the global caches for the parser output when parsing a study on the DATA repository.
	 * This property is only used for a DicomParser instance being used to parse a study on the DATA repository.
	 * @param useGlobal - If set to true, then the global caches will be used for the parser output, else local study caches are used.
	 * The default behavior is to use local study caches.
	 */
	public void setUseGlobalCache(boolean useGlobal)
	{
		useGlobalCache = useGlobal;
	}
	
	boolean isGlobalCache()
	{
		return useGlobalCache;
	}
	
	public void forceCW1Thumb()
	{
	    if (CompressionFlag.NOCW1THUMBS.isSet())
	        // NOCW1THUMBS is set so do the inverse, clear the bit
	        m_compressionFlags -= CompressionFlag.NOCW1THUMBS.m_val;
	}
	
	public void forceRAW()
	{
	    if (CompressionFlag.NORAWFILES.isSet())
	        // NORAWFILES is set so do the inverse, clear the bit
	        m_compressionFlags -= CompressionFlag.NORAWFILES.m_val;
	}
	
	public void forceCW4()
	{
	    this.m_compressionFlags |= (DicomParser.CompressionFlag.CW4IMAGES.m_val | DicomParser.CompressionFlag.CW4THUMBS.m_val);
	}
	
	public void setThumbCmpRate(float cmpThumbRate)
	{
	    this.m_cmpThumbrate = cmpThumbRate;
	}
	
	public void dontCreateCached()
	{
		m_noCached = true;
	}
	
	public void requestSpecificFrame(int frame)
	{
	    this.m_specificFrame = frame;
	}
	
	// Exception will be thrown if any primary parameter is null.
	public DicomParser(String study, String file) throws NullPointerException {
	    this(study, file, true);
	}
	
	// Exception will be thrown if any primary parameter is null.
	public DicomParser(String study, String file, boolean readDataSet) throws NullPointerException
	{
		if (study == null) {
			throw new NullPointerException("DicomParser: study cannot be null");
		}
	    if (file == null) {
			throw new NullPointerException("DicomParser: file cannot be null");
		}
		m_study = study;
		m_file = file;
		m_fileName = null;
		m_dataset = readDataSet ? new DicomItem(true) : null;
		m_processedDir = null;
		m_cacheDir = null;
		m_noCached = false;
		m_compressionFlags = compressionFlags;
        m_cmpThumbrate = thumbRate;
	}
	
	public BenchTimer bt = null;
    private String m_strStudyDir;
	
	// Exception will be thrown if parameter is null.
	public DicomParser(String fileName) throws NullPointerException
	{
		if (fileName == null) {
			throw new NullPointerException("DicomParser: fileName cannot be null");
		}
		m_study = null;
		m_file = null;
		m_fileName = fileName;
		m_dataset = new DicomItem(true);
		m_processedDir = null;
		m_cacheDir = null;
		m_noCached = false;
		m_compressionFlags = compressionFlags;
        m_cmpThumbrate = thumbRate;
	}
	
	// create output directories; should be performed after all input parameters have been set
	// and must be called prior to parsing the object
	//
	// prefix is the directory name prefix to use, not including the leading ".".  If the
	// prefix passed starts with a "." already, we won't prefix another "." in front of it.
	//
	// method returns false if a required directory could not be created; true otherwise
	boolean createOutputDirs(String prefix)
	{
		// The fields are reset first, so a failed or repeated call does not leave directories from
		// an earlier run in place.
		m_processedDir = null;
		m_cacheDir = null;

		try {
		    // Objects whose name starts with "PbR" get only a processed directory under IMAGE_TMP,
		    // without the study repositories or a cache directory. The prefix is used as given,
		    // without the leading ".".
		    if( m_file != null && m_file.startsWith("PbR")){
		        Path dir =  Paths.get(IMEnvBase.getEnv("IMAGE_TMP"));
		        m_processedDir = TempFiles.mkTempDirectory(dir, prefix);
	            Helper.DEBUG("PROCESS", m_processedDir.toString());
	            m_cacheDir = null;
	            return true; 
		    }
			// The "." is added once here, so both the processed and cache temp directories share
			// the same prefix.
			if (!prefix.startsWith(".")) {
				prefix = "." + prefix;
			}
			
			// create processed directory
			String processedLocation = StudyRepositoryWrapper.createDirectory(((this.useGlobalCache) ? Repository.PROCESSED : Repository.LOCALCACHE), m_study, false);
			if (processedLocation == null) {
				Helper.ERRORLOG("DicomParser.parse", "Study processed directory does not exist and could not be created: " + m_study);
				return false;
			}
	        m_processedDir = TempFiles.mkTempDirectory(Paths.get(processedLocation), prefix);
			Helper.DEBUG("PROCESS", m_processedDir.toString());
			// With m_noCached set, m_cacheDir stays null, so herelod gets no cache path.
			if (m_noCached) {
				return true;
			}
			
			// create cache directory
			String cacheLocation = StudyRepositoryWrapper.createDirectory(((this.useGlobalCache) ? Repository.CACHE : Repository.LOCALCACHE), m_study, false);
			if (cacheLocation != null) {
			    m_cacheDir =  TempFiles.mkTempDirectory(Paths.get(cacheLocation), prefix);
				Helper.DEBUG("CACHE",m_cacheDir.toString());
				return true;
			}
			Helper.ERRORLOG("DicomParser.parse", "Study cache directory does not exist and could not be created: " + m_study);
			return false;
		} catch (IOException e) {
			Helper.defaultCatch(e);
			// delete directories
			if (m_processedDir != null) {
			    try {
                    new DirectoryRemover().remove(m_processedDir, false);
                    m_processedDir = null;
                } catch (IOException ignore) {
                }
			}
			if (m_cacheDir != null) {
                try {
                    new DirectoryRemover().remove(m_cacheDir, false);
                    m_cacheDir = null;
                    // When the cache directory is removed this path returns true, the same as when
                    // nothing needed deleting, so callers cannot tell an IOException happened
                    // here.
                    return true;
                } catch (IOException ignore) {
                }
            }
		}
		return true;
	}
  
	// runs the herelo binary directly
	boolean parseObjectNow() throws IOException, InterruptedException
	{
		BufferedReader br = null;
		Vector<String> cmd = new Vector<String>();
		String[] env;
		boolean rValue;
		
		env = new String[1];
		cmd.add(IMEnvBase.getEnv("DCVIEWER_HOME") + "/herelo");
		cmd.add("-e");
		// When there is no processed directory this is a dump-only run ("-d"), and no output path
		// is appended after the input file.
		cmd.add(m_processedDir == null ? "-d" : "-v");
		if (m_cacheDir != null) {
			cmd.add("-c");
			cmd.add(m_cacheDir + "/" + m_file);
		}
		cmd.add(m_fileName);
		if (m_processedDir != null) {
			cmd.add(m_processedDir + "/" + m_file);
		}
		env[0] = "CONF="+IMEnvBase.getEnv("CONF");
		IMEnv.debugLog("DICOMPARSER: calling herelo " + cmd);
		
		// The environment holds only CONF. Every other variable of this JVM is dropped for the
		// child process.
		Process proc = Runtime.getRuntime().exec(cmd.toArray(new String[0]), env);
		// stderr is drained on its own thread so the child cannot block on a full pipe while
		// stdout is being read here.
		StreamRedirecter stderr = new StreamRedirecter(proc.getErrorStream());
		stderr.start();
		try {
			br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			rValue = m_dataset.read(br);
		} catch (Throwable th) {
			proc.destroy();
			throw new IOException("Dicomparser.java, error at herelo: " + Helper.throwable2String(th));
		} finally {
			if (br != null) {
				br.close();
			}
		}
		
		// The exit code is checked only after stdout has been read to the end. Waiting first could
		// deadlock if the output fills the pipe buffer.
		int exitCode = proc.waitFor();
		proc.destroy();
		
		return  rValue && exitCode == 0 ;
   }
	
	boolean parseObject() throws IOException, InterruptedException, HerelodNotRunningException, HerelodInternalException,HerelodTimeoutException
	{
		// uses the herelod server instead of starting a herelo process
		boolean rValue;
		String outputFile = null;
		String cacheFile = null;
		// A null m_dataset, set by readDataSet=false, asks herelod for non-verbose output. The
		// returned text is then ignored and the call counts as success.
		boolean verbose = m_dataset != null;
		boolean dumpOnly = false;
		
		if (this.bt != null)
            this.bt.benchTime(5);
		
		// if no processed directory set, set dumpOnly
		if (m_processedDir == null) {
			dumpOnly = true;
		}
		else {
			outputFile = m_processedDir + "/" + m_file;
		}
		if (m_cacheDir != null) {
			cacheFile = m_cacheDir + "/" + m_file;
		}
		
		IMEnv.debugLog("DICOMPARSER: calling herelod inputFile:" + m_fileName + " outputPrefix:" + outputFile + " cachePrefix:" + cacheFile +
			" verbose:" + verbose + " dumpOnly:" + dumpOnly + " escapeNewLines:true needOptimize:true noCached:" + m_noCached +
			" compressionFlags:" + m_compressionFlags + " cmpThumbRate:" + m_cmpThumbrate + " specificFrame:"+m_specificFrame);

		String output = "";
		
		try {
		    if (this.bt != null)
		        this.bt.benchTime(6);
		    
		    if (this.bt != null) {
		        this.bt.benchTime(7);
		        this.bt.storeTime(26);
		    }		    
			output = Herelod.process(m_fileName, outputFile, cacheFile, verbose, dumpOnly, true, true, m_noCached, 
			        m_compressionFlags, m_cmpThumbrate, this.m_specificFrame);
			if (this.bt != null) 
			    this.bt.storeTime(27);
		}catch (HerelodNotRunningException ex) {
			Helper.ERRORLOG("DicomParser", "herelod is not running");
			throw ex;
		} catch (HerelodInternalException ex) {
			Helper.ERRORLOG("DicomParser", ex.getMessage());
			throw ex;
		} catch (HerelodTimeoutException ex) {
			Helper.ERRORLOG("DicomParser", "herelod times out "+ex.getMessage());
			throw ex;
		}
		
		if (this.bt != null)
            this.bt.benchTime(8);
		
		if (m_dataset != null) {
			BufferedReader br = null;
			 
			
			try {
				br = new BufferedReader(new StringReader(output));
				rValue = m_dataset.read(br);
			} catch (Throwable th) {
			    Helper.ERRORLOG("DicomParser", "error reading dataset: " + Helper.throwable2String(th));
				throw new IOException("DicomParser.java, error reading dataset: " + Helper.throwable2String(th));
			} finally {
				if (br != null) {
					br.close();
				}
			}
		}
		else {
			rValue = true;
		}
		
		return rValue;
	}
	
	public boolean parse(boolean bProcess, String prefix) throws UnsupportedOperationException, IOException, InterruptedException, HerelodNotRunningException, HerelodInternalException,HerelodTimeoutException
	{ 
		
		if (this.bt != null)
            this.bt.benchTime(4);
		
		// m_fileName is rebuilt from the DICOM repository location, so this needs the study/file
		// constructor.
		if (m_study == null) {
			throw new UnsupportedOperationException("parse(boolean) can only be used when parsing objects in the DATA repository");
		}
	
		String strStudyDir;
		try {
		    strStudyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, m_study);
		} catch (IMMultipleMountException e) {
		    Helper.ERRORLOG("DicomParser.parse", "Study resides on multiple mounts: " + m_study);
		    // A study found on several mounts is still parsed, using the path carried by the
		    // exception.
		    strStudyDir = e.getPath();
		}
        String fullFileName = strStudyDir + "/" + m_file;
		// The existence check runs before any output directories are made, so a missing object
		// leaves nothing to clean up.
		if (!new File(fullFileName).exists()) {
			Helper.ERRORLOG("DicomParser.parse", "DICOM object does not exist: " + m_file);
			return false;
		}
		
		// create output directories
		if (bProcess && !createOutputDirs(prefix)) {
			return false;
		}
		
		m_fileName = fullFileName;
		// parseObject uses the herelod server
		return parseObject();
   }
	 
	
	/**
	 * The count is halved because imageTags stores a pair of ints for each tag.
	 */
	public static int getNumTags() {return imageTags.length/2;}
	
	public static int getNumTagsOnce() {return dcmTagsOnce.length;}
	 
	public static int getNumTagsPerFile() {return getNumTags() - getNumTagsOnce();}
	 
	static class DcmTag
	{
		int group;
		int element;
		String name;
		
		DcmTag(int group, int element, String name)
		{
			this.group = group;
			this.element = element;
			this.name = name;
		}
		
		DcmTag(String name)
		{
			this.name = name;
			this.group = 0;
			this.element = 0;
		}
		
		int getGroup() { return group; }
		
		int getElement() { return element; }
	}

	static DcmTag parseTag(String tag, String dbname)
	{
	    try {
	        int pos = tag.indexOf(",");
	        // Both halves are read as hex, so "0008,0020" gives group 8 and element 32.
	        int group = Integer.parseInt(tag.substring(0, pos), 16); 
	        int elem = Integer.parseInt(tag.substring(pos + 1), 16);
	        
	        return new DcmTag(group, elem, dbname);
	    }
	    catch (Throwable e) {
	        return new DcmTag(dbname);
	    }
	}
	
	public static int[] imageTags;
	public static String[] imageTagNames;	
	
	public static int idx_FNAME = -1;
    public static int idx_SIZE = -1;
    public static int idx_DIRTY = -1;
    public static int idx_NOOFFRAMES = -1;
    public static int idx_OMODALITY = -1;
    
	static void fillImageTags()
	{
	    LinkedList<DcmTag> tagList = new LinkedList<DcmTag>();
	    StringBuilder dbNames = new StringBuilder(256);
	    StringBuilder dbValues = new StringBuilder(256);
		String q = "SELECT DICOMTAG, DBNAME from Dcfields natural left join Dctables where TABLENAME=?";
		try (
		        SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(q, ObjectDB.MAPPEDOBJTABLE);
	            ResultSet rs = sps.executeQuery();
	    ){
            while (rs.next()) {
                String dbname = rs.getString("DBNAME");
                if (dbname == null) {
                    continue;
                }

                DcmTag tag = parseTag(rs.getString("DICOMTAG"), dbname);
                tagList.add(tag);
                dbNames.append(',').append(dbname);
                dbValues.append(",?");
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }

	    // If the query fails, only the fixed once-tags are kept, and the SQLException is logged
	    // instead of thrown.
	    DcmTag[] dcmTags = tagList.toArray(new DcmTag[tagList.size()]);
	    int numTags = dcmTags.length + dcmTagsOnce.length;
	    // Each tag uses two ints, group then element. For example, STYDATE fills
	    // imageTags[0]=0x0008 and imageTags[1]=0x0020.
	    imageTags = new int[numTags*2];
	    imageTagNames = new String[numTags];
	    
	    for (int i = 0; i < dcmTagsOnce.length; i++) {
	        imageTagNames[i] = dcmTagsOnce[i].name;
	        imageTags[i*2] = dcmTagsOnce[i].getGroup();
	        imageTags[i*2 + 1] = dcmTagsOnce[i].getElement();
	    }
	    for (int i = 0; i < dcmTags.length; i++) {
            imageTagNames[dcmTagsOnce.length + i] = dcmTags[i].name;
            imageTags[(dcmTagsOnce.length+ i)*2] = dcmTags[i].getGroup();
            imageTags[(dcmTagsOnce.length+ i)*2 + 1] = dcmTags[i].getElement();
            // The idx_ values are positions within the per-file tags, not within imageTagNames.
            // The real slot is dcmTagsOnce.length + idx. They stay -1 when the table has no row
            // with that name.
            if ("FNAME".equals(dcmTags[i].name)) idx_FNAME = i;
            if ("SIZE".equals(dcmTags[i].name)) idx_SIZE = i;
            if ("DIRTY".equals(dcmTags[i].name)) idx_DIRTY = i;
            if ("NOOFFRAMES".equals(dcmTags[i].name)) idx_NOOFFRAMES = i;
            if ("OMODALITY".equals(dcmTags[i].name)) idx_OMODALITY = i;
        }
	}
		
	
	/**
	 * These tags are sent once per batch rather than per file. They always occupy the first slots
	 * of imageTags and imageTagNames.
	 */
	static DcmTag dcmTagsOnce[] =  {
        new DcmTag(0x0008,0x0020,"STYDATE"),
        new DcmTag(0x0008,0x0030,"STYTIME"),
        new DcmTag(0x0008,0x0050,"ACCN"),
        new DcmTag(0x0008,0x0080,"INSTNAME"),
        new DcmTag(0x0008,0x1030,"STYDESCR"),
        new DcmTag(0x0010,0x0010,"PNAME"),
        new DcmTag(0x0010,0x0020,"PID")
};
	
	static {
	    // read the compression configuration, always enforcing the required flags
	    String strCmpFlags = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "CompressionFlags", "0");	   
	    if (strCmpFlags != null) {
	        try {
                // A configured value of 8 becomes 8|23 = 31. The required bits cannot be turned
                // off from the config, only added to.
                DicomParser.compressionFlags = Integer.parseInt(strCmpFlags);
                DicomParser.compressionFlags |= enforceV9CompressionFlags;
            } catch (NumberFormatException e) {
                DicomParser.compressionFlags = enforceV9CompressionFlags;
            }
	    }
	    
	    String strThnRate = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "ThumbRate", "0.01");
        // This tests strCmpFlags, not strThnRate, so ThumbRate is parsed whenever CompressionFlags
        // was non-null. A null strThnRate then reaches parseFloat and throws NullPointerException,
        // which the NumberFormatException catch does not handle.
        if (strCmpFlags != null) {
            try {
                DicomParser.thumbRate = Float.parseFloat(strThnRate);
            } catch (NumberFormatException e) {
                DicomParser.thumbRate = 0.01f;
            }
        }
	    
		// This must run after dcmTagsOnce is initialised. Static initialisers run in text order,
		// and the array is declared above this block.
		fillImageTags();
	}
	
	 public String getStudyDirectory()
	 {
	     return  m_strStudyDir;
	 }
	 
	 
	String intsToString(int[] array )
	{
		String ret = "";
		for (int i=0; i < array.length; i++) {
			if (i >0)
				ret += ";";
			ret += Integer.toHexString(array[i]);
		}
		return ret;
	}
	
	/**
	 * Extract the DICOM tags of a set of DICOM images in a single Herelod call.
	 * @param filenames relative name of the filenames to parse.
	 * @param bProcess true if the images should also have the corresponding output cached image  and frame images written to disk
	 * @param prefix directory name prefix if an output directory is created to ensure uniqueness and/or facilitate cleanup
	 * @return An array of strings where position matches the filenames, where each entry is a set of tags separated by semicolon.
	 * @throws UnsupportedOperationException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public String[] parseImages(String[] filenames, boolean bProcess, String prefix) throws UnsupportedOperationException, IOException, InterruptedException
	{
		
		if (m_study == null) {
			throw new UnsupportedOperationException("parse(boolean) can only be used when parsing objects in the DATA repository");
		}
	
		try {
		    // A trailing "/" is needed because herelod joins this directory directly to each file
		    // name. The path from the multiple-mount exception gets no "/" added.
		    m_strStudyDir  = StudyRepositoryWrapper.getLocation(Repository.DICOM, m_study) + "/" ;
		} catch (IMMultipleMountException e) {
		    Helper.ERRORLOG("DicomParser.parseImages", "Study resides on multiple mounts: " + m_study);
		    m_strStudyDir = e.getPath();
		}
		
		if (m_strStudyDir == null || !new File(m_strStudyDir).exists()) {
			Helper.ERRORLOG("DicomParser.parse", "Study directory does not exist: " + m_study);
			return null;
		}
		
		// create output directories
		if (bProcess && !createOutputDirs(prefix)) {
		    return null;
		}
		
		String outputDir = null;
		String cacheDir = null;
		boolean verbose = false;
		boolean dumpOnly = false;
		
		// if no processed directory set, set verbose and dumpOnly
		if (m_processedDir == null) {
		    dumpOnly = true;
		    verbose = true;
		}
		else {
			outputDir = m_processedDir + "/";
			verbose = true;
		}
		if (m_cacheDir != null) {
			cacheDir = m_cacheDir + "/";
		}
	
		IMEnv.debugLog("DICOMPARSER: calling herelod with batch of " + filenames.length + " images inputDir:" + m_strStudyDir + " outputDir:" + outputDir + " cacheDir:" + cacheDir +
			" verbose:" + verbose + " dumpOnly:" + dumpOnly + " escapeNewLines:true needOptimize:true noCached:" + m_noCached +
			" compressionFlags:" + m_compressionFlags + " cmpThumbRate:" + m_cmpThumbrate + " numTags:" + imageTags.length/2 + " numTagsOnce:" + getNumTagsOnce() + " tags:" + intsToString(imageTags));

		Herelod herelod = null;
		
		
		try {
			herelod = Herelod.getInstance();	
			byte[] resultBytes = herelod.batchherel( m_strStudyDir, outputDir, cacheDir, verbose, dumpOnly, true, true, m_noCached, 
			        getNumTagsOnce(), imageTags, filenames, m_compressionFlags, m_cmpThumbrate);
			IMEnv.debugLog("DICOMPARSER: batch herelod returned " + resultBytes.length + " bytes.");
			String results = Herelod.GetConvertedResult(resultBytes);
			// A limit of -1 keeps trailing empty strings, so empty tag values still hold their
			// position in the result.
			String ret[] = results.split(";", -1);
			IMEnv.debugLog("DICOMPARSER: batch herelod results converted to " + ret.length + " values.");

			return ret;	
		}catch (HerelodNotRunningException ex) {
			Helper.ERRORLOG("DicomParserBatch", "herelod is not running");
			throw new IOException("DicomParser.java, herelod is not running");
		} catch (HerelodInternalException ex) {
			Helper.ERRORLOG("DicomParserBatch", ex.getMessage());
			throw new IOException("DicomParser.java, "+ex.getMessage());
		} catch (HerelodTimeoutException ex) {
			Helper.ERRORLOG("DicomParserBatch", "herelod times out "+ex.getMessage());
			throw new IOException("DicomParser.java, batch herelod times out "+ ex.getMessage());
		}catch (Exception e) {
			Helper.ERRORLOG("DicomParserBatch", e.toString());
			throw e;
		}
		
	}
	
	public static String getDump(String file) throws HerelodNotRunningException, HerelodTimeoutException, HerelodInternalException{
		// The static defaults are used here because there is no instance; frame 0 means no
		// specific frame.
		return Herelod.process(file, null, null, true, true, true, true, false, compressionFlags, thumbRate,0);
	}
	
	boolean parse() throws IOException, InterruptedException
	{
		// This path is only for files outside the DATA repository. The dump comes from the
		// registration server, not from a local herelod.
		if (m_study != null) {
			throw new UnsupportedOperationException("parse(String) can only be used when parsing objects not residing in the DATA repository");
		}
		
		try {
		    BufferedReader br = null;
		    
    		// get output from GetDicomDump command running on the registration server and feed it to dataset object
    		GetDicomDump gdd = new GetDicomDump(m_fileName);
    		String output  = gdd.runAt(Role.Registration);
    		
    		try {
    			br = new BufferedReader(new StringReader(output));
   		         
    			return m_dataset.read(br);            
    		} finally {
				if (br != null) {
					br.close();
				}
			}
		} catch (Throwable th) {
			Helper.ERRORLOG("DicomParser", "error reading dataset: " + Helper.throwable2String(th));
			throw new IOException("DicomParser.java, error reading dataset: " + Helper.throwable2String(th));
		}
	}

	public DicomItem getDataset()
	{
		return m_dataset;
	}
	
	public String getFileName()
	{
		return m_fileName;
	}

	public String getStudy()
	{
		return m_study;
	}

	public String getFile()
	{
		return m_file;
	}

	public String getProcessedDirectory()
	{
		return m_processedDir == null ? null : m_processedDir.toString();
	}
	
	public String getCacheDirectory()
	{
		// When cached files were turned off this reports null, even if a cache directory field is
		// still set.
		if (m_noCached) {
			return null;
		}
		return m_cacheDir == null ? null : m_cacheDir.toString();
	}

	public void cleanup()
	{
		// Each field is cleared only after a successful removal, so calling cleanup again retries
		// whatever is left.
		if (m_processedDir != null) {
			Helper.DEBUG("Cleanup PROCESSED", m_processedDir.toString());
			try {
                new DirectoryRemover().remove(m_processedDir, false);
                m_processedDir = null;
            } catch (IOException ignore) {
            }
		}
		if (m_cacheDir != null) {
			Helper.DEBUG("Cleanup CACHE", m_cacheDir.toString());
			try {
                new DirectoryRemover().remove(m_cacheDir, false);
                m_cacheDir = null;
            } catch (IOException ignore) {
            }
		}
	}
}
