/*
 * Extends IMFieldManager with a MODE and an ISSUER, each taken from a nested enum. It also adds a
 * filter-clause builder over an array of tables, a Vector of archive names, and a boolean check
 * over EP archives.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;
import java.util.Vector;

public interface ArchivesFieldManager extends IMFieldManager{

    public enum MODE                { OLD_STYLE_ONLY, ENTERPRISE_ONLY, EP_ARCHIVES, QR_ARCHIVES, ALL_ARCHIVES, AUTORETRIEVES};
    public enum ISSUER              { LOCAL, REMOTE };
    boolean isSortable(String field);

    String createFilterClause(Session session, Properties formProvider, String[] tables);

    ArchivesFieldManager.MODE getMode();

    ArchivesFieldManager.ISSUER getIssuer();

    Vector<String> listArchives();

    boolean hasNonReadonlyEPArchive();
}
