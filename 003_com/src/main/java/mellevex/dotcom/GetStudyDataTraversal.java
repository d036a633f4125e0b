/*
 * Gathers a text description of one study from the devices it is stored on. It builds one section
 * per leaf device: an OWNERD or DEVICE header naming this device, the study's Dcstudy row, its
 * Dcobject rows grouped by series, the report printed by an external script, and a last-modified
 * time. A device counts as a leaf unless it is db-only. The devices to visit come from the study's
 * StoreState. The public static helpers for the study row, report text, last-modified time and
 * owner status read the same sources without running a traversal.
 */
package mellevex.dotcom;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.param.checkintegrity.OwnerStatus;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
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

public class GetStudyDataTraversal extends DotcomTraversal
{
    /**
     * Study identifier. It is used as the SYUI filter value, the StoreState key and the repository
     * location key, and as the argument passed to parserep.sh. It stays null when the protected
     * no-argument constructor is used.
     */
    private String m_study ;
    
    protected GetStudyDataTraversal()
    {
        m_study = null ;
    }
    
    public GetStudyDataTraversal(String study)
    {
        m_study = study ;
    }
    
    
    /**
     * A device is a leaf unless it is db-only. If the device's own configuration cannot be read,
     * the device is still treated as a leaf, so doJob will try to produce its data.
     */
    @Override
    protected boolean amILeaf()
    {
        DotcomDevice self ;
        try
        {
            self = DotcomConfig.selfDevice() ;
        }
        catch (mellevex.exception.IMException e)
        {
            Helper.ERRORLOG("GetStudyDataTraversal.amILeaf", "EXCEPTION: " + Helper.throwable2String(e)) ;
            return true ;
        }
        return !self.isDbOnly() ;
    }
    
    /**
     * Never throws: an IMException is passed to Helper.defaultCatch and UNKNOWN is returned
     * instead.
     */
    public static OwnerStatus getOwnerStatusNoEx(String study)
    {
        try
        {
            return getOwnerStatus(study) ;
        }
        catch (IMException e)
        {
            Helper.defaultCatch(e) ;
            return OwnerStatus.UNKNOWN ;
        }
    }

    /**
     * There are three outcomes: NONE when no stored state can be loaded, OWNER when the loaded
     * state marks this device as study owner, and STAGED otherwise.
     */
    public static OwnerStatus getOwnerStatus(String study) throws IMException
    {
        StoreState storestate = new StoreState(study) ;
        if (!storestate.load()) return OwnerStatus.NONE ;
        if (storestate.isStudyOwner()) return OwnerStatus.OWNER ;
        return OwnerStatus.STAGED ;
    }
    
    @Override
    protected String doJob(Session session, boolean isLeaf, boolean isRoot)
    {
        // Non-leaf devices add an empty string, so only leaves add data.
        if (!isLeaf) return "" ;
        try
        {
            String result = "" ;

            if (OwnerStatus.OWNER.equals(getOwnerStatus(m_study)))
            {
                result += "OWNERD" ;
            }
            else
            {
                result += "DEVICE" ;
            }
            // For example, an owning device with id 7 starts its section with "OWNERD=7" and a
            // newline, followed by the sections in the fixed order below.
            result += "=" + DotcomConfig.selfId() + "\n" ;
            result += printStudyTable(session) ;
            result += printObjects(session) ;
            result += printReport() ;
            result += printLastModified() ;
            result += "\n" ;
            return result ;
        }
        catch (Exception e)
        {
            // Any failure in any section discards the partial text: null is returned instead of a
            // truncated block.
            Helper.ERRORLOG("GetStudyDataTraversal.doJob", "EXCEPTION: " + Helper.throwable2String(e)) ;
            return null ;
        }
        
    }

    @Override
    protected String[] getChildren()
    {
        // If loading fails, the error is only logged and the devices are still read from the
        // StoreState as it stands after the failed load.
        StoreState storestate = new StoreState(m_study) ;
        try
        {
            storestate.load() ;
        }
        catch (IMException e)
        {
            Helper.ERRORLOG("GetStudyDataTraversal.getAllChilds", "EXCEPTION: " + Helper.throwable2String(e)) ;
        }
        return storestate.getDotcomDevices(true) ;
    }

    @Override
    public void readParams(Session is) throws IOException {}
    
    
    @Override
    protected void addParams(Session is)
    {
        
    }
    
    private String printFieldValue(Session session, String field, SQLResult result, IMFieldManager fm) throws IOException
    {
        // Reads the raw value of the field from the row the SQLResult is currently positioned on.
        return printFieldValue(session, field, result.getValue(session, field), fm) ;
    }
    
