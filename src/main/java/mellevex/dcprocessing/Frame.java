package mellevex.dcprocessing;

import mellevex.dicom.DicomParser;
import mellevex.dicom.ImageDicomFile;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMVector;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;
import mellevex.util.ValTokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The Frame class manages creation and processing of Images (Frames) from study objects contained in the study repository. 
 */
public class Frame 
{	
    // time after which cache files are reprocessed
    static final long REPROCESS_LIMIT_MSEC = 300000; // 5 minutes

	String m_imageFileName; // file name in cache

	// --------------------------------------------
	public enum Format
	{
	    JPG ( "jpg" ),
	    RAW ( "raw" );
	    
	    String format;
	    
	    Format(String f)
	    {
		this.format = f;
	    }
	    
	    String getFromat()
	    {
		return format;
	    }

	    public static Format fromString(String v)
	    {
		if(v == null)
		{
		    return JPG;
		}
		
		for(Format f : Format.values())
		{
		    if(f.format.equalsIgnoreCase(v))
		    {
			return f;
		    }
		}
		// Unknown or null format names fall back to JPG.
		return JPG;
	    }
	    
	};

	// --------------------------------------------
	public enum Mode
	{
	    Normal ( "" ),
	    WindowLevel ( "w" ),
	    KeyImage ( "r" );
	    
	    String mode;
	    
	    Mode(String m)
	    {
		this.mode = m;
	    }
	    
	    String getMode()
	    {
		return mode;
	    }

	    public static Mode fromString(String v)
	    {
		if(v == null)
		{
		    return Normal;
		}
		
		for(Mode m : Mode.values())
		{
		    if(m.mode.equalsIgnoreCase(v) ||
			    m.name().equalsIgnoreCase(v))
		    {
			return m;
		    }
		}
		return Normal;
	    }
	    
	};
	
	// --------------------------------------------
	String m_procStudyDir = "";  // persistent storage
	String m_cacheStudyDir = ""; // temporary storage (faster disk)

	String m_imageStudy; // study file retrieved from name (w/o dcviewer/)
	String m_imageObject; // object file retrieved from name
	String m_imageFrame; // frame number retrieved from name
	String m_imageNameFrame; // imageObject_imageFrame
	String m_imageSize; // size wanted
	int m_nImageSizeX;
	int m_nImageSizeY;
	int m_nImageFrame;
	String m_imageQualifier; // t, w,..
	String m_imageExtension; // jpg, raw, cw1...
	
	// fields from desc file
	String m_descNum, m_descClm, m_descRow, m_descInterl0, m_descDepth;
	String m_descActual, m_descIntercept, m_descSlope, m_descWindow;
	String m_descLevel, m_descPixSpacX, m_descPixSpacY;
	
	String m_pid;
	Syslog m_logger;
	boolean m_reprocess;

	public void init(String pathInfo, boolean reproc) throws Exception
	{
		m_reprocess = reproc;
		
		pathInfo = ((pathInfo == null) ? "" : pathInfo);

		m_imageStudy = ""; // study file retrieved from name
		m_imageFileName = ""; // file in cache
		m_imageObject = ""; // object file retrieved from name
		m_imageFrame = ""; // frame number retrieved from name
		m_imageNameFrame = ""; // imageObject_imageFrame
		m_imageSize = ""; // size wanted
		m_nImageSizeX = 0;
		m_nImageSizeY = 0;
		m_nImageFrame = 0;
		m_imageQualifier = ""; // t, w,..
		m_imageExtension = ""; // jpg, raw, cw1...
		m_descNum = null; // fields from desc file
		m_descClm = null;
		m_descRow = null;
		m_descInterl0 = null;
		m_descDepth = null;
		m_descActual = null;
		m_descIntercept = null;
		m_descSlope = null;
		m_descWindow = null;
		m_descLevel = null;
		m_descPixSpacX = null;
		m_descPixSpacY = null;
		m_pid = String.valueOf(Helper.getCounter());
		m_logger = new Syslog("frame", 0, IMEnvBase.getEnv("LOG_FACILITY"));
		
		parsePathInfo(pathInfo);

		m_procStudyDir=RepositoryHandler.createDirectory(Repository.PROCESSED,m_imageStudy, false);
		m_cacheStudyDir=RepositoryHandler.createDirectory(Repository.CACHE,m_imageStudy, false);

		// Thumbnails ("t") that are not raw go to the persistent processed directory. Every other
		// image goes to the cache directory.
		if (!m_imageQualifier.equals("t") || "raw".equals(m_imageExtension))	//raw files and full size images are stored in the repositoryCACHE
		{
				m_imageFileName = m_cacheStudyDir+"/"+m_imageFileName;

		}else
		{	//thumbnails are stored in the processed studyDir
			m_imageFileName = m_procStudyDir+"/"+m_imageFileName;
																			
		}		
	}
	
	/**
	 * constructor for a new Frame out of its single components
	 * @throws Exception
	 */
	public Frame(String study, String objectName, int frame, Format format, Mode mode, String size, int ref) throws Exception
	{
		this.m_reprocess = false;
		
		m_imageStudy = study;
		m_imageObject = objectName;
		m_imageFrame = "" + frame;
		m_nImageFrame = frame;
		m_imageNameFrame = m_imageObject + "_" + m_imageFrame;
		m_imageSize = "";
		m_nImageSizeX = 0;
		m_nImageSizeY = 0;
		if(size != null)
		{
		    setImageSize(size);
		}
		
		// Key images carry the reference number in the qualifier, for example "r3", and
		// makeReportImage reads it back from there.
		m_imageQualifier = (mode == Mode.KeyImage) ? (mode.getMode()+ref) : mode.getMode();
		m_imageExtension = format.getFromat();
		
		m_descNum = null;
		m_descClm = null;
		m_descRow = null;
		m_descInterl0 = null;
		m_descDepth = null;
		m_descActual = null;
		m_descIntercept = null;
		m_descSlope = null;
		m_descWindow = null;
		m_descLevel = null;
		m_descPixSpacX = null;
		m_descPixSpacY = null;
	
		m_pid = String.valueOf(Helper.getCounter());
		
		m_logger = new Syslog("frame", 0, IMEnvBase.getEnv("LOG_FACILITY"));
		m_logger.syslog(7, "Image Size for ["+m_imageObject+"]: ["+m_imageSize+"; "+m_nImageSizeX+"x"+m_nImageSizeY+"]"); // DEBUG
			
		m_procStudyDir=RepositoryHandler.createDirectory(Repository.PROCESSED,m_imageStudy, false);
		m_cacheStudyDir=RepositoryHandler.createDirectory(Repository.CACHE,m_imageStudy, false);
		
		m_imageFileName = m_cacheStudyDir + "/" + m_imageNameFrame;
		if(!"".equals(m_imageSize))
		{
		    m_imageFileName += "."+m_imageSize;
		}
		if(!"".equals(m_imageQualifier))
		{
		    // When no size is given, the qualifier gets its own dot, for example obj_1.w.jpg. With
		    // a size it follows directly, as in obj_1.128x128t.jpg.
		    m_imageFileName += ("".equals(m_imageSize) ? "." : "")+m_imageQualifier;
		}
		m_imageFileName += "."+m_imageExtension;
	}
	
