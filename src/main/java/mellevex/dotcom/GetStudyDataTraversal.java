package mellevex.dotcom;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.rmisubstitute.param.checkintegrity.OwnerStatus;

import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * Collects the study data (study table row, objects, report and
 * last modified time) from every device holding the study.
 */

public class GetStudyDataTraversal extends DotcomTraversal
{
    private String m_study;

    protected GetStudyDataTraversal()
    {
    }

    /**
    * Class default Constructor.
    * @param study the study to collect data for.
    */

    public GetStudyDataTraversal(String study)
    {
        m_study = study;
    }

    /**
    * Indicate if device is a leaf.
    * @return true if device is a leaf.
    */

    @Override
    protected boolean amILeaf()
    {
        DotcomDevice self;
        try
        {
            self = DotcomConfig.selfDevice();
        }
        catch (IMException ex)
        {
            Helper.ERRORLOG("GetStudyDataTraversal.amILeaf", "EXCEPTION: " + Helper.throwable2String(ex));
            return true;
        }
        // Only DB-only devices pass the traversal on to the devices recorded for the study.
        return !self.isDbOnly();
    }

    /**
     * Never throws: any IMException is reported through defaultCatch and mapped to UNKNOWN.
     */
    public static OwnerStatus getOwnerStatusNoEx(String study)
    {
        OwnerStatus result;
        try
        {
            result = getOwnerStatus(study);
        }
        catch (IMException ex)
        {
            Helper.defaultCatch(ex);
            result = OwnerStatus.UNKNOWN;
        }
        return result;
    }

    public static OwnerStatus getOwnerStatus(String study) throws IMException
    {
        StoreState storestate = new StoreState(study);
        // A study with no stored state on this device is NONE; a loaded non-owner is only STAGED.
        if (!storestate.load())
        {
            return OwnerStatus.NONE;
        }
        if (storestate.isStudyOwner())
        {
            return OwnerStatus.OWNER;
        }
        return OwnerStatus.STAGED;
    }

    /**
    * Execute assigned assignment
    * @param session session object.
    * @param isLeaf  indicate if the current device is a leaf.
    * @param isRoot  indicate if the current device is the dotcom root.
    * @return the assignment result.
    */

    @Override
    protected String doJob(Session session, boolean isLeaf, boolean isRoot)
    {

        // Only leaves return data; a null return signals that any part of the data failed.
        if (!isLeaf) return "";

        // encapsulate the exception
        try
        {
            String result = "";
            // add the device type - is this device is the
            // current study owner or only staged?
            if (OwnerStatus.OWNER.equals(getOwnerStatus(m_study)))
            {
                result += "OWNERD";
            }
            else
            {
                result += "DEVICE";
            }
            result += "=" + DotcomConfig.selfId() + "\n";
            // print all the DcStudyTable data related to this study.
            result += printStudyTable(session);
            // print all the object data related to this study.
            result += printObjects(session);
            // print the report
            result += printReport();
            // append the last modified time of current study.
            result += printLastModified();
            // signal end of result by empty line.
            result += "\n";
            return result;
        }
        catch (Exception ex)
        {
            Helper.ERRORLOG("GetStudyDataTraversal.doJob", "EXCEPTION: " + Helper.throwable2String(ex));
            return null;
        }
    }

    /**
    * List all children of this device.
    * @return  array of children for the traversal.
    */

    @Override
    protected String[] getChildren()
    {
        // Return the list of devices to continue traversal to.
        StoreState storestate = new StoreState(m_study);
        try {storestate.load();
        } catch (IMException ex) {
            Helper.ERRORLOG("GetStudyDataTraversal.getAllChilds", "EXCEPTION: " + Helper.throwable2String(ex));
        }
        return storestate.getDotcomDevices(true);
    }

    @Override
    public void readParams(Session is) throws IOException
    {
    }

    @Override
    protected void addParams(Session is)
    {
    }

    /**
     * Reads the value of the current row of result, so the caller must already have advanced it
     * with next.
     */
    private String printFieldValue(Session session, String field, SQLResult result, IMFieldManager fm) throws IOException
    {
        return printFieldValue(session, field, result.getValue(session, field), fm);
    }

    private String printFieldValue(Session session, String field, String val, IMFieldManager fm) throws IOException
    {
        // Each value is written as "FIELD:value" on its own line after display processing.
        return field + ":" + fm.displayProcessable(val, field) + "\n";
    }

