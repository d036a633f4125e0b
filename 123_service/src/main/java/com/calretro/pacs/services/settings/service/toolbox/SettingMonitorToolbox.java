/*
 * Builds a grid of monitor checkboxes, reads back which ones are ticked, and turns the ticked
 * stats into graph descriptors by running shell scripts under TOOLS_HOME/stat. getPostProcessors
 * maps each stat value id to the post_*.sh script that claims it, and both buildTableSettings and
 * createStats rebuild that map on every call. A checkbox is editable only when some script claims
 * its stat. getSelectedStats maps ticked cells back to stats by position, so the grid it receives
 * must keep the shape buildTableSettings gave it. getStatDates supplies the date keys that
 * createStats passes on to the graph script.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.settings.MonitorGraphData;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueLabel;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMonitorEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.types.date.IMTypeDt;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SettingMonitorToolbox {
    private static final String LOGID = "MonitorSettingToolbox";

    /**
     * Rows group related stats, and null cells pad a row out to three columns. buildTableSettings
     * sizes every result row by the first row's length, so no row may be longer than the first.
     */
    private static final SettingMonitorEnum[][] SETTINGTABLE = {
        {SettingMonitorEnum.DICOM_OBJECTS_ACQUIRED, SettingMonitorEnum.DICOM_OBJECTS_FORWARDED, null},
        {SettingMonitorEnum.OBJECTS_PROCESSED, SettingMonitorEnum.PROCESSING_LATENCY, SettingMonitorEnum.OBJECTS_IN_QUEUE},
        {SettingMonitorEnum.IMAGES_SERVED, SettingMonitorEnum.IMAGES_MAX_THROUGHPUT, null},
        {SettingMonitorEnum.STREAM_TOTAL, SettingMonitorEnum.STREAM_MAX, null},
        {SettingMonitorEnum.STREAM_CLIENTS, SettingMonitorEnum.STREAM_OPS, null},
        {SettingMonitorEnum.PROCESS_LOAD_1M, SettingMonitorEnum.PROCESS_LOAD_5M, SettingMonitorEnum.PROCESS_LOAD_15M},
        {SettingMonitorEnum.NUMBER_OF_SLEEPING_PROC, SettingMonitorEnum.NUMBER_OF_RUNING_PROC, SettingMonitorEnum.NUMBER_OF_ZOMBIE_PROC},
        {SettingMonitorEnum.CPU_USAGE, SettingMonitorEnum.IO_WAIT, SettingMonitorEnum.CPU_IDLE},
        {SettingMonitorEnum.MEMORY_USAGE, SettingMonitorEnum.MEMORY_USAGE_ACT, null},
        {SettingMonitorEnum.DATA_PARTITION_USAGE, SettingMonitorEnum.TMP_PARTITION_USAGE, null},

        {SettingMonitorEnum.IOSTAT_UTIL_SDA, SettingMonitorEnum.IOSTAT_UTIL_SDB, SettingMonitorEnum.IOSTAT_UTIL_SDC},
        {SettingMonitorEnum.REPO_CACHE, SettingMonitorEnum.REPO_DPO_MOVE, SettingMonitorEnum.REPO_DPO_DELETE},
        {SettingMonitorEnum.TIME_OF_SQL_QUERY, SettingMonitorEnum.TIME_OF_WL_PAGE_DOWNLOAD, null},
        {SettingMonitorEnum.TASK_QUEUE, SettingMonitorEnum.TASK_QUEUE_FAILED, null},
        {SettingMonitorEnum.TASK_QUEUE_CRIT_LAG, SettingMonitorEnum.TASK_QUEUE_TOTAL_LAG, null},
        {SettingMonitorEnum.DICOM_ASSOCIATIONS, null, null},
        {SettingMonitorEnum.APACHE_THREADS, SettingMonitorEnum.TOMCAT_THREADS, SettingMonitorEnum.MYSQL_PROC},
    };

    /**
     * Runs each post_*.sh file with -p and takes each output line as a value id. Its value is the
     * file name stripped of "post_" and ".sh", so post_load.sh yields "load". When two scripts
     * print the same id, the one iterated later wins.
     */
    private static Properties getPostProcessors() {
            Properties pp = new Properties();
            String dir = IMEnvBase.getEnv("TOOLS_HOME") + "/stat";
            // A null stream or an IOException leaves the map empty, which makes every checkbox
            // read-only and makes createStats stop at its first stat.
            try (DirectoryStream<Path> ds = Helper.getDirectoryStream(dir)) {
                    if(ds != null) {
                            for (Path p : ds) {
                                    Path fileNamePath = p.getFileName();
                                    if(fileNamePath == null) continue;
                                    String fn = fileNamePath.toString();
                                    if(fn.startsWith("post_") && fn.endsWith(".sh")) {
                                            String pn = p.toString();
                                            String[] cmd = new String[]{pn, "-p"};
                                            String pr = Helper.runCommand(cmd, null);
                                            String[] prps = pr.split("\n");
                                            for(int j = 0; j < prps.length; j++) {
                                                    pp.setProperty(prps[j], fn.substring(5, fn.length() - 3));
                                                    Helper.DEBUG(LOGID, "property set:" + prps[j] + " to " + fn.substring(5, fn.length() - 3));
                                            }
                                    }
                            }
                    }
            } catch (IOException e) {
                    // an unreadable stat folder simply yields no postprocessors
            }
           return pp;
    }

    /**
     * Stats with coloured value ids are looked up by the first of those ids, and other stats by
     * their own id. The result is null when no script claimed that id.
     */
    public static String getPostProcessor(Properties postProcessors, SettingMonitorEnum settingEnum) {
            String baseId = settingEnum.getId();
            String valueId = baseId;
            String postprocessor = null;
            if (settingEnum.getColoredValueIdArray() != null && settingEnum.getColoredValueIdArray().length > 0) {
                    valueId = settingEnum.getColoredValueIdArray()[0];
                    postprocessor = postProcessors.getProperty(valueId);
             } else {
                     postprocessor = postProcessors.getProperty(valueId);
             }
            return postprocessor;
    }

    public static boolean isStatAvailable(Properties postProcessors, SettingMonitorEnum settingEnum) {
            return getPostProcessor(postProcessors, settingEnum) != null;
    }

    /**
     * Null table cells become empty labels so the grid stays rectangular for the client. Each
     * checkbox is named by its enum constant, and that name also forms the key of its localized
     * label.
     */
    public static SettingType[][] buildTableSettings() {
        Properties postProcessors = getPostProcessors();
        SettingType[][] result = new SettingType[SETTINGTABLE.length][SETTINGTABLE[0].length];
        for (int i = 0; i < SETTINGTABLE.length; i++) {
            for (int j = 0; j < SETTINGTABLE[i].length; j++) {
                if (SETTINGTABLE[i][j] == null) {
                    SettingKeyValueLabel label = new SettingKeyValueLabel("");
                    label.setValue("");
                    result[i][j] = label;
                } else {
                    SettingCheckBox scb = new SettingCheckBox(SETTINGTABLE[i][j].name());
                    scb.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_" + SETTINGTABLE[i][j].name()));
                    // Stats that no postprocessor handles are shown but cannot be ticked.
                    scb.setReadOnly(!isStatAvailable(postProcessors, SETTINGTABLE[i][j]));
                    result[i][j] = scb;
                }
            }
        }
        return result;
    }

    /**
     * Cells are matched to SETTINGTABLE by their row and column. A grid of any other shape can
     * pick the wrong stat or index past the table. Empty label cells fail the instanceof test and
     * are skipped.
     */
    public static EnumSet<SettingMonitorEnum> getSelectedStats(SettingType[][] settingTable) {
        EnumSet<SettingMonitorEnum> statSet = EnumSet.noneOf(SettingMonitorEnum.class);
        for (int i = 0; i < settingTable.length; i++) {
            for (int j = 0; j < settingTable[i].length; j++) {
                if (settingTable[i][j] != null && settingTable[i][j] instanceof SettingCheckBox) {
                    SettingCheckBox scb = ((SettingCheckBox) settingTable[i][j]);
                    if (scb.getValue()) {
                        statSet.add(SETTINGTABLE[i][j]);
                    }
                }
            }
        }
        return statSet;
    }


    /**
     * Stats are visited in EnumSet order, which is the enum's declaration order, not grid order.
     */
    public static List<MonitorGraphData> createStats(EnumSet<SettingMonitorEnum> selectedStats, String statDateString, boolean reload) {
        final Properties postProcessors = getPostProcessors();
        List<MonitorGraphData> result = new ArrayList<>();
        for (SettingMonitorEnum setting : selectedStats) {
            String baseId = setting.getId();
            String postprocessor = getPostProcessor(postProcessors, setting);
            // The first stat without a postprocessor is logged and ends the whole run, so the
            // graphs built before it are returned and the rest are dropped.
            if (postprocessor == null) {
                Helper.ERRORLOG(LOGID, "No postprocessor found for "  + setting.name());
                return result;
            }

            String csvData = "";
            LinkedList<String> cmd = new LinkedList<>();
            // The script is called as makegraph0.sh -d <date> -f <baseId> -p <postprocessor> [-r],
            // followed by the value ids as trailing arguments.
            cmd.add(IMEnvBase.getEnv("TOOLS_HOME") + "/stat/makegraph0.sh");
            cmd.add("-d");
            cmd.add(statDateString);
            cmd.add("-f");
            cmd.add(baseId);
            cmd.add("-p");
            cmd.add(postprocessor);
            // reload only adds the -r flag; nothing else changes here.
            if (reload) {
                cmd.add("-r");
            }

            // Each coloured id becomes both a script argument and a cData query parameter. For ids
            // a and b, csvData ends up as "&cData=a&cData=b". A stat without coloured ids uses its
            // base id once instead.
            if (setting.getColoredValueIdArray() != null && setting.getColoredValueIdArray().length > 0) {
                for (String coloredId : setting.getColoredValueIdArray()) {
                    cmd.add(coloredId);
                    csvData += "&cData=" + coloredId;
                }
            } else {
                cmd.add(baseId);
                csvData += "&cData=" + baseId;
            }

            String localizedLabel = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_" + setting.name());
            // The script's standard output is kept unparsed as the max text of the graph.
            String max = Helper.runCommand(cmd.toArray(new String[cmd.size()]), null);
            // The CSV link repeats the name, date and postprocessor passed to the script, so the
            // JSP receives the same parameters. The GIF link is built from the base id and the
            // date alone.
            String csvUrlText = "/tools/getcsv.jsp?cName=" + baseId + "&cDate=" + statDateString + "&cProc=" + postprocessor + csvData;
            String gifUrlText = "/tmp/" + baseId  + '-' + statDateString + ".gif";
            MonitorGraphData data = new MonitorGraphData(baseId, localizedLabel, max, csvUrlText, gifUrlText);
            result.add(data);
        }
        return result;
    }

    /**
     * Returns today and the six days before it, newest first, which the LinkedHashMap preserves.
     * Each key is year-MM-dd and each value is that date formatted for the session.
     */
    public static Map<String, String> getStatDates(Session session) {
        Map<String, String> result = new LinkedHashMap<>();
        Calendar c = Calendar.getInstance();
        DecimalFormat df2 = new DecimalFormat("00");
        IMTypeDt typeDt = new IMTypeDt();
        for (int i = 0; i < 7; i++) {
            // Calendar months count from zero, hence the +1: MONTH 0 with day 5 gives "-01-05".
            // The "00" format pads single digits.
            String dt = "" + c.get(Calendar.YEAR) + '-' + df2.format(c.get(Calendar.MONTH) + 1) + '-' + df2.format(c.get(Calendar.DAY_OF_MONTH));
            result.put(dt, typeDt.display(session, dt));
            // Subtracting a day through Calendar.add rolls back across month and year boundaries.
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return result;
    }

}
