/*
 * Builds the server monitor settings table, the chart data for its graphs and its live values, all
 * from static maps shared by every call. The static initializer fills the lookup maps from the
 * fixed stat layout, localized labels, the output of a control script, and df output matched
 * against a disk info file. getPostProcessors rescans two directories of post_*.sh scripts, at
 * most once per 60 seconds, to bind metric ids to postprocessors and to add custom stats.
 * buildTableSettings turns static and dynamic stats into checkbox rows, and getSelectedStats reads
 * the checked ids back. createStats runs a CSV script per stat and parses the CSV into area chart
 * data, while getCurrentStats reads live values from caches, a snapshot script or control scripts.
 */
package com.calretro.pacs.services.settings.service.monitor;

import com.calretro.pacs.modules.gwt.datastructure.ScientificNotation;
import com.calretro.pacs.modules.gwt.descriptors.settings.SectionSubHeader;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingGroup;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueLabel;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.MonitorGraphData;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorCategoryEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartData;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartGraphData;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.NumberUtils;
import com.calretro.pacs.util.DocTmp;

import mellevex.imsession.IMEnvBase;
import mellevex.types.date.IMTypeDt;
import mellevex.util.Cache;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import mellevex.dotcom.DotcomConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import java.util.stream.Collectors;

public class SettingMonitorToolbox {

	private static final String LOGID = "MonitorSettingToolbox";

	/**
	 * getPostProcessors compares postProcessorsCreationDate against now minus this age; a younger
	 * result is returned as is, an older one is rebuilt from the scripts.
	 */
	private static final int PP_MAXAGE = 60*1000; //60s for postProcessors
	
	private static final int CV_CACHESIZE = 10000; //currentValueCache
	/**
	 * getCurrentStats reads from this cache when forced is false; values written by
	 * getLoggedValues and getSelectedMonitorValues stay readable for this many milliseconds.
	 */
	private static final int CV_MAXAGE = 20*1000; //20s for currentValueCache
	
	private static final int FORCED_CV_CACHESIZE = 10000; //forcedCurrentValueCache
	/**
	 * Used instead of currentValueCache when forced is true; its shorter age means a forced call
	 * can reuse a value logged only a few seconds earlier.
	 */
	private static final int FORCED_CV_MAXAGE = 2*1000; //2s for forcedCurrentValueCache 
	
	/**
	 * Width of every dynamic row and subheader row in buildTableSettings; static rows take their
	 * width from their own array in staticSettingMap.
	 */
	private static final int COLUMN_NUMBER = 3;
	
	public static final String SETTING_CATEGORY_LOC_PREFIX = "MELVILOR_SRVINFO_MONITOR_CATEGORY_";
	public static final String SETTING_LOC_PREFIX = "MELVILOR_SRVINFO_MONITOR_";
	
	private static final String SETTING_HINT_LOC_PREFIX = "MELVILOR_SRVINFO_MONITOR_HINT_";
	
	/**
	 * Script that prints a day's CSV for a postprocessor and its metric ids, run by createCsvFile;
	 * the path is resolved once, at class load.
	 */
	private static final String MONITORCSV = IMEnvBase.getEnv("TOOLS_HOME")+"/stat/monitorcsv.sh";
	/**
	 * Script that prints current id=value lines for the metric ids passed after -m, run by
	 * runSnapshot.
	 */
	private static final String SNAPSHOTSH = IMEnvBase.getEnv("TOOLS_HOME")+"/stat/snapshot.sh";
	
	/**
	 * Scripts here are asked with -p only for metric ids to bind; scripts in CUSTOM_POSTPROC_DIR
	 * are asked with -q for graph and metric definitions and with -g for their category.
	 */
	private static final String DEFAULT_POSTPROC_DIR = IMEnvBase.getEnv("TOOLS_HOME")+"/stat";
	private static final String CUSTOM_POSTPROC_DIR = IMEnvBase.getEnv("VAR")+"/monitor";
	
	private static final String POSTPROC_ARG_G = "-g"; // Print the monitor category of the custom metrics
	private static final String POSTPROC_ARG_P = "-p"; // Print the metric IDs to bind the post processor to
	private static final String POSTPROC_ARG_Q = "-q"; // Print the metric information to be made available to user
	
	/**
	 * Splits a -q output line into id, hint, low limit and high limit, and a graph line into
	 * prefix, graph id and label.
	 */
	private static final String PP_METRIC_DATA_SEP = ";";
	/**
	 * A CSV line whose first field matches this is a date line; one matching CSV_TIME_PATTERN is a
	 * measurement row keyed by HH:mm.
	 */
	private static final String CSV_DATE_PATTERN = "[0-9]{4}-[0-9]{2}-[0-9]{2}";
	private static final String CSV_TIME_PATTERN = "[0-9]{2}:[0-9]{2}";
	
	private static final String FILE_LINE_SEP = "\n"; // used in postprocessors and csv files
	private static final String CSV_VALUE_SEP = ","; // used in csv files as field separator
	
	/**
	 * For example the line "-G;disk;Disk usage" yields graph id "disk" and label "Disk usage" in
	 * getStatFromPP.
	 */
	private static final String PP_GRAPHID_PREFIX = "-G"; //Prefix for a graph ID and optional label.
	
	// Predefined static settings on the monitor GUI with the number of columns set to {@value #COLUMN_NUMBER}
	private static final EnumMap<SettingMonitorCategoryEnum, SettingMonitorEnum[][]> staticSettingMap = new EnumMap<>(SettingMonitorCategoryEnum.class);
	
	// Control paths of displayed monitor entries 
	private static final Map<String,String> controlPathMap = new HashMap<>();
	/**
	 * Mount point to device name, for the mounts that both df reports and the disk_info file
	 * lists; addMounts and getCurrentStats make one disk stat per entry.
	 */
	private static final Map<String,String> dfMountedMap = new HashMap<>();
	
	/**
	 * Holds both base ids and metric ids, so a cached stat and the values of its metrics can be
	 * returned together.
	 */
	private static final Cache<String, Double> currentValueCache = new Cache<>(CV_CACHESIZE, CV_MAXAGE);
	private static final Cache<String, Double> forcedCurrentValueCache = new Cache<>(FORCED_CV_CACHESIZE, FORCED_CV_MAXAGE);
	
	/**
	 * Category to list of stat groups shown below the static rows; replaced by addMounts and
	 * getCurrentStats for SYSTEM and extended by addCustomMetrics for custom scripts.
	 */
	private static EnumMap<SettingMonitorCategoryEnum, List<DynamicMonitorStatGroup>> dynamicSettingMap = new EnumMap<>(SettingMonitorCategoryEnum.class);
	
	/**
	 * Filled for every enum stat, every disk stat and every custom graph; createStats,
	 * buildTableSettings and getCurrentStats skip or log a base id not found here.
	 */
	private static Map<String, MonitorStat> idStatMap = new HashMap<>(); // baseId --> MonitorStat, used for statId to Label lookup
	
	/**
	 * getChartData uses it to turn a CSV header id into a graph label.
	 */
	private static Map<String, MonitorMetric> metricInGraphMap = new HashMap<>(); // metricId --> MonitorMetric 
	
	/**
	 * One RGB triple per graph on a chart, chosen by the metric's column position; its six entries
	 * also cap the metrics per custom graph, and getChartData indexes it by header column, so a
	 * CSV header can carry at most six value columns.
	 */
	private static final String[][] rgbColorCodeArray = new String[][] {
		{"255","0","0"}, {"0","200","0"}, {"80","80","255"}, {"255","0","255"}, {"155","155","0"}, {"0","200","200"}
	};
	