	/**
	 * constructor for a new Frame out of the pathinfo String
	 * @param pathInfo
	 * @throws Exception
	 */
	public Frame(String pathInfo) throws Exception
	{
		init(pathInfo, false);
	}
	
	public Frame(String pathInfo, boolean reproc) throws Exception
	{
		init(pathInfo, reproc);
	}
	
	public String getImageFileName ()
	{
	    return m_imageFileName;
	}

	/** sets imagesize string m_imageSize and w/h values m_nImageSizeX/Y */
	void setImageSize (String size)
	{
	    // For a plain "r" qualifier the size is left unchanged.
	    if ("r".equals(m_imageQualifier)) // keep
	    {
		return; // keep image size unchanged
	    }
	    
	    m_imageSize = size; // overwrite image size
	    
	    int xpos; // position of x in format WxH
	    // A size without an "x" is kept as a string, and the pixel dimensions stay 0.
	    if ( (xpos = m_imageSize.indexOf("x")) != -1 )
	    {
		m_nImageSizeX = Integer.parseInt(m_imageSize.substring(0, xpos));
		m_nImageSizeY = Integer.parseInt(m_imageSize.substring(xpos+1));
	    }
	}

	/** parses the path info string and initializes m_imageXXX members
	 * 
	 * @param pathInfo
	 * @throws Exception
	 */
	void parsePathInfo(String pathInfo) throws Exception
	{
		try
		{
			// pathInfo e.g. 1.2.3.4/Image_bircl_1220.666.r.jpg
			String work = pathInfo;
						
			// extract and remove study portion
			int spos = work.indexOf("/");
			m_imageStudy = work.substring(0, spos);
			work = work.substring(spos+1);
			// Both the study and the file name must be single path segments, so the derived paths
			// stay within the study directories.
			if (!isSingleNameSegment(m_imageStudy) || !isSingleNameSegment(work))
			{
				throw new IllegalArgumentException("invalid name segment");
			}
	
			//work e.g.: Image_bircl_1220.666.r.jpg
			m_imageFileName = work;
			
			// extract and remove object portion
			int upos = work.indexOf("_"); // position of _ in file name Image_bircl_1220.jpg = m_imageObject_m_imageFrame
			m_imageObject = work.substring(0, upos);
			work = work.substring(upos+1);
			
			int p1pos = work.indexOf("."); // position of first . after .jpg for example: 1220.67.r.jpg
			m_imageFrame = work.substring(0, p1pos);
			m_nImageFrame = Integer.parseInt(m_imageFrame);
			
			work = work.substring(p1pos+1);
			m_imageNameFrame = m_imageObject + "_" + m_imageFrame;
			
			int p2pos = work.indexOf("."); // position of second dot, after .r
			if (p2pos == -1) // no dot after name frame -> frow.jpg
			{
				m_imageExtension = work;
			}else
			{
				m_imageExtension = work.substring(p2pos+1); // skip .
				work = work.substring(0, p2pos); // window.level.r.40.40--127--2048
															// OR w.420.20
				int posR = -1;
				// check if work string is like 420.400.w 
				if(work.endsWith("w") || work.endsWith("t") || work.endsWith("r"))
				{
				    m_imageQualifier = work.substring(work.length()-1);
				    work = work.substring(0, work.length()-1);
				}				
				// if not is is like  420.400.40--4--2048--383
				else if(-1 != (posR = work.indexOf("r")))
				{
				    m_imageQualifier = work.substring(posR);
				    work = work.substring(0, posR);
				}
				
				setImageSize(work);
			}
		}
		catch (Throwable th)
		{
			m_logger.syslog(3, "Bad Frame Request [" + pathInfo + "]");
			throw new Exception("Bad Frame Request");
		}
	}
	
	/** @return true if name is a single file name without directory parts */
	private static boolean isSingleNameSegment(String name)
	{
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') == -1 && name.indexOf('\\') == -1 && name.indexOf('\0') == -1;
	}
	
	/** 
	 * @return m_imageQualifier
	 */
	public String getImageQualifier()
	{
	    return m_imageQualifier;
	}
	
	private static final String HERELOD_CFG_FILE = IMEnvBase.getEnv("CONF") + "/herelod.cfg";
	private static final String HERELOD_DEF_CFG_FILE = IMEnvBase.getEnv("DCVIEWER_HOME") + "/conf/herelod.cfg";
	private static final String NUM_FRAME_CHANNELS = "frameChannels";
	private static final int DEFAULT_NUM_FRAME_CHANNELS = 2;
	
	static Semaphore herelo_semaphore = null;
	private static final String THUMBNAIL_CFG;
	static {
		boolean bFoundInConfig = false;
		int numFrameChannels = DEFAULT_NUM_FRAME_CHANNELS;
		
		// The frameChannels setting in CONF/herelod.cfg takes precedence. The copy under
		// DCVIEWER_HOME/conf is read only if CONF gives no valid number, and 2 is used otherwise.
		if (new File(HERELOD_CFG_FILE).exists())
		{
			IMProperties herelodCfg = new IMProperties();
			herelodCfg.recRead(HERELOD_CFG_FILE);
			String frameChannelsStr = herelodCfg.getProperty(NUM_FRAME_CHANNELS);
			if (frameChannelsStr != null) { // found in configured herelod.cfg
				try {
					numFrameChannels = Integer.parseInt(frameChannelsStr);
					bFoundInConfig = true;
				} catch (NumberFormatException e) {
					numFrameChannels = DEFAULT_NUM_FRAME_CHANNELS;
				}
			}
		}
		if (!bFoundInConfig && new File(HERELOD_DEF_CFG_FILE).exists()) {
			IMProperties herelodCfg = new IMProperties();
			herelodCfg.recRead(HERELOD_DEF_CFG_FILE);
			String frameChannelsStr = herelodCfg.getProperty(NUM_FRAME_CHANNELS);
			if (frameChannelsStr != null) { // found in default herelod.cfg
				try {
					numFrameChannels = Integer.parseInt(frameChannelsStr);
					bFoundInConfig = true;
				} catch (NumberFormatException e) {
					numFrameChannels = DEFAULT_NUM_FRAME_CHANNELS;
				}
			}
		}
		
		herelo_semaphore = new Semaphore(numFrameChannels, true);
		THUMBNAIL_CFG = IMEnvBase.getEnv("CONF") + "/thumbnail.conf";
	}
	
