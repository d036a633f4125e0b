/*
 * Builds one binary stream of a study's thumbnails and processed objects, and keeps an optional
 * per-study blob file that packs the same files into a single record list. writeTo queries the
 * database, wraps each file in a FileReaderObj and hands it to a QueueManager. Its pool of
 * FileReaderThreads reads each file, or first creates it through ProcFileCreator or
 * ThumbFileCreator, while one PushingQueue thread writes header and bytes to the output in the
 * order the jobs were added. When the blob is enabled, readBlob loads the blob and its index into
 * blobMap under a file lock, and readers take matching bytes from the shared blobBuffer. If a file
 * had to come from disk instead, writeBlob rewrites the whole blob through the same writeTo path
 * with Target.BLOB. Static helpers append records or deletion markers to the blob and write the
 * stream to a per-study cache file.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.store.BasicDbConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomParser;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.types.number.IMTypeATNM;
import mellevex.util.Helper;
import mellevex.util.LockLocal;
import mellevex.util.RunCommandResult;
import mellevex.util.ViewerCapabilitiesHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.http.HttpServletRequest;

public class Herpa {

  /**
   * Numbers the debug log files, so each writeTo call with debugging on gets its own
   * /tmp/HerpaDebugN.log; the counter is static and shared by all instances.
   */
  private static int DEBUGCNT = 0;
  /**
   * Opened anew by each writeTo call only when DO_DEBUG is set and null otherwise; doDebug returns
   * early without DO_DEBUG, so the null writer is never written to.
   */
  private BufferedWriter m_debugWriter = null;
  private static final String HERPA_CONF = IMEnv.ENV_CONF+"/herpa.cfg";
  /**
   * Only the exact value "true" under doDebug in herpa.cfg turns debugging on; anything else,
   * including "TRUE", leaves it off.
   */
  private final boolean DO_DEBUG = "true".equals(
      IMEnv.getConfigProperty(HERPA_CONF, "doDebug", "false")
      );
  /**
   * Number of reader threads each QueueManager starts; like the two buffer sizes below, the value
   * may carry a k or M suffix, which getIntFromCfg resolves.
   */
  private final int THREAD_LIMIT = getIntFromCfg( "thread_limit", 4 );
  private final int m_outputBufferSize = getIntFromCfg( "buffer_size", 65536 );
  /**
   * Buffer for the BufferedOutputStream when writing the blob; the default 4194304 is 4M
   * (4*1024*1024), while other targets use m_outputBufferSize.
   */
  private final int m_blobBufferSize = getIntFromCfg( "blob_buffer_size", 4194304 );
  /**
   * Read once when the class loads, so a changed useBlob setting takes effect only after a
   * restart; every blob method returns early when it is false.
   */
  private static boolean m_useBlob =
      "true".equals(IMEnv.getConfigProperty(HERPA_CONF, "useBlob", "false"));

  /**
   * Parsed once at class load from the herpaTag key; getTagType uses it to decide whether ids
   * carry a tag part.
   */
  public static final TagMode m_tagMode = TagMode.fromConf();

  private static final String HERPATAG = "herpaTag";

  /**
   * Capability name that the viewer must report with a nonzero version before any tagging happens.
   */
  public static final String CACHETAG = "CacheTag";

  /**
   * ON tags every request, OFF none, and ONREQUEST only those that pass imagetag=on.
   */
  private enum TagMode {
    ON,OFF,ONREQUEST;

    /**
     * valueOf is case-sensitive, so a value such as "on" fails, is logged as invalid and falls
     * back to ON, as does any other unknown value.
     */
    static TagMode fromConf() {
      String val =
          IMEnv.getConfigProperty(HERPA_CONF, HERPATAG, ON.name());
      try {
        return valueOf(val);
      } catch (Throwable th) {
        Helper.ERRORLOG("Invalid value \"" + val + "\" for " + HERPATAG + " in " + HERPA_CONF );
        return ON;
      }
    }
}

  /**
   * OBJECT makes ids carry a "-t" checksum part from getTagPart and adds the TAGFIELDS columns to
   * the queries; NONE leaves ids plain.
   */
  public enum TagType {
    NONE, OBJECT, IMAGE;

    /**
     * The first matching rule decides: capability version 0 gives NONE, OFF gives NONE, and
     * ONREQUEST without imagetag=on gives NONE; every other path reaches the final return, so only
     * NONE or OBJECT is ever returned.
     */
    public static TagType getTagType( HttpServletRequest request ) {
      if ( 0 == new ViewerCapabilitiesHandler(request).getCapabilityVersion(CACHETAG) ) {
        return NONE;
      }
      switch( m_tagMode ) {
      case OFF:
        return NONE;
      case ONREQUEST:
        // Without imagetag=on the request gets no tag; with it there is no break, so control falls
        // into the ON case and the method returns OBJECT.
        if ( ! "on".equals( request.getParameter("imagetag")) ) {
          return NONE;
        }
      case ON:
        break;
        default:
          return NONE;
      }
      return OBJECT;
    }
  }

  /**
   * Called by FileReaderObj.getTargetFile when the file is missing or empty, after which the
   * lookup is tried exactly once more.
   */
  private interface FileCreator {
    public void createFile();
  }

  public static boolean useBlob() {
    return m_useBlob;
  }

  /**
   * Missing keys and any parse failure yield def, the latter after logging; a trailing k
   * multiplies by 1024 and a trailing M by 1048576, so "64k" gives 65536 and "4M" gives 4194304,
   * while other suffixes fail in parseInt.
   */
  private int getIntFromCfg(String var, int def) {
    String res = IMEnv.getConfigProperty(HERPA_CONF, var);
    if ( res != null ) {
      try {
        int mul = 1;
        if ( res.endsWith("k") ) {
          mul = 1024;
          res = res.substring(0, res.length()-1);
        } else if ( res.endsWith("M") ) {
          mul = 1024*1024;
          res = res.substring(0, res.length()-1);
        }
        return mul*Integer.parseInt(res);
      } catch (Throwable th) {
        Helper.defaultCatch(th);
        return def;
      }
    }
    return def;
  }

  /**
   * Formats the time of day as HH:mm:ss.mmm in the default time zone for debug lines; any failure
   * yields an empty string instead of an exception.
   */
  private static String longToTime(long lDate) {
    try {
        Date dDate = new Date(lDate);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(dDate);
        StringBuffer strDate = new StringBuffer();
        strDate.append(Helper.getIntWithZeros(cal.get(Calendar.HOUR_OF_DAY), 2)).append(":");
        strDate.append(Helper.getIntWithZeros(cal.get(Calendar.MINUTE), 2)).append(":");
        strDate.append(Helper.getIntWithZeros(cal.get(Calendar.SECOND), 2)).append(".");
        strDate.append(Helper.getIntWithZeros(cal.get(Calendar.MILLISECOND), 3));
        return strDate.toString();
    }
    catch (Throwable th) {
        return "";
    }
}

  /**
   * Removes the "-t<hex>" part that getTagPart inserts: "obj-t1a2b_3" becomes "obj_3", and with no
   * underscore after the tag, "obj-t1a2b" becomes "obj". Only the first "-t" is looked at, so a
   * name containing "-t" earlier is cut at that point.
   */
  public static String stripTag( String pathInfo ) {
    int p1 = pathInfo.indexOf("-t"); // like in foldername-t1234_NNN
    if ( 0 <= p1 ) {
      int p2 = pathInfo.indexOf('_', p1 );
      if ( p2 < 0 ) {
        return pathInfo.substring(0, p1); // no need to append the whole garbage
      }
      return pathInfo.substring(0, p1) + pathInfo.substring(p2);
    }
    return pathInfo;
  }

  /**
   * Synchronized because reader threads, the pushing thread and the calling thread all write to
   * the one debug writer.
   */
  synchronized void doDebug( String id, String msg ) {
    if ( ! DO_DEBUG ) {
      return;
    }
    try {
    m_debugWriter.write("\n" + longToTime(System.currentTimeMillis()) + " : " + ( id == null ? "" : (id+" : ")  ) + msg );
    } catch( IOException e ) {
      Helper.defaultCatch(e);
    }
  }

  /**
   * Per-instance counter that gives each reader thread its debug id.
   */
  private int FRTCNT = 0;

  /**
   * Creates a processed object by parsing the study's DICOM file and moving the result into the
   * processed area. Failures are logged, not thrown, so getTargetFile's retry then finds no file
   * and the record goes out with zero length. The parser is cleaned up on every path.
   */
  private class ProcFileCreator implements FileCreator {
    private final String m_study;
    private final String m_fname;

    ProcFileCreator(String study, String fname) {
      m_study = study;
      m_fname = fname;
    }

    public void createFile() {
      DicomParser parser = new DicomParser(m_study, m_fname);
      try {
        if ( parser.parse(true, "herpa") ) {
          DicomFile dicomFile = DicomFile.createDicomFile(parser);
          Helper.INFOLOG("Calling dicomFile.moveTemp2Processed( " + m_study + "," + m_fname + " )");
          dicomFile.moveTemp2Processed(true);
        } else {
          Helper.ERRORLOG("Herpa", "Processing "+m_fname+" in "+m_study+" failed");
        }
      } catch (Throwable  e) {
        Helper.ERRORLOG("Herpa", "Processing "+m_fname+" in "+m_study+" failed: "+Helper.throwable2String(e));
        // ignore it...
      } finally {
        parser.cleanup();
      }
    }
  }

  /**
   * Creates a thumbnail under its tagless name through Frame; exceptions are swallowed, so a
   * failed creation surfaces only as the FileNotFoundException of the following retry.
   */
  private class ThumbFileCreator implements FileCreator {
    private final String m_thumbName;

    ThumbFileCreator(String thumbName) {
      m_thumbName = thumbName;
    }

    public void createFile() {
      try {
        (new Frame(m_thumbName)).checkAndCreateImage();
      } catch (Exception e) {
        Helper.defaultCatch(e);
        // ignore
      }
    }
  }

  /**
   * Worker that moves jobs from the shared idle queue to the active queue and runs them; several
   * of these run at once under one QueueManager.
   */
  private class FileReaderThread extends Thread {
    private final IdleQueue m_idleQueue;
    private final Queue<FileReaderObj> m_activeQueue;
    private final String m_frt_id;

    public FileReaderThread( IdleQueue idleQueue, Queue<FileReaderObj> activeQueue ) {
      m_idleQueue = idleQueue;
      m_activeQueue = activeQueue;
      m_frt_id = " Thread #" + FRTCNT++;
    }

    /**
     * Taking a job from the idle queue and appending it to the active queue happen in one block
     * under the idle queue's monitor, so the active queue keeps the order in which jobs were
     * taken. The job itself runs outside that lock, so readers work in parallel. The thread
     * returns only once the queue is marked finished and is empty.
     */
    public void run() {
      FileReaderObj currentObj = null;
      while ( true ) {
        synchronized (m_idleQueue) {
          // Loops until a job is taken or the queue is both finished and empty; rechecking after
          // every wake-up covers wake-ups that bring no job.
          while ( null == currentObj) {
            currentObj = m_idleQueue.poll();
            if ( currentObj != null ) {
              break;
            }
            if ( m_idleQueue.isFinished() && m_idleQueue.isEmpty() ) {
              Herpa.this.doDebug(m_frt_id, "Terminating (m_idleQueue.isFinished()=" + m_idleQueue.isFinished() + ", m_idleQueue.isEmpty()=" + m_idleQueue.isEmpty()+")" );
              return;
            }
            try {
              Herpa.this.doDebug(m_frt_id, "Waiting for idleQueue");
              // Woken by addJob's notify for a new job or by finish's notifyAll.
              m_idleQueue.wait();
            } catch ( InterruptedException e ) {
              Helper.defaultCatch(e);
            }
          }
          // Queued before reading, so the pushing thread can take it in order; pushToStream then
          // blocks until run marks the job ready.
          m_activeQueue.add(currentObj);
        }
        Herpa.this.doDebug(m_frt_id, "Running " + currentObj.m_fro_id);
        currentObj.run();
        // The add above sends no notify, so a pushing thread asleep on an empty active queue wakes
        // only here, after a job has finished running, or through stopWaiting.
        synchronized( m_activeQueue ) {
          m_activeQueue.notify();
          Herpa.this.doDebug(m_frt_id, "Notified activeQueue ");
        }
        currentObj = null;
      }
    }
  }

  /**
   * Per-instance counter that gives each reader job its debug id.
   */
  private int FROCNT = 0;

  /**
   * Thumbnail job that tries the thumbnail modes in order, remembers which file it found, and can
   * cap or shorten the number of bytes sent.
   */
  private class ThumbnailReaderObj extends FileReaderObj {

    /**
     * Priority order of the thumbnail files to try; the first mode also names the file looked up
     * in the blob.
     */
    protected final ThumbnailMode[] m_thumbnailModes;
    /**
     * When set, only the mode's header bytes are sent, as used for non-relevant frames in part
     * mode 1.
     */
    protected final boolean m_limitThumbLen;
    /**
     * Byte cap for a full thumbnail, from getThumbSizeLimit.
     */
    protected final int m_thumbSizeLimit;

    /**
     * Used to form the final filename
     */
    protected final String m_szFname;
    /**
     * For Herpa serialization. Filename => bytelength(filename)+filename
     */
    protected final String m_szThumbName;

    /**
     * Used to keep track, which type was actually served => header
     */
    protected ThumbnailMode m_actualThumbnailMode;

    /**
     * m_actualFile starts as the first mode's file, so FileReaderObj.run can look the thumbnail up
     * in the blob by that name before touching the disk.
     */
    ThumbnailReaderObj( ThumbnailMode[] thumbnailModes, String szFname, String szThumbName, boolean limitThumbLen, FileCreator creator, Target target, Source sourcePriority, int thumbSizeLimit ) {
      super(creator, target, sourcePriority);
      m_limitThumbLen = limitThumbLen;
      m_szFname = szFname;
      m_szThumbName = szThumbName;
      m_thumbnailModes = thumbnailModes;
      m_actualFile = getFile(thumbnailModes[0]);
      m_thumbSizeLimit = thumbSizeLimit;
    }

    private File getFile( ThumbnailMode mode ) {
      return new File( m_szFname + mode.getExt() );
    }

    /**
     * Takes the first existing, non-empty file in mode order and records it and its mode.
     * Header-only jobs fix m_length to the header length (10 for CW1, 16 for CW3). Otherwise a
     * file above the cap is cut to it: with a limit of 4096 and a 6000-byte file, m_length becomes
     * 4096 and run reads only the first 4096 bytes. When no file is found it throws
     * FileNotFoundException, which lets getTargetFile call the creator.
     */
    @Override
    protected TargetFileResult _getTFR() throws IOException {
      for ( ThumbnailMode tm : m_thumbnailModes ) {
        try {
          File f = getFile( tm );
          TargetFileResult res = _getTFR( f );
          m_actualFile = f;
          m_actualThumbnailMode = tm;
          if ( m_limitThumbLen ) {
            // only the header of the thumbnail is sent
            m_length = tm.getHeaderLength();
          } else {
            // A negative m_length means no length has been fixed yet, so the cap applies only when
            // nothing else has set one.
            if ( res.m_length > m_thumbSizeLimit && m_length < 0 ) {
              // no fixed length yet, thumb too large, really need to limit this...
              m_length = m_thumbSizeLimit;
            }
          }
          return res;
        } catch( FileNotFoundException e ) {
          // swallow and try next
        }
      }
      throw new FileNotFoundException();
    }

    /**
     * Record header: a 4-byte little-endian byte count of the name, then the name (delta-encoded
     * against the previous name when enabled, raw otherwise), then a 4-byte data length, or 0 when
     * reading failed. The name is the tagged thumb name plus the extension of the mode actually
     * found. The count always gives the raw name length, even when the name itself is written in
     * delta form.
     */
    @Override
    protected void pushHeader(OutputStream outStream) throws IOException {
      final String pushName = m_szThumbName + m_actualThumbnailMode.getExt();
      outStream.write(intToLittleEndian(pushName.getBytes().length));
      if ( Herpa.this.m_bEncodeThumbNames ) {
        streamStringDelta(outStream, pushName.getBytes());
      }
      else {
        outStream.write(pushName.getBytes());
      }
      if ( m_buffer != null ) {
        // The +2 covers the zero short written next, which the receiver counts as part of the
        // payload before the m_length data bytes.
        outStream.write(intToLittleEndian(m_length+2)); // += 2 for the following short
        outStream.write(shortToLittleEndian((short) ( 0 )));
      } else {
        outStream.write(intToLittleEndian(0));
      }
    }
  }


  /**
   * Job for processed objects, and for single DICOM files added through addSingleFile; its header
   * carries a one-character type code and the object's id name.
   */
  private class ProcFileReaderObj extends FileReaderObj {
    private final char m_type;
    private final String m_idname;

    ProcFileReaderObj(File file, char type, String idname, FileCreator creator, Target target, Source sourcePriority) {
      super(creator, target, sourcePriority);
      m_actualFile = file;
      m_type = type;
      m_idname = idname;
    }

    /**
     * Header: one byte from the type char, a 4-byte little-endian length taken from
     * idname.length(), the name bytes, and a 4-byte data length, or 0 when reading failed.
     */
    @Override
    protected void pushHeader(OutputStream outStream ) throws IOException {
      outStream.write(m_type);
      outStream.write(intToLittleEndian(m_idname.length()));
      outStream.write(m_idname.getBytes());
      if ( m_buffer != null ) {
        outStream.write(intToLittleEndian(m_length));
      } else {
        outStream.write(intToLittleEndian(0));
      }
    }

    /**
     * With a temporary directory set by applyChangesFrom, the convert tool writes a changed copy
     * there, with --pbr-file unless the object is itself a PbR file and with --coerce when a
     * coercion file exists. That copy is read instead of the processed file, and the creator is
     * not consulted. A nonzero exit code becomes FileNotFoundException, which run catches, so the
     * object is pushed with zero length.
     */
    @Override
    protected TargetFileResult getTargetFile() throws IOException {
      if ( m_blTempDir != null ) {
        // apply the changes on the fly to a temporary copy
        File tempfile = new File( m_blTempDir, m_actualFile.getName() );
        Vector<String> convertCmd = new Vector<String>();
        convertCmd.add(IMEnvBase.getEnv("UTILS_HOME") + "/bin/convert");
        if ( m_blPbrFile != null && ! m_actualFile.getName().startsWith("PbR.") ) {
          convertCmd.add("--pbr-file");
          convertCmd.add(m_blPbrFile.getAbsolutePath());
        }
        if ( m_blCoercionFile != null ) {
          convertCmd.add("--coerce");
          convertCmd.add(m_blCoercionFile.getAbsolutePath());
        }
        convertCmd.add(m_actualFile.getAbsolutePath());
        convertCmd.add(tempfile.getAbsolutePath());
        final RunCommandResult res = Helper.runCommandEx(convertCmd.toArray(new String[convertCmd.size()]), null);
        if ( res.getExitCode() != 0 ) {
          throw new FileNotFoundException("Could not apply changes to processed object");
        }
        return super._getTFR(tempfile);
      }
      return super.getTargetFile();
    }

    @Override
    protected TargetFileResult _getTFR() throws IOException {
      return _getTFR( m_actualFile );
    }
  }

  /**
   * An opened file with its length; the caller reads from it and closes it.
   */
  private class TargetFileResult {
    public final RandomAccessFile m_raf;
    public final long m_length;

    TargetFileResult( RandomAccessFile raf, long length ) {
      m_raf = raf;
      m_length = length;
    }
  }

  /**
   * HERPA writes stream records with type headers; BLOB writes blob records (name, size, bytes)
   * and also makes run delete the disk file once read.
   */
  enum Target {
    HERPA,
    BLOB
  }

  /**
   * FILE always reads from disk; BLOBENTRY takes bytes from the loaded blob when an entry exists
   * and flags a blob rewrite when it had to read from disk instead.
   */
  enum Source {
    FILE,
    BLOBENTRY
  }

  /**
   * One file to deliver. run fills m_buffer with the file's bytes, or points it into the shared
   * blobBuffer at an offset, then marks the job ready; pushToStream waits for that and writes the
   * record. A null m_buffer means the read failed and gives a zero-length record.
   */
  private abstract class FileReaderObj {

    public final String m_fro_id;

    protected File m_actualFile;
    /**
     * Stays -1 until set; a subclass may set it before run to force a length, and run then keeps
     * it.
     */
    protected int m_length = -1; // archiving algorithm might force to a fixed length
    /**
     * Either a buffer owned by this job or the shared blobBuffer, in which case offset marks where
     * this file's bytes start.
     */
    protected ByteBuffer m_buffer;
    protected int offset = 0;
    /**
     * Guarded by this object's monitor; set once by run, read by pushToStream.
     */
    private boolean m_ready2Push = false;
    protected Target m_target;
    protected Source m_sourcePriority;
    private FileCreator m_creator;

    abstract protected void pushHeader(OutputStream outStream) throws IOException;

    /**
     * Blob record: a 2-byte little-endian name length, the name bytes, a 4-byte little-endian size
     * and the data. This is the layout readBlobEntry parses, with size 0 when reading failed. Only
     * the file's name is stored, without its directory.
     */
    protected void pushBlobEntry(OutputStream outStream) throws IOException {
      final String fname = m_actualFile == null ? m_actualFile.getName() : m_actualFile.getName();
      outStream.write(shortToLittleEndian((short) fname.length()));
      outStream.write(fname.getBytes());
      if ( m_buffer != null ) {
        outStream.write(intToLittleEndian(m_length));
        outStream.write(m_buffer.array(), offset, m_length);
      } else {
        outStream.write(intToLittleEndian(0));
      }
    }

    FileReaderObj(FileCreator creator, Target target, Source sourcePriority) {
      m_fro_id = "  Reader #" + FROCNT++;
      m_creator = creator;
      m_target = target;
      m_sourcePriority = sourcePriority;
    }

    /**
     * Locates the file to read and throws FileNotFoundException when it is missing or empty.
     */
    protected abstract TargetFileResult _getTFR() throws IOException ;

    /**
     * An empty file counts as missing, so it gets regenerated by the creator; the file is closed
     * before throwing so no handle leaks.
     */
    protected TargetFileResult _getTFR( File file ) throws IOException {
      RandomAccessFile raf = new RandomAccessFile(file, "r");
      long length = raf.length();
      if ( length == 0 ) {
        raf.close();
        throw new FileNotFoundException();
      }
      return new TargetFileResult( raf, length );
    }

    /**
     * A missing file triggers the creator once and a second lookup; if that also fails, or there
     * is no creator, the FileNotFoundException propagates to run.
     */
    protected TargetFileResult getTargetFile() throws IOException {
      try {
        return _getTFR();
      } catch( FileNotFoundException fnfe ) {
        if ( m_creator == null ) {
          throw fnfe;
        }
        m_creator.createFile();
        return _getTFR();
      }
    }

    /**
     * The blob is consulted by file name only when the source priority is BLOBENTRY; otherwise, or
     * when no entry exists, the file is read from disk. Any Exception, such as a missing file
     * after creation, clears m_buffer so the record is sent with zero length. The job is marked
     * ready after every Exception as well, so pushToStream is released.
     */
    public void run() {
      try {
        String fname;
        Herpa.this.doDebug(m_fro_id, "Starting");
        fname = m_actualFile.getName();
        final BlobEntry be = findBlobEntry(fname);
        if (  be != null &&  m_sourcePriority == Source.BLOBENTRY ) {
          Herpa.this.doDebug(m_fro_id, "Found in blob");
          m_buffer = Herpa.this.blobBuffer;
          offset = be.offset;
          // A length already fixed by a subclass, such as header-only thumbnails, wins over the
          // blob entry's full size.
          if ( m_length < 0 ) {
            m_length = be.size;
          }
          Herpa.this.doDebug(m_fro_id, "Wrapped from blob");
        } else {
          final TargetFileResult tfr = getTargetFile(); // throws FileNotFound!
          final FileChannel inChannel = tfr.m_raf.getChannel();
          if ( m_length < 0 ) {
            // Without a fixed length the whole file is read; a fixed, smaller length reads only
            // that prefix into the buffer.
            m_length = (int) tfr.m_length;
          }
          m_buffer = ByteBuffer.allocate(m_length);
          inChannel.read(m_buffer);
          m_buffer.flip();
          inChannel.close();
          tfr.m_raf.close();
          // A blob-preferring job that had to read from disk means the blob lacks this file, so
          // the caller rewrites the blob after streaming.
          if ( m_sourcePriority == Source.BLOBENTRY ) {
            // a blob entry had priority, i.e., it should be updated!
            needBlobUpdate = true;
          }
          // the file is now part of the blob
          if ( m_target == Target.BLOB ) {
            try {
              // While writing the blob, the disk file is removed after reading, since its bytes
              // now go into the new blob.
              m_actualFile.delete();
            } catch ( Throwable th ) {
              // ignore
            }
          }
          Herpa.this.doDebug(m_fro_id, "Closed file");
        }
      } catch (Exception e) {
        Helper.defaultCatch(e);
        m_buffer = null;
      }
      // Wakes a pushToStream call that may already be waiting on this job.
      synchronized (this) {
        m_ready2Push = true;
        notify();
        Herpa.this.doDebug(m_fro_id, "Notified self");
      }
    }

    /**
     * Waits until run has finished, then writes either a stream record with header or a blob
     * record, depending on the target.
     */
    public void pushToStream( OutputStream outStream ) throws IOException {
      synchronized (this) {
        if ( ! m_ready2Push ) {
          try {
            Herpa.this.doDebug(m_fro_id, "Waiting for self");
            wait();
          } catch (InterruptedException e) {
            Helper.defaultCatch(e);
          }
        }
      }
      switch ( m_target ) {
      case HERPA:
        pushHeader(outStream);
        if ( m_buffer != null ) {
          // Writes m_length bytes starting at offset, which for blob-backed jobs points into the
          // shared blobBuffer.
          outStream.write(m_buffer.array(), offset, m_length );
        }
        break;
      case BLOB:
        pushBlobEntry(outStream);
        break;
      default:
        break;
      }
      Herpa.this.doDebug(m_fro_id, "Output pushed");
    }
  }

