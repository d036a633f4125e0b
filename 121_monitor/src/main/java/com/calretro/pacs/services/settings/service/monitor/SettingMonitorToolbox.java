/*
 * Builds the server-monitoring settings page and produces the graph and CSV files for the stats
 * the user picks. A static initializer maps server roles to stat categories and each category to a
 * fixed three-column grid of stat enums. It also registers every stat's id, side ids and localized
 * label in idStatMap, including one disk stat per file system that appears both in `df -P` output
 * and in the FS= lines of the disk_info file. buildTableSettings turns per-server page params into
 * a grid of checkboxes and blank labels, and getSelectedStats reads the ticked ids back.
 * createStats runs stat/makegraph0.sh for each ticked id, writes a CSV into the web temp directory
 * and copies both files to a shared directory under a host-prefixed name, which copyFromShared
 * later copies back. Post-processor scripts are found by listing TOOLS_HOME/stat for post_*.sh
 * files and asking each one, with -p, which value ids it handles.
 */
package com.calretro.pacs.services.settings.service.monitor;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueLabel;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.MonitorGraphData;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorCategoryEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.services.usermanager.client.Session;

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
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;

/**
 * All members are static; the three maps below are filled once at class load and afterwards are
 * only read.
 */
public class SettingMonitorToolbox {

