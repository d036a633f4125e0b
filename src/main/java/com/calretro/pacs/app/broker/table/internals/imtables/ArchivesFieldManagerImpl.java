/*
 * Field manager for archive result tables. The MODE and ISSUER given at construction choose which
 * tables to query, through getArchiveTables, and which archive devices listArchives reports,
 * through addArchives. Filter building temporarily adds default ARCS and STDE conditions.
 * hasNonReadonlyEPArchive scans the listed enterprise archives for one with Archive=yes.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;

import java.util.Properties;
import java.util.Vector;

public class ArchivesFieldManagerImpl extends IMFieldManagerImpl implements ArchivesFieldManager {
    MODE m_mode;
    ISSUER m_issuer;

    static String[] getArchiveTables(final MODE mode, final ISSUER issuer) {
        final DotcomConfig dotcomConfig = DotcomConfig.getConfig();
        // The two single-table modes ignore the device configuration. The other modes build the
        // table list from it: QR_ARCHIVES yields only "QR", and EP_ARCHIVES yields the archive
        // and/or study table without "QR".
        if (mode == MODE.OLD_STYLE_ONLY) {
            return new String[] {IMEnvBase.getEnv("ARCHIVETBL")};
        } else if (mode == MODE.ENTERPRISE_ONLY) {
            return new String[] {IMEnvBase.getEnv("STUDYTBL")};
        }
        
        Vector<String> tables = new Vector<String>();
        if (mode != MODE.QR_ARCHIVES) {
            if (!dotcomConfig.getArchiveServers().isEmpty()) {
                tables.add(IMEnvBase.getEnv("ARCHIVETBL"));
            }
            // This node's own enterprise archive counts only for remote issuers.
            boolean includeSelfEnterprise = (issuer == ISSUER.REMOTE);
            if (!dotcomConfig.getEnterpriseArchives(includeSelfEnterprise).isEmpty()) {
                tables.add(IMEnvBase.getEnv("STUDYTBL"));
            }
        }
        if (mode != MODE.EP_ARCHIVES) {
            tables.add("QR");
        }
        return tables.toArray(new String[0]);
    }

    public ArchivesFieldManagerImpl(final MODE mode, final ISSUER issuer) {
        super(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), getArchiveTables(mode, issuer),
                new String[] {"RSRC"});
        m_filterMode = -10;
        m_mode = mode;
        m_issuer = issuer;

    }

    public boolean isSortable(final String field) {
        // Every field except RSRC is sortable.
        return !"RSRC".equals(field);//does not make sense for sorting
    }

    public String createFilterClause(final Session session, final Properties filterProp, final String[] tables) {
        // default filter values are set only for this call and removed afterwards
        Vector<String> hackedFields = new Vector<String>();
        String filterAnds;

        // A default applies only when the caller gave no value for that key. hackedFields records
        // the added keys so that exactly those are removed afterwards, leaving the caller's own
        // entries untouched.
        if (!filterProp.containsKey("ARCS")) {
            hackedFields.add("ARCS");
            filterProp.setProperty("ARCS", "0:");
        }
        if (!filterProp.containsKey("STDE")) {
            hackedFields.add("STDE");
            filterProp.setProperty("STDE", "no");
        }

        filterAnds = super.createFilterClause(session, filterProp, tables);

        for (String fld : hackedFields) {
            filterProp.remove(fld);
        }
        return filterAnds;
    }

    /**
     * @return mode
     */
    public MODE getMode(){
        return m_mode;
    }
    /**
     * @return issuer
     */
    public ISSUER getIssuer(){
        return m_issuer;
    }

    /**
     * ALL_ARCHIVES and AUTORETRIEVES reuse the EP_ARCHIVES list and then add QR devices, passing
     * true to getQRDevices only for AUTORETRIEVES. OLD_STYLE_ONLY and ENTERPRISE_ONLY add nothing.
     */
    static void addArchives(final Vector<String> archives, final MODE mode, final ISSUER issuer) {
        final DotcomConfig dotcomConfig = DotcomConfig.getConfig();
        if (mode == MODE.EP_ARCHIVES) {
            boolean includeSelfEnterprise = issuer == ISSUER.REMOTE;
            archives.addAll(dotcomConfig.getEnterpriseArchives(includeSelfEnterprise));
            archives.addAll(dotcomConfig.getArchiveServers());
        } else if (mode == MODE.QR_ARCHIVES) {
            archives.addAll(dotcomConfig.getQRDevices(false));
        } else if (mode == MODE.ALL_ARCHIVES || mode == MODE.AUTORETRIEVES) {
            addArchives(archives, MODE.EP_ARCHIVES, issuer);
            archives.addAll(dotcomConfig.getQRDevices(mode == MODE.AUTORETRIEVES));
        }
    }

    public Vector<String> listArchives() {
        DotcomConfig dotcomConfig = DotcomConfig.getConfig();
        // A null return marks a missing configuration, unlike an empty list, which means none are
        // configured.
        if (dotcomConfig == null) { // no configuration loaded
            return null;
        }
        Vector<String> archives = new Vector<String>();
        
        addArchives(archives, m_mode, m_issuer);
        return archives;
    }

    public boolean hasNonReadonlyEPArchive(){
    	Vector<String> archives = listArchives();
    	if (archives == null) return false;
    	// Only entries starting with "@" are checked, and the first one with Archive=yes ends the
    	// scan with true.
    	for(String archive:archives){
    		String archDev;
    		if (!archive.startsWith("@")) continue;
    		archDev = archive.substring(1);
    		DotcomDevice dev = DotcomConfig.getConfig().getDevice(archDev);
    		IMProperties prpArch = dev.getArchiveSettings();
    		if ((prpArch != null) && ("yes".equals(prpArch.getProperty("Archive")))) {
    			return true;
    		}
    	}
    	return false;
    }

}