// private class IdleQueue

  private class IdleQueue extends ConcurrentLinkedQueue<FileReaderObj> {
    private static final long serialVersionUID = 1L;
    private boolean m_finished = false;

    void setFinished() {
      m_finished = true;
    }

    boolean isFinished() {
      return m_finished;
    }
  }

// private class PushingQueue

  private class PushingQueue extends Thread {

    private final Queue<FileReaderObj> m_activeQueue;
    private boolean m_isWaiting = true;

    private final OutputStream m_outStream;

    public PushingQueue(Queue<FileReaderObj> queue, OutputStream outStream) {
      m_activeQueue = queue;
      m_outStream = outStream;
    }

    /**
     * The flag is set before the notify under the queue's lock, so a run sleeping on the empty
     * queue wakes and sees it.
     */
    public void stopWaiting() {
      m_isWaiting = false;
      synchronized (m_activeQueue) {
        Herpa.this.doDebug("pushingQueue", "stopWaiting notified");
        m_activeQueue.notify();
      }
    }

    public void run() {
      // Keeps going while more jobs may come or items remain, so every job queued before
      // stopWaiting is still written.
      while (m_isWaiting || ! m_activeQueue.isEmpty() ) {
        if ( ! m_activeQueue.isEmpty() ) {
          FileReaderObj t = m_activeQueue.remove();
          try {
            t.pushToStream(m_outStream);
          } catch (IOException e) { // something nasty happened: cannot make up for it
            Helper.defaultCatch(e);
            return;
          }
        }
        synchronized (m_activeQueue) {
          // Rechecked under the lock so the thread does not sleep when a job arrived or a stop was
          // requested since the check above.
          if ( m_activeQueue.isEmpty() && m_isWaiting ) {
            try {
              Herpa.this.doDebug("pushingQueue", "waiting for element/stop signal");
              m_activeQueue.wait();
            } catch (InterruptedException e) {
              Helper.defaultCatch(e);
            }
          }
        }
      }
    }
  }