    /**
     * Tag passed as the first argument to most Helper.ERRORLOG and Helper.DEBUG calls in this
     * class.
     */
    private static final String LOGID = "MonitorSettingToolbox";
    /**
     * Width of each dynamic-stat row: dynamic stats wrap after this many cells, and a short last
     * row is padded with blank labels; static rows instead take their width from staticSettingMap.
     */
    private static final int COLUMN_NUMBER = 3;
    /**
     * Categories shown for each role. getVisibleStats iterates the array for every role a host
     * reports, so each such role needs an entry here, because the lookup result is used directly.
     */
    private static final EnumMap<Role, SettingMonitorCategoryEnum[]> roleCategoryMap = new EnumMap<>(Role.class);
    /**
     * Per category, the rows of stat enums in page layout; a null cell becomes a blank label. Page
     * order follows SettingMonitorCategoryEnum.values(), not the insertion order here, and a
     * category missing from this map is skipped entirely, dynamic groups included.
     */
    private static final EnumMap<SettingMonitorCategoryEnum, SettingMonitorEnum[][]> staticSettingMap;
    /**
     * Lookup from stat id to MonitorStat, used to label checkboxes and to find side ids in
     * createStats; an id that is absent is logged and skipped in both places.
     */
    private static final Map<String, MonitorStat> idStatMap;
    static {
        ////////////////////////////////////////////////////////////////////////
        // store separate roles <-> separate categories structure
        // update this part when changed monitor settings structure
        /* updated structure
        role = Application   SYSTEM; REPO; TASKD
        role = Balancer      SYSTEM
        role = Database      SYSTEM; SQL
        role = Registration  SYSTEM; DICOM; TASKD
        role = Stream        SYSTEM; IMAGES
        role = Web           SYSTEM; IMAGES; WEB
        */
        roleCategoryMap.put(Role.Application,  new SettingMonitorCategoryEnum[] { SettingMonitorCategoryEnum.SYSTEM, SettingMonitorCategoryEnum.REPO, SettingMonitorCategoryEnum.TASKD });
        roleCategoryMap.put(Role.Balancer,     new SettingMonitorCategoryEnum[] { SettingMonitorCategoryEnum.SYSTEM });
        roleCategoryMap.put(Role.Database,     new SettingMonitorCategoryEnum[] { SettingMonitorCategoryEnum.SYSTEM, SettingMonitorCategoryEnum.SQL });
        roleCategoryMap.put(Role.Registration, new SettingMonitorCategoryEnum[] { SettingMonitorCategoryEnum.SYSTEM, SettingMonitorCategoryEnum.DICOM, SettingMonitorCategoryEnum.TASKD });
        roleCategoryMap.put(Role.Stream,       new SettingMonitorCategoryEnum[] { SettingMonitorCategoryEnum.SYSTEM, SettingMonitorCategoryEnum.IMAGES });
        roleCategoryMap.put(Role.Web,          new SettingMonitorCategoryEnum[] { SettingMonitorCategoryEnum.SYSTEM, SettingMonitorCategoryEnum.IMAGES, SettingMonitorCategoryEnum.WEB });
        ////////////////////////////////////////////////////////////////////////

        staticSettingMap = new EnumMap<>(SettingMonitorCategoryEnum.class);
        // update this part when changed monitor settings structure
        staticSettingMap.put(SettingMonitorCategoryEnum.DICOM, new SettingMonitorEnum[][] {
            { SettingMonitorEnum.DICOM_OBJECTS_ACQUIRED, SettingMonitorEnum.DICOM_OBJECTS_FORWARDED, SettingMonitorEnum.DICOM_ASSOCIATIONS },
            { SettingMonitorEnum.OBJECTS_PROCESSED, SettingMonitorEnum.PROCESSING_LATENCY, SettingMonitorEnum.OBJECTS_IN_QUEUE },
        });
        // update this part when changed monitor settings structure
        staticSettingMap.put(SettingMonitorCategoryEnum.IMAGES, new SettingMonitorEnum[][] {
            { SettingMonitorEnum.IMAGES_SERVED, SettingMonitorEnum.IMAGES_MAX_THROUGHPUT, null },
            { SettingMonitorEnum.STREAM_TOTAL, SettingMonitorEnum.STREAM_MAX, null },
            { SettingMonitorEnum.STREAM_CLIENTS, SettingMonitorEnum.STREAM_OPS, null }
        });
        // update this part when changed monitor settings structure
        staticSettingMap.put(SettingMonitorCategoryEnum.SYSTEM, new SettingMonitorEnum[][] {
            { SettingMonitorEnum.PROCESS_LOAD_1M, SettingMonitorEnum.PROCESS_LOAD_5M, SettingMonitorEnum.PROCESS_LOAD_15M },
            { SettingMonitorEnum.NUMBER_OF_SLEEPING_PROC, SettingMonitorEnum.NUMBER_OF_RUNING_PROC, SettingMonitorEnum.NUMBER_OF_ZOMBIE_PROC },
            { SettingMonitorEnum.CPU_USAGE, SettingMonitorEnum.IO_WAIT, SettingMonitorEnum.CPU_IDLE },
            { SettingMonitorEnum.MEMORY_USAGE, SettingMonitorEnum.MEMORY_USAGE_ACT, null },
            { SettingMonitorEnum.DATA_PARTITION_USAGE, SettingMonitorEnum.TMP_PARTITION_USAGE, null }
        });
        // update this part when changed monitor settings structure
        staticSettingMap.put(SettingMonitorCategoryEnum.REPO, new SettingMonitorEnum[][] {
            { SettingMonitorEnum.REPO_CACHE, SettingMonitorEnum.REPO_DPO_MOVE, SettingMonitorEnum.REPO_DPO_DELETE },
        });
        // update this part when changed monitor settings structure
        staticSettingMap.put(SettingMonitorCategoryEnum.SQL, new SettingMonitorEnum[][] {
            { SettingMonitorEnum.TIME_OF_SQL_QUERY, SettingMonitorEnum.MYSQL_PROC, null },
        });
        // update this part when changed monitor settings structure
        staticSettingMap.put(SettingMonitorCategoryEnum.TASKD, new SettingMonitorEnum[][] {
            { SettingMonitorEnum.TASK_QUEUE, SettingMonitorEnum.TASK_QUEUE_FAILED, null },
            { SettingMonitorEnum.TASK_QUEUE_CRIT, SettingMonitorEnum.TASK_QUEUE_CRIT_FAILED, null },
            { SettingMonitorEnum.TASK_QUEUE_CRIT_LAG, SettingMonitorEnum.TASK_QUEUE_TOTAL_LAG, null }
        });
        // update this part when changed monitor settings structure
        staticSettingMap.put(SettingMonitorCategoryEnum.WEB, new SettingMonitorEnum[][] {
            { SettingMonitorEnum.APACHE_THREADS, SettingMonitorEnum.TOMCAT_THREADS, SettingMonitorEnum.TIME_OF_WL_PAGE_DOWNLOAD },
        });

        idStatMap = new HashMap<>();


        /*
         All static monitor stats are listed in this map.
         Of the dynamic stats, the iostat stats of the locally mounted file systems are added below.
        */
        for (final SettingMonitorEnum statEnum : SettingMonitorEnum.values()) {
            // The message key is built from the constant name, so a constant CPU_USAGE reads key
            // MELVILOR_SRVINFO_MONITOR_CPU_USAGE.
            final String localizedLabel = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_" + statEnum.name());

            // Keyed by getId(), which need not match name(); the colored value ids become the data
            // columns of a multi-colour stat.
            idStatMap.put(statEnum.getId(), new MonitorStat(statEnum.getId(), statEnum.getColoredValueIdArray(), localizedLabel));
        }

        // add iostat stats to map
        final Map<String, String> dfMountedMap = getMountedFileSystemMap();

        for (final Map.Entry<String, String> mountedFsEntry : dfMountedMap.entrySet()) {
            final String fs = mountedFsEntry.getValue();

            // The label is the device name followed by the localized utilization text, for example
            // "/dev/sdb1 " plus that text.
            final String localizedLabel = fs + " " + LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL");

            // Derived the same way as in buildDynamicSettingMap, so that page checkbox ids and
            // idStatMap keys agree.
            final String diskBaseId = MonitorIostatGroup.toBaseId(fs);

            // With no side ids, getPostProcessor looks up the base id itself for this stat.
            final MonitorStat stat = new MonitorStat(diskBaseId, null, localizedLabel);
            idStatMap.put(diskBaseId, stat);
        }
    }

