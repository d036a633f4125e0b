/*
 * Builds one archive search result by sending the query to many sources and merging their rows.
 * collect() picks the sources. Without a dotcom configuration it uses database-listed QR_P devices
 * and C/P targets. With one it walks the RSRC enumeration and turns each entry into a local SQL
 * result, a local query/retrieve device or a remote peer server. The sources are combined in a
 * LimitedMergeResult keyed on SYUI, which createTextFile, writeFor and getPropsArray each build
 * afresh and read row by row. m_peer names the server a request came from, so that server is not
 * queried back, and m_isComplete records whether the merge reported a complete answer.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.common.interfaces.result.ArchivesResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AutoPurge;
import mellevex.types.enumeration.IMTypeRSRC;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class ArchivesResultImpl extends TextFileResult implements Limited, ArchivesResult {

    /**
     * Id of the server the request came from; null for the field-manager constructor, and then no
     * peer is excluded in collect.
     */
    String m_peer;


    /**
     * False until createTextFile copies it from the merge result or readContent restores it from
     * the stored IsComplete meta value.
     */
    boolean m_isComplete;

    /**
     * Unique fields handed to every LimitedMergeResult built here, so sources are merged on SYUI.
     */
    private static String m_uniqueFields[] = { "SYUI"};
    /**
     * Shared enumeration whose enumValues supplies the archive device ids that collect walks when
     * a dotcom configuration exists.
     */
    static final IMTypeRSRC m_sources = new IMTypeRSRC();

    private final Session session;

    /**
     * The type check reads m_fieldManager as the superclass constructor left it, and throws
     * IMException before objectInit runs if it is not an ArchivesFieldManager; cleanup on close
     * stays off for this form.
     */
    public ArchivesResultImpl(Session session, TableDescriptor tbl, String peer) throws IMException  {
        super(tbl);
        this.session = session;
        m_peer = peer;
        m_isComplete = false;
        m_cleanupOnClose = false;
        if (!(m_fieldManager instanceof ArchivesFieldManager)) {
            throw new IMException("ArchivesResult requires ArchivesFieldManager to be assigned!!");
        }

        objectInit();
        DEBUG("ArchivesResult::ArchivesResult objectInit() returned");
    }

    /**
     * The parameter type already guarantees an ArchivesFieldManager, so no check is made;
     * cleanupOnClose is later forwarded to local QRResult sources in collect.
     */
    public ArchivesResultImpl(Session session, ArchivesFieldManager fm, TableParams params, String[] fields, boolean cleanupOnClose) {
        super(fm, params, fields);
        this.session = session;
        m_peer = null;
        m_isComplete = false;
        m_cleanupOnClose = cleanupOnClose;

        DEBUG("ArchivesResult::ArchivesResult(fieldManager, tableParams, requiredFields)");

        objectInit();
    }

    /**
     * Replaces the fields passed to QRResult and RemoteLimitedResult sources on the next collect.
     */
    public void setRequiredFields(String[] fields)  {
        m_requiredFields = fields;
    }

    public boolean isComplete() {
        return m_isComplete;
    }

    public int getLimit() {
        return -1;
    }

    ////////////////////////////////////////////////////////////////
    //  TextFileResult override

    protected boolean checkTextFile() {
        // A cached text file is accepted only when the superclass accepts it and its stored
        // filters and sort order still match the current parameters.
        return super.checkTextFile() && isFilteredCorrectly() && isSortedCorrectly();
    }

    /**
     * Collects all sources, copies each merged row's values in m_fields order into m_content, then
     * stores completeness, fields, sorts and filters in the metadata before writing. Returns false
     * when collect yields null.
     */
    protected boolean createTextFile(Session session) {
        // Reset first so a failed collect cannot leave an earlier true behind.
        m_isComplete = false;
        DEBUG("ArchivesResult::createTextFile()");
        LimitedMergeResult mr = collect();
        if (mr == null) {
            DEBUG("ArchivesResult::createTextFile() mergeResult is null");
            return false;
        }

        Vector<String[]> v = new Vector<String[]>();
        while (mr.next(session)) {
            String[] row = new String[m_fields.length];
            for (int i=0; i<m_fields.length; i++) {
                row[i] = mr.getValue(session, m_fields[i]);
            }
            v.add(row);
        }
        // Completeness is read only after every row has been consumed and before the merge is
        // closed.
        m_isComplete = mr.isComplete();
        DEBUG("MergeResult::DEBUG: \n"+mr.getDebug());
        mr.close();

        m_content = v.toArray(new String[0][]);
        // Stored as the string "true" or "false"; readContent compares against "true".
        m_metaData.setMetaValue("IsComplete", ""+m_isComplete);
        m_metaData.setFields(m_fields);
        if (null != getTableParams().getSort()) {
            m_metaData.setSorts(getTableParams().getSort());
        }
        if (null != getTableParams().getFilters()) {
            m_metaData.setFilters(getTableParams().getFilters());
        }
        writeContent();
        return true;
    }
    protected void readContent() {
        super.readContent();
        if (m_metaData != null) {
            // Any stored value other than exactly "true", or a missing one, gives false; with no
            // metadata the field keeps its current value.
            m_isComplete = "true".equals(m_metaData.getMetaValue("IsComplete"));
        }
    }

    ////////////////////////////////////////////////////////////////
    //  writes rows as "&FIELD=value" lines, preceded by
    // an additional parameter - ISCOMPLETE
    //
    public void writeFor(Writer  w) throws IOException {
        // Each call runs a fresh collect; if it fails nothing is written, not even the ISCOMPLETE
        // line.
        LimitedMergeResult mr = collect();
        if (mr == null) {
            return;
        }

        String[] fields = getFields(getTableParams().getFields());
        // The first row is fetched before the header, so ISCOMPLETE reports what the merge says
        // after that first fetch.
        boolean ok = mr.next(session);
        w.write("&ISCOMPLETE=" + mr.isComplete() + "\n");
        while (ok) {
            String value;
            for (int i=0; i<fields.length; i++) {
                value = mr.getValue(session, fields[i]);
                // Null values are left out, so the field is absent from that line rather than
                // empty; e.g. fields PATID and SYUI with SYUI null give just "&PATID=...".
                if (value == null) {
                  DEBUG("SKIPPING null value for field " + fields[i]);
                }
                else {
                  // Values are URL-encoded as UTF-8, so an "&" or "=" inside a value cannot be
                  // taken for a separator.
                  w.write("&"+fields[i]+"="+Helper.URLEncodeUTF8(value));
                }
            }
            w.write("\n");
            ok = mr.next(session);
        }
        DEBUG(mr.getDebug());
    }

    public Properties[] getPropsArray()  {
        // Same flow as writeFor: element 0 holds only ISCOMPLETE and each later element is one
        // row; a failed collect gives an empty array.
        LimitedMergeResult mr = collect();
        if (mr == null) {
            return new Properties[0];
        }
        List<Properties> res = new Vector<Properties>();

        String[] fields = getFields(getTableParams().getFields());
        boolean ok = mr.next(session);
        Properties row = new Properties();
        row.setProperty("ISCOMPLETE", ""+mr.isComplete());
        res.add(row);
        // A fresh object, so row values never land in the ISCOMPLETE element.
        row = new Properties();

        while (ok) {
            String value;
            for (int i=0; i<fields.length; i++) {
                value = mr.getValue(session, fields[i]);
                if (value == null) {
                  DEBUG("SKIPPING null value for field " + fields[i]);
                }
                else {
                  row.setProperty(fields[i], value);
                }
            }
            res.add(row);
            // The list keeps each Properties by reference, so every row needs its own object.
            row = new Properties();
            ok = mr.next(session);
        }
        DEBUG(mr.getDebug());
        return res.toArray(new Properties[res.size()]);
    }

    LimitedMergeResult collectWithoutDotcomConfig() throws SQLException {
        DEBUG("ArchivesResult::collectWithoutDotcomConfig()");
        Vector<Result> vResults = new Vector<Result>();
        // Falls back to database tables. Sources are QR_P query/retrieve devices in any mode but
        // EP_ARCHIVES, plus every C or P target except m_peer.
        ArchivesFieldManager.MODE mode = ((ArchivesFieldManager)m_fieldManager).getMode();

        //---------------- Query all QR_P service devices --------------
        if(mode != ArchivesFieldManager.MODE.QR_ARCHIVES) {}
        // In AUTORETRIEVES mode the self-join keeps only devices that offer both ARtv and QR_P;
        // other modes take every QR_P device.
        if(mode != ArchivesFieldManager.MODE.EP_ARCHIVES)
        {
            String vQR = null;

            if(mode == ArchivesFieldManager.MODE.AUTORETRIEVES)
                vQR  = "select distinct a.DEVICE as DEVICE from "+IMEnvBase.getEnv("DEVSERVTBL")+
                       " as a, "+IMEnvBase.getEnv("DEVSERVTBL")+
                       " as b where a.SERVICE='ARtv' AND "+
                       "a.DEVICE=b.DEVICE and b.SERVICE='QR_P'";
            else
                vQR  = "select distinct DEVICE from "+IMEnvBase.getEnv("DEVSERVTBL")+
                       " where SERVICE='QR_P'";

            // The table name comes from the DEVSERVTBL environment entry.
            PreparedStatement pstmtQR = EPDBConnector.tl_instance().getDB().prepareStatement( vQR );
            ResultSet resultSetQR = pstmtQR.executeQuery();
            while (resultSetQR.next()) {
                String vDev = resultSetQR.getString( "DEVICE" );
                DeviceConfig dc = new DeviceConfig (vDev);
                // Each source carries its own device's query/retrieve limit.
                int limit = dc.getQueryRetrieveLimit();
                vResults.add(new QRResult(m_fieldManager, getTableParams(), m_requiredFields, vDev, limit));
            }
        }

        // ------------------  1-level C and P servers  -----------
        String exceptClause = m_peer == null ? "" : " and ID != ?";
        // When m_peer is set, the bound parameter excludes it, so the request is not sent back to
        // its origin.
        String queryC = "select ID from Target where (TYPE='C' or TYPE='P')" + exceptClause;
        PreparedStatement pstmtC = EPDBConnector.tl_instance().getDB().prepareStatement( queryC );
        if (m_peer != null) {
            pstmtC.setString(1, m_peer);
        }
        try (ResultSet resultC = pstmtC.executeQuery()) {
            while (resultC.next())
            {
                // Looking for dot-com server
                DeviceConfig dc = new DeviceConfig (resultC.getString("ID"));
                int limit = dc.getQueryRetrieveLimit();
                vResults.add(new RemoteLimitedResult(m_fieldManager, getTableParams(), m_requiredFields,
                        resultC.getString("ID"), limit));
            }
        }
        Result[] results = vResults.toArray(new Result[0]);
        DEBUG("DotcomResult::collectWithoutDotcomConfig()  RemoteLimitedResult creates LimitedMergeResult("+results.length+")");
        LimitedMergeResult mergeResult = new LimitedMergeResult (results, m_fieldManager, getTableParams(), m_uniqueFields);
        // The merge's result id is written into the shared table parameters after the merge is
        // built.
        getTableParams().setResultID(m_resultID );
        DEBUG("MergeResult::DEBUG: \n"+mergeResult.getDebug());
        return mergeResult;
    }

    @Override
    protected List<String> getHiddenFields() {
        List<String> hiddenFields = super.getHiddenFields();

        // RSRC, the source field that collect filters on, is added to the list the superclass
        // returns.
        hiddenFields.add("RSRC");

        return hiddenFields;
    }

    /**
     * Returns null after logging on any exception, so callers then write nothing, return false or
     * return an empty array.
     */
    LimitedMergeResult collect() {

        Vector<Result> vResults = new Vector<Result>();
        DotcomConfig dcc = DotcomConfig.getConfig();
        DEBUG("ArchivesResult::collect()");
        try {
            // Without a dotcom configuration the database-driven fallback is used instead.
            if(dcc == null)
            {
                DEBUG("ArchivesResult::collect()   There is no Dotcom Configuration");
                return collectWithoutDotcomConfig();
            }


            DEBUG("ArchivesResult::collect()   Dotcom Configuration exists");
            HashSet<String> peerDevices = new HashSet<String>();

            String selfId = dcc.getSelfId();
            String sourcePattern = null;
            try {
                // Any failure here, including a null filter set, leaves the pattern null, and then
                // no entry is skipped by the RSRC test.
                sourcePattern = getTableParams().getFilters().getProperty("RSRC");
            }
            catch (Throwable t) {
            }


            DEBUG("ArchivesResult::collect()   Source Pattern: " + sourcePattern);

            String[] archiveDevices = m_sources.enumValues((IMFieldManagerImpl) m_fieldManager);

            DotcomDevice dotcomDevice = DotcomConfig.selfDevice();
            IMProperties pro = dotcomDevice.getArchiveSettings();
            // Defaults to "no" when there are no archive settings or no Archive key. "no" and
            // "readonly" enable the local enterprise archive; "yes" and "readonly" enable the
            // local EP archive.
            String archiveSettings = (pro == null ? "no" : pro.getProperty("Archive", "no"));

            for (int i=0; i<archiveDevices.length; i++) {
                DEBUG("ArchivesResult::collect()   Archive #"+ i +" : " +archiveDevices[i]);
                // An entry that does not match the RSRC pattern is skipped.
                if(sourcePattern != null &&
                   !((IMFieldManagerImpl)m_fieldManager).isMatching(session, "RSRC", 
                          sourcePattern, archiveDevices[i], false))
                {
                    DEBUG("ArchivesResult::collect()   Is not queried");
                }
                else  if (archiveDevices[i].equals(selfId)) {
                    // The entry equal to selfId is the local enterprise archive. It is added only
                    // when auto-purge resolves to FALSE and the archive setting is "no" or
                    // "readonly"; with "yes" it is skipped while the "@"+selfId entry is used.
                    DEBUG("ArchivesResult::collect()   Local Worklist (enterprise archive)");
                    // local enterprise archive
                    DeviceConfig dc = new DeviceConfig (selfId);
                    int limit = dc.getQueryRetrieveLimit();
                    // The auto-purge value comes from the limit settings, with the default text
                    // when the key is missing.
                    if (!AutoPurge.FALSE.equals(AutoPurge.stringToValue(
                                dotcomDevice.getLimitSettings().getProperty(AutoPurge.code(), AutoPurge.defaultText())))) {
                        // server is supposed to be an Enterprise Archive
                        DEBUG("ArchivesResult::collect()   AUTO_PURGE is not set to server supposed to be an enterprise archive");
                    }
                    else if ("no".equals(archiveSettings) || "readonly".equals(archiveSettings)) {
                        DEBUG("ArchivesResult::collect()   Enterprise Archive");
                        // A separate field manager in ENTERPRISE_ONLY mode with the LOCAL issuer;
                        // selfId is given as the source name.
                        FieldManager fm = new ArchivesFieldManagerImpl(ArchivesFieldManager.MODE.ENTERPRISE_ONLY,
                                                            ArchivesFieldManager.ISSUER.LOCAL);
                        vResults.add(new LimitedSQLResult(
                                  fm, getTableParams(), getFields(m_fields), limit,
                                                            selfId));
                    }
                }
                else if (archiveDevices[i].equals("@"+selfId)) {
                    // The entry "@"+selfId is the local EP archive, added only when the archive
                    // setting is "yes" or "readonly".
                    DEBUG("ArchivesResult::collect()   Local EP Archive");
                    // local EP archive
                    DeviceConfig dc = new DeviceConfig (selfId);
                    int limit = dc.getQueryRetrieveLimit();

                                // old-style worklist
                    if ("yes".equals(archiveSettings) || "readonly".equals(archiveSettings)) {
                        DEBUG("ArchivesResult::collect()   Old Style Archive");
                        FieldManager fm = new ArchivesFieldManagerImpl(ArchivesFieldManager.MODE.OLD_STYLE_ONLY,
                                                            ArchivesFieldManager.ISSUER.LOCAL);
                        vResults.add(new LimitedSQLResult(
                                                        fm, getTableParams(),
                                                                                    getFields(m_fields),
                                                                        limit, ("@"+selfId)));
                    }
                }
                else {
                    // A plain id is a device reached through another server; an id with "@" has
                    // the form device@server.
                    int p = archiveDevices[i].indexOf("@");
                    if (p == -1) {
                        // The device is mapped to the neighbouring server. peerDevices is a set,
                        // so several devices behind one server produce a single remote source.
                        String peerDev = dcc.getServerNameTowards(archiveDevices[i]);
                        DEBUG("ArchivesResult::collect()   Add peer"+peerDev);
                        // skip the peer this request came from
                        if (!(m_peer == null || !m_peer.equals(peerDev))) {
                            continue;
                        }
                        peerDevices.add(peerDev);

                    } else {
                        // device@...
                        if (archiveDevices[i].endsWith("@"+selfId)) {
                            DEBUG("ArchivesResult::collect()   connected to the local server");
                            // this is connection to Local node
                            // this is QRResult
                            String qrDevice = archiveDevices[i].substring(0, p);
                            DeviceConfig dc = new DeviceConfig (qrDevice);
                            int limit = dc.getQueryRetrieveLimit();
                            QRResult qrResult = new QRResult(m_fieldManager, getTableParams(), m_requiredFields, qrDevice, limit);
                            qrResult.setCleanupOnClose(m_cleanupOnClose);
                            vResults.add(qrResult);
                        }
                        else {
                            DEBUG("ArchivesResult::collect()   connected to other dotcom server");
                            // this is connection to another dotcom server
                            String peerDev = dcc.getServerNameTowards(archiveDevices[i].substring(p+1));
                                                        if (m_peer != null && m_peer.equals(peerDev)) {
                                continue;
                                                        }
                            peerDevices.add(peerDev);
                        }
                    }
                }
            }

            // create RemoteLimitedResult for each peer
            Iterator<String> i = peerDevices.iterator();
            // One RemoteLimitedResult per distinct peer, each with that peer's query/retrieve
            // limit; HashSet order is unspecified.
            while (i.hasNext()) {
                String peer = i.next();
                DeviceConfig dc = new DeviceConfig (peer);
                int limit = dc.getQueryRetrieveLimit();
                vResults.add(new RemoteLimitedResult(m_fieldManager, getTableParams(), m_requiredFields, peer, limit));
            }


        } catch (SQLException sqlEx) {
             Helper.ERRORLOG("ArchivesResult", Helper.throwable2String(sqlEx));
            return null;
        } catch (IMException imEx) {
            Helper.ERRORLOG("ArchivesResult", Helper.throwable2String(imEx));
            return null;
        } catch (Throwable th) {
            Helper.ERRORLOG("ArchivesResult", Helper.throwable2String(th));
            return null;
        }
        // All sources gathered above are merged on SYUI; with no sources the merge gets an empty
        // array.
        Result[] results = vResults.toArray(new Result[0]);
        DEBUG("DotcomResult::collect()  RemoteLimitedResult creates LimitedMergeResult("+results.length+")");
        LimitedMergeResult mergeResult = new LimitedMergeResult (results, m_fieldManager, getTableParams(), m_uniqueFields);
        DEBUG("MergeResult::DEBUG: \n"+mergeResult.getDebug());
        getTableParams().setResultID(m_resultID );
        return mergeResult;

    }

        /**
         * Same single id field as m_uniqueFields.
         */
        public String[] getIDFields() {
                return new String[] { "SYUI" };
        }

        public boolean isPostLimit() {
                return false;
        }

}
