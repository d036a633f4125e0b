/*
 * Compresses the files of a study by queuing one child task per file. Each task's command line
 * carries the action's compression type, override rule, gain rate and list owner. initRun must run
 * before runAction1 or process, because it fills the three fields that compress reads to build
 * that command. getPropsToSave and initPostProcess round-trip the settings through the
 * COMPRESSION_TYPE, OVERRIDE_RULE and GAIN_RATE properties, and initPostProcess ends by calling
 * initRun. setList loads the stored action for a user's list or builds an empty one.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.entities.actions.ActionCompressData;
import com.calretro.pacs.entities.actions.ActionCompressDataEntity;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class DcCompressData extends DcActionImpl<ActionCompressData> implements ProcessLateObjects {
	/**
	 * Each constant pairs the stored value with a display resource key and the option that
	 * compress passes to the child task after -t.
	 */
	public enum CompressionType{
		JPEG_LOSSLESS("jpeglossless", "ACTIONS_COMPRESS_DATA_JPEG_LOSSLESS", "+tj"),
		JPEG2000_LOSSLESS("jpeg2000lossless", "ACTIONS_COMPRESS_DATA_JPEG_2000_LOSSLESS", "+tl"),
		JPEG2000_LOSSY("jpeg2000lossy", "ACTIONS_COMPRESS_DATA_JPEG_2000_LOSSY", "+ty");

		String m_value;
		String m_displayResource;
		String m_cmdOption;
		CompressionType(String value , String displayResource, String cmdOption)
		{
			m_value = value;
			m_displayResource = displayResource;
			m_cmdOption = cmdOption;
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
		 * Matches ignoring case, so "JPEG2000Lossy" gives JPEG2000_LOSSY. A null or unknown value
		 * falls back to JPEG2000_LOSSLESS instead of failing, because equalsIgnoreCase(null) is
		 * false.
		 */
		static CompressionType forValue(String value) {
			for (CompressionType t : values())
				if (t.getValue().equalsIgnoreCase(value))
					return t;
			return getDefault();
		}
		public static CompressionType getDefault() {
			return JPEG2000_LOSSLESS;
		}
	}
	/**
	 * Same layout as CompressionType; the command option is passed to the child task after -o.
	 */
	public enum OverrideRule{
		Always   ("always", "ACTIONS_COMPRESS_DATA_OVERRIDE_ALWAYS", "+rd"),
		Uncompressed    ("uncompressed", "ACTIONS_COMPRESS_DATA_OVERRIDE_UNCOMPRESSED", "+ru"),
		Archive    ("archive", "ACTIONS_COMPRESS_DATA_OVERRIDE_ARCHIVE", "+ra");

		String m_value;
		String m_displayResource;
		String m_cmdOption;
		OverrideRule(String value, String displayResource, String cmdOption)
		{
			m_value = value;
			m_displayResource = displayResource;
			m_cmdOption = cmdOption;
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
		 * Case-insensitive match; a null or unknown value gives Uncompressed.
		 */
		static OverrideRule forValue(String value) {
			for (OverrideRule t : values())
				if (t.getValue().equalsIgnoreCase(value))
					return t;
			return getDefault();
		}
		public static OverrideRule getDefault() {
			return Uncompressed;
		}
	}
	CompressionType m_compressionType;
	OverrideRule m_overrideRule;

	/**
	 * Passed after -g, and stays 0 when the spec part holds no gain rate.
	 */
	int m_gainRate;
	@Override
	public String getExtension()
	{
		return "cmprsdat";
	}
	@Override
	public DcAction.InitStatus initRun(final Session session) throws Exception {

		// Defaults are set first so that a missing gain rate leaves 0; forValue already supplies
		// the enum defaults for missing strings.
		m_compressionType = CompressionType.JPEG2000_LOSSLESS;
		m_overrideRule = OverrideRule.Uncompressed;
		m_gainRate = 0;
		ActionCompressDataEntity specPart = action.getSpecPart();
		m_compressionType = CompressionType.forValue(specPart.getCompressionType());
		m_overrideRule = OverrideRule.forValue(specPart.getOverrideRule());
		if (specPart.getGainRate() != null)
			m_gainRate = specPart.getGainRate();

		return DcAction.InitStatus.OK;
	}

	/**
	 * Builds the command for one file and queues it under the name DC_COMPRESS_DATA as a child of
	 * taskContext; the boolean is whatever createChildTask reports.
	 */
	private boolean compress (final IMScriptContext taskContext, final String study, final String fileName) {


		// Only the last path segment of CASES_HOME prefixes the task name, e.g. /x/y/site gives a
		// command starting site.DcCompressDataTask; a value without a slash is used whole.
		String cases = IMEnvBase.getEnv("CASES_HOME");
		int pos = cases.lastIndexOf('/');
		if( pos != -1)
			cases = cases.substring(pos+1);
		String dcreg_command = cases;

		// prepare task name
		dcreg_command += ".DcCompressDataTask";

		// Every argument is wrapped in double quotes, so a study, file name or owner containing
		// spaces stays one argument.
		dcreg_command += " -s \"" + study + "\" -f \"" + fileName
				+ "\" -t \"" + m_compressionType.getCmdOption() + "\" -o \"" + m_overrideRule.getCmdOption()
				+ "\" -g \"" + Integer.toString(m_gainRate) + "\" -u \"" + this.action.getListOwner() + "\"" ;

		return taskContext.createChildTask("DC_COMPRESS_DATA", dcreg_command);
	}
	@Override
	public RunResult runAction1(final Session session, final String study) throws Exception {
		logging(session, study);
		final String strDebugSource = "runAction1";

		// One context is shared by all files of the study, so their tasks become children of the
		// same job, owned by the list owner.
		final IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(action.getListOwner(), "Compress Data"));


		String strStudyDirPath = RepositoryHandler.getLocation( Repository.DICOM, study);
		// No repository location means the study is not stored, so the run fails before any task
		// is queued.
		if (strStudyDirPath == null){
			Helper.DEBUG(strDebugSource, "Study ( '" + study + "' ) does not exist.");
			return RunResult.FAIL;
		}

		try(DirectoryStream<Path> ds = Helper.getDirectoryStream(strStudyDirPath))
		{
			// A null stream means nothing is listed, and the run still returns OK.
			if( ds != null) {

				for (Path path : ds) {

					Path fileNamePath = path.getFileName();
					// Entries that vanished during the listing, or have no file name, are skipped.
					if (!Files.exists(path) || fileNamePath == null)
						continue;

					String fileName = fileNamePath.toString();
					// Only visible regular files are queued; subdirectories are not descended
					// into.
					if ( Files.isHidden(path) || Files.isDirectory(path))
						continue;

					compress(taskContext, study, fileName);
				}
			}
		}

		return RunResult.OK;
	}
	@Override
	public mellevex.util.IMProperties getPropsToSave() {
		// Only settings that are present are written, so initPostProcess later reads null for
		// absent keys and ends up with the defaults.
		final mellevex.util.IMProperties props = new mellevex.util.IMProperties ();

		ActionCompressDataEntity specPart = action.getSpecPart();

		String compressionType = specPart.getCompressionType();
		if (compressionType != null) {
			props.setProperty("COMPRESSION_TYPE", compressionType);
		}

		String overrideRule = specPart.getOverrideRule();
		if (overrideRule != null) {
			props.setProperty("OVERRIDE_RULE", overrideRule);
		}

		Integer gainRate = specPart.getGainRate();
		if (gainRate != null) {
			props.setProperty("GAIN_RATE", gainRate.toString());
		}

		return props;
	}
	@Override
	public DcAction.InitStatus initPostProcess(final IMProperties props) {
		// Rebuilds the action from saved properties with owner SYSTEM, which then becomes the -u
		// argument of every queued task.
		this.action = new ActionCompressData();
		this.action.getCommonPart().setListOwner("SYSTEM");

		ActionCompressDataEntity specPart = this.action.getSpecPart();
		String compressionType = props.getProperty("COMPRESSION_TYPE");
		specPart.setCompressionType(compressionType);

		String strGainRate = props.getProperty("GAIN_RATE");
		// Integer.valueOf throws NumberFormatException for a missing or non-numeric GAIN_RATE, so
		// such input leaves the gain rate null and initRun then uses 0.
		try
		{
			specPart.setGainRate(Integer.valueOf (strGainRate));
		}
		catch( NumberFormatException e)
		{
			specPart.setGainRate(null);
		}

		String overrideRule = props.getProperty("OVERRIDE_RULE");
		specPart.setOverrideRule(overrideRule);

		try {
			// initRun here never reads its session, so passing null works; any exception is turned
			// into FAILED.
			return initRun(null);
			} catch (Exception e) {
				return DcAction.InitStatus.FAILED;
			}
	}
	@Override
	public boolean process(final String study, final String studyDir, final String objectFileName) {

		// Queues a single file that arrived after the study run, in a job context of its own.
		final IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(action.getListOwner(), "Compress Data"));

		return compress(taskContext, study, objectFileName);
	}
	@Override
	public void setList(String user, String listid) throws EPException {

		// When no action is stored for the list, an empty one named after the list and owned by
		// the user replaces it, so action is never left null.
		this.action = (ActionCompressData)ActionDbToolbox.loadAction(this.actionType, user, listid);
		if (action == null) {
			this.action = createEmptyAction();
			this.action.getCommonPart().setListName(listid);
			this.action.getCommonPart().setListOwner(user);
		}

	}
	@Override
	protected ActionCompressData createEmptyAction() {
		return new ActionCompressData();

	}
	@Override
	protected ActionType createActionType(){
		return ActionType.COMPRESS_DATA;
	}
}