    /**
    * Prints all columns of the DcStudyTable.
    * @return all column names of dcstudy and their values for this study
    */

    private String printStudyTable(Session session) throws IOException
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        // build the field manager of the dcstudy table
        IMFieldManager fm = tb.getIMFieldManager("Dcfields", "Dctypes", "Dcstudy");
        // run the query
        LinkedHashMap<String, String> studyRow = getStudyTableRow(session, m_study, tb, fm);
        String res = "START Dcstudy\n";
        // An unknown study still yields an empty START/END Dcstudy block without a row.
        if (!studyRow.isEmpty())
        {
            res += "START row\n";
            for (String field : studyRow.keySet())
            {
                // build the result
                res += printFieldValue(session, field, studyRow.get(field), fm);
            }
            res += "END row\n";
        }
        res += "END Dcstudy\n";
        // return the result
        return res;
    }

    public static LinkedHashMap<String, String> getStudyTableRow(Session session, String study) throws IOException
    {
        return getStudyTableRow(session, study, null, null);
    }

    /**
    * Obtain Study Table Row.
    * @return StudyTable entry for the study: the non calculated fields and their values.
    */

    public static LinkedHashMap<String, String> getStudyTableRow(Session session, String study, TableBrokerFacade tb, IMFieldManager fm) throws IOException
    {
        // Null tb and fm are looked up here, so the short overload can pass nulls.
        if (tb == null)
        {
            tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        }
        TableDescriptor tdesc = tb.getTableDescriptor(null);
        TableParams tp = tb.getTableParams();
        // fields to get
        if (fm == null)
        {
            fm = tb.getIMFieldManager("Dcfields", "Dctypes", "Dcstudy");
        }
        String[] flds = fm.getFields();
        Vector<String> vFields = new Vector<>(flds.length);
        for (String fld : flds)
        {
            // Calculated fields are left out of the query, so only stored columns are returned.
            if (!IMBaseFieldManagerImpl.staticIsCalculated(fld))
            {
                vFields.add(fld);
            }
        }
        String[] fields = vFields.toArray(new String[vFields.size()]);
        // query filters
        Properties filters = new Properties();
        filters.setProperty("SYUI", study);
        tp.setDefaultFilters(filters);
        tp.setDefaultFields(fields);
        tdesc.setTableParams(tp);
        tdesc.setFieldManager(fm);
        // run the query
        SQLResult result = tb.getSQLResult(tdesc);
        LinkedHashMap<String, String> res = new LinkedHashMap<>();
        // Only the first matching row is used; insertion order keeps the field manager's column
        // order.
        if (result.next(session))
        {
            for (int i = 0; i < fields.length; i++)
            {
                // build the result
                addTo(res, fields[i], result.getValue(session, fields[i]));
            }
        }
        // return the result
        return res;
    }

    private String printObjects(Session session) throws IOException
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        TableDescriptor tdesc = tb.getTableDescriptor(null);
        TableParams tp = tb.getTableParams();
        // fields to get
        IMFieldManager fm = tb.getIMFieldManager("Dcfields", "Dctypes", ObjectDB.MAPPEDOBJTABLE);
        // map the object table for the desired study.
        ObjectDB.mapObjectTable(m_study);
        // query filters
        Properties filters = new Properties();
        filters.setProperty("SYUI", m_study);
        // skip objects whose creator matches 1.2.826.0.1.3680043.2.93.*
        filters.setProperty("CRTR", "<searchfilter!~>\"1.2.826.0.1.3680043.2.93.*\"</searchfilter>");
        tp.setDefaultFilters(filters);
        // get only a specific set of fields.
        tp.setDefaultFields(new String[]
        {
            "SRUI", "SRNM", "SRDS", "FNAM", "IMNM", "SPID", "FRNO", "IMSZ"
        });
        // Sorting by series first keeps each series' files contiguous, which the series grouping
        // below depends on.
        tp.setDefaultSort(new String[]
        {
            "a_SRUI", "a_IMNM", "a_FNAM"
        });
        // A page size of -1 is passed so the query is not limited to a single page.
        tp.setDefaultPageSize(-1);
        tdesc.setTableParams(tp);
        tdesc.setFieldManager(fm);
        // run the query
        SQLResult result = tb.getSQLResult(tdesc);
        String res = "START " + ObjectDB.MAPPEDOBJTABLE + "\n";
        String currentSeriesUid = null;
        while (result.next(session))
        {
            String seruid = result.getValue(session, "SRUI");
            // Rows without a series UID are skipped entirely.
            if (seruid == null)
            {
                continue;
            }
            // A new series opens only when the UID changes and first closes the previous one.
            if (!seruid.equals(currentSeriesUid))
            {
                if (currentSeriesUid != null)
                {
                    res += "END series\n";
                }
                currentSeriesUid = seruid;
                res += "START series\n";
                res += printFieldValue(session, "SRUI", result, fm) + printFieldValue(session, "SRNM", result, fm) + printFieldValue(session, "SRDS", result, fm);
            }
            res += "START file\n";
            res += printFieldValue(session, "FNAM", result, fm) + printFieldValue(session, "IMNM", result, fm) + printFieldValue(session, "SPID", result, fm) + printFieldValue(session, "FRNO", result, fm) + printFieldValue(session, "IMSZ", result, fm);
            res += "END file\n";
        }
        //including the last series
        res += "END series\n";
        res += "END " + ObjectDB.MAPPEDOBJTABLE + "\n";
        // return the result string
        return res;
    }

    private static void addTo(LinkedHashMap<String, String> map, String fld, String val)
    {
        // A null value is stored as an empty string so the field stays in the row; a null field is
        // dropped.
        if ((fld != null) && (val != null))
        {
            map.put(fld, val);
        }
        else if (fld != null)
        {
            map.put(fld, "");
        }
    }

    /**
    * Gets the report.
    * @throws java.io.IOException
    * @throws java.lang.InterruptedException
    * @return report between start-end tags.
    */

    private String printReport() throws IOException, InterruptedException
    {
        StringBuilder res = new StringBuilder("START Report\n");
        res = getReportData(m_study, res);
        res.append("END Report\n");
        return res.toString();
    }

    public static StringBuilder getReportData(String study) throws IOException, InterruptedException
    {
        return getReportData(study, null);
    }

    private static StringBuilder getReportData(String study, StringBuilder res) throws IOException, InterruptedException
    {
        // the report output is read directly from the process stream
        final String[] cmd = {IMEnvBase.getEnv("SR_HOME") + "/parserep.sh", "-n", "-S", study};
        String RHOME = IMEnvBase.getEnv("HOME");
        // The child process gets only HOME in its environment, not the parent's.
        String[] ENV_SET =
        {
            "HOME=" + RHOME
        };
        Process p = Runtime.getRuntime().exec(cmd, ENV_SET);
        InputStreamReader reader = new InputStreamReader(p.getInputStream());
        char buffer[] = new char[4096];
        int n = 0;
        if (res == null)
        {
            res = new StringBuilder();
        }
        // Reads until end of stream before waitFor, so a full output pipe cannot block the child.
        while (0 <= (n = reader.read(buffer)))
        {
            res.append(String.copyValueOf(buffer, 0, n));
        }
        reader.close();
        p.getErrorStream().close();
        p.waitFor();
        p.destroy();
        return res;
    }

    /**
    * Gets the last modified of the current study.
    * @throws java.io.IOException
    * @throws mellevex.exception.IMMultipleMountException
    * @return the last modified line, or empty if unknown.
    */

    private String printLastModified() throws IOException, IMMultipleMountException
    {
        Long lm = getLastModified(m_study);
        if (lm == null) return "";
        return "LAST_MODIFIED:" + lm + "\n";
    }

    public static Long getLastModified(String study) throws IOException, IMMultipleMountException
    {
        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(StudyRepositoryWrapper.getLocation(Repository.DICOM, study)))
        {
            // No study directory gives null, and printLastModified then writes no line.
            if (ds == null) return null;
            // the newest PbR. file wins over all other files
            long lastModified = 0;
            long pbrLastModified = 0;
            for (Path path : ds)
            {
                if (Files.isHidden(path))
                {
                    continue;
                }
                FileTime ftTime = Files.getLastModifiedTime(path);
                long ftime = ftTime.toMillis();
                Path fileNamePath = path.getFileName();
                // Files starting with "PbR." are tracked separately; if any exists, its newest
                // time is returned even when other files are newer.
                if ((fileNamePath != null) && (fileNamePath.toString().startsWith("PbR.")) && (pbrLastModified < ftime))
                {
                    pbrLastModified = ftime;
                }
                else if (lastModified < ftime)
                {
                    lastModified = ftime;
                }
            }
            // Times are in epoch milliseconds; 0 means no visible file was found.
            return (pbrLastModified == 0) ? lastModified : pbrLastModified;
        }
    }
}