    /**
     * On a nonzero exit code this only logs, then still returns whatever output was captured. With
     * -P, df prints the POSIX format, so each file system stays on one line.
     */
    public static String runDF() {
        final List<String> paramList = new ArrayList<>();
        String dfCommand = "df";
        paramList.add(dfCommand);
        paramList.add("-P"); // get minimum output


        RunCommandResult res  = Helper.runCommandEx(paramList.toArray(new String[paramList.size()]), null);
        if (res.getExitCode() != 0) {
            Helper.ERRORLOG(LOGID, dfCommand + " -P command exited with exitcode=" + res.getExitCode() +
                    " and error '" + res.getError() + "'");
        }

        return res.getOutput();
    }

    /**
     * Returns the mount points listed in VAR/disk_info: each line starting with FS= contributes
     * the rest of the line, so "FS=/data" adds "/data". A missing file gives an empty set, which
     * in turn leaves getMountedFileSystemMap empty.
     */
    public static Set<String> getMountedPartitions() {
        final Set<String> result = new HashSet<>();
        final String diskInfo = IMEnvBase.getEnv("VAR") + "/disk_info";
        final String diskInfoFile = Helper.readTextFile(diskInfo);

        if (diskInfoFile == null) {
            Helper.ERRORLOG("There is no " + diskInfo + " file");

            return result;
        }

        final StringTokenizer lines = new StringTokenizer(diskInfoFile, "\n");
        while (lines.hasMoreTokens()) {
            final String line = lines.nextToken();
            if (line.startsWith("FS=")) {
                // Offset 3 drops the "FS=" prefix.
                final String fs = line.substring(3);
                result.add(fs);
            }
        }

        return result;
    }

    /**
     * Result Map key = mounted directory; value = file system
     */
    public static Map<String, String> getMountedFileSystemMap() {
        final String output = runDF();
        final Set<String> partitions = getMountedPartitions();

        final StringTokenizer lines = new StringTokenizer(output, "\n");
        final Map<String, String> dfMap = new HashMap<>();

        // The first df line is the column header, so it is dropped before parsing.
        if (lines.hasMoreTokens()) {
            lines.nextToken();
        }

        while (lines.hasMoreTokens()) {
            final String line = lines.nextToken();
            // Whitespace runs split the line, which puts the device at index 0 and the mount point
            // at index 5.
            final String[] values = line.split("\\s+");

            if (values == null) {
                Helper.ERRORLOG(LOGID, "Empty line in df command output!");
                continue;
            }

            // df line example
            // /dev/mapper/vg-root 34891172 23056896   9970356  70% /
            if (values.length < 6) {
                Helper.ERRORLOG(LOGID, "Invalid line in df command output: too short line: " + Arrays.toString(values));
                continue;
            }

            // If two lines share a mount point, the later line's device overwrites the earlier
            // one.
            if (partitions.contains(values[5])) {
                Helper.DEBUG(LOGID, "getMountedFileSystemMap: add " + values[5] + "-" + values[0]);
                dfMap.put(values[5], values[0]);
            }

        }

        return dfMap;
    }

    /**
     * Builds a Properties map from value id to post-processor name. Each
     * TOOLS_HOME/stat/post_<name>.sh is run with -p, and every output line is mapped to <name>.
     * For example, post_cpu.sh printing "load1\nload5" maps both ids to "cpu". When two scripts
     * list the same id, the one read later wins, and directory listing order is not fixed. If no
     * stream is opened, the result is empty and every stat counts as unavailable.
     */
    public static Properties getPostProcessors() {
        Helper.DEBUG(LOGID, "calling getPostProcessors");
        final Properties pp = new Properties();
        final String dir = IMEnvBase.getEnv("TOOLS_HOME") + "/stat";
        String pn;

        try (   DirectoryStream<Path> ds = Helper.getDirectoryStream(dir)  ) {

            if ( ds != null ) {
                for (final Path path : ds) {
                    final Path fileNamePath = path.getFileName();
                    if (fileNamePath == null) {
                        continue;
                    }

                    final String fn = fileNamePath.toString();
                    if (!fn.startsWith("post_") || !fn.endsWith(".sh")) {
                        continue;
                    }

                    pn = path.toString();
                    final String[] cmd = { pn, "-p" };
                    // The script's stdout is split into lines, one value id per line.
                    final String pr = Helper.runCommand(cmd, null);

                    final String[] prps = pr.split("\n");
                    for (int j = 0; j < prps.length; j++) {
                        // Offsets 5 and length-3 strip "post_" and ".sh", so post_cpu.sh yields
                        // "cpu".
                        pp.setProperty(prps[j], fn.substring(5, fn.length() - 3));
                    }
                }
            }   // ds != null

        } catch (final IOException e) {
        }


        return pp;
    }

