/*
 * Serves a table result whose rows come from a peer over RMISubstitute, and through the static
 * getResult answers such requests from peers for archive tables. generateResult sends the table
 * parameters, row limit and session time zone, stores the returned Properties array through
 * parseRemoteResult, then shifts date and time fields out of the peer's time zone. Entry 0 of that
 * array is a header carrying ISCOMPLETE, so data rows start at index 1. nextRow advances
 * m_currentRow before reading, and getFieldValue and getFieldValues read the current entry.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.app.broker.table.internals.ResultImpl;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.CollectRemoteLimitedResult;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.taskd.IMNetScript;
import mellevex.types.date.TimeStamp;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Limited result fetched from a remote peer.
 */
public class RemoteLimitedResult extends ResultImpl implements Limited {

    /**
     * Builds an archives result for a remote caller.
     *
     * @return an array of Property objects, or null if no valid afmMode is given
     */
    public static Properties[] getResult(RMIContext context, IMProperties params) throws IMException {
        String peerId  = context.getPeer();

        IMEnv.debugLog("RemoteLimitedResult.getResult(...) client is "+peerId);

        // see if it's an ArchivesResult we're asking for:
        String afmMode = params.getProperty("afmMode");
        ResultImpl       result = null;
        TableDescriptorImpl tdesc = new TableDescriptorImpl(null);
        TableParamsImpl tp = new TableParamsImpl(params);
        // the result
        Properties[] res = null;
        // for archive results:
        if (afmMode != null) {
            // Only archive requests are answered: without afmMode, or with a name that is not an
            // ArchivesFieldManager.MODE, null is returned.
            try {
                ArchivesFieldManager.MODE mode = ArchivesFieldManager.MODE.valueOf(afmMode);
                ArchivesFieldManagerImpl fm = new ArchivesFieldManagerImpl(mode, ArchivesFieldManager.ISSUER.REMOTE);
                tdesc.setTableParams(tp);
                tdesc.setFieldManager(fm);
                // The peer id is handed to ArchivesResultImpl, and its property array is returned
                // as the reply.
                result = new ArchivesResultImpl(context.getSession(), tdesc, peerId);
                res = ((ArchivesResultImpl) result).getPropsArray();
            } catch (IllegalArgumentException iaEx) {
                Helper.ERRORLOG("queryDotcom", "Invalid Archive Field Manager mode: "+afmMode);
            }
        }
        
        return res;
    }
    
    /**
     * Index into m_result; it starts at 0, the header, and the first nextRow call moves it to the
     * first data row.
     */
    int m_currentRow;
    boolean m_isComplete;
    String m_peer;
    Properties[] m_result;
    /**
     * The row limit is sent to the peer as the limit parameter and is also what getLimit returns.
     */
    int m_limit;
    int m_numOfResults = 0;
    
    public RemoteLimitedResult(TableDescriptorImpl tableDescriptor,
			  String peer,
			  int limit) {
        super(tableDescriptor);
        m_currentRow = 0;
        m_result     = null;
        m_peer       = peer;
        m_limit      = limit;
        m_isComplete = false;
    }


    public RemoteLimitedResult(FieldManager fieldManager, 
			       TableParams tableParams, 
			       String[] requiredFields,
			       String peer,
			       int limit) {
        super(fieldManager, tableParams, requiredFields);
        m_currentRow = 0;
        m_result     = null;
        m_peer       = peer;
        m_limit      = limit;
        m_isComplete = false;
    }


    @Override
    public boolean isComplete() {
        return m_isComplete;
    }
    
    @Override
    public int getLimit() {
        return m_limit;
    }
    
    @Override
    public int countAll(Session session) {
        return m_numOfResults;
    }
    
    void parseRemoteResult(Properties[] result) {
        // 1st line is 'header'
        m_result = result;
        m_hasResult = true;
        // An array of four entries is a header plus three rows, so the count is 3; an empty array
        // counts 0 rows and is treated as incomplete.
        m_numOfResults  = (m_result.length > 0) ? (m_result.length - 1) : 0;
        m_isComplete =  (m_result.length > 0) ? "true".equals(m_result[0].getProperty("ISCOMPLETE", "false")) : false;
    }

