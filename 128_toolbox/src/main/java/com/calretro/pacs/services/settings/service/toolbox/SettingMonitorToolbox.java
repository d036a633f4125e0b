/*
 * Builds the server-monitoring statistics pages of a settings UI and produces their graph and CSV
 * files. A fixed grid of monitor stats becomes a grid of checkboxes, each made read-only when no
 * post-processor script under TOOLS_HOME/stat reports the stat's value id. The checked boxes that
 * the host's roles allow become an EnumSet of selected stats. For each selected stat, createStats
 * runs makegraph0.sh and writes a CSV into DOCUMENT_ROOT/tmp, then copies the gif and CSV to
 * SHARED_TMP under host-prefixed names; copyFromShared brings those prefixed files back into the
 * local document tmp directory. Host ids and the last seven dates feed the selection lists.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.settings.MonitorGraphData;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueLabel;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMonitorCategoryEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMonitorEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.types.date.IMTypeDt;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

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
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public class SettingMonitorToolbox
{
    private static final String LOGID = "MonitorSettingToolbox";
    /**
     * Layout of the monitor grid, with up to three stats per row; a null cell becomes an empty
     * label. buildTableSettings and getSelectedStats both index this array by the same [i][j], so
     * a settings grid passed back in must keep this shape for positions to map to the right stat.
     */
    private static final SettingMonitorEnum[][] SETTINGTABLE = new SettingMonitorEnum[][]
    {
            { SettingMonitorEnum.DICOM_OBJECTS_ACQUIRED, SettingMonitorEnum.DICOM_OBJECTS_FORWARDED, SettingMonitorEnum.DICOM_ASSOCIATIONS },
            { SettingMonitorEnum.OBJECTS_PROCESSED, SettingMonitorEnum.PROCESSING_LATENCY, SettingMonitorEnum.OBJECTS_IN_QUEUE },
            { SettingMonitorEnum.IMAGES_SERVED, SettingMonitorEnum.IMAGES_MAX_THROUGHPUT, null },
            { SettingMonitorEnum.STREAM_TOTAL, SettingMonitorEnum.STREAM_MAX, null },
            { SettingMonitorEnum.STREAM_CLIENTS, SettingMonitorEnum.STREAM_OPS, null },
            { SettingMonitorEnum.PROCESS_LOAD_1M, SettingMonitorEnum.PROCESS_LOAD_5M, SettingMonitorEnum.PROCESS_LOAD_15M },
            { SettingMonitorEnum.NUMBER_OF_SLEEPING_PROC, SettingMonitorEnum.NUMBER_OF_RUNING_PROC, SettingMonitorEnum.NUMBER_OF_ZOMBIE_PROC },
            { SettingMonitorEnum.CPU_USAGE, SettingMonitorEnum.IO_WAIT, SettingMonitorEnum.CPU_IDLE },
            { SettingMonitorEnum.MEMORY_USAGE, SettingMonitorEnum.MEMORY_USAGE_ACT, null },
            { SettingMonitorEnum.DATA_PARTITION_USAGE, SettingMonitorEnum.TMP_PARTITION_USAGE, null },
            { SettingMonitorEnum.IOSTAT_UTIL_SDA, SettingMonitorEnum.IOSTAT_UTIL_SDB, SettingMonitorEnum.IOSTAT_UTIL_SDC },
            { SettingMonitorEnum.REPO_CACHE, SettingMonitorEnum.REPO_DPO_MOVE, SettingMonitorEnum.REPO_DPO_DELETE },
            { SettingMonitorEnum.TIME_OF_SQL_QUERY, SettingMonitorEnum.MYSQL_PROC, null },
            { SettingMonitorEnum.TASK_QUEUE, SettingMonitorEnum.TASK_QUEUE_FAILED, null },
            { SettingMonitorEnum.TASK_QUEUE_CRIT_LAG, SettingMonitorEnum.TASK_QUEUE_TOTAL_LAG, null },
            { SettingMonitorEnum.APACHE_THREADS, SettingMonitorEnum.TOMCAT_THREADS, SettingMonitorEnum.TIME_OF_WL_PAGE_DOWNLOAD }
    };

    /**
     * Runs each post_*.sh script in TOOLS_HOME/stat with -p and reads one value id per output
     * line. Each id is mapped to the script name with "post_" and ".sh" removed, so post_load.sh
     * printing two lines maps both ids to "load". If two scripts report the same id, the one
     * listed later wins, and directory order is not defined. A null stream or an IOException
     * yields an empty or partial result rather than an error.
     */
    public static Properties getPostProcessors()
    {
        Helper.DEBUG(LOGID, "calling " + "getPostProcessors");
        Properties pp = new Properties();
        String dir = IMEnvBase.getEnv("TOOLS_HOME") + "/stat";
        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(dir))
        {
            if (ds != null)
            {
                for (Path path: ds)
                {
                    Path fileNamePath = path.getFileName();
                    if (fileNamePath == null) {
                        continue;
                    }
                    String fn = fileNamePath.toString();
                    if (fn.startsWith("post_") && fn.endsWith(".sh"))
                    {
                        String pn = path.toString();
                        String[] cmd = new String[]
                                {
                                        pn,
                                        "-p"
                                };
                        String pr = Helper.runCommand(cmd, null);
                        String[] prps = pr.split("\n");
                        for (int j=0; j < prps.length; j++)
                        {
                            // substring(5, length-3) cuts the 5-character "post_" prefix and the
                            // 3-character ".sh" suffix.
                            pp.setProperty(prps[j], fn.substring(5, fn.length()-3));
                        }
                    }
                }
            }
        }
        catch ( IOException e )
        {
            // ignore
        }
        return pp;
    }

    /**
     * A stat with colored value ids is looked up only by the first of them; otherwise its base id
     * is the key. A null result means no script serves the stat, and callers treat that as
     * unavailable.
     */
    public static String getPostProcessor(Properties postProcessors, SettingMonitorEnum settingEnum) {
        String baseId = settingEnum.getId();
        String valueId = baseId;
        String postprocessor = null;
        if ( settingEnum.getColoredValueIdArray()!= null && settingEnum.getColoredValueIdArray().length > 0) {
            valueId = settingEnum.getColoredValueIdArray()[0];
            postprocessor = postProcessors.getProperty(valueId);
            if (postprocessor == null) {
                Helper.DEBUG(LOGID, "getPostProcessor for coloredValueId '" + valueId +"' --> NULL");
            }
        } else {
            postprocessor = postProcessors.getProperty(valueId);
            if (postprocessor == null) {
                Helper.DEBUG(LOGID, "getPostProcessor for baseValueId '" + valueId +"' --> NULL");
            }
        }
        return postprocessor;
    }

    public static boolean isStatAvailable(Properties postProcessors, SettingMonitorEnum settingEnum)
    {
        return getPostProcessor(postProcessors, settingEnum) != null;
    }

    /**
     * Turns SETTINGTABLE into UI controls of the same shape. Null cells become blank labels, and
     * every other cell becomes a checkbox whose id is the enum name.
     */
    public static SettingType[][] buildTableSettings(Properties postProcessors)
    {
        // The width comes from the first row, which works because every row has exactly three
        // cells.
        SettingType[][] result = new SettingType[SETTINGTABLE.length][SETTINGTABLE[0].length];
        for ( int i = 0; i < SETTINGTABLE.length; i++ )
        {
            for ( int j = 0; j < SETTINGTABLE[i].length; j++ )
            {
                if ( SETTINGTABLE[i][j] == null )
                {
                    SettingKeyValueLabel label = new SettingKeyValueLabel("");
                    label.setValue("");
                    result[i][j] = label;
                }
                else
                {
                    SettingCheckBox scb = new SettingCheckBox(SETTINGTABLE[i][j].name());
                    // The label key is the fixed prefix plus the enum name, so each stat needs a
                    // matching localized message.
                    scb.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_" + SETTINGTABLE[i][j].name()));
                    // A stat with no post-processor is shown but cannot be toggled.
                    scb.setReadOnly(! isStatAvailable(postProcessors, SETTINGTABLE[i][j]));
                    result[i][j] = scb;
                }
            }
        }
        return result;
    }

    /**
     * Collects the stats whose checkbox is ticked and that the host's roles allow. hostId must be
     * one of the keys from getAvailableStats, or the lookup gives null. Blank-label cells and null
     * cells are skipped.
     */
    public static EnumSet<SettingMonitorEnum> getSelectedStats(String hostId, SettingType[][] settingTable)
    {
        Set<String> availableStats = getAvailableStats().get(hostId);
        EnumSet<SettingMonitorEnum> statSet = EnumSet.noneOf(SettingMonitorEnum.class);
        for ( int i = 0; i < settingTable.length; i++ )
        {
            for ( int j = 0; j < settingTable[i].length; j++ )
            {
                // The instanceof test guards the cast, and the SETTINGTABLE null check skips the
                // blank cells, which have no enum.
                if ( settingTable[i][j] != null && settingTable[i][j] instanceof SettingCheckBox
                        && SETTINGTABLE[i][j] != null
                        && availableStats.contains(SETTINGTABLE[i][j].name()))
                {
                    SettingCheckBox scb = (SettingCheckBox)settingTable[i][j];
                    if ( scb.getValue() )
                    {
                        statSet.add(SETTINGTABLE[i][j]);
                    }
                }
            }
        }
        return statSet;
    }

    private static Path getDocTmp() {
        // Web-visible temp directory where the graph and CSV files are produced and served.
        return Paths.get(IMEnvBase.getEnv("DOCUMENT_ROOT")).resolve("tmp");
    }
    private static Path getSharedTmp() {
        // Directory shared between hosts, used to pass files with host-prefixed names.
        return Paths.get(IMEnvBase.getEnv("SHARED_TMP"));
    }

    /**
     * Example: baseId "x", date string "d" and extension "csv" give "x-d.csv".
     */
    private static String getLocalStatFileName(String baseId, String dateString, String fileExtension) {
        return baseId + "-" + dateString + "." + fileExtension;
    }

    private static String getSharedStatFileName(String hostId, String localFileName) {
        // Example: host "h" and "x-d.csv" give "h_x-d.csv", so files from different hosts cannot
        // collide in the shared directory.
        return hostId + "_" + localFileName;
    }

    /**
     * Runs makegraph0.sh in CSV mode (-c) for the given date and post-processor, and stores its
     * standard output as the stat's CSV in the document tmp directory. Any IOException is handed
     * to the default handler and not rethrown.
     */
    private static void createCsvFile(
            String baseId,
            String statDateString,
            String postprocessor,
            String[] dataArray
    )
    {
        List<String> params = new Vector<String>();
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
        // The content is first written under the final name plus a random UUID, then renamed, so
        // the final file name appears only after the write has finished.
        String tempFileName = getLocalStatFileName(baseId, statDateString, "csv") + UUID.randomUUID().toString();
        String fileName = getLocalStatFileName(baseId, statDateString, "csv");
        Path docTmpPath = getDocTmp();
        try
        {
            Files.writeString( docTmpPath.resolve(tempFileName), content, StandardCharsets.UTF_8, StandardOpenOption.CREATE );
            if ( ! Helper.renameToNotThrowsException( docTmpPath.resolve(tempFileName).toFile(), docTmpPath.resolve(fileName).toFile() ) ) {
                throw new IOException("Failed to rename csv temp file '" + tempFileName + "' to '" + fileName + "'.");
            }
        }
        catch (IOException e)
        {
            Helper.defaultCatch(e);
        }
    }

    /**
     * Produces one MonitorGraphData per selected stat, in enum declaration order. Each stat runs
     * makegraph0.sh, and the command's output becomes the max field. The CSV is then written, and
     * both gif and CSV are copied to the shared directory under the host prefix. Post-processors
     * are re-read from the scripts on every call.
     */
    public static List<MonitorGraphData> createStats
            (
                    String hostId,
                    EnumSet<SettingMonitorEnum> selectedStats,
                    String statDateString,
                    boolean reload
            )
    {
        Helper.DEBUG(LOGID, "createStats( hostId=" + hostId + ", stats=" + selectedStats + ", date=" + statDateString + ", reload=" + reload + " )");
        Properties postProcessors = getPostProcessors();

        List<MonitorGraphData> result = new ArrayList<MonitorGraphData>();
        for (SettingMonitorEnum setting : selectedStats)
        {
            String baseId = setting.getId();
            String postprocessor = getPostProcessor(postProcessors, setting);
            // A stat without a post-processor ends the whole run, so only the stats handled before
            // it are returned.
            if ( postprocessor == null ) {
                Helper.ERRORLOG(LOGID, "No postprocessor found for " + setting.name()+ "(" + baseId + ")");
                return result;
            }
            
            List<String> csvDataList = new ArrayList<String>();
            LinkedList<String> cmd = new LinkedList<String>();
            cmd.add(IMEnvBase.getEnv("TOOLS_HOME") + "/stat/makegraph0.sh");
            cmd.add("-d");
            cmd.add(statDateString);
            cmd.add("-f");
            cmd.add(baseId);
            cmd.add("-p");
            cmd.add(postprocessor);

            if ( reload )
            {
                // -r is added only when a reload is requested.
                cmd.add("-r");
            }

            // Colored value ids, when present, replace the base id both as command arguments and
            // as CSV data columns.
            if ( setting.getColoredValueIdArray() !=null
                    && setting.getColoredValueIdArray().length > 0 )
            {
                for ( String coloredId: setting.getColoredValueIdArray() )
                {
                    cmd.add(coloredId);
                    csvDataList.add(coloredId);
                }
            }
            else
            {
                cmd.add( baseId );
                csvDataList.add(baseId);
            }

            String localizedLabel = LocalizedMessage.getSimpleMessage( "MELVILOR_SRVINFO_MONITOR_" +  setting.name() );

            // The whole standard output of the graph command is kept as the max text shown with
            // the graph.
            String max = Helper.runCommand(cmd.toArray(new String[cmd.size()]), null);

            createCsvFile(baseId, statDateString, postprocessor, csvDataList.toArray(new String[0]));

            String gifFileName = getLocalStatFileName(baseId, statDateString, "gif");
            String csvFileName = getLocalStatFileName(baseId, statDateString, "csv");

            // The URLs use the host-prefixed names, which are the names copyFromShared gives the
            // files in the document tmp directory.
            String gifUrlText = "/tmp/" + getSharedStatFileName(hostId, gifFileName);
            String csvUrlText = "/tmp/" + getSharedStatFileName(hostId, csvFileName);

            MonitorGraphData data = new MonitorGraphData(baseId, localizedLabel, max, csvUrlText, gifUrlText);
            result.add(data);

            Path docTmpPath = getDocTmp();
            Path sharedTmpPath = getSharedTmp();
            // The gif and CSV copies use separate try blocks, so a failure on one does not skip
            // the other; existing shared files are overwritten.
            try {
                Files.copy( docTmpPath.resolve(gifFileName), sharedTmpPath.resolve(getSharedStatFileName(hostId, gifFileName)), StandardCopyOption.REPLACE_EXISTING );
            } catch (IOException e) {
                Helper.defaultCatch(e);
            }
            try {
                Files.copy( docTmpPath.resolve(csvFileName), sharedTmpPath.resolve(getSharedStatFileName(hostId, csvFileName)), StandardCopyOption.REPLACE_EXISTING );
            } catch (IOException e) {
                Helper.defaultCatch(e);
            }
        }
        return result;
    }

    /**
     * Copies each selected stat's host-prefixed gif and CSV from the shared directory into the
     * document tmp directory and keeps the prefix. Each failed copy is logged through the default
     * handler, and the loop carries on.
     */
    public static void copyFromShared(String hostId, EnumSet<SettingMonitorEnum> selectedStats, String statDateString) {
        for (SettingMonitorEnum setting : selectedStats) {
            String baseId = setting.getId();
            String sharedGifFileName = getSharedStatFileName(hostId, getLocalStatFileName(baseId, statDateString, "gif"));
            String sharedCsvFileName = getSharedStatFileName(hostId, getLocalStatFileName(baseId, statDateString, "csv"));
            Path docTmpPath = getDocTmp();
            Path sharedTmpPath = getSharedTmp();
            try {
                Files.copy( sharedTmpPath.resolve(sharedGifFileName), docTmpPath.resolve(sharedGifFileName), StandardCopyOption.REPLACE_EXISTING );
            } catch (IOException e) {
                Helper.defaultCatch(e);
            }
            try {
                Files.copy( sharedTmpPath.resolve(sharedCsvFileName), docTmpPath.resolve(sharedCsvFileName), StandardCopyOption.REPLACE_EXISTING );
            } catch (IOException e) {
                Helper.defaultCatch(e);
            }

        }
    }

    /**
     * Maps each host id to itself, the local host first and then the foreign hosts in their given
     * order; a repeated id keeps its first position.
     */
    public static Map<String, String> getServers()
    {
        Map<String, String> result = new LinkedHashMap<String, String>();
        HostConfig localHost = ServerRole.getLocalHost();
        result.put(localHost.getId(), localHost.getId());
        for ( HostConfig host: ServerRole.getForeignHosts() )
        {
            result.put(host.getId(), host.getId());
        }
        return result;
    }

    /**
     * Returns today and the six days before it, keyed by zero-padded year-month-day text and
     * valued with the session's display form of that date.
     */
    public static Map<String, String> getStatDates(Session session)
    {
        Map<String, String> result = new LinkedHashMap<String, String>();
        Calendar c = Calendar.getInstance();
        DecimalFormat df2 = new DecimalFormat("00");
        IMTypeDt typeDt = new IMTypeDt();

        for ( int i = 0; i < 7; i++ )
        {

            // Calendar months start at 0, hence the +1; for example the ninth day of the third
            // month gives "...-03-09".
            String dt = c.get(Calendar.YEAR) + "-" + df2.format(c.get(Calendar.MONTH) + 1) + "-" + df2.format(c.get(Calendar.DAY_OF_MONTH));

            result.put(dt, typeDt.display(session, dt));
            // Stepping back one day rolls over month and year boundaries.
            c.add(Calendar.DAY_OF_MONTH, -1);
        }

        return result;
    }

    /**
     * Unites the stat categories of every role the host holds, and SYSTEM stats are part of every
     * role. A null or empty role set falls back to SYSTEM stats and logs an error. A role without
     * a case here throws, so each new Role value needs its own case.
     */
    private static Set<String> getAvailableStats(Set<Role> roleSet)
    {
        EnumSet<SettingMonitorEnum> result = EnumSet.noneOf(SettingMonitorEnum.class);
        if ( roleSet == null || roleSet.size() == 0 )
        {
            Collections.addAll(result, SettingMonitorCategoryEnum.SYSTEM.getStats());
            Helper.ERRORLOG(LOGID, "ERROR: getAvailableStats called with empty roleSet!");
        }
        else
        {
            for ( Role role: roleSet )
            {
                switch ( role )
                {
                    case Web:
                        Collections.addAll(result, SettingMonitorCategoryEnum.SYSTEM.getStats());
                        Collections.addAll(result, SettingMonitorCategoryEnum.IMAGES.getStats());
                        Collections.addAll(result, SettingMonitorCategoryEnum.WEB.getStats());
                        break;

                    case Application:
                        Collections.addAll(result, SettingMonitorCategoryEnum.SYSTEM.getStats());
                        Collections.addAll(result, SettingMonitorCategoryEnum.REPO.getStats());
                        Collections.addAll(result, SettingMonitorCategoryEnum.TASKD.getStats());
                        break;

                    case Balancer:
                        Collections.addAll(result, SettingMonitorCategoryEnum.SYSTEM.getStats());
                        break;

                    case Registration:
                        Collections.addAll(result, SettingMonitorCategoryEnum.SYSTEM.getStats());
                        Collections.addAll(result, SettingMonitorCategoryEnum.DICOM.getStats());
                        Collections.addAll(result, SettingMonitorCategoryEnum.TASKD.getStats());
                        break;

                    case Database:
                        Collections.addAll(result, SettingMonitorCategoryEnum.SYSTEM.getStats());
                        Collections.addAll(result, SettingMonitorCategoryEnum.SQL.getStats());
                        break;

                    case Stream:
                        Collections.addAll(result, SettingMonitorCategoryEnum.SYSTEM.getStats());
                        Collections.addAll(result, SettingMonitorCategoryEnum.IMAGES.getStats());
                        break;

                    default:
                        throw new RuntimeException("Unknown role! Add statistics for new role " + role.name());

                }
            }
        }

        // Returned as enum names, because getSelectedStats compares against SETTINGTABLE entries
        // by name().
        Set<String> stringResultSet = new HashSet<String>();
        for ( SettingMonitorEnum monitorEnum: result )
        {
            stringResultSet.add(monitorEnum.name());
        }
        return stringResultSet;
    }

    /**
     * Maps each host id to its allowed stat names, local host first, then the foreign hosts.
     */
    public static Map<String, Set<String>> getAvailableStats()
    {
        Map<String, Set<String>> result = new LinkedHashMap<String, Set<String>>();
        HostConfig localHost = ServerRole.getLocalHost();
        result.put(localHost.getId(), getAvailableStats(localHost.getRoleSet()));
        for ( HostConfig host: ServerRole.getForeignHosts() )
        {
            result.put(host.getId(), getAvailableStats(host.getRoleSet()));
        }
        return result;
    }
}