    /**
     * Resolves the enum to its id and colored ids and delegates.
     */
    public static String getPostProcessor(final Properties postProcessors, final SettingMonitorEnum settingEnum) {
        return getPostProcessor(postProcessors, settingEnum.getId(), settingEnum.getColoredValueIdArray());
    }

    /**
     * @param postProcessors
     * @param baseId
     * @param sideIdArray - it may be iostat stat or other multicolored stat. If it is not null, first element of this sideIdArray will be taken
     * @return
     */
    public static String getPostProcessor(
            final Properties postProcessors,
            final String baseId,
            final String[] sideIdArray
    ) {
        // When side ids exist, only the first side id is looked up, and neither the base id nor
        // the other side ids are consulted. For example, side ids {a,b} with property a=cpu give
        // "cpu" even if the base id has no entry. Without side ids, the base id is looked up. A
        // null result is logged at debug level only.
        String valueId = baseId; // by default it will be baseId
        String postprocessor = null;

        if (sideIdArray != null && sideIdArray.length > 0) {
            valueId = sideIdArray[0];

            postprocessor = postProcessors.getProperty(valueId);
            if (postprocessor == null) {
                Helper.DEBUG(LOGID, "getPostProcessor for coloredValueId '" + valueId + "' --> NULL");
            }
        } else {
            postprocessor = postProcessors.getProperty(valueId);

            if (postprocessor == null) {
                Helper.DEBUG(LOGID, "getPostProcessor for baseValueId '" + valueId + "' --> NULL");
            }
        }

        return postprocessor;
    }

    /**
     * A stat is available exactly when some post-processor claims it; buildTableSettings uses this
     * to make a checkbox read-only.
     */
    public static boolean isStatAvailable(final Properties postProcessors, final SettingMonitorEnum settingEnum) {
        return getPostProcessor(postProcessors, settingEnum) != null;
    }

    public static boolean isStatAvailable(
            final Properties postProcessors,
            final String baseId,
            final String[] sideIdArray
    ) {
        return getPostProcessor(postProcessors, baseId, sideIdArray) != null;
    }

    /**
     * Builds one server's dynamic groups: a single iostat group under SYSTEM with one stat per
     * mounted file system in that server's page params. The result always holds the SYSTEM entry,
     * even when the group is empty.
     */
    private static EnumMap<SettingMonitorCategoryEnum, List<DynamicMonitorStatGroup>> buildDynamicSettingMap(
            final MonitorPageParams monitorPageParams
    ) {
        final EnumMap<SettingMonitorCategoryEnum, List<DynamicMonitorStatGroup>> dynamicSettingMap
                = new EnumMap<>(SettingMonitorCategoryEnum.class);

        // update this part when add any dynamic stats
        final List<DynamicMonitorStatGroup> dynStatGroupList = new ArrayList<>();

        // Comes from the server's page params rather than local df, so a foreign host's disks can
        // differ from the disk ids registered in idStatMap at class load.
        final Map<String, String> dfMountedMap = monitorPageParams.getMountedFileSystemMap();

        final DynamicMonitorStatGroup diskUsageGroup = new MonitorIostatGroup();

        for (final Map.Entry<String, String> mountedFsEntry : dfMountedMap.entrySet()) {
            final String fs = mountedFsEntry.getValue();

            // The label key comes from the group here, while the static initializer uses a fixed
            // key for the same kind of stat.
            final String localizedLabel = fs + " " + LocalizedMessage.getSimpleMessage(diskUsageGroup.getLocalizedLabelKey());

            final String diskBaseId = MonitorIostatGroup.toBaseId(fs);

            final MonitorStat stat = new MonitorStat(diskBaseId, null, localizedLabel);
            diskUsageGroup.addStat(stat);

            Helper.DEBUG(LOGID, "buildDynamicSettingMap: added " + stat.toString());
        }

        dynStatGroupList.add(diskUsageGroup);

        dynamicSettingMap.put(SettingMonitorCategoryEnum.SYSTEM, dynStatGroupList);

        return dynamicSettingMap;
    }



    /**
     * Works in three passes: dynamic groups for each server, then the visible ids for each server
     * from its roles, then one grid per server keyed by the same server id as the input.
     */
    public static Map<String, SettingType[][]> buildTableSettings(
            final Map<String, MonitorPageParams> pageParamsByServer
    ) {
        final Map<String, EnumMap<SettingMonitorCategoryEnum, List<DynamicMonitorStatGroup>>> dynamicSettingMapByServer = new HashMap<>();

        for (final Map.Entry<String, MonitorPageParams> pageParamEntry : pageParamsByServer.entrySet()) {
            dynamicSettingMapByServer.put(pageParamEntry.getKey(), buildDynamicSettingMap(pageParamEntry.getValue()));
        }

        // Visible sets are keyed by the local and foreign hosts of ServerRole, not by the input
        // keys, so a server id present only in pageParamsByServer gets null from this map.
        final Map<String, Set<String>> visibleStatsByServer = getVisibleStats(pageParamsByServer, dynamicSettingMapByServer);

        final Map<String, SettingType[][]> settingTableEnabledMap = new HashMap<>();

        for (final Map.Entry<String, MonitorPageParams> pageParamEntry : pageParamsByServer.entrySet()) {
            settingTableEnabledMap.put(
                    pageParamEntry.getKey(),
                    SettingMonitorToolbox.buildTableSettings(
                            pageParamEntry.getValue(),
                            dynamicSettingMapByServer.get(pageParamEntry.getKey()),
                            visibleStatsByServer.get(pageParamEntry.getKey())
                    )
            );
        }

        return settingTableEnabledMap;
    }