	/**
	 * Metric id to postprocessor id; null until the first getPostProcessors call, and
	 * addCustomMetrics writes into it, so it must exist before any scan.
	 */
	private static Properties postProcessors = null;
	private static Date postProcessorsCreationDate = null;

	static {
		
		// Each row holds up to three stats; a null cell becomes an empty label in
		// buildTableSettings so the row keeps its width.
		staticSettingMap.put(SettingMonitorCategoryEnum.DICOM, new SettingMonitorEnum[][] {
			{SettingMonitorEnum.DICOM_OBJECTS_ACQUIRED, SettingMonitorEnum.DICOM_OBJECTS_FORWARDED, SettingMonitorEnum.DICOM_ASSOCIATIONS},
			{SettingMonitorEnum.OBJECTS_PROCESSED, SettingMonitorEnum.PROCESSING_LATENCY, SettingMonitorEnum.OBJECTS_IN_QUEUE}
		});

		staticSettingMap.put(SettingMonitorCategoryEnum.IMAGES, new SettingMonitorEnum[][] {
			{SettingMonitorEnum.IMAGES_SERVED, SettingMonitorEnum.IMAGES_MAX_THROUGHPUT, null},
			{SettingMonitorEnum.STREAM_TOTAL, SettingMonitorEnum.STREAM_MAX, null},
			{SettingMonitorEnum.STREAM_CLIENTS, SettingMonitorEnum.STREAM_OPS, null}
		});
		
		staticSettingMap.put(SettingMonitorCategoryEnum.SYSTEM, new SettingMonitorEnum[][] {
			{SettingMonitorEnum.PROCESS_LOAD_1M, SettingMonitorEnum.PROCESS_LOAD_5M, SettingMonitorEnum.PROCESS_LOAD_15M},			
			{SettingMonitorEnum.NUMBER_OF_SLEEPING_PROC, SettingMonitorEnum.NUMBER_OF_RUNING_PROC, SettingMonitorEnum.NUMBER_OF_ZOMBIE_PROC},
			{SettingMonitorEnum.CPU_USAGE, SettingMonitorEnum.IO_WAIT, SettingMonitorEnum.CPU_IDLE},
			{SettingMonitorEnum.MEMORY_USAGE, SettingMonitorEnum.MEMORY_USAGE_ACT, SettingMonitorEnum.OVERALL_THREAD_NUM},
			{SettingMonitorEnum.DATA_PARTITION_USAGE, SettingMonitorEnum.TMP_PARTITION_USAGE, null}
		});

		staticSettingMap.put(SettingMonitorCategoryEnum.REPO, new SettingMonitorEnum[][] {
			{SettingMonitorEnum.REPO_CACHE, SettingMonitorEnum.REPO_DPO_MOVE, SettingMonitorEnum.REPO_DPO_DELETE}
		});
		
		staticSettingMap.put(SettingMonitorCategoryEnum.SQL, new SettingMonitorEnum[][] {
			{SettingMonitorEnum.TIME_OF_SQL_QUERY, SettingMonitorEnum.MYSQL_PROC, null}
		});
		
		staticSettingMap.put(SettingMonitorCategoryEnum.TASKD, new SettingMonitorEnum[][] {
			{SettingMonitorEnum.TASK_QUEUE, SettingMonitorEnum.TASK_QUEUE_FAILED, SettingMonitorEnum.TASKD_THREAD_NUM},
			{SettingMonitorEnum.TASK_QUEUE_CRIT, SettingMonitorEnum.TASK_QUEUE_CRIT_FAILED, null},
			{SettingMonitorEnum.TASK_QUEUE_CRIT_LAG, SettingMonitorEnum.TASK_QUEUE_TOTAL_LAG, null}
		});
		
		staticSettingMap.put(SettingMonitorCategoryEnum.WEB, new SettingMonitorEnum[][] {
			{SettingMonitorEnum.APACHE_THREAD_PERC, SettingMonitorEnum.TOMCAT_THREAD_PERC, SettingMonitorEnum.TIME_OF_WL_PAGE_DOWNLOAD},
			{SettingMonitorEnum.APACHE_THREAD_NUM, SettingMonitorEnum.TOMCAT_THREAD_NUM, SettingMonitorEnum.HERMES_THREAD_NUM}
		});
		
		// Registers every enum stat under its id with its metric ids and its label, found under
		// SETTING_LOC_PREFIX plus the enum name.
		for (SettingMonitorEnum statEnum : SettingMonitorEnum.values()) {
			String localizedLabel = LocalizedMessage.getSimpleMessage(SETTING_LOC_PREFIX+statEnum.name());
			idStatMap.put(statEnum.getId(), new MonitorStat(statEnum.getId(), getMetricIdList(statEnum), localizedLabel));
		}
		
		// Both maps come from running external commands once, at class load: getControls runs the
		// rc monitor command and getMountedFileSystemMap runs df.
		controlPathMap.putAll(getControls());
		dfMountedMap.putAll(getMountedFileSystemMap());
		
		// Must follow the controlPathMap fill, since each disk stat copies the data partition's
		// control path.
		addMounts();
	}
	
	/**
	 * Builds the one SYSTEM dynamic group: one stat per mounted file system, labeled with the
	 * device name and the common localized text, and given the data partition's control path so a
	 * forced refresh of a disk stat runs the same control script. Putting the new list replaces
	 * any earlier SYSTEM groups, including custom ones.
	 */
	private static void addMounts() {
		String diskControlPath = controlPathMap.get(SettingMonitorEnum.DATA_PARTITION_USAGE.getId());
		
		DynamicMonitorStatGroup diskUsageGroup = new MonitorIostatGroup(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL_HEADER"));
		for (Entry<String,String> mountedFsEntry : dfMountedMap.entrySet()) {
			String fs = mountedFsEntry.getValue();
			String localizedLabel = fs + " " + LocalizedMessage.getSimpleMessage(diskUsageGroup.getCommonLocalizationKey());
			String diskBaseId = MonitorIostatGroup.toBaseId(fs);
			MonitorStat stat = new MonitorStat(diskBaseId, localizedLabel);
			diskUsageGroup.addStat(stat);
			idStatMap.put(diskBaseId, stat);
			controlPathMap.put(diskBaseId, diskControlPath);
		}
		
		List<DynamicMonitorStatGroup> dynStatGroupList = new ArrayList<>();
		dynStatGroupList.add(diskUsageGroup);
	
		dynamicSettingMap.put(SettingMonitorCategoryEnum.SYSTEM, dynStatGroupList);
	}

	/**
	 * A stat with colored value ids gets one metric per id, each registered in metricInGraphMap
	 * with its localized hint; otherwise the stat's own id is its only metric. For example ids
	 * {"a","b"} give ["a","b"], and no ids give [statId].
	 */
	private static List<String> getMetricIdList(SettingMonitorEnum statEnum) {
		List<String> result = new ArrayList<>();
		if (statEnum.getColoredValueIdArray() != null && statEnum.getColoredValueIdArray().length>0) {
			for (String metricId : statEnum.getColoredValueIdArray()) {
				String localizedHint = LocalizedMessage.getSimpleMessage(SETTING_HINT_LOC_PREFIX+metricId.toUpperCase());
				metricInGraphMap.put(metricId, new MonitorMetric(metricId, localizedHint));
				result.add(metricId);
			}
		} else {
			result.add(statEnum.getId());
		}
		return result;
	}
	
	/**
	 * Clears every category, including non-CUSTOM ones that custom scripts had extended, then
	 * restores only the disk group; custom stats must be re-added after this.
	 */
	private static void rebuildDynamicSettings() {
		dynamicSettingMap.clear();
		
		addMounts();
	}

	/**
	 * The -P flag gives one line per file system, which getMountedFileSystemMap relies on when
	 * splitting fields by whitespace. A nonzero exit code is only logged, and whatever output
	 * there is still gets returned.
	 */
	public static String runDF() {
		List<String> paramList = new ArrayList<>();
		String dfCommand = "df";
	
		paramList.add(dfCommand);
		paramList.add("-P");
	
		RunCommandResult res = Helper.runCommandEx(paramList.toArray(new String[0]), null);
		if (res.getExitCode() != 0) {
			Helper.ERRORLOG(LOGID, dfCommand + " -P command exited with exitcode=" + res.getExitCode() + " and error '" + res.getError()+"'");
		}	
		return res.getOutput();
	}
	
	/**
	 * Reads the VAR/disk_info file and keeps each value after "FS=", so "FS=/data" yields "/data";
	 * a missing file is logged and yields an empty set, so no disk stats are made.
	 */
	public static Set<String> getMountedPartitions() {
		Set<String> result = new HashSet<>();
		
		String diskInfo = IMEnvBase.getEnv("VAR")+"/disk_info";
		
		String diskInfoFile = Helper.readTextFile(diskInfo);
		if( diskInfoFile == null ) {
			Helper.ERRORLOG( "There is no " + diskInfo + " file" );
			return result;
		}
		
		StringTokenizer lines = new StringTokenizer(diskInfoFile, FILE_LINE_SEP);
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			if (line.startsWith("FS=")) {
				String fs = line.substring(3);
				result.add(fs);
			}
		}	
		
		return result;
	}
	