    private String printFieldValue(Session session, String field, String val, IMFieldManager fm) throws IOException
    {
        // Produces one "field:value" line, with the value passed through the field manager's
        // displayProcessable for that field.
        return field + ":" + fm.displayProcessable(val, field) + "\n" ;
    }

    private String printStudyTable(Session session) throws IOException
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller) ;
        IMFieldManager fm = tb.getIMFieldManager("Dcfields", "Dctypes", "Dcstudy") ;
        LinkedHashMap<String, String> sRow = getStudyTableRow(session, m_study, tb, fm) ;
        
        String res = "START Dcstudy\n" ;
        // An empty map means no Dcstudy row was found, and then the section has only its START and
        // END lines.
        if (!sRow.isEmpty())
        {
            res += "START row\n" ;
            for (String field : sRow.keySet())
                res += printFieldValue(session, field, sRow.get(field), fm) ;
            res += "END row\n" ;
        }
        res += "END Dcstudy\n" ;
        
        return res ;
    }
    
    public static LinkedHashMap<String, String> getStudyTableRow(Session session, String study) throws IOException
    {
        // Passing null for both lets the other overload fetch the table broker and the Dcstudy
        // field manager itself.
        return getStudyTableRow(session, study, null, null) ;
    }

    /**
     * @return a map that maps field names to field values of the study
     *          in Dcstudy table 
     */
    public static LinkedHashMap<String, String> getStudyTableRow(Session session, String study, TableBrokerFacade tb, IMFieldManager fm) throws IOException
    {
        // The broker and field manager are created only when the caller did not supply them;
        // printStudyTable passes in its own.
        if (null==tb)
        {
            tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller) ;
        }
        TableDescriptor tdesc = tb.getTableDescriptor(null);
        TableParams tp = tb.getTableParams() ;
        if(null==fm) fm = tb.getIMFieldManager("Dcfields", "Dctypes", "Dcstudy") ;
        
        String[] flds = fm.getFields() ;
        Vector<String> vFields = new Vector<String>(flds.length) ;
        for (String fld : flds)
        {
            // Calculated fields, as judged by staticIsCalculated, are left out of the query, so
            // they never appear as keys in the returned map.
            if (!IMBaseFieldManagerImpl.staticIsCalculated(fld)) vFields.add(fld) ;
        }
        String[] fields = vFields.toArray(new String[vFields.size()]) ;
        
        Properties filters = new Properties() ;
        filters.setProperty("SYUI", study);
        tp.setDefaultFilters(filters) ;

        tp.setDefaultFields(fields) ;
        tdesc.setTableParams(tp) ;
        tdesc.setFieldManager(fm);
        SQLResult result = tb.getSQLResult(tdesc);
        LinkedHashMap<String, String> res = new LinkedHashMap<String, String>() ;

        // Only the first matching row is read. Every requested field then gets an entry, in
        // field-manager order, with null values stored as empty strings through addTo.
        if (result.next(session))
        {
            for (int i= 0; i<fields.length; i++)
            {
                addTo(res, fields[i], result.getValue(session, fields[i])) ;
            }
        }
        return res ;           
    }
    
    
    /**
     * Lists the study's Dcobject rows, leaving out rows whose CRTR matches the given search filter
     * pattern. Sorting by SRUI first keeps each series' rows together, which the grouping loop
     * below relies on.
     */
    private String printObjects(Session session) throws IOException
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller) ;
        TableDescriptor tdesc = tb.getTableDescriptor(null);
        TableParams tp = tb.getTableParams() ;
        IMFieldManager fm = tb.getIMFieldManager("Dcfields", "Dctypes", "Dcobject") ; 
            
        Properties filters = new Properties() ;
        filters.setProperty("SYUI", m_study);
        filters.setProperty("CRTR", "<searchfilter!~>\"1.2.826.0.1.3680043.2.93.*\"</searchfilter>");

        tp.setDefaultFilters(filters) ;
        tp.setDefaultFields(new String[]{"SRUI", "SRNM", "SRDS", "FNAM", "IMNM", "SPID", "FRNO", "IMSZ"}) ;
        tp.setDefaultSort(new String[]{"a_SRUI", "a_IMNM", "a_FNAM"});
        tp.setDefaultPageSize(-1) ;
        tdesc.setTableParams(tp) ;
        tdesc.setFieldManager(fm);
        SQLResult result = tb.getSQLResult(tdesc);
        
        String res = "START Dcobject\n" ;
        // A new series block opens whenever SRUI differs from the previous row's. For example,
        // rows with SRUI A, A, B give: START series A, two file blocks, END series, START series
        // B, one file block. The END series after the loop then closes the block for B.
        String currentSeriesUid = null ;
        while (result.next(session))
        {
            String seruid = result.getValue(session, "SRUI") ;
            // Rows without a series value are skipped entirely and do not close the current
            // series.
            if (seruid==null) continue ;
            if (!seruid.equals(currentSeriesUid))
            {
                if (currentSeriesUid!=null)
                    res += "END series\n" ;
                currentSeriesUid = seruid ;
                res += "START series\n" ;           
                res += printFieldValue(session, "SRUI", result, fm) ;
                res += printFieldValue(session, "SRNM", result, fm) ;
                res += printFieldValue(session, "SRDS", result, fm) ;
            }
            res += "START file\n" ;
            res += printFieldValue(session, "FNAM", result, fm) ;
            res += printFieldValue(session, "IMNM", result, fm) ;
            res += printFieldValue(session, "SPID", result, fm) ;
            res += printFieldValue(session, "FRNO", result, fm) ;
            res += printFieldValue(session, "IMSZ", result, fm) ;
            res += "END file\n" ;
        }
        res += "END series\n" ;
        res += "END Dcobjects\n" ;
        
        return res ;
    }
    
    private static void addTo(LinkedHashMap<String, String> map, String fld, String val)
    {
        // A null field name is ignored; a null value is stored as an empty string so the key is
        // still present.
        if (fld!=null && val!=null) map.put(fld, val) ;
        else if (fld!=null) map.put(fld, "") ;
    }
    
    private String printReport() throws IOException, InterruptedException
    {
        StringBuilder res = new StringBuilder("START Report\n") ;
        // The script output is appended directly into the builder that already holds the section
        // header.
        res = getReportData(m_study, res) ;
        res.append("END Report\n") ;
        return res.toString() ;
    }
    
    public static StringBuilder getReportData(String study) throws IOException, InterruptedException
    {
        // Passing null makes the worker create a fresh builder holding only the script output.
        return getReportData(study, null) ;
    }

    private static StringBuilder getReportData(String study, StringBuilder res) throws IOException, InterruptedException
    {
        // Runs $SR_HOME/parserep.sh with -n -S and the SQL-encoded study. The environment array
        // replaces the inherited environment, so the script sees only HOME.
        String cmd[] = {IMEnvBase.getEnv("SR_HOME")+"/parserep.sh", "-n", "-S", Helper.sqlEncode(study)} ;
        Process p = Runtime.getRuntime().exec(cmd, new String[]{"HOME=" + IMEnvBase.getEnv("HOME")}) ;
        InputStreamReader reader = new InputStreamReader(p.getInputStream()) ;
        char[] buffer = new char[4096] ;
        int n = 0 ;

        if (res==null) res = new StringBuilder() ;
        // Standard output is read in 4096-character chunks until read returns -1 at end of stream.
        // All of the output is gathered before waiting for the process to end.
        while (0<=(n=reader.read(buffer)))
        {
            res.append(String.copyValueOf(buffer, 0, n)) ; 
        }
        reader.close() ;
        // The error stream is closed without being read. The script's exit status does not change
        // what is returned.
        p.getErrorStream().close() ;
        p.waitFor() ;
        p.destroy() ;
        return res ;
    }
    
    private String printLastModified() throws IOException
    {
        Long lm = getLastModified(m_study) ;
        // No LAST_MODIFIED line is written when the study directory cannot be listed.
        if (lm==null) return "" ;
        return "LAST_MODIFIED:" + lm + "\n" ;
    }
    
    /**
     * @return long milliseconds of the last modified object for this study
     * @throws IOException
     */
    public static Long getLastModified(String study) throws IOException
    {
        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(RepositoryHandler.getLocation(Repository.DICOM, study)))
        {
            // A null stream from Helper.getDirectoryStream is reported as null rather than 0.
            if (ds==null) return null ;
            // Two maximum times are kept: one for files whose names start with "PbR." and one for
            // the other files. A nonzero PbR time wins. For example, PbR.x at 2000 and an image at
            // 5000 give 2000; with no PbR file the result is 5000. An empty directory gives 0.
            long lastModified = 0L ;
            long pbrLastModified = 0L ;
            for (Path path : ds)
            {
                // Hidden files do not count toward either maximum.
                if(Files.isHidden(path)) continue ;
                FileTime ftTime = Files.getLastModifiedTime(path) ;
                long ftime = ftTime.toMillis() ;
                Path fileNamePath = path.getFileName() ;
                if (fileNamePath!=null && fileNamePath.toString().startsWith("PbR.") && 
                    pbrLastModified<ftime)
                {
                    pbrLastModified = ftime ;
                }
                else
                {
                    if (lastModified<ftime) lastModified = ftime ;
                }
            }
            return 0L==pbrLastModified?lastModified:pbrLastModified ;
        }
    }
}