    /**
     * Walks categories in enum order, emitting the static rows and then the dynamic rows of each
     * category. A static row is kept only if at least one of its ids is in the visible set. A
     * checkbox is read-only when that server's post-processors do not claim the stat.
     */
    public static SettingType[][] buildTableSettings(
            final MonitorPageParams pageParams,
            final EnumMap<SettingMonitorCategoryEnum, List<DynamicMonitorStatGroup>> dynamicSettingsMap,
            final Set<String> visibleStatsByServerRoles
    ) {
        final List<SettingType[]> result = new ArrayList<>();
        SettingType[] row;

        for (final SettingMonitorCategoryEnum category : SettingMonitorCategoryEnum.values()) {
            final SettingMonitorEnum[][] settingTable = staticSettingMap.get(category);

            if (settingTable != null) {
                for (int i = 0; i < settingTable.length; i++) {
                    // Reset for every static row; a row with no visible id is dropped, though its
                    // cells are still built.
                    boolean relevantRow = false; // usually, only relevant rows are visible

                    row = new SettingType[settingTable[i].length];
                    for (int j = 0; j < settingTable[i].length; j++) {
                        // A null slot becomes an empty key-value label so that the row keeps its
                        // column positions.
                        if (settingTable[i][j] == null) {
                            final SettingKeyValueLabel label = new SettingKeyValueLabel("");
                            label.setValue("");
                            row[j] = label;

                        } else {
                            final String baseId = settingTable[i][j].getId();
                            if (visibleStatsByServerRoles.contains(baseId)) {
                                relevantRow = true; // there is at least one relevant element of this row
                            }

                            final SettingCheckBox scb = new SettingCheckBox(baseId);
                            final MonitorStat stat = idStatMap.get(baseId);

                            // With no MonitorStat, the cell stays null in the row;
                            // getSelectedStats skips null cells.
                            if (stat == null) {
                                Helper.ERRORLOG(LOGID, "MonitorStat for baseID '" + baseId + "' was not found!");
                            } else {
                                scb.setLocalizedLabel(stat.getLocalizedLabel());
                                scb.setReadOnly(!isStatAvailable(pageParams.getPostprocessors(), settingTable[i][j]));
                                row[j] = scb;
                            }
                        }
                    }

                    if (relevantRow) {
                        result.add(row);
                    }

                } // for settingTable

                // Dynamic groups are reached only for categories that also have a static table,
                // since this lookup sits inside the settingTable check.
                final List<DynamicMonitorStatGroup> dynamicSettingList = dynamicSettingsMap.get(category);

                if (dynamicSettingList != null) {
                    for (final DynamicMonitorStatGroup dynSettingGroup : dynamicSettingList) {
                        // Dynamic stats flow across rows of COLUMN_NUMBER cells: with 4 stats, the
                        // first row holds 3 and the second holds 1 plus 2 blank labels; with 7
                        // stats, the rows hold 3, 3, and 1 plus 2 blanks.
                        row = new SettingType[COLUMN_NUMBER];
                        int counter = 0;
                        boolean relevantRow = false; // usually, only relevant rows are visible

                        for (final MonitorStat dynStat : dynSettingGroup.getStatList()) {
                            // The full row is flushed only when the next stat arrives, and it is
                            // added here without the relevantRow check; a row holding exactly the
                            // last stats is added after the loop.
                            if (counter >= COLUMN_NUMBER) {
                                result.add(row);
                                row = new SettingType[COLUMN_NUMBER];
                                counter = 0;
                                relevantRow = false; // begin new row
                            }

                            // A stat with no base id becomes a blank cell and does not make its
                            // row relevant.
                            if (dynStat.getBaseId() == null) {
                                final SettingKeyValueLabel label = new SettingKeyValueLabel("");
                                label.setValue("");
                                row[counter] = label;

                            } else {
                                final SettingCheckBox scb = new SettingCheckBox(dynStat.getBaseId());
                                scb.setLocalizedLabel(dynStat.getLocalizedLabel());
                                scb.setReadOnly(!isStatAvailable(pageParams.getPostprocessors(), dynStat.getBaseId(), dynStat.getSideIdArray()));
                                row[counter] = scb;

                                // For dynamic rows, any stat with an id makes the row relevant;
                                // the visible set is not consulted here.
                                relevantRow = true;
                            }

                            counter++;
                        } // dynamic stats

                        // Pads the cells after the last stat; for an empty group, counter stays 0,
                        // the row is all blanks and relevantRow stays false, so nothing is added.
                        for (int i = counter; i < COLUMN_NUMBER; i++) {
                            final SettingKeyValueLabel label = new SettingKeyValueLabel("");
                            label.setValue("");
                            row[i] = label;
                        }

                        if (relevantRow) {
                            result.add(row);
                        }
                    }
                }
            }
        }

        return result.toArray(new SettingType[0][]);
    }