	/**
	 * output formats that herelo can be forced to produce
	 */
	enum needFormat {
		dontcare,
		cw3,
		cw1thumb,
		raw
	};
	
	void herelo(needFormat fmt, int specificFrame) throws Exception
	{
		// At most frameChannels herelo runs happen at once in this JVM, and a fair semaphore
		// serves waiting requests in order. A waiter gives up after 20 seconds.
		if (!herelo_semaphore.tryAcquire(20, TimeUnit.SECONDS)) // 20 seconds should be enough to produce a frame
		{
			throw new IOException("herelod channels reserved for Frame busy");
		}
		
		DicomParser parser = null;
		try
		{
			parser = new DicomParser(m_imageStudy, m_imageObject,
					false);
			
			switch(fmt)
			{
			case cw3:
				parser.forceCW3();
				break;
			case cw1thumb:
				parser.forceCW1Thumb();
				break;
			case raw:
				parser.forceRAW();
				break;
			}
			
			parser.requestSpecificFrame(specificFrame);
			parser.parse(true, "frame");
	
			new ImageDicomFile(parser, true).moveTemp2Processed(false);
		}
		finally
		{
			// Releases the permit even when parsing throws, so a failed frame does not permanently
			// use up a channel.
			herelo_semaphore.release();
			
			if (parser != null)
			{
				parser.cleanup();
			}
		}
	}
	
	/** Reads the fields of the .desc file line for this frame, creating the .desc file if it is missing.
	 *  @return true if the .desc file had to be created by herelo
	 */

	public boolean checkAndReadDesc() throws Exception
	{
		// The desc line is read only once per Frame, and later calls return false at once.
		if (m_descNum != null)
			return false;
		
		boolean bReturn = false;

		String descFile = m_procStudyDir + "/" + m_imageObject+".desc";
		File fDesc = new File(descFile);
		// Creating the desc file is serialized per study object by a lock file, so concurrent
		// frames of one object do not run herelo twice.
		if (!fDesc.exists())
		{
			lockObject();
			try {
				File fDescOld = new File(m_cacheStudyDir + "/" + m_imageObject+".desc");
				if (fDescOld.exists()) {
					Helper.renameTo(fDescOld, fDesc); // shift to new repository
				} else {
					herelo(needFormat.dontcare, 0);		// create using herelo
					bReturn = true;
				}
			} finally {
				releaseObjectLock();
			}
		}
		
		try
		{
			String strDesc = Helper.readTextFile(descFile);
			ValTokenizer lines = new ValTokenizer(strDesc, '\n');
			// The desc file has one line per frame, starting at frame 1. Frames 0 and 1 both read
			// the first line.
			for (int i = 1; lines.hasMoreTokens() && i < m_nImageFrame; i++)
			{
				lines.nextToken();
			}
			String line = lines.nextToken();
			ValTokenizer cols= new ValTokenizer(line, ' ');
			m_descNum      = cols.nextValidToken();
			m_descClm      = cols.nextValidToken();
			m_descRow      = cols.nextValidToken();
			m_descInterl0  = cols.nextValidToken();
			m_descDepth    = cols.nextValidToken();
			m_descActual   = cols.nextValidToken();
			m_descIntercept= cols.nextValidToken();
			m_descSlope    = cols.nextValidToken();
			m_descWindow   = cols.nextValidToken();
			m_descLevel    = cols.nextValidToken();
			m_descPixSpacX = cols.nextValidToken();
			m_descPixSpacY = cols.nextValidToken();
			return bReturn;
		}
		catch (Throwable th)
		{	
			m_logger.syslog(3, "Parse Error in .desc File " + th.getMessage() + " [" + descFile + "]");
			throw new Exception("checkAndReadDesc: " + th.getMessage());
		}
	}
	
	/**
	 * @return m_descClm width of image
	 */
	public String getImageWidth()
	{
	    return m_descClm;
	}

	/**
	 * @return m_descRow image height
	 */
	public String getImageHeight()
	{
	    return m_descRow;
	}

	/**
	 * @return m_descDepth bpp
	 */
	public String getImageBPP()
	{
	    return m_descDepth;
	}
	
	boolean checkIma(String ima) throws IOException
	{
		String imaFile = m_procStudyDir + "/" + ima;
		File fIma = new File(imaFile);
		if (!fIma.exists())
		{
			File fImaOld = new File(IMEnvBase.getEnv("STUDY_DATA") + "/" + m_imageStudy + "/" +ima); // shift old ima file to new repository

			if (fImaOld.exists()) 
			{
				Helper.renameTo(fImaOld, fIma); // shift to new repository
			}
		}
		
		if (!fIma.exists()) 		
		{
			return false;
		}
		
		return true;
	}
	
	String resample(String out, String outx, String outy) throws Exception
	{
		String result = null;
		try
		{
			checkAndReadDesc();
			
			String rawImage=m_cacheStudyDir+"/"+m_imageNameFrame + ".raw";
			String[] command = { IMEnvBase.getEnv("DCVIEWER_HOME")+"/process", "-in", rawImage, "-out", out,
					"-size", m_descClm.trim()+"x"+m_descRow.trim(), "-geom", outx.trim()+"x"+outy.trim(),
					"-incolor", srcColorCode() };
			
			RunCommandResult res =Helper.runCommandEx(command, null);
		
			if ( res.getExitCode() != 0 )
			{
				throw new Exception(res.getError().trim());
			}
			result=res.getOutput().replace(' ', 'x').trim();
		}
		catch (Throwable th)
		{
			m_logger.syslog(3, "Resample Error: "+th.getMessage()+" ["+m_imageObject+"]");
			throw new Exception("resample: "+th.getMessage());
		}
		return result;
	}
	
