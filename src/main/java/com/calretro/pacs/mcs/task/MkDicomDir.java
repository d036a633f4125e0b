/*
 * Builds the DICOMDIR and README for a media's content directory, then hands the media to the
 * packaging step. startTask updates the media's dicomdir progress record and queues this class.
 * performStep runs mkDicomDir, which assembles and runs a dcmmkdir command line and reads the
 * media UID back from the new DICOMDIR with dcmdump. It then writes a README holding that UID, the
 * label, the server, the creator, the time and a salted MD5 of the DICOMDIR. complete then starts
 * the ISO or ZIP task according to the media format.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.Compression;
import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSPendingException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.RunCommandResult;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Media Creator Subtask: Creates DICOMDIR.
 */
public class MkDicomDir extends TaskBase {
  
  /**
   * Priority name passed to createChildTask when this step is queued.
   */
  final static String TASK_PRIORITY_ID = "MCS_DICOMDIR";
  
  /**
   * Starts MkDicomDir subtask.
   * @param session the session to use.
   * @param context context for spawning subtasks.
   * @param mediaId Media ID.
   * @throws MCSException if task cannot be created.
   */
  public static void startTask(Session session, IMScriptContext context, String mediaId) throws MCSException {
    try {
      // Updates the existing dicomdir progress record, passing statuses PENDING and SCHEDULED; the
      // record id it returns becomes the task's step option.
      String piId = LDSProgressItem.updateRecord(
              Step.CREATE_DICOMDIR,
              mediaId,
              "dicomdir",
              "",
              Status.PENDING,
              Status.SCHEDULED);
      
      StringBuilder sbCmd = new StringBuilder(256);
      sbCmd.append(MkDicomDir.class.getCanonicalName());
      TaskOption.appendTo(sbCmd,MCSOption.MCSSTEP,piId);
      TaskOption.appendTo(sbCmd,MCSOption.MEDIA,mediaId);
            
      context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
    }
    catch (MCSException mcsEx) {
      throw mcsEx;
    }
    catch (Throwable th) {
      throw new MCSException("Creating MkDicomDir task failed", th);
    }
  }

  /**
   * Creates MkDicomDir task. This is a place holder to be instantiated by
   * task daemon. Use startTask method to start the task.
   */
  public MkDicomDir() {
    super(Step.CREATE_DICOMDIR);
  }

  @Override
  void addOptions() {
  }
  
  @Override
  void setChildIDs(IMScriptContext context) {
    // Registers the two follow-up names, ISO and ZIP, with ids 1 and 2.
    context.setChildID("MCS_CREATEISO",1);
    context.setChildID("MCS_CREATEZIP",2);
  }
  
  @Override
  int performStep(TaskAttributes attr) throws MCSPendingException {
    // mkDicomDir yields 0 on success and -1 when dcmmkdir exits non-zero; any exception becomes 1.
    try {
      Media media = attr.getMedia();
      return mkDicomDir(media);
    }
    catch (Throwable th) {
      logger.catching(th);
      return 1;
    }  
  }
 
  @Override
  void complete(TaskAttributes attr) throws Exception {
    super.complete(attr);
    // Runs only after the base completion; a format other than ISO or ZIP starts no follow-up
    // task.
    switch(attr.getMedia().getType().getMediaFormat()) {
      case ISO:
        CreateISO.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
        break;
      case ZIP: 
        CreateZIP.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
        break; 
    }
  }
  
