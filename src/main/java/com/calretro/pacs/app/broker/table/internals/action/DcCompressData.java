/*
 * Compresses the DICOM files of a study by scheduling one ScheduleCompressData command per file,
 * run at the registration role. initRun turns the stored action's compression type, override rule
 * and gain rate into the fields that compress reads, so it must run before runAction1 or process.
 * runAction1 walks a whole study directory, while process compresses a single named late object.
 * getPropsToSave and initPostProcess form a round trip through the COMPRESSION_TYPE, OVERRIDE_RULE
 * and GAIN_RATE properties, and initPostProcess rebuilds a SYSTEM-owned action from them before
 * calling initRun.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.entities.actions.ActionCompressData;
import com.calretro.pacs.entities.actions.ActionCompressDataEntity;
import com.calretro.pacs.intracom.cmds.ScheduleCompressData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class DcCompressData extends DcActionImpl<ActionCompressData> implements ProcessLateObjects{
  /**
   * Each constant pairs a stored value, a display resource key and the option string passed to the
   * compression command.
   */
  public enum CompressionType{
    JPEG_LOSSLESS ("jpeglossless","ACTIONS_COMPRESS_DATA_JPEG_LOSSLESS","+tj"),
    JPEG2000_LOSSLESS ("jpeg2000lossless","ACTIONS_COMPRESS_DATA_JPEG_2000_LOSSLESS","+tl"),
    JPEG2000_LOSSY ("jpeg2000lossy","ACTIONS_COMPRESS_DATA_JPEG_2000_LOSSY","+ty");

    String m_value;
    String m_displayResource;
    String m_cmdOption;

    private CompressionType( String value, String displayResource, String cmdOption ){
      m_value=value;
      m_displayResource=displayResource;
      m_cmdOption=cmdOption;
    }
    public String getValue(){
      return m_value;
    }
    public String getDisplayResource(){
      return m_displayResource;
    }
    public String getCmdOption(){
      return m_cmdOption;
    }
    /**
     * Matching ignores case, and a null or unknown value falls back to the default; for example
     * "JPEG2000Lossy" gives JPEG2000_LOSSY and "png" gives JPEG2000_LOSSLESS.
     */
    static CompressionType forValue( String value ){
      for ( CompressionType t: CompressionType.values() ){
        if ( t.getValue().equalsIgnoreCase(value) )
          return t;
      }
      return getDefault();
    }
    public static CompressionType getDefault(){
      return JPEG2000_LOSSLESS;
    }
  }

  public enum OverrideRule{
    Always("always","ACTIONS_COMPRESS_DATA_OVERRIDE_ALWAYS","+rd"),
    Uncompressed("uncompressed","ACTIONS_COMPRESS_DATA_OVERRIDE_UNCOMPRESSED","+ru"),
    Archive("archive","ACTIONS_COMPRESS_DATA_OVERRIDE_ARCHIVE","+ra");

    String m_value;
    String m_displayResource;
    String m_cmdOption;

    private OverrideRule( String value, String displayResource, String cmdOption ){
      m_value=value;
      m_displayResource=displayResource;
      m_cmdOption=cmdOption;
    }
    public String getValue(){
      return m_value;
    }
    public String getDisplayResource(){
      return m_displayResource;
    }
    public String getCmdOption(){
      return m_cmdOption;
    }
    /**
     * Same lookup as CompressionType.forValue: "ALWAYS" gives Always, while null or an unknown
     * value gives Uncompressed.
     */
    static OverrideRule forValue( String value ){
      for ( OverrideRule t: OverrideRule.values() ){
        if ( t.getValue().equalsIgnoreCase(value) )
          return t;
      }
      return getDefault();
    }
    public static OverrideRule getDefault(){
      return Uncompressed;
    }
  }

  CompressionType m_compressionType;
  OverrideRule m_overrideRule;
  /**
   * Passed unchanged to the compression command; stays 0 when the action sets no gain rate.
   */
  int m_gainRate;

  public DcCompressData(){}

  public String getExtension(){
    return "cmprsdat";
  }

  public DcAction.InitStatus initRun(Session session) throws Exception {
    // Defaults are set first so the fields hold known values even if reading the spec part throws.
    m_compressionType = CompressionType.JPEG2000_LOSSLESS;
    m_overrideRule = OverrideRule.Uncompressed;
    m_gainRate = 0;

    ActionCompressDataEntity specPart =  action.getSpecPart();

    m_compressionType = CompressionType.forValue(specPart.getCompressionType());
    m_overrideRule = OverrideRule.forValue(specPart.getOverrideRule());

    // Only a non-null gain rate replaces the 0 set above.
    if ( specPart.getGainRate() != null )
      this.m_gainRate = specPart.getGainRate();

    return InitStatus.OK;
  }

  /**
   * Returns false when the command throws (after logging) or yields null, otherwise the command's
   * own Boolean result.
   */
  private boolean compress(IMScriptContext taskContext, String study, String fileName)
  {
    Boolean result = Boolean.FALSE;

    try {
      result
        = new ScheduleCompressData()
          .setTaskContext(taskContext)
          .setStudy(study)
          .setFile(fileName)
          .setCompression(m_compressionType.getCmdOption())
          .setOverride(m_overrideRule.getCmdOption())
          .setGainRate(m_gainRate)
          .setUser(action.getListOwner())
          .runAt(Role.Registration)
        ;
    }
    catch( Exception ex ) {
      Helper.defaultCatch(ex);
      return false;
    }

    return (result == null) ? false : result;
  }

  public DcActionImpl.RunResult runAction1(Session session, String study) throws  Exception {
    logging(session, study);

   String strDebugSource = "runAction1";
   String strStudyDirPath;
   // One task context, owned by the list owner, is shared by every file compressed in this run.
   IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(action.getListOwner(),"Compress Data"));

   try {
     strStudyDirPath = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
     // A null location means the study is not in the DICOM repository.
     if( strStudyDirPath == null ) {
       Helper.DEBUG(strDebugSource, "Study ( '"+study+"' ) does not exist.");
       return RunResult.FAIL;
     }
   }
   catch( IMMultipleMountException ex ) {
     Helper.ERRORLOG("DcCompressAction: repository error for " + study + ": " + ex.getMessage());
     return RunResult.FAIL;
   }

   // compress every visible regular file of the study
   try (DirectoryStream<Path> ds = Helper.getDirectoryStream( strStudyDirPath)) {
     // A null stream leaves nothing to compress, and the run still returns OK.
     if( ds != null ) {
       for( final Path path : ds ) {
         final Path fileNamePath = path.getFileName();
         // Entries that no longer exist or that have no file name are skipped.
         if( Files.exists(path) && fileNamePath != null ) {

           final String fileName = fileNamePath.toString();

           // Hidden files and subdirectories are left alone; only the bare file name is passed on.
           if( !Files.isHidden(path) && !Files.isDirectory(path) ) {
             compress( taskContext, study, fileName);
           }
         }
       }
     }
   }

   return RunResult.OK;
  }

  /**
   * Only spec fields that are set are written, so absent keys make initPostProcess fall back to
   * the enum defaults and a 0 gain rate.
   */
  public IMProperties getPropsToSave() {
    IMProperties props = new IMProperties();

    ActionCompressDataEntity specPart =  action.getSpecPart();

    String compressionType = specPart.getCompressionType();
    if ( compressionType != null )
      props.setProperty("COMPRESSION_TYPE",compressionType);
    String overrideRule = specPart.getOverrideRule();
    if ( overrideRule != null )
      props.setProperty("OVERRIDE_RULE",overrideRule);
    Integer gainRate = specPart.getGainRate();
    if ( gainRate != null )
      props.setProperty("GAIN_RATE",gainRate.toString() );

    return props;
  }

  @Override
  public DcAction.InitStatus initPostProcess(IMProperties props) {
    // A fresh action owned by "SYSTEM" replaces any previously set one; its spec fields come only
    // from props.
    action = new ActionCompressData();
    action.getCommonPart().setListOwner("SYSTEM");

    ActionCompressDataEntity specPart =  action.getSpecPart();

    specPart.setCompressionType(props.getProperty("COMPRESSION_TYPE"));
    // A missing or non-numeric GAIN_RATE makes Integer.valueOf throw NumberFormatException,
    // leaving the gain rate null so initRun keeps 0; "12" gives 12.
    try {
      specPart.setGainRate( Integer.valueOf( props.getProperty("GAIN_RATE")) );
    } catch( NumberFormatException e ){
      specPart.setGainRate(null);
    }
    specPart.setOverrideRule(props.getProperty("OVERRIDE_RULE"));

    try {
      // initRun does not read its session, so null is passed; any exception it throws becomes
      // FAILED.
      return initRun(null);
    } catch (Exception e) {
      return( DcAction.InitStatus.FAILED );
    }
  }

  @Override
  public boolean process(String study, String studyDir, String objectFileName) {
    // Each late object gets its own task context owned by the list owner.
    IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(action.getListOwner(),"Compress Data"));
    return compress(taskContext, study, objectFileName);
  }

  @Override
  public void setList(String user, String listid) throws EPException
  {
    action = (ActionCompressData) ActionDbToolbox.loadAction(actionType, user, listid);

    if( action == null ) {
      action = (ActionCompressData) createEmptyAction();

      action.getCommonPart().setListName(listid);
      action.getCommonPart().setListOwner(user);
    }
  }

  @Override
  protected ActionCompressData createEmptyAction()
  {
    return new ActionCompressData();
  }

  @Override
  protected ActionType createActionType()
  {
    return ActionType.COMPRESS_DATA;
  }
}