	/**
	 * Field six of a df -P line is the mount point and field one the device; "/dev/sda1 1000 500
	 * 500 50% /data" maps "/data" to "/dev/sda1" only when disk_info lists "/data". Lines with
	 * fewer than six fields are logged and skipped.
	 */
	public static Map<String,String> getMountedFileSystemMap() {
		String output = runDF();
		Set<String> partitions = getMountedPartitions();
		StringTokenizer lines = new StringTokenizer(output, FILE_LINE_SEP);
		Map<String,String> dfMap = new HashMap<>();
		if (lines.hasMoreTokens()) {
			// The first df line holds column titles, not a file system.
			lines.nextToken(); //skip header line
		}
		
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			String[] values =line.split("\\s+");
			
			if (values == null) {
				Helper.ERRORLOG(LOGID, "Empty line in df command output!");
				continue;
			}
			
			if (values.length < 6) {
				Helper.ERRORLOG(LOGID, "Invalid line in df command output: too short line: "+Arrays.toString(values));
				continue;
			}
			
			if(partitions.contains(values[5])) {
				dfMap.put(values[5], values [0]);
			}
		}
		
		return dfMap;
	}
	
	/**
	 * Runs the script through bash with an empty line on stdin. Each single quote in the path
	 * becomes '\'' inside single quotes, so a path like it's is passed as 'it'\''s'. The argument
	 * is appended unquoted, and only the constant flags are passed here.
	 */
	private static String runPostProcessor(String postProcPathString, String argument) {
		// quote the path so that special characters in the file name are not interpreted by the shell
		String quotedPath = "'" + postProcPathString.replace("'", "'\\''") + "'";
		String[] cmd = { "/bin/bash", "-c", "echo \"\" | "+quotedPath+" "+argument };
		return Helper.runCommand(cmd, null);
	}
	
	/**
	 * The -g output, with newlines removed, must equal an enum constant name exactly; empty or
	 * unknown text is logged and falls back to CUSTOM.
	 */
	private static SettingMonitorCategoryEnum getCustomMetricCategory(String postProcPathString) {
		String output = runPostProcessor(postProcPathString, POSTPROC_ARG_G);
		try {
			return SettingMonitorCategoryEnum.valueOf(output.replaceAll(FILE_LINE_SEP, ""));
		} catch (IllegalArgumentException ex) {
			Helper.ERRORLOG("Missing or invalid monitor category " + output + " in custom postprocessor " + postProcPathString);
		}
		return SettingMonitorCategoryEnum.CUSTOM;
	}
	
	/**
	 * Called when the next -G line or the end of the output closes a stat, so the stat is
	 * registered only after all its metrics are attached.
	 */
	private static void addFinishedStat(DynamicMonitorStatGroup statGroup, MonitorStat stat) {
		idStatMap.put(stat.getId(), stat);
		
		statGroup.addStat(stat);
	}
	
	/**
	 * Skips the prefix and first separator, then splits at the next separator into graph id and
	 * label. With no further separator, the label equals the id.
	 */
	private static MonitorStat getStatFromPP(String ppGraphLine, boolean custom) {
		String graphId = ppGraphLine.substring((PP_GRAPHID_PREFIX.length()+PP_METRIC_DATA_SEP.length()));
		String localizedLabel = graphId;
		int indexSep = localizedLabel.indexOf(PP_METRIC_DATA_SEP);
		if (indexSep > 0) {
			localizedLabel = graphId.substring(indexSep + PP_METRIC_DATA_SEP.length());
			graphId = graphId.substring(0, indexSep);
		}
		return new MonitorStat(graphId, localizedLabel, custom);

	}
	
	/**
	 * Parses "id;hint;low;high", for example "load;Load avg;0;10" into id "load", hint "Load avg"
	 * and limits 0 and 10. The -1 split keeps empty fields, so in "load;;" the hint is empty and
	 * the empty low limit is logged and left null. The metric is registered so getChartData can
	 * label its column.
	 */
	private static MonitorMetric getMetricFromPP(String ppInfoLine) {
		if (ppInfoLine == null || ppInfoLine.isBlank()) {
			Helper.ERRORLOG(LOGID, "Empty line in postprocessor output!");
			return null;
		}
		
		String[] dataArray = ppInfoLine.split(PP_METRIC_DATA_SEP, -1);
		String metricId = dataArray[0];
		
		String hint = metricId;
		if (dataArray.length > 1) {
			hint = dataArray[1];
		}
		Double lowerLimit = null;
		if (dataArray.length > 2) {
			try {
				lowerLimit = Double.parseDouble(dataArray[2]);
			} catch (NumberFormatException ex) {
				Helper.ERRORLOG(LOGID, "Invalid low limit '"+dataArray[2]+"' for metric '"+metricId+"' in postprocessor output will be ignored.");
			}
		}
		Double upperLimit = null;
		if (dataArray.length > 3) {
			try {
				upperLimit = Double.parseDouble(dataArray[3]);
			} catch (NumberFormatException ex) {
				Helper.ERRORLOG(LOGID, "Invalid high limit '"+dataArray[3]+"' for metric '"+metricId+"' in postprocessor output will be ignored.");
			}
		}
		MonitorMetric metric = new MonitorMetric(metricId, hint, lowerLimit, upperLimit);
		Helper.DEBUG(LOGID, "getMetricFromPP: add custom metric: "+metric);
		metricInGraphMap.put(metricId, metric);
		return metric;
	}
	
	/**
	 * Adds one custom script's graphs to the given category. It first makes sure the category has
	 * a custom group, then walks the -q lines: a -G line opens a new stat, and each following
	 * metric line is attached to that stat and bound to postprocId in postProcessors. Lines before
	 * any -G line, and metrics beyond six per graph, are logged and dropped.
	 */
	private static void addCustomMetrics(String postprocId, String[] prps, SettingMonitorCategoryEnum category) {
		if (prps == null) {
			return;
		}
		String customGroupLabel = LocalizedMessage.getSimpleMessage(SETTING_CATEGORY_LOC_PREFIX+SettingMonitorCategoryEnum.CUSTOM.toString());
		if (!dynamicSettingMap.containsKey(category)) {
			List<DynamicMonitorStatGroup> dynStatGroupList = new ArrayList<>();
			dynamicSettingMap.put(category, dynStatGroupList);
			// In the CUSTOM category the group label is empty, so buildTableSettings writes no
			// subheader row; in other categories the subheader names the custom category.
			if (SettingMonitorCategoryEnum.CUSTOM.equals(category)) {
				dynStatGroupList.add(new DynamicMonitorStatGroup("", true));
			} else {
				dynStatGroupList.add(new DynamicMonitorStatGroup(customGroupLabel, true));
			}
		}
			
		// Starts from the first group, then switches to the custom group if one exists, so every
		// custom script adds to the same group of a category.
		DynamicMonitorStatGroup statGroup = dynamicSettingMap.get(category).get(0);
		boolean hasCustomGroup = false;
		for (DynamicMonitorStatGroup group : dynamicSettingMap.get(category)) {
			if (group.isCustom()) {
				hasCustomGroup = true;
				statGroup = group;
				break;
			}
		}

		// there could be only one group for custom stats
		if (!hasCustomGroup) { // add default custom group before stats
			statGroup = new DynamicMonitorStatGroup(customGroupLabel, true);
			dynamicSettingMap.get(category).add(statGroup);
		}
		
		MonitorStat stat = null;
		int visibleMetricsInStat = 0;
		
		for (String postprocInfo : prps) {
			if (postprocInfo == null || postprocInfo.isBlank()) { //skip empty lines
				continue;
			}
			
			// For example the lines "-G;g1;Graph", "m1;Hint", "-G;g2;Other" and "m2" yield stat g1
			// with m1 and stat g2 with m2.
			if (postprocInfo.startsWith(PP_GRAPHID_PREFIX)) {
				if(stat != null) {//store the previous finished stat
					addFinishedStat(statGroup, stat);
				}
				stat = getStatFromPP(postprocInfo, true);
				visibleMetricsInStat = 0;
			} else {
				if (stat == null) {
					Helper.ERRORLOG(LOGID, "Metric definition '"+postprocInfo+"' in custom postprocessor '"+postprocId+"' "
							+ "comes before the graph definition. It will be ignored. Make sure that the graph definition line with prefix '"
							+ PP_GRAPHID_PREFIX+"' comes before any metric definition lines.");
					continue;
				}
				// The cap equals the color count because getChartData colors each CSV column by
				// its index.
				if (visibleMetricsInStat >= rgbColorCodeArray.length) {
					Helper.ERRORLOG(LOGID, "Max number of metrics on a graph is "+rgbColorCodeArray.length+". Metric definition line '"+postprocInfo+"' in custom postprocessor '"+postprocId+"' is ignored. "
							+ "Use -G <Graphname> <Label> to create a new graph for the upcoming metrics.");
					continue;
				}
				
				MonitorMetric metric = getMetricFromPP(postprocInfo);
				if (metric == null) {
					Helper.ERRORLOG(LOGID, "Invalid metric definition line '"+postprocInfo+"' in custom postprocessor '"+postprocId+"' is ignored.");
					continue;
				}
				
				//add metric
				postProcessors.setProperty(metric.getId(), postprocId);
				stat.getMetricIds().add(metric.getId());
				visibleMetricsInStat++;
			}
		}
		// store the last stat
		if(stat != null) {
			addFinishedStat(statGroup, stat);
		}
	}
	
	/**
	 * Scans one directory for post_<id>.sh scripts, so post_mysql.sh gets the id "mysql". Default
	 * scripts print one metric id per line with -p, and each is bound to the script. Custom
	 * scripts are first cleared and rebuilt so that repeated scans every minute do not duplicate
	 * stats, then each one's definitions are added under the category it reports.
	 */
	private static void addPostProcessors(String directory, boolean custom) {
		if (custom) {
			dynamicSettingMap.remove(SettingMonitorCategoryEnum.CUSTOM);
			rebuildDynamicSettings();
		}
		try( DirectoryStream<Path> ds = Helper.getDirectoryStream( directory )) {
			if( ds != null ) {
				for (var p = ds.iterator(); p.hasNext(); ) {
					Path path = p.next();
					Path fileNamePath = path.getFileName();
					if( fileNamePath == null ) {
						continue;
					}
					String fn = fileNamePath.toString();
					if (fn.startsWith("post_") && fn.endsWith(".sh")) {
						String postprocId = fn.substring(5, (fn.length() - 3));
						String pn = path.toString();
						String ppArg = custom ? POSTPROC_ARG_Q : POSTPROC_ARG_P;
						String ppline = runPostProcessor(pn, ppArg);
						String[] prps = ppline.split(FILE_LINE_SEP);
						if (custom) {
							addCustomMetrics(postprocId, prps, getCustomMetricCategory(pn));							
						} else {
							for (int j = 0; j < prps.length; j++) {
								postProcessors.setProperty(prps[j], postprocId);
								Helper.DEBUG(LOGID, "bind property '" + prps[j] + "' to postprocessor '" + postprocId + "'");
							}
						}
					}
				}
			}
		} catch (IOException ioe) {
			Helper.defaultCatch(ioe);
    	}
	}
	
	/**
	 * Synchronized so only one caller rebuilds the shared map at a time. Data created after now
	 * minus PP_MAXAGE is reused; otherwise a new Properties is set before the scans, which
	 * addCustomMetrics needs. The default directory is scanned first, so a custom script binding
	 * the same metric id replaces the default binding.
	 */
	public static synchronized Properties getPostProcessors() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.MILLISECOND, -PP_MAXAGE);
		if (postProcessors != null && 
			postProcessorsCreationDate != null && 
			postProcessorsCreationDate.after(cal.getTime())) {
			return postProcessors;
		}
		
		postProcessorsCreationDate = new Date();
		postProcessors = new Properties();
		
		addPostProcessors(DEFAULT_POSTPROC_DIR, false);
		addPostProcessors(CUSTOM_POSTPROC_DIR, true);
		
		return postProcessors;
	}
	
	/**
	 * Parses the output of the rc monitor command: a line "# Running <path> monitor" sets the
	 * current control path, and each later non-comment "id=value" line maps id to that path. For
	 * example "# Running /x/ctl monitor" followed by "cpu=3" maps "cpu" to "/x/ctl". Ids seen
	 * before any such header are logged and left out.
	 */
	private static Map<String,String> getControls() {
		Map<String,String> props = new HashMap<>();
		String etcRc = IMEnvBase.getEnv("ETC")+"/rc";
		String[] cmd = {etcRc, "monitor"};
		String output = Helper.runCommand(cmd, null);
		String[] lines = output.split(FILE_LINE_SEP);
		String controlPath = null;
		for (String line : lines) {
			String strippedLine = line.strip();
			String runningtext = "# Running";
			String monitorText = "monitor";
			if (strippedLine.startsWith(runningtext) && strippedLine.endsWith(monitorText)) {
				controlPath = strippedLine.replace(runningtext, "").replace(monitorText, "").strip();
			} else if (!line.startsWith("#") && line.indexOf("=") > -1) {
				String baseId = line.substring(0, line.indexOf("="));
				if(controlPath != null) {
					props.put(baseId, controlPath); // base Id is used here
				} else {
					Helper.ERRORLOG("Monitor metrics without control: "+baseId);
				}
			}
		}
		return props;
	}
	
	/**
	 * Get postprocessor using given metric Ids
	 * @param postProcessors Current postProcessors Property Object
	 * @param metricIds Ids of metrics to find the postprocessor 
	 * @return First found postprocessor in metricIds 
	 */
	public static String getPostProcessor(Properties postProcessors, List<String> metricIds) {
		String postprocessor = null;
		// The stack trace is logged to show the caller; createStats then records an empty graph
		// for the stat.
		if (metricIds == null || metricIds.isEmpty()) {
			Helper.ERRORLOG(LOGID, "getPostProcessor called with null or empty metrics list! " + Helper.throwable2String(new Exception("Empty Metrics!")));
			return null;
		}
		
		for (String metricId : metricIds) {	
			postprocessor = postProcessors.getProperty(metricId);
			if (postprocessor != null) {
				Helper.DEBUG(LOGID, "getPostProcessor for metricId '"+metricId+"' --> '"+postprocessor+"'");
				return postprocessor;
			}
		}
		
		Helper.DEBUG(LOGID, "getPostProcessor: no postprocessor found for metrics " + metricIds + "' --> NULL");
		return postprocessor;
	}
	
	/**
	 * For each category in enum order, emits the static rows first, then for each dynamic group an
	 * optional subheader row and its stats packed three per row. Categories with no rows are left
	 * out of the result.
	 */
	public static List<SettingGroup> buildTableSettings() {
		// Must run first so that custom stats exist in dynamicSettingMap and idStatMap before the
		// table is built.
		getPostProcessors(); //invoked for creation and filling postProcessors Object

		List<SettingGroup> result = new ArrayList<>();
		
		for (SettingMonitorCategoryEnum category : SettingMonitorCategoryEnum.values()) {
			
			SettingMonitorEnum[][] settingTable = staticSettingMap.get(category);
			List<SettingType[]> groupSettingTable = new ArrayList<>();
			if (settingTable!= null) {
				for (int i=0; i<settingTable.length; i++) {
					SettingType[] row = new SettingType[settingTable[i].length];
					for (int j=0; j<settingTable[i].length; j++) {
						if (settingTable[i][j] == null) {
							SettingKeyValueLabel label =  new SettingKeyValueLabel("");
							// empty cell needs a clean value instead of null
							label.setValue(""); 
							row[j] = label;
							continue;
						}
						String baseId = settingTable[i][j].getId();
						SettingCheckBox scb = new SettingCheckBox(baseId);
						MonitorStat stat = idStatMap.get(baseId);
						// When the stat is missing, the cell stays null; getSelectedStats skips
						// null cells.
						if (stat == null) {
							Helper.ERRORLOG(LOGID, "buildTableSettings: MonitorStat for baseID '"+ baseId +"' was not found!");
						} else {
							scb.setLocalizedLabel(stat.getLocalizedLabel());
							row[j] = scb;
						}
					}
					groupSettingTable.add(row);
				}
			}
			
			List<DynamicMonitorStatGroup> dynamicSettingList = dynamicSettingMap.get(category);
			if (dynamicSettingList != null) {
				for (DynamicMonitorStatGroup dynSettingGroup : dynamicSettingList) {
					if (dynSettingGroup.getLocalizedLabel() != null && !dynSettingGroup.getLocalizedLabel().isEmpty()) {
						SettingType[] subheader = new SettingType[COLUMN_NUMBER];
						subheader[0] = new SectionSubHeader(dynSettingGroup.getLocalizedLabel());
						for (int i=1; i<COLUMN_NUMBER; i++) {
							subheader[i] = new SettingKeyValueLabel("", "");
						}
						groupSettingTable.add(subheader);
					}
					int counter = 0;
					SettingType[] row = new SettingType[COLUMN_NUMBER];
					// The stat list is sorted in place while holding the list's monitor.
					synchronized(dynSettingGroup.getStatList()) {
						dynSettingGroup.getStatList().sort(new MonitorStatComparator());						
					}
					for (MonitorStat dynStat : dynSettingGroup.getStatList()) {
						// Seven stats give rows of three, three and one, and the last row is
						// padded with two empty labels; a group with no stats still adds one row
						// of three empty labels.
						if (counter >= COLUMN_NUMBER) {
							groupSettingTable.add(row);
							row = new SettingType[COLUMN_NUMBER];
							counter = 0;
						}
						if (dynStat.getId() == null) {
							SettingKeyValueLabel label = new SettingKeyValueLabel("");
							// empty cell needs a clean value instead of null
							label.setValue("");
							row[counter] = label;
						} else {
							SettingCheckBox scb = new SettingCheckBox(dynStat.getId());
							scb.setLocalizedLabel(dynStat.getLocalizedLabel());
							row[counter] = scb;
						}
						counter++;
					}
					for (int i=counter; i<COLUMN_NUMBER; i++) {
						row[i] = new SettingKeyValueLabel("", "");
					}
					groupSettingTable.add(row);
				}
			}
			
			if (groupSettingTable.size() > 0) {
				SettingGroup group = new SettingGroup(category.toString(), LocalizedMessage.getSimpleMessage(SETTING_CATEGORY_LOC_PREFIX+category.toString()));
				group.setSettingTable(groupSettingTable.toArray(new SettingType[][] {}));
				result.add(group);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the ids of checked checkboxes in table order, skipping null cells, labels and
	 * subheaders.
	 */
	public static List<String> getSelectedStats(List<SettingGroup> settingGroupList) {
		List<String> statList = new ArrayList<>();
		for (int g=0; g<settingGroupList.size(); g++) {
			SettingType[][] settingTable = settingGroupList.get(g).getSettingTable();
		
			for (int i=0; i<settingTable.length; i++) {
				for (int j=0; j<settingTable[i].length; j++) {
					if (settingTable[i][j] == null) {
						continue;
					}
					if (! (settingTable[i][j] instanceof SettingCheckBox)) {
						continue;
					}
					SettingCheckBox scb = (SettingCheckBox) settingTable[i][j];
					if (scb.getValue()) {
						statList.add(scb.getId());
					}
				}
			}
		}
		return statList;
	}

	private static Path getDocTmp() {
		return DocTmp.getPath();
	}

	/**
	 * Keeps date lines, plus the rows from startTime up to the first row starting with the current
	 * HH:mm. With now 10:05 and 30 minutes, the rows run from 09:35. At 00:10, 30 minutes gives
	 * 23:40, which sorts after now, so the whole day from 00:00 is kept. A negative count returns
	 * null, and if no row starts with startTime, only date lines remain.
	 */
	private static String getLastMinutes(String csvDump, int minutes) {
		if (minutes < 0) {
			return null;
		}
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		Calendar c = Calendar.getInstance();
		String now = timeFormat.format(c.getTime());
		
		c.add(Calendar.MINUTE, -1*minutes);
		String minusMinutes = timeFormat.format(c.getTime());
		String startTime = minusMinutes;
		if (minusMinutes.compareTo(now) > 0) {
			startTime = "00:00"; //show whole day
		}
		String[] lines = csvDump.split(FILE_LINE_SEP);
		boolean keep = false;
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			
			String[] values = line.split(CSV_VALUE_SEP);
			
			String dateOrTime = values[0];
			//dates are kept from the original file to be able to generate the xAxisLabel correctly
			if (dateOrTime.matches(CSV_DATE_PATTERN)) { 
				sb.append(line + FILE_LINE_SEP);
			}
			
			if (!keep && line.startsWith(startTime)) {
				keep = true;
			}
			
			if (keep) {
				sb.append(line + FILE_LINE_SEP);
				if (line.startsWith(now)){
					break;
				}
			}
		}
		
		return sb.toString();
	}
	
	/** This server's graphs of the stats, as a farm's graph collector asks them for the host hostId. */
	public static List<MonitorGraphData> createStats(String hostId, List<String> selectedStats, String statDateString, boolean reload) {
		Helper.DEBUG(LOGID, "createStats for host " + hostId);
		return createStats(selectedStats, statDateString, reload);
	}

	/**
	 * A minute count of -1 turns off the trimming in getLastMinutes.
	 */
	public static List<MonitorGraphData> createStats(List<String> selectedStats, String statDateString, boolean reload) {
		return createStats(selectedStats, statDateString, reload, -1);
	}
	
	/**
	 * Always regenerates today's CSV and trims it to the last minutes.
	 */
	public static List<MonitorGraphData> createStats(List<String> selectedStats, int lastMinutes) {
		String todayString = EPTypeSharedDA.getDateString(new Date());
		return createStats(selectedStats, todayString, true, lastMinutes);
	}
	
	/**
	 * Builds one MonitorGraphData per selected stat. An unknown stat or one without a
	 * postprocessor gets an empty chart, and a CSV read failure is logged and adds nothing for
	 * that stat, so the result can be shorter than the list.
	 */
	private static List<MonitorGraphData> createStats(List<String> selectedStats, String statDateString, boolean reload, int lastMinutes) {
		Helper.DEBUG(LOGID, "createStats( stats="+selectedStats+", date="+statDateString+", reload="+reload+", lastMinutes="+lastMinutes+" )");
		
		Properties postProcessors = getPostProcessors();
		String todayString = EPTypeSharedDA.getDateString(new Date());
		boolean isToday = todayString.equals(statDateString);
		// Expects a YYYYMMDD string and turns it into YYYY-MM-DD, the form used in CSV file names
		// and in the -d argument.
		String date10 = statDateString.substring(0, 4)+"-"+statDateString.substring(4, 6)+"-"+statDateString.substring(6);
		
		List<MonitorGraphData> result = new ArrayList<>();
		
		fileloop:
		for (String baseId : selectedStats) {
			
			MonitorStat stat = idStatMap.get(baseId);
			if (stat == null) {
				Helper.ERRORLOG(LOGID, "createStats: MonitorStat for baseID '"+ baseId +"' was not found!");
				result.add(new MonitorGraphData(baseId, baseId, null, null, getChartData(null)));
				continue;
			}
			
			Path docTmpPath = getDocTmp();
			String csvLocalFileName = getLocalStatFileName(baseId, date10, "csv");
			boolean csvFileExists = docTmpPath.resolve(csvLocalFileName).toFile().exists();
		
			Helper.INFOLOG("MonitorSettingToolbox.createStats: Check for existing csv file "+csvLocalFileName+" today:"+isToday+", reload:"+reload+", exists:"+csvFileExists);
			// An existing file is reused only for a past day without reload; today's file is
			// always regenerated.
			if (!isToday && !reload && csvFileExists) {
			   Helper.INFOLOG("MonitorSettingToolbox.createStats: using existing csv file "+csvLocalFileName);
			} else {

				Helper.INFOLOG("MonitorSettingToolbox.createStats: creating new csv file "+csvLocalFileName);
				
				// The first metric id with a binding chooses the script, but every metric id of
				// the stat is passed to it as a CSV column.
				String postprocessor = getPostProcessor(postProcessors, stat.getMetricIds());
				if (postprocessor == null) {
					Helper.ERRORLOG(LOGID, "No postprocessor found for " + baseId);
					result.add(new MonitorGraphData(baseId, stat.getLocalizedLabel(), null, null, getChartData(null)));
					continue fileloop;
				}
				
				List<String> csvDataList = new ArrayList<>();
				for (String metricId : stat.getMetricIds()) {
					csvDataList.add(metricId);
				}
				createCsvFile(baseId, date10, postprocessor, csvDataList.toArray(new String[] {}));
			}
			
			// Public path of the same file, returned so the client can download the CSV.
			String csvUrlText = DocTmp.getPublicPathString() + csvLocalFileName;
			try {
				String csvDump = Files.readString(docTmpPath.resolve(csvLocalFileName));
				
				if (lastMinutes > 0) {
					csvDump = getLastMinutes(csvDump, lastMinutes);
				}
				
				MonitorGraphData data = new MonitorGraphData(baseId, stat.getLocalizedLabel(), csvUrlText, null, getChartData(csvDump));
				
				result.add(data);
			} catch (IOException e) {
				Helper.defaultCatch(e);
			}
		}
		return result;
	}
	
	/**
	 * For example base id "cpu" and date YYYY-MM-DD give "cpu-YYYY-MM-DD.csv".
	 */
	private static String getLocalStatFileName(String baseId, String dateString, String fileExtension) {
		return baseId + "-" + dateString + "." + fileExtension;
	}
	
	/**
	 * Runs the CSV script with -d, the date, -p, the postprocessor and the metric ids. The output
	 * is written under a name with a random UUID suffix and then renamed, so the final name
	 * appears only once the content is written. A failed write or rename is logged, and any
	 * earlier file remains.
	 */
	private static void createCsvFile(String baseId, String statDateString, String postprocessor, String[] dataArray) {
		List<String> params = new Vector<>();
		params.add( MONITORCSV );
		params.add("-d");
		params.add(statDateString);
		params.add("-p");
		params.add(postprocessor);
		for (int i=0; i<dataArray.length; i++) {
			params.add( dataArray[i]);
		}
		
		String[] cmd = params.toArray( new String[params.size()] );
		String content = Helper.runCommand(cmd, null);
		
		String tempFileName = getLocalStatFileName(baseId, statDateString, "csv")+UUID.randomUUID().toString();
		String fileName = getLocalStatFileName(baseId, statDateString, "csv");
		Path docTmpPath = getDocTmp();
		try {
			Files.writeString(docTmpPath.resolve(tempFileName), content, StandardCharsets.UTF_8, StandardOpenOption.CREATE);
			// renaming to final file name
			if (!Helper.renameToNotThrowsException(docTmpPath.resolve(tempFileName).toFile(), docTmpPath.resolve(fileName).toFile())) {
				throw new IOException("Failed to rename csv temp file '"+tempFileName+"' to '"+fileName+"'.");
			}
		} catch (IOException e) {
			Helper.defaultCatch(e);
		}
	}

	/**
	 * Rounds the maximum up to a readable chart top and fills refLineList with the matching lines,
	 * scaled by the power of ten. With mantissa 3.4 and exponent 3, the top is 4000 with lines at
	 * 1000, 2000 and 3000. A mantissa of 1.2 gives a top of 1.5 with lines at 0.5 and 1, and 1.7
	 * gives 2 with lines at 0.5, 1 and 1.5. A mantissa of 7.2 gives 8 with lines at 2, 4 and 6,
	 * and 9.5 gives 10 with lines at 3, 6 and 9. A null maximum returns null and adds no lines.
	 */
	private static Double getVisualMaxAndRefLines(Double globalMax, final List<Double> refLineList) {
		if (globalMax == null) {
			return null;
		}
		ScientificNotation sn = NumberUtils.getScientificNotation(globalMax);
		int exponent = sn.exponent;
		double mantissa = sn.mantissa;
		double visualMax = 1;
		if (mantissa < 1.5) {
			visualMax = 1.5;
		} else {
			visualMax = Math.ceil(mantissa);
		}
	
		if (visualMax <= 2) { // 1-2
			refLineList.add((double) 0.5);
			refLineList.add((double) 1);
			if (visualMax > 1.5) {
				refLineList.add((double) 1.5);	
			}
		} else { //2-10
			int relevantReferenceCounter = 1;
			
			if (visualMax > 9) { // visualMax = 10: every third line
				relevantReferenceCounter = 3;
			} else if (visualMax > 5) { // visualMax = 6-9: every second line
				relevantReferenceCounter = 2;			
			}
			
			for (int i=1; i<(int)visualMax; i++) { // If visualMax = 2-10, the last reference line will have been 1-9
				if ((i % relevantReferenceCounter == 0)) {
					refLineList.add((double)i);
				}
			}
		}
		// A negative exponent scales the top and the lines below one.
		visualMax = visualMax * Math.pow(10, exponent);
		for (int i=0; i<refLineList.size(); i++) {
			refLineList.set(i, refLineList.get(i) * Math.pow(10, exponent));
		}
		
		return visualMax;
	}
	
	/**
	 * Maps each HH:mm row to its values in first-seen order; date lines are skipped and other
	 * lines are logged. A repeated time overwrites by column position, so "10:00,1,2" followed by
	 * "10:00,3" leaves [3,2].
	 */
	private static Map<String, List<String>> mapCsv (String csvDump) {
		Map<String, List<String>> result = new LinkedHashMap<>();
		if (csvDump == null) {
			return result;
		}
		String[] lines = csvDump.split(FILE_LINE_SEP);
		for (String line : lines) {
			String[] words = line.split(CSV_VALUE_SEP);
			String dateOrTime = words[0];
			if (dateOrTime == null) {
				Helper.ERRORLOG("Null timestamp in monitor CSV data!");
			} else if (dateOrTime.matches(CSV_DATE_PATTERN)) { 
				continue;
			} else if (dateOrTime.matches(CSV_TIME_PATTERN)) { 
				if (!result.containsKey(dateOrTime)) {
					result.put(dateOrTime, new ArrayList<>());
				}
				
				for (int i=1; i<words.length; i++) {
					int listIndex = i-1;
					List<String> values = result.get(dateOrTime);
					if (values.size() > listIndex) {
						values.set(listIndex, words[i]);
					} else {
						values.add(words[i]);
					}
				}
			} else {
				Helper.ERRORLOG(LOGID, "Invalid value in CSV data: "+line);
			}
		}
		return result;
	}
	
	/**
	 * The first CSV line is the header: its first field becomes chartInfo and each further field
	 * names one graph. Each time row then adds one point per graph, with null for a missing or
	 * non-numeric value. The largest row sum sets the visual maximum and the reference lines. A
	 * null dump yields an empty chart with a null maximum.
	 */
	public static AreaChartData getChartData(String csvDump) {
		
		Double globalMax = null;
		String chartInfo = null;
		
		final List<String> valueLabelList = new ArrayList<>();
		final List<String> valueHintList = new ArrayList<>();
		List<AreaChartGraphData> graphList = new ArrayList<>();
		
		if (csvDump != null) {
			String[] measurementPointArray = csvDump.split(FILE_LINE_SEP); // rows
			String[] header = measurementPointArray[0].split(CSV_VALUE_SEP);
			
			// Each column after the first in the header is one graph, so values[j] belongs to
			// graphList[j].
			int graphNumber = header.length - 1;
			chartInfo = header[0];
			
			for (int i=1; i<header.length; i++) {
				String baseOrSideId = header[i]; // not localized
				String localizedLabel = null;
				
				MonitorMetric metric = metricInGraphMap.get(baseOrSideId);
				if (metric == null) {
					Helper.ERRORLOG(LOGID, "No metric found for metricId '"+baseOrSideId+"' in pageParams!");
				} else {
					localizedLabel = metric.getLocalizedLabel();
				}
				String label = (localizedLabel == null)? baseOrSideId : localizedLabel ;
				graphList.add(new AreaChartGraphData(baseOrSideId, label, rgbColorCodeArray[(i-1)], new ArrayList<>()));
			}

			Map<String, List<String>> csvMap = mapCsv(csvDump);
			
			for (Entry<String, List<String>> entry : csvMap.entrySet()) {
				String xAxisLabel = entry.getKey();
				String[] values = entry.getValue().toArray(new String[] {});
				// An HH:00 row always gets an axis label, HH:30 only for dumps of at most 130
				// lines, and HH:15 and HH:45 only for at most 70; every other row gets an empty
				// label, but its time still goes into the hint list.
				if (xAxisLabel != null && xAxisLabel.endsWith(":00")) {
					valueLabelList.add(xAxisLabel);
				} else if (measurementPointArray.length <= (130) && xAxisLabel != null && xAxisLabel.endsWith(":30")) {//2h 10min
					valueLabelList.add(xAxisLabel);
				} else if (measurementPointArray.length <= (70) && xAxisLabel != null && (xAxisLabel.endsWith(":15") || xAxisLabel.endsWith(":45"))) {//1h10min
					valueLabelList.add(xAxisLabel);
				} else {
					valueLabelList.add("");
				}
				
				if (xAxisLabel != null) {
					valueHintList.add(xAxisLabel);
				} else {
					valueHintList.add("");
				}
				
				// Stays null while no value in the row parses, so a row without data does not
				// lower or set the maximum.
				Double actSum = null;
				for (int j=0; j<graphNumber; j++) {
					if (values.length <= j || values[j] == null) {
						graphList.get(j).getValues().add(null); // no data available
						continue;
					}
					Double actValue = null;
					try {
						actValue = Double.valueOf(values[j]);
						if (actSum == null) {
							actSum = actValue;
						} else {
							actSum = actSum + actValue;
						}
					} catch (NumberFormatException nfe) {
						Helper.ERRORLOG(LOGID, "Value '"+values[j]+"' of graph "+graphList.get(j).getLabel()+" at "+xAxisLabel+" is not a number!");
					}
					graphList.get(j).getValues().add(actValue);
				}
				
				// set global max	
				if (globalMax == null) {
					globalMax = actSum;
				} else if (actSum != null) {
					globalMax = Math.max(globalMax, actSum);
				}
			}
		}
		
		List<Double> refLineList = new ArrayList<>();
		Double forcedMax = getVisualMaxAndRefLines(globalMax, refLineList);
		
		return new AreaChartData(chartInfo, valueLabelList, valueHintList, graphList, refLineList, 0d, forcedMax);
	}
	
	// key: id , value: metric value; id could be metricId or baseId
	private static Map<String, Double> getLoggedValues(String monitorLogContent) {
		Map<String, Double> result = new HashMap<>();
		if (monitorLogContent == null) {
			return result;
		}
		monitorLogContent.lines().forEach(line -> {
			if (!line.startsWith("#") && line.indexOf("=") > -1) {
				String[] keyValuePair = line.split("=");
				String id = keyValuePair[0];
				Double actValue = null;
				try {
					actValue = Double.valueOf(keyValuePair[1]);
					result.put(id, actValue);
					currentValueCache.put(id, actValue);
					forcedCurrentValueCache.put(id, actValue);
				} catch (NumberFormatException nfe) {
					Helper.ERRORLOG(LOGID, "Value '"+keyValuePair[1]+"' for id '"+keyValuePair[0]+"' in monitor log is not a number!");
					result.put(keyValuePair[0], null);
				}
			}
		});
		return result;
	}
	
	/**
	 * For a known stat, copies each logged metric value and stores the sum of the non-null ones
	 * under the stat id: metrics a=2 and b=3 give 5, which is also cached. When none of the
	 * metrics was logged, the stat id is not set. An id without a stat, or without metrics, is
	 * copied only if it was logged itself.
	 */
	private static Map<String, Double> getSelectedMonitorValues(List<String> selectedMetrics, Map<String, Double> loggedValues) {
		Map<String, Double> result = new HashMap<>();
		for (String selectedMetricId : selectedMetrics) {
			MonitorStat stat = idStatMap.get(selectedMetricId);
			if (stat == null || stat.getMetricIds() == null || stat.getMetricIds().size() <= 0) {
				if (loggedValues.containsKey(selectedMetricId)) {
					result.put(selectedMetricId, loggedValues.get(selectedMetricId));
				}
				continue;
			}

			boolean hasValue = false;
			Double baseValue = 0d;
			for (String metricId : stat.getMetricIds()) {
				if (loggedValues.containsKey(metricId)) {
					result.put(metricId, loggedValues.get(metricId));
					
					Double metricValue = loggedValues.get(metricId);
					if (metricValue != null) {
						hasValue = true;
						baseValue += metricValue;
					}
				}
			}
			
			if (hasValue) {
				result.put(selectedMetricId, baseValue);				
				currentValueCache.put(selectedMetricId, baseValue);
				forcedCurrentValueCache.put(selectedMetricId, baseValue);
			}
		}
		
		return result;
	}
	
	/**
	 * Joins all ids with spaces into the one argument after -m, so ["cpu","a"] is passed as "cpu
	 * a"; the list may hold ids twice.
	 */
	private static String runSnapshot(List<String> selectedMetrics) {
		
		List<String> params = new Vector<>();
		params.add(SNAPSHOTSH );
		params.add("-m");
		String metricParam = selectedMetrics.stream().map(n -> String.valueOf(n)
											   ).collect(Collectors.joining(" ", "", ""));
		 params.add(metricParam);
		
		String[] cmd = params.toArray( new String[params.size()] );
		String content = Helper.runCommand(cmd, null);
		
		return content;
	}
	
	/**
	 * Runs one control script with "monitor" as its argument; its id=value output is parsed by
	 * getLoggedValues.
	 */
	private static String runCtrlMonitor(String ctrlPath) {
		List<String> params = new Vector<>();
		params.add( ctrlPath );
		params.add("monitor"); // first param in the control file
		
		String[] cmd = params.toArray( new String[params.size()] );
		String content = Helper.runCommand(cmd, null);
		
		return content;
	}
	
	/**
	 * The current stats per server id, as the monitor web service asks them: this server's, in the
	 * "local" mode or where the servers asked name it (no command asks another server for its stats).
	 */
	public static Map<String, Map<String, Double>> getCurrentStats(List<String> selectedStats, String serverMode, List<String> servers, Boolean forced) {
		Map<String, Map<String, Double>> res = new HashMap<>();
		String selfId = DotcomConfig.selfId();
		if ("local".equals(serverMode) || servers == null || servers.isEmpty() || servers.contains(selfId))
			res.put(selfId, getCurrentStats(selectedStats, Boolean.TRUE.equals(forced)));
		return res;
	}

	/**
	 * This server's current values of the selected stats as text, for a farm's stat collector;
	 * reload asks for fresh values as forced does. Stats without a value are left out.
	 */
	public static Map<String, String> getCurrentStatsLocal(List<String> selectedStats, boolean reload) {
		Map<String, String> result = new HashMap<>();
		getCurrentStats(selectedStats, reload).forEach((id, value) -> {
			if (value != null) {
				result.put(id, String.valueOf(value));
			}
		});
		return result;
	}

    /**
     * Maps the last seven days, today first, from YYYY-MM-DD keys to the session's display form;
     * one is added to the month because Calendar months start at zero.
     */
    public static Map<String, String> getStatDates(Session session) {
        Map<String, String> result = new LinkedHashMap<>();
        Calendar c = Calendar.getInstance();
        DecimalFormat df2 = new DecimalFormat("00");
        IMTypeDt typeDt = new IMTypeDt();
        for (int i = 0; i < 7; i++) {
            String dt = "" + c.get(Calendar.YEAR) + '-' + df2.format(c.get(Calendar.MONTH) + 1) + '-' + df2.format(c.get(Calendar.DAY_OF_MONTH));
            result.put(dt, typeDt.display(session, dt));
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return result;
    }

	public static Map<String, Double> getCurrentStats(List<String> selectedStats) {
		return getCurrentStats(selectedStats, false);
	}
	
	/**
	 * Rebuilds the SYSTEM disk group and then starts from cached values. A forced call collects
	 * the control paths of cached stats and reruns those control scripts; an unforced call always
	 * runs the snapshot script for the selected ids and their metric ids. Freshly logged values
	 * are merged last, so they replace cached ones.
	 */
	public static Map<String, Double> getCurrentStats(List<String> selectedMetrics, boolean forced) {
		Helper.DEBUG(LOGID, "getCurrentStats( selectedMetrics="+selectedMetrics+", forced="+forced+" )");
		/* build dynamic data */
		String diskControlPath = controlPathMap.get(SettingMonitorEnum.DATA_PARTITION_USAGE.getId());
		
		List<DynamicMonitorStatGroup> dynStatGroupList = new ArrayList<>();
		// The disk group is rebuilt on every call, and this SYSTEM list replaces the one that
		// addMounts and the custom scripts built.
		DynamicMonitorStatGroup diskUsageGroup = new MonitorIostatGroup(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL_HEADER"));
		
		for (Entry<String,String> mountedFsEntry : dfMountedMap.entrySet()) {
			String fs = mountedFsEntry.getValue();
			String localizedLabel = fs + " " + LocalizedMessage.getSimpleMessage(diskUsageGroup.getCommonLocalizationKey());
			String diskBaseId = MonitorIostatGroup.toBaseId(fs);
			MonitorStat stat = new MonitorStat(diskBaseId, null, localizedLabel);
			diskUsageGroup.addStat(stat);
			idStatMap.put(diskBaseId, stat);
			controlPathMap.put(diskBaseId, diskControlPath);
		}
		
		dynStatGroupList.add(diskUsageGroup);
	
		dynamicSettingMap.put(SettingMonitorCategoryEnum.SYSTEM, dynStatGroupList);
		
		/* get value list of selected stats */
		Cache<String, Double> cvc = currentValueCache;
		// A forced call reads from the cache with the shorter age, so values older than two
		// seconds are fetched again.
		if (forced) {
			cvc = forcedCurrentValueCache;
		}
		List<String> selectedBaseAndSide = new ArrayList<>();
		// Starts with the selected ids; the metric ids of known stats are appended below, and the
		// whole list goes to the snapshot script.
		selectedBaseAndSide.addAll(selectedMetrics);
		
		Set<String> ctrlSet = new HashSet<>();
		Map<String, Double> result = new HashMap<>(); 
		for (String selectedMetricId : selectedMetrics) {
			MonitorStat stat = idStatMap.get(selectedMetricId);
			if (stat != null) {
				for (String metricId : stat.getMetricIds()) {
					selectedBaseAndSide.add(metricId);
				}
			}

			if (cvc.contains(selectedMetricId)) {
				Double cachedValue = cvc.get(selectedMetricId);
				result.put(selectedMetricId, cachedValue);
				
				// The values of a cached stat's metrics are copied too, so the graphs of a
				// multi-metric stat stay complete.
				if (stat != null) {
					for (String metricId : stat.getMetricIds()) {
						result.put(metricId, cvc.get(metricId));
					}
				}
				Helper.DEBUG(LOGID, "getCurrentStats: Found "+result.size()+" metrics in cache");
				
				if (forced) {
					// The stat's own control path is preferred; only if it has none are the
					// control paths of its metrics collected. The set runs each script only once.
					String ctrlPath = controlPathMap.get(selectedMetricId);
					if (ctrlPath != null) {
						ctrlSet.add(ctrlPath);
					}else if (stat != null) {
						for (String metricId : stat.getMetricIds()) {
							String sideCtrlPath = controlPathMap.get(metricId);
							if (sideCtrlPath != null) {
								ctrlSet.add(sideCtrlPath);
							};
						}
					}
				}
			}
		}
		
		Helper.DEBUG(LOGID, "selectedBaseAndSide" + 
				   selectedBaseAndSide.stream().count());
		/* get content of monitor log of monitor run or get current PostProcessor values */ 
		StringBuilder sb = new StringBuilder();
		if (forced) {
			for (String ctrlPath : ctrlSet) {
				String output = runCtrlMonitor(ctrlPath);
				sb.append(output);
			}
		} else {
			sb.append(runSnapshot(selectedBaseAndSide));
		}
		
		String content = sb.toString();
		
		Map<String, Double> loggedValues = getLoggedValues(content);
		
		// Values from this run overwrite cached entries under the same id.
		result.putAll(getSelectedMonitorValues(selectedMetrics, loggedValues));
		
		return result;
	}
}