	void waveletCompress( String inputFile, String outputFile, String size ) throws Exception
	{
		try
		{
			int sep = size.indexOf('x');
			String xsize = size.substring(0, sep);
			String ysize = size.substring(sep+1);
			
			String usedBits=m_descActual;
			String bytesPerPixel=null;
			if ("8".equals(m_descDepth))
			{
				bytesPerPixel="1"; // 8 bpp
			}
			else if ("16".equals(m_descDepth))
			{
				bytesPerPixel="2"; // 16 bpp
			}
			else if ("24".equals(m_descDepth))
			{
				bytesPerPixel="3"; // 24 bpp
			}
			else
			{
				throw new Exception("Invalid bitDepth in desc file.");
			}
			
			// Pixel-interleaved colour data is always compressed as 3 bytes per pixel with 8 used
			// bits, whatever the desc depth says.
			if("bypixel".equals(m_descInterl0))
			{
				bytesPerPixel="3";
				usedBits="8";
			}
	
			// The compressor writes to a temporary name, and the result is renamed over outputFile
			// only after a zero exit code, so a failed run leaves no partial output under the
			// final name.
			String tmpOutFile = outputFile + ".tmp";
			
			RunCommandResult cResult = null;
				
			if (m_imageExtension.equals("cw1"))
			{
				String[] comprCmd = {
						IMEnvBase.getEnv( "GWAV_HOME" ) + "/gwav",
						"c",
						inputFile,
						bytesPerPixel,
						usedBits,
						xsize,
						ysize,
						tmpOutFile };
			
				cResult = Helper.runCommandEx( comprCmd, null );
			}
			else
			{
				String[] comprCmd = {
						IMEnvBase.getEnv( "GWAV3_HOME" ) + "/gwav3",
						"c",
						inputFile,
						bytesPerPixel,
						usedBits,
						xsize,
						ysize,
						tmpOutFile };
			
				cResult = Helper.runCommandEx( comprCmd, null);
			}
		
			if ( cResult.getExitCode() != 0 )
			{
				throw new Exception( cResult.getError().trim() );
			}
			
			// replace old outputFile with tmpOutputFile
			try 
			{
				File tmpF = new File (tmpOutFile);
				File outF = new File (outputFile);
				Helper.renameTo(tmpF, outF);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// capping it!
			if(m_imageQualifier.equals("t"))
			{
				String tmpFileName = IMEnvBase.getEnv("TMP")+"/"+m_imageNameFrame+"."+System.currentTimeMillis()+"."+Helper.getCounter();
				long rawSize = (new File(inputFile)).length();
				long compressRate = Long.parseLong(IMEnvBase.getEnv("GWAV_THUMBNAIL_BITRATE"));
				// This is the fallback cap, rawSize / GWAV_THUMBNAIL_BITRATE, and it is kept if
				// the lookup below throws. A non-numeric or zero bitrate throws here instead and
				// fails the whole compression.
				int lossySizeCounter = (int)Math.floor(rawSize/compressRate); //DEFAULT for safety
				try
				{
				    // correct data size calculation 
				    int bpp = (Integer.parseInt(bytesPerPixel));
				    
				    // access configuration setting first check modality
				    String modality = null;
				    try(PreparedStatement ps = IMEnv.getDB().prepareStatement("select OMODALITY from Dcobject where STYIUID=? AND FNAME=?"))
				    {
					ps.setString(1, this.m_imageStudy);
					ps.setString(2, this.m_imageObject);
					try(ResultSet rs = ps.executeQuery())
					{
					    if(rs.next())
					    {
						modality = rs.getString("OMODALITY");
					    }
					}
				    }
				    catch(SQLException se)
				    {
					Helper.defaultCatch(se);
				    }
				    
				    String percentStr = "1"; // default 1%
				    boolean thumbRatio = false;

				    // check in order of decreasing importance
				    percentStr = IMEnv.getConfigProperty(THUMBNAIL_CFG, "GWAV_PERCENT", percentStr);
				    // check if theres a modality dependent thumbsize else keep default
				    if(modality != null)
				    {
					// A modality specific GWAV_PERCENT_<modality> entry overrides the general
					// GWAV_PERCENT value, and "1" is used if neither is set.
					percentStr = IMEnv.getConfigProperty(THUMBNAIL_CFG, "GWAV_PERCENT_"+modality, percentStr); 
				    }
				    // cutoff ending % if present
				    if(percentStr.endsWith("%")) percentStr = percentStr.substring(0, percentStr.length()-1);
					
				    // this means instead of a percentage ratio it has been set to a thumbnail byte ratio
				    if(percentStr.endsWith("t"))
				    {
					thumbRatio = true;
					percentStr = percentStr.substring(0, percentStr.length()-1);
				    }
				    
				    float percent = Float.parseFloat(percentStr);
				    if(thumbRatio) // if thumbnail ratio is desired then reduce maximum thumbsize 
				    {
					// A trailing "t" makes the percentage apply to the raw input size rather than
					// to the pixel grid, for example 10t on a 100000 byte raw gives a cap of 10000
					// bytes.
					lossySizeCounter = (int)Math.floor(rawSize*percent/100.0f);
				    }
				    else // else normal computing
				    {
					// x*y*bpp*percent/100=calculatesize
					int x = Integer.parseInt(m_descClm);
					int y = Integer.parseInt(m_descRow);
					// The cast to long keeps x*y*bpp from overflowing int before the percentage is
					// applied. For 512x512 at 2 bytes and 1%, the cap is 5242 bytes.
					lossySizeCounter = (int)((long)x*y*bpp*percent/100.0f);
				    }
				} catch (Throwable th)
				{
					// we should not get any thrown exceptions if we have entries in the desc file
				    Helper.defaultCatch(th);
				}
				
				File tmpF = new File (tmpFileName);
				File comprF = new File(outputFile);
				
				try(FileOutputStream fout = new FileOutputStream(tmpF);
					FileInputStream fin = new FileInputStream(comprF))
				{	
					// start copying cutting off high frequencies
					byte [] buffer = new byte[8192];
					int readCounter = 0;
					while(-1 != (readCounter = fin.read(buffer)))
					{
						// Writes only up to the remaining byte budget, so the capped thumbnail
						// ends exactly at lossySizeCounter bytes. Cutting the compressed stream
						// early leaves out the high frequency detail.
						fout.write( buffer,0,(readCounter<lossySizeCounter)?readCounter:lossySizeCounter);
						// The full read count is subtracted even when only part of it was written,
						// so the counter can go negative and the loop then ends.
						lossySizeCounter -= readCounter;
						if(lossySizeCounter<=0) break;
					}
					fout.flush();
				}
				Helper.renameTo(tmpF, comprF);
			}
		}
		catch (Throwable th)
		{
			m_logger.syslog(3, "wavelet Compress Error: " + th.getMessage() + " [" +  inputFile + " -> " + outputFile + "]");
			throw new Exception("waveletCompress: " + th.getMessage());
		}	
	}
	
	String srcColorCode()
	{
		if (!m_descInterl0.equals("mono"))
		{
			return "C08";
		}
		if (m_descDepth.trim().equals("8"))
		{
			return "M08";
		}
		else
		{
			return "M16";
		}
	}
	
	void jpgCompress( String inputFile, String outputFile, String size )
	{
		IMVector<String> cmd = new IMVector<String>();
		cmd.addAll(new String[] {
			IMEnvBase.getEnv("DCVIEWER_HOME") + "/process",
			"-in", inputFile,
			"-size", size.replace(' ', 'x'),
			"-incolor", srcColorCode(),
			"-out", outputFile });
		
		if (m_imageQualifier.startsWith("t"))
		{
			cmd.addAll(new String[] { "-jpgquality", IMEnvBase.getEnv("JPG_THUMBNAIL_QUALITY") });
		}
		else
		{
			 // set JPG quality for normal jpegs
			cmd.addAll(new String[] { "-jpgquality", IMEnvBase.getEnv("IM_QUALITY") });
		}
		
		if (srcColorCode().equals("M16"))
		{
			int w=Integer.parseInt(m_descActual);
			// The window is 2^actualBits with the level at half of it, for example 12 bits gives
			// window 4096 and level 2048.
			w=1<<w;
			cmd.addAll(new String[] { "-window", String.valueOf(w), "-level", String.valueOf(w/2), "-slope", "1.0", "-intercept", "0" });
		}
		
		Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
	}
	
	/** creates a report image by applying the frame's .ima file to the raw image
	 * 
	 * @param rawImage
	 * @param rawImageSize
	 * @param outputFileName
	 * @return true if the report image was created, false if there is no .ima file or processing failed
	 * @throws Exception
	 */
	protected boolean makeReportImage(String rawImage, String rawImageSize, String outputFileName) throws Exception
	{
		boolean bRet = false;
		try
		{
			if (m_imageQualifier.startsWith("r"))
			{
			    checkAndReadDesc();
			    int repNumber = 0;
			    try
			    {
				// A missing or non-numeric report number falls back to 0, which looks for ".ima0"
				// before trying ".ima".
				repNumber = Integer.parseInt(m_imageQualifier.substring(1));
			    } catch (Throwable e)
			    {
			    }
			    String imaName = m_imageNameFrame + ".ima" +repNumber;
			    String imaFile = m_procStudyDir + "/" + imaName;
			    
			    boolean bHasImaFile = checkIma(imaName);
			    if (!bHasImaFile)
			    {
				imaName = m_imageNameFrame + ".ima";
				imaFile = m_procStudyDir + "/" + imaName;
				bHasImaFile = checkIma(imaName);
			    }
			    
			    if (bHasImaFile) 
				{
					IMVector<String> cmd = new IMVector<String>();
					cmd.addAll(new String[] {
						IMEnvBase.getEnv("DCVIEWER_HOME")+"/process",
						"-ima", imaFile,
						"-size", rawImageSize.replace(' ', 'x'),
						"-incolor", srcColorCode(),
						"-intercept", m_descIntercept,
						"-slope", m_descSlope,
						"-in", rawImage,
						"-out", outputFileName });
					if (!m_imageSize.equals(""))
					{
						cmd.addAll(new String[] { "-geom", m_imageSize });
					}
					
					if (m_imageQualifier.startsWith("t"))
					{
						cmd.addAll(new String[] { "-jpgquality", IMEnvBase.getEnv("JPG_THUMBNAIL_QUALITY") });
					}
					else
					{
						 // set JPG quality for normal jpegs
						cmd.addAll(new String[] { "-jpgquality", IMEnvBase.getEnv("IM_QUALITY") });
					}
					
					RunCommandResult cResult = Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
					
					if(cResult.getExitCode() == 0)
					{
						bRet = true;
					}
				}
			}
		} catch (Throwable th)
		{
			throw new Exception("makeReportImage :" + th.getMessage());
		}
	
		return bRet;
	}
	
	boolean lockObject() throws Exception
	{
		String lockFileName = IMEnvBase.getEnv("LOCK_VAR") + "/_Frame_." + m_imageStudy + "." + m_imageObject + ".lock";
		if(!Helper.createLockFile(lockFileName, 20)) //20s waiting o herelo to be precise
			throw new TimeoutException("lockObject for "+lockFileName+" failed");
		return true;
	}

	void releaseObjectLock()
	{
		Helper.removeLockFile(IMEnvBase.getEnv("LOCK_VAR") + "/_Frame_." + m_imageStudy + "." + m_imageObject  + ".lock");
	}

	/** 
	 * Check if a cache file needs to be (re)processed or can be reused. 
	 * <p/>Without reprocessing, files are processed if their file size is zero.
	 * In reprocess mode, files are reprocessed if either file size is zero, OR last modified is zero, OR file was not modified for
	 * more than REPROCESS_LIMIT_MSEC.
	 * 
	 * @param f
	 * @param logCacheMiss if true a miss is logged
	 * @return true if the file needs to be processed
	 */
	boolean needProcess(File f, boolean logCacheMiss)
	{
	    if(m_reprocess)
	    {
		long lastModified = f.lastModified();
		long fileSize = f.length();
		long elapsedTime = System.currentTimeMillis()-lastModified;
		// In reprocess mode, anything older than 5 minutes, or with a missing or unreadable
		// timestamp, is rebuilt.
		boolean result = (lastModified == 0) || (elapsedTime > REPROCESS_LIMIT_MSEC) || (fileSize == 0);
		if (result && logCacheMiss)
		{
			m_logger.syslog(6, "Cache reprocess: "+f.getAbsolutePath()+" [last modified: "+lastModified+"; age: "+elapsedTime+" msec; limit: "+REPROCESS_LIMIT_MSEC+" msec; size: "+fileSize+"]");
		}
		return result;
	    }
	    
	    long fileSize = f.length();
	    if (fileSize == 0)
	    {
		if (logCacheMiss)
			m_logger.syslog(6, "Cache miss: "+f.getAbsolutePath());
		return true;
	    }
	    return false;
	}
	
	void processImage(String sourceImageFileName, String sourceImageSize) throws Exception
	{
		boolean bMakeSimpleReport = false;
		if (m_imageQualifier.startsWith("r")) {
			// When no report overlay can be made, a report falls back to a plain windowed image.
			bMakeSimpleReport = !makeReportImage(sourceImageFileName,
					sourceImageSize, m_imageFileName);
		}

		if (!m_imageQualifier.startsWith("r") || bMakeSimpleReport)
		{
			IMVector<String> cmd = new IMVector<String>();
			cmd.addAll(new String[] {
				IMEnvBase.getEnv("DCVIEWER_HOME") + "/process",
				"-in", sourceImageFileName,
				"-size", sourceImageSize,
				"-incolor", srcColorCode() });
			
			if(m_imageSize.length() > 0 )	cmd.addAll(new String[] {"-geom", m_imageSize });
			
			cmd.add("-jpgquality");
			if (m_imageQualifier.startsWith("t"))
				cmd.add(IMEnvBase.getEnv("JPG_THUMBNAIL_QUALITY"));	// set thumbnail JPG quality
			else
				cmd.add(IMEnvBase.getEnv("IM_QUALITY"));	// set JPG quality for normal jpegs

			cmd.addAll(new String[] { "-out", m_imageFileName });
			
			if (m_imageQualifier.startsWith("r") || m_imageQualifier.startsWith("w"))
			{	// for reports and presets use window/level from the desc file
				cmd.addAll(new String[] {
					"-window", m_descWindow,
					"-level", m_descLevel,
					"-intercept", m_descIntercept,
					"-slope", m_descSlope });
			}	// m_imageQualifier.startsWith("r") || m_imageQualifier.startsWith("w")
			else if (m_imageExtension.equals("jpg") && srcColorCode().equals("M16"))
			{	// needs window setting
				int w = Integer.parseInt(m_descActual);
				w = 1 << w;
				cmd.addAll(new String[] {
					"-window", String.valueOf(w),
					"-level", String.valueOf(w/2),
					"-slope", "1.0", 
					"-intercept", "0" });
			}	// if (m_imageExtension.equals("jpg") && srcColorCode().equals("M16"))

			RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
			if (res.getExitCode() != 0) {
				throw new Exception(Helper.toString(cmd) + " -- "
						+ res.getError().trim());
			} // (res.getExitCode() != 0)
		} // (!m_imageQualifier.startsWith("r") || bMakeSimpleReport)
	}		

	/**
	 * Checks the cache for an image and creates it if necessary.
	 * 
	 * @return true if something was created / processed - this is relevant for
	 *         the image cache cleaner
	 * @throws Exception
	 */
	public boolean checkAndCreateImage() throws Exception
	{
		File fTarget = new File(m_imageFileName);
		
		Helper.DEBUG("checkAndCreateImage running for:"+m_imageFileName);
		
		// This is a check without the lock, to answer cache hits cheaply. The check is repeated
		// under the lock below, because another request may have produced the file in the
		// meantime.
		if (!needProcess(fTarget, true)) // we do not need to process if the file exists and is not void...
			return false; // exit here and return false - if the caller really wants true he has to write it to the file itself...
		
		m_logger.syslog(7, "checkAndCreate "+m_imageFileName);
		/*  create lock file for current frame. */
		try
		{
		    if(!Helper.createLockFile(IMEnvBase.getEnv("LOCK_VAR") + "/_Frame_." + Helper.replace(m_imageFileName, "/", "_")  + ".lock", 5))
			throw new TimeoutException("checkAndCreateImage createLockFile for "+m_imageFileName+" failed");
		}
		catch(Throwable t)
		{
			m_logger.syslog(7, "checkAndCreate x "+t);
			throw new Exception("checkAndCreateImage createLockFile for "+m_imageFileName+" exception");
		}
		
		try
		{
			m_logger.syslog(7, "checkAndCreate2 "+m_imageFileName);
		    
			// The file was created while we waited for the lock. Returning true here still marks
			// it as produced.
			if (!m_reprocess && fTarget.exists() && fTarget.length() != 0) // if we have a created file, return true
			{
				return true;
			}
			
			/* allow direct creation of large cw3 files */
			if (m_imageExtension.equals("cw3")) {
				m_logger.syslog(7, "checkAndCreate cw3 "+m_imageFileName);
				if (needProcess(fTarget, false)) {
					herelo(needFormat.cw3, m_nImageFrame);
				}
				
				// if the file is available now, exit
				if (!needProcess(fTarget, false)) {
					return false;
				}
			}

			/* allow direct creation of 128x128t.cw1 thumbnail files */
			if (m_imageExtension.equals("cw1") && m_imageSize.equals("128x128") && m_imageQualifier.startsWith("t")) {
				m_logger.syslog(7, "checkAndCreate cw1t "+m_imageFileName);
				if (needProcess(fTarget, false)) {
					herelo(needFormat.cw1thumb, m_nImageFrame);
				}
				
				// if the file is available now, exit
				if (!needProcess(fTarget, false)) {
					return false;
				}
			}
			
			checkAndReadDesc();
			// CW3 is only used as the base image when the CW3 images flag is set and raw files are
			// turned off.
			boolean bIsCW3Preferred = DicomParser.CompressionFlag.CW3IMAGES.isSet() && DicomParser.CompressionFlag.NORAWFILES.isSet();
			
			// try to use herelo to create a CW3 base image.
			if (bIsCW3Preferred && !m_imageExtension.equals("cw1"))
			{
				// create CW3 base image.
				String compressedImageFileName = m_cacheStudyDir + "/"+m_imageNameFrame+".cw3";
				File f = new File(compressedImageFileName);
				if (needProcess(f, false)) {
					herelo(needFormat.cw3, m_nImageFrame );
				}
				// cw3 based version
				processImage(compressedImageFileName, "666x666");
				// repeat: the outputfile name IS processed 
				return true;
			}
			
			// non-cw3 based version
			// use the small raw base image where possible, otherwise the raw image in original size
			boolean bAskedThumb = m_imageSize.equals("128x128") && m_imageQualifier.startsWith("t");
			boolean bAskedBig = m_imageSize.equals("") && (m_imageQualifier.equals("")|| m_imageQualifier.startsWith("t"));

			/* normal small thumbnail files go with raw */
			String rawFile = m_cacheStudyDir + "/" + m_imageNameFrame + ".raw";
			String smallRawFile = m_cacheStudyDir + "/" + m_imageNameFrame + ".128x128t.raw";
			String rawImage = rawFile;
			String rawImageSize = m_descClm.trim() + "x" + m_descRow.trim();

			// check for available 128x128t.raw first, but do not use for
			// reports.raw
			if (bAskedThumb
					|| (m_imageSize.length() > 0 && m_nImageSizeX <= 128
							&& m_nImageSizeY <= 128 && !m_imageQualifier.startsWith("r")))
			{
			    rawImage = smallRawFile;
			    
			    // some shifting from the old repository
			    File cacheRawFile = new File(smallRawFile);
			    if(!cacheRawFile.exists())
			    {
				File legacyProcRawFile = new File(m_procStudyDir + "/" + m_imageNameFrame + ".128x128t.raw");
				if(legacyProcRawFile.exists())
				{
				    Helper.renameTo(legacyProcRawFile, cacheRawFile);
				}
			    }
			    
			    // now the resizing 
				int x = Integer.parseInt(m_descClm);
				int y = Integer.parseInt(m_descRow);
				int outx = 128;
				int outy = 128;
				// Rejecting a zero width or height prevents the division by zero in the aspect
				// computation.
				if ((x == 0) || (y == 0)) // should not happen!
				{
				    // prevent division by zero and exit here - nothing processable in this file!
				    m_logger.syslog(
					    3, 
					    "Invalid Image size in desc ("+x+","+y+") when creating "+m_imageFileName);
				    throw new Exception("Invalid Image size in desc ("+x+","+y+")");
				}
				// Fit the source aspect ratio into a 128x128 box: for 512x256 the width wins,
				// giving outy = 128*256/512 = 64, so 128x64.
				if (x * outy >= outx * y)
				{
					outy = outx * y / x;
				}
				else
				{
					outx = outy * x / y;
				}
				if (outx == 0)
					outx = 1;
				if (outy == 0)
					outy = 1;
				
				// optimized to give reasonable base image even
				// at 1) low resolution image AND 2) small magnifications.
				while (outx < 32 || outy < 32)
				{
					outx *= 2;
					outy *= 2;
				}

				rawImageSize = String.valueOf(outx) + "x" + String.valueOf(outy);
			}

			File fBase = new File(rawImage);
			if (needProcess(fBase, true))
			{
				m_logger.syslog(7, "checkAndCreate base "+rawImage);
				// Checks again without logging, to avoid redoing work that another request has
				// just finished.
				if (needProcess(fBase, false))
				{
					if (rawImage.equals(smallRawFile))
					{
						File fRaw = new File(rawFile);
						// The small raw is resampled from the full raw when that exists. Otherwise
						// herelo produces it from the study.
						if (needProcess(fRaw, true))
						{
							herelo(needFormat.raw, m_nImageFrame); // create by herelo
						} else
						{
							// create (resample) smallRawFile from fRaw
							rawImageSize = resample(smallRawFile, "128", "128");
						}
					}
					else
					{
						// if all else fails, create via herelo
						herelo(needFormat.raw, m_nImageFrame);
					}
				}
			}

			// scaled or windowed image
			if (!bAskedBig && !bAskedThumb)
			{
				processImage(rawImage, rawImageSize);
				
				// repeat: the outputfile name IS processed 
				return true;
			} else if (m_imageExtension.equals("jpg"))
			{
				jpgCompress(rawImage, m_imageFileName, rawImageSize);
			}
			else if (m_imageExtension.equals("cw1"))
			{
				waveletCompress(rawImage,m_imageFileName, rawImageSize );
			}else if (m_imageExtension.equals("cw3")) {
				// also use gwav for cw3 files
				waveletCompress(rawImage,m_imageFileName, rawImageSize );
			}
			
			// repeat: the outputfile name IS processed 
			return true;
		}
		catch( TimeoutException e )
		{
			throw e;
		}
		catch (Throwable th)
		{
			throw new Exception("checkAndCreateImage :" + th.getMessage());
		}
		finally
		{
			// The lock name is the full cache path with slashes replaced by underscores, so each
			// output file has its own lock.
			Helper.removeLockFile(IMEnvBase.getEnv("LOCK_VAR") + "/_Frame_." + Helper.replace( m_imageFileName, "/", "_")  + ".lock");
		}
	}
	
	private short get_short_LE(byte [] buffer, int offset)
	{
	    // Unsigned little-endian 16 bit read narrowed to short, so widths above 32767 come out
	    // negative.
	    return (short) ((((int)(buffer[offset+1])&0xff)<<8)|((int)buffer[offset]&0xff));
	}
	
	private void put_float_LE(byte [] buffer, int offset, float f)
	{
	    int intBits = Float.floatToIntBits(f);
	    buffer[offset+3] = (byte)(intBits>>24);
	    buffer[offset+2] = (byte)(intBits>>16);
	    buffer[offset+1] = (byte)(intBits>>8);
	    buffer[offset+0] = (byte)(intBits);	    
	}
	
	
	// helper routines to calculate the best factor 
	private static int MAXORDER = 5;
		
	private int getMaxOrder (int xsize, int ysize)
	{
		int m;

		m = MAXORDER;

		// Picks the largest m, at most MAXORDER, with 2^m no more than half of each side. For
		// 100x600 this gives m = 5 because 32 <= 50.
		while (1<<m > xsize/2 || 1<<m > ysize/2) 
			m--;
		
		return m;
	}
	
	private int maximizeFactor (int xsize, int ysize, int factor)
	{
		int  maxorder = getMaxOrder(xsize,ysize);
		// Keeps the reduction factor strictly below that maximum order.
		if (factor >= maxorder)
			factor = maxorder-1;
		return factor;
	}
	
	private int factorize (int size, int factor)
	{
		// Divides by 2^factor rounding up, for example 513 with factor 2 gives 129.
		return ((size + (1<<factor) - 1) >> factor);
	}
	
	private void getBestFactor (int reqSize, int[] val)
	{
		// val[0] = width, val[1] = height, val[2] = better factor
		int nReqWidth;
		int nReqHeight;
		int nRecFactor = 0;
		
		nReqWidth = val[0];
		nReqHeight = val[1];
		// The factor stays 2 when no halving is needed, and in that case the width and height are
		// left unchanged.
		val[2] = 2;

		// Halves until the width fits reqSize while the height stays above 16. The second loop
		// then does the same for the height, so each count adds one power of two.
		while ((nReqWidth > reqSize) && 
		         (nReqHeight > 16))
		{
			nReqWidth >>= 1;
			 nReqHeight >>= 1;
			 nRecFactor++;
		}

		while ((nReqHeight > reqSize) && 
		         (nReqWidth > 16))
		{
			nReqWidth >>= 1;
			nReqHeight >>= 1;
			nRecFactor++;
		}

		if (nRecFactor > 0) 
		{
			// need to maximize the factor
			nRecFactor = maximizeFactor(val[0], val[1], nRecFactor);
			val[0] = factorize (val[0], nRecFactor);
			val[1] = factorize (val[1], nRecFactor);
			val[2] = nRecFactor;
		} 
	}
	
	/**
	 * special cw3 image for gui 
	 *
	 */
	public byte[] getCW3Stream() throws Exception
	{
		m_imageFileName=m_cacheStudyDir+"/"+m_imageNameFrame + ".cw3";
		File fSource = new File(m_imageFileName);
		
		Helper.DEBUG("getCW3Stream running for:"+m_imageFileName);
		
		m_logger.syslog(7, "getCW3Stream "+m_imageFileName);
		
		m_logger.syslog(7, "checkAndCreate "+m_imageFileName);
		try
		{
		    if(!Helper.createLockFile(IMEnvBase.getEnv("LOCK_VAR") + "/_Frame_." + Helper.replace(m_imageFileName, "/", "_")  + ".lock", 5))
			throw new TimeoutException("getCW3Stream createLockFile for "+m_imageFileName+" failed");
		}
		catch(Throwable t)
		{
			m_logger.syslog(7, "checkAndCreate x "+t);
			throw new Exception("getCW3Stream createLockFile for "+m_imageFileName+" exception");
		}
		
		if (needProcess(fSource, true))
		{
			try
			{
			    m_logger.syslog(7, "getCW3Stream create cw3 "+m_imageFileName);
			    if(needProcess(fSource, false)) // only create if another thread did not do yet
			    {
				herelo(needFormat.cw3, m_nImageFrame);
			    }
			}
			catch (Throwable t)
			{
				m_logger.syslog(7, "getCW3Stream create x "+t);
			}
		}
		
		try(FileInputStream inStream = new FileInputStream(fSource);)
		{
		    m_logger.syslog(7, "getCW3Stream2 "+m_imageFileName);
		    
		    if (!fSource.exists() || fSource.length() < 16)
		    {
			throw new Exception("file error "+m_imageFileName);
		    }
		
		    // create a new header for the stream interface.
		    
		    byte gw3header [] = new byte [16];
		    // Reads the 16 byte stream header. Bytes 4 and 5 are the samples and bits per pixel,
		    // and bytes 6 to 9 are the little-endian width and height.
		    inStream.read(gw3header);
		    
		    int Bpp = gw3header[4];
		    int bpp = gw3header[5];
		    int width = get_short_LE(gw3header, 6);
		    int height = get_short_LE(gw3header, 8);
		    
		    long needBytes = 0;
		    
		    int wantSize = m_nImageSizeX; 
		    
		    // reduce the stream to the size requested by the gui
		    int [] vals = new int [3];
		    vals[0] = width;
		    vals[1] = height;
		    getBestFactor (wantSize, vals);
		    // Colour streams count three times the bits per sample. The estimate is clipped below
		    // to the bytes actually present after the 16 byte header.
		    needBytes = CalcCmpIQSize ( vals[0], vals[1], Bpp==3?3*bpp:bpp,1, vals[0], vals[1],1);
		    
		    if(needBytes > (fSource.length() - 16) )
			needBytes = fSource.length() - 16;
		    
		    boolean needDescriptorHeader = m_imageQualifier.startsWith("w");
		    
		    // With window mode the output is the 24 byte EPID block, then the 16 byte header, then
		    // the data. Otherwise the header starts at offset 0.
		    int allocSize = (int)needBytes + 16; // add the cw3 header itself
		    int streamOffset = 0;
			
		    if(needDescriptorHeader) 
		    {
			allocSize += 24;	// reserve space for W/L params
			streamOffset += 24;
		    }
		    
		    byte [] ret = new byte [allocSize];
		    
		    if(needDescriptorHeader)
		    {
			checkAndReadDesc();

			ret[0] = 'E'; ret[1] = 'P'; ret[2] = 'I'; ret[3] = 'D';
			// EPID header: version byte 1 and a little-endian length of 24, followed by four
			// little-endian floats at offsets 8, 12, 16 and 20.
			ret[4] = 1; ret[5] = 0; ret[6] = 24; ret[7] = 0; // 24
			
			float intercept = Float.parseFloat(m_descIntercept);
			float slope = Float.parseFloat(m_descSlope);
			float window = Float.parseFloat(m_descWindow);
			float level = Float.parseFloat(m_descLevel);
			
			// intercept
			put_float_LE(ret,8, intercept);

			// slope
			put_float_LE(ret,12, slope);
			
			// window
			put_float_LE(ret,16, window);
			
			// level
			put_float_LE(ret,20, level);
		    }
		    
		    // copy the header
		    System.arraycopy(gw3header, 0, ret, streamOffset, 16);
		    // read is only allowed once
		    inStream.read(ret, streamOffset+16, (int)needBytes);
		    
		    return (ret);
		}
		catch (Throwable th)
		{
			throw new Exception("getCW3Stream2 x :" + th.getMessage());
		}
		finally
		{
			Helper.removeLockFile(IMEnvBase.getEnv("LOCK_VAR") + "/_Frame_." + Helper.replace(m_imageFileName, "/", "_")  + ".lock");
		}
	}
	
	// compression configuration constants
	float  m_fImageStreamMinImageRatio = 8; 	 // minimum compression factor per bit depth 
	int    m_nImageStreamBaseFileSize = 8192; 	 // base file size in byte 
	int    m_nImageStreamMinResolution = 256;   // minimum resolution (values smaller that this are set to this value)
	float  m_fImageStreamLinearSizeFactor = 1.0f; // factor for linear dependence (base size at minimum resolution)
	float  m_fImageStreamExponentSizeFactor = 0.6f; // exponent of size dependend terms of effective image size

	/** returns how many times to scale the bit depth */
	float GetViewBitsScale( int imgW, int imgH, int bitsPerPixel, int fullWLRange, int viewWLRange )
	{
		float dBitFactor=((float)bitsPerPixel)/8;	// Compute normal bit factor
							// 1 for 8 bit
		float dFullRangeWindow = fullWLRange;	// Compute the web reduction of the window
		float dMinTileWindow = viewWLRange;
		// A zero full range means no window reduction applies, so only the plain bit factor is
		// used.
		if(dFullRangeWindow == 0)  // e.g. for 8 bit images
		{
			return dBitFactor;
		}else if (dMinTileWindow >= dFullRangeWindow)	//!!!visible range higher than full range
		{
			return dBitFactor;
		}else
		{
			// limit to 4
			return dBitFactor*Math.min(4.0f,dFullRangeWindow/dMinTileWindow);
		}
	}

	/**
	 * Calculates the size of a view, based on the original
	 * and view information, and the image stream configuration fields
	 *
	 * @return returns the calculated size of the view in bytes
	 */
	int CalcCmpIQSize(	int imgW, int imgH, 
						int bitsPerPixel, int fullWLRange,
						int viewW, int viewH,
						int viewWLRange)
	{
		int nBaseCompSize = m_nImageStreamBaseFileSize;
		int nMinSize = m_nImageStreamMinResolution;
		// The minimum resolution is used as an area: 256 squared gives 65536 pixels.
		nMinSize *= nMinSize;

		float fFactor = m_fImageStreamExponentSizeFactor;
		float fLinearFactor = m_fImageStreamLinearSizeFactor;

		// for not getting < configured minimum
		int nViewSize = Math.max(nMinSize, (viewW * viewH));
		//Compute quality
		float fBitFactor = GetViewBitsScale(imgW,imgH,bitsPerPixel, fullWLRange, viewWLRange);	// bytes depth
		
		// Size = (1 + (viewArea/minArea - 1)^0.6 * linear) * 8192 * bitFactor. At the minimum area
		// the power term is 0, so an 8 bit view costs 8192 bytes.
		int nBaseSize =
				(int)((1 + (Math.pow(((float)nViewSize) / nMinSize - 1,
										fFactor) *
												fLinearFactor)) *
												nBaseCompSize * fBitFactor);

		return nBaseSize;
	}
	
}