    void checkAndConvertDateTimeValues() {
        DeviceConfig devCfg = new DeviceConfig(m_peer);
        String devTimeZone  = devCfg.getTimeZone();

        // When the peer's configured time zone matches this JVM's default zone, values are left as
        // received.
        if (TimeZone.getDefault().getID().equals(devTimeZone)) {
            // no need to look further
            return;
        }
            
        // determine which fields must be converted
        Vector<String> dtFields = new Vector<String>(8);
        String[] fields = getFields(m_tableParams.getFields());

        for (String fld : fields) {
            String vr = IMBaseFieldManagerImpl.staticGetVR(fld);
            // Only fields whose VR is Dt or Du are converted; empty or absent values are skipped,
            // and each conversion rewrites the value in place in m_result.
            if ("Dt".equals(vr) || "Du".equals(vr)) {
                dtFields.add(fld);
            }
        }
        if (dtFields.isEmpty()) {
            return;
        }

        // convert
        for (String fld : dtFields) {
            for (Properties record : m_result) {
                String value = record.getProperty(fld);
                if (value == null || "".equals(value)) {
                    continue;
                }
                TimeStamp st = new TimeStamp(value);
                st.convertFrom(devTimeZone);
                String newValue = st.getDA_TM();
                record.setProperty(fld, newValue);
            }
        }
    }
    
    @Override
    public boolean generateResult(Session session) {
        TableParams tp = m_tableParams;
	
        Properties passParams = tp.getPassRmiParams();
        // The limit and the table identity go into the parameters the peer receives: archive
        // results send the field manager mode, other results send the table name.
        passParams.setProperty("limit", "" + m_limit);

        if (m_fieldManager instanceof ArchivesFieldManager) {
            passParams.setProperty("afmMode", ((ArchivesFieldManager)m_fieldManager).getMode().name());
        } else {
            passParams.setProperty("table", m_fieldManager.getTableName());
        }

	// tell peer which timezone our current session is in,
	// so the peer can convert date/time values to client timezone:
	String timezone = (session != null) ? session.getTimeZone() : TimeZone.getDefault().getID();
	// Without a session, the JVM's default zone is sent.
	passParams.setProperty("cSessionTimeZone", timezone);
	
        // A peer known to be down is not contacted; false is returned and m_result keeps its
        // previous value.
        if (IMNetScript.isPeerDown(m_peer)) {
            return false;
        }
        try {
            parseRemoteResult(RMISubstitute.invokeThere(RMISubstitute.createContext(session), m_peer, new CollectRemoteLimitedResult(passParams)));
            checkAndConvertDateTimeValues();
        } catch (Throwable th) {
            DEBUG("EXCEPTION: " + Helper.throwable2String(th));
            // Any failure in the call, the parsing or the conversion drops the result, so nextRow
            // and the value getters then report nothing.
            m_result = null;
            return false;
        }
        return true;
    }

    @Override
    protected boolean nextRow(Session session) {
        if (m_result == null) {
            return false;
        }
        boolean bReturn = false;
        try {
            // Incrementing before reading skips the header. With three entries, indexes 1 and 2
            // give true, while index 3 throws out of bounds and the catch turns that into false; a
            // null entry also gives false.
            m_currentRow++;
            bReturn = m_result[m_currentRow] != null;
        } catch (Throwable th) {
            // past the last row
        }
        return bReturn;
    }

    @Override
    public String getFieldValue(Session session, String strField, String strDefault) {
        if (m_result == null) {
            // With no result, null is returned rather than strDefault; strDefault only covers a
            // field that is absent from the current row.
            return null;
        }
        String val = m_result[m_currentRow].getProperty(strField);
        return ((val == null) ? strDefault : val);
    }

    @Override
    public String[] getFieldValues(Session session, String field) {
	if (m_result == null) {
	    return null;
        }

	// A present value is wrapped as a one-element array; a missing field or a missing result gives
	// null instead of an empty array.
	String val = m_result[m_currentRow].getProperty(field);

	if (val == null) {
	    return null;
        } else {
            String[] values = new String[1];

	    values[0] = val;
            return values;
        }
    }
    @Override
    public boolean isPostLimit() {
        return false;
    }
}
