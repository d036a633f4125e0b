package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.entities.actions.ActionPrintRep;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class DcPrintRep extends DcActionImpl<ActionPrintRep> {
    protected final static boolean DEBUG = true;

    protected static Syslog m_logger = new Syslog("DcPrintRep", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    protected void debug(String msg) {
        m_logger.syslog(7, msg);
    }

    /* printer config string handling */

    /**
     * Map of (printer names, printer options). Filled from the printer config file.
     * */
    private static Map<String, String[]> PRINTERMAP = new HashMap<String, String[]>();
    /**
     * complete array of printer names
     */
    private static String[] PRINTERS;
    /**
     * List of printers in the order read from the config file. Only consistent with PRINTERMAP at the time of reading the config file.
     */
    private static List<String> PRINTERSPRIORITIZED = new ArrayList<String>();

    private static long TIMESTAMP;

    static {
        readPrinterCfg(true);
    }

    /**
     * Use this function in DcPrintRep action configuration to split printer options entered for a printer
     *
     * @param line Printer options to be split, may contain enclosed parameters with spaces in a quoted string.
     * @return An array with the parameters in line split at spaces, quotes are removed.
     */
    private static String[] parseAttribs(String line) {
        if (line == null || line.trim().length() == 0)
            return new String[0];
        line = line.trim();
        List<String> attribs = new ArrayList<String>();
        while (line.length() > 0) {
            int p = line.indexOf(" ");
            if (line.startsWith("\"")) {
                line = line.substring(1);
                p = line.indexOf("\"");
            }
            if (p > 0) {
                attribs.add(line.substring(0, p).trim());
                line = line.substring(p + 1); // +1 in order to skip the separator
            } else { // takes the remaining string
                attribs.add(line.trim());
                line = "";
            }
        }
        return attribs.toArray(new String[0]);
    }

    /**
     * Reads the printer configuration and fills PRINTERMAP, PRINTERSPRIORITIZED and PRINTERS
     *
     * @param initialize if true reloads the cached printer configuration.
     */
    private static void readPrinterCfg(boolean initialize) {
        File printerCfg = new File(IMEnvBase.getEnv("CONF") + "/lpprinter.cfg");
        if (printerCfg.exists()) {
            if (initialize || TIMESTAMP != printerCfg.lastModified()) {
                PRINTERMAP.clear();
                PRINTERSPRIORITIZED.clear();
                TIMESTAMP = printerCfg.lastModified();
                // read printer config
                BufferedReader reader;
                try {
                    reader = new BufferedReader(new FileReader(printerCfg));
                    String line = reader.readLine();
                    while (line != null) {
                        if (line.startsWith("#")) {
                            line = reader.readLine();
                            continue;
                        }
                        int p = line.indexOf("=");
                        if (p < 0) {
                            line = reader.readLine();
                            continue;
                        }
                        String name = line.substring(0, p).trim();
                        line = line.substring(p + 1).trim();
                        PRINTERMAP.put(name, parseAttribs(line));
                        PRINTERSPRIORITIZED.add(name);
                        line = reader.readLine();
                    }
                    reader.close();
                } catch (FileNotFoundException e) {
                    // Ignore the exception, it is caught already by the exists condition
                } catch (IOException e) {
                    // ignored, keeps whatever has been read so far
                }
                PRINTERS = PRINTERMAP.keySet().toArray(new String[0]);
                Arrays.sort(PRINTERS);
            }
        } else {
            PRINTERMAP.clear();
            PRINTERS = new String[0];
        }
    }

    /**
     * Returns the configured printer names, sorted.
     *
     * @return the list of printers (not prioritized)
     */
    public static String[] getPrinters() {
        readPrinterCfg(false);
        return PRINTERS;
    }

    public static List<String> getPrintersPrioritized() {
        readPrinterCfg(false);
        return PRINTERSPRIORITIZED;
    }

    public static String[] getPrinterOps(String printer) {
        if (printer != null) {
            readPrinterCfg(false);
            if (PRINTERMAP.containsKey(printer))
                return PRINTERMAP.get(printer);
        }
        return new String[0];
    }

    /**
     * Returns the extension of this action type.
     *
     * @return action type extension
     */
    @Override
    public String getExtension() {
        return "print";
    }

    /*
    * Prints the study on each configured printer, or once without printer options if none is configured.
    */
    @Override
    public RunResult runAction1(Session session, String study) throws IOException {
        logging(session, study);
        String printers = action.getSpecPart().getPrinters();
        if (printers == null)
            return runAction1(session, study, null) ? RunResult.OK : RunResult.FAIL;

        RunResult runRes = RunResult.OK;
        StringTokenizer st = new StringTokenizer(printers, "\n");
        while (st.hasMoreTokens()) {
            if (!runAction1(session, study, st.nextToken()))
                runRes = RunResult.FAIL;
        }
        return runRes;
    }

    /**
     * Run print action for single study on the given printer.
     */
    private boolean runAction1(Session session, String study, String printer) throws IOException {
        String[] extraPars = new String[0];
        if (printer != null)
            extraPars = getPrinterOps(printer);

        String imgSize = action.getSpecPart().isPrintImages() ? "" : "None";

        List<String> cmd = new Vector<String>();
        cmd.add(IMEnvBase.getEnv("CASES_HOME") + "/printrep.sh");
        cmd.add("-u");
        cmd.add(action.getListOwner());
        if (imgSize != null) {
            cmd.add("-c");
            cmd.add("cSize=" + imgSize);
        }
        cmd.add(study);

        cmd.addAll(Arrays.asList(extraPars));
        debug("runAction1: command is " + Helper.toString(cmd));
        Helper.runCommand(cmd.toArray(new String[cmd.size()]));
        return true;
    }

    @Override
    public void setList(String user, String listid) throws EPException {
        this.action = ActionDbToolbox.loadAction(actionType, user, listid);
        if (this.action == null) {
            this.action = createEmptyAction();
            this.action.getCommonPart().setListName(listid);
            this.action.getCommonPart().setListOwner(user);
        }
    }

    @Override
    protected ActionPrintRep createEmptyAction() {
        return new ActionPrintRep();
    }

    @Override
    protected ActionType createActionType() {
        return ActionType.PRINT_REP;
    }

}
