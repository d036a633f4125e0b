/*
 * Turns one image frame request into the path of a file under the study's cache or processed
 * directory, and builds that file when needed. The request comes either from a path parsed by init
 * and parsePathInfo, or from separate parts given to the first constructor. checkAndCreateImage
 * decides through needProcess whether the target must be built, locks on the target name, and
 * finds the source frame in the study's initial blob or on disk. For key images it requests
 * creation of a missing source, then hands off to processImage, which tries makeReportImage before
 * the plain external process tool. getCW4StreamFromBlob works on its own: it reads a frame entry
 * from the study's full blob and cuts it to a byte budget derived from the requested width by
 * getBestFactor and CalcCmpIQSize.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.intracom.cmds.ProcessDicom;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.store.CacheStoreClient;

import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.FileBlob;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMVector;
import mellevex.util.LockSimpleLocal;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;

public class Frame
{
  /**
   * 5*60*1000 = 300000 ms, which is five minutes. In reprocess mode, needProcess rebuilds a file
   * only once it is older than this, has length zero, or reports a modification time of 0.
   */
  final static long REPROCESS_LIMIT_MSEC = 5*60*1000;

  public enum Format
  {
    JPG("jpg"), RAW("raw");

    String format;
    Format(String f)
    {
      format = f;
    }
    String getFromat()
    {
      return format;
    }
    /**
     * Matches the stored extension text ignoring case, so "RAW" and "raw" both give RAW. Null or
     * any unmatched text, such as "png", falls back to JPG.
     */
    public static Format fromString(String v)
    {
      if (v == null)
        return JPG;
      for (Format f : values())
      {
        if (f.format.equalsIgnoreCase(v))
          return f;
      }
      return JPG;
    }
  };
  public enum Mode
  {
    /**
     * The code string becomes the qualifier in the file name. Normal adds nothing, WindowLevel
     * adds "w", and KeyImage adds "r" followed by the report number.
     */
    Normal(""), WindowLevel("w"), KeyImage("r");

    String mode;
    Mode(String m)
    {
      mode = m;
    }
    String getMode()
    {
      return mode;
    }
    /**
     * Accepts either the code or the constant name, so "w" and "windowlevel" both give
     * WindowLevel. Normal's code is the empty string, so an empty input also matches Normal, and
     * null or unmatched text falls back to it as well.
     */
    public static Mode fromString(String v)
    {
      if (v == null)
        return Normal;
      for (Mode m : values())
      {
        if (m.mode.equalsIgnoreCase(v) || m.name().equalsIgnoreCase(v))
          return m;
      }
      return Normal;
    }
  };

  // def file names
  String m_imageFileName = "";
  /**
   * Filled lazily by procDir. The empty string means it has not been resolved yet; cacheDir does
   * the same for the field below.
   */
  String m_procStudyDir = "";
  String m_cacheStudyDir = "";
  // Image properties
  String m_imageStudy;
  String m_imageObject;
  String m_imageFrame;
  /**
   * Object and frame joined by an underscore, e.g. "O7_3". It is the base for the target file, the
   * .ei4/.ima names and the blob entry names.
   */
  String m_imageNameFrame;
  String m_imageSize;
  /**
   * Width and height parsed from m_imageSize, or 0 when no size was given. getCW4StreamFromBlob
   * uses the width as its target size.
   */
  int m_nImageSizeX;
  int m_nImageSizeY;
  int m_nImageFrame;
  String m_imageQualifier;
  String m_imageExtension; // jpg, png, gif or raw

  String m_pid;
  // logging
  Syslog m_logger;

  /**
   * When true, needProcess judges the target by age as well as by emptiness, and
   * checkAndCreateImage rebuilds under the lock even if the file exists.
   */
  boolean m_reprocess;

  /**
   * Creates or looks up the study's PROCESSED directory on the first call and returns the cached
   * string after that. With no study set it returns "" and later names start with "/".
   */
  public String procDir()
  {
    if (m_procStudyDir.isEmpty() && m_imageStudy != null && !m_imageStudy.isEmpty())
      m_procStudyDir = StudyRepositoryWrapper.createDirectory(Repository.PROCESSED, m_imageStudy, false);
    return m_procStudyDir;
  }
  public String cacheDir()
  {
    if (m_cacheStudyDir.isEmpty() && m_imageStudy != null && !m_imageStudy.isEmpty())
      m_cacheStudyDir = StudyRepositoryWrapper.createDirectory(Repository.CACHE, m_imageStudy, false);
    return m_cacheStudyDir;
  }
  /**
   * Resets every request field so a reused instance keeps nothing from a previous request. The
   * logger must exist before parsePathInfo, because that method's error path logs through it.
   */
  public void init(String pathInfo, boolean reproc) throws Exception
  {
    m_reprocess = reproc;
    // Null becomes "", which parsePathInfo rejects: indexOf("/") returns -1, substring(0, -1)
    // throws, and the catch turns this into "Bad Frame Request".
    if (pathInfo == null)
      pathInfo = "";

    m_imageStudy = "";
    m_imageFileName = "";
    m_imageObject = "";
    m_imageFrame = "";
    m_imageNameFrame = "";
    m_imageSize = "";
    m_nImageSizeX = 0;
    m_nImageSizeY = 0;
    m_nImageFrame = 0;
    m_imageQualifier = "";
    m_imageExtension = "";
    m_pid = String.valueOf(Helper.getCounter());
    // Create logger
    m_logger = new Syslog("frame", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    // parse all request path
    parsePathInfo(pathInfo);

    // Chage source directory for keyimages
    if (m_imageQualifier.startsWith("r") && !"raw".equals(m_imageExtension))
    {
      // Non-raw key images are read from the processed directory and everything else from the
      // cache. For example, qualifier "r3" with extension "jpg" gives procDir()/O7_3.r3.jpg.
      m_imageFileName = procDir() + "/" + m_imageFileName;
    }
    else
    {
      m_imageFileName = cacheDir() + "/" + m_imageFileName;
    }
  }

  /**
   * Builds the frame from its parts
   * @param study      - study
   * @param objectName - object name
   * @param frame      - frame number
   * @param format     - output format
   * @param mode       - image mode
   * @param size       - image size as WIDTHxHEIGHT, may be null
   * @param ref        - report number for key images
   * @throws Exception
   */
  public Frame(String study, String objectName, int frame, Format format, Mode mode, String size, int ref) throws Exception
  {
    m_reprocess = false;
    // The study and object become path components, so they are checked as single plain segments
    // before any directory is resolved.
    if (!isPlainName(study) || !isPlainName(objectName))
      throw new Exception("Bad Frame Request");
    m_imageStudy = study;
    m_imageObject = objectName;
    m_imageFrame = "" + frame;
    m_nImageFrame = frame;
    m_imageNameFrame = m_imageObject + "_" + m_imageFrame;
    m_imageSize = "";
    m_nImageSizeX = 0;
    m_nImageSizeY = 0;
    if (size != null)
    {
      // A size such as "axb" makes setImageSize throw NumberFormatException, which leaves this
      // constructor unchanged.
      setImageSize(size);
    }

    // Only KeyImage appends ref. For example, KeyImage with ref 3 gives "r3", and the other modes
    // ignore ref.
    m_imageQualifier = mode == Mode.KeyImage ? (mode.getMode() + ref) : (mode.getMode());
    m_imageExtension = format.getFromat();

    m_pid = String.valueOf(Helper.getCounter());
    // Create logger
    m_logger = new Syslog("frame", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    m_logger.syslog(7, "Image Size for [" + m_imageObject + "]: [" + m_imageSize + "; " + m_nImageSizeX + "x" + m_nImageSizeY + "]");
    // Chage source directory for keyimages
    if (m_imageQualifier.startsWith("r") && !"raw".equals(m_imageExtension))
    {
      m_imageFileName = procDir() + "/" + m_imageNameFrame;
    }
    else
    {
      m_imageFileName = cacheDir() + "/" + m_imageNameFrame;
    }
    // Example: object O7, frame 3, size "512x512", KeyImage ref 3 and JPG give
    // <procDir>/O7_3.512x512r3.jpg. Without a size this becomes O7_3.r3.jpg, and Normal mode with
    // no size gives O7_3.jpg.
    if (!"".equals(m_imageSize))
    {
      m_imageFileName += "." + m_imageSize;
    }
    if (!"".equals(m_imageQualifier))
    {
      // A dot goes before the qualifier only when there is no size, because the size already
      // follows a dot and the qualifier is attached straight after it.
      m_imageFileName += ("".equals(m_imageSize)?".":"") + m_imageQualifier;
    }
    m_imageFileName += "." + m_imageExtension;
  }

  /**
   * doGet Constructor
   * @param pathInfo - frame request
   * @throws Exception
   */
  public Frame(String pathInfo) throws Exception
  {
    init(pathInfo, false);
  }

  /**
   * doGet Constructor
   * @param pathInfo - frame request
   * @param reproc   - flag for reprocessing an already cached image
   * @throws Exception
   */
  public Frame(String pathInfo, boolean reproc) throws Exception
  {
    init(pathInfo, reproc);
  }

  public String getImageFileName()
  {
    return m_imageFileName;
  }

  /**
   * A valid name is non-null, non-empty, not "." or "..", and contains no '/', '\\' or NUL
   * character, so it cannot leave the study directory.
   */
  private static boolean isPlainName(String name)
  {
    return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
        && name.indexOf('/') == -1 && name.indexOf('\\') == -1 && name.indexOf('\0') == -1;
  }

  /**
   * Stores the text unchanged and parses it only when it contains an 'x': "640x480" gives 640 and
   * 480. Without an 'x' the dimensions keep their previous values, and a non-numeric side throws
   * NumberFormatException.
   */
  void setImageSize(String size)
  {
    m_imageSize = size;
    int xpos = m_imageSize.indexOf("x");
    if (xpos != -1)
    {
      m_nImageSizeX = Integer.parseInt(m_imageSize.substring(0, xpos));
      m_nImageSizeY = Integer.parseInt(m_imageSize.substring(xpos + 1));
    }
  }

  /**
   * Expects study/object_frame[.size][qualifier].ext. Trace of "S1/O7_3.256x256r2.jpg": study
   * "S1", object "O7", frame 3, then the rest "256x256r2.jpg" splits into extension "jpg",
   * qualifier "r2" (the 'r' at index 7) and size "256x256".
   */
  void parsePathInfo(String pathInfo) throws Exception
  {
    try
    {
      String work = pathInfo;
      // Full object path

      // study
      int spos = work.indexOf("/");
      // The text is split at the first '/', so a path with no slash fails here and one with two
      // slashes fails the plain-name check below.
      m_imageStudy = work.substring(0, spos);
      work = work.substring(spos + 1);

      m_imageFileName = work;

      if (!isPlainName(m_imageStudy) || !isPlainName(m_imageFileName))
        throw new Exception("Bad Frame Request");

      // object
      int upos = work.indexOf("_");
      // The object ends at the first underscore. An object name that itself contains '_' leaves a
      // non-numeric frame, which fails parseInt.
      m_imageObject = work.substring(0, upos);
      work = work.substring(upos + 1);

      //frame
      int p1pos = work.indexOf(".");
      m_imageFrame = work.substring(0, p1pos);
      m_nImageFrame = Integer.parseInt(m_imageFrame);
      work = work.substring(p1pos + 1);
      m_imageNameFrame = m_imageObject + "_" + m_imageFrame;

      // extension
      int p2pos = work.indexOf(".");
      // With no second dot, as in "O7_3.jpg", only the extension is set, and the qualifier and
      // size stay "".
      if (p2pos == -1)
      {
        m_imageExtension = work;
      }
      else
      {
        m_imageExtension = work.substring(p2pos + 1);
        work = work.substring(0, p2pos);
        // qualifier follows the size
        int posR = -1;
        // A trailing w, t or r is a one-letter qualifier: "128x128t" gives qualifier "t" and size
        // "128x128". Otherwise the first 'r' starts a key-image qualifier that carries its report
        // number.
        if (work.endsWith("w") || work.endsWith("t") || work.endsWith("r"))
        {
          m_imageQualifier = work.substring(work.length() - 1);
          work = work.substring(0, work.length() - 1);
        }
        else if (-1 != (posR = work.indexOf("r")))
        {
          m_imageQualifier = work.substring(posR);
          work = work.substring(0, posR);
        }
        // The size may be empty here. For "O7_3.r2.jpg" the work text "r2" becomes qualifier "r2",
        // and setImageSize("") leaves both dimensions at 0.
        setImageSize(work);
      }
    }
    catch (Throwable th)
    {
      // Every failure, including index, number and plain-name errors, is logged with the raw path
      // at level 3 and replaced by one generic message.
      m_logger.syslog(3, "Bad Frame Request [" + pathInfo + "]");
      throw new Exception("Bad Frame Request");
    }
  }

  public String getImageQualifier()
  {
    return m_imageQualifier;
  }

  private static final String HERELOD_CFG_FILE = IMEnvBase.getEnv("CONF")+"/herelod.cfg";
  private static final String HERELOD_DEF_CFG_FILE = IMEnvBase.getEnv("DCVIEWER_HOME")+"/conf/herelod.cfg";
  private static final String NUM_FRAME_CHANNELS = "frameChannels";
  private static final int DEFAULT_NUM_FRAME_CHANNELS = 2;
  /**
   * A fair semaphore whose permit count is set by the static block when the class loads.
   */
  static Semaphore herelo_semaphore = null;

  // number of frame channels: configured file first, then the default config
  static
  {
    // Takes frameChannels from the CONF file first. If that file is missing, has no key or has a
    // non-numeric value, it tries the DCVIEWER_HOME default file, and if neither yields a number
    // it uses 2.
    boolean bFoundInConfig = false;
    int numFrameChannels = DEFAULT_NUM_FRAME_CHANNELS;
    if (new File(HERELOD_CFG_FILE).exists())
    {
      IMProperties herelodCfg = new IMProperties();
      herelodCfg.recRead(HERELOD_CFG_FILE);
      String frameChannelsStr = herelodCfg.getProperty(NUM_FRAME_CHANNELS);
      if (frameChannelsStr != null)
      {
        try
        {
          numFrameChannels = Integer.parseInt(frameChannelsStr);
          bFoundInConfig = true;
        }
        catch (NumberFormatException e)
        {
          numFrameChannels = DEFAULT_NUM_FRAME_CHANNELS;
        }
      }
    }
    if (!bFoundInConfig && new File(HERELOD_DEF_CFG_FILE).exists())
    {
      IMProperties herelodCfg = new IMProperties();
      herelodCfg.recRead(HERELOD_DEF_CFG_FILE);
      String frameChannelsStr = herelodCfg.getProperty(NUM_FRAME_CHANNELS);
      if (frameChannelsStr != null)
      {
        try
        {
          numFrameChannels = Integer.parseInt(frameChannelsStr);
          bFoundInConfig = true;
        }
        catch (NumberFormatException e)
        {
          numFrameChannels = DEFAULT_NUM_FRAME_CHANNELS;
        }
      }
    }
    // Fairness true means waiting threads get permits in arrival order.
    herelo_semaphore = new Semaphore(numFrameChannels, true);
  }

  /**
   * Looks for the .ima file in the processed directory. If it is absent but exists under
   * STUDY_DATA/<study>, it is moved across with Helper.renameTo and existence is checked again, so
   * a failed move still returns false.
   */
  boolean checkIma(String ima) throws IOException
  {
    String imaFile = procDir() + "/" + ima;
    File fIma = new File(imaFile);
    if (fIma.exists() == false)
    {
      //check is it exists into the old directory
      File fImaOld = new File(IMEnvBase.getEnv("STUDY_DATA") + "/" + m_imageStudy + "/" + ima);
      if (fImaOld.exists() == true)
        Helper.renameTo(fImaOld, fIma);
    }

    if (fIma.exists() == false)
      return false;
    return true;
  }
  /**
   * Works only for "r" qualifiers and returns true only when the process tool exits with 0. If no
   * .ima file is found and onDemandIma is set, it runs parserep.sh for the whole study and retries
   * once with onDemandIma false, so it recurses at most one level. Any throwable is rewrapped with
   * its message.
   */
  protected boolean makeReportImage(String srcImageFile, String outputFileName, boolean fromBlob, boolean onDemandIma) throws Exception
  {
    boolean bRet = false;
    try
    {
      if (m_imageQualifier.startsWith("r") == false)
        return bRet;

      int repNumber = 0;

      try
      {
        // The report number is the text after 'r'. "r" or a non-numeric tail leaves 0, so "r"
        // looks for O7_3.ima0 and "r2" looks for O7_3.ima2.
        repNumber = Integer.parseInt(m_imageQualifier.substring(1));
      }
      catch (Throwable e)
      {
      }

      String imaName = m_imageNameFrame + ".ima" + repNumber;
      String imaFile = procDir() + "/" + imaName;

      boolean bHasImaFile = checkIma(imaName);

      if (bHasImaFile == false)
      {
        // now use only file for this frame
        imaName = m_imageNameFrame + ".ima";
        // Falls back to the frame's .ima file that has no report suffix.
        imaFile = procDir() + "/" + imaName;

        bHasImaFile = checkIma(imaName);
      }

      if (bHasImaFile == true)
      {
        // arguments are passed directly, without a shell
        IMVector<String> cmd = new IMVector<String>();
        cmd.addAll(IMEnvBase.getEnv("DCVIEWER_HOME") + "/process", "-ima", imaFile, "-in", srcImageFile,
                "-out", outputFileName);
        if (m_imageSize.equals("") == false)
          cmd.addAll("-geom", m_imageSize);
        cmd.add("-jpgquality");
        if (m_imageQualifier.startsWith("t"))
          cmd.add(String.valueOf(IMEnvBase.getEnv("JPG_THUMBNAIL_QUALITY")));
        else
          cmd.add(String.valueOf(IMEnvBase.getEnv("IM_QUALITY")));

        // fromBlob is true when checkAndCreateImage found the frame in the study's initial blob.
        if (fromBlob)
          cmd.add("-blob");

        RunCommandResult cResult = Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
        if (cResult.getExitCode() == 0)
        {
          bRet = true;
        }
      }
      else
      {
        if (!onDemandIma)
          return bRet;

        Helper.DEBUG("Calling parserep to generate ima file(s) for " + m_imageStudy);
        Helper.runCommand(new String[]{IMEnvBase.getEnv("SR_HOME") + "/parserep.sh", "-S", m_imageStudy});

        // now try running this one more time
        // without generating ima files again
        return makeReportImage(srcImageFile, outputFileName, fromBlob, false);
      }
    }
    catch (Throwable th)
    {
      throw new Exception("makeReportImage :" + th.getMessage());
    }

    return bRet;
  }

  /**
   * Reprocess mode: a file written 2 minutes ago with 10 KB has elapsed 120000 < 300000, so it
   * returns false. File.lastModified and File.length give 0 for a missing file, so a missing
   * target always counts as needing work.
   */
  boolean needProcess(File f, boolean logCacheMiss)
  {
    if (m_reprocess)
    {
      long lastModified = f.lastModified();
      long fileSize = f.length();
      long elapsedTime = System.currentTimeMillis() - lastModified;
      boolean result = (lastModified == 0) || (elapsedTime > REPROCESS_LIMIT_MSEC) || (fileSize == 0);
      if (result && logCacheMiss)
      {
        m_logger.syslog(6, "Cache reprocess: " + f.getAbsolutePath() + " [last modified: " + lastModified + "; age: " + elapsedTime + " msec; limit: " + REPROCESS_LIMIT_MSEC + " msec; size: " + fileSize + "]");
      }
      return result;
    }
    else
    {
      // Outside reprocess mode, only a zero length triggers a build. That covers both a missing
      // file and an empty one.
      long fileSize = f.length();
      if (fileSize == 0)
      {
        if (logCacheMiss)
        {
          m_logger.syslog(6, "Cache miss: " + f.getAbsolutePath());
        }
        return true;
      }

      return false;
    }
  }

  /**
   * Key images try makeReportImage first, and the plain command runs only when that returns false.
   * Exceptions from makeReportImage propagate without the fallback, and a non-zero exit throws
   * with the command line and stderr.
   */
  void processImage(String sourceImageFileName, boolean fromBlob, boolean onDemandIma) throws Exception
  {

    boolean bMakeSimpleReport = false;
    if (m_imageQualifier.startsWith("r"))
      bMakeSimpleReport = !makeReportImage(sourceImageFileName, m_imageFileName, fromBlob, onDemandIma);
    if (!m_imageQualifier.startsWith("r") || bMakeSimpleReport)
    {
      // Process image
      IMVector<String> cmd = new IMVector<String>();
      cmd.addAll(IMEnvBase.getEnv("DCVIEWER_HOME") + "/process", "-in", sourceImageFileName);
      if (m_imageSize.length() > 0)
      {
        cmd.addAll("-geom", m_imageSize);
      }
      cmd.add("-jpgquality");
      if (m_imageQualifier.startsWith("t"))
        cmd.add(IMEnvBase.getEnv("JPG_THUMBNAIL_QUALITY"));
      else
        cmd.add(IMEnvBase.getEnv("IM_QUALITY"));

      cmd.addAll("-out", m_imageFileName);
      if (fromBlob)
        cmd.add("-blob");

      RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);//throws IOException
      if (res.getExitCode() != 0)
        throw new Exception(Helper.toString(cmd) + " -- " + res.getError().trim());
    }
  }

  public boolean checkAndCreateImage() throws Exception
  {
    return checkAndCreateImage(false);
  }

  /**
   * Returns false when the target is already usable, and true after it was built or was found
   * built while waiting for the lock. The lock name is the target path with '/' replaced by '_'.
   */
  public boolean checkAndCreateImage(boolean onDemandIma) throws Exception
  {
    File fTarget = new File(m_imageFileName);
    Helper.DEBUG("checkAndCreateImage running for:"+m_imageFileName);

    if (!needProcess(fTarget, true))
      return false;  // already processed

    m_logger.syslog(7, "checkAndCreate " + m_imageFileName);
    try
    {
      try (LockSimpleLocal lck = new LockSimpleLocal("_Frame_." + Helper.replace(m_imageFileName, "/", "_"), 5000))
      {
        m_logger.syslog(7, "checkAndCreate2 " + m_imageFileName);
        // The check is repeated under the lock because another caller may have produced the file
        // while this one waited.
        if (m_reprocess || !fTarget.exists() || fTarget.length() == 0)
        {
          // The default source is the frame's plain .ei4 file in the cache directory.
          String sourceImageFileName = cacheDir() + "/" + m_imageNameFrame + ".ei4";
          boolean bBlob = false;
          // try to find image into blob
          FileBlob fb = CacheStoreClient.getBlob(Repository.CACHE, m_imageStudy, "initial.erblb", null);
          // If the initial.erblb blob holds "<name>.t.ei4", the tool is pointed at the .ei4 name
          // with -blob, and no just-in-time creation happens.
          if (fb != null)
          {
            FileBlob.BlobEntry entry = fb.findBlobEntry(m_imageNameFrame + ".t.ei4");
            if (entry != null)
              bBlob = true;
          }
          if (!bBlob)
          {
            // Without a blob entry, only key images may be created here. For other requests this
            // exception is rewrapped by the outer catch.
            if (!m_imageQualifier.startsWith("r"))
              throw new Exception(" jit processing is only allowed for key images");// TODO - also allow for nonkey images!

            // lock the object while it is created
            String objectName = m_imageStudy + "/" + m_imageObject;

            // A second lock is keyed on study/object, so requests for the same object do not
            // trigger creation of the same source at the same time.
            try (LockSimpleLocal lckobj = new LockSimpleLocal("/_Frame_." + Helper.replace(objectName, "/", "_"), 1000))
            {
              String sourceImageFileNameIQ = cacheDir() + "/" + m_imageNameFrame + ".t.ei4";
              File sourceFile = new File(sourceImageFileNameIQ);
              if (!sourceFile.exists() || sourceFile.length() <= 0)
              {
                // Sends a ProcessDicom command for this study, object and frame to run at
                // Role.Registration, then requires the .t.ei4 file to exist with a non-zero
                // length.
                new ProcessDicom(m_imageStudy, m_imageObject, m_nImageFrame, "frame").runAt(Role.Registration);
                if (!sourceFile.exists() || sourceFile.length() == 0)
                  throw new Exception(" jit creation failed " + sourceImageFileName);
                String spaceSaverFullFileName = cacheDir() + "/" + m_imageNameFrame + ".f.ei4";
                File spaceSaverFullFile = new File(spaceSaverFullFileName);
                // An existing .f.ei4 is appended to the .t.ei4 (the stream is opened in append
                // mode) and then deleted, and the source switches to the .t.ei4. When the .t.ei4
                // already existed on entry, none of this runs and the source stays the plain .ei4
                // path.
                if (spaceSaverFullFile.exists() == true)
                {
                  try (BufferedOutputStream iqStream = new BufferedOutputStream(new FileOutputStream(sourceFile, true)))
                  {
                    Path fullStreamPath = spaceSaverFullFile.toPath();
                    Files.copy(fullStreamPath, iqStream);
                    Files.delete(fullStreamPath);
                    sourceImageFileName = sourceImageFileNameIQ;
                  }
                }
              }
            }
          }
          processImage(sourceImageFileName, bBlob, onDemandIma);
        }
      }
      return true;
    }
    catch (TimeoutException e)
    {
      // A TimeoutException is rethrown unchanged so callers can tell it apart. Every other
      // throwable is wrapped with the target file name.
      throw e;
    }
    catch (Throwable th)
    {
      throw new Exception("checkAndCreateImage " + m_imageFileName + ": " + th.getMessage());
    }
  }

  private short get_short_LE(byte[] buffer, int offset)
  {
    // Reads two bytes, low byte first, as a signed short: bytes 0x00 0x02 give 512, and 0x00 0x80
    // give -32768.
    return (short) (((buffer[offset+1] & 0xff) <<8) | (buffer[offset] & 0xff) );
  }

  private void put_float_LE(byte[] buffer, int offset, float f)
  {
    // Writes the IEEE-754 bits of f into four bytes at offset, least significant byte first.
    int intBits =  Float.floatToIntBits(f);
    buffer[offset+3] = (byte) (intBits >> 24);
    buffer[offset+2] = (byte) (intBits >> 16);
    buffer[offset+1] = (byte) (intBits >> 8);
    buffer[offset+0] = (byte) (intBits);
  }
  private static int MAXORDER = 5;
  /**
   * Returns the largest m ≤ MAXORDER with 2^m no more than half of each side. For 512x100 this is
   * 5 (32 ≤ 50); for 100x40 it is 4, because 32 > 20 but 16 ≤ 20.
   */
  private int getMaxOrder(int xsize,int ysize)
  {
    int m = MAXORDER;
    while ((1<<m) > xsize/2 || (1<<m) > ysize/2) m--;
    return m;
  }

  /**
   * Keeps the factor below the maximum order. For 100x40 the max order is 4, so a factor of 5
   * becomes 3.
   */
  private int maximizeFactor(int xsize,int ysize,int factor)
  {
    int maxorder = getMaxOrder(xsize,ysize);
    if (factor >= maxorder) factor = maxorder-1;
    return factor;
  }

  private int factorize(int size, int factor)
  {
    // Rounds size / 2^factor up: 513 with factor 2 gives (513+3)>>2 = 129.
    return (size+(1<<factor)-1)>>factor;
  }

  /**
   * val holds {width, height, result}. It halves both sides until the width fits reqSize (while
   * the height is above 16), then until the height fits. The count of halvings, clamped by
   * maximizeFactor, replaces val[2], and val[0..1] become the rounded-up reduced sizes. Example:
   * 2048x1536 with reqSize 512 halves twice, giving {512, 384, 2}.
   */
  private void getBestFactor(int reqSize, int[] val)
  {
    int nReqWidth = val[0];
    int nReqHeight = val[1];
    val[2] = 2;     // 2 signals a Residual image
    int nRecFactor = 0;

    while ((nReqWidth > reqSize) && (nReqHeight > 16))
    {
      nReqWidth >>= 1;
      nReqHeight >>= 1;
      nRecFactor++;
    }
    while ((nReqHeight > reqSize) && (nReqWidth > 16))
    {
      nReqWidth >>= 1;
      nReqHeight >>= 1;
      nRecFactor++;
    }

    if (nRecFactor > 0)
    {
      nRecFactor = maximizeFactor(val[0], val[1], nRecFactor);
      val[0] = factorize(val[0], nRecFactor);
      val[1] = factorize(val[1], nRecFactor);
      val[2] = nRecFactor;
    }
  }

  /**
   * Reads "<name>.<ext>" from full.erblb. If that entry is missing, an "ei4" request falls back to
   * the cw4 entry, with a 24-byte prefix to add, and any other request falls back to the ei4
   * entry, with that prefix to trim. The result is the output header plus a payload cut to the
   * computed budget.
   */
  public byte[] getCW4StreamFromBlob() throws Exception
  {
    Helper.DEBUG("getCW4StreamFromBlob running for:" + m_imageFileName);
    FileBlob fb = CacheStoreClient.getBlob(Repository.CACHE, m_imageStudy, "full.erblb", null);
    if (fb == null)
    {
      Helper.DEBUG("getCW4StreamFromBlob: blob not found " + m_imageFileName);
      throw new Exception("getCW4StreamFromBlob: blob not found");
    }

    long needBytes = 0;
    int retSize = 0;
    byte[] ret = null;
    try
    {
      boolean addDescriptorHeader = false;
      boolean trimDescriptorHeader = false;
      FileBlob.BlobEntry entry = null;
      String entryExtension = m_imageExtension;
      entry = fb.findBlobEntry(m_imageNameFrame + "." + entryExtension);
      if (entry == null)
      {
        if (m_imageExtension.equals("ei4"))
        {
          entryExtension = "cw4";
          addDescriptorHeader = true;
        }
        else
        {
          entryExtension = "ei4";
          trimDescriptorHeader = true;
        }
        entry = fb.findBlobEntry(m_imageNameFrame + "." + entryExtension);
      }
      if (entry == null)
      {
        Helper.DEBUG("getCW4StreamFromBlob: blob entry not found " + m_imageFileName);
        throw new Exception("getCW4StreamFromBlob: blob entry not found");
      }
      boolean readingEI4 = entryExtension.equals("ei4");
      int streamSize = fb.getEntrySize(entry);
      // The readable part must hold at least the 16-byte header, plus the 24-byte prefix when the
      // entry is ei4. Shorter entries are rejected before any header bytes are read.
      int readHeaderSize = 16;
      if (readingEI4)
        readHeaderSize += 24; // 0x0020 0x0032 (OF) + 8 bytes
      if (streamSize < readHeaderSize)
      {
        fb.closeFile();
        Helper.DEBUG("getCW4StreamFromBlob: blob entry too short " + m_imageFileName);
        throw new Exception("getCW4StreamFromBlob: blob entry too short");
      }
      byte gwav4header[] = new byte[16];
      fb.readEntryIntoBuffer(entry, readingEI4 ? 24 : 0, gwav4header, 0, 16);
      // Header fields: byte 4, byte 5, then width and height as little-endian shorts at offsets 6
      // and 8.
      int Bpp = (int) gwav4header[4];
      int bpp = (int) gwav4header[5];
      int width = get_short_LE(gwav4header, 6);
      int height = get_short_LE(gwav4header, 8);

      int wantSize = m_nImageSizeX; // should aways be on
      // view should be the width/height no bigger than factor 2 than wantSize

      int vals[] = new int[3];

      vals[0] = width;
      vals[1] = height;
      getBestFactor(wantSize, vals);
      // When byte 4 is 3, three times byte 5 is passed as the bit depth. The window ranges are
      // both 1, so GetViewBitsScale returns bits/8. For a 512x384 view at 12 bits, this gives (1 +
      // 2^0.6) * 8192 * 1.5, about 30,900 bytes.
      needBytes = CalcCmpIQSize(vals[0], vals[1], Bpp == 3 ? 3 * bpp : bpp, 1, vals[0], vals[1], 1);

      // The budget never exceeds the payload the entry actually holds after its headers.
      if (needBytes > streamSize - readHeaderSize)
      {
        needBytes = streamSize - readHeaderSize;
      }
      int outHeaderSize = 16;
      boolean returningEI4 = m_imageExtension.equals("ei4");
      if (returningEI4)
        outHeaderSize += 24; // 0x0020 0x0032 (OF) + 8 bytes
      retSize = (int) needBytes + outHeaderSize;
      ret = new byte[retSize];
      int entryOffset = 0;
      int retOffset = 0;
      // For ei4 output, the 24-byte prefix is copied from an ei4 entry. When it comes from a cw4
      // entry, the first 24 bytes of the new array stay zero.
      if (returningEI4)
      {
        if (!addDescriptorHeader)
        {
          fb.readEntryIntoBuffer(entry, 0, ret, 0, 24);
          entryOffset = 24;
        }
        retOffset = 24;
      }
      else
      {
        if (trimDescriptorHeader)
        {
          entryOffset = 24;
        }
      }
      // Copies the 16-byte header plus the payload from entryOffset to retOffset. The +16 matches
      // the 16 bytes included in outHeaderSize, so the array is filled exactly.
      fb.readEntryIntoBuffer(entry, entryOffset, ret, retOffset, (int)needBytes + 16);
    }
    finally
    {
      // Closes the blob on every path, including failures after the entry lookup.
      fb.closeFile();
    }
    Helper.DEBUG("getCW4StreamFromBlob: served " + needBytes + " bytes (" + retSize + " bytes total) " + m_imageFileName);
    return ret;
  }
  float m_fImageStreamMinImageRatio = 8.0f;
  /**
   * Base compressed size, 8192 bytes, reached by views at or below the minimum resolution.
   */
  int m_nImageStreamBaseFileSize = 8*1024;
  /**
   * Squared in CalcCmpIQSize to give a floor of 65536 pixels.
   */
  int m_nImageStreamMinResolution = 256;
  float m_fImageStreamLinearSizeFactor = 1.0f ;
  float m_fImageStreamExponentSizeFactor = 0.60f;
  /**
   * Returns bits/8, scaled by the ratio of the full window to the view window and capped at 4. For
   * 12 bits, a full range of 4096 and a view range of 512, this gives 1.5 * min(4, 8) = 6. A zero
   * full range, or a view range at least as wide as the full range, returns the unscaled factor.
   */
  float GetViewBitsScale(int imgW,int imgH,int bitsPerPixel,
                         int fullWLRange,
                         int viewWLRange)
  {
    // a window range that is as large as the current range is a constant 8 bits FullWLRange
    // a WL that is smaller than the current range is a constant 8 bits FullWLRange
    float dBitFactor = ((float)bitsPerPixel) / 8.0f;
    float dFullRangeWindow = (float)fullWLRange;
    float dMinTileWindow = (float) viewWLRange;

    if (dFullRangeWindow == 0.0f)
      return dBitFactor; // damn bits are messed up
    if (dMinTileWindow >= dFullRangeWindow)
    {
      //have to assume becuase this view is small that the max window of it
      //the view that has the smallest window range will be the one that has the best contrast
      // so it will end up needing the biggest file so we can just them their window range
      //the assumtion is here (that the resulting file size example above) if their window were larger,
      // their file size would be smaller
      return dBitFactor;
    }
    else
    {
      // get multiplier based on the amount
      return dBitFactor * Math.min(4.0f, (dFullRangeWindow / dMinTileWindow));
    }
  }

  // make sure any bit stream this generates fits in BasePacketFileSize * GetViewBitsScale

  int CalcCmpIQSize(int imgW,int imgH,int bitsPerPixel,
                    int fullWLRange,
                    int viewW,int viewH,
                    int viewWLRange)
  {
    // Views smaller than 256x256 are raised to 65536 pixels, so the ratio is 1 and the power term
    // is 0, which leaves 8192 * bitFactor.
    int nBaseCompSize = m_nImageStreamBaseFileSize;
    int nMinSize = m_nImageStreamMinResolution;//256
    nMinSize *=  nMinSize;
    float fFactor = m_fImageStreamExponentSizeFactor;
    float fLinearFactor = m_fImageStreamLinearSizeFactor;
    int nViewSize = Math.max(nMinSize,  viewW * viewH);//	nMinSize=256*256=65536, 2000pix
    float fBitFactor = GetViewBitsScale( imgW, imgH, bitsPerPixel, //12,1,1
            fullWLRange,
            viewWLRange);
    // The size is (1 + (pixels/65536 − 1)^0.6 * 1.0) * 8192 * bitFactor, truncated to an int. For
    // 196608 pixels the ratio 3 gives 2^0.6 ≈ 1.516.
    int nBaseSize = (int)((1.0+Math.pow( (float)nViewSize / (float)nMinSize-1.0f,fFactor) * fLinearFactor) * nBaseCompSize * fBitFactor);
    return nBaseSize;
  }

}
