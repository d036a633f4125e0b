package com.calretro.pacs.services.settings.service.monitor;

import com.calretro.pacs.modules.gwt.datastructure.ScientificNotation;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueLabel;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.MonitorGraphData;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorCategoryEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartData;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartGraphData;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.NumberUtils;

import mellevex.imsession.IMEnvBase;
import mellevex.types.date.IMTypeDt;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;

/**
 * Toolbox methods used for SettingMonitor
 * 
 */
public class SettingMonitorToolbox {

	private final static String LOGID = "MonitorSettingToolbox";

	private final static int COLUMN_NUMBER = 3;

	private final static EnumMap<SettingMonitorCategoryEnum, SettingMonitorEnum[][]> staticSettingMap = new EnumMap<SettingMonitorCategoryEnum, SettingMonitorEnum[][]>(
			SettingMonitorCategoryEnum.class);

	private final static Map<String, String> dfMountedMap;

	private final static EnumMap<SettingMonitorCategoryEnum, List<DynamicMonitorStatGroup>> dynamicSettingMap;

	private final static Map<String, MonitorStat> idStatMap;

	private final static Map<String, String> graphHintMap;

	private final static String[][] rgbColorCodeArray;
	static {
		staticSettingMap.put(
				SettingMonitorCategoryEnum.DICOM,
				new SettingMonitorEnum[][] {
						new SettingMonitorEnum[] {
								SettingMonitorEnum.DICOM_OBJECTS_ACQUIRED,
								SettingMonitorEnum.DICOM_OBJECTS_FORWARDED,
								SettingMonitorEnum.DICOM_ASSOCIATIONS },
						new SettingMonitorEnum[] {
								SettingMonitorEnum.OBJECTS_PROCESSED,
								SettingMonitorEnum.PROCESSING_LATENCY,
								SettingMonitorEnum.OBJECTS_IN_QUEUE } });

		staticSettingMap.put(
				SettingMonitorCategoryEnum.IMAGES,
				new SettingMonitorEnum[][] {
						new SettingMonitorEnum[] {
								SettingMonitorEnum.IMAGES_SERVED,
								SettingMonitorEnum.IMAGES_MAX_THROUGHPUT, null },
						new SettingMonitorEnum[] {
								SettingMonitorEnum.STREAM_TOTAL,
								SettingMonitorEnum.STREAM_MAX, null },
						new SettingMonitorEnum[] {
								SettingMonitorEnum.STREAM_CLIENTS,
								SettingMonitorEnum.STREAM_OPS, null } });

		staticSettingMap.put(SettingMonitorCategoryEnum.SYSTEM,
				new SettingMonitorEnum[][] {
						new SettingMonitorEnum[] {
								SettingMonitorEnum.PROCESS_LOAD_1M,
								SettingMonitorEnum.PROCESS_LOAD_5M,
								SettingMonitorEnum.PROCESS_LOAD_15M },
						new SettingMonitorEnum[] {
								SettingMonitorEnum.NUMBER_OF_SLEEPING_PROC,
								SettingMonitorEnum.NUMBER_OF_RUNING_PROC,
								SettingMonitorEnum.NUMBER_OF_ZOMBIE_PROC },
						new SettingMonitorEnum[] {
								SettingMonitorEnum.CPU_USAGE,
								SettingMonitorEnum.IO_WAIT,
								SettingMonitorEnum.CPU_IDLE },
						new SettingMonitorEnum[] {
								SettingMonitorEnum.MEMORY_USAGE,
								SettingMonitorEnum.MEMORY_USAGE_ACT, null },
						new SettingMonitorEnum[] {
								SettingMonitorEnum.DATA_PARTITION_USAGE,
								SettingMonitorEnum.TMP_PARTITION_USAGE, null } });

		staticSettingMap.put(SettingMonitorCategoryEnum.REPO,
				new SettingMonitorEnum[][] { new SettingMonitorEnum[] {
						SettingMonitorEnum.REPO_CACHE,
						SettingMonitorEnum.REPO_DPO_MOVE,
						SettingMonitorEnum.REPO_DPO_DELETE } });

		staticSettingMap.put(
				SettingMonitorCategoryEnum.SQL,
				new SettingMonitorEnum[][] { new SettingMonitorEnum[] {
						SettingMonitorEnum.TIME_OF_SQL_QUERY,
						SettingMonitorEnum.MYSQL_PROC, null } });

		staticSettingMap.put(
				SettingMonitorCategoryEnum.TASKD,
				new SettingMonitorEnum[][] {
						new SettingMonitorEnum[] {
								SettingMonitorEnum.TASK_QUEUE,
								SettingMonitorEnum.TASK_QUEUE_FAILED, null },
						new SettingMonitorEnum[] {
								SettingMonitorEnum.TASK_QUEUE_CRIT,
								SettingMonitorEnum.TASK_QUEUE_CRIT_FAILED,
								null },
						new SettingMonitorEnum[] {
								SettingMonitorEnum.TASK_QUEUE_CRIT_LAG,
								SettingMonitorEnum.TASK_QUEUE_TOTAL_LAG, null } });

		staticSettingMap.put(SettingMonitorCategoryEnum.WEB,
				new SettingMonitorEnum[][] { new SettingMonitorEnum[] {
						SettingMonitorEnum.APACHE_THREADS,
						SettingMonitorEnum.TOMCAT_THREADS,
						SettingMonitorEnum.TIME_OF_WL_PAGE_DOWNLOAD } });

		dfMountedMap = new HashMap<>();
		dynamicSettingMap = new EnumMap<>(SettingMonitorCategoryEnum.class);
		idStatMap = new HashMap<>();
		graphHintMap = new HashMap<>();

		rgbColorCodeArray = new String[][] { { "255", "0", "0" },
				{ "0", "255", "0" }, { "0", "0", "255" }, { "255", "0", "255" },
				{ "255", "255", "0" }, { "0", "255", "255" } };

		// unique string value map for all SettingMonitorEnum keys
		for (SettingMonitorEnum statEnum : SettingMonitorEnum.values()) {
			String localizedLabel = LocalizedMessage
					.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_"
							+ statEnum.name());
			idStatMap.put(
					statEnum.getId(),
					new MonitorStat(statEnum.getId(), statEnum
							.getColoredValueIdArray(), localizedLabel));

			if (statEnum.getColoredValueIdArray() != null
					&& statEnum.getColoredValueIdArray().length > 0) {
				for (String id : statEnum.getColoredValueIdArray()) {
					// Hints are keyed by side id, which is also how csv header columns are looked
					// up when labelling graphs.
					graphHintMap.put(id, LocalizedMessage
							.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_HINT_"
									+ id.toUpperCase()));
				}
			}

		}

		List<DynamicMonitorStatGroup> dynStatGroupList = new ArrayList<>();

		// The mounted file systems are read once at class load, so partitions mounted later do not
		// appear until the class is loaded again.
		dfMountedMap.putAll(getMountedFileSystemMap());

		DynamicMonitorStatGroup diskUsageGroup = new MonitorIostatGroup();
		for (Map.Entry<String, String> mountedFsEntry : dfMountedMap.entrySet()) {
			String fs = mountedFsEntry.getValue();
			String localizedLabel = fs
					+ " "
					+ LocalizedMessage.getSimpleMessage(diskUsageGroup
							.getLocalizedLabelKey());
			// The id built from the file system name serves both as the checkbox id and as the key
			// into idStatMap, so createStats can later find the stat.
			String diskBaseId = MonitorIostatGroup.toBaseId(fs);
			MonitorStat stat = new MonitorStat(diskBaseId, null, localizedLabel);
			diskUsageGroup.addStat(stat);

			idStatMap.put(diskBaseId, stat);
		}
		dynStatGroupList.add(diskUsageGroup);

		dynamicSettingMap.put(SettingMonitorCategoryEnum.SYSTEM,
				dynStatGroupList);
	}

	/*
	 * Runs the df -P command on the server.<br> For technical information see
	 * {@link SettingMonitorToolbox#getMountedFileSystemMap()}
	 * 
	 * @return the output of the df -P command.
	 */
	public static String runDF() {
		List<String> paramList = new ArrayList<>();
		String dfCommand = "df";
		paramList.add(dfCommand);
		paramList.add("-P");
		RunCommandResult res = Helper
				.runCommandEx(paramList.toArray(new String[0]), null);
		// A failing df is only logged; its output is still returned and parsed.
		if (res.getExitCode() != 0) {
			Helper.ERRORLOG(LOGID, dfCommand + " -P"
					+ " command exited with exitcode=" + res.getExitCode()
					+ " and error '" + res.getError() + "'");
		}

		return res.getOutput();
	}

	/*
	 * Returns the set of partitions located on the mounted devices.<br> For
	 * technical information see
	 * {@link SettingMonitorToolbox#getMountedFileSystemMap()}
	 * 
	 * @return set of partitions located on the mounted devices, or empty set is
	 * the file disk_info does not exists.
	 */
	public static Set<String> getMountedPartitions() {
		Set<String> result = new HashSet<>();

		String diskInfo = IMEnvBase.getEnv("VAR") + "/disk_info";
		String diskInfoFile = Helper.readTextFile(diskInfo);
		// With no disk_info file the set is empty, so no partition passes the filter in
		// getMountedFileSystemMap.
		if (diskInfoFile == null) {
			Helper.ERRORLOG("There is no " + diskInfo + " file");
			return result;
		}

		StringTokenizer lines = new StringTokenizer(diskInfoFile, "\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();

			// only lines of the form FS=<partition> are of interest
			if (line.startsWith("FS=")) {
				String fs = line.substring("FS=".length());
				result.add(fs);
			}
		}
		return result;
	}

	/**
	 * Creates the mapping between partition id e.g. "/" or "/usr" and and its
	 * type (FS) e.g. "/dev/dm-0" by using the output of the command df -P .
	 * Only partitions listed in the disk_info file are in the resulting map.
	 * 
	 * <pre>
	 * df -P 
	 * Filesystem         1024-blocks      Used Available Capacity Mounted on 
	 * /dev/sysvg/rootlv                 1029088    356512    576580      39% / 
	 * tmpfs                              557916       944    556972       1% /dev/shm 
	 * /dev/dm-1                           91160      1230     84261       2% /tmp 
	 * /dev/dm-2                          297551    218482     63056      78% /usr 
	 * /dev/dm-3                          182147    151789     21160      88% /var 
	 * /dev/sysvg/applv                 10377856     69388  10308468       1% /home 
	 * /dev/sysvg/archivelv             10377856    377516   9999604       4% /archive 
	 * </pre>
	 * 
	 * @return map mount point(path) -&gt; filesystem / partition identifier
	 */
	public static Map<String, String> getMountedFileSystemMap() {
		String output = runDF();
		Set<String> partitions = getMountedPartitions();
		StringTokenizer lines = new StringTokenizer(output, "\n");
		Map<String, String> dfMap = new HashMap<>();

		// skip first line with table's headers
		if (lines.hasMoreTokens()) {
			// Runs only when df printed anything; with empty output the map stays empty.
			lines.nextToken();
		}
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();

			String[] values = line.split("\\s+"); // split token by whitespace
			if (values == null) {
				Helper.ERRORLOG(LOGID, "Empty line in df command output!");
				continue;
			}
			if (values.length < 6) {
				Helper.ERRORLOG(LOGID,
						"Invalid line in df command output: too short line: "
						+ Arrays.toString(values));
				continue;
			}
			// Column six (index 5) is the mount point and column one the device; a mount point
			// that contains spaces splits into more columns and will not match.
			if (partitions.contains(values[5]))
				dfMap.put(values[5], values[0]);
		}

		return dfMap;
	}

	private static Properties getPostProcessors() {
		Properties pp = new Properties();

		String dir = IMEnvBase.getEnv("TOOLS_HOME") + "/stat";

		try (DirectoryStream<Path> ds = Helper.getDirectoryStream(dir)) {
			if (ds != null) {
				for (Path path : ds) {
					Path fileNamePath = path.getFileName();
					if (fileNamePath == null)
						continue;
					String fn = fileNamePath.toString();
					if (fn.startsWith("post_") && fn.endsWith(".sh")) {
						String pn = path.toString();
						String[] cmd = new String[2];
						cmd[0] = pn;
						cmd[1] = "-p";
						String pr = Helper.runCommand(cmd, null);
						String[] prps = pr.split("\n");
						for (int j = 0; j < prps.length; j++) {
							// The postprocessor name is the script file name without the "post_"
							// prefix (5 chars) and ".sh" suffix (3 chars); each output line of the
							// script's "-p" call is a stat id mapped to it. When several scripts
							// list the same id, the one read last wins.
							pp.setProperty(prps[j], fn.substring(5,
									fn.length() - 3));
							Helper.DEBUG(LOGID,
									"property set:" + prps[j] + " to "
											+ fn.substring(5, fn.length() - 3));
						}
					}
				}
			}
		} catch (IOException e) {
			// do nothing
		}
		return pp;
	}

	/**
	 * Searches for available postprocessor (for postprocessor, see makegraph.sh
	 * docs) for passed SettingMonitorEnum
	 * 
	 * @param settingEnum
	 *            SettingMonitorEnum to check
	 * @return postprocessor name if found or null instead
	 */
	public static String getPostProcessor(Properties postProcessors,
			SettingMonitorEnum settingEnum) {
		return getPostProcessor(postProcessors, settingEnum.getId(),
				settingEnum.getColoredValueIdArray());
	}

	/**
	 * Searches for available postprocessor (for postprocessor, see makegraph.sh
	 * docs) for passed baseId and side ids
	 * 
	 * @param baseId
	 * @param sideIdArray
	 * @return postprocessor name, or null, if not found.
	 */
	public static String getPostProcessor(Properties postProcessors,
			String baseId, String[] sideIdArray) {
		String valueId = baseId;
		String postprocessor = null;

		// With side ids present, only the first side id decides which postprocessor applies; the
		// base id is looked up only when there are none.
		if (sideIdArray != null && sideIdArray.length > 0) {
			valueId = sideIdArray[0];
			postprocessor = postProcessors.getProperty(valueId);
		} else {
			// get post processor with the same name
			postprocessor = postProcessors.getProperty(valueId);
		}

		return postprocessor;
	}

	/**
	 * 
	 * @param settingEnum
	 * @return true, if a Postprocessor for passed settingEnum exists
	 */
	public static boolean isStatAvailable(Properties postProcessors,
			SettingMonitorEnum settingEnum) {
		return getPostProcessor(postProcessors, settingEnum) != null;
	}

	/**
	 * 
	 * @param baseId
	 *            the id of the stat
	 * @param sideIdArray
	 *            array of Ids that are associated with charted values, can by
	 *            null.<br>
	 *            If not null, the first element of the array decides if a
	 *            postprocessor exists.
	 * @return true, if a Postprocessor for passed baseId and the first color
	 *         index exists
	 */
	public static boolean isStatAvailable(Properties postProcessors,
			String baseId, String[] sideIdArray) {
		return getPostProcessor(postProcessors, baseId, sideIdArray) != null;
	}

	/**
	 * Creates the SettingType data structure according to the available stats.<br>
	 * Also sets the {@link SettingCheckBox#setReadOnly(boolean)} according to
	 * {@link #isStatAvailable(Properties, SettingMonitorEnum)}
	 */
	public static SettingType[][] buildTableSettings() {
		Properties postProcessors = getPostProcessors();

		// prepare nested list result.
		List<SettingType[]> result = new ArrayList<>();
		for (SettingMonitorCategoryEnum category : SettingMonitorCategoryEnum
				.values()) {
			// static stats
			SettingMonitorEnum[][] settingTable = staticSettingMap
					.get(category);
			if (settingTable != null) {
				for (int i = 0; i < settingTable.length; i++) {
					SettingType[] row = new SettingType[settingTable[i].length];
					for (int j = 0; j < settingTable[i].length; j++) {
						// A null in the static table is a layout gap shown as an empty label,
						// keeping the columns aligned.
						if (settingTable[i][j] == null) {
							SettingKeyValueLabel label = new SettingKeyValueLabel(
									"");
							label.setValue("");
							row[j] = label;
						} else {
							String baseId = settingTable[i][j].getId();
							SettingCheckBox scb = new SettingCheckBox(baseId);
							MonitorStat stat = idStatMap.get(baseId);

							// When the stat is missing the cell stays null; getSelectedStats skips
							// null cells.
							if (stat == null) {
								Helper.ERRORLOG(LOGID, "MonitorStat for baseID '"
										+ baseId + "' was not found!");
							} else {
								scb.setLocalizedLabel(stat.getLocalizedLabel());
								scb.setReadOnly(!isStatAvailable(
										postProcessors, settingTable[i][j]));

								// Checkbox is read only when no postprocessor exists, so stats
								// that cannot be built cannot be selected.
								row[j] = scb;
							}
						}
					}
					result.add(row);
				}

				// dynamic stats
				List<DynamicMonitorStatGroup> dynamicSettingList = dynamicSettingMap
						.get(category);
				if (dynamicSettingList != null) {
					for (DynamicMonitorStatGroup dynSettingGroup : dynamicSettingList) {
						// Dynamic stats are laid out in rows of COLUMN_NUMBER cells; a full row is
						// flushed before the next stat is placed. Example: 4 stats give one full
						// row and a second row with one stat and two empty labels.
						SettingType[] row = new SettingType[COLUMN_NUMBER];
						int counter = 0;
						for (MonitorStat dynStat : dynSettingGroup.getStatList()) {
							if (counter >= COLUMN_NUMBER) {
								result.add(row);
								row = new SettingType[COLUMN_NUMBER];
								counter = 0;
							}

							if (dynStat.getBaseId() == null) {
								SettingKeyValueLabel label = new SettingKeyValueLabel(
										"");
								label.setValue("");
								row[counter] = label;
							} else {
								SettingCheckBox scb = new SettingCheckBox(
										dynStat.getBaseId());
								scb.setLocalizedLabel(dynStat.getLocalizedLabel());
								scb.setReadOnly(!isStatAvailable(postProcessors,
										dynStat.getBaseId(),
										dynStat.getSideIdArray()));
								row[counter] = scb;
							}

							counter++;
						}

						// fill the rest of the last row with empty labels
						for (int i = counter; i < COLUMN_NUMBER; i++) {
							SettingKeyValueLabel label = new SettingKeyValueLabel(
									"");
							label.setValue("");
							row[i] = label;
						}
						result.add(row);
					}
				}
			}
		}

		return result.toArray(new SettingType[0][]);
	}

	/**
	 * Gets the ids of selected stats (stats which's {@link SettingCheckBox} is
	 * 'checked')
	 * 
	 * @param settingTable
	 *            the settingTable, which is derived from
	 *            {@link #buildTableSettings()}
	 * @return the list of {@link SettingCheckBox#getId()}s, for which
	 *         {@link SettingCheckBox#getValue()} is set.
	 */
	public static List<String> getSelectedStats(SettingType[][] settingTable) {
		List<String> statList = new ArrayList<>();

		for (int i = 0; i < settingTable.length; i++) {
			for (int j = 0; j < settingTable[i].length; j++) {
				if (settingTable[i][j] != null
						&& settingTable[i][j] instanceof SettingCheckBox) {
					SettingCheckBox scb = (SettingCheckBox) settingTable[i][j];
					if (scb.getValue()) {
						statList.add(scb.getId());
					}
				}
			}
		}

		return statList;
	}

	/**
	 * Creates the selected monitor stats for a specific date. An existing csv
	 * file is reused unless the date is today or a reload is requested.
	 * 
	 * @param selectedStats
	 *            id/basIds of the stats that should be created.
	 * @param statDateString
	 *            String that contains a date in iso-format
	 * @param reload
	 *            Should be set if an already existing csv file should be
	 *            recreated
	 * @return List of MonitorGraphData that should be displayed
	 */
	public static List<MonitorGraphData> createStats(List<String> selectedStats,
			String statDateString, boolean reload) {

		Helper.DEBUG(
				LOGID,
				"createStats( stats=" + selectedStats + ", date="
						+ statDateString + ", reload=" + reload + " )");

		Properties postProcessors = getPostProcessors();

		// The first key of getStatDates is today's date, because that map is a LinkedHashMap
		// filled from today backwards; a csv for today is always rebuilt since its data is still
		// growing.
		boolean isToday = getStatDates(null).keySet().iterator().next()
				.equals(statDateString);
		List<MonitorGraphData> result = new ArrayList<>();
		for (String baseId : selectedStats) {
			MonitorStat stat = idStatMap.get(baseId);
			if (stat == null) {
				Helper.ERRORLOG(LOGID, "MonitorStat for baseID '" + baseId + "' was not found!");

				// An unknown id still yields an entry with an empty chart, so the result keeps one
				// element per known or unknown selected id; ids skipped below for a bad name, a
				// missing postprocessor or a read error produce no entry.
				result.add(new MonitorGraphData(baseId, baseId, null, null, getChartData(null)));
				continue;
			}

			Path docTmpPath = getDocTmp();
			String csvLocalFileName = getLocalStatFileName(baseId, statDateString, "csv");
			// The file name is built from a caller supplied id and date, so it is checked before
			// any read or write under the document root; a failing stat is skipped without adding
			// graph data.
			if (!isInDocTmp(docTmpPath, csvLocalFileName)) {
				Helper.ERRORLOG(LOGID, "Invalid stat file name '" + csvLocalFileName + "'");
				continue;
			}

			boolean csvFileExists = docTmpPath.resolve(csvLocalFileName).toFile().exists();
			Helper.INFOLOG("MonitorSettingToolbox.createStats: Check for existing csv file " + csvLocalFileName + " today:" + isToday + ", reload:" + reload
					+ ", exists:" + csvFileExists);
			if (isToday || reload || !csvFileExists) {
				Helper.INFOLOG("MonitorSettingToolbox.createStats: creating new csv file " + csvLocalFileName);

				// create/recreate csv file
				String[] sideStats = stat.getSideIdArray();
				// check for available postprocessors

				String postprocessor = getPostProcessor(postProcessors, baseId, sideStats);
				// Without a postprocessor no csv can be produced, so the stat is dropped from the
				// result entirely.
				if (postprocessor == null) {
					// skip stat
					Helper.ERRORLOG(LOGID, "No postprocessor found for " + baseId);
					continue;
				}

				List<String> csvDataList = new ArrayList<>();
				if (sideStats != null && sideStats.length > 0) {
					for (String coloredId : sideStats) {
						csvDataList.add(coloredId);
					}
				} else {
					csvDataList.add(baseId);
				}

				createCsvFile(baseId, statDateString, postprocessor, csvDataList.toArray(new String[0]));

			} else {
				Helper.INFOLOG("MonitorSettingToolbox.createStats: using existing csv file " + csvLocalFileName);
			}

			// add graphData in any case
			String csvUrlText = "/tmp/" + csvLocalFileName;
			try {
				// read the content of the csv file
				String csvDump = Files.readString(docTmpPath.resolve(csvLocalFileName));
				MonitorGraphData data = new MonitorGraphData(baseId, stat.getLocalizedLabel() ,csvUrlText, null, getChartData(csvDump));
				result.add(data);
			} catch (IOException e) {
				Helper.defaultCatch(e);
			}
		}

		return result;
	}

	/**
	 * @return tmp directory in web document root
	 */
	private static Path getDocTmp() {
		return Paths.get(IMEnvBase.getEnv("DOCUMENT_ROOT")).resolve("tmp");
	}

	/*
	 * Checks that the file name denotes a file directly inside the given
	 * directory.
	 */
	private static boolean isInDocTmp(Path docTmpPath, String fileName) {
		// Both sides are normalized before comparing, so a name such as "../x-2020.csv" or
		// "a/b.csv" resolves outside the directory or one level deeper and is rejected; only a
		// file whose parent is exactly the tmp directory passes.
		Path base = docTmpPath.normalize();
		Path target = base.resolve(fileName).normalize();
		return base.equals(target.getParent());
	}

	/*
	 * Returns a local filename, which is a combination of baseId,
	 * dateString and fileExtension <br>
	 * e.g. "[baseId]-[dateString].[fileExtension]"
	 */
	private static String getLocalStatFileName(String baseId, String dateString,
			String fileExtension) {
		return baseId + "-" + dateString + "." + fileExtension;
	}

	/**
	 * Creates a csv file in the tmp directory from the output of the
	 * makegraph0.sh script.
	 */
	private static void createCsvFile(String baseId, String statDateString,
			String postprocessor, String[] dataArray) {
		// Repeats the directory check, because this method builds the same name from its own
		// arguments and does not rely on the caller having checked it.
		if (!isInDocTmp(getDocTmp(), getLocalStatFileName(baseId, statDateString, "csv"))) {
			Helper.ERRORLOG(LOGID, "Invalid stat file name for '" + baseId + "'");
			return;
		}
		List<String> params = new Vector<>();
		params.add(IMEnvBase.getEnv("TOOLS_HOME") + "/stat/makegraph0.sh");
		params.add("-c");
		params.add("-d");
		params.add(statDateString);
		params.add("-p");
		params.add(postprocessor);
		for (int i = 0; i < dataArray.length; i++) {
			params.add(dataArray[i]);
		}

		String[] cmd = params.toArray(new String[params.size()]);
		String content = Helper.runCommand(cmd, null);

		// The random suffix keeps concurrent writers from sharing a temp file, and the rename
		// makes the final csv appear complete at once, so a parallel reader never sees half
		// written content.
		String tempFileName = getLocalStatFileName(baseId, statDateString, "csv") + UUID.randomUUID().toString();
		String fileName = getLocalStatFileName(baseId, statDateString, "csv");

		// write content in a temp file and then rename it
		Path docTmpPath = getDocTmp();
		try {
			Files.writeString(docTmpPath.resolve(tempFileName), content, StandardCharsets.UTF_8, StandardOpenOption.CREATE);
			if (!Helper.renameToNotThrowsException(docTmpPath.resolve(tempFileName).toFile(), docTmpPath.resolve(fileName).toFile())) {
				throw new IOException("Failed to rename csv temp file '" + tempFileName + "' to '" + fileName
						+ "'.");
			}
		} catch (IOException e) {
			Helper.defaultCatch(e);
		}
	}

	/**
	 * Calculates the upper y-limit and reference lines dependent on the global
	 * max value.
	 * 
	 * @param refLineList
	 *            empty list which gets filled with reference positions
	 * @return the upper limit of a graph
	 */
	private static Double getVisualMaxAndRefLines(Double globalMax,
			List<Double> refLineList) {

		// No numeric value was read, or no csv was given, so the chart gets no upper limit and no
		// reference lines.
		if (globalMax == null)
			return null;

		// calculate exponent of the max number (10 ^ exponent)
		// and mantissa of the exponent
		ScientificNotation sn = NumberUtils.getScientificNotation(globalMax);
		int exponent = sn.exponent;
		double mantissa = sn.mantissa;

		// calculate the rounded next visualmax number
		double visualMax = 1;

		// The mantissa lies in [1, 10), so the visual max is 1.5 or a whole number 2..10. Example:
		// globalMax 3700 gives mantissa 3.7, exponent 3, visual max 4 * 10^3 = 4000 and ref lines
		// 1000, 2000, 3000.
		if (mantissa < 1.5) {
			visualMax = 1.5;
		} else {
			visualMax = Math.ceil(mantissa);
		}

		// Small maxima get half steps: 1.5 gives lines 0.5 and 1, while 2 gives 0.5, 1 and 1.5.
		if (visualMax <= 2) {
			// special case, fill ref axis with 0.5 and 1 steps
			refLineList.add(0.5d);
			refLineList.add(1d);
			if (visualMax > 1.5) {
				refLineList.add(1.5d);
			}
		} else {
			// dynamically set relevant reference points dependent on the visual
			// max value
			int relevantReferenceCounter = 1;

			// Above 5 only every second integer is a line and above 9 every third, to keep the
			// axis readable. Example: visual max 8 gives 2, 4, 6; visual max 10 gives 3, 6, 9.
			if (visualMax > 9) {
				relevantReferenceCounter = 3;
			} else if (visualMax > 5) {
				relevantReferenceCounter = 2;
			}

			for (int i = 1; i < (int) visualMax; i++) {
				if (i % relevantReferenceCounter == 0) {
					refLineList.add((double) i);
				}
			}
		}

		// set the correct exponent for all number
		visualMax *= Math.pow(10, exponent);

		for (int i = 0; i < refLineList.size(); i++)
			refLineList.set(i, refLineList.get(i) * Math.pow(10, exponent));

		return visualMax;
	}

	/**
	 * @param csvDump
	 *            the output of a makegraph script call. If null, only a
	 *            "empty" AreaChartData object is created
	 */
	public static AreaChartData getChartData(String csvDump) {

		Double globalMax = null;
		String chartInfo = null;
		List<String> valueLabelList = new ArrayList<>();
		List<String> valueHintList = new ArrayList<>();
		List<AreaChartGraphData> graphList = new ArrayList<>();

		if (csvDump != null) {
			String[] measurementPointArray = csvDump.split("\n");
			String[] header = measurementPointArray[0].split(",");
			// The first header cell is the chart info and every following cell names one graph, so
			// the graph count is the header length minus one.
			int graphNumber = header.length - 1;

			chartInfo = header[0];

			// create an empty (without values) AreaChartGraphData list from the
			// header (first line) of a csv dump
			for (int i = 1; i < header.length; i++) {
				String baseOrSideId = header[i];
				String localizedLabel = graphHintMap.get(baseOrSideId);
				String label = (localizedLabel == null) ? baseOrSideId
						: localizedLabel;
				// Colours are picked by column position, so a csv header with more than six value
				// columns runs past the colour table.
				graphList.add(new AreaChartGraphData(baseOrSideId, label,
						rgbColorCodeArray[i - 1], new ArrayList<>()));
			}

			// create the AreaChartGraphData result
			for (int i = 1; i < measurementPointArray.length; i++) {
				String[] values = measurementPointArray[i].split(",");

				// add label for x-axis, set only label for o clock times
				String xAxisLabel = values[0];
				// Only full hours get an x-axis label to avoid crowding, while the hint keeps
				// every timestamp.
				if (xAxisLabel != null && xAxisLabel.endsWith(":00")) {
					valueLabelList.add(xAxisLabel);
				} else {
					valueLabelList.add("");
				}

				// add hint for x-axis, set hint for every value
				if (xAxisLabel != null) {
					valueHintList.add(xAxisLabel);
				} else {
					valueHintList.add("");
				}

				Double actSum = null;
				for (int j = 0; j < graphNumber; j++) {
					if (values.length > j + 1 && values[j + 1] != null) {
						Double actValue = null;

						try {
							actValue = Double.valueOf(values[j + 1]);
							if (actSum == null) {
								actSum = actValue;
							} else {
								actSum += actValue;
							}
						} catch (NumberFormatException nfe) {
							Helper.ERRORLOG(LOGID,
									"Value '"
											+ values[j + 1]
											+ "' of graph "
											+ graphList.get(j).getLabel()
											+ " at " + xAxisLabel
											+ " is not a number!");
						}

						// A value that fails to parse is stored as null, so every graph keeps
						// exactly one entry per data row and stays aligned with the x-axis labels.
						graphList.get(j).getValues().add(actValue);
					} else {
						graphList.get(j).getValues().add(null);
					}

				}

				// The global max is taken over the per row sum of all graphs, because the area
				// chart stacks the series; a row with no parsable value leaves the max unchanged.
				if (globalMax == null) {
					globalMax = actSum;
				} else if (actSum != null) {
					globalMax = Math.max(globalMax, actSum);
				}
			}
		}

		// preparation for reference lines
		List<Double> refLineList = new ArrayList<>();

		// set higher max value than original value
		Double forcedMax = getVisualMaxAndRefLines(globalMax, refLineList);

		// apply actual data to construct the actual chart data
		return new AreaChartData(chartInfo, valueLabelList, valueHintList,
				graphList, refLineList, 0.0, forcedMax);
	}

	/**
	 * Return the possible stat dates, which are the recent 7 days.
	 * 
	 * @param session
	 *            session to get locale from
	 */
	public static Map<String, String> getStatDates(Session session) {
		Map<String, String> result = new LinkedHashMap<>();

		Calendar c = Calendar.getInstance();
		DecimalFormat df2 = new DecimalFormat("00");

		IMTypeDt typeDt = new IMTypeDt();

		// Seven entries, today first, each date in yyyy-MM-dd form so it sorts and matches the csv
		// file names.
		for (int i = 0; i < 7; i++) {
			String dt = c.get(Calendar.YEAR) + "-"
					+ df2.format(c.get(Calendar.MONTH) + 1) + "-"
					+ df2.format(c.get(Calendar.DAY_OF_MONTH));

			result.put(dt, typeDt.display(session, dt));

			c.add(Calendar.DAY_OF_MONTH, -1);
		}

		return result;
	}
}