    /**
     * @param hostId - not used
     * @param settingTable - selected CheckBoxes here
     * @return
     */
    public static List<String> getSelectedStats(final String hostId, final SettingType[][] settingTable) {
        // Collects the ids of ticked checkboxes in row-major order, skipping labels and null
        // cells; createStats processes stats in this order.
        final List<String> statList = new ArrayList<>();
        SettingCheckBox scb;

        for (int i = 0; i < settingTable.length; i++) {
            for (int j = 0; j < settingTable[i].length; j++) {
                // instanceof already yields false for null, so ids are read only from checkbox
                // cells.
                if (settingTable[i][j] != null && settingTable[i][j] instanceof SettingCheckBox) {
                    scb = (SettingCheckBox)settingTable[i][j];

                    if (scb.getValue()) {
                        statList.add(scb.getId());
                    }
                }
            }
        }

        return statList;
    }

    /**
     * Temp directory under the web document root
     * @return
     */
    private static Path getDocTmp() {
        // Files here are the ones served under the "/tmp/" URLs that createStats builds.
        return Paths.get(IMEnvBase.getEnv("DOCUMENT_ROOT")).resolve("tmp");
    }

    /**
     * Shared directory for storing data collected by different servers
     * @return
     */
    private static Path getSharedTmp() {
        // Directory that createStats copies into and copyFromShared copies out of.
        return Paths.get(IMEnvBase.getEnv("SHARED_TMP"));
    }

    private static String getLocalStatFileName(
            final String baseId, // baseId or one of the colorId basis for multicolor statId
            final String dateString,
            final String fileExtension
    ) {
        // For example, baseId "load1", date string D and extension "gif" give "load1-D.gif".
        return baseId + "-" + dateString + "." + fileExtension;
    }

    private static String getSharedStatFileName(final String hostId, final String localFileName) {
        // For example, host "h1" and "load1-D.gif" give "h1_load1-D.gif".
        return hostId + "_" + localFileName;
    }


    private static void createCsvFile(
            final String baseId, // baseId or one of the colorId basis for multicolor statId
            final String statDateString,
            final String postprocessor,
            final String[] dataArray
    ) {
        // Runs makegraph0.sh with -c, the date, the post-processor and the data ids; its stdout
        // becomes the CSV content.
        final List<String> params = new Vector<>();
        params.add(IMEnvBase.getEnv("TOOLS_HOME") + "/stat/makegraph0.sh");
        params.add("-c");
        params.add("-d");
        params.add(statDateString);

        params.add("-p");
        params.add(postprocessor);

        for (int i = 0; i < dataArray.length; i++) {
            params.add(dataArray[i]);
        }

        final String[] cmd = params.toArray(new String[params.size()]);
        final String content = Helper.runCommand(cmd, null);
        // The temp name is the final name with a random UUID appended, so concurrent calls for the
        // same stat and date write separate files; the final name appears only after the content
        // has been written.
        final String tempFileName = getLocalStatFileName(baseId, statDateString, "csv") + UUID.randomUUID().toString();
        final String fileName = getLocalStatFileName(baseId, statDateString, "csv");
        final Path docTmpPath = getDocTmp();

        try {
            Files.writeString(
                    docTmpPath.resolve(tempFileName),
                    content,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE
            );

            // A failed rename is turned into an IOException so that it is logged through the same
            // catch; no exception leaves this method.
            if ( ! Helper.renameToNotThrowsException(
                    docTmpPath.resolve(tempFileName).toFile(),
                    docTmpPath.resolve(fileName).toFile()
            ) ) {
                throw new IOException("Failed to rename csv temp file '"
                        + tempFileName + "' to '" + fileName + "'.");
            }
        } catch (final IOException e) {
            Helper.defaultCatch(e);
        }
    }