  /**
   * Creates DICOMDIR for media.
   * Runs dcmmkdir
   * @param media Media to create file set for.
   * @return 0 if completed successfully; -1 if DICOMDIR could not be created.
   * @throws IOException if operation failed.
   * @throws MCSException if unable  to generate checksum.
   */
  int mkDicomDir(Media media) throws IOException, MCSException {
    
    // Get additional arguments from configuration file
    IMProperties config=IMEnv.getConfigProperties(IMEnvBase.getEnv("CD_VAR")+"/dcmmkdir.cfg");
    List<String> customArgs=splitArgs(config.getProperty( "DCMMKDIR_FLAGS"));
    
    Path dicomDir = media.getContentPath("DICOMDIR");
    List<String> cmd = new ArrayList<>(16);
    cmd.add(IMEnvBase.getEnv("DCMTK_HOME") + "/bin/dcmmkdir");
    cmd.add("+I");
    cmd.add("+W");
    cmd.addAll(customArgs);
    // The profile depends on the media type and on whether the compression is JPEG 2000.
    cmd.add(media.getType().getDicomDirProfile(media.getCompression()==Compression.JP2K));
    
    // The default of false keeps dcmmkdir's standard checks for any type not listed. Example: CD
    // with JP2K enables the relaxed flags, USB with JP2K does not, and USB with ASIS does.
    boolean allowNonStandard=false;
    switch (media.getType()) {
      case DVD:
      case SD:
      case CF: 
      case MMC:
      case USB:
        allowNonStandard=media.getCompression()==Compression.ASIS;
        break;
        
      case CD:    
      case DVD_RAM:
        allowNonStandard=media.getCompression()!=Compression.UNCOMPRESSED;
        break;
    }
    
    if (allowNonStandard) {
      // These three dcmmkdir options turn off its encoding, resolution and transfer syntax checks
      // so that non-standard files can still be listed.
      cmd.add("-Nec");
      cmd.add("-Nrc");
      cmd.add("-Nxc");
    }
    
    cmd.add("--output-file");
    cmd.add(dicomDir.toString());
    cmd.add("--recurse");
    // Only files whose names begin with R, O or B are picked up while recursing through the
    // content directory.
    cmd.add("--pattern");
    cmd.add("[ROB]*");
    cmd.add("+F");
    cmd.add(media.getLabel());
    // README is named as the file-set descriptor; the README written below comes after dcmmkdir
    // runs, so the checksum covers only the DICOMDIR.
    cmd.add("+R");
    cmd.add("README");
    cmd.add("--input-directory");
    cmd.add(media.getContentDir().toString());
    
    logger.info(cmd.toString());
    // Only the exit code of the run is checked; its output is not inspected here.
    RunCommandResult res=Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
    if (res.getExitCode() != 0) {
      Helper.ERRORLOG("MkDicomDir", "DICOMDIR could not be created");
      return -1;
    }
      
    // Get UID from DICOMDIR
    String dicomDirUid = getUid(dicomDir);
    // The site id falls back to unknownSite when site.conf lacks siteID; the server part is this
    // node's own id.
    String siteId=IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/site.conf", "siteID","unknownSite");
    String serverId=DotcomConfig.selfId();
    
    // Create MD5 checksum
    String md5=saltedMd5(dicomDir, "SALT_PLACEHOLDER");

    // Create README
    Calendar cal = Calendar.getInstance();
    // The README time is the DICOMDIR's last-modified time, formatted with %tc in the default
    // locale.
    cal.setTimeInMillis(Files.getLastModifiedTime(dicomDir).toMillis());
    String timeStamp=String.format("%1$tc", cal);    
    
    // Each value is quoted and each line ends with CRLF; FileWriter replaces any existing README.
    try (Writer writer = new FileWriter(media.getContentPath("README").toFile() )) {
      writer.append("MediaUID=\"").append(dicomDirUid).append("\"\r\n");
      writer.append("MediaID=\"").append(media.getMediaId()).append("\"\r\n");
      writer.append("Label=\"").append(media.getLabel()).append("\"\r\n");      
      writer.append("Server=\"").append(siteId).append("/").append(serverId).append("\"\r\n");      
      writer.append("Creator=\"").append(media.getEffectiveUser()).append("\"\r\n");      
      writer.append("Time=\"").append(timeStamp).append("\"\r\n");      
      writer.append("Checksum=\"").append(md5).append("\"\r\n");      
    }  
    return 0;
  }
  
  /**
   * Matches runs of non-whitespace, so quoting is not honored and a quoted value containing spaces
   * becomes several arguments.
   */
  static Pattern ARG_PARSER_PATTERN=Pattern.compile("(\\S+)");
  
  /**
   * Example: "-v  +X a" yields [-v, +X, a]; null yields an empty list.
   */
  List<String> splitArgs(String argString) {
    List<String> argList=new LinkedList<>();
    if (argString==null) return argList;
    
    Matcher matcher=ARG_PARSER_PATTERN.matcher(argString);
    while(matcher.find()) {
      argList.add(matcher.group(1));
    }
    
    return argList;
  }
  
  /**
   * Calculates salted MD5 checksum.
   * @param file file to calculate checksum.
   * @param salt salt
   * @return String representation of MD5 (in hex)
   * @throws com.calretro.pacs.mcs.creator.MCSException if operation failed.
   */
  String saltedMd5(Path file, String salt) throws MCSException {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      try (FileInputStream in=new FileInputStream(file.toFile())) {
        byte[] buffer= new byte[8192];
        int numOfBytesRead;
        // Reads in 8 KB chunks until read returns 0 or less.
        while( (numOfBytesRead=in.read(buffer)) > 0) {
          md.update(buffer,0,numOfBytesRead);
        }
      }
    
      // These extra bytes are fed after the whole file, so the digest covers the file content
      // followed by them.
      md.update("SALT_PLACEHOLDER".getBytes());
      byte[] hash = md.digest();
      // Signum 1 keeps the value positive; leading zero digits are dropped, so the hex string can
      // be shorter than 32 characters.
      return new BigInteger(1,hash).toString(16);
    }
    catch (Throwable th) {
      throw new MCSException("Calculating MD5 checksum failed",th);
    }
  }
  
  /**
   * Dumps tag 0002,0003, the Media Storage SOP Instance UID, and returns the text between the
   * first '[' and the last ']' on the first matching line, or null when dcmdump prints no
   * bracketed value.
   */
  String getUid(Path dicomDir) {
    String out=Helper.runCommand(new String[]{IMEnvBase.getEnv("DCMTK_HOME") + "/bin/dcmdump", "+P", "0002,0003", dicomDir.toString()});
    Pattern p = Pattern.compile("\\[(.*)\\]");
    Matcher m = p.matcher(out);
    if (m.find()) {
      return m.group(1);
    }
    return null;
  } 
  
  protected String getDisplayName(Properties args) {
    return "Generates DICOMDIR for a DICOM media";
  }

  /**
   * CPU and disk resources are listed alongside the step's own name.
   */
  protected List<String> getResources(Properties args) {
    ArrayList<String> resources = new ArrayList<>();
    resources.add("System.MCS.DicomDir");
    resources.add("System.CPU");    
    resources.add("System.DISK");
    return resources;
  }

}
