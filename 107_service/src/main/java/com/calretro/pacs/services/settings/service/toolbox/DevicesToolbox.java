package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.modules.gwt.descriptors.devices.AutoYesNo;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.CommandResult;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceSopClass;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomConfig;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.TransferSyntax;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CategoriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.modules.gwt.exception.CategoryParentCircleException;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyDicomSettingsEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGlobalCoercionRulesEvent;
import com.calretro.pacs.services.settings.service.devices.Device;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;
import com.calretro.pacs.services.settings.service.entitymanagers.DeviceCategoryEntityManager;
import com.calretro.pacs.services.settings.service.entitymanagers.TargetEntityManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.datacollector.ForwardDevCollector;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.Recollector;
import mellevex.dotcom.multihub.MHCleanupAllStudiesTask;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.TaskToolbox;
import mellevex.types.enumeration.IMTypetz;
import mellevex.util.DeviceConfig;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;
import mellevex.util.SystemConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class DevicesToolbox extends ServiceContainer {

	/**
	 * Source tag passed to every log event and userland error raised by these methods.
	 */
	public static final String LOG_IDENTIFICATION = "DevicesToolbox";

	/**
	 * Single manager instance shared by all static methods for reading, counting and converting
	 * target rows.
	 */
	public static final TargetEntityManager targetManager = new TargetEntityManager();

	/**
	 * Category table manager; getCategoriesInMap and persistCategory re-read its full entity list
	 * on each call.
	 */
	private static final DeviceCategoryEntityManager categoryManager = new DeviceCategoryEntityManager();

	/**
	 * Builds a device object for every target row except those whose ID is in excludeDeviceIds
	 * (null excludes nothing). Rows for which Device.getDeviceByTarget returns null are dropped,
	 * so the list can be shorter than the table. An SQL failure becomes a DeviceSettingException
	 * holding the localized user message, and a log message with the driver text appended.
	 */
	public static List<BaseDevice> getDevices(List<String> excludeDeviceIds) throws DeviceSettingException {

		try {
			List<BaseDevice> devices = new ArrayList<>();
			for (final TargetEntity target : targetManager.getEntities()) {
				if (excludeDeviceIds != null && excludeDeviceIds.contains(target.getId())) {
					continue;
				}
				final BaseDevice device = Device.getDeviceByTarget(target);
				if (device != null) {
					devices.add(device);
				}
			}
			return devices;
		} catch (SQLException e) {
			final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_GETDEVICE");
			final String messageToLog = messageToUser + " " + e.getMessage();
			throw new DeviceSettingException(messageToUser, messageToLog);
		}
	}

	/**
	 * Get devices of WEB_SERVICE type
	 *
	 */
	public static List<WebserviceDevice> getWebserviceDevices() throws DeviceSettingException {

		final List<WebserviceDevice> devices = new ArrayList<>();

		// Each WEB_SERVICE row is cast straight to WebserviceDevice, relying on getDeviceByTarget
		// building that subclass for this type; a null result would be added as a null entry.
		for (final TargetEntity target : targetManager.getDevicesByType(DeviceType.WEB_SERVICE)) {
			devices.add((WebserviceDevice) Device.getDeviceByTarget(target));
		}

		return devices;
	}

	public static List<DicomDevice> getMediaCreatorDevices() throws DeviceSettingException {

		final List<DicomDevice> devices = new ArrayList<>();

		// Same pattern for MEDIA_CREATOR rows, cast to DicomDevice.
		for (final TargetEntity target : targetManager.getDevicesByType(DeviceType.MEDIA_CREATOR)) {
			devices.add((DicomDevice) Device.getDeviceByTarget(target));
		}

		return devices;
	}

	public static BaseDevice getDevice(String deviceId) throws DeviceSettingException {
		try {
			// Looks up one target by ID and converts it; the result for an unknown ID depends on
			// getEntityById and getDeviceByTarget.
			return Device.getDeviceByTarget(targetManager.getEntityById(deviceId));
		} catch (SQLException e) {
			final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_GETDEVICE");
			final String messageToLog = messageToUser + " " + e.getMessage();
			throw new DeviceSettingException(messageToUser, messageToLog);
		}
	}

	/**
	 * Fills the redirect fields of a device from DICOM_VAR/devices/<id>_localIPs.cfg. When the
	 * file cannot be read (null text), host and rest stay empty, but the redirect protocol is
	 * still set from DicomToolbox.
	 */
	public static void addRedirConfigTo(DicomDevice device) {
		final String config = Helper.readTextFile(
			IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device.getId() + "_localIPs.cfg");
		String host = "";
		final StringBuilder restOfConfig = new StringBuilder(256);
		if (config != null) {
			final StringTokenizer ips = new StringTokenizer(config, "\n");
			while (ips.hasMoreTokens()) {
				final String ipline = ips.nextToken().trim();
				if (ipline.startsWith("# Host:")) {
					host = ipline.substring(8).trim();
				} else if (ipline.startsWith("# ServerLocal:")) {
					continue;
				} else {
					// Every other line is kept trimmed and followed by a newline, including other
					// comment lines. StringTokenizer skips empty tokens, so consecutive newlines
					// do not produce blank entries.
					restOfConfig.append(ipline + "\n");
				}
			}
		}

		device.setRedirUrl(host);
		device.setRestOfConfig(restOfConfig.toString());
		device.setRedirProt(DicomToolbox.getDefaultRedirProtocol(device.getId()));
	}

	public static void handleAutomaticTodos(Session session, Set<ToDo> todo) throws UserlandException {
		if (todo.contains(ToDo.RECOLLECTDOTCOM)) {
			new Recollector(session).guiRecollect();
		}
		if (todo.contains(ToDo.GENERATEDEVICERESOURCES)) {
			TaskToolbox.generateDeviceResourcesFile();
		}
	}

	/**
	 * Runs the disruptive items in a fixed order: restart dicom, restart taskd, then start
	 * multi-hub cleanup, each only if present. Every successful restart is logged as
	 * RESTART_COMPONENT. An IOException from a restart is thrown as a userland error, so a failed
	 * dicom restart also skips taskd and the cleanup.
	 */
	public static void handleConfirmedTodos(Session session, Set<ToDo> todo) throws UserlandException {
		Helper.DEBUG("Confirmed TODOs: " + todo.toString());
		final String userId = session.getUser().getUserId();
		final String sessionId = session.getSessionId();
		if (todo.contains(ToDo.STORESCPRESTART)) {
			try {
				DicomSrvToolbox.restart("dicom");
				Helper.DEBUG("restarted dicom");
				final LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.RESTART_COMPONENT, userId, sessionId);
				event.setInformation(userId + " restarted dicom");
				LogToolbox.sendEvent(event);
			} catch (IOException e) {
				final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_RESTART_DICOM");
				throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, sessionId, messageToUser + " " + e.getMessage(), messageToUser);
			}
		}
		if (todo.contains(ToDo.TASKDRESTART)) {
			try {
				DicomSrvToolbox.restart("taskd");
				Helper.DEBUG("restarted taskd");
				final LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.RESTART_COMPONENT, userId, sessionId);
				event.setInformation(userId + " restarted taskd");
				LogToolbox.sendEvent(event);
			} catch (IOException e) {
				final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_RESTART_TASKD");
				throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, sessionId, messageToUser + " " + e.getMessage(), messageToUser);
			}
		}
		if (todo.contains(ToDo.MULTIHUBCLEANUP)) {
			// The cleanup event is sent before the task is created; createTask is given null.
			final LogToFileEvent event = new LogToFileEvent("MultiHub", EventType.MULTIHUB_CLEANUP_ALL, userId, sessionId);
			event.setInformation("Start cleaning up studies residing at multiple hubs");
			LogToolbox.sendEvent(event);
			MHCleanupAllStudiesTask.createTask(null);
		}
	}

	/**
	 * Converts every category entity to a Category, resolving parent names from the same map, and
	 * adds a text line with the System.NET resource limit.
	 */
	public static CategoriesData getDeviceCategories() throws DeviceSettingException {

		final Map<Integer, DeviceCategoryEntity> mappedCategories = getCategoriesInMap();
		final List<Category> result = new ArrayList<Category>();
		// HashMap key order, so the category list has no guaranteed ordering.
		for (Integer id : mappedCategories.keySet()) {
			result.add(getDeviceCategory(mappedCategories, id));
		}

		// resources.cfg is read from both CONF and TASKD_HOME; how the two files are combined is
		// left to DualPropsConfigReader.
		final DualPropsConfigReader resourcesCfg = new DualPropsConfigReader(
			IMEnvBase.getEnv("CONF") + "/resources.cfg", IMEnvBase.getEnv("TASKD_HOME") + "/resources.cfg");
		final IMProperties resourceProps = resourcesCfg.getProperties();
		final String netMax = resourceProps.getProperty("System.NET");
		// For example, System.NET=4 gives "<localized max-conn label>: 4"; a missing key shows the
		// localized not-defined text.
		final String maxConn = LocalizedMessage.getSimpleMessage("MELVILOR_DICOM_MAX_CONN") + ": "
				+ (netMax == null ? LocalizedMessage.getSimpleMessage("GENERIC_NOT_DEFINED") : netMax);

		return new CategoriesData(result, maxConn);
	}

	/**
	 * Executes the command whose path is in OPENSSL_PASS and uses its trimmed output as the TLS
	 * key passphrase. Null output becomes "", which echoSCU treats as "no passphrase, do not run".
	 */
	private static String getPw() {
		final String[] cmd = new String[1];
		cmd[0] = IMEnvBase.getEnv("OPENSSL_PASS");
		final String pw = Helper.runCommand(cmd, null);

		return pw == null ? "" : pw.trim();
	}

	/**
	 * Runs /bin/ping with -c nAttempt and -w nTimeoutSec, then returns stdout and stderr under
	 * those keys, with "" in place of null. Any Throwable is swallowed and null is returned.
	 */
	private static Properties ping(String host, int nAttempt, int nTimeoutSec) {
		Properties resultPrp = null;
		try {
			final String[] cmd = new String[6];
			cmd[0] = "/bin/ping";
			cmd[1] = "-c";
			cmd[2] = "" + nAttempt;
			cmd[3] = "-w";
			cmd[4] = "" + nTimeoutSec;
			cmd[5] = host;

			final RunCommandResult res = Helper.runCommandEx(cmd, null);
			final String stdout = res.getOutput();
			final String stderr = res.getError();
			resultPrp = new Properties();
			resultPrp.setProperty("stdout", stdout == null ? "" : stdout);
			resultPrp.setProperty("stderr", stderr == null ? "" : stderr);
		} catch (Throwable e) {
		}

		return resultPrp;
	}

	/**
	 * Runs the echo tool from DCMTK_HOME/bin against host:port and captures its output. The
	 * argument array is sized first: 4 fixed slots (program, -v, host, port), plus 2 for each
	 * non-empty title, plus 5 for TLS. For example, both titles with TLS gives 4+2+2+5=13, and n
	 * ends at 13. Returns null when TLS is wanted without a passphrase, or on any error.
	 */
	private static Properties echoSCU(String host, int port, String callingae, String ourae, boolean isSecure) {
		String pw = null;
		Properties resultPrp = null;
		try {
			int nArgs = 4;
			nArgs += "".equals(callingae) ? 0 : 2;
			nArgs += "".equals(ourae) ? 0 : 2;
			nArgs += isSecure ? 5 : 0;
			int n = 0;
			final String[] cmd = new String[nArgs];
			cmd[n++] = IMEnvBase.getEnv("DCMTK_HOME") + "/bin/echoscu";
			cmd[n++] = "-v";
			// The first title is passed with --call and the second with -aet. An empty string
			// leaves the option out, matching the slot count above.
			if (!"".equals(callingae)) {
				cmd[n++] = "--call";
				cmd[n++] = callingae;
			}
			if (!"".equals(ourae)) {
				cmd[n++] = "-aet";
				cmd[n++] = ourae;
			}
			// The five TLS slots are +tls with the site key and certificate files, -ic and +ps.
			// The passphrase is fetched here but only written to the process after it starts.
			if (isSecure) {
				cmd[n++] = "+tls";
				cmd[n++] = IMEnvBase.getEnv("SSL_SITE_KEY");
				cmd[n++] = IMEnvBase.getEnv("SSL_SITE_CERT");
				cmd[n++] = "-ic";
				cmd[n++] = "+ps";
				pw = getPw();
			}
			cmd[n++] = host;
			cmd[n++] = port + "";

			// Checked after the array is filled, so the slot count stays consistent. With an empty
			// passphrase no process is started.
			if (isSecure && "".equals(pw)) {
				return null;
			}

			final Process p = Runtime.getRuntime().exec(cmd);
			if (isSecure) {
				// The passphrase goes to the tool on stdin, and the stream is closed so the tool
				// sees end of input.
				final OutputStream os = p.getOutputStream();
				os.write(pw.getBytes());
				os.close();
			}

			final InputStream isOut = p.getInputStream();
			final InputStream isErr = p.getErrorStream();
			// Waits for exit, then drains stdout and stderr in 1024-byte chunks. Read errors are
			// ignored, so any partial output already read is kept.
			p.waitFor();
			String stdOut = "";
			String stdErr = "";
			final byte[] buff = new byte[1024];
			int r = 0;
			try {
				while (-1 != (r = isOut.read(buff))) {
					final String str = new String(buff, 0, r);
					stdOut += str;
				}
				isOut.close();
			} catch (Throwable e) {
			}
			try {
				while (-1 != (r = isErr.read(buff))) {
					final String str = new String(buff, 0, r);
					stdErr += str;
				}
				isErr.close();
			} catch (Throwable e) {
			}
			resultPrp = new Properties();
			resultPrp.setProperty("stdout", stdOut);
			resultPrp.setProperty("stderr", stdErr);

			// destroy releases the process after its output has been read.
			p.destroy();
		} catch (Throwable th) {
			resultPrp = null;
		}

		return resultPrp;
	}

	/**
	 * Connectivity check. A non-DICOM device gets 5 pings with a 30-second deadline to its
	 * hostname. A DICOM device gets an echo using its AE title and the server's own title from
	 * pb-scp.cfg, with TLS when its protocol is TLS. Output and error text come back in a
	 * CommandResult, with "" in place of null.
	 */
	public static CommandResult pingDevice(BaseDevice device) throws EPException {
		String result = null;
		String error = null;
		final boolean isDicom = device instanceof DicomDevice;
		if (!isDicom) {
			final Properties prpResult = ping(device.getHostname(), 5, 30);
			result = prpResult.getProperty("stdout", "");
			error = prpResult.getProperty("stderr", "");
			if (result == null) {
				throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7_MSG"));
			}
		} else {
			String aetitle = ((DicomDevice) device).getAeTitle();
			// A null or wildcard "*" device title is sent as empty, so --call is left out.
			if (aetitle == null || "*".equals(aetitle)) {
				aetitle = "";
			}
			try {
				String ouraetitle;
				final IMProperties prpPbScp = new IMProperties();
				// A missing AE_TITLE in DICOM_VAR/pb-scp.cfg gives "", so -aet is left out.
				prpPbScp.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/pb-scp.cfg");
				ouraetitle = prpPbScp.getProperty("AE_TITLE", "");
				final Properties prpResult = echoSCU(device.getHostname(), device.getPort(), aetitle, ouraetitle,
						device.getProtocol() == DeviceProtocols.TLS);
				result = prpResult.getProperty("stdout", "");
				error = prpResult.getProperty("stderr", "");
			} catch (Throwable e) {
			}
			if (result == null) {
				throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM_MSG"));
			}
		}
		final CommandResult cmdResult = new CommandResult();
		cmdResult.setResult(result == null ? "" : result);
		cmdResult.setError(error == null ? "" : error);

		return cmdResult;
	}

	/**
	 * Runs convertSOPClassesList from DICOM_HOME/bin on the file, then re-reads the same file with
	 * conversion turned off, so a file still in the old format cannot cause repeated conversion.
	 */
	private static List<DeviceSopClass> convertLegacySopList(String fileName) throws IOException {
		final String[] cmd = new String[] {
				IMEnvBase.getEnv("DICOM_HOME") + "/bin/convertSOPClassesList",
				fileName
		};
		Helper.INFOLOG("Convert SOP Class List file for frontend: " + Helper.toString(cmd));
		Helper.runCommand(cmd);
		return readSopClassList(fileName, false);
	}

	/**
	 * Read in List of SOP Classes from filename. If the file contains old
	 * entries(= entries without textual description) and convertLegacy is true,
	 * it will be converted using the convertSOPClassesList tool.
	 */
	public static List<DeviceSopClass> readSopClassList(String deviceSopFileName, boolean convertLegacy)
			throws IOException {
		// Each data line has the form "<uid>:<description>" and is split at the first colon, with
		// both sides trimmed; "1.2.3 : Example" gives uid "1.2.3" and description "Example". Blank
		// lines and lines starting with # are skipped.
		final List<DeviceSopClass> sops = new ArrayList<>();
		try (BufferedReader br = new BufferedReader(new FileReader(deviceSopFileName))) {
			String line = null;
			while (null != (line = br.readLine())) {
				if (!line.isBlank() && !line.startsWith("#")) {
					final int pos = line.indexOf(':');
					if (pos == -1) {
						// A colon-less line starts conversion only when it is the first data line
						// and convertLegacy is true. Colon-less lines found later, or any when
						// convertLegacy is false, are silently skipped.
						if (convertLegacy && sops.isEmpty()) {
							return convertLegacySopList(deviceSopFileName);
						}
					} else {
						try {
							final DeviceSopClass sop = new DeviceSopClass(line.substring(0, pos).trim(),
									line.substring(pos + 1).trim());
							sops.add(sop);
						} catch (Throwable th) {
							Helper.ERRORLOG(
									"getDeviceSopClasses() invalid entry in " + deviceSopFileName + ": '" + line + "'");
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			return null;
		}

		return sops;
	}

	/**
	 * Get SOP Class List of a device. If the file is using old format(=
	 * without textual description), then it will be converted.
	 *
	 * @return List of DeviceSopClass, null if an exception occurred
	 */
	public static List<DeviceSopClass> getDeviceSopClasses(String deviceId) {
		try {
			// The per-device list lives at DICOM_VAR/devices/<id>.lst. Null means the file is
			// missing or reading failed.
			return readSopClassList(IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + deviceId + ".lst", true);
		} catch (IOException e) {
			Helper.ERRORLOG("Loading SOP class list for " + deviceId + " failed: " + Helper.throwable2String(e));
			return null;
		}
	}

	/**
	 * read in the list of possible SOP Classes. If old entries are present, then
	 * convert to new format.<br>
	 *
	 * @return List of DeviceSopClass, null if an exception occurred
	 */
	public static List<DeviceSopClass> getSystemSopClasses() {
		// Prefers the site list in DICOM_VAR. The fallback in DICOM_HOME/cfg is read without
		// conversion, so it is never rewritten.
		String sopClassFileName = IMEnvBase.getEnv("DICOM_VAR") + "/storageSOPClasses.lst";
		boolean convertIfNeeded = true;
		if (!(new File(sopClassFileName).exists())) {
			sopClassFileName = IMEnvBase.getEnv("DICOM_HOME") + "/cfg/storageSOPClasses.lst";
			convertIfNeeded = false;
		}
		try {
			return (readSopClassList(sopClassFileName, convertIfNeeded));
		} catch (IOException e) {
			Helper.ERRORLOG(
					"Loading SOP class list " + sopClassFileName + " failed: " + Helper.throwable2String(e));

			return null;
		}
	}

	/**
	 * Collects everything the device editor needs: categories, timezones, system SOP classes,
	 * global DICOM config (id null), the four global coercion mappings, the server process mode,
	 * DCR tags and a redirect IP hint. It then works out which device types this session may
	 * create.
	 */
	public static DeviceEditorInfo getDeviceEditorInfo(Session session) throws DeviceSettingException {
		final DeviceEditorInfo dei = new DeviceEditorInfo();
		dei.setCategories(getDeviceCategories().getCategories());
		dei.setTimezones(Arrays.asList(new IMTypetz().enumValues()));
		dei.setSopClasses(DevicesToolbox.getSystemSopClasses());
		dei.setDicomConfig(DevicesToolbox.getDicomConfig(null));
		dei.setDcrPrecGlobal(DicomToolbox.getMappingGlobal("pre", "Preceding"));
		dei.setServerProcessMode(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "ProcessMode",
				"Process"));
		dei.setDcrTags(DevicesToolbox.getDcrTags());
		dei.setDcrTrailGlobal(DicomToolbox.getMappingGlobal("post", "Trailing"));
		dei.setDcrPrecGlobalOut(DicomToolbox.getMappingGlobal("outpre", "OutPreceding"));
		dei.setDcrTrailGlobalOut(DicomToolbox.getMappingGlobal("outpost", "OutTrailing"));
		String helpIP = "192.168.1.* or 192.168.1.0/24";
		final String sIP = IMEnvBase.getEnv("SERVERIP");
		final int i = sIP.lastIndexOf(".");
		if (i != -1) {
			helpIP = sIP.substring(0, i) + ".* or " + sIP.substring(0, i) + ".0/8";
		}

		dei.setRedirHelpIp(helpIP);

		try {

			EnumSet<DeviceType> deviceTypes = EnumSet.noneOf(DeviceType.class);

			// Without the support right, only DICOM and VIEWER are offered. With it, the server
			// role's supported set is cloned, so the removals below do not change the role's own
			// set.
			if (!session.getRights().hasSupportRight()) {
				deviceTypes = EnumSet.of(DeviceType.DICOM, DeviceType.VIEWER);
			} else {
				deviceTypes = ServerRole.get().supportedDevices().clone();

				// Any target row of type 'P' removes PARENT and BACKUP_SOURCE. Any row of type 'C'
				// or 'S' removes BACKUP_SOURCE.
				final int parentCount = targetManager.getEntitiesCountByField(TargetEntityEnum.type, "P");
				if (parentCount > 0) {
					deviceTypes.remove(DeviceType.PARENT);
					deviceTypes.remove(DeviceType.BACKUP_SOURCE);
				}
				final int childCount = targetManager.getEntitiesCountByField(TargetEntityEnum.type, "C");
				if (childCount > 0) {
					deviceTypes.remove(DeviceType.BACKUP_SOURCE);
				}

				final int backupSourceCount = targetManager.getEntitiesCountByField(TargetEntityEnum.type, "S");
				if (backupSourceCount > 0) {
					deviceTypes.remove(DeviceType.BACKUP_SOURCE);
				}
			}
			dei.setDeviceTypes(deviceTypes.stream().collect(Collectors.toList()));
			return dei;
		} catch (SQLException e) {
			final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_GETDEVICE");
			final String messageToLog = messageToUser + " " + e.getMessage();
			throw new DeviceSettingException(messageToUser, messageToLog);
		}
	}

	/**
	 * Reads promiscuous-mode state and the MWL check window. When promiscuous mode is disabled
	 * system-wide, it is reported as not configurable and off, and both service lists stay unset.
	 */
	public static DicomSettings getDicomSettings() throws EPException {
		final DicomSettings result = new DicomSettings();
		if (SystemConfig.isPromiscuousModeDisabled()) {
			result.setPromiscuousModeConfigurable(false);
			result.setPromiscuousMode(false);
		} else {
			result.setPromiscuousModeConfigurable(true);
			final SystemConfig cfg = new SystemConfig();
			result.setPromiscuousMode(DeviceConfig.DcBool.TRUE.equals(cfg.getPromiscuousMode()));
			// Stored services form a bit mask. A service counts as active when all bits of its
			// DICOM code are set; with mask 5, codes 1 and 4 are active and code 2 is not.
			final int pmServices = cfg.getPromiscuousServices();
			final ArrayList<DicomService> supportedServices = new ArrayList<DicomService>();
			supportedServices.add(DicomService.StrU);
			// Offered services: StrU always, QR_U only with license 2, MWLU always. On a DB-only
			// self device, any service CWL does not support is then removed.
			if (TabBean.hasLicense(2)) {
				supportedServices.add(DicomService.QR_U);
			}
			supportedServices.add(DicomService.MWLU);
			try {
				if (DotcomConfig.selfDevice().isDbOnly()) {
					final Iterator<DicomService> i = supportedServices.iterator();
					while (i.hasNext()) {
						final DicomService srv = i.next();
						if (!srv.doesCWLSupportService()) {
							i.remove();
						}
					}
				}
			} catch (IMException e) {
				Helper.defaultCatch(e);
				throw EPException.generalError();
			}
			final Set<DicomService> actualServices = new HashSet<DicomService>();
			for (DicomService srv : supportedServices) {
				if ((pmServices & srv.getDcmCode()) == srv.getDcmCode()) {
					actualServices.add(srv);
				}
			}
			result.setSupportedServices(supportedServices);
			result.setActualServices(actualServices);
		}
		final IMProperties mwlCf = new IMProperties();
		mwlCf.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");
		// FROM_DAYS defaults to -1 and TO_DAYS to 1; a non-numeric value yields null through
		// strToInt.
		result.setMwCheckFrom(strToInt(mwlCf.getProperty("FROM_DAYS", "-1")));
		result.setMwCheckTo(strToInt(mwlCf.getProperty("TO_DAYS", "1")));

		return result;
	}

	/**
	 * Joins service codes with commas for the change log, removing the trailing comma; a null or
	 * empty set gives "".
	 */
	private static String getActualServiceLog(Set<DicomService> actualServices) {
		final StringBuilder sb = new StringBuilder();
		if (actualServices != null) {
			for (final DicomService srv : actualServices) {
				sb.append(srv.getServiceCode() + ",");
			}
			if (sb.length() > 0) {
				sb.setLength(sb.length() - 1);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the promiscuous settings and the MWL window, logs changed values, then restarts the
	 * dicom component. The old settings must be read first, because afterwards the files already
	 * hold the new values.
	 */
	public static void setDicomSettings(DicomSettings dicomSettings, String userId, String sessionId)
			throws EPException {
		final DicomSettings oldSettings = getDicomSettings();

		final SystemConfig cfg = new SystemConfig();
		// Promiscuous mode is only enabled where it is allowed
		if (!SystemConfig.isPromiscuousModeDisabled() && dicomSettings.getPromiscuousMode()) {
			cfg.setPromiscuousMode(DeviceConfig.DcBool.TRUE);
			// The mask is the sum of the chosen codes; services with codes 1 and 4 give 5, which
			// getDicomSettings then reads back as both active.
			int pmServices = 0;
			final Set<DicomService> services = dicomSettings.getActualServices();
			if (services != null) {
				for (DicomService srv : services) {
					pmServices += srv.getDcmCode();
				}
			}
			cfg.setPromiscuousServices(pmServices);
		} else {
			// Switching off, or a system where the mode is disabled, only clears the mode flag;
			// the stored service mask is left untouched.
			cfg.setPromiscuousMode(DeviceConfig.DcBool.FALSE);
		}
		cfg.save();

		final String from = intToStr(dicomSettings.getMwCheckFrom());
		final String to = intToStr(dicomSettings.getMwCheckTo());
		final IMProperties mwlCf = new IMProperties();
		mwlCf.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");
		// PEER, PORT and AE_TITLE are removed from mwl.cfg on every save; the rest of the file is
		// written back as it was read.
		mwlCf.remove("PEER");
		mwlCf.remove("PORT");
		mwlCf.remove("AE_TITLE");
		mwlCf.setProperty("FROM_DAYS", from);
		mwlCf.setProperty("TO_DAYS", to);
		mwlCf.recWrite(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");

		final ModifyDicomSettingsEvent event = ModifyDicomSettingsEvent.createServicesEvent(LOG_IDENTIFICATION, userId, sessionId);
		// Each entry is appended only when the old and new text differ, while the event itself is
		// sent regardless. The window is compared as "from to", for example "-1 1".
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICEDICOMSETTINGS_MWCHECK, oldSettings.getMwCheckFrom() + " " + oldSettings.getMwCheckTo(), from + " " + to);
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICEDICOMSETTINGS_PROMISCUOUSMODE, String.valueOf(oldSettings.getPromiscuousMode()), String.valueOf(dicomSettings.getPromiscuousMode()));
		final String oldActualServices = getActualServiceLog(oldSettings.getActualServices());
		final String actualServices = getActualServiceLog(dicomSettings.getActualServices());
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICEDICOMSETTINGS_PROMISCUOUSSERVICES, oldActualServices, actualServices);
		LogToolbox.sendEvent(event);
		// The restart comes after saving and logging, so an IOException here, turned into a
		// general EPException, leaves the new files already in place.
		try {
			DicomSrvToolbox.restart("dicom");
		} catch (IOException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
	}

	/**
	 * Reads printer.cfg from DCMTK_VAR, falling back to CASES_HOME when it does not exist; the raw
	 * text is returned without parsing.
	 */
	public static DicomPrinterConfig getDicomPrinter() {
		File cfgFile = new File(IMEnvBase.getEnv("DCMTK_VAR") + "/printer.cfg");
		if (!cfgFile.exists()) {
			cfgFile = new File(IMEnvBase.getEnv("CASES_HOME") + "/printer.cfg");
		}
		final String cfgString = Helper.readTextFile(cfgFile.getPath());
		final DicomPrinterConfig cfg = new DicomPrinterConfig();
		cfg.setConfigFile(cfgString);
		return cfg;
	}

	/**
	 * An event is sent only when the text changed, but the config is written in every case through
	 * DicomToolbox.
	 */
	public static void setDicomPrinter(DicomPrinterConfig dicomPrinterConfig, String userId, String sessionId) {
		final String oldCfgString = DevicesToolbox.getDicomPrinter().getConfigFile();
		final String newCfgString = dicomPrinterConfig.getConfigFile();
		if (LogToolbox.isValueChanged(oldCfgString, newCfgString)) {
			final ModifyDicomSettingsEvent event = ModifyDicomSettingsEvent.createPrinterEvent(LOG_IDENTIFICATION, userId, sessionId);
			LogToolbox.sendEvent(event);
		}
		DicomToolbox.setDicomPrinterCfg(newCfgString);

	}

	public static Set<ToDo> setDataCoercionRules(DataCoercionRules rules, String userId, String sessionId) {
		Set<ToDo> todo = new HashSet<>();

		// The stored rules are read before writing, so the change check compares against what is
		// on disk.
		final String oldRulesContent = DevicesToolbox.getDataCoercionRules(rules.getMapping()).getRules();
		final String parContent = rules.getRules();

		if (LogToolbox.isValueChanged(oldRulesContent, parContent)) {
			final ModifyGlobalCoercionRulesEvent event;
			if (CoercionMapping.Preceding.equals(rules.getMapping())) {
				event = ModifyGlobalCoercionRulesEvent.createPrecedingEvent(LOG_IDENTIFICATION, userId, sessionId);
			} else if (CoercionMapping.Trailing.equals(rules.getMapping())) {
				event = ModifyGlobalCoercionRulesEvent.createTrailEvent(LOG_IDENTIFICATION, userId, sessionId);
			} else if (CoercionMapping.PrecedingOut.equals(rules.getMapping())) {
				event = ModifyGlobalCoercionRulesEvent.createPrecedingOutEvent(LOG_IDENTIFICATION, userId, sessionId);
			} else if (CoercionMapping.TrailingOut.equals(rules.getMapping())) {
				event = ModifyGlobalCoercionRulesEvent.createTrailOutEvent(LOG_IDENTIFICATION, userId, sessionId);
			} else {
				event = ModifyGlobalCoercionRulesEvent.createViewerEvent(LOG_IDENTIFICATION, userId, sessionId);
			}

			LogToolbox.sendEvent(event);
		}
		String display = "Trailing";
		if (CoercionMapping.Preceding.equals(rules.getMapping())) {
			display = "Preceding";
		} else if (CoercionMapping.PrecedingOut.equals(rules.getMapping())) {
			display = "OutPreceding";
		} else if (CoercionMapping.TrailingOut.equals(rules.getMapping())) {
			display = "OutTrailing";
		}
		todo = DicomToolbox.writeMappingGlobal(rules.getMapping().getMapID(), parContent, display, rules.isPropagate());

		return todo;
	}

	public static DataCoercionRules getDataCoercionRules(CoercionMapping mapping) {
		return DicomToolbox.getDataCoercionRules(mapping);
	}

	public static Set<ToDo> removeDevice(Session session, String deviceID, DeviceType type) throws UserlandException {
		Set<ToDo> todo = new HashSet<ToDo>();
		try {

			todo = DicomToolbox.removeDevice(deviceID);
			Device.onDeleteDevice(session, type, deviceID);
			if (!todo.isEmpty()) {
				handleAutomaticTodos(session, todo);
			}

		} catch (SQLException e) {
			final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_REMOVE_DEVICE_SQL");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, session.getUser().getUserId(),
					session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
		}
		return todo;
	}

	/**
	 * A timeout of 0 re-attaches a detached peer and fails if that does not succeed. A positive
	 * timeout first re-attaches a down peer, then detaches it with timeout*60; for example, 15
	 * becomes 900.
	 */
	public static void enableDisableDevice(String id, int timeout) throws EPException {
		if (timeout == 0) {
			if (IMNetScript.isPeerDown(id) && !IMNetScript.attachPeer(id)) {
				throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_MELVILOR_DICOM_CANNOT_DELETE_LOCK_FILE"));
			}
		} else {
			if (IMNetScript.isPeerDown(id)) {
				IMNetScript.attachPeer(id);
			}
			IMNetScript.detachPeer(id, timeout * 60);
		}
	}

	public static Integer getIntfromConfInt(int value) {
		// -256 marks a value that is not set
		if (value == -256) {
			return null;
		}
		return value;
	}

	/**
	 * A null id reads the global defaults (second constructor argument false); otherwise the
	 * per-device config is read. Integer fields holding the -256 marker become null.
	 */
	public static DicomConfig getDicomConfig(String id) {
		final DeviceConfig cfg = new DeviceConfig(id, id != null);

		final DicomConfig dicomConf = new DicomConfig();
		dicomConf.setPreferredTS(TransferSyntax.getBySetting(cfg.getPreferredTS()));
		dicomConf.setStorescuFlags(cfg.getStorescuFlags());
		dicomConf.setCaseInsensitive(cfg.getCaseInsensitive().toBoolean());
		dicomConf.setEmptyMatching(cfg.getEmptyMatching().toBoolean());
		dicomConf.setHardEdit(AutoYesNo.getByString(cfg.getHardEdit()));
		dicomConf.setTimeZone(cfg.getTimeZone());
		dicomConf.setRemovePrivateTags(cfg.getRemovePrivateTags().toBoolean());
		dicomConf.setQueryRetrieveLimit(getIntfromConfInt(cfg.getQueryRetrieveLimit()));
		dicomConf.setSendTimeout(getIntfromConfInt(cfg.getSendTimeout()));
		dicomConf.setReceiveTimeout(getIntfromConfInt(cfg.getReceiveTimeout()));
		dicomConf.setConnectionTimeout(getIntfromConfInt(cfg.getConnectionTimeout()));
		dicomConf.setWaitTimeout(getIntfromConfInt(cfg.getWaitTimeout()));
		dicomConf.setSendingUpdates(cfg.getSendingUpdates().toBoolean());

		dicomConf.setPropagateDelete(cfg.getPropagateDelete().toBoolean());
		dicomConf.setKeepAliveBetweenStudies(cfg.getKeepAliveBetweenStudies().toBoolean());
		dicomConf.setCdWriter(cfg.getCDWriterFlag().toBoolean());
		dicomConf.setPassJobInfo(cfg.getPassJobInfoFlag().toBoolean());
		dicomConf.setMigrationMode(cfg.getMigrationMode());
		return dicomConf;
	}

	/**
	 * Non-numeric text, and null, which Integer.valueOf also rejects with NumberFormatException,
	 * give null.
	 */
	private static Integer strToInt(String s) {
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String intToStr(Integer i) {
		if (i == null) {
			return null;
		}
		return i.toString();
	}

	public static Set<ToDo> persistCategory(Session session, Category category) throws CategoryParentCircleException, UserlandException {
		if (category.getName() == null || category.getName().trim().isEmpty()) {
			throw new UserlandException("Device category name cannot be empty");
		}
		try {

			final Set<ToDo> todo = new HashSet<ToDo>();
			final List<DeviceCategoryEntity> categories = categoryManager.getEntities();
			for (DeviceCategoryEntity cat : categories) {
				if (category.getName().equals(cat.getName()) && category.getId() != cat.getId().intValue()) {
					throw new AlreadyExistsException(
							"Device category with name " + category.getName() + " already exists!");
				}
			}

			// check circle in the new hierarchy
			Integer parentId = category.getParentId();
			if (parentId != null) {
				final Map<Integer, Integer> mappedIds = new HashMap<Integer, Integer>();
				for (DeviceCategoryEntity cat : categories) {
					mappedIds.put(cat.getId(), cat.getParentId());
				}
				// Walks up from the requested parent through the stored parents; reaching the
				// category's own id, or any id seen twice, means a cycle. For example, category 3
				// with parent 5, where 5 is stored under parent 3, fails at the second step. The
				// walk ends when a parent id is null or not in the map.
				final Set<Integer> restrictedParentIds = new HashSet<Integer>();
				restrictedParentIds.add(category.getId());
				while (parentId != null) {
					if (restrictedParentIds.contains(parentId)) {
						throw new CategoryParentCircleException();
					}

					restrictedParentIds.add(parentId);
					parentId = mappedIds.get(parentId);
				}
			}

			categoryManager.persist(categoryToEntity(category));
			todo.add(ToDo.TASKDRESTART);
			todo.add(ToDo.GENERATEDEVICERESOURCES);

			handleAutomaticTodos(session, todo);
			return todo;
		} catch (SQLException e) {
			final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTCATEGORY");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, session.getUser().getUserId(),
					session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
		}
	}

	/**
	 * Returns null for a null or unknown id. Parent fields are filled only when the parent is in
	 * the same map, so a dangling parent id is dropped. The resource number text is parsed, and
	 * non-numeric text becomes null.
	 */
	public static Category getDeviceCategory(Map<Integer, DeviceCategoryEntity> allCategs, Integer categId) {
		if (categId != null && allCategs.containsKey(categId)) {

			final DeviceCategoryEntity entity = allCategs.get(categId);
			final Category categ = new Category();
			categ.setId(entity.getId());
			categ.setName(entity.getName());
			if (entity.getParentId() != null && allCategs.containsKey(entity.getParentId())) {
				final DeviceCategoryEntity parent = allCategs.get(entity.getParentId());
				categ.setParentId(parent.getId());
				categ.setParentName(parent.getName());
			}
			categ.setResourceNo(strToInt(entity.getResourceNo()));
			return categ;
		}

		return null;
	}

	/**
	 * Reverse of getDeviceCategory: the parent name is not stored, and a null resource number
	 * stays null.
	 */
	private static DeviceCategoryEntity categoryToEntity(Category category) throws UserlandException {
		final DeviceCategoryEntity entity = new DeviceCategoryEntity();
		entity.setId(category.getId());
		entity.setName(category.getName());
		entity.setParentId(category.getParentId());
		entity.setResourceNo(intToStr(category.getResourceNo()));

		return entity;
	}

	public static Set<ToDo> removeCategory(Session session, Integer id) throws UserlandException {
		try {

			final Set<ToDo> todo = new HashSet<ToDo>();
			if (id == null) {
				return null;
			}
			final List<TargetEntity> entity = targetManager.getEntitiesByField(TargetEntityEnum.categoryId, id);
			if (entity.size() != 0) {
				return null;
			}

			categoryManager.removeDeletedParentId(id);
			categoryManager.deleteById(id);

			todo.add(ToDo.TASKDRESTART);
			todo.add(ToDo.GENERATEDEVICERESOURCES);

			handleAutomaticTodos(session, todo);
			return todo;
		} catch (SQLException e) {
			final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_REMOVECATEGORY");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, session.getUser().getUserId(),
					session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
		}
	}

	/**
	 * Map keyed by category id; an entity with a repeated id replaces the earlier one. SQL errors
	 * reuse the persist-category message key.
	 */
	public static Map<Integer, DeviceCategoryEntity> getCategoriesInMap() throws DeviceSettingException {
		try {
			final Map<Integer, DeviceCategoryEntity> mappedCategories = new HashMap<Integer, DeviceCategoryEntity>();
			for (DeviceCategoryEntity cat : categoryManager.getEntities()) {
				mappedCategories.put(cat.getId(), cat);
			}

			return mappedCategories;
		} catch (SQLException e) {
			final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTCATEGORY");
			final String messageToLog = messageToUser + " " + e.getMessage();
			throw new DeviceSettingException(messageToUser, messageToLog);
		}
	}

	public static void doDeviceInit() {
		targetManager.moveViewerAEtoWSID();
	}

	public static boolean isWsidExists(String viewerId) {
		return targetManager.isWsidExists(viewerId);

	}

	/**
	 * Maps display names to tag text for coercion editing, using field metadata of the Dcstudy and
	 * Dcobject tables. Insertion order follows the sort by header name, with ties broken by field.
	 */
	public static Map<String, String> getDcrTags() {
		final Map<String, String> dcrTags = new LinkedHashMap<>();
		final String[] tableNames = new String[] {
				"Dcstudy",
				"Dcobject",
				""
		};
		final IMFieldManager fm = DevicesToolbox.getTableBroker().getIMFieldManager("Dcfields", "Dctypes", tableNames);
		final String[] allFields = fm.getFields();
		/* "header|field" pairs, sorted by display header */
		TreeSet<String> sorterSet = new TreeSet<String>();
		// Each entry is stored as "header|field" so that the TreeSet sorts by header; the field is
		// recovered after the first '|'.
		for (int i = 0; i < allFields.length; i++) {
			sorterSet.add(fm.getHeaderName(allFields[i]) + "|" + allFields[i]);
		}
		Iterator<String> sortedPairs = sorterSet.iterator();
		String pairHeaderID;
		while (sortedPairs.hasNext()) {
			pairHeaderID = sortedPairs.next();
			int separator = pairHeaderID.indexOf('|');
			final String field = pairHeaderID.substring(separator + 1);
			String name = fm.getHeaderName(field);
			// prepare tag name
			String dctag = fm.getDicomTag(field);
			String userFld = fm.getCustomField(field);
			String value = null;
			// The tag text must be at least 9 characters, and its first 9 go inside parentheses;
			// "0010,0010xyz" gives "(0010,0010)". Fields with neither a tag nor a custom field are
			// left out. A later field with the same display name overwrites an earlier one.
			if (dctag != null && !"".equals(dctag) && dctag.length() >= 9) {
				value = '(' + dctag.substring(0, 9) + ')';
			} else if (userFld != null && !"".equals(userFld)) {
				// user fields are shown as USER(<field>)
				value = "USER(" + userFld + ')';
				name += " [USER]";
			}
			if (value != null) {
				dcrTags.put(name, value);
			}
		} // end while loop on pairs
		return dcrTags;
	}

	/*
	 * Returns: user target list
	 */
	public static List<String> getActionTargets(Session session, String listOwner) {
		// check whether we need to collect available dcm dev from all hubs
		boolean isWLServer = false;
		try {
			isWLServer = DotcomConfig.selfDevice().isDbOnly();
		} catch (IMException e1) {
			Helper.EXCEPTIONLOG(e1);
		}

		Set<String> remoteTargets = null;
		if (isWLServer) {
			remoteTargets = new TreeSet<String>();
			RMIContext context = RMISubstitute.createContext(session);
			context.addExtra("ForwardUser", listOwner);

			try {
				// Keeps only IDs reported by every hub: the first hub's set seeds it and retainAll
				// applies each further one, so {A,B} and {B,C} leave {B}. A failure is logged and
				// leaves whatever was collected.
				HashMap<String, HashSet<String>> devsMap = new ForwardDevCollector().run(context);
				if (devsMap != null && !devsMap.isEmpty()) {
					Iterator<HashSet<String>> iter = devsMap.values().iterator();
					remoteTargets.addAll(iter.next());
					while (iter.hasNext()) {
						remoteTargets.retainAll(iter.next());
					}
				}
			} catch (Exception e) {
				Helper.defaultCatch(e);
			}
		}

		final Set<String> validTargets = MelviLorToolbox.getForwardTargets(listOwner);
		final LinkedList<String> targets = new LinkedList<String>();
		final String query = "SELECT distinct ID FROM " + IMEnvBase.getEnv("TARGETTBL") + " left join "
				+ IMEnvBase.getEnv("DEVSERVTBL") + " ON ID=DEVICE WHERE "
				+ (isWLServer ? "TYPE='V'" : "TYPE<>'W' AND (TYPE<>'D' OR SERVICE='StrP')")
				+ " order by ID";
		// Query errors are logged, and the method continues with any rows already read.
		try (final ResultSet rs = IMEnv.getDB().prepareStatement(query).executeQuery()) {
			while (rs.next()) {
				final String dbID = rs.getString("ID");
				if (!"@system".equals(listOwner) && !validTargets.contains(dbID)
						&& !validTargets.contains(EPTypeSharedfw.ALLDEVS)) {
					continue;
				}
				targets.add(dbID);
			}
		} catch (Throwable t) {
			Helper.EXCEPTIONLOG(t);
		}
		if (remoteTargets != null) {
			targets.addAll(remoteTargets);
		}

		return targets;
	}

	/*
	 * Returns: user target list Only in database
	 */
	public static List<String> getForwardTargets(String... users) throws SQLException {

		final List<String> forwardTargets = new LinkedList<String>();

		final String query = "SELECT distinct ID, TYPE FROM " + IMEnvBase.getEnv("TARGETTBL") + " left join "
				+ IMEnvBase.getEnv("DEVSERVTBL") + " ON ID=DEVICE WHERE TYPE='D' AND SERVICE='StrP' order by ID";
		try (ResultSet rs = IMEnv.getDB().createStatement().executeQuery(query)) {
			while (rs.next()) {
				forwardTargets.add(rs.getString("ID"));
			}
		} catch (SQLException sqlEx) {
			Helper.ERRORLOG(
					"SQL Exception was caught while checking target devices: " + Helper.throwable2String(sqlEx));
			throw sqlEx;
		}
		// now delete the archive if configured!
		// taking it out of the target list to not forward into this archive!
		final String externalStore = IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "ExternalStore");
		if (externalStore != null) {
			forwardTargets.remove(externalStore);
		}

		for (String user : users) {

			if (!user.equals("@system")) {
				final Set<String> userFwdTargets = MelviLorToolbox.getForwardTargets(user);
				if (!userFwdTargets.contains(EPTypeSharedfw.ALLDEVS)) {

					forwardTargets.retainAll(userFwdTargets);
				}
			}

		}

		return forwardTargets;
	}

	public static int getRelpriOutbound(String deviceid) {
		try {
			// Returns relpri from the first row matching the id; no matching row, or an SQL error,
			// gives 0.
			List<TargetEntity> entities = targetManager.getEntitiesByField(TargetEntityEnum.id, deviceid);
			for (TargetEntity ent : entities) {
				return ent.getRelpriOutbound();
			}
		} catch (SQLException e) {
			Helper.defaultCatch(e);
		}
		return 0;
	}
}
