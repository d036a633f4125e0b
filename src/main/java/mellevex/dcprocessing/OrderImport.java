package mellevex.dcprocessing;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class OrderImport
{
    public final static int NEW_ORDER = 1;
    public final static int UPDATE_ORDER = 2;
    public final static int CANCEL_ORDER = 3;
    public final static int CREATE_FOR_STUDY = 4;
     
    // Fields used for the modification
    static String FIELDS[] = new String[]
    {
        // Patient Information
        "PAID","PANM","PDOB","PSEX","PADD","PAPH","PHRF", "RPAD","RPPH",
        "PLOC","PHIS",
        //
        // Exam Information
        "SYUI", "ACCN", "MODA","PSAE",
        //
        // Scheduling Information
        "SCHD","SCSD","PRST","STAT","DSCR","PRID","SPSI", "PONR","FONR","REAS", "RQPH","PHPR",
        //
        //Linking Info 
        "CPT4", "ICD9",
        //
        // Hidden fields
        "SYDT"
    };
     
    // Patient Order Identifier
    private static String IDENTIFIER_FIELDS[] = new String[]
    {
        "SYUI","ACCN","PRID","SPSI","PONR","FONR"
    };

    /**
     * field manager used for the column identifications
     */
    static IMFieldManager m_fieldManager =  null;
     
    static
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        m_fieldManager = tb.getIMFieldManager("Dcfields", "Dctypes");
    }
    
    static StringBuffer createCancelMod(Properties orderData)
    {
        StringBuffer mod = new StringBuffer(1024);
        // The cancel mod begins with this sequence header line; after it only the identifier
        // fields present in orderData are written, and other fields are ignored.
        mod.append("-t \"(f215,1044)\" -r SQ\n");
        for (int i = 0; i < IDENTIFIER_FIELDS.length; i++)
        {
            String val = orderData.getProperty(IDENTIFIER_FIELDS[i]);
            if (val != null)
            {
                mod.append(m_fieldManager.createModFileEntry(IDENTIFIER_FIELDS[i], val));
            }
        }
        return mod;
    }
     
    static StringBuffer createNewUpdateMod(Properties orderData)
    {
        StringBuffer mod = new StringBuffer(1024);
        // Every property is written as it is, with no filtering against FIELDS, so the caller
        // controls which columns change.
        for (Enumeration<?> e = orderData.propertyNames(); e.hasMoreElements();)
        {
            String colid = (String) e.nextElement();
            mod.append(m_fieldManager.createModFileEntry(colid, orderData.getProperty(colid)));
        }
        return mod;
    }
   
    public static void checkData(Properties orderData, int control) throws IMException
    {
        String accno = orderData.getProperty("ACCN");
        String study = orderData.getProperty("SYUI");
        
        // At least one identifier is required for every operation
        if ((accno == null || "".equals(accno)) && (study == null || "".equals(study)) )
            throw new IMException("At least one of the " 
                    + m_fieldManager.getHeaderName("ACCN") + " or "
                    + m_fieldManager.getHeaderName("SYUI") + " should not be empty.");

        if (control  == NEW_ORDER) 
        {
            String patientName = orderData.getProperty("PANM");
            String modality = orderData.getProperty("MODI");
            String patientSex = orderData.getProperty("PSEX");
            // The name is canonized as a person name first, so a missing or empty name becomes
            // "^^^^" and is rejected here.
            if ("^^^^".equals(IMType.getTypeFor("PN").canonize(patientName)))
                throw new IMException(m_fieldManager.getHeaderName("PANM") + " should not be empty." );
            // "*" counts as empty for modality and sex, as does an empty string.
            if (null == modality || "".equals(modality) || "*".equals(modality))
                throw new IMException(m_fieldManager.getHeaderName("MODI") + " should not be empty.");
            if (null == patientSex || "".equals(patientSex) || "*".equals(patientSex))
                throw new IMException(m_fieldManager.getHeaderName("PSEX") + " should not be empty." );
        }
        else if (control == UPDATE_ORDER || control == CANCEL_ORDER) ;
        else 
            throw new IMException("Invalid Control ID");
    }
    
    // Invoke the script to add/modify order
    static boolean runProcessOrder(int control, StringBuffer mod, String user, String device)
    {
        String date = Helper.longToDateTime(System.currentTimeMillis());
        // A timestamp plus counter keeps concurrent imports from writing the same temp file. The
        // file is not deleted here.
        final String modFname = IMEnvBase.getEnv("TMP") + "/importordermod." + date + "." + Helper.getCounter();

        Helper.writeTextFile(modFname, mod.toString());

        Vector<String> cmd = new Vector<String>();
        cmd.add(IMEnvBase.getEnv("IFACE_HOME") + "/processorder.sh");
        cmd.add("-f");
        cmd.add(modFname);
        cmd.add("-u");
        cmd.add(user);
        if (device != null)
        {
            cmd.add("-d");
            cmd.add(device);
        }
        // CREATE_FOR_STUDY passes "-n" and "-c"; NEW_ORDER passes only "-c"; update and cancel
        // pass neither.
        if (control == CREATE_FOR_STUDY)
        {
            cmd.add("-n");
            cmd.add("-c");
        }
        else if (control == NEW_ORDER)
            cmd.add("-c");
        Helper.DEBUG("importOrder", "Command: " + cmd.toString());
        RunCommandResult res = Helper.runCommandEx(
                cmd.toArray(new String[0]), null);
        // Only exit code 0 counts as success; script output is not inspected.
        return res.getExitCode() == 0;
    }


    /**
     * Perform the action defined by the parameter 'control'. Than invokes 
     *  the script processorder.sh to perform the operation
     * @param control describes the operation: add new order, update or cancel
     * @param orderData orderData in the form of a Properties. Each property 
     *        represents a field in the orders table. The property key is the 
     *        header id of the entry. 
     * @param user The user that is used for the import.
     * @param device The device that will be attached with the export order.
     * @return true if the script finished successfully
     * @throws IMException
     */
    public static boolean importOrder(int control, Properties orderData, String user, String device)
    throws IMException
    {
        StringBuffer mod = null;
        if (control == CANCEL_ORDER)
            mod = createCancelMod(orderData);
        else
        {
            // A missing STAT defaults to "-80". This writes into the caller's Properties, so the
            // default is also sent in the mod.
            if (orderData.getProperty("STAT") == null)
                orderData.setProperty("STAT", "-80");
            // Only status values starting with "-" are imported; otherwise no script runs and
            // false is returned. checkData is not called here, so callers must validate first.
            if (!orderData.getProperty("STAT").startsWith("-"))
            {
                return false;
            }
            mod = createNewUpdateMod(orderData);
        }
        if (!runProcessOrder(control, mod, user, device))
            return false;
        return true;
    }
    
    /**
     * Creates an order for a study in the order table.
     * @param orderData orderData in the form of a Properties. Each property 
     *        represents a field in the orders table. The property key is the 
     *        header id of the entry.
     * @param user The user that is used for the import.
     * @param device The device that will be attached with the export order.
     * @return true if the script finished successfully
     */
    public static boolean createOrderForStudy(Properties orderData, String user, String device)
    {
        // No STAT default or status check here, unlike importOrder.
        StringBuffer mod = createNewUpdateMod(orderData);
        return runProcessOrder(CREATE_FOR_STUDY, mod, user, device);
    }
}
