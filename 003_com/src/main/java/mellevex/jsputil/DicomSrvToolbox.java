/*
 * Static helpers behind the server administration pages. They render HTML fragments and setting
 * descriptors for server status, disk usage, licensing, versions and name formatting, and they
 * read and write configuration files under the CONF directory. They also validate numeric server
 * settings and store per-device query/retrieve filters in the database. The only shared state is a
 * set of lookup tables filled by static initializers at class load, and nothing here writes to
 * them later. Most save methods call checkNumberSetting before touching a file, so a
 * UserlandException stops the write. Disk figures come from MakeSpaceTask.parseDiskInfo or a
 * remote PartitionMapsCollector and are turned either into HTML bars by diskUsageTable or into
 * key/value lists by getDiskUsageData.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.intracom.cmds.RestartComponent;
import com.calretro.pacs.intracom.frmw.CourierException;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Measurement;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Unit;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.serverrole.Components;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.BackupManagerToolbox;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServerSettingConst;
import com.calretro.pacs.toolbox.VersionHistory;
import com.calretro.pacs.viewer.reader.configs.stringtag.bool.ConfigIOPreloadPatientFolder;
import com.calretro.rmisubstitute.call.datacollector.PartitionMapsCollector;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.http.tabs.LicenseInfo;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.types.number.IMTypeAM;
import mellevex.types.number.IMTypeDateTimeInterval;
import mellevex.types.string.IMTypePN;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMPropsConfigReader;
import mellevex.util.IMPropsConfiguration;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;
import mellevex.util.MakeSpaceTask;
import mellevex.util.RunCommandResult;
import mellevex.util.UserPreferences;
import mellevex.util.ValTokenizer;
import mellevex.util.VolumeChecker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class DicomSrvToolbox
{
	/**
	 * Maps two-letter codes to display labels. Codes whose second letter is lowercase map to the
	 * "Prefer" variants, and the same letter in uppercase maps to the matching "Only" variant.
	 */
	public final static Properties TRANSFER_SYNTAXES = new Properties();
	static
	{
		TRANSFER_SYNTAXES.setProperty("xd", "SCU Defined");
		TRANSFER_SYNTAXES.setProperty("xb", "Prefer Big Endian Explicit VR");
		TRANSFER_SYNTAXES.setProperty("xe", "Prefer Little Endian Explicit VR");
		TRANSFER_SYNTAXES.setProperty("xi", "Prefer Little Endian Implicit VR");
		TRANSFER_SYNTAXES.setProperty("xB", "Only Big Endian Explicit VR");
		TRANSFER_SYNTAXES.setProperty("xE", "Only Little Endian Explicit VR");
		TRANSFER_SYNTAXES.setProperty("xI", "Only Little Endian Implicit VR");
	}

	/**
	 * 7 * 24 * 60 = 10080, the number of minutes in a week.
	 */
	public final static int INACTIVITY_TIMEOUT_MAX = 7 * 24 * 60;

	/**
	 * Maps stored option values to message keys rather than to display text, so callers pass the
	 * value through LocalizedMessage before showing it.
	 */
	public final static Properties HARDEDIT_OPTIONS = new Properties();
	static
	{
		HARDEDIT_OPTIONS.setProperty("AUTO", "JSPUTIL_DICOMTOOLBOX_HARD_EDIT_AUTO");
		HARDEDIT_OPTIONS.setProperty("NO", "termNO");
		HARDEDIT_OPTIONS.setProperty("YES", "termYES");
	}
	
	//Product types
	public static final String PROFILE_USER_SELF = "_self_";
	
	/**
	 * Full product names are the values accepted for ProductName in the GUI config. Only NAME_PACS
	 * and NAME_PB123 are registered in PRODUCT_NAMES below, so getProductType replaces any other
	 * configured name with NAME_PACS.
	 */
	public static final String NAME_PACS = "DeepHealth PACS";
	public static final String NAME_RIS = "DeepHealth RIS/PACS";
	public static final String NAME_UNI = "uniRad";
	public static final String NAME_PB123 = "Practice Builder 1-2-3";
	public static final String SHORT_NAME_PACS = "PACS";
	public static final String SHORT_NAME_RIS = "RIS-PACS";
	public static final String SHORT_NAME_UNI = "uniRAD";
	public static final String SHORT_NAME_PB123 = "PB123";
	/**
	 * Filled once in the static block below and only read afterwards.
	 */
	public static final List<String> PRODUCT_NAMES;
	public static final Properties SHORT_PRODUCT_NAMES;
	public static final Properties PRODUCT_TYPE_PREFIXES;

	/* order:
	   system
	   data - processed - cache - free
	 */
	static Properties prpColor = new Properties();
	/**
	 * Only NAME_PB123 gets a type prefix, so getProductTypePrefix returns an empty string for
	 * NAME_PACS. The color keys are the column ids that diskUsageTable receives; any id missing
	 * here, such as the archive column, falls back to #505050 in that method.
	 */
	static
	{
		PRODUCT_NAMES = new ArrayList<String>();
		SHORT_PRODUCT_NAMES = new Properties();
		PRODUCT_TYPE_PREFIXES = new Properties();
		PRODUCT_NAMES.add(NAME_PACS);
		PRODUCT_NAMES.add(NAME_PB123);
		SHORT_PRODUCT_NAMES.setProperty(NAME_PACS, SHORT_NAME_PACS);
		SHORT_PRODUCT_NAMES.setProperty(NAME_PB123, SHORT_NAME_PB123);

		PRODUCT_TYPE_PREFIXES.setProperty(NAME_PB123, ".PB123");

		prpColor.setProperty("System", "#000000");
		prpColor.setProperty("Data", "#c00000");
		prpColor.setProperty("Processed", "#00c000");
		prpColor.setProperty("Cache", "#0000c0");
		prpColor.setProperty("Free", "#c0c0c0");
	}

	/**
	 * Used as the source tag on every ModifyServerSettingsEvent, DeviceEvent and userland error
	 * raised here.
	 */
	public static final String LOG_IDENTIFICATION = "DicomSrvToolbox";
	
	/**
	 * cols, labels, size, percent and messages are parallel arrays indexed together, and each
	 * needs at least cols.length entries. The bar is one row of colored cells inside a 500px outer
	 * table, followed by a legend with one row per column and a closing Total row.
	 */
	public static String diskUsageTable(String[] cols, String[] labels, long[] size, long[] percent, String[] messages, long total, long maxTotal)
	throws IOException
	{
		StringBuffer out = new StringBuffer();
		// Scales the whole bar by total/maxTotal so that several partitions drawn on one page
		// compare by length. Example: total 200 and maxTotal 400 give mp 0.5 and a 250px bar.
		double mp = (double)total / (double)maxTotal;
		long fullwidth = (long)(500 * mp);
		out.append("<TABLE border=0 width=500 cellpadding=0 cellspacing=0><TR><TD>\n");
		out.append("<TABLE border=0 width=\"" + fullwidth + "\" height=\"20\" cellpadding=0 cellspacing=0><TR>\n");
		for (int i = 0; i < cols.length; i++)
		{
			// Each percent point is 5px of the full 500px, scaled by mp. Example: 30% with mp 0.5
			// gives 30 * 5 * 0.5 = 75px.
			long width = (long)(percent[i] * 5 * mp);
			// A column that holds data but rounds down to 0% still gets a 1px sliver so it stays
			// visible. Columns that are empty and 0% are left out of the bar entirely.
			if (percent[i] == 0 && size[i] > 0) width = 1;
			if (width > 0)
			{
				out.append("<TD style=\"background-color: "+prpColor.getProperty(cols[i], "#505050")+"\" width=\"");
				out.append(width);
				out.append("\"><IMG src=\"/cases/art/spacer.gif\" width=\"");
				out.append(width);
				out.append("\" height=\"20\" border=none></TD>\n");
			}
		}
		out.append("</TR></TABLE></TD></TR></TABLE><BR><TABLE border=0 width=\"300\">\n");
		// Each legend row shows the size divided by 1024 with an M suffix and the integer percent.
		// A message cell is added only for a non-empty message.
		for (int i = 0; i < cols.length; i++)
		{
			out.append("<TR><TD style=\"background-color: "+prpColor.getProperty(cols[i], "#505050")+"\" width=\"20\">\n");
			out.append("<IMG src=\"/cases/art/spacer.gif\" width=\"20\" height=\"20\" border=none></TD>\n");
			out.append("<TD>&nbsp;&nbsp;&nbsp;"+labels[i]+"</TD>\n");
			out.append("<TD align=right> ");
			out.append(size[i] / 1024);
			out.append("&nbsp;M</TD>\n");
			out.append("<TD align=right> ");
			out.append(percent[i]);
			out.append("&nbsp;%</TD>");
			if (messages[i]!=null && messages[i].length()>0) 
			{
				out.append("<TD nowrap align=right> ");
				out.append(messages[i]);
				out.append("</TD>");
			}
			out.append("</TR>\n");
		}
		// The Total row is always labeled 100%, whatever the column percents add up to after
		// integer rounding.
		out.append("<TR><TD class=Light width=\"20\">\n");
		out.append("<IMG src=\"/cases/art/spacer.gif\" width=\"20\" height=\"20\" border=none></TD>\n");
		out.append("<TD>&nbsp;&nbsp;&nbsp;Total </TD>\n");
		out.append("<TD align=right> ");
		out.append(total / 1024);
		out.append("&nbsp;M</TD>\n");
		out.append("<TD align=right> 100&nbsp;%</TD></TR></TABLE><BR>\n");
		return out.toString();
	}

	/**
	 * Runs "<HOME>/component/<component>/ctrl status" with only HOME in the environment and builds
	 * one HTML table row from the output. A trimmed output of DISABLED or OK becomes a localized
	 * label; any other output is shown as it stands. The pid file's modification time fills an
	 * extra cell when the file exists.
	 */
	public static String serverStatusRow(Session is, String component, String msg, String lnk, String alt, String pidFile)
	throws IOException
	{
		StringBuffer out = new StringBuffer();
		String[] cmd = new String[2];
		String[] env = new String[1];
		cmd[0] = IMEnvBase.getEnv("HOME") + "/component/" + component + "/ctrl";
		cmd[1] = "status";
		env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
		String ctrlResult = Helper.runCommand(cmd, env);
		// A null command result is turned into an empty string, so the trim() calls below cannot
		// fail. An empty status then shows as a blank cell with an active restart link.
		if (ctrlResult==null) ctrlResult = "";
		
		String pidFileTime = getPrintableFileTime(pidFile);

		out.append("<TR><TD>");
		// The label becomes a link only when lnk is given, and alt goes into the status bar text
		// on mouse-over.
		if (lnk!=null) {out.append("<A HREF=\"" + lnk + "\" onMouseOver=\"window.status='" + alt + "'; return true;\">");}
		out.append(msg);
		if (lnk!=null) out.append("</A>");
		if ("DISABLED".equals(ctrlResult.trim()))
		  out.append(":</TD><TD>"+LocalizedMessage.getSimpleMessage("GENERIC_DISABLED").toUpperCase()+"</TD><TD>");
		else if ("OK".equals(ctrlResult.trim()))
		  out.append(":</TD><TD>"+LocalizedMessage.getSimpleMessage("BUTTON_OK")+"</TD><TD>");
		else out.append(":</TD><TD>"+ctrlResult+"</TD><TD>");
		// A restart link to srvinfo.jsp (p_op=Restart, p_cmp=component) is offered only when the
		// status is neither DISABLED nor OK. For those two states the restart label is shown
		// greyed out.
		if ("DISABLED".equals(ctrlResult.trim()) ||
			"OK".equals(ctrlResult.trim()))//disabled
		  out.append("<span class=FontDisabled>"+LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_RESTART")+"</span>");
		else
		  out.append("<A href=\"srvinfo.jsp?p_op=Restart&p_cmp="+component+"\">"+
		  	JSHelper.getJsLocalizedButton("BUTTON_RESTART", "BUTTON_RESTART", false)+
		  	"</A>");
		out.append("</TD>");
		if (pidFileTime!=null)
		{
			out.append("<TD colspan=2>"+pidFileTime+"</td>");
		}
		out.append("</TR>\n");
		return out.toString();
	}
	
	/*
	 * Returns the status row as data: label, status text, restart button state
	 * and pid file time.
	 */
	public static String[] serverStatusRowData(Session is, String component, String msg
	  , String lnk, String alt, String pidFile) throws IOException
	{
		// Runs the same status command as serverStatusRow. result[2] holds the token
		// RESTART_DISABLED or RESTART_ENABLED rather than markup, and result[3] stays null when
		// the pid file is missing.
		String[] cmd = new String[2];
		String[] env = new String[1];
		cmd[0] = IMEnvBase.getEnv("HOME") + "/component/" + component + "/ctrl";
		cmd[1] = "status";
		env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
		String ctrlResult = Helper.runCommand(cmd, env);
		if (ctrlResult==null) ctrlResult = "";
		
		String pidFileTime = getPrintableFileTime(pidFile);

		String[] result = new String[4];
		result[0] = msg;

		if ("DISABLED".equals(ctrlResult.trim()))
		  result[1] = LocalizedMessage.getSimpleMessage("GENERIC_DISABLED").toUpperCase();
		else if ("OK".equals(ctrlResult.trim()))
		  result[1] = LocalizedMessage.getSimpleMessage("BUTTON_OK");
		else
		  result[1] = ctrlResult;

		if ("DISABLED".equals(ctrlResult.trim()) ||
			"OK".equals(ctrlResult.trim()))//disabled
		  result[2]="RESTART_DISABLED";
		else
		  result[2]="RESTART_ENABLED";
	    Helper.DEBUG("serverStatusRowData button for component "+component+" is: "+result[2]);

		if (pidFileTime!=null)
		{
			result[3]=pidFileTime;
		}
		return result;
	}
	
	/**
	 * Same row as the six-argument version, without a link around the label.
	 */
	public static String serverStatusRow(Session is, String component, String msg, String pidFile)
		throws IOException
	{
		return serverStatusRow(is, component, msg, null, null, pidFile);
	}
	/**
	 * Data form of the row without a link; lnk and alt are not used when building the data.
	 */
	public static String[] serverStatusRowData(Session is, String component, String msg, String pidFile)
	  throws IOException
	{
		return serverStatusRowData(is, component, msg, null, null, pidFile);
	}

	
	/**
	 * Returns the file's last-modified time formatted as "MMM d, yyyy HH:mm:ss z" in the JVM's
	 * default locale and time zone. It returns null when the file does not exist or when anything
	 * throws, including a null name, so callers test for null to decide whether to show a time.
	 */
	public static String getPrintableFileTime(String fname)
	{
		String filetime = null;
		try
  		{
  			File f = new File(fname);
  			if (f.exists()) 
  			{
	  			long t = f.lastModified();
	  			SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy HH:mm:ss z");
	  			filetime = sdf.format(new Date(t));
  			}
  		}
		catch(Throwable e) {}
		return filetime;
	};
	
	/**
	 * Emits one OPTION per interval format, pairing FORMATSVALUE[i] with the localized
	 * FORMATSTEXT[i], so the two arrays must line up. selVal must be non-null because equals is
	 * called on it, and the option whose value equals it is marked SELECTED.
	 */
	public static String intervalTagOpt(String selVal)
	{
		StringBuffer htmlCode = new StringBuffer("\n");
		for (int i = 0; i < IMTypeDateTimeInterval.FORMATSTEXT.length; i++)
		{
			htmlCode.append("<OPTION VALUE=\"" + IMTypeDateTimeInterval.FORMATSVALUE[i] + "\"" +
				(selVal.equals(IMTypeDateTimeInterval.FORMATSVALUE[i])? " SELECTED" : "") + ">" +
				LocalizedMessage.getSimpleMessage(IMTypeDateTimeInterval.FORMATSTEXT[i]) + "\n");
		}
		return htmlCode.toString();
	} //intervalTagOpt

	/**
	 * Option values are array indexes, so selVal is compared with the decimal index. Example:
	 * selVal "2" selects the third NUMBERFORMATS entry.
	 */
	public static String amountTagOpt(String selVal)
	{
		StringBuffer htmlCode = new StringBuffer("\n");
		for (int i = 0; i < IMTypeAM.NUMBERFORMATS.length; i++)
		{
			htmlCode.append("<OPTION value=\"" + i + "\"" +
				(selVal.equals(""+i)? " SELECTED":"") +">" +
				IMTypeAM.NUMBERFORMATS[i] + "\n");
		}
		return htmlCode.toString();
	} //amountTagOpt
	
	
	/**
	 * Builds a single OPTION element and marks it selected when optionValue equals currentValue;
	 * optionValue must be non-null.
	 */
	public static String getOption(String optionValue, String optionDisplay, String currentValue)
	{
		StringBuffer out = new StringBuffer();
		out.append("<OPTION VALUE=\"" + optionValue + "\"");
		if (optionValue.equals(currentValue)) out.append("selected");
		out.append(">" + optionDisplay + "\n");
		return out.toString();
	}
	
	/**
	 * Rewrites the whole security.rec as key="value" lines named after SecurityRecKey constants,
	 * so any option not passed in disappears from the file. A timeout that is missing, empty or
	 * not made only of digits throws before anything is written, and the secure flag is then not
	 * saved either. Example: secure "yes" and timeout "30" write the secure line, the timeout line
	 * and the expiry line.
	 */
	public static void saveSecurityRec(String secure, String timeout, String authLevel, String expiry, String permitDupContacts)
	throws IMGeneralException
	{
		String secureText = "";
		if (secure!=null)
			secureText += SecurityRecKey.optSecure.toString()+"=\""+secure+"\"\n";
		if (timeout!=null && timeout.length()>0 && Helper.containsOnly(timeout, "0..9"))
		{
			secureText += SecurityRecKey.optTimeout.toString()+"=\""+timeout+"\"\n";
			if (authLevel!=null)
				secureText += SecurityRecKey.optAuthType.toString()+"=\""+authLevel+"\"\n";
			// Unlike the other options, expiry is written without a null check whenever the
			// timeout is valid.
			secureText += SecurityRecKey.optMlacExpiryInSec.toString()+"=\""+expiry+"\"\n";
			if (permitDupContacts!=null)
				secureText += SecurityRecKey.optPermitDupContacts.toString()+"=\""+permitDupContacts+"\"\n";

			Helper.writeTextFile(IMEnvBase.getEnv("CONF")+"/security.rec", secureText);
		}
		else
		{
			 throw new IMGeneralException(LocalizedMessage.getSimpleMessage("EXCEPTION_TIMEOUT_ONLY_NUMBER"), "melvilor/dicomsrv.jsp", "Security config Error", null);
		}
	}
	
	/**
	 * Returns a fresh IMProperties read from CONF/system.rec on each call.
	 */
	public static IMProperties readSystemRec()
	{
		IMProperties prpSystem = new IMProperties();
		prpSystem.recRead(IMEnvBase.getEnv("CONF") + "/system.rec");
		return prpSystem;
	}

	/**
	 * Both timeouts are checked against their ServerSettingConst bounds before system.rec is read,
	 * so an invalid value leaves the file untouched. The lock and curl timeouts are written
	 * trimmed, and the rest of system.rec is kept because the existing file is read first.
	 */
	public static void saveSystemRec(Session session, String strLockTimeout, String strCurlTimeout)
	throws UserlandException
	{
		checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
			ServerSetting.SYSTEM_LOCK_TIMEOUT, strLockTimeout, ServerSettingConst.SYSTEM_LOCK_TIMEOUT);
		checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
			ServerSetting.CURL_TIMEOUT, strCurlTimeout, ServerSettingConst.CURL_TIMEOUT);
		IMProperties prpSystem = readSystemRec();
		prpSystem.setProperty("SYSTEM_LOCK_TIMEOUT", strLockTimeout.trim());
		prpSystem.setProperty("CURL_TIMEOUT", strCurlTimeout.trim());
		prpSystem.recWrite(IMEnvBase.getEnv("CONF") + "/system.rec");

		//running proliferate.sh
		String cmd[] = new String[3];
  		String[] env = new String[1];
		cmd[0] = IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh";
		cmd[1] = "-f";
		cmd[2] = IMEnvBase.getEnv("CONF") + "/system.rec";
		env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
		Helper.runCommand(cmd, env);
	}

	/**
	 * Writes PurgeOrder and PurgeLimit only when non-blank. When both are blank, daily.rec is
	 * still overwritten, with an empty file.
	 */
	public static void saveDailyRec(String order, String limit)
	{
		String dailyText = "";
		if (null!=order && order.trim().length()>0)
			dailyText += "PurgeOrder=\"" + order.trim() + "\"\n";
		if (null!=limit && limit.trim().length()>0)
			dailyText += "PurgeLimit=\"" + limit.trim() + "\"\n";
		Helper.writeTextFile(IMEnvBase.getEnv("CONF")+"/daily.rec", dailyText);
	}

	/**
	 * All four values are validated before limit.conf is read, then stored under each setting's
	 * stored name. Because the file is read first, keys this method does not set are kept.
	 */
	public static void saveLimitConf(Session session, String parFreeLimit, String parMinReserve, String parAutoPurge, String parPurgeBatchSize,
	  String parHomeDiskfull)
	throws IMException, UserlandException
	{
		checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
			ServerSetting.SAFETY_FREE_LIMIT, parFreeLimit, ServerSettingConst.SAFETY_FREE_LIMIT);
		checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
			ServerSetting.MINIMAL_RESERVE_SIZE, parMinReserve, ServerSettingConst.MINIMAL_RESERVE_SIZE);
		checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
			ServerSetting.PURGE_BATCH_SIZE, parPurgeBatchSize, ServerSettingConst.PURGE_BATCH_SIZE);
		checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
			ServerSetting.HOME_DISKFULL_LIMIT, parHomeDiskfull, ServerSettingConst.HOME_DISKFULL_LIMIT);

		IMProperties prpLimit = new IMProperties();
		prpLimit.recRead(IMEnvBase.getEnv("CONF") + "/limit.conf");

		// These defaults of 2 never reach the file. Any parse failure, such as an empty optional
		// value that passed validation, throws IMException before writing.
		int nFreeLimit = 2;
		int nMinReserve = 2;
		int nPurgeBatchSize = 2;
		int nHomeDiskfull = 2;
		try
		{
			nFreeLimit = Integer.parseInt(parFreeLimit);
			nMinReserve = Integer.parseInt(parMinReserve);
			nPurgeBatchSize = Integer.parseInt(parPurgeBatchSize);
			nHomeDiskfull = Integer.parseInt(parHomeDiskfull);
		}
		catch (Throwable th2)
		{
			throw new IMException();
		}

		// The auto-purge value is stored raw, with no validation and no number normalization.
		prpLimit.setProperty(AutoPurge.code(), parAutoPurge);
		// Numbers are written back through String.valueOf, so a value such as "007" is stored as
		// "7".
		setServerSettingValue(ServerSetting.SAFETY_FREE_LIMIT, prpLimit, String.valueOf(nFreeLimit));
		setServerSettingValue(ServerSetting.MINIMAL_RESERVE_SIZE, prpLimit, String.valueOf(nMinReserve));
		setServerSettingValue(ServerSetting.PURGE_BATCH_SIZE, prpLimit, String.valueOf(nPurgeBatchSize));
		setServerSettingValue(ServerSetting.HOME_DISKFULL_LIMIT, prpLimit, String.valueOf(nHomeDiskfull));
		prpLimit.recWrite(IMEnvBase.getEnv("CONF") + "/limit.conf");
	}
	
	/**
	 * Same lookup with a null default.
	 */
	public static String getServerSettingValue(ServerSetting ss, Properties prp)
	{
		return getServerSettingValue(ss, prp, null);
	}

	/**
	 * Looks up the setting's current stored name first, then each legacy name in order, and
	 * returns the first hit or defVal. Example: with only a legacy key present in prp, its value
	 * is returned; with no key present, defVal is returned.
	 */
	public static String getServerSettingValue(ServerSetting ss, Properties prp, String defVal)
	{
		String res = prp.getProperty(ss.getStoredSettingName());
		if (null!=res)
		{
			return res;
		}
		String[] legacyNames = ss.getLegacyNames();
		if (null!=legacyNames)
		{
			for (String depName : legacyNames)
			{
				res = prp.getProperty(depName);
				if (null!=res)
					return res;
			}
		}
		return defVal;
	}
	
	/**
	 * A null value removes only the current stored name. A legacy-named key left in prp would
	 * still be found by getServerSettingValue afterwards.
	 */
	public static void setServerSettingValue(ServerSetting ss, Properties prp, String value)
	{
		if (null==value)
			prp.remove(ss.getStoredSettingName());
		else
			prp.setProperty(ss.getStoredSettingName(), value);
	}
	
	/**
	 * Overwrites CONF/institution with the given text as it stands.
	 */
	public static void saveInstitution(String institution)
	{
		Helper.writeTextFile(IMEnvBase.getEnv("CONF") + "/institution", institution);
	}
	
	/**
	 * Overwrites CONF/localIPs.cfg with the given text as it stands.
	 */
	public static void saveLocalIPsCfg(String localIPs)
	{
		Helper.writeTextFile(IMEnvBase.getEnv("CONF") + "/localIPs.cfg", localIPs);
	}

	/**
	 * Restarts the component on every server role that hosts it. A component with no roles is a
	 * silent no-op, and courier failures propagate as CourierException.
	 */
	public static void restart(String component)
	throws IOException, CourierException
	{
		EnumSet<Role> roles = Components.get().getRoles(component);
		if (roles.isEmpty())
			return;
		new RestartComponent(component).runAtAll(roles);
	}

	/**
	 * Uses the configured ProductName unchecked, unlike getProductType, which replaces names not
	 * in PRODUCT_NAMES.
	 */
	public static String getServerStatusTitle(Session is)
	{
		String prodName = IMEnv.getConfigProperty(IMEnv.GUI_CONF, "ProductName", NAME_PACS);
		return LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_SERVER_STATUS", new Format[]{null}, new Object[]{prodName},true);
	}
	
	/**
	 * Uses the modification time of RUN/medsrv.run as the start time. Returns null when that file
	 * is missing.
	 */
	public static String getServerUptime(Session is)
	{
		return getPrintableFileTime(IMEnvBase.getEnv("RUN") + "/medsrv.run");
	}
	
	/**
	 * Two rows, in this order: the DICOM storage component with DICOM_PID and the task queue
	 * component with TASKD_PID.
	 */
	public static List<String[]> getServerStatusData(Session is) throws IOException
	{
		List<String[]> result = new ArrayList<String[]>();
		result.add(serverStatusRowData(is,"dicom",LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DICOM_STORAGE_SERVER"),IMEnvBase.getEnv("DICOM_PID")));
		result.add(serverStatusRowData(is,"taskd",LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_TASK_QUEUE_SERVER"),IMEnvBase.getEnv("TASKD_PID")));
		return result;
	}
	
	/**
	 * Builds the HTML disk usage section.
	 * 
	 * @return HTML for the disk usage component.
	 * 
	 */
	public static String getDiskUsage(Session session)
	{
		// While the recalculation flag file exists, a notice replaces the two update links so a
		// second run is not started from this page. The disk_info timestamp appears in the heading
		// only when that file exists.
		File recalcFlag = new File(IMEnvBase.getEnv("VAR") + "/diskCheckSpaceInProgress");
		String dirInfoTime = getPrintableFileTime(IMEnvBase.getEnv("VAR") + "/disk_info");
		StringBuffer result = new StringBuffer("&nbsp;");
		
		result.append("<H3>"+LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISK_USAGE")+" "
		  + (dirInfoTime == null ? "" : "<font size=+0>("+dirInfoTime+")</font>") + ":");	
		if (recalcFlag.exists())
			result.append("<font size=-1 color=brown><BR>"+LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_RECALCULATION")+"</font>");
		else
			result.append("<font size=-1><BR><BR><a href='srvinfo.jsp?d_op=updateDU'>"+LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UPDATE_DISK_USAGE")+"</a><BR><a href='srvinfo.jsp?d_op=updateAndClean'>"+LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UPDATE_DISK_AND_CLEAN")+"</a></font>");		
		// Only users with the support right get the link to the repository validation page.
		if (session.getRights().hasSupportRight())
			result.append("<font size=-1><BR><BR><a href='repo.jsp'>"+LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VALIDATE_REPOSITORY_SETTINGS")+"</a></font>");
		result.append("</H3>");
		try
		{
			// The parsed map is keyed first by category (CACHE, PROCESSED, DATA) and then by
			// partition. A missing category becomes an empty map so the lookups below return null
			// instead of failing.
			HashMap<String, HashMap<String, Properties>> partitionMaps = MakeSpaceTask.parseDiskInfo();
			Set<String> partitions = new HashSet<String>();
			
			Map<String, Properties> cacheMap = partitionMaps.get("CACHE");
			if (cacheMap==null)
				cacheMap = new HashMap<String, Properties>();
			else
				partitions.addAll(cacheMap.keySet());
			Map<String, Properties> processedMap = partitionMaps.get("PROCESSED");
			if (processedMap==null)
				processedMap = new HashMap<String, Properties>();
			else
				partitions.addAll(processedMap.keySet());
			Map<String, Properties> dataMap = partitionMaps.get("DATA");
			if (dataMap==null)
				dataMap = new HashMap<String, Properties>();
			else
				partitions.addAll(dataMap.keySet());
			
			
			// First pass: finds the largest TOTAL of any category on any partition. Every bar is
			// then scaled against the same maximum, so bars for different disks are comparable.
			long maxTotal = -1;
			Iterator<String> partitionIterator = partitions.iterator();
			while (partitionIterator.hasNext())
			{
				String partition = (String) partitionIterator.next();
				
				Properties cacheProps = cacheMap.get(partition);
				Properties processedProps = processedMap.get(partition);
				Properties dataProps = dataMap.get(partition);

				Properties propsArray[] = {cacheProps,processedProps,dataProps};
				for (int i = 0; i < propsArray.length; i++)
				{
					if (propsArray[i]!=null)
					{
						try
						{
							long total = Long.parseLong(propsArray[i].getProperty("TOTAL"));
							if (total > maxTotal)
								maxTotal = total;
						}
						catch (NullPointerException npe)
						{}
					}
				}
			}
			
			// Five slots match the column order System, Data, Processed, Cache, Free, and the
			// array is created once for all partitions.
			String[] messageArray = new String[] {"", "", "" ,"", ""};
			
			partitionIterator = partitions.iterator();
			while (partitionIterator.hasNext())
			{
				String partition = (String) partitionIterator.next();
				
				// -1 marks a figure that was never read. Categories are read in the order cache,
				// processed, data, and a later category overwrites TOTAL, USED and FREE read from
				// an earlier one.
				long total = -1;
				long used = -1;
				long free = -1;
				long[] myUsedArray = new long[] { 0, 0, 0 };

				Properties cacheProps = cacheMap.get(partition);
				Properties processedProps = processedMap.get(partition);
				Properties dataProps = dataMap.get(partition);

				Properties propsArray[] = {cacheProps,processedProps,dataProps};
				for (int i = 0; i < propsArray.length; i++)
				{
					if (propsArray[i]!=null)
					{
						try
						{
							total = Long.parseLong(propsArray[i].getProperty("TOTAL"));
						}
						catch (NullPointerException npe)
						{}
						try
						{
							used = Long.parseLong(propsArray[i].getProperty("USED"));
						}
						catch (NullPointerException npe)
						{}
						try
						{
							free = Long.parseLong(propsArray[i].getProperty("FREE"));
						}
						catch (NullPointerException npe)
						{}
						try
						{
							// A MYUSED of NA produces a message instead of a number. 3-i maps the
							// props index to its column: cache (0) goes to slot 3, processed (1)
							// to slot 2, data (2) to slot 1.
							if ("NA".equals(propsArray[i].getProperty("MYUSED")))
								messageArray[3-i] = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MESSAGE_NA");
							else
								myUsedArray[i] = Long.parseLong(propsArray[i].getProperty("MYUSED"));
						}
						catch (NullPointerException npe)
						{}
					}
				}
				
				//if system info is invalid we won't display this garbage
				if ((free != -1) && (used != -1) && (total != -1))
				{
					// Space used by anything other than the three categories counts as System.
					// Example: USED 800 with cache 100, processed 50 and data 400 gives 800 - 550
					// = 250.
					long system = used - myUsedArray[0] - myUsedArray[1] - myUsedArray[2];
					result.append("<h4>"+LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISK")+" "+partition+"</h4>");
					// Percents use integer division of each size * 100 by TOTAL, so they can add
					// up to less than 100. Example: 250 of 1000 gives 25.
					result.append(
					  diskUsageTable(new String[]{"System", "Data", "Processed", "Cache", "Free"}
					    , new String[]{LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_SYSTEM"),LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DATA"),LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PROCESSED"),LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_CACHE"),LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_FREE")}
					    , new long[]{system, myUsedArray[2], myUsedArray[1], myUsedArray[0], free}
					    , new long[]{system * 100 / total, myUsedArray[2] * 100 / total, myUsedArray[1] * 100 / total, myUsedArray[0] * 100 / total, free * 100 / total}
					    , messageArray
					    , total
					    , maxTotal));
				}
			}
		}
		catch (Throwable th)
		{
			// Any failure in parsing or rendering logs the stack trace and adds a no-info heading
			// after whatever partitions were already rendered.
			Helper.DEBUG("DicomSrvToolbox.getDiskUsage", Helper.throwable2String(th));
			result.append("<font color=red><h3>"+LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_NO_INFO")+"</font>");
		} 
		return result.toString();
	}

	/**
	 * @return title string for disk usage component.
	 * 
	 */
	public static String getDiskUsageTitle()
	{
		// Title with the disk info time appended.
		return getDiskUsageTitle(true);
	}

	/**
	 * Title, with the disk info time appended when displayTime is set.
	 * @return title string for disk usage component.
	 */
	public static String getDiskUsageTitle(boolean displayTime)
	{
		// The time is appended after a space even when getDirInfoTime returns an empty string,
		// which leaves a trailing space.
		StringBuilder sb = new StringBuilder();
		sb.append(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISK_USAGE"));
		if (displayTime)
		{
			String dirInfoTime = getDirInfoTime();
			sb.append(" "+dirInfoTime);
		}
		
		return sb.toString();
	}
	
	public static String getDirInfoTime()
	{
		// Returns an empty string instead of null when disk_info is missing, so callers can
		// concatenate the result directly.
		String dirInfoTime = getPrintableFileTime(IMEnvBase.getEnv("VAR") + "/disk_info");
		if (null==dirInfoTime)
		{
			return "";
		}
		else
			return dirInfoTime;
	}

	/**
	  * @return true while the disk space recalculation flag file exists.
	  */
	public static boolean isRecalcInProgress()
	{
		// Same flag file that getDiskUsage checks before offering the update links.
		File recalcFlag = new File(IMEnvBase.getEnv("VAR") + "/diskCheckSpaceInProgress");
		return recalcFlag.exists();
	}

	/**
	 * Converts the collector's per-device partition maps device by device, keeping the same device
	 * ids as keys. A failure for any one device throws EPException for the whole call.
	 */
	private static HashMap<String, List<KeyValueList<String, Long>>> convertDiskUsageDataCollectorResult(
	  HashMap<String, HashMap<String, HashMap<String, Properties>>> res0) throws EPException
	{
		HashMap<String,List<KeyValueList<String,Long>>> res = new HashMap<String,List<KeyValueList<String,Long>>>();
		for (String devId : res0.keySet())
		{
			res.put(devId, getDiskUsageData(res0.get(devId)));
		}
		return res;
	}

	/**
	 * Collects partition maps from the single target given by targetId. Every exception, checked
	 * or not, is converted through EPException.toEPException.
	 */
	public static HashMap<String, List<KeyValueList<String, Long>>> getDiskUsageDataTM(Session session, String targetId)
	  throws EPException
	{
		try
		{
			return convertDiskUsageDataCollectorResult(new PartitionMapsCollector().run(RMISubstitute.createContext(session), targetId));
		}
		catch (Exception e)
		{
			throw EPException.toEPException(e);
		}
	}

	/**
	 * Same as getDiskUsageDataTM, but the collector runs without a target id.
	 */
	public static HashMap<String, List<KeyValueList<String, Long>>> getDiskUsageDataAll(Session session)throws EPException
	{
		try
		{
			return convertDiskUsageDataCollectorResult(new PartitionMapsCollector().run(RMISubstitute.createContext(session)));
		}
		catch (Exception e)
		{
			throw EPException.toEPException(e);
		}
	}

	/**
	 * Local-server variant that parses disk_info on this machine. An IMException from parsing is
	 * logged and rethrown wrapped in EPException.
	 */
	public static ArrayList<KeyValueList<String, Long>> getDiskUsageData()throws EPException
	{
		try
		{
			HashMap<String, HashMap<String, Properties>> partitionMaps = MakeSpaceTask.parseDiskInfo();
			return getDiskUsageData(partitionMaps);
		}
		catch (IMException imex)
		{
			Helper.DEBUG("DicomSrvToolbox.getDiskUsage", Helper.throwable2String(imex));
			throw new EPException(imex);
		}
	}

	/**
	 * Resolves a directory to its device name from the first column of the last line of df -P
	 * output. When the command exits non-zero or anything throws, the directory string itself is
	 * returned, so callers always get a usable label.
	 */
	private static String getDeviceForDirectory(String dir)
	{
		String r = dir;
		try
		{
			// the directory is passed as a positional argument, not spliced into the script
			String[] cmd = new String[5];
			// sh -c takes the word after the script as $0, so "sh" fills $0 and the directory
			// becomes $1 inside the quoted script.
			cmd[0] = "/bin/sh";
			cmd[1] = "-c";
			cmd[2] = "df -P \"$1\"|tail -n 1|awk '{print $1}'";
			cmd[3] = "sh";
			cmd[4] = dir;
			RunCommandResult res = Helper.runCommandEx(cmd, null);
			if (res.getExitCode() != 0)
			{
				Helper.ERRORLOG("command failed:" + Helper.toString(cmd));
				return r;
			}
			r = res.getOutput();
		}
		catch (Throwable th)
		{
			Helper.defaultCatch(th);
		}
		return r;
	}

	/**
	 * Produces one KeyValueList per partition that has TOTAL, USED and FREE. Its first entry is a
	 * "Disk <device>" heading with a null value, followed by System, Data, Processed, Cache and
	 * Free sizes in that order. The partition maps use the same category layout as in
	 * getDiskUsage.
	 */
	public static ArrayList<KeyValueList<String, Long>> getDiskUsageData
	  (HashMap<String, HashMap<String, Properties>> partitionMaps)
	  throws EPException
	{
		ArrayList<KeyValueList<String, Long>> result = new ArrayList<KeyValueList<String, Long>>();
		try
		{
			Set<String> partitions = new HashSet<String>();
			
			Map<String, Properties> cacheMap = partitionMaps.get("CACHE");
			if (cacheMap==null)
				cacheMap = new HashMap<String, Properties>();
			else
				partitions.addAll(cacheMap.keySet());
			Map<String, Properties> processedMap = partitionMaps.get("PROCESSED");
			if (processedMap==null)
				processedMap = new HashMap<String, Properties>();
			else
				partitions.addAll(processedMap.keySet());
			Map<String, Properties> dataMap = partitionMaps.get("DATA");
			if (dataMap==null)
				dataMap = new HashMap<String, Properties>();
			else
				partitions.addAll(dataMap.keySet());
			
			
			long maxTotal = -1;
			Iterator<String> partitionIterator = partitions.iterator();
			while (partitionIterator.hasNext())
			{
				String partition = (String) partitionIterator.next();
				
				Properties cacheProps = cacheMap.get(partition);
				Properties processedProps = processedMap.get(partition);
				Properties dataProps = dataMap.get(partition);

				Properties propsArray[] = {cacheProps,processedProps,dataProps};
				for (int i = 0; i < propsArray.length; i++)
				{
					if (propsArray[i]!=null)
					{
						try
						{
							long total = Long.parseLong(propsArray[i].getProperty("TOTAL"));
							if (total > maxTotal)
								maxTotal = total;
						}
						catch (NullPointerException npe)
						{}
					}
				}
			}
			
			partitionIterator = partitions.iterator();
			while (partitionIterator.hasNext())
			{
				String partition = (String) partitionIterator.next();
				
				// As in getDiskUsage, -1 marks an unread figure, and later categories overwrite
				// TOTAL, USED and FREE from earlier ones.
				long total = -1;
				long used = -1;
				long free = -1;
				long[] myUsedArray = new long[] { 0, 0, 0 };

				Properties cacheProps = cacheMap.get(partition);
				Properties processedProps = processedMap.get(partition);
				Properties dataProps = dataMap.get(partition);

				Properties propsArray[] = {cacheProps,processedProps,dataProps};
				for (int i = 0; i < propsArray.length; i++)
				{
					if (propsArray[i]!=null)
					{
						try
						{
							total = Long.parseLong(propsArray[i].getProperty("TOTAL"));
						}
						catch (NullPointerException npe)
						{}
						try
						{
							used = Long.parseLong(propsArray[i].getProperty("USED"));
						}
						catch (NullPointerException npe)
						{}
						try
						{
							free = Long.parseLong(propsArray[i].getProperty("FREE"));
						}
						catch (NullPointerException npe)
						{}
						try
						{
							// MYUSED is parsed directly as a number here. There is no NA branch as
							// in getDiskUsage.
							myUsedArray[i] = Long.parseLong(propsArray[i].getProperty("MYUSED"));
						}
						catch (NullPointerException npe)
						{}
					}
				}
				
				//if system info is invalid we won't display this garbage
				if ((free != -1) && (used != -1) && (total != -1))
				{
					// System is USED minus the three category usages. Example: USED 800 with
					// usages 100, 50 and 400 gives 250.
					long system = used - myUsedArray[0] - myUsedArray[1] - myUsedArray[2];
					KeyValueList <String, Long> kv = new KeyValueList<String,Long>();
					// Runs one df command per reported partition to name the heading by its
					// device.
					kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DISK")
					  + " " + getDeviceForDirectory(partition), null);
					kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_SYSTEM"), system);
					kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_DATA"), myUsedArray[2]);
					kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PROCESSED"), myUsedArray[1]);
					kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_CACHE"), myUsedArray[0]);
					kv.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_FREE"), free);
					result.add(kv);
				}
			}
		}
		catch (Exception th)
		{
			Helper.DEBUG("DicomSrvToolbox.getDiskUsage", Helper.throwable2String(th));
			throw new EPException(th);
		}
		return result;
	}
	
	/**
	 * Seeds the two limits from the environment, then lets limit.conf override them. Properties
	 * rejects null values, so if SAFETY_FREE_LIMIT is unset the swallowed exception skips both
	 * seeds.
	 */
	private static IMProperties loadLimitConf()
	{
		IMProperties limitPrp = new IMProperties();
		try
		{
			limitPrp.setProperty("SAFETY_FREE_LIMIT", IMEnvBase.getEnv("SAFETY_FREE_LIMIT"));
			limitPrp.setProperty("MINIMAL_CACHE_SIZE", IMEnvBase.getEnv("MINIMAL_CACHE_SIZE"));
		} catch (Throwable th) {}
		limitPrp.recRead(IMEnvBase.getEnv("CONF") + "/limit.conf");
		return limitPrp;
	}

	/**
	 * Returns an empty string unless archive.cfg has Archive=yes. Otherwise it runs df -P -k on
	 * ARCHIVE_DIR/MountPoint and draws a two-column bar of archived data and free space.
	 */
	public static String getArchiveUsage() throws IOException
	{
		IMProperties cfgPrp = new IMProperties();
		cfgPrp.recRead(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg");
		if (!"yes".equals(cfgPrp.getProperty("Archive", "no")))
			return "";

		StringBuffer result =  new StringBuffer("&nbsp;<H3>"+LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_ARCHIVE_DISK_USAGE")+"</H3>");
		String archiveDir = IMEnvBase.getEnv("ARCHIVE_DIR") + "/" + cfgPrp.getProperty("MountPoint", "");
		String command[] = new String[] { "df", "-P", "-k", archiveDir };
		String dfString = Helper.runCommand(command, null);
		StringTokenizer st = new StringTokenizer(dfString, "\n");
		// Skips the df header line. The next line's fields are filesystem, 1K blocks, used,
		// available and capacity, so the variable names here map blocks to maxTotal and used to
		// total.
		st.nextToken();
		String line = st.nextToken();
		st = new StringTokenizer(line);
		st.nextToken();
		long maxTotal = Long.parseLong(st.nextToken());
		long total = Long.parseLong(st.nextToken());
		long free = Long.parseLong(st.nextToken());
		// we parse percentage and correct all calculations
		String percentStr = st.nextToken();
		percentStr = percentStr.substring(0, percentStr.length() - 1);
		long[] percent = new long[] { Long.parseLong(percentStr), 100 - Long.parseLong(percentStr) };
		long[] size = new long[] { total, free };
		String[] cols = { "Archived Data", "Free" };
		String[] labels = {LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_ARCHIVED_DATA"),LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_FREE")};
		String[] messages = { "", "" };
		// maxTotal is passed as both total and maxTotal, so mp is 1 and the archive bar always
		// spans the full 500px. The "Archived Data" column has no color entry and gets the default
		// color.
		result.append(diskUsageTable(cols, labels, size, percent, messages, maxTotal, maxTotal));

		return result.toString();
	}
	
	public static KeyValueList<String,String> getVolumeInformationData(Session session)
	{
		KeyValueList<String,String> result = new KeyValueList<String,String>();
		VolumeChecker vc = new VolumeChecker();
		// Two rows: the predicted annual study count as a plain number, and the predicted annual
		// size formatted through the SSIZ display type.
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_COUNT"),""+vc.predictAnnualCount());
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_PREDICTED_ANNUAL_STUDY_SIZE"), 
				""+IMType.getTypeFor("SSIZ").displayFieldText(session, "" + vc.predictAnnualVolume(), null, null));
		return result;
	}
	
	/**
	 * The summary rows are added as keys with null values and are followed by a heading row. After
	 * that come one yes/no row per licensed component, each given by TabBean.hasLicense with its
	 * own bit value.
	 */
	public static KeyValueList<String,String> getLicenseInfoData(Session is) throws IMException
	{
		KeyValueList<String,String> result = new KeyValueList<String,String>();
		LicenseInfo licInfo = null;
		licInfo = TabBean.checkLicense(true);
		String licenseInfo = licInfo.getCt();
		String licenseStatus = "";
		// A null or "err" code means invalid. Codes starting with "ok" or "we" pass everything
		// from index 3 on to the message, "gp" from index 2 and "over" from index 4. Example: "ok
		// 0" shows valid forever, while "ok 30" passes "30" to the valid-for message. Any other
		// prefix leaves the status empty.
		if ((licenseInfo == null) || "err".equals(licenseInfo))
			licenseStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_INVALID");
		else
		{
			if (licenseInfo.startsWith("ok"))
			{
				if ("0".equals(licenseInfo.substring(3)))
					licenseStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VALID_FOR_EVER");
				else
					licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_VALID_FOR", new Format[]{null}, new Object[]{licenseInfo.substring(3)},true);
				
			} 
			else
				if (licenseInfo.startsWith("we"))
					licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_EXPIRES_SOON", new Format[]{null}, new Object[]{licenseInfo.substring(3)},true);
				else
					if (licenseInfo.startsWith("gp"))
						licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_EXPIRED", new Format[]{null}, new Object[]{licenseInfo.substring(2)},true);
					else
						if (licenseInfo.startsWith("over"))
							licenseStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_EXPIRED", new Format[]{null}, new Object[]{licenseInfo.substring(4)},true);
		}

		// A count of 0 means unlimited, so it gets the unlimited message instead of a number.
		String userInfo = String.valueOf(licInfo.getUserCount());
		String userStatus = "";
		if ("0".equals(userInfo))
			userStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNLIMITED_USERS");
		else
			userStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_USERS_NUMBER", new Format[]{null}, new Object[]{userInfo},true);

		String deviceInfo = String.valueOf(licInfo.getDeviceCount());
		String deviceStatus = "";
		if ("0".equals(deviceInfo))
			deviceStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNLIMITED_DEVICES");
		else
			deviceStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_DEVICES_NUMBER", new Format[]{null}, new Object[]{deviceInfo},true);

		// A study or order count of 0 shows the undefined-volume message instead of a number.
		String studyStatus = String.valueOf(licInfo.getStudyCount());
		if ((studyStatus == null) || "0".equals(studyStatus))
			studyStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNDEFINED_VOLUME_STUDIES");
		else
			studyStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_STUDIES_NUMBER", new Format[]{null}, new Object[]{studyStatus},true);

		String orderStatus = String.valueOf(licInfo.getOrderCount());
		if ((orderStatus == null) || "0".equals(orderStatus))
			orderStatus = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNDEFINED_VOLUME_ORDERS");
		else
			orderStatus = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_ORDERS_NUMBER", new Format[]{null}, new Object[]{orderStatus},true);

		String farmServers = "";
		// Checks the farm server count as an int; 0 again means unlimited.
		if (licInfo.getFarmServerCount() == 0)
			farmServers = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UNLIMITED_FARMSERVERS");
		else
			farmServers = LocalizedMessage.getCompoundMessage("MELVILOR_SRVINFO_FARMSERVERS_NUMBER", new Format[]{null}, new Object[]{""+licInfo.getFarmServerCount()},true);
		
		result.add(licenseStatus,null);
		result.add(userStatus,null);
		result.add(deviceStatus,null);
		result.add(studyStatus,null);
		result.add(orderStatus,null);
		result.add(farmServers,null);
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSED_COMPONENTES"), null);
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_ARCHIVE")+"", (TabBean.hasLicense(4)? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")));
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_RADAR")+"", (TabBean.hasLicense(0x2000)? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")));
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_DICOM_PRINT")+"", (TabBean.hasLicense(16)? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")));
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_DICTATION")+"", (TabBean.hasLicense(0x400)? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")));
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_CD")+"", (TabBean.hasLicense(8)? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")));
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_NOTIFY")+"", (TabBean.hasLicense(0x80)? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")));
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_PREFETCH")+"", (TabBean.hasLicense(0x100)? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")));
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_QR")+"", (TabBean.hasLicense(2)? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")));
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_REPORT")+"", (TabBean.hasLicense(0x200)? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")));
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_SCAN")+"", (TabBean.hasLicense(0x40)? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")));
		result.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_LICENSE_MCS")+"", (TabBean.hasLicense(0x4000)? LocalizedMessage.getSimpleMessage("termYES") : LocalizedMessage.getSimpleMessage("termNO")));
		return result;
	} //getLicenseInfoData

	/**
	 * @return title string for stateranges component.
	 * 
	 */
	public static String getStatesSettingTitle()
	{
		// Uses the custom or default title key depending on whether StateRanges reports a custom
		// XML in use.
		boolean bUserDefinedXmlExists = mellevex.dicom.StateRanges.isCustomXmlUsed();

		String statusSettingType;
		if (bUserDefinedXmlExists)
		{
			statusSettingType = "MELVILOR_DICOMSRV_STATES_CUSTOM";
		}
		else
		{
			statusSettingType = "MELVILOR_DICOMSRV_STATES_DEFAULT";
		}

		String title = LocalizedMessage.getSimpleMessage(statusSettingType);
		return title;
	}

	private static IMProperties loadDailyTasksProperties()
	{
		IMProperties dailyPrp = new IMProperties();
		try
		{
			java.io.FileInputStream dailyIS = new java.io.FileInputStream(IMEnvBase.getEnv("CONF")+"/daily.rec");
			dailyPrp.recLoad(dailyIS);
			dailyIS.close();
		}
		catch (Throwable th) {}
		return dailyPrp;
	}
	
	/**
	 * Empty for every product except NAME_PB123, the only name with a prefix entry.
	 */
	public static String getProductTypePrefix()//so it can change at all
	{
		return PRODUCT_TYPE_PREFIXES.getProperty(getProductType(), "");
	}

	/**
	 * Never null, because getProductType only returns names that have a short form registered.
	 */
	public static String getShortProductType()// so it can change at all
	{
		return SHORT_PRODUCT_NAMES.getProperty(getProductType());
	}

	/**
	 * Any configured name not in PRODUCT_NAMES falls back to NAME_PACS. Example: a configured
	 * NAME_RIS is reported as NAME_PACS.
	 */
	public static String getProductType()
	{
		String defType = NAME_PACS;
		String result = IMEnv.getConfigProperty(IMEnv.GUI_CONF, "ProductName", defType);
		if (!PRODUCT_NAMES.contains(result))
			result = defType;
		return result;
	}

	/**
	 * 64 gives ".x64.exe"; any other bitness gives ".exe".
	 */
	public static String getProductNameTail(int bitness)
	{
		StringBuilder tail = new StringBuilder();

		tail.append(".exe");

		if (bitness == 64)
			tail.insert(0, ".x64");
		return tail.toString();
	}
	
	/**
	 * With license bit 0x800 every registered product name is offered; otherwise the drop-down
	 * holds only the current name. The field is read-only for users without the support right.
	 */
	public static SettingType getProductTypeSetting(Session session)
	{
		String currentName = getProductType();
		SettingDropDown productSetting = new SettingDropDown(ServerSetting.PRODUCT_TYPE);
		productSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PRODUCT_TYPE"));
		if (TabBean.hasLicense(0x800))
		{
			for (int i = 0; i < PRODUCT_NAMES.size(); i++)
			{
				String prodName = PRODUCT_NAMES.get(i);
				productSetting.addItem(prodName, prodName);
			}
		}
		else
		{
			productSetting.addItem(currentName, currentName);
		}
		productSetting.setReadOnly(!session.getRights().hasSupportRight());
		productSetting.setValue(currentName);
		return productSetting;
	}
	
	private static PriorToolbox.UnageMode loadUnageMode()
	{
		// Reads UnageMode from CONF/self.rec and lets PriorToolbox.UnageMode.fromConfig interpret
		// the raw value.
		return PriorToolbox.UnageMode.fromConfig(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "UnageMode"));
	}

	/**
	 * A whole-string match of digits, optional blanks or tabs, then letters. Example: "15 min"
	 * gives 15 and unit name "min".
	 */
	private final static Pattern PATTERN = Pattern.compile("(\\p{Digit}+)\\p{Blank}*(\\p{Alpha}+)");
	/**
	 * Returns a Measurement using the first enum constant whose configMatches accepts the unit
	 * name. It returns null on no pattern match, on no matching unit, or on any exception, such as
	 * a null input or a number too large for an int.
	 */
	public static <E extends Enum<E> & Unit> Measurement<E> measurementFromConfigString(String configValue, Class<E> clazz)
	{
		try
		{
			Matcher m = PATTERN.matcher(configValue);
			if (!m.matches())
				return null;
			int num = Integer.parseInt(m.group(1));
			String unitName = m.group(2);
			for (E e : clazz.getEnumConstants())
			{
				if (e.configMatches(unitName))
					return new Measurement<E>(num, e);
			}
			return null;
		}
		catch (Throwable e)
		{
			return null;
		}
	}
	
	/**
	 * Builds a POST form with one row for the list name format and one for the common format,
	 * followed by samples and the person-name filter choice. Each format array holds five pairs,
	 * with a "$n" part reference at even index p and literal text at p+1, so each array needs at
	 * least ten entries.
	 */
	public static String getNameFormattingForm(Session session)
	{
		IMTypePN type = (IMTypePN)IMType.getTypeFor("PN");
		String[] listFormat = IMTypePN.getNameFormat(session, "ListNameFormat");
		String[] defaultFormat = IMTypePN.getNameFormat(session, "DefaultNameFormat");
                
		StringBuffer result = new StringBuffer("&nbsp;<H3>"+LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PERSONAL_NAME_SETTINGS")+"</H3>\n");
		result.append("<FORM METHOD=POST>\n");
		result.append("<TABLE cellpadding=2>\n");
		for (int k = 0; k < 2; k++)
		{
			// 'l' rows read from the list format and 'd' rows from the default format. The letter
			// prefixes the field names, so the form posts lpart0..lpart9 and dpart0..dpart9.
			char part = (k == 0) ? 'l':'d';
			result.append("<TR class=BgMedLight>\n");
			result.append("<TD>\n");
			result.append(((part == 'l') ? LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LIST_FORMAT"):LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_COMMON_FORMAT"))+":\n");
			result.append("</TD>\n");
			for (int i = 0; i < 5; i++)
			{
				int p = 2*i;
				String selValue = (part == 'l') ? listFormat[p] : defaultFormat[p];
				int selIndex = -1;
				// Drops the leading "$" and parses the part index. Example: "$2" selects
				// NAMEPARTS[2]. An empty or malformed value leaves -1, which selects the empty
				// option.
				try { selIndex = Integer.parseInt(selValue.substring(1)); } catch (Throwable th) {}
				String txtValue = (part == 'l') ? listFormat[p+1] : defaultFormat[p+1];
				result.append("<td>\n");
				result.append("<select name="+part+"part" + p + ">\n");
				result.append("<option value=\"\""+(selIndex == -1 ? "selected=true" : "") + "> &lt;"+LocalizedMessage.getSimpleMessage("termEMPTY")+"&gt;\n");
				for (int j = 0; j < 5; j++)
					result.append("<option value=\"$" + j +"\"" + (j == selIndex ? " selected=true" : "") +"> "+ LocalizedMessage.getSimpleMessage(IMTypePN.NAMEPARTS[j]) + "\n");
				result.append("</select>\n");
				result.append("</td>\n");
				result.append("<td>\n");
				result.append("<input type=text name="+part+"part" + (p+1) + " value=\"" + txtValue + "\" size=\"1\">\n");
				result.append("</td>\n");
			}
			result.append("</tr>\n");
		}
		result.append("<TR class=BgMedLight>\n");
		result.append("<TD colspan=3>\n");
		// Renders one fixed sample name through both formats so the form shows the current
		// settings in effect.
		result.append(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LIST_SAMPLES") + ":<b>" + type.displayText(session,"Jones^John^J^Mr^Jr") + "</b>\n");
		result.append("</TD>\n");
		result.append("<TD colspan=4>\n");
		result.append(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_COMMOM_SAMPLES") + ":<b>" + IMTypePN.displayOrdinaryText(session,"Jones^John^J^Mr^Jr") + "</b>\n");
		result.append("</TD>\n");
		result.append("<TD colspan=3>\n");
		// The three filter choices post true, simple or false. A missing config entry defaults to
		// false, which matches the last option.
		String pnFilterMode = IMEnv.getConfigProperty(IMEnv.GUI_CONF,"UsePersonNameFilter","false");
		result.append(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_USE_PERSON_NAME_FILTER") + "<select name=\"cUsePersonNameFilter\">\n");
		String[] disps = {LocalizedMessage.getSimpleMessage("CASES_INDEX_FULL"),LocalizedMessage.getSimpleMessage("ALT_TEXT_SIMPLE"),LocalizedMessage.getSimpleMessage("ALT_TEXT_NONE")};
		String[] values = {"true","simple","false"};
		for (int i = 0; i < values.length; i++)
		{
			String selectedPart = values[i].equals(pnFilterMode)?" selected":"";
			result.append("<option value=\""+values[i]+"\""+selectedPart+">" + disps[i] + "</option>\n");
		}
		result.append("</select>\n");
		result.append("</TD>\n");
		result.append("<TD ALIGN=CENTER>\n");
		// This hidden field marks the post as a name format submission.
		result.append("<input type=\"hidden\" name=\"cNameFormat\" value=\"true\">\n");
		result.append(JSHelper.getJsInputLocalizedButton(new BrowserInfo(), "BUTTON_FORMAT", "", ""));
		result.append("</TD>\n");
		result.append("</TR>\n");
		result.append("</TABLE>\n");
		result.append("</FORM>\n");
		return result.toString();
	}
	
	/**
	 * Reads faxnumberprefix and drivername through a reader given both the CONF copy and the
	 * CASES_HOME/cfg copy of fax.conf. The hidden p_op=FaxFormat field identifies the submission.
	 */
	public static String getFaxSettingsForm(BrowserInfo bi)
	{
		DualPropsConfigReader faxCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/fax.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/fax.conf");
		java.util.Properties faxProps = faxCfg.getProperties();
		String faxnumberprefix = faxProps.getProperty("faxnumberprefix", "");
		String drivername = faxProps.getProperty("drivername", "");
		StringBuffer result = new StringBuffer("&nbsp;<H3>"+LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_FAX_SETTINGS")+"</H3>\n");
		result.append("<FORM METHOD=POST>\n");
		result.append("<TABLE cellpadding=2>\n");
		result.append("<TR class=BgMedLight>\n");
		result.append("<TD>\n");
		result.append(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LINE_ACCESS_NUMBERS")+":\n");
		result.append("</TD>\n");
		result.append("<TD>\n");
		result.append("<INPUT TYPE=\"TEXT\" name=\"faxnumberprefix\" value=\"" + faxnumberprefix + "\" size=16>");
		result.append("</TD>\n");
		result.append("</TR>\n");
		result.append("<TR class=BgMedLight>\n");
		result.append("<TD>\n");
		result.append(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_FAX_DRIVER_NAME") + ":\n");
		result.append("</TD>\n");
		result.append("<TD>\n");
		result.append("<INPUT TYPE=\"TEXT\" name=\"drivername\" value=\"" + drivername + "\" size=16>");
		result.append("</TD>\n");
		result.append("</TR>\n");
		result.append("<TR class=BgMedLight>\n");
		result.append("<TD>\n");
		result.append("</TD>\n");
		result.append("<TD ALIGN=CENTER>\n");
		result.append("<input type=\"hidden\" name=\"p_op\" value=\"FaxFormat\">\n");
		result.append(JSHelper.getJsInputLocalizedButton(bi, "BUTTON_CHANGE", "", ""));
		result.append("</TD>\n");
		result.append("</TR>\n");
		result.append("</TABLE>\n");
		result.append("</FORM>\n");
		result.append("<BR>\n");
		return result.toString();
	}
	
	private static IMProperties loadScanConfigProperties()
	{
		// Reads scan.conf through the same pairing of the CONF copy and the CASES_HOME/cfg copy.
		DualPropsConfigReader scanCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/scan.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/scan.conf");
		IMProperties scanProps = scanCfg.getProperties();
		return scanProps;
	}
	
	private static String loadScanStudyContent()
	{
		String fileNameStudy = "scandemogstudy.conf";
		// Uses the CONF copy, or the CASES_HOME/cfg copy when reading the CONF one returns null.
		String contentStudy = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + fileNameStudy);
		if (contentStudy == null)
			contentStudy = Helper.readTextFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + fileNameStudy);
		return contentStudy;
	}
	
	private static String loadScanOrderContent()
	{
		String fileNameOrder = "scandemogorder.conf";
		// Same CONF-then-CASES_HOME/cfg fallback, for the order file.
		String contentOrder = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + fileNameOrder);
		if (contentOrder == null)
			contentOrder = Helper.readTextFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + fileNameOrder);
		return contentOrder;
	}
	
	private static String loadScanPatientContent()
	{
		String fileNamePatient = "scandemogpatient.conf";
		// Same CONF-then-CASES_HOME/cfg fallback, for the patient file.
		String contentPatient = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + fileNamePatient);
		if (contentPatient == null)
			contentPatient = Helper.readTextFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + fileNamePatient);
		return contentPatient;		
	}
	
	private static IMProperties loadLoggingConfig()
	{
		// Reads log.conf through the same pairing of the CONF copy and the CASES_HOME/cfg copy.
		DualPropsConfigReader logCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/log.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/log.conf");
		IMProperties logProps = logCfg.getProperties();
		return logProps;
	}	

	/**
	 * Maps each language value to its display name. Null options from the parsed list are skipped.
	 */
	public static KeyValueList<String,String> getLanguageSettingsFormData()
	{
		KeyValueList<String,String> result = new KeyValueList<String,String>();
		List<UserPreferences.Option> optList = LocalizedMessage.parseAvailableLanguages();
		for (int i = 0; i < optList.size(); i++)
		{
			UserPreferences.Option opt = optList.get(i);

			if (opt != null)
			{
				result.add(opt.getValue(), opt.getDisplay());
			}
		}

		return result;
	}
	
	private static String loadUserActionContent()
	{
		String fileName = "useractions.conf";
		// Same CONF-then-CASES_HOME/cfg fallback, for useractions.conf.
		String content = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + fileName);
		if (content == null)
			content = Helper.readTextFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + fileName);
		return content;
	}
	
	private static String loadCustomFieldContent(String filename)
	{
		// Reads only from CONF, with no fallback, so a missing file yields whatever readTextFile
		// returns for it.
		String content = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + filename);
		return content;
	}
	
	private static void saveCustomFieldContent(String filename, String content)
	{
		// Overwrites the named file under CONF. filename is appended to the path as given.
		Helper.writeTextFile(IMEnvBase.getEnv("CONF") + "/" + filename, content);
	}
	
	public static SettingType getCurrentDateSetting(Session session)
	{
		// Slices fixed offsets, assuming a "YYYY-MM-DD hh:mm:ss" shape with one separator between
		// fields. Characters 0-3, 5-6 and 8-9 form the compact date, and 11-12, 14-15 and 17-18
		// form the compact time for the DA and TM display types.
		String act = Helper.getTimeDate();
		String actDate = act.substring(0, 4) + act.substring(5, 7) + act.substring(8, 10);
		String actTime = act.substring(11, 13) + act.substring(14, 16) + act.substring(17, 19);
		SettingText timeSetting = new SettingText("DATE_AND_TIME_AT_PAGE");
		timeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DATE_AND_TIME_AT_PAGE"));
		timeSetting.setReadOnly(true);
		timeSetting.setValue(IMType.getTypeFor("DA").display(session, actDate) + " " + IMType.getTypeFor("TM").display(session, actTime));
		return timeSetting;
	}
	
	/**
	 * Parses a directory listing into name-to-version entries. Link lines take their version from
	 * the link target, and plain entries map their last field to an empty version. A null listing
	 * leaves versionInfo unchanged.
	 */
	static void parseComponentLS(String lsText, Map<String,String> versionInfo)
	{
		if (lsText==null) return;
		boolean isFirst = true;
		for (ValTokenizer lines = new ValTokenizer(lsText,'\n'); lines.hasMoreTokens();)
		{
			String line = lines.nextToken();
			if (isFirst)//the first line is skipped unless it is a link
			{
				isFirst = false;
				if (!line.startsWith("l"))
				{
					continue;
				}
			}
			// A trailing slash is dropped so neither the link target nor the directory name keeps
			// it.
			if (line.endsWith("/")) line = line.substring(0, line.length()-1);
			if (line.startsWith("l"))//link
			{
				// The last three spaces split off the target, the arrow and the link name. pos3+1
				// to pos2 is the name and everything after pos1 is the target.
				int pos1 = line.lastIndexOf(' ');
				int pos2 = line.lastIndexOf(' ', pos1-1);
				int pos3 = line.lastIndexOf(' ', pos2-1);
				String linkTarget = line.substring(pos1+1);
				String linkName = line.substring(pos3+1, pos2);
				// The version is the target's last path segment with the link name and any
				// following non-digits removed. Example: name "foo" and target "/opt/foo-1.2" give
				// "1.2". A segment equal to the name gives "", and a segment with no digit after
				// the name is kept whole.
				String linkVersion = linkTarget.substring(linkTarget.lastIndexOf('/')+1);
				if (linkVersion!=null && linkName!=null)
				{
					if (linkVersion.startsWith(linkName))
					{
						int beginIndex = linkName.length();
						int lengthOfLinkVersion = linkVersion.length();
						if( beginIndex == lengthOfLinkVersion )
 							    linkVersion = "";
 						for ( ; beginIndex < lengthOfLinkVersion; ++beginIndex )
 							    if ( Character.isDigit( linkVersion.charAt( beginIndex ) ) )
 								    break;
 							if ( beginIndex < lengthOfLinkVersion )
 								    linkVersion =  linkVersion.substring( beginIndex );
					}
				}
				versionInfo.put(linkName,  linkVersion);
			}
			else //real directory
			{
				versionInfo.put(line.substring(line.lastIndexOf(' ') + 1), "");
			}
		}
	}
	
	public static SettingKeyValueList getVersionInfoBuildData(Session session)
	{
		// Only users with the Developer right get build details; everyone else gets null.
		if (session.getRights().hasRight(PacsRight.Developer))
		{
			SettingKeyValueList result = new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_BUILD"));
			result.add("Build time", com.calretro.pacs.toolbox.BuildInfo.BUILD_TIME);
			result.add("Commit id", com.calretro.pacs.toolbox.BuildInfo.GIT_COMMIT_ID);
			result.add("Commit date", com.calretro.pacs.toolbox.BuildInfo.GIT_COMMIT_DATE);
			result.add("Debug enabled", com.calretro.pacs.toolbox.BuildInfo.BUILD_DEBUG ? "Yes" : "No");
			return result;
		}
		return null;
	}
	
	public static SettingKeyValueList getVersionInfoServerData()
	{
		KeyValueList<String,String> list = new KeyValueList<String,String>();
		ReleaseAndPatchInfo patchInfo = ReleaseAndPatchInfo.getInstance();
		ReleaseAndPatchInfo.ReleaseType rType = patchInfo.getReleaseType();

		String serverTitle = rType.getTypeName() + " Server";
		String version = patchInfo.getServerVersion();
		// Integration builds with a revision other than "0" show it after the version.
		if (rType == ReleaseAndPatchInfo.ReleaseType.Integration && !"0".equals(ReleaseAndPatchInfo.REVISION))
		{
			version = version + " (Rev. " + ReleaseAndPatchInfo.REVISION + ")";
		}

		list.add(serverTitle, version);
		// Only Rpm releases get the fixed UDI row.
		if (rType == ReleaseAndPatchInfo.ReleaseType.Rpm)
			list.add("UDI", "0086699400025590");

		// Each patch row is added only when that patch version is known.
		if (patchInfo.getAsrootVersion()!=null)
			list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_ASROOT_PATCH"), patchInfo.getAsrootVersion());
		if (patchInfo.getPlatformVersion()!=null)
			list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_PLATFORM_PATCH"), patchInfo.getPlatformVersion());
		if (patchInfo.getViewerVersion()!=null)
			list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_VIEWER_PATCH"), patchInfo.getViewerVersion());
		if (patchInfo.getPluginVersion()!=null)
			list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_PLUGINS_PATCH"), patchInfo.getPluginVersion());
		if (patchInfo.getPaasVersion()!=null)
			list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_PAAS_PATCH"), patchInfo.getPaasVersion());
		return new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_SERVER"),list);
	}

	public static SettingKeyValueList getVersionInfoMysqlData()
	{
		ReleaseAndPatchInfo patchInfo = ReleaseAndPatchInfo.getInstance();
		KeyValueList<String,String> list = patchInfo.getMysqlData();
		// Null when no MySQL data is available, so the caller can omit the section.
		return list==null?null:new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MYSQL_INFO"),list);
	}
	
	public static SettingKeyValueList getVersionInfoComponentData()
	{
		ReleaseAndPatchInfo patchInfo = ReleaseAndPatchInfo.getInstance();
		KeyValueList<String,String> list = patchInfo.getComponentVersions();
		// Null when no component versions are available.
		return list==null?null:
			new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_COMPONENTS"),list);
	}
	
	public static SettingKeyValueList getVersionInfoDAPPSComponentData()
	{
		ReleaseAndPatchInfo patchInfo = ReleaseAndPatchInfo.getInstance();
		KeyValueList<String,String> list = patchInfo.getDAPPSComponentVersions();
		// Null when no component versions are available.
		return list==null?null:
			new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_DAPPS_COMPONENTS"),list);
	}
	
	public static SettingKeyValueList getVersionHistory()
	{
		// Each row's key is the version type's friendly name, a hyphen and the version number, and
		// its value is the install time formatted as yyyy-MM-dd HH:mm:ss.
		KeyValueList<VersionHistory.Version, Date> versionList = VersionHistory.getVersionHistory();
		KeyValueList<String,String> result = new KeyValueList<String,String>();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		for (SimpleEntry<VersionHistory.Version, Date> entry : versionList)
		{
			result.add(entry.getKey().type.getFriendlyName() + "-" + entry.getKey().versionNumber, dateFormatter.format(entry.getValue()));
		}
		
		return result==null?null:
			new SettingKeyValueList(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_PATCH_HISTORY"), result);
	}
	
	public static Integer[] getVersionParts()
	{
		// Parts are major, minor and two more slots, filled from the server version split on dots
		// and hyphens. Example: "8.1.3-45" gives {8, 1, 3, 45}.
		Integer[] versionParts = {8, 0, null, null}; //only major and minor version have defaults
		ReleaseAndPatchInfo patchInfo = ReleaseAndPatchInfo.getInstance();
		ReleaseAndPatchInfo.ReleaseType rType = patchInfo.getReleaseType();
		String version = patchInfo.getServerVersion();
		String vhack = null;
		// Integration builds use the text of versionhack.conf when present. Without it the
		// defaults {8, 0, null, null} are returned unparsed.
		if (rType==ReleaseAndPatchInfo.ReleaseType.Integration)
		{
			vhack = Helper.readTextFile(IMEnvBase.getEnv("CONF")+"/versionhack.conf");
			Helper.DEBUG("versionparts vhack:"+vhack);
			if (vhack!=null) version = vhack;
		}

		if (rType!=ReleaseAndPatchInfo.ReleaseType.Integration || vhack!=null) 
		{
			String[] parts = version.split("[\\.-]");
			Helper.DEBUG("versionparts parts:"+Helper.toString(parts));
			// A non-numeric part is logged and keeps its default. Parts beyond the fourth throw
			// inside the try and are likewise only logged.
			for (int i=0; i<parts.length; i++)
			{
				try
				{
					versionParts[i] = Integer.parseInt(parts[i]);
					Helper.DEBUG("versionparts i:"+i+" - "+parts[i]);
				}
				catch (Throwable th)
				{
					Helper.defaultCatch(th);
				}
			}
		}
			
		return versionParts;
	};
	
	/**
	 * Loaded once at class load. getServerID reads from it the name of the registration file.
	 */
	private static IMProperties IBSETENVPRP = new IMProperties();
	static
	{
		IBSETENVPRP.recRead("/etc/mellevex-base/setenv.prp",1);	
	}
	
	/**
	 * Always true, so getServerID always reads the registration file.
	 */
	public static boolean isServerRegistered()
	{
		return true;
	}
	
	public static String getSiteID()
	{
		// Re-reads the site configuration on every call and returns "" when siteID is absent.
		IMPropsConfigReader cfg = new IMPropsConfigReader(IMEnvBase.SITE_CONF);
		cfg.checkAndLoad();
		IMProperties props = ((IMPropsConfiguration)cfg.getConfiguration()).getProperties();
		return props.getProperty("siteID", "");
	}
	
	private static void saveSiteCfg(Session session, String siteID)
	throws UserlandException
	{
		// Acts only when a non-empty siteID differs from the stored one. Support users get the
		// file updated and the change event sent. Other users get an insufficient-rights error
		// carrying the same event, and nothing is written.
		boolean isSupport = session.getRights().hasSupportRight();
		Helper.DEBUG("DicomSrvToolbox.saveSiteCfg", "isSupport=" + isSupport + ", siteID=" + siteID);
		String originalSiteId = getSiteID();
		boolean siteIdChanged = siteID!=null && siteID.length()>0 && !siteID.equals(originalSiteId);
		if (siteIdChanged)
		{
			String executorUserId = session.getUser().getUserId();
			ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createSiteIdEvent(LOG_IDENTIFICATION, executorUserId, session.getSessionId());
			event.appendChangedValue(ChangedValueKey.SERVER_SITEID, originalSiteId, siteID);
			if (isSupport)
			{
				IMProperties.setValueInFile(IMEnvBase.SITE_CONF, "siteID", siteID);
				LogToolbox.sendEvent(event);
			}
			else LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), event);
		}
	};

	private static void saveProductType(Session session, String productType)
	{
		// A null or unchanged value does nothing. The new name is written without checking
		// PRODUCT_NAMES, but getProductType maps unknown names back to NAME_PACS when read.
		String originalProductType = getProductType();
		boolean productTypeChanged =  productType!=null && !productType.equals(originalProductType);
		if (productTypeChanged)
		{
			IMProperties.setValueInFile(IMEnv.GUI_CONF, "ProductName",productType);
			String executorUserId = session.getUser().getUserId();
			ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createProductTypeEvent(LOG_IDENTIFICATION, executorUserId, session.getSessionId());
			event.appendChangedValue(ChangedValueKey.SERVER_PRODUCTTYPE, originalProductType, productType);
			LogToolbox.sendEvent(event);
		}
	};

	public static SettingType getSiteSetting(Session session)
	{
		// Once a site id exists the field is mandatory, so the form cannot blank it. saveSiteCfg
		// ignores empty values anyway. The field is editable only with the support right.
		boolean isSupport = session.getRights().hasSupportRight();
		SettingText siteIDSetting = new SettingText(ServerSetting.SITE_ID);
		siteIDSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SITE_ID"));
		String siteId = getSiteID();
		siteIDSetting.setValue(siteId);
		if (siteId!=null && !"".equals(siteId))
		{
			siteIDSetting.setMandatory(true);
		};
		siteIDSetting.setReadOnly(!isSupport);
		return siteIDSetting;
	};
	
	public static void saveConfigBackup(Session session,String limit)
	throws UserlandException
	{
		// Compares the submitted string with the stored limit's string form. An unchanged value
		// skips validation, the save and the event.
		String originalLimit = String.valueOf(BackupManagerToolbox.loadLimit());
		boolean changed = !(originalLimit.equals(limit));
		if (changed)
		{
			checkNumberSetting( session.getUser().getUserId(),session.getSessionId(),
		             ServerSetting.CONFIGBACKUP_LIMIT, limit, ServerSettingConst.CONFIGBACKUP_LIMIT );
			// Any save failure becomes a UserlandException carrying the original message, and the
			// change event is sent only after a successful save.
			try
			{
				BackupManagerToolbox.saveLimit(limit);
			}
			catch(Throwable th)
			{
				throw new UserlandException(th.getMessage());
			}
			String executorUserId = session.getUser().getUserId();
			ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createConfigBackupLimitEvent(LOG_IDENTIFICATION, executorUserId, session.getSessionId());
			event.appendChangedValue(ChangedValueKey.SERVER_SYSTEM_CONFIGBACKUP_LIMIT, originalLimit, limit);
			LogToolbox.sendEvent(event);
		};
	};
	
	
	public static String getServerID()
	{
		if (isServerRegistered())
		{
			// The registration file is named by reginfo_retrived in the setenv properties, and
			// server_id is read from it.
			String regFileName = IBSETENVPRP.getProperty("reginfo_retrived");
			return IMProperties.readValueFromFile(regFileName, "server_id", 1);
		}
		return null;
	};
	
	public static SettingCheckBox getPreloadPatientFolderSetting()
	{
		// The checkbox means lazy loading, the inverse of the stored preload flag. A missing flag
		// and a parse error both show it unchecked.
		SettingCheckBox result = new SettingCheckBox(ServerSetting.LAZY_LOAD_PF);
		result.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LAZYLOAD_PATIENT"));
		result.setReadOnly(false);
		try
		{
		Boolean preload = ConfigIOPreloadPatientFolder.INSTANCE.loadServerTagBoolean();
		result.setValue(preload==null?false:!preload);
		}
		catch (OwnXMLParseException e)
		{
			e.printStackTrace();
			result.setValue(false);
		}
		return result;
	};
	
	public static void savePreloadPatientFolderSetting(SettingCheckBox check)
	{
		{
			// A parse error is only printed, so the caller is not told the value was not saved.
			try {
				//the xml stores the inverse of the lazy load value
				ConfigIOPreloadPatientFolder.INSTANCE.saveServerTagBoolean(!(check.getValue()));
			}
			catch (OwnXMLParseException e) {
				e.printStackTrace();
			}
		}
	};
	
	public static List<String> getViewerVersionsOnServer()
	{
		// Lists VIEWER_DATA entries whose names match the version pattern. They are sorted by the
		// third numeric field descending, then the fourth descending, then by name. An IOException
		// prints its trace and returns the entries collected so far.
		final List<String> result = new ArrayList<String>();
		final Pattern versionPattern = Pattern.compile("^[1-9][0-9]*\\.[0-9]\\.([0-9]+)\\.([0-9]+)\\.*([0-9]*)$");
		String dataDir = IMEnv.getEnv("VIEWER_DATA");
		Path dir = Paths.get(dataDir);
		try (final Stream<Path> sortedList = Files.list(dir).sorted(new Comparator<Path>() {
			public int compare(Path p1, Path p2) 
			{
				final String fileName1 = p1.getFileName().toString();
				final String fileName2 = p2.getFileName().toString();
				Matcher matcher1 = versionPattern.matcher(fileName1);
		        if (matcher1.find())
		        {
		        	final int major1 = Integer.parseInt(matcher1.group(1));
			        final int minor1 = Integer.parseInt(matcher1.group(2));
			        Matcher matcher2 = versionPattern.matcher(fileName2);
			        if (matcher2.find())
			        {
			        	final int major2 = Integer.parseInt(matcher2.group(1));
			        	final int minor2 = Integer.parseInt(matcher2.group(2));
			        	
			        	if (major1 > major2)
			        		return -1;
			        	else if (major1 < major2)
			        		return 1;
			        	else if (minor1 > minor2)
			        		return -1;
			        	else if (minor1 < minor2)
			        		return 1;
			        	else
			        		return fileName1.compareTo(fileName2);
			        }
			        else
			        	return fileName1.compareTo(fileName2);
		        }
		        else
		        	return fileName1.compareTo(fileName2);
		    }
	    })) 
	    {
	        sortedList.forEach(f -> 
	        {
	        	final Matcher matcher = versionPattern.matcher(f.getFileName().toString());
	        	if (matcher.find())
	        		result.add(f.getFileName().toString());
	        });
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	    }
		return result;
	};
	
	public static String getQRFilter(String deviceid) 
	{
		// A null device id is logged and answered with null, with no query run.
		if (deviceid == null) 
		{
			Helper.ERRORLOG("device id is null!");
			return null;
		}
		// Column names come from the field manager for DVQF and DVID and the table from TARGETTBL,
		// and the device id is bound as a parameter.
		String query = "select " + IMBaseFieldManagerImpl.staticGetDbName("DVQF") + " from " + IMEnvBase.getEnv("TARGETTBL") +
				" where " + IMBaseFieldManagerImpl.staticGetDbName("DVID") + "=?";
		Helper.DEBUG("saveQR query:" + query);
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, deviceid); 
				ResultSet rs = sps.executeQuery();)
		{
			if (rs.next()) 
			{
				String qr = rs.getString(1);
				// An empty value or the literal text NULL counts as no filter. A missing row and a
				// SQL error also yield null.
				if (qr == null || qr.length() == 0 || "NULL".equals(qr))
					return null;
				return qr;
			}
		}
		catch (SQLException e) 
		{
			Helper.defaultCatch(e);
		}
		return null;
	};
	
	/**
	 * Updates the filter and then sends a DeviceEvent recording whether a filter existed before
	 * and after. A SQL error is logged and no event is sent, because the exception skips
	 * sendEvent.
	 */
	public static void setQRFilter(Session is, String deviceid, String filter,ListElem listElem,
			boolean hadQRFilter,boolean willHaveQRFilter) 
	{
		if (deviceid != null && filter != null) 
		{
			try
			{
				String update = "update " + IMEnvBase.getEnv("TARGETTBL") + " set " + IMBaseFieldManagerImpl.staticGetDbName("DVQF") +
						" =? where "
						+ IMBaseFieldManagerImpl.staticGetDbName("DVID") + "=?";
				Helper.DEBUG("saveQR update:" + update);
				EPDBConnector.executeCachedUpdate(update, filter, deviceid);
				
				DeviceEvent deviceEvent = DeviceEvent.createEditQRFilterEvent(LOG_IDENTIFICATION, is.getUser().getUserId(), is.getSessionId(),
																			  DeviceType.DICOM, deviceid, listElem, hadQRFilter, willHaveQRFilter);
				LogToolbox.sendEvent(deviceEvent);
			}
			catch (SQLException e)
			{
				Helper.defaultCatch(e);
			}
		} 
		else 
		{
			// With a null device id or filter, only an error is logged; nothing is updated and no
			// event is sent.
			Helper.ERRORLOG("filter or deviceid is null, filter:" + filter + " ,device:" + deviceid);
		}
	}
	
	/**
	 * Same update with no event. A SQLException reaches the caller, and a null argument silently
	 * does nothing.
	 */
	public static void setQRFilter(String deviceid, String filter)
	throws SQLException
	{
		if (deviceid != null && filter != null) 
		{
			String update = "update " + IMEnvBase.getEnv("TARGETTBL") + " set " + IMBaseFieldManagerImpl.staticGetDbName("DVQF") +
					" =? where "
					+ IMBaseFieldManagerImpl.staticGetDbName("DVID") + "=?";
			Helper.DEBUG("saveQR update:" + update);
			EPDBConnector.executeCachedUpdate(update, filter, deviceid);
		} 
	}
	
	public static String getServerSettingLabel(ServerSetting serverSetting)
	{
		// A null setting gives "EMPTY" and any setting not listed gives "UNKNOWN". These labels
		// are placed into the range error messages.
		if (serverSetting == null)
			return "EMPTY";
		switch (serverSetting)
		{
		case CONFIGBACKUP_LIMIT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CONFIGBACKUP_LIMIT");
		case CONFIGCACHE_LIMIT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CACHECONFIG_LIMIT");
		case TCP_PORT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TCP_PORT");
		case TLS_PORT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TLS_PORT");
		case SEND_TIMEOUT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SEND_TIMEOUT");
		case RECEIVE_TIMEOUT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_RECEIVE_TIMEOUT");
		case CONNECTION_TIMEOUT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CONNECTION_TIMEOUT");
		case WAIT_TIMEOUT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_WAIT_TIMEOUT");
		case QUERY_RETRIEVE_LIMIT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_QUERY_RETRIEVE_LIMIT");
		case SAFETY_FREE_LIMIT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SAFETY_FREE_LIMIT");
		case MINIMAL_RESERVE_SIZE:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MINIMAL_RESERVE_SIZE");
		case PURGE_ORDERS:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PURGE_ORDERS");
		case KEEP_NEW_STUDIES:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_KEEP_NEW_STUDIES");
		case SYSTEM_LOCK_TIMEOUT:
	    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LOCK_TIMEOUT");
		case CURL_TIMEOUT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CURL_TIMEOUT");
		case LOG_LIMIT:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LOG_LIMIT");
		case TRANSACTION_PURGE:
		    return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TRANSACTION_PURGE");
		default:
		    return "UNKNOWN";
		}
	};
	
	private static String getOutOfRangeErrorMessage(ServerSetting serverSetting, Integer min, Integer max)
	{
		// Picks the message that matches the bounds present. Example: min 1 with no max gives
		// SERVER_SETTINGS_NUMBER_MIN with the label and 1.
		if (min == null && max == null)
		{
		    return LocalizedMessage.getCompoundMessage("SERVER_SETTINGS_INVALID_NUMBER", new Format[]{null}, new Object[]{getServerSettingLabel(serverSetting)},false);
		}
		else if (min == null)
		{
			return LocalizedMessage.getCompoundMessage("SERVER_SETTINGS_NUMBER_MAX", new Format[]{null}, new Object[]{getServerSettingLabel(serverSetting),max},false);
		}
		else if (max == null)
		{
			return LocalizedMessage.getCompoundMessage("SERVER_SETTINGS_NUMBER_MIN", new Format[]{null}, new Object[]{getServerSettingLabel(serverSetting),min},false);
		}
		else
		{
			return LocalizedMessage.getCompoundMessage("SERVER_SETTINGS_NUMBER_MIN_MAX", new Format[]{null}, new Object[]{getServerSettingLabel(serverSetting),min,max},false);
		}
	}
	
	/**
	 * Null counts as empty. Empty passes unless mandatory; otherwise the value must parse as an
	 * int within any given bounds. Example: with bounds 1 to 60, "0" fails low, "61" fails high,
	 * "abc" fails as not a number, and "" passes when not mandatory. Failures throw a userland
	 * error that is logged with the technical message and shows the localized one to the user.
	 */
	public static void checkNumberSetting(String execUserId, String sessionId, ServerSetting serverSetting, String value, Integer min, Integer max, boolean mandatory)
	throws UserlandException
	{
		String userErrorMessage = null;
		String logMessage = null;
		String valueNotNull = value == null ? "" : value;
		if (mandatory && "".equals(valueNotNull))
		{
			userErrorMessage = getOutOfRangeErrorMessage(serverSetting, min, max);
			logMessage = "Server setting " + serverSetting + " cannot be empty!";
		}
		else if (!("".equals(valueNotNull)))
		{
			try
			{
				int intValue = Integer.parseInt(value);
				if (min != null && intValue < min.intValue())
				{
					userErrorMessage = getOutOfRangeErrorMessage(serverSetting, min, max);
					logMessage = "Server setting " + serverSetting + " value (" + valueNotNull + ") is lower than minimum (" + min + ")!";
				}
				// Checked after the min test, so if both tests fire, the max log message replaces
				// the min one.
				if (max != null && intValue > max.intValue())
				{
					userErrorMessage = getOutOfRangeErrorMessage(serverSetting, min, max);
					logMessage = "Server setting " + serverSetting + " value (" + valueNotNull + ") is higher than maximum (" + max + ")!";
				}
			}
			catch (NumberFormatException ex)
			{
				userErrorMessage = getOutOfRangeErrorMessage(serverSetting, min, max);
				logMessage = "Server setting " + serverSetting + " value " + valueNotNull + " is not a number!";
			}
		}

		if (userErrorMessage!=null || logMessage!=null)
		{
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, execUserId, sessionId, logMessage, userErrorMessage);
		}
	}
	
	public static void checkNumberSetting(String execUserId, String sessionId, ServerSetting serverSetting, String value, ServerSettingConst ssc)
	throws UserlandException
	{
		// Passes on the bounds and the mandatory flag held in the setting's constant.
		checkNumberSetting(execUserId, sessionId, serverSetting, value, ssc.m_min, ssc.m_max, ssc.m_mandatory);
	}
}
