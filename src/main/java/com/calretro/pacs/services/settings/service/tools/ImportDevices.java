/*
 * Imports device definitions from an unpacked backup into the settings store, as a command-line
 * tool whose constructor performs the whole run. After the superclass parses the arguments, the
 * backup processor reports the backup format: V8 backups are read as one XML file per device, and
 * V72 backups are read from an SQL dump plus per-device side files. Each device is either printed
 * (list mode) or persisted, and every persist returns follow-up tasks that are merged into one
 * set. The constructor then optionally prints the imported devices that have services, and runs
 * the automatic follow-up tasks before the confirmed ones.
 */
package com.calretro.pacs.services.settings.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.devices.AutoYesNo;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomConfig;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.TransferSyntax;
import com.calretro.pacs.modules.gwt.descriptors.devices.UnknownDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ViewerDevice;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.jamesmurty.utils.XMLBuilder2;

import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ImportDevices extends AbstractImportExport {

    /**
     * Command-line switch that turns on the listing of imported devices with services; it is
     * matched in processDistinctArgument and shown twice in the usage text.
     */
    private static final String LIST_IMPORTED_SERVICES = "-s";
    /**
     * Reset to false by initDistinctFields and set to true only when the "-s" switch is parsed;
     * both import paths read it to decide whether to collect devices for the final listing.
     */
    protected boolean listImportedServices;
    /**
     * Filled only when listImportedServices is on, with DICOM devices that were persisted and have
     * a non-empty service set, in persist order; the constructor prints it after the import ends.
     */
    protected List<DicomDevice> importedDevicesWithServices;

    /**
     * The whole import runs inside the constructor, so callers only read getExitStatus afterwards;
     * minNumOfArgs is passed to the superclass for its argument check.
     */
    public ImportDevices(String[] args, int minNumOfArgs) {
        super(args, minNumOfArgs, false);
        // In help mode or after an argument error, nothing is imported and no follow-up task runs;
        // only the exit status is reported, in verbose mode.
        if (isHelpModeOrErrorOccurs()) {
            verboseOut("exitstatus: " + getExitStatus());
            return;
        }

        BackupFileProcessor.ProcessType type = backupFileProcessor.processBackupFile();
        Set<ToDo> todo = new HashSet<>();
        switch (type) {
            case V8:
                todo = doV8();
                break;
            case V72:
                todo = doV72();
                break;
            case ERROR:
                System.err.println("error during processing backup file");
                break;
        }


        // The listing is printed even if some persists failed, because devices are only added
        // after a successful persist.
        if (listImportedServices) {

            System.out.println("\n\nimported devices with services:\n");
            printListDeviceHeader();
            for (DicomDevice device : importedDevicesWithServices) {
                printListDeviceDetail(device);
            }
        }

        // Automatic tasks run first, then confirmed tasks; an EPException in one step is printed
        // but does not stop the other step. The restart and cleanup messages print between the two
        // calls, after the automatic step has finished.
        if (!todo.isEmpty()) {

            if (todo.contains(ToDo.RECOLLECTDOTCOM)) {
                System.out.println("Recollecting dotcom...");
            }

            try {
                settings.handleAutomaticTodos(systemEnvelope, todo);
            } catch (EPException e) {
                System.out.println("Error: ");
                printException(e);
            }

            if (todo.contains(ToDo.STORESCPRESTART)) {
                System.out.println("Restarting dicom...");
            }

            if (todo.contains(ToDo.TASKDRESTART)) {
                System.out.println("Restarting taskd...");
            }

            if (todo.contains(ToDo.MULTIHUBCLEANUP)) {
                System.out.println("Cleaning up multihub ...");
            }

            try {
                settings.handleConfirmedTodos(systemEnvelope, todo);
            } catch (EPException e) {
                System.out.println("Error: ");
                printException(e);
            }
        }

    }

    /**
     * At least one argument is required; the process exit code is the exit status the constructor
     * left behind.
     */
    public static void main(String[] args) {
        ImportDevices importDevices = new ImportDevices(args, 1);

        System.exit(importDevices.getExitStatus());

    }

    /**
     * The shared option text is inserted twice: with true inside the synopsis line before the
     * optional "[-s]", and with false before the line that describes "-s".
     */
    @Override
    protected final String getUsageMessage() {
        StringBuilder sbUsageMessage = new StringBuilder();

        sbUsageMessage.append("The import will automatically do recollect dotcom, restart dicom, restart taskd, clean up multihub, if necessary.\n");

        sbUsageMessage.append("Usage:\n")
                .append("importdevices ")
                .append(getCommonUsageMessagePart(true))
                .append(" [")
                .append(LIST_IMPORTED_SERVICES)
                .append("]")
                .append(getCommonUsageMessagePart(false))
                .append(LIST_IMPORTED_SERVICES)
                .append("\t\t\t: list imported devices with services\n");

        return sbUsageMessage.toString();
    }

    /**
     * Resets the state that belongs to this tool only; the list must exist before either import
     * path adds devices to it.
     */
    @Override
    protected void initDistinctFields() {
        listImportedServices = false;
        importedDevicesWithServices = new ArrayList();
    }

    /**
     * Only the exact "-s" switch is accepted and returns TRUE; a null or empty argument, or any
     * other text, prints an error and returns FALSE. optionValue is not used because this switch
     * takes no value.
     */
    @Override
    protected Boolean processDistinctArgument(String arg, String optionValue) {
        if (arg == null || arg.isEmpty()) {
            System.err.println("An arg parameter is blank.");
            return Boolean.FALSE;
        }
        //rest of args for distinct part are constant (without value parameters).
        final String errorMessageFixPart = arg + "\n" + getUsageMessage();

        if (arg.equals(LIST_IMPORTED_SERVICES)) {
            listImportedServices = true;
            return Boolean.TRUE;
        } else {
            System.err.println("Invalid parameter: " + errorMessageFixPart);
            return Boolean.FALSE;
        }
    }

    /**
     * Reads the dump file ed.dmp from the work directory in two passes. The first pass collects
     * services per device and category names per category id. The second pass builds a device from
     * each Target row and uses both maps to do so.
     */
    protected Set<ToDo> doV72() {
        verboseOut("ed.dmp found in " + backupFileProcessor.getFullDirWorkPath() + ". Doing v72...");

        Set<ToDo> todo = new HashSet();
        if (isListDevices) {
            printListDeviceHeader();
        }

        // Without the category map no device can be given a category, so a failure marks the run
        // as failed and returns an empty task set before the dump is opened.
        Map<Integer, DeviceCategoryEntity> mappedCategories;
        try {
            mappedCategories = DevicesToolbox.getCategoriesInMap();
        } catch (DeviceSettingException e) {
            System.err.println("Getting mapped categories is unsuccessful: ");
            printException(e);
            setErrorOccurs();
            return todo;
        }

        BufferedReader reader = null;

        boolean isServiceRow;
        char ch;
        StringBuilder value;
        List<String> servKeys, servValues, catKeys, catValues;

        //read dmp file to collect devservices
        Map<String, Set<DicomService>> services = new HashMap<String, Set<DicomService>>();
        // Category id to category name, filled from Dcdevicecat rows in the first pass; the second
        // pass turns a Target CATEGORYID into a name through this map. A later row with the same
        // id replaces the earlier name.
        Map<String, String> categories = new HashMap<String, String>();
        try {
            reader = new BufferedReader(new FileReader(backupFileProcessor.getFullDirWorkPath() + "/" + "ed.dmp"));
            String line = reader.readLine();
            for (; line != null; line = reader.readLine()) {
                // Only INSERT statements are parsed, and each is expected on a single line with a
                // quoted table name, a column list in parentheses and then the values in
                // parentheses.
                if (line.startsWith("INSERT INTO ")) {
                    try {
                        servKeys = new ArrayList();
                        servValues = new ArrayList();
                        catKeys = new ArrayList();
                        catValues = new ArrayList();

                        isServiceRow = false;
                        int state = 0, pos, index;

                        value = new StringBuilder();
                        // "INSERT INTO " is 12 characters, so index 12 holds the opening quote of
                        // the table name and index 13 its first character; for "INSERT INTO
                        // `DevServ` (", the loop reads "DevServ" and stops at the closing
                        // backquote.
                        pos = 13;
                        ch = line.charAt(pos);
                        while (ch != '`' && ch != '\'') {//read tab name
                            value.append(ch);
                            ch = line.charAt(++pos);
                        }
                        // Steps past the closing quote of the table name, so the search for the
                        // column list starts after it.
                        ++pos;
                        //skipping irrelevant tables
                        if (!("DevServ".equalsIgnoreCase(value.toString()) || "Dcdevicecat".equalsIgnoreCase(value.toString())))
                            continue;

                        // Decides for the whole line whether the parsed names and values go to the
                        // DevServ lists or to the Dcdevicecat lists.
                        isServiceRow = ("DevServ".equalsIgnoreCase(value.toString()));

                        //skip until '('
                        ch = line.charAt(pos);
                        while (ch != '(') {
                            ch = line.charAt(++pos);
                        }
                        ++pos;
                        //read value for field names
                        index = pos;
                        // Single scan over the rest of the line: state 0 collects column names,
                        // and state 1 collects the values of the first row, matched to the names
                        // by position.
                        while (index < line.length()) {
                            ch = line.charAt(index);
                            //skip spaces
                            while (ch == ' ') {
                                ch = line.charAt(++index);
                            }
                            if (ch == '`' || ch == '\'') {//quoted field name or value
                                ++index;
                                ch = line.charAt(index);
                                value = new StringBuilder();
                                // A quote that follows a backslash does not end the token, and the
                                // backslash stays in the value, so 'a\'b' yields a\'b; a backquote
                                // or a single quote ends the token whichever quote opened it.
                                while ((ch != '`' && ch != '\'') || line.charAt(index - 1) == '\\') {//read backquoted part
                                    value.append(ch);
                                    ++index;
                                    ch = line.charAt(index);
                                }
                                if (state == 0) {//the field names
                                    if (isServiceRow)
                                        servKeys.add(value.toString());
                                    else
                                        catKeys.add(value.toString());
                                } else {//field values
                                    if (isServiceRow)
                                        servValues.add(value.toString());
                                    else
                                        catValues.add(value.toString());
                                }
                                ++index;
                                ch = line.charAt(index);
                                // A comma moves on to the next token, and the first ")" while
                                // reading names switches to values; any other character, such as
                                // the ")" that closes the values, falls through to the break
                                // below.
                                if (ch == ',') {//next value
                                    ++index;
                                    continue;
                                } else if (state == 0 && ch == ')') {//end of fieldnames, now values
                                    state = 1;
                                    ++index;
                                    //skip until start of field values
                                    ch = line.charAt(index);
                                    // Skips the text between the column list and the values, such
                                    // as " VALUES ", up to the opening parenthesis.
                                    while (ch != '(') {
                                        ch = line.charAt(++index);
                                    }
                                    ++index;
                                    continue;
                                }
                            } else {
                                // Unquoted tokens such as numbers or NULL start at the current
                                // character and run up to the next comma or closing parenthesis.
                                value = new StringBuilder();
                                value.append(ch);
                                ++index;
                                ch = line.charAt(index);
                                //read unquoted part
                                while (ch != ',' && ch != ')') {
                                    value.append(ch);
                                    ++index;
                                    ch = line.charAt(index);
                                }
                                String raw = value.toString();
                                //check for SQL NULL
                                if (raw.equals("NULL")) {
                                    if (isServiceRow)
                                        servValues.add(null);
                                    else
                                        catValues.add(null);
                                } else {
                                    if (isServiceRow)
                                        servValues.add(raw);
                                    else
                                        catValues.add(raw);
                                }
                                if (ch == ',') {//next value
                                    ++index;
                                    continue;
                                }
                            }
                            //only the first row of the statement is processed
                            break;
                        }
                        // Names and values are paired by their position in the lists; columns
                        // other than the ones in the switches are ignored.
                        String catId = null, catName = null, device = null;
                        DicomService service = null;
                        if (isServiceRow) {
                            for (int i = 0; i < servKeys.size(); ++i) {
                                String key = servKeys.get(i);
                                switch (key) {
                                    case "DEVICE":
                                        device = servValues.get(i);
                                        break;
                                    case "SERVICE":
                                        service = DicomService.getByServiceCode(servValues.get(i));
                                        break;
                                }
                            }
                            // Groups services by device id: rows (A, x) and (A, y) give A -> {x,
                            // y}, and a repeated service for the same device collapses in the set.
                            if (services.containsKey(device))
                                services.get(device).add(service);
                            else {
                                Set<DicomService> serviceSet = new HashSet<DicomService>();
                                serviceSet.add(service);
                                services.put(device, serviceSet);
                            }
                        } else {
                            for (int i = 0; i < catKeys.size(); ++i) {
                                String key = catKeys.get(i);
                                switch (key) {
                                    case "DEVICECATID":
                                        catId = catValues.get(i);
                                        break;
                                    case "DEVICECATNAME":
                                        catName = catValues.get(i);
                                        break;
                                }
                            }
                            categories.put(catId, catName);
                        }
                    } catch (Exception e) {
                        System.out.println("Error during import in line: " + line);
                        printException(e);
                    }
                }

            }
        } catch (IOException e) {
            System.out.println("Error during reading the dmp file: " + backupFileProcessor.getFullDirWorkPath() + "/" + "ed.dmp");
            printException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.out.println("Error during closing the dmp file: " + backupFileProcessor.getFullDirWorkPath() + "/" + "ed.dmp");
                    printException(e);
                }
            }
        }

        //read dmp file to collect devices
        try {
            // A second pass over the same file ensures that the service and category maps are
            // complete before any Target row is turned into a device, wherever those rows appear
            // in the dump.
            reader = new BufferedReader(new FileReader(backupFileProcessor.getFullDirWorkPath() + "/" + "ed.dmp"));
            String line = reader.readLine();
            for (; line != null; line = reader.readLine()) {
                if (line.startsWith("INSERT INTO ")) {
                    try {

                        List<String> targetKeys = new ArrayList<String>();
                        List<String> targetValues = new ArrayList<String>();

                        // Column index of TYPE, set while the names are read, so that the device
                        // class can be chosen before the other columns are applied; if the row has
                        // no TYPE column, get(-1) throws and the generic handler reports the line.
                        int typePos = -1;
                        int state, pos, index;

                        value = new StringBuilder();
                        state = 0;
                        pos = 13;
                        ch = line.charAt(pos);
                        while (ch != '`' && ch != '\'') {//read tab name
                            value.append(ch);
                            ch = line.charAt(++pos);
                        }
                        ++pos;
                        //skipping irrelevant tables
                        if (!("Target".equalsIgnoreCase(value.toString())))
                            continue;

                        //skip until '('
                        ch = line.charAt(pos);
                        while (ch != '(') {
                            ch = line.charAt(++pos);
                        }
                        ++pos;
                        //read value for field names
                        index = pos;
                        while (index < line.length()) {
                            ch = line.charAt(index);
                            //skip spaces
                            while (ch == ' ') {
                                ch = line.charAt(++index);
                            }
                            if (ch == '`' || ch == '\'') {//quoted field name or value
                                ++index;
                                ch = line.charAt(index);
                                value = new StringBuilder();
                                while ((ch != '`' && ch != '\'') || line.charAt(index - 1) == '\\') {//read backquoted part
                                    value.append(ch);
                                    ++index;
                                    ch = line.charAt(index);
                                }
                                if (state == 0) {//the field names
                                    targetKeys.add(value.toString());
                                    // Records where TYPE sits among the column names; the matching
                                    // value sits at the same index in targetValues.
                                    if ("TYPE".equals(value.toString()))
                                        typePos = targetKeys.size() - 1;
                                } else//field values
                                    targetValues.add(value.toString());
                                ++index;
                                ch = line.charAt(index);
                                if (ch == ',') {//next value
                                    ++index;
                                    continue;
                                } else if (state == 0 && ch == ')') {//end of fieldnames, now values
                                    state = 1;
                                    ++index;
                                    //skip until start of field values
                                    ch = line.charAt(index);
                                    while (ch != '(') {
                                        ch = line.charAt(++index);
                                    }
                                    ++index;
                                    continue;
                                }
                            } else {
                                value = new StringBuilder();
                                value.append(ch);
                                ++index;
                                ch = line.charAt(index);
                                //read unquoted part
                                while (ch != ',' && ch != ')') {
                                    value.append(ch);
                                    ++index;
                                    ch = line.charAt(index);
                                }
                                String raw = value.toString();
                                //check for SQL NULL
                                if (raw.equals("NULL"))
                                    targetValues.add(null);
                                else
                                    targetValues.add(raw);
                                if (ch == ',') {//next value
                                    ++index;
                                    continue;
                                }
                            }
                            //only the first row of the statement is processed
                            break;
                        }
                        BaseDevice loadedDevice = null;
                        // The TYPE value selects the class that is built: the DICOM-style types
                        // build a DicomDevice, WEB_SERVICE and VIEWER build a ViewerDevice, and
                        // UNKNOWN builds an UnknownDevice.
                        DeviceType type = DeviceType.getByCodeStr(targetValues.get(typePos));
                        switch (type) {
                            case DICOM:
                            case BACKUP_SOURCE:
                            case BACKUP_TARGET:
                            case MEDIA_PACS:
                            case PARENT:
                            case MEDIA_CREATOR:
                            case CHILD:
                                // Columns are applied in dump order, and any column not named in
                                // the switch is ignored.
                                DicomDevice device = new DicomDevice(type);
                                for (int i = 0; i < targetKeys.size(); ++i) {
                                    String key = targetKeys.get(i);
                                    switch (key) {
                                        case "ID":
                                            // The exclusion check runs as soon as the id is known;
                                            // the thrown ExcludeDeviceException abandons the whole
                                            // row and is reported below as excluded, with no
                                            // persist.
                                            device.setId(targetValues.get(i));
                                            if (excludeDeviceIds.contains(device.getId()))
                                                throw new ExcludeDeviceException(device.getId());
                                            break;
                                        case "HOSTNAME":
                                            device.setHostname(targetValues.get(i));
                                            break;
                                        case "PORT":
                                            // getIntValue turns null or "" into null and "104"
                                            // into 104; text that is not a number throws
                                            // NumberFormatException, which abandons the row
                                            // through the generic handler.
                                            device.setPort(getIntValue(targetValues.get(i)));
                                            break;
                                        case "PROTOCOL":
                                            device.setProtocol(DeviceProtocols.getByCode(targetValues.get(i)));
                                            break;
                                        case "CATEGORYID":
                                            // Two-step lookup: the dump category id goes to a name
                                            // through the first-pass map, then the name goes to a
                                            // category entity through mappedCategories; a
                                            // DeviceCategoryException reaching the handler below
                                            // is reported with the category name and the row is
                                            // skipped.
                                            device.setCategory(Xmlize.getDeviceCategory(mappedCategories, categories.get(targetValues.get(i))));
                                            break;
                                        case "AE":
                                            device.setAeTitle(targetValues.get(i));
                                            break;
                                        case "RECVTO":
                                            device.setRecvTo(getIntValue(targetValues.get(i)));
                                            break;
                                        case "SENDTO":
                                            device.setSendTo(getIntValue(targetValues.get(i)));
                                            break;
                                        case "RESOURCENO":
                                            // Each resource column is stored in the device's
                                            // resource map under its DicomResourceType, with null
                                            // kept for empty or NULL values.
                                            device.getResources().put(DicomResourceType.RESOURCE_NO, getIntValue(targetValues.get(i)));
                                            break;
                                        case "RESOURCEDICOM":
                                            device.getResources().put(DicomResourceType.RESOURCE_DICOM, getIntValue(targetValues.get(i)));
                                            break;
                                        case "RESOURCEHTTP":
                                            device.getResources().put(DicomResourceType.RESOURCE_HTTP, getIntValue(targetValues.get(i)));
                                            break;
                                        case "RESOURCEREG":
                                            device.getResources().put(DicomResourceType.RESOURCE_REG, getIntValue(targetValues.get(i)));
                                            break;
                                        case "RESOURCEDBASEREG":
                                            device.getResources().put(DicomResourceType.RESOURCE_DBREG, getIntValue(targetValues.get(i)));
                                            break;
                                        case "DEVICEQRFILTER":
                                            device.setQRFilter(targetValues.get(i));
                                            break;
                                    }
                                }
                                // Services from the first pass are attached only if the dump
                                // listed any for this id; otherwise the device keeps the service
                                // set it was constructed with.
                                if (services.get(device.getId()) != null)
                                    device.setServices(services.get(device.getId()));
                                //read DicomConfig from <deviceid>.cfg
                                IMProperties cfg = new IMProperties();
                                if (cfg.recRead(backupFileProcessor.getFullDirWorkPath() + "/devices/" + device.getId() + ".cfg")) {
                                    DicomConfig dicomConf = new DicomConfig();
                                    dicomConf.setPreferredTS(TransferSyntax.getBySetting(getStringValue(cfg, "TRANSFER_SYNTAX", null)));
                                    dicomConf.setStorescuFlags(getStringValue(cfg, "STORESCU_FLAG", null));
                                    // getDcBoolValue maps true/YES and false/NO and uses
                                    // DcBool.NULL for anything else, which is then converted with
                                    // toBoolean.
                                    dicomConf.setCaseInsensitive(getDcBoolValue(cfg, "CASE_INSENSITIVE", DeviceConfig.DcBool.NULL).toBoolean());
                                    dicomConf.setEmptyMatching(getDcBoolValue(cfg, "EMPTY_MATCHING", DeviceConfig.DcBool.NULL).toBoolean());
                                    dicomConf.setHardEdit(AutoYesNo.getByString(getStringValue(cfg, "HARD_EDIT", null)));
                                    dicomConf.setTimeZone(getStringValue(cfg, "TIME_ZONE", null));
                                    dicomConf.setRemovePrivateTags(getDcBoolValue(cfg, "REMOVE_PRIVATE_TAGS", DeviceConfig.DcBool.NULL).toBoolean());
                                    // -256 is the marker for a missing or non-numeric value:
                                    // getIntValue returns it as the default, and getIntfromConfInt
                                    // turns it into null, so a missing QUERY_RETRIEVE_LIMIT
                                    // becomes null and "50" becomes 50.
                                    dicomConf.setQueryRetrieveLimit(getIntfromConfInt(getIntValue(cfg, "QUERY_RETRIEVE_LIMIT", -256)));
                                    dicomConf.setSendTimeout(getIntfromConfInt(getIntValue(cfg, "SEND_TIMEOUT", -256)));
                                    dicomConf.setReceiveTimeout(getIntfromConfInt(getIntValue(cfg, "RECEIVE_TIMEOUT", -256)));
                                    dicomConf.setConnectionTimeout(getIntfromConfInt(getIntValue(cfg, "CONNECTION_TIMEOUT", -256)));
                                    dicomConf.setWaitTimeout(getIntValue(cfg, "WAIT_TIMEOUT", -256));
                                    dicomConf.setSendingUpdates(getDcBoolValue(cfg, "SENDING_UPDATES", DeviceConfig.DcBool.NULL).toBoolean());
                                    dicomConf.setPropagateDelete(DeviceConfig.PropagateDeleteFlag.getValueForString(getStringValue(cfg, "PROPAGATE_DELETE", null)).toBoolean());
                                    dicomConf.setKeepAliveBetweenStudies(getDcBoolValue(cfg, "KEEP_ALIVE_BETWEEN_STUDIES", DeviceConfig.DcBool.NULL).toBoolean());
                                    dicomConf.setCdWriter(getDcBoolValue(cfg, "CD_WRITER", DeviceConfig.DcBool.NULL).toBoolean());
                                    dicomConf.setPassJobInfo(getDcBoolValue(cfg, "PASS_JOB_INFO", DeviceConfig.DcBool.NULL).toBoolean());
                                    device.setDicomConf(dicomConf);
                                } else {
                                    verboseOut("Dicom config file not found for device: " + device.getId());
                                }

                                try {
                                    // The SOP class list comes from devices/<id>.lst; a null
                                    // result is reported as a missing file, and an IOException is
                                    // written to the error log without stopping this device's
                                    // import.
                                    device.setSopClasses(DevicesToolbox.readSopClassList(backupFileProcessor.getFullDirWorkPath() + "/devices/" + device.getId() + ".lst", true));
                                    if (device.getSopClasses() == null)
                                        verboseOut("SopClasses file not found for device: " + device.getId());
                                } catch (IOException e) {
                                    Helper.ERRORLOG("Loading SOP class list for " + device.getId() + " failed: " + Helper.throwable2String(e));
                                }

                                // Mapping files are named after the AE title rather than the id; a
                                // missing file is replaced by a one-line header, so AE title CT1
                                // gives "# DICOM mapping for AETITLE 'CT1'" followed by a newline.
                                String fname = backupFileProcessor.getFullDirWorkPath() + "/mappings/" + device.getAeTitle() + ".map";
                                String mapping = Helper.readTextFile(fname);
                                if (mapping == null) {
                                    verboseOut("Drc mapping file not found for device: " + device.getId());
                                    mapping = "# DICOM mapping for AETITLE '" + device.getAeTitle() + "'\n";
                                }
                                device.setDrcMapping(mapping);

                                // The outbound mapping follows the same lookup and the same
                                // fallback header, with the suffix ".out.map".
                                fname = backupFileProcessor.getFullDirWorkPath() + "/mappings/" + device.getAeTitle() + ".out.map";
                                mapping = Helper.readTextFile(fname);
                                if (mapping == null) {
                                    verboseOut("Drc outbound mapping file not found for device: " + device.getId());
                                    mapping = "# DICOM mapping for AETITLE '" + device.getAeTitle() + "'\n";
                                }
                                device.setDrcMappingOut(mapping);
                                //reading configuration file by device id
                                String config = Helper.readTextFile(backupFileProcessor.getFullDirWorkPath() + "/devices/" + device.getId() + "_localIPs.cfg");

                                String host = "";
                                StringBuilder restOfConfig = new StringBuilder(256);
                                if (config != null) {
                                    StringTokenizer ips = new StringTokenizer(config, "\n");
                                    while (ips.hasMoreTokens()) {
                                        String ipline = ips.nextToken().trim();
                                        if (ipline.startsWith("# Host:")) {
                                            host = ipline.substring(8).trim();
                                        } else if (ipline.startsWith("# ServerLocal:")) {
                                            continue;
                                        } else {
                                            restOfConfig.append(ipline + "\n");
                                        }
                                    }
                                }
                                device.setRedirUrl(host);
                                device.setRestOfConfig(restOfConfig.toString());
                                // The redirect protocol is read from a properties file under
                                // devices/ and falls back to "http" when the value is not found.
                                device.setRedirProt(IMProperties.readValueFromFile(backupFileProcessor.getFullDirWorkPath() + "/devices/" + device + ".cfg", "defaultRedirectProtocol", 0, "http"));


                                loadedDevice = device;

                                break;
                            case WEB_SERVICE:
                            case VIEWER:
                                // Viewer devices read fewer columns, and the AE column becomes the
                                // station id instead of an AE title.
                                ViewerDevice device2 = new ViewerDevice();
                                for (int i = 0; i < targetKeys.size(); ++i) {
                                    String key = targetKeys.get(i);
                                    switch (key) {
                                        case "ID":
                                            device2.setId(targetValues.get(i));
                                            if (excludeDeviceIds.contains(device2.getId()))
                                                throw new ExcludeDeviceException(device2.getId());
                                            break;
                                        case "HOSTNAME":
                                            device2.setHostname(targetValues.get(i));
                                            break;
                                        case "PORT":
                                            device2.setPort(getIntValue(targetValues.get(i)));
                                            break;
                                        case "PROTOCOL":
                                            device2.setProtocol(DeviceProtocols.getByCode(targetValues.get(i)));
                                            break;
                                        case "CATEGORYID":
                                            device2.setCategory(Xmlize.getDeviceCategory(mappedCategories, categories.get(targetValues.get(i))));
                                            break;
                                        case "AE":
                                            device2.setStationId(targetValues.get(i));
                                            break;
                                    }
                                }
                                loadedDevice = device2;
                                break;
                            case UNKNOWN:
                                // An unknown device is only printed in list mode; otherwise the
                                // thrown Exception is reported by the generic handler. Either way
                                // loadedDevice stays null, so it is never persisted or printed
                                // through printListDeviceDetail.
                                UnknownDevice device3 = new UnknownDevice();
                                for (int i = 0; i < targetKeys.size(); ++i) {
                                    String key = targetKeys.get(i);
                                    switch (key) {
                                        case "ID":
                                            device3.setId(targetValues.get(i));
                                            if (excludeDeviceIds.contains(device3.getId()))
                                                throw new ExcludeDeviceException(device3.getId());
                                            break;
                                        case "TYPE":
                                            device3.setDeviceType(targetValues.get(i));
                                            break;
                                        case "HOSTNAME":
                                            device3.setHostname(targetValues.get(i));
                                            break;
                                    }
                                }
                                if (isListDevices)
                                    System.out.println(String.format("%1$-24s", device3.getId()) + "\t" + String.format("%1$-24s", device3.getHostname()) + "\t" + device3.getDeviceType());
                                else
                                    throw new Exception("Unknown device is not imported. id: " + device3.getId() + " type: " + device3.getDeviceType());
                                break;
                        }
                        // In list mode, devices are printed only; otherwise persistDevice stores
                        // the device and returns the follow-up tasks, which are merged into the
                        // shared set.
                        if (loadedDevice != null) {
                            if (isListDevices) {
                                printListDeviceDetail(loadedDevice);
                            } else {
                                try {
                                    todo.addAll(settings.persistDevice(systemEnvelope, true, loadedDevice));
                                    if (loadedDevice instanceof DicomDevice) {
                                        try {
                                            // The QR filter is stored separately after the
                                            // persist; if this fails, an error is printed but the
                                            // device still counts as imported.
                                            DicomSrvToolbox.setQRFilter(loadedDevice.getId(), ((DicomDevice) loadedDevice).getQRFilter());
                                        } catch (Exception e) {
                                            //log exception
                                            System.err.print("QR filter not saved to device " + loadedDevice.getId() + ": ");
                                            printException(e);
                                        }
                                    }
                                    verboseOut(loadedDevice.getId() + " is imported");
                                    if (listImportedServices && loadedDevice instanceof DicomDevice) {
                                        DicomDevice dicomDevice = (DicomDevice) loadedDevice;
                                        if (!dicomDevice.getServices().isEmpty())
                                            importedDevicesWithServices.add(dicomDevice);
                                    }
                                } catch (EPException e) {
                                    //continue the import but log the exceptions
                                    System.err.print("Saving device " + loadedDevice.getId() + " was unsuccessful: ");
                                    printException(e);
                                }
                            }
                        }
                    } catch (ExcludeDeviceException e) {
                        verboseOut(e.getDeviceId() + " is excluded");
                    } catch (DeviceCategoryException ex) {
                        System.err.println("Category name not exists: " + ex.getCategoryName());
                    } catch (Exception e) {
                        System.out.println("Error during import in line: " + line);
                        printException(e);
                    }
                }

            }
        } catch (IOException e) {
            System.out.println("Error during reading the dmp file: " + backupFileProcessor.getFullDirWorkPath() + "/" + "ed.dmp");
            printException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.out.println("Error during closing the dmp file: " + backupFileProcessor.getFullDirWorkPath() + "/" + "ed.dmp");
                    printException(e);
                }
            }
        }

        // Work files are cleaned up after both passes, whether or not reading succeeded.
        backupFileProcessor.cleanup(null);

        return todo;
    }

    /**
     * Each file the backup processor returns is parsed as XML, its root device element is turned
     * into a device by Xmlize.readDeviceXmlData using the exclusion set, and the device is then
     * printed or persisted as in the dump path, but with no separate QR filter step.
     */
    protected Set<ToDo> doV8() {
        verboseOut("Doing v8...");

        Set<ToDo> todo = new HashSet();

        if (isListDevices) {
            printListDeviceHeader();
        }

        // Same early exit as the dump path: without the category map, the run is marked failed and
        // nothing is imported.
        Map<Integer, DeviceCategoryEntity> mappedCategories;
        try {
            mappedCategories = DevicesToolbox.getCategoriesInMap();
        } catch (DeviceSettingException e) {
            System.err.println("Getting mapped categories is unsuccessful: ");
            printException(e);
            setErrorOccurs();
            return todo;
        }


        // Files are handled one at a time; a problem with one file is reported and the loop goes
        // on to the next file.
        for (File xml : backupFileProcessor.getAllFiles()) {
            XMLBuilder2 xmlBuilder = XMLBuilder2.parse(xml);
            Element xmlDevice = xmlBuilder.xpathFind("/" + Xmlize.XML_FIELDS.DEVICE.getTagName()).getElement();

            BaseDevice device = null;

            try {
                device = Xmlize.readDeviceXmlData(xmlDevice, mappedCategories, excludeDeviceIds, false);
            } catch (ExcludeDeviceException ex) {
                verboseOut(ex.getDeviceId() + " is excluded");
                continue;
            } catch (DeviceCategoryException ex) {
                System.err.println("Category name not exists: " + ex.getCategoryName());
                continue;
            } catch (Throwable ex) {
                System.err.println("Parsing file is unsuccessful: " + xml.getName());
                printException(ex);
                continue;
            }

            if (isListDevices) {
                printListDeviceDetail(device);
            } else {
                try {
                    // The persist result is merged into the shared task set; a failed persist is
                    // printed and the loop continues with the next file.
                    todo.addAll(settings.persistDevice(systemEnvelope, true, device));
                    verboseOut(device.getId() + " is imported");
                    if (listImportedServices && device instanceof DicomDevice) {
                        DicomDevice dicomDevice = (DicomDevice) device;
                        if (!dicomDevice.getServices().isEmpty())
                            importedDevicesWithServices.add(dicomDevice);
                    }
                } catch (EPException e) {
                    //continue the import but log the exceptions
                    System.err.print("Saving device " + device.getId() + " was unsuccessful: ");
                    printException(e);
                }
            }

        }
        // Work files are cleaned up once all files have been handled.
        backupFileProcessor.cleanup(null);

        return todo;
    }

    /**
     * Returns the property value, or defaultValue if the property is absent.
     */
    private String getStringValue(Properties prp, String name, String defaultValue) {
        return prp.getProperty(name, defaultValue);
    }

    /**
     * Matching is exact and case-sensitive: only "true" or "YES" give TRUE and only "false" or
     * "NO" give FALSE, so "yes", an absent key or any other text gives defaultValue.
     */
    private DeviceConfig.DcBool getDcBoolValue(Properties prp, String name, DeviceConfig.DcBool defaultValue) {
        String value = prp.getProperty(name);
        return ("true".equals(value) || "YES".equals(value)) ? DeviceConfig.DcBool.TRUE : (("false".equals(value) || "NO".equals(value)) ? DeviceConfig.DcBool.FALSE : defaultValue);
    }

    /**
     * An absent property makes parseInt(null) throw, as does text that is not a number, and both
     * cases keep defaultValue; "30" gives 30, while "abc" or no key gives the default, such as
     * -256.
     */
    private int getIntValue(Properties prp, String name, int defaultValue) {
        int res = defaultValue;
        try {
            res = Integer.parseInt(prp.getProperty(name));
        } catch (Throwable e) {
            ;
        }
        return res;
    }

    /**
     * Maps the -256 marker to null and passes every other value through, so 60 gives 60.
     */
    private Integer getIntfromConfInt(int value) {
        return (value == -256 ? null : value);
    }

    /**
     * Null or an empty string gives null, "104" gives 104, and other non-numeric text throws
     * NumberFormatException to the caller.
     */
    private Integer getIntValue(String value) {
        return value == null || value.equals("") ? null : Integer.valueOf(value);
    }
}