    /**
     * Create stats and return list with values
     * @param hostId - used as prefix of the file names in the shared directory to avoid conflicts between hosts
     * @param selectedStats
     * @param statDateString
     * @param reload
     * @return
     */
    public static List<MonitorGraphData> createStats(
            final String hostId,
            final List<String> selectedStats,
            final String statDateString,
            final boolean reload
    ) {
        Helper.DEBUG(LOGID, "createStats( hostId=" + hostId +
                ", stats=" + selectedStats +
                ", date=" + statDateString +
                ", reload=" + reload + " )");

        // Post-processors are read again from this host's TOOLS_HOME on every call, so a stat
        // unknown to local scripts is skipped even if the page showed it as available.
        final Properties postProcessors = getPostProcessors();
        final List<MonitorGraphData> result = new ArrayList<>();

        // A stat missing from idStatMap, or one with no post-processor, is logged and skipped, so
        // the result can be shorter than selectedStats.
        for (final String baseId : selectedStats) {
            final MonitorStat stat = idStatMap.get(baseId);

            if (stat == null) {
                Helper.ERRORLOG(LOGID, "MonitorStat for baseID '" + baseId + "' was not found!");
                continue;
            }

            final String[] sideStats = stat.getSideIdArray();
            final String postprocessor = getPostProcessor(postProcessors, baseId, sideStats);

            if (postprocessor == null) {
                Helper.ERRORLOG(LOGID, "No postprocessor found for " + baseId);
                continue;
            }

            // ids of the data columns for the csv file
            final List<String> csvDataList = new ArrayList<>();

            final LinkedList<String> cmd = new LinkedList<>();

            // Graph command: -d date, -f baseId, -p post-processor, an optional -r when reload is
            // set, then the data ids.
            cmd.add(IMEnvBase.getEnv("TOOLS_HOME") + "/stat/makegraph0.sh");
            cmd.add("-d"); cmd.add(statDateString);
            cmd.add("-f"); cmd.add(baseId);
            cmd.add("-p"); cmd.add(postprocessor);
            if (reload) {
                cmd.add("-r");
            }


            // A multi-colour stat passes every side id, and each becomes a CSV column: side ids
            // {a,b} append "a b". A single stat passes its own base id.
            if (sideStats != null && sideStats.length > 0) {
                for (final String coloredId : sideStats) {
                    cmd.add(coloredId);
                    csvDataList.add(coloredId);
                }
            } else { // single stat
                cmd.add(baseId); // baseId will be as colorId here
                csvDataList.add(baseId);
            }

            // The command's stdout is kept unparsed as the max value shown with the graph.
            final String max = Helper.runCommand(cmd.toArray(new String[cmd.size()]), null);

            // The CSV is produced after the graph command, with the same date, post-processor and
            // data ids.
            createCsvFile(baseId, statDateString, postprocessor, csvDataList.toArray(new String[0]));

            final String gifFileName = getLocalStatFileName(baseId, statDateString, "gif");
            final String csvFileName = getLocalStatFileName(baseId, statDateString, "csv");

            // The URLs name the host-prefixed files, which exist in the web temp directory only
            // after copyFromShared has copied them back from the shared directory.
            final String gifUrlText = "/tmp/" + getSharedStatFileName(hostId, gifFileName);
            final String csvUrlText = "/tmp/" + getSharedStatFileName(hostId, csvFileName);

            final MonitorGraphData data = new MonitorGraphData(
                    baseId, stat.getLocalizedLabel(), max, csvUrlText, gifUrlText);

            result.add(data);

            final Path docTmpPath = getDocTmp();
            final Path sharedTmpPath = getSharedTmp();

            // Expects the graph command to have left the gif in the web temp directory; if it is
            // missing, the exception is logged and the loop goes on to the CSV and the next stat.
            // REPLACE_EXISTING overwrites earlier runs for the same host, stat and date.
            try {
                Files.copy(
                        docTmpPath.resolve(gifFileName),
                        sharedTmpPath.resolve(getSharedStatFileName(hostId, gifFileName)),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (final IOException e) {
                Helper.defaultCatch(e);
            }

            try {
                Files.copy(
                        docTmpPath.resolve(csvFileName),
                        sharedTmpPath.resolve(getSharedStatFileName(hostId, csvFileName)),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (final IOException e) {
                Helper.defaultCatch(e);
            }
        }

        return result;
    }

    /**
     * Copies the stat files of the given host from the shared directory to the web temp directory
     * @param hostId
     * @param selectedStats
     * @param statDateString
     */
    public static void copyFromShared(
            final String hostId,
            final List<String> selectedStats,
            final String statDateString
    ) {

        // Mirrors the copies in createStats: the host-prefixed shared file is copied into the web
        // temp directory under the same prefixed name, which is exactly what the returned URLs
        // name. Each copy fails and logs on its own.
        for (final String baseId : selectedStats) {
            final String sharedGifFileName = getSharedStatFileName(hostId, getLocalStatFileName(baseId, statDateString, "gif"));
            final String sharedCsvFileName = getSharedStatFileName(hostId, getLocalStatFileName(baseId, statDateString, "csv"));
            final Path docTmpPath = getDocTmp();
            final Path sharedTmpPath = getSharedTmp();

            try {
                Files.copy(
                        sharedTmpPath.resolve(sharedGifFileName),
                        docTmpPath.resolve(sharedGifFileName),
                        StandardCopyOption.REPLACE_EXISTING
                );
            } catch (final IOException e) {
                Helper.defaultCatch(e);
            }

            try {
                Files.copy(
                        sharedTmpPath.resolve(sharedCsvFileName),
                        docTmpPath.resolve(sharedCsvFileName),
                        StandardCopyOption.REPLACE_EXISTING
                );
            } catch (final IOException e) {
                Helper.defaultCatch(e);
            }

        }
    }

    /**
     * return map keys - server ids; values - viewed server names
     * @return
     */
    public static Map<String, String> getServers() {
        // The local host comes first, then the foreign hosts in ServerRole order, and
        // LinkedHashMap keeps that order; the displayed name is the id itself.
        final Map<String, String> result = new LinkedHashMap<>();
        final HostConfig localHost = ServerRole.getLocalHost();

        result.put(localHost.getId(), localHost.getId());

        for (final HostConfig host : ServerRole.getForeignHosts()) {
            result.put(host.getId(), host.getId());
        }

        return result;
    }

    /**
     * return map keys - date by sample yyyy-mm-dd;
     * values - formatted date by current user locale
     * @return
     */
    public static Map<String, String> getStatDates(final Session session) {
        // Seven entries, today first and then one day back each step. Keys are zero-padded
        // year-month-day, and the month is incremented because Calendar.MONTH starts at 0, so the
        // third month's fifth day gives "-03-05". Calendar.add crosses month and year ends, so day
        // 1 steps back to the previous month's last day.
        final Map<String, String> result = new LinkedHashMap<>();
        final Calendar c = Calendar.getInstance();

        final DecimalFormat df2 = new DecimalFormat("00");
        final IMTypeDt typeDt = new IMTypeDt();

        // fill by the last 7 dates, starting from the current day
        for (int i = 0; i < 7; i++) {
            final String dt = c.get(Calendar.YEAR) + "-" + df2.format(c.get(Calendar.MONTH) + 1)
                    + "-" + df2.format(c.get(Calendar.DAY_OF_MONTH));

            result.put(dt, typeDt.display(session, dt));

            c.add(Calendar.DAY_OF_MONTH, -1);
        }

        return result;
    }

    /**
     * @param roleSet
     * @return set of the ids of the static and dynamic stats which are displayed for the given roles
     */
    private static Set<String> getVisibleStats(
            final Set<Role> roleSet,
            final MonitorPageParams monitorPageParams,
            final EnumMap<SettingMonitorCategoryEnum, List<DynamicMonitorStatGroup>> dynamicSettingMap
    ) {
        // For a null or empty role set the empty result hides every static row of that host.
        final Set<String> result = new HashSet<>();

        if (roleSet == null || roleSet.size() == 0) {
            Helper.ERRORLOG(
                    LOGID,
                    "ERROR: getAvailableStats called with empty roleSet!"
            );

            return result;
        }

        for (final Role role : roleSet) {
            // Roles share categories such as SYSTEM, and the set keeps each id once.
            for (final SettingMonitorCategoryEnum category : SettingMonitorToolbox.roleCategoryMap.get(role)) {
                for (final SettingMonitorEnum stat : category.getStats()) {
                    result.add(stat.getId());
                }

                // Adds the dynamic stat ids of the category for this host.
                final List<DynamicMonitorStatGroup> dynamicSettingList = dynamicSettingMap.get(category);

                if (dynamicSettingList != null) {
                    for (final DynamicMonitorStatGroup group : dynamicSettingList) {
                        for (final MonitorStat stat : group.getStatList()) {
                            result.add(stat.getBaseId());
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * This method used for constructing monitor interface
     *
     * @param pageParamsByServer
     * @param dynamicSettingMapByServer
     * @return
     */
    public static Map<String, Set<String>> getVisibleStats(
            final Map<String, MonitorPageParams> pageParamsByServer,
            final Map<String, EnumMap<SettingMonitorCategoryEnum, List<DynamicMonitorStatGroup>>> dynamicSettingMapByServer
    ) {
        // Keyed by the local host and then the foreign hosts, in that order; page params and
        // dynamic maps are looked up by the same host id.
        final Map<String, Set<String>> result = new LinkedHashMap<>();
        final HostConfig localHost = ServerRole.getLocalHost();

        result.put(
                localHost.getId(),
                getVisibleStats(
                        localHost.getRoleSet(), pageParamsByServer.get(localHost.getId()),
                        dynamicSettingMapByServer.get(localHost.getId())
                )
        );

        for (final HostConfig host : ServerRole.getForeignHosts()) {
            result.put(
                    host.getId(),
                    getVisibleStats(
                            host.getRoleSet(), pageParamsByServer.get(host.getId()),
                            dynamicSettingMapByServer.get(host.getId())
                    )
            );
        }

        return result;
    }
}