// private class QueueManager

  private class QueueManager {
    private final IdleQueue m_idleQueue;
    private final Queue<FileReaderObj> m_activeQueue;

    private final PushingQueue m_pushQueue;
    private final Set<FileReaderThread> m_threadSet;

    private QueueManager(OutputStream outStream) {
      doDebug("QueueManager", "Starting");
      m_idleQueue = new IdleQueue(); // Use a Non-Blocking, Concurrent (Synchronized) implementation
      m_activeQueue = new ConcurrentLinkedQueue<FileReaderObj>();
      m_pushQueue = new PushingQueue(m_activeQueue, outStream);
      m_pushQueue.start();
      m_threadSet = new HashSet<FileReaderThread>();
      for ( int i = 0; i < THREAD_LIMIT; i++ ) {
        FileReaderThread t = new FileReaderThread( m_idleQueue, m_activeQueue );
        t.start();
        m_threadSet.add(t);
      }
    }

    /**
     * notify wakes one idle reader, which is enough for one new job.
     */
    void addJob( FileReaderObj fro ) {
      synchronized (m_idleQueue) {
        m_idleQueue.add(fro);
        m_idleQueue.notify();
      }
    }

    /**
     * The order matters: mark finished, then let the readers drain the queue and exit, then join
     * them, so every job is in the active queue and has run. Only then is the pusher stopped and
     * joined. Stopping the pusher first could let it exit while readers were still queuing jobs.
     */
    void finish() {
      synchronized (m_idleQueue) {
        m_idleQueue.setFinished();
        m_idleQueue.notifyAll();
        Herpa.this.doDebug("QueueManager", "Notified all about idleQueue");
      }
      for ( FileReaderThread t : m_threadSet ) {
        try {
          t.join();
          Herpa.this.doDebug("QueueManager", "reader"+t.m_frt_id+" finished");
        } catch (InterruptedException ie ) {
          Herpa.this.doDebug("QueueManager", "reader"+t.m_frt_id+" threw " + Helper.toString(ie) );
          Helper.defaultCatch(ie);
        }
      }
      Herpa.this.doDebug("QueueManager", "readers finished");
      m_pushQueue.stopWaiting();
      try {
        m_pushQueue.join();
      } catch (InterruptedException ie) {
        Helper.defaultCatch(ie);
      }
      Herpa.this.doDebug("QueueManager", "PushQueue finished\n");
    }
  }

  /**
   * Splits a series' frames into relevant ones (the first two, the last, and every nPeriod-th
   * after index 1) and the rest, for part modes. The period is 10 below 55 images and (n-3)/5 from
   * there on. For 20 images it is 10, so indices 0, 1, 11 and 19 are relevant, giving nRelevant 4.
   * For 100 images the period is 19, giving 0, 1, 20, 39, 58, 77, 96 and 99, that is 8.
   */
  private class SeriesInfo {

      public int nImages;
      protected int nRelevant = 0;
      protected int nPeriod;

      public SeriesInfo(int numImages) {
          nImages = numImages;
          if (nImages < 55) {
              nPeriod = 10;
          } else {
              nPeriod = (int) (nImages - 3) / 5;
          }
          // Series of fewer than 4 images count every frame as relevant; the 3 below covers
          // indices 0, 1 and the last, and the loop adds each period step before the last index.
          if (nImages < 4) {
              nRelevant = nImages;
          } else {
              nRelevant = 3;
              for (int i = (1 + nPeriod); i < (nImages - 1); i += nPeriod) {
                  nRelevant++;
              }
          }
      }

      /**
       * Returns 1 for a relevant frame and 2 for any other; the index is the frame's position
       * within its series, counting from 0.
       */
      public int needImage(int idxImage) {
          if (idxImage < 2) {
              return 1;
          }
          if (idxImage == (nImages - 1)) {
              return 1;
          }
          if (((idxImage - 1) % nPeriod) == 0) {
              return 1;
          }
          return 2;
      }

      /**
       * Mode 1 counts relevant frames, mode 2 the rest, and any other mode all frames.
       */
      public int getNumRelevant(int partMode) {
          if (partMode == 1) {
              return nRelevant;
          } else if (partMode == 2) {
              return nImages - nRelevant;
          }
          return nImages;
      }
  }
  /**
   * 0 sends everything. 1 sends every thumbnail with a 't' marker, non-relevant ones header-only.
   * 2 sends only the non-relevant thumbnails in full and ends the stream after the thumbnail
   * article.
   */
  int nPartMode = 0;

  /**
   * Study UID used as the query argument, the id-name prefix, the lock id and for repository
   * locations.
   */
  final String m_study;
  /**
   * Created lazily by getProcDir.
   */
  private String m_procDir;

  /**
   * Null means every object of the study is included.
   */
  Collection<String> m_objects;
  ThumbnailMode m_thumbnailMode;

  /**
   * These three are set by applyChangesFrom; a non-null temp dir makes ProcFileReaderObj convert
   * copies there instead of sending the stored files.
   */
  File m_blPbrFile;
  File m_blCoercionFile;
  File m_blTempDir;


  /**
   * Values outside 0..2 are ignored and the previous mode stays.
   */
  public void setPartMode( int mode ) {
      if (mode >= 0 && mode <= 2) {
          nPartMode = mode;
      }
  }

  /**
   * Created on first use and cached for the instance's lifetime.
   */
  private String getProcDir() {
    if ( m_procDir == null ) {
      m_procDir = RepositoryHandler.createDirectory(Repository.PROCESSED, m_study, false);
    }
    return m_procDir;
  }

  boolean isFileIncluded( String fname ) {
    return m_objects == null ? true : m_objects.contains(fname);
  }

  /**
   * Writes the low byte first and drops bytes beyond nb: n=258 with nb=2 gives {0x02, 0x01}.
   * Negative values give their two's complement bytes because >>= keeps the sign.
   */
  static byte[] numberToLittleEndian( long n, int nb ) {
    byte[] b = new byte[nb];

    for(int i = 0; i < nb; i++) {
      b[i] = (byte) (n & 0xFF);
      n >>= 8;
    }

    return b;
  }

  static byte[] shortToLittleEndian( short n ) {
    return numberToLittleEndian(n, 2);
  }

  /**
   * Reads a signed 16-bit value, so results range from -32768 to 32767.
   */
  static int littleEndianToShort( byte[] buffer, int offset ) {
    return (int) ByteBuffer.wrap(buffer, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
  }

  static byte[] intToLittleEndian( int n ) {
    return numberToLittleEndian(n, 4);
  }

  static int littleEndianToInt( byte[] buffer, int offset ) {
    return ByteBuffer.wrap(buffer, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
  }

  /**
   * Reads a 2-byte little-endian byte count followed by that many bytes, decoded as UTF-8.
   */
  static String littleEndianToStringUTF8( byte[] buffer, int offset ) {
      int l = littleEndianToShort(buffer, offset);
      String s = new String(Arrays.copyOfRange(buffer, offset + 2, offset + 2 + l), Charset.forName("UTF-8"));
      return s;
  }

  /**
   * When set, thumbnail names are written through streamStringDelta rather than raw.
   */
  private boolean m_bEncodeThumbNames = false;
  public void SetEncodeThumbNames( boolean bEncodeThumbNames ) {
	  m_bEncodeThumbNames = bEncodeThumbNames;
  }
  /**
   * Previous name sent through streamStringDelta; it persists across records of this instance and
   * is the reference for the next name.
   */
  byte m_lastString[] = null;
  /**
   * Compares position by position with the previous name. A run of matching bytes becomes one byte
   * 0x80|n (n 1..127), and a run reaching 127 emits 0xFF and starts counting again. Each differing
   * byte is written literally, and bytes past the shorter length are appended raw. Example:
   * previous "ab/c1", current "ab/c2" gives 0x84 then '2'. Literal bytes can be told apart from
   * run bytes only while they stay below 0x80.
   */
  synchronized void streamStringDelta( OutputStream outStream, byte[] current ) throws IOException {
	byte last[] = m_lastString;
    int cChar = 0;
	if ( last != null ) {
	  final int length = Math.min(last.length, current.length);

	  for (; cChar < length; cChar++ )
      {
		byte nMatching = 0;
        while (cChar < length && last[cChar] == current[cChar])
        {
          // So far everything matches
          nMatching++;
          cChar++;
          if (nMatching == 127)
          {
            outStream.write((byte)(0xFF));
            nMatching = 0;
          }
        }
        // Write the current run if there is one to write
        if (nMatching > 0)
        {
          // here comes a match
          outStream.write((byte)((nMatching | 0x80 )));
        }

        // We need to write out the non-duplicates, we'll write the character
        // we're currently on if it was a different char or the lengths differ.
        if ( cChar == length ) {
          break;
        }
        outStream.write((byte)(current[cChar]));
      }
	}

	if (cChar < current.length)
    {
      outStream.write(current, cChar, (current.length - cChar));
    }
    m_lastString = current;
  }

  /**
   * Extension and header length of each thumbnail kind; NONE has neither, and writeTo skips the
   * thumbnail article for it. The int overload of cacheHerpa picks a mode by ordinal: 0 NONE, 1
   * CW1, 2 CW3.
   */
  public enum ThumbnailMode {
    NONE(null,-1), CW1(".128x128t.cw1",10), CW3(".t.cw3",16);

    private final String m_ext;
    private final int m_headerLen;

    ThumbnailMode(String ext, int headerLen) {
      m_ext = ext;
      m_headerLen = headerLen;
    }

    public String getExt() {
      return m_ext;
    }

    public int getHeaderLength() {
      return m_headerLen;
    }

  }

  public Herpa(String study, Collection<String> objects, ThumbnailMode thumbnailMode ) {
    this(study, objects, thumbnailMode, 0);
  }

  /**
   * The constructors leave the change files unset, so processed objects are sent as stored until
   * applyChangesFrom is called.
   */
  public Herpa(String study, Collection<String> objects, ThumbnailMode thumbnailMode, int nPartMode ) {
    m_study = study;
    m_objects = objects;
    m_thumbnailMode = thumbnailMode;
    m_blPbrFile = null;
    m_blCoercionFile = null;
    m_blTempDir = null;
    setPartMode(nPartMode);
  }


  public Herpa(String study, ThumbnailMode thumbnailMode) {
    this(study, null, thumbnailMode);
  }

  /**
   * When either file is given, a uniquely named directory under TMP receives the converted copies;
   * the caller should call cleanupTempDir after writeTo.
   */
  public void applyChangesFrom(File pbrFile, File coercionFile) {
    m_blPbrFile = pbrFile;
    m_blCoercionFile = coercionFile;
    if ( m_blPbrFile != null || m_blCoercionFile != null ) {
      m_blTempDir = new File( IMEnv.getEnv("TMP") + "/blueline." + System.currentTimeMillis() + "." + Helper.getCounter() );
      m_blTempDir.mkdir();
    }
  }

  /**
   * Removes the conversion directory with everything in it, if one was created.
   */
  public void cleanupTempDir() {
    if ( m_blTempDir != null && m_blTempDir.exists()) {
      Helper.removeDirectoryRecursively(m_blTempDir.getAbsolutePath());
    }
  }

  public void setViewerVersion(String viewerVersion) {
  }

// private class BlobEntry

  private class BlobEntry {
    public int offset = 0;
    public int size = 0;
    public BlobEntry( int offset, int size ) {
      this.offset = offset;
      this.size = size;
    }
  }

// blob handling

  HashMap<String,Map<String,BlobEntry>> blobMap = new HashMap<String,Map<String,BlobEntry>>();

  /**
   * Open only while readBlob runs; closeBlobFileChannel closes them at its end, while blobBuffer
   * stays in memory for the reader jobs.
   */
  RandomAccessFile blobRAF = null;
  FileChannel blobFileChannel = null;
  ByteBuffer blobBuffer = null;

  /**
   * Closes the channel and the file, ignoring errors, and nulls both so a repeated call does
   * nothing.
   */
  private void closeBlobFileChannel() {
    if ( blobFileChannel != null ) {
      try {
        blobFileChannel.close();
      } catch (IOException e) {
        // ignore
      }
    }
    blobFileChannel = null;
    if ( blobRAF != null ) {
      try {
        blobRAF.close();
      } catch (IOException e) {
        // ignore
      }
    }
    blobRAF = null;
  }

  /**
   * A record whose name starts with this prefix marks the object id after it as deleted;
   * removeDerivedFilesFromBlob writes such records with size 0.
   */
  private static String DELPREFIX = "ERDELETE";

  /**
   * Sizes from the index file by file name, used when a blob record states size 0.
   */
  HashMap<String,Integer> indexMap = new HashMap<String,Integer>();

  /**
   * Parses the record at offset and returns its total length, so the caller can step to the next
   * one. A deletion record removes every entry collected so far under that object id and flags a
   * rewrite. A name seen twice replaces the earlier entry and also flags a rewrite, so the later
   * copy wins. Example: name "abc_1" with size 100 at offset 0 yields an entry at offset 11 and a
   * return of 111.
   */
  private int readBlobEntry( byte[] buffer, int offset ) {
    String name = littleEndianToStringUTF8(buffer, offset);
    if ( name.startsWith(DELPREFIX) ) {
      // delete indicated file
      String delName = name.substring(DELPREFIX.length());
      blobMap.remove(delName);
      needBlobUpdate = true;
    }
    int size = littleEndianToInt(buffer, offset + 2 + name.length());
    if (size == 0) {
        size = indexMap.get(name);
    }
    if ( size != 0 ) {
      if (putBlobEntry(name, new BlobEntry(offset + 2 + name.length() + 4, size))) {
        needBlobUpdate = true;
      }
    }
    return 2 + name.length() + 4 + size;
  }

  /**
   * The object id is the part before the first underscore, so "obj_3" and "obj" both map to "obj";
   * a deletion therefore drops a processed object together with its thumbnails.
   */
  private String getObjectId(String fileName) {
    String objId = fileName;
    int p = objId.indexOf("_");
    if ( p != -1 ) {
      objId = fileName.substring(0, p);
    }
    return objId;
  }

  /**
   * A missing object id makes the chained get throw NullPointerException, which is turned into
   * null, the same as a missing file name.
   */
  private BlobEntry findBlobEntry( String fileName ) {
    try {
      final String objId = getObjectId(fileName);
      return blobMap.get(objId).get(fileName);
    } catch( NullPointerException npe ) {
      return null;
    }
  }

  /**
   * Returns true when an entry for this name already existed and was replaced.
   */
  private boolean putBlobEntry( String fileName, BlobEntry entry ) {
    final String objId = getObjectId(fileName);
    Map<String, BlobEntry> objMap = blobMap.get(objId);
    if ( objMap== null ) {
      objMap = new HashMap<String, Herpa.BlobEntry>();
      blobMap.put(objId, objMap);
    }
    return null != objMap.put(fileName, entry);
  }

  /**
   * The blob and its index both live in the study's processed directory.
   */
  private static String BLOB_NAME = "processed.blob";
  private static String BLOB_INDEX_NAME = "processed.index";

  public String getBlobName() {
    return getProcDir()+"/"+BLOB_NAME;
  }

  public String getBlobIndexName() {
      return getProcDir() + "/" + BLOB_INDEX_NAME;
  }

  /**
   * Resets both maps, then loads the index: each line holds a name and a size, and lines without
   * exactly two space-separated tokens are skipped. The whole blob is then read into blobBuffer
   * (its size cast to int) and parsed record by record. A missing blob leaves the map empty, and
   * any failure stops parsing while keeping what was read. Callers hold the blob lock around this.
   */
  private void readBlob() {
    if ( ! m_useBlob ) {
      return;
    }
    indexMap.clear();
    blobMap.clear();
    final String blobFileName = getBlobName();
    final String indexFileName = getBlobIndexName();

    File indexFile = new File( indexFileName );
    BufferedReader br = null;

    try {
      String line;
      br = new BufferedReader(new FileReader(indexFile));

      while ((line = br.readLine()) != null) {
          String tokens[] = line.split(" ");
          if ( tokens.length == 2 ) {
              String fname = tokens[0]; // we don't need to handle potential spaces in the filename
              int size = Integer.parseInt(tokens[1]);

              indexMap.put(fname, size);
          }
      }
    } catch (FileNotFoundException e) {
        // Do nothing since no index file means no files, which is totally fine
    } catch (IOException e) {
       // ignore, continue with what was read
    } finally {
        try {
            // When the index file is missing, br is still null, and the Throwable catch absorbs
            // the resulting exception.
            br.close();
        } catch (Throwable e) {
            // eat
        }
    }

    closeBlobFileChannel();
    try {
      final File blobFile = new File(blobFileName);
      blobRAF = new RandomAccessFile(blobFile,"r");
      blobFileChannel = blobRAF.getChannel();
      final long size = blobFileChannel.size();
      blobBuffer = ByteBuffer.allocate((int) size);
      blobFileChannel.read(blobBuffer);
      blobBuffer.flip(); // ready for reading
      final byte buffer[] = blobBuffer.array();
      // Each step is the length of one record as returned by readBlobEntry.
      for ( int offset = 0, step; offset < size; offset += step ) {
        step = readBlobEntry(buffer, offset);
      }
    } catch ( Exception e ) {
      // there might not be a blob
    } finally {
      closeBlobFileChannel();
    }
  }

  /**
   * Set by readBlob on deletions or duplicates and by reader jobs that missed the blob; the
   * callers check it after streaming to decide on a rewrite.
   */
  boolean needBlobUpdate = false;

  LockLocal blobLock = null;

  /**
   * Base byte cap for full thumbnails; the static block below may override it and the two
   * extra-size settings from self.rec.
   */
  private static int THUMBSIZELIMIT = 4096;

  private static int THUMBNAILSIZEEXTRABASEK = 2048;  // base in kPixels, above which the limit grows
  private static float THUMBNAILSIZEEXTRAMULTIPLIERK = 1f; // additional bytes per kPixel above the base

  static {
    // ThumbnailSizeExtraBaseM is given in megapixels and converted to kPixels, so "2" becomes
    // 2048. A value that fails to parse is logged and the default stays.
    String strTSL = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "ThumbnailSizeLimit");
    if ( strTSL != null ) {
      try {
        THUMBSIZELIMIT = Integer.parseInt(strTSL);
      } catch( Throwable th ) {
        Helper.defaultCatch(th);
      }
    }
    String strTSEBM = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "ThumbnailSizeExtraBaseM");
    if ( strTSEBM != null ) {
      try {
        THUMBNAILSIZEEXTRABASEK = (int)( Float.parseFloat(strTSEBM)*1024 );
      } catch( Throwable th ) {
        Helper.defaultCatch(th);
      }
    }
    String strTSEM = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "ThumbnailSizeExtraMMultiplier");
    if ( strTSEM != null ) {
      try {
        THUMBNAILSIZEEXTRAMULTIPLIERK = Float.parseFloat(strTSEM);
      } catch( Throwable th ) {
        Helper.defaultCatch(th);
      }
    }
  }

  /**
   * Per-study lock, waiting up to 30 s; a failure to lock is only logged, and the caller goes on
   * as if it held the lock.
   */
  public void lockBlob() {
    String lockID = m_study;
    lockID = "processed_blob_" + lockID;
    blobLock = new LockLocal(lockID, "HerpaBlobRead");
    try {
      blobLock.lock(30000); // 30s
    } catch (LockException e) {
      Helper.defaultCatch(e);
    }
  }

  /**
   * Also clears blobLock, so a second call does nothing.
   */
  public void unlockBlob() {
    if (blobLock != null) {
      blobLock.unlock();
    }
    blobLock = null;
  }

  /**
   * Streams every entry as blob records into a ".new" file, which then replaces the blob by
   * rename. Part mode is forced to 0, and stays 0 on this instance afterwards, so no thumbnail is
   * left out. With BLOBENTRY priority, existing entries are copied from memory and missing ones
   * are read from disk, and those disk files are deleted. The index file is not rewritten.
   */
  public void writeBlob() throws FileNotFoundException {
    if ( ! m_useBlob ) {
      return;
    }
    final String blobFileName = getBlobName()+".new";
    // Use writeTo with Target.BLOB and BLOBENTRY and stream to buffer
    try {
        FileOutputStream blobFileStream = new FileOutputStream(new File(blobFileName));
        nPartMode = 0; // make sure the blob is complete!
        writeTo(blobFileStream, false, Target.BLOB, Source.BLOBENTRY, TagType.NONE);
        blobFileStream.close();
    } catch (Exception e) {
        Helper.defaultCatch(e);
    }
    File sourcePath = new File(blobFileName);
    File destinationPath = new File(getBlobName());

    try {
        Helper.renameTo(sourcePath, destinationPath);
    } catch (IOException e) {
        e.printStackTrace();
    }
  }

  /**
   * Under the lock, loads the blob and rewrites it only when readBlob found deletion records or
   * duplicate names.
   */
  public void compactBlob() {
    if ( ! m_useBlob ) {
      return;
    }
    lockBlob();
    try {
      needBlobUpdate = false;
      readBlob();
      if ( needBlobUpdate ) {
        writeBlob();
      }
    } catch ( Exception e ) {
      Helper.defaultCatch(e);
    } finally {
      unlockBlob();
    }
  }

  /**
   * Uses CW1 mode, so the rewritten blob carries the CW1 thumbnails and the processed objects
   * found by the queries.
   */
  public static void compactBlob( String study ) {
    final Herpa h = new Herpa( study, ThumbnailMode.CW1 ); // default thumbs
    h.compactBlob();
  }

  /**
   * Appends one deletion record (prefix plus name, size 0) for each non-null name, under the blob
   * lock; the entries actually disappear at the next readBlob, which then flags a rewrite. Since
   * readBlobEntry removes by object id, the names given here act as object ids. Returns false when
   * the blob is disabled, the study is null, or writing or closing failed.
   */
  public static boolean removeDerivedFilesFromBlob( String study, final Collection<String> objects )
  {
    if ( ! Herpa.useBlob() ) {
      return false;
    }
    if ( study == null )
    {
      return false;
    }
    final Herpa h = new Herpa( study, null, ThumbnailMode.NONE );
    h.lockBlob();
    FileOutputStream blobStream = null;
    boolean ret = true;
    try
    {
    	String blobFileName = h.getBlobName();

    	blobStream = new FileOutputStream(new File(blobFileName),true);

    	Iterator<String> iter = objects.iterator();
    	while ( iter.hasNext()) {
    		String fileName = iter.next();
    		if ( fileName == null )
    			continue;
    		String entryName = DELPREFIX + fileName;
    		Helper.DEBUG( "Removing objects from blob "+h.getBlobName()+" for " + fileName );
    		// The stored length counts the characters of the entry name.
    		blobStream.write(shortToLittleEndian((short)entryName.length()));
    		blobStream.write(entryName.getBytes());
    		blobStream.write(intToLittleEndian( 0 ));
    	}
    }
    catch( Exception e ) {
		Helper.ERRORLOG("Herpa.removeDerivedFilesFromBlob", "Error removing objects from blob "+h.getBlobName()+" Exception: "+e.getMessage());
		ret = false;
	}
    try
    {
    	if ( blobStream != null )
    		blobStream.close();
    }
    catch (IOException e)
    {
    	Helper.ERRORLOG( "Herpa.removeDerivedFilesFromBlob", "Error closing blob "+h.getBlobName()+" Exception: "+e.getMessage() );
    	ret = false;
    }
    h.unlockBlob();
    return ret;
  }

  /**
   * Moves the ".desc" files found in tempDir into the processed directory and appends every other
   * file there as a blob record, under the blob lock; the appended files stay in tempDir. Path and
   * move failures make the result false, while a failure to append a single file is only logged.
   */
  public static boolean appendTempsToBlob( final String tempDir, final String study )
  {
	if ( ! Herpa.useBlob() ) {
        return false;
    }

    if (study == null)
    {
      return false;
    }

    boolean hasError = false;
    Path sourceDirPath = null;
    try {
        sourceDirPath = new File(tempDir).toPath();
    } catch (InvalidPathException ipe) {
        hasError = true;
        Helper.ERRORLOG("Herpa.appendTempsToBlob", "The temp Path object cannot be constructed for "+tempDir);
        return false;
    }

    final Herpa h = new Herpa( study, null, ThumbnailMode.NONE );
    h.lockBlob();

    try (DirectoryStream<Path> ds = Helper.getDirectoryStream(sourceDirPath, null)) {
        // No directory stream means nothing to append; the lock is released before returning.
        if (ds == null) {
            h.unlockBlob();
            return (!hasError);
        }

        String blobFileName = h.getBlobName();

        FileOutputStream blobStream = new FileOutputStream(new File(blobFileName), true);

        Iterator<Path> iter = ds.iterator();
        while ( iter.hasNext()) {
            Path path = iter.next();
            String fileName = path.getFileName().toString();

            if (fileName.endsWith(".desc")) {
                // it is a .desc file, move it to the processed directory instead of the BLOB
                Path dest = null;
                try {
                    dest = Paths.get(h.getProcDir(), fileName);
                } catch (InvalidPathException ipe) {
                    hasError = true;
                    Helper.ERRORLOG("Herpa.appendTempsToBlob", "The desc Path object cannot be constructed ( "+h.getProcDir()+"/"+fileName+" ): " + Helper.toString(ipe));
                    continue;
                }
                try {
                    Helper.renameTo(path, dest, false);
                } catch (IOException e) {
                    hasError = true;
                    Helper.ERRORLOG("Herpa.appendTempsToBlob", "Moving " + path.toAbsolutePath().toString() + " to " + dest.toAbsolutePath().toString() + " failed: " + Helper.toString(e));
                }
                continue;
            }

            // it is not a .desc file! Add it to the BLOB

            try {
                File file = path.toFile();
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                FileChannel inChannel = raf.getChannel();

                // The file size is cast to int and written as the record size, followed by the
                // whole content.
                int length = (int) inChannel.size();
                ByteBuffer buffer = ByteBuffer.allocate(length);
                inChannel.read(buffer);
                buffer.flip(); // ready for reading
                inChannel.close();
                raf.close();

                blobStream.write(shortToLittleEndian((short) fileName.length()));
                blobStream.write(fileName.getBytes());
                blobStream.write(intToLittleEndian(length));
                blobStream.write(buffer.array());

            } catch (Exception e) {
                e.printStackTrace();
                Helper.ERRORLOG("Herpa.appendTempsToBlob", "Exception appending file " + fileName +" " + Helper.toString(e));
            }
        }
        blobStream.close();
    } catch (Exception e) {
          e.printStackTrace();
    }

    h.unlockBlob();
    return (!hasError);
  }

  /**
   * With the blob, the lock covers reading the blob, streaming, and any rewrite, so no other
   * process changes the blob in between. needBlobUpdate is reset first, so only what this call
   * finds triggers the rewrite.
   */
  public void writeTo(OutputStream outStream, boolean compressDicom, TagType tagType) throws IOException, SQLException {
    if ( m_useBlob ) {
      try {
        lockBlob();
        needBlobUpdate = false;
        readBlob();
        writeTo(outStream,compressDicom,Target.HERPA,Source.BLOBENTRY, tagType);
        if ( needBlobUpdate ) {
          writeBlob();
        }
      } finally {
        unlockBlob();
      }
    } else {
      writeTo(outStream, compressDicom, Target.HERPA, Source.FILE, tagType);
    }
  }

  /**
   * Streams out all files specified in the database, with a flag
   * saying what kind of file it is
   *
   * @param outStream
   *            The stream to write to, usually the HTTP response
   * @throws IOException
   *             occurs when a file cannot be read or on stream errors
   * @throws SQLException
   *             occurs when the database cannot be used
   */
  public void writeTo(OutputStream outStream, boolean compressDicom, Target target, Source sourcePriority, TagType tagType) throws IOException, SQLException {
    // Each call opens its own numbered debug log, closed in the finally block below.
    m_debugWriter = DO_DEBUG ? new BufferedWriter(new FileWriter("/tmp/HerpaDebug"+(DEBUGCNT++)+".log")) : null;
    try {
      // Stream layout: an optional thumbnail article ('T' or 't', a 2-byte count, records, a
      // 4-byte zero). In part mode 2 nothing follows. Otherwise comes an optional "DEF" marker
      // with the rest deflated, then records for the PbR file, images ('F'), three fixed SOP
      // classes ('P'), SC attachments ('a'), PDFs ('p') and registrations ('B'). The PbR and PDF
      // records are left out for the blob.
      BufferedOutputStream buffStream = new BufferedOutputStream(outStream,
        target == Target.BLOB ? m_blobBufferSize : m_outputBufferSize );
      // sql queries
      StringBuilder queryImages = new StringBuilder(256);
      // Ordered by series and instance number, so the series counting below and the second pass
      // over the same rows see the frames in the same order.
      queryImages.append("SELECT "+getFields(new String[] {"FNAME","SERIUID","NOOFFRAMES", "ICOLUMNS", "IROWS"}, tagType)+" FROM ").append(IMEnvBase.getEnv("OBJECTTBL"))
          .append(" WHERE STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0")
          .append(" ORDER BY SERIUID,IMNUMBER");

      // Thumbnails article
      if (m_thumbnailMode != ThumbnailMode.NONE) {
        ResultSet thumbnailSQL = null;
        try {
          // Scroll-insensitive so the result can be rewound with beforeFirst for a second pass.
          PreparedStatement pstmtThumbs = IMEnv.getDB().prepareStatement(queryImages.toString(),
                  ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
          pstmtThumbs.setString(1, m_study);
          thumbnailSQL = pstmtThumbs.executeQuery();

          String prevSeriesID = "";
          int nThumbsInSeries = 0;
          int nTotalThumbs = 0;
          List<SeriesInfo> thumbsPerSeries = new ArrayList<SeriesInfo>();
          thumbsPerSeries.clear();
          // First pass: sums frames per series over the included objects and starts a new
          // SeriesInfo at each series change.
          while (thumbnailSQL.next()) {
            String name = thumbnailSQL.getString("FNAME");
            if ( ! isFileIncluded(name) ) {
              continue;
            }

            String seriesUID = thumbnailSQL.getString("SERIUID");
            if (!seriesUID.equals(prevSeriesID)) {
              if (nThumbsInSeries > 0) {
                thumbsPerSeries.add(new SeriesInfo(nThumbsInSeries));
              }
              prevSeriesID = seriesUID;
              nThumbsInSeries = 0;
            }

            int
 nFrames = thumbnailSQL.getInt("NOOFFRAMES");
            nThumbsInSeries += nFrames;
            nTotalThumbs += nFrames;
          }
          if (nThumbsInSeries > 0) {
            thumbsPerSeries.add(new SeriesInfo(nThumbsInSeries));
          }

          // Compute the amount of images to send out
          int nSendFrames = 0;
          // Part mode 2 announces only the non-relevant frames; modes 0 and 1 announce every
          // frame, mode 1 sending some of them header-only. The count is written as a 2-byte
          // short.
          if (nPartMode == 2) {
            for (int cSer = 0; cSer < thumbsPerSeries.size(); cSer++) {
              nSendFrames += thumbsPerSeries.get(cSer).getNumRelevant(nPartMode);
            }
          } else {
            nSendFrames = nTotalThumbs;
          }

          // Send the number out:
          thumbnailSQL.beforeFirst();
          // Only the stream gets the article marker and count; the blob consists of bare records.
          if (target == Target.HERPA) {
            if (nPartMode > 0) {
              buffStream.write('t');
            } else {
              buffStream.write('T');
            }
            buffStream.write(shortToLittleEndian((short) nSendFrames));
          }

          // Append thumbnails article
          QueueManager queueManager = new QueueManager(buffStream);

          String procStudyDir = getProcDir();
          int cFrame = 0;
          int cSeries = 0;
          // With no series at all, si stays null and part-mode handling is skipped.
          SeriesInfo si = null;
          try {
              si = thumbsPerSeries.get(cSeries);
          } catch (Throwable th ) {
              si = null;
          }
          while (thumbnailSQL.next()) {
            final String name = thumbnailSQL.getString("FNAME");
            if (!isFileIncluded(name)) {
              continue;
            }

            final String tagPart = getTagPart(tagType, thumbnailSQL);
            int thumbSizeLimit = getThumbSizeLimit(thumbnailSQL);

            int frames = thumbnailSQL.getInt("NOOFFRAMES");
            for (int i=1;i<=frames;i++) {
              boolean limitThumbLen = false;
              // cFrame is the frame's index within the current series; once it reaches that
              // series' nImages, the next SeriesInfo takes over and counting restarts at 0.
              // Example: series of 3 and 2 frames give indices 0,1,2 then 0,1.
              if ( nPartMode != 0 && si != null ) {
                if (cFrame >= si.nImages) {
                    cSeries++;
                  try {
                      si = thumbsPerSeries.get(cSeries);
                  } catch (Throwable th ) {
                      si = null;
                  }
                  cFrame = 0;
                }

                if (nPartMode == 1) {
                  // Part mode 1 sends non-relevant frames as header only.
                  if (si.needImage(cFrame) == 2) {
                    limitThumbLen = true;
                  }
                }
                if (nPartMode == 2) {
                  // Part mode 2 skips relevant frames but still advances cFrame, so the index
                  // stays aligned with the series.
                  if (si.needImage(cFrame) == 1) {
                    cFrame++;
                    continue;
                  }
                }
              }

              cFrame++; // for next (non-skipped) time...
              // Thumbnails are created under the CW3 extension only when the CW3THUMBS flag is
              // set; otherwise they are created as CW1.
              final String createExt = DicomParser.CompressionFlag.CW3THUMBS.isSet() ? m_thumbnailMode.getExt() : ThumbnailMode.CW1.getExt();
              // Three names per frame (i counts from 1): the tagless name for creation, the pushed
              // id that includes the tag part, and the disk path without extension. For object
              // "obj", frame 2: the disk base is procDir/obj_2 and the pushed name is
              // study/obj-t<hex>_2 plus the found extension.
              final String taglessSzThumbName = m_study + "/" + name + "_" + Integer.toString(i) + createExt;
              final String szThumbName = m_study + "/" + name + tagPart + "_" + Integer.toString(i);
              final String szFname = procStudyDir + "/" + name + "_" + Integer.toString(i);

              // Requesting CW3 tries CW3 first when the CW3THUMBS flag is set and CW1 first
              // otherwise; any other mode tries CW1 alone.
              final ThumbnailMode modes[] = m_thumbnailMode == ThumbnailMode.CW3 ?
                  (DicomParser.CompressionFlag.CW3THUMBS.isSet() ? (new ThumbnailMode[] { ThumbnailMode.CW3, ThumbnailMode.CW1 }) : (new ThumbnailMode[] {
                      ThumbnailMode.CW1, ThumbnailMode.CW3 })) : (new ThumbnailMode[] { ThumbnailMode.CW1 });

              queueManager.addJob(new ThumbnailReaderObj(modes, szFname, szThumbName, limitThumbLen,
                  new ThumbFileCreator(taglessSzThumbName), target, sourcePriority, thumbSizeLimit));
            }
          }

          // Wake others who are waiting for a new item
          // Wait for the threads to finish
          queueManager.finish();

          if (target == Target.HERPA) {
            // The 4-byte zero after the last thumbnail record ends the article.
            buffStream.write(intToLittleEndian(0)); // no additional info
          }

          // i.e., this separator indicates the end of the thumbnail stream

        } catch ( Throwable th ) {
          Helper.defaultCatch(th);
          // Any failure in the thumbnail article is logged and rethrown unchecked, ending the
          // whole call.
          throw new RuntimeException(th);
        } finally {
          thumbnailSQL.close();
          // cleanup
        }
      } // thumbnails appended
      // Part mode 2 ends after the thumbnails; processed objects are not sent.
      if (nPartMode == 2) {
        buffStream.flush();
        outStream.flush();
        return;
      }

      DeflaterOutputStream compressedStream = null;
      if ( compressDicom ) {
        // "DEF" goes out uncompressed before the deflater starts, so a reader can tell that the
        // rest is deflated; the deflater uses a 1 MiB buffer.
        buffStream.write("DEF".getBytes());
        compressedStream = new DeflaterOutputStream(buffStream, new Deflater(), 1048576);
      }

      // Created only after the thumbnail manager has finished, so its records follow the thumbnail
      // article without interleaving.
      QueueManager queueManager = new QueueManager(compressedStream == null ? buffStream : compressedStream);

      boolean hasData = false;
      // Print reports (PbR)
      if ( target == Target.HERPA ) {
        // Only the first PbR row is sent, read straight from the DICOM repository with no creator
        // and no blob lookup.
        ResultSet PbRresultSQL = null;
        try {
          PreparedStatement pstmtPbR = IMEnv.getDB().prepareStatement(
              "SELECT FNAME FROM Dcobject WHERE STYIUID=? AND " + "SOPCLUID='"
                  + IMEnvBase.getEnv("PBREPORT_SOPCLASS") + "'");
          pstmtPbR.setString(1, m_study);
          PbRresultSQL = pstmtPbR.executeQuery();
          hasData |= addSingleFile(queueManager, 'R', PbRresultSQL, target);
        } finally {
          PbRresultSQL.close();
        }
      }


      // Now print the Images
      queryImages = new StringBuilder(256);
      queryImages.append("SELECT "+getFields(new String[] {"FNAME","SERIUID","NOOFFRAMES"}, tagType)+" FROM ").append(IMEnvBase.getEnv("OBJECTTBL"))
          .append(" WHERE STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0")
          .append(" AND NOT ").append(IMTypeATNM.isAttachmentClause());

      ResultSet resultSQL = null;
      try {
        PreparedStatement pstmtImage = IMEnv.getDB().prepareStatement(queryImages.toString());
        pstmtImage.setString(1, m_study);
        resultSQL = pstmtImage.executeQuery();

        // hasData becomes true as soon as a query returns any row, even when isFileIncluded
        // excludes every row.
        hasData |= writeProcessedFilesFromResult(queueManager, 'F',resultSQL,target,sourcePriority,tagType);
      } finally {
        resultSQL.close();
      }


      // These objects are selected by three fixed SOP class UIDs and sent with type 'P'.
      String sql ="SELECT " + getFields(new String[] {"FNAME"}, tagType) + " from Dcobject where SOPCLUID IN ( '1.2.840.10008.5.1.4.1.1.11.1', '1.2.840.10008.5.1.4.1.1.88.50', '1.2.840.10008.5.1.4.1.1.88.33' ) AND STYIUID=?";
      ResultSet resultPS = null;
      try {
        PreparedStatement pstmtPS = IMEnv.getDB().prepareStatement(sql);
        pstmtPS.setString(1, m_study);
        resultPS = pstmtPS.executeQuery();
        hasData |= writeProcessedFilesFromResult(queueManager, 'P', resultPS, target, sourcePriority, tagType);
      } finally {
        resultPS.close();
      }

      String sqlSC ="SELECT " + getFields(new String[] {"FNAME"}, tagType) + " from " +IMEnvBase.getEnv("OBJECTTBL")+ " where  STYIUID=? AND " + IMTypeATNM.isSCAttachmentClause();
      ResultSet resultSC = null;
      try {
        PreparedStatement pstmtSC = IMEnv.getDB().prepareStatement(sqlSC);
        pstmtSC.setString(1, m_study);
        resultSC = pstmtSC.executeQuery();
        hasData |= writeProcessedFilesFromResult(queueManager, 'a', resultSC, target, sourcePriority, tagType);
      } finally {
        resultSC.close();
      }
      // PDF attachments are never stored in the blob and are always read from files.
      if ( target != Target.BLOB ) {
        String sqlPDF ="SELECT " + getFields(new String[] {"FNAME"}, tagType) + " from " +IMEnvBase.getEnv("OBJECTTBL")+ " where  STYIUID=? AND " + IMTypeATNM.isPDFAttachmentClause();
        ResultSet resultPDF=null;
        try {
          PreparedStatement pstmtPDF = IMEnv.getDB().prepareStatement(sqlPDF);
          pstmtPDF.setString(1, m_study);
          resultPDF = pstmtPDF.executeQuery();
          hasData |= writeProcessedFilesFromResult(queueManager, 'p', resultPDF, target, Source.FILE, tagType);
        } finally {
          resultPDF.close();
        }
      }

      // spatial registration objects
      String sqlReg ="SELECT " + getFields(new String[] {"FNAME"}, tagType) + " from " +IMEnvBase.getEnv("OBJECTTBL")+ " where  STYIUID=? AND SOPCLUID IN ( '1.2.840.10008.5.1.4.1.1.66.1', '1.2.840.10008.5.1.4.1.1.66.2', '1.2.840.10008.5.1.4.1.1.66.3' )";
      ResultSet resultReg = null;
      try {
        PreparedStatement pstmtReg = IMEnv.getDB().prepareStatement(sqlReg);
        pstmtReg.setString(1, m_study);
        resultReg = pstmtReg.executeQuery();
        hasData |= writeProcessedFilesFromResult(queueManager, 'B', resultReg, target, sourcePriority, tagType);
      } finally {
        resultReg.close();
      }

      // When none of the queries returned a row, the study's DICOM file whose SOPIUID equals
      // MINSOPIUID is sent as a single 'F' record.
      if ( ! hasData ) {
        try ( SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(
            "select FNAME from "+IMEnvBase.getEnv("STUDYTBL")+" natural join "+
            IMEnvBase.getEnv("OBJECTTBL")+
                " where STYIUID=? and SOPIUID=MINSOPIUID")) {
          sps.setStringArg(1, m_study);
          try ( ResultSet minSopRes = sps.executeQuery() ) {
            addSingleFile(queueManager, 'F', minSopRes, target);
          }
        }
      }

      // Wake others who are waiting for a new item
      // Wait for the threads to finish
      queueManager.finish();
      // The deflater is finished only after every job has been pushed, so its trailer follows the
      // last record.
      if ( compressedStream != null ) {
        compressedStream.finish();
        compressedStream.flush();
      }
      buffStream.flush();
      outStream.flush();
    } finally {
      if ( DO_DEBUG ) {
        m_debugWriter.close();
      }
    }
  }

  /**
   * Adds bytes above the base cap for large images: THUMBSIZELIMIT plus the multiplier times the
   * kPixels above the base. A 4096x4096 image has 16384 kP, giving 4096 + (16384 - 2048) * 1.0 =
   * 18432 bytes. A 512x512 image (256 kP) stays at 4096. A failed column read returns the base
   * cap.
   */
  private static int getThumbSizeLimit(ResultSet thumbnailSQL) {
    int size_k = -1;
    int cols = -1;
    int rows = -1;
    try {
      cols = thumbnailSQL.getInt("ICOLUMNS");
      rows = thumbnailSQL.getInt("IROWS");
      size_k = cols * rows / 1024; // image size in kPixels
    } catch (SQLException e) {
      Helper.defaultCatch(e);
      return THUMBSIZELIMIT;
    }
    int res = THUMBSIZELIMIT + (int)(Math.max(size_k - THUMBNAILSIZEEXTRABASEK, 0) * THUMBNAILSIZEEXTRAMULTIPLIERK);
    Helper.DEBUG("Herpa.getThumbSizeLimit", "returning " + res + " for image("+cols+"x"+rows+"), params: Limit(B):"+THUMBSIZELIMIT+", Base(kP):"+THUMBNAILSIZEEXTRABASEK+", Multiplier(kB/MP):"+THUMBNAILSIZEEXTRAMULTIPLIERK);
    return res;
  }

  /**
   * A set merges the base and tag fields, so ICOLUMNS and IROWS appear only once; the column order
   * is unspecified, which is fine because every read goes by column name.
   */
  private String getFields( String[] baseFields, TagType tagType ) {
    Set<String> fieldSet = new HashSet<String>(Arrays.asList(baseFields));
    if (tagType == TagType.OBJECT) {
      fieldSet.addAll(TAGFIELDS);
    }
    return String.join(",", fieldSet);
  }

  private static final List<String> TAGFIELDS = Arrays.asList( new String[] { "PBACQDATE","PBACQTIME","ICOLUMNS","IROWS"} );

  /**
   * For OBJECT requests on rows with positive rows and columns, returns "-t" plus the hex CRC32 of
   * "acqdate_acqtime"; rows that fail to parse, and other tag types, give an empty string.
   */
  private String getTagPart( TagType tagType, ResultSet thumbnailSQL ) throws SQLException {
    if ( tagType == TagType.OBJECT ) {
      boolean isImage = false;
      try {
        int irows = Integer.parseInt(thumbnailSQL.getString("IROWS"));
        int icolumns = Integer.parseInt(thumbnailSQL.getString("ICOLUMNS"));
        isImage = irows > 0 && icolumns > 0;
      } catch (Throwable e) {
        // swallow
      }
      if ( isImage ) {

        String val = thumbnailSQL.getString("PBACQDATE") + "_" + thumbnailSQL.getString("PBACQTIME");
        Checksum checksum = new CRC32();
        // update the current checksum with the specified array of bytes
        checksum.update(val.getBytes());

        // get the current checksum value
        return "-t" + Long.toHexString(checksum.getValue());
      }
    }
    return "";
  }

  /**
   * Queues one job per included row, reading procDir/fname and creating it from the DICOM file
   * when it is missing. Returns true if the result had any row at all, included or not.
   */
  private boolean writeProcessedFilesFromResult(QueueManager queueManager, char type, ResultSet rs, Target target, Source sourcePriority, TagType tagType) throws SQLException, IOException {
    final String procDir = getProcDir();
    boolean res = false;

    while (rs.next()) {
      res = true;
      final String fname = rs.getString("FNAME");
      if ( ! isFileIncluded(fname) ) {
        continue;
      }

      final String idname = m_study+"/"+fname+getTagPart(tagType,rs);
      final String fullname = procDir+"/"+fname;

      queueManager.addJob(
        new ProcFileReaderObj(new File(fullname), type, idname, new ProcFileCreator(m_study, fname), target, sourcePriority) );
    }
    return res;
  }

  /**
   * Uses only the first row; the file comes from the DICOM repository with no creator and FILE
   * priority, so the blob is never consulted.
   */
  private boolean addSingleFile(QueueManager queueManager, char type, ResultSet result, Target target) throws SQLException {
    if (result.next()) {
      final String fname = result.getString("FNAME");
      final String idname = m_study+"/"+fname;
      final String fullname = RepositoryHandler.getLocation(Repository.DICOM, m_study) + "/" +fname;
      queueManager.addJob(
        new ProcFileReaderObj(new File(fullname), type, idname, null, target, Source.FILE) );
      return true;
    }
    return false;
  }

// Caching of thumbnails

  /**
   * As below, as the study preparing task calls it: the thumbnail mode by its number (0 none, 1 CW1,
   * 2 CW3), for the study at the given etag; with preserveTimes the new file keeps the former one's
   * modification time.
   */
  public static int cacheHerpa(String study, int thumbnailMode, boolean compressDicom, TagType tagType, String etag, boolean preserveTimes) {
    Helper.DEBUG("cacheHerpa " + study + " etag " + etag);
    // Same cache path as the other overload; lastModified returns 0 for a file that does not exist
    // yet, and then no time is restored.
    File cacheFile = new File(RepositoryHandler.getLocation(Repository.CACHE, study) + "/herpa-" + tagType.name() + ".bin");
    long former = cacheFile.lastModified();
    int res = cacheHerpa(study, ThumbnailMode.values()[thumbnailMode], compressDicom, tagType);
    if (res == 0 && preserveTimes && former != 0)
      cacheFile.setLastModified(former);
    return res;
  }

  /**
   * Deletes any old cache file and writes a full stream of all objects (part mode 0) into it.
   * Returns 0 on success, -1 when the file cannot be opened, and -2 on any other failure.
   */
  public static int cacheHerpa(String study, ThumbnailMode thumbnailMode, boolean compressDicom, TagType tagType) {
    final String fullname = RepositoryHandler.getLocation(Repository.CACHE, study) + "/herpa-"+tagType.name()+".bin";
    File cacheFile = new File( fullname );
    if ( cacheFile.exists() ) {
      cacheFile.delete();
    }

    // == Prepare and run cache writer ==
    Herpa herpa = new Herpa(study,null,thumbnailMode);

    FileOutputStream cacheFileStream;
    try {
      cacheFileStream = new FileOutputStream(cacheFile);
      herpa.writeTo(cacheFileStream,compressDicom,tagType);
      cacheFileStream.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return -1;
    } catch ( Exception e ) {
      Helper.defaultCatch(e);
      return -2;
    }

    return 0;
  }

}
