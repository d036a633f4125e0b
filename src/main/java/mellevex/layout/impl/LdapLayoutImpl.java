/*
 * Builds the admin table of LDAP configurations: an action column with Edit and Delete links for
 * each row, a fixed strip of top cells, and the page and log hooks the base layout calls. The
 * constructor fills m_usedIDs once, from the system auth target and the distinct ids in the access
 * and groups tables. The Delete link's condition reads that set for each row, so a configuration
 * still referenced in either table, or the auth target itself, gets no Delete link. The set
 * reflects the database only as it was at construction, so references added later are not seen by
 * this instance.
 */
package mellevex.layout.impl;

import com.calretro.pacs.app.broker.table.internals.ActionCell;
import com.calretro.pacs.app.broker.table.internals.ColumnImpl;
import com.calretro.pacs.app.broker.table.internals.ConditionalLinkAction;
import com.calretro.pacs.app.broker.table.internals.FieldsTopCell;
import com.calretro.pacs.app.broker.table.internals.FiltersTopCell;
import com.calretro.pacs.app.broker.table.internals.LinkAction;
import com.calretro.pacs.app.broker.table.internals.MultiAction;
import com.calretro.pacs.app.broker.table.internals.PageTopCell;
import com.calretro.pacs.app.broker.table.internals.SeparatorTopCell;
import com.calretro.pacs.app.broker.table.internals.SimpleHeader;
import com.calretro.pacs.app.broker.table.internals.SimpleTopCell;
import com.calretro.pacs.app.broker.table.internals.SortsTopCell;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TitleTopCell;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.ListsTopCell;
import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.Column;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.TopCell;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;
import mellevex.util.OperLogEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class LdapLayoutImpl extends LayoutImpl {
    /**
     * Ids whose rows must not show a Delete link. It is filled only in the constructor and read
     * only by the Delete link's condition.
     */
    private final Set<String> m_usedIDs = new HashSet<String>();

    protected LdapLayoutImpl(JspSession js, String layoutType) {
        super(js, layoutType);
        // The system auth target goes in first, so it counts as used even when no table row refers
        // to it.
        m_usedIDs.add(MelviLorToolbox.getSysAuthTarget());
        try {
            // Distinct USAT values from the access table; each is later compared against a row's
            // LDID. Try-with-resources closes the statement and the result set after each query.
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
                    "select distinct " + IMBaseFieldManagerImpl.staticGetDbName("USAT")
                    + " from " + EntryLayoutFactory.accessTable); ResultSet rs = sps.executeQuery()) {
                while (rs.next()) {
                    m_usedIDs.add(rs.getString(1));
                }
            }
            // Same for GRAT values in the groups table; ids already found by the first query
            // collapse in the set.
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
                    "select distinct " + IMBaseFieldManagerImpl.staticGetDbName("GRAT")
                    + " from " + EntryLayoutFactory.groupsTable); ResultSet rs = sps.executeQuery()) {
                while (rs.next()) {
                    m_usedIDs.add(rs.getString(1));
                }
            }
        } catch (SQLException se) {
            Helper.defaultCatch(se);
            throw new RuntimeException(Helper.toString(se));
        }
    }

    @Override
    protected Column getActionColumn(TableDescriptor tdesc) {
        List<Action> act = new ArrayList<Action>();
        // The Edit and Delete URLs carry the same $$LDID$$ token as cLDID and differ only in cOp.
        act.add(new LinkAction(tdesc, "LDID", "javascript:redirPage_b(\"" + getPage()
                                   + "?cLDID=$$LDID$$&cOp=Edit\")", "<script language=\"JavaScript\">getImage('edit', 18, 20, ' alt=\"" + LocalizedMessage.getSimpleMessage("EDIT_LDAP_CONFIG") + "\" title=\"" + LocalizedMessage.getSimpleMessage("EDIT_LDAP_CONFIG") + "\"');</script>", LocalizedMessage.getSimpleMessage("EDIT_LDAP_CONFIG")));
        act.add(new ConditionalLinkAction(tdesc, "LDID", "javascript:redirPage_b(\"" + getPage()
                                              + "?cLDID=$$LDID$$&cOp=Delete\")", "delete", "18", "20", LocalizedMessage.getSimpleMessage("DELETE_LDAP_CONFIG"), LocalizedMessage.getSimpleMessage("DELETE_LDAP_CONFIG")) {
            @Override
            public boolean isButtonThere(Session session, Result result) {
                // For a row whose LDID is, for example, listed in the access table, contains is
                // true, this returns false and no Delete link is drawn.
                return !m_usedIDs.contains(result.getValue(m_js.m_session, "LDID"));
            }
        });
        // Both links are wrapped in one MultiAction inside a single ActionCell keyed by LDID,
        // under a blank header.
        return new ColumnImpl(new SimpleHeader("&nbsp;"), new ActionCell("LDID", new Action[] {new MultiAction(tdesc.getTableProperties(), act.toArray(new Action[0]))}), "LDID");
    }

    @Override
    protected List<TopCell> getTopCells(TableDescriptor tdesc) {
        TableProperties tprop = tdesc.getTableProperties();
        // The order of adds is the display order: title, lists cell, New button, separator, field,
        // filter and sort cells, separator, paging, then the right-aligned back link.
        List<TopCell> res = new Vector<TopCell>();
        TitleTopCell title = new TitleTopCell(tprop, LocalizedMessage.getSimpleMessage("tabLDAP"));
        title.clearWidth();
        // The cast requires the descriptor to be a TableDescriptorImpl; any other implementation
        // throws ClassCastException here.
        TableDescriptorImpl tdesci = (TableDescriptorImpl) tdesc;
        res.add(title);
        res.add(new ListsTopCell(20, tdesci, m_js.m_session.getProfileUser().getUserId(), true));
        res.add(new SimpleTopCell(tprop, JSHelper.getJsButtonSLink(new BrowserInfo(), "javascript:redirPage_b('" +
                getPage() + "?cOp=New')", "newButton", 0, 0, LocalizedMessage.getSimpleMessage("NEW_LDAP_CONFIG"))));
        res.add(new SeparatorTopCell(tprop, 4));
        res.add(new FieldsTopCell(tdesci, null, true));
        res.add(new FiltersTopCell(tdesci, null, false, new String[0], true));
        res.add(new SortsTopCell(tdesci, null, false, true));
        res.add(new SeparatorTopCell(tprop, 4));
        res.add(new PageTopCell(tprop, tdesc.getTableParams()));
        Properties backCellPrp = new Properties();
        backCellPrp.setProperty("align", "right");
        res.add(new SimpleTopCell(tprop,
                "<a href=\"/melvilor/dicomsrv.jsp\"><script language=\"JavaScript\">getButtonFull(\"backButton\", 24, 24, \"\");</script></a>",
                backCellPrp));
        return res;
    }

    @Override
    protected String[] getRequiredFields() {
        return new String[] {"LDID"};
    }

    @Override
    protected String getPageTitle() {
        return LocalizedMessage.getSimpleMessage("tabLDAP");
    }

    @Override
    protected Set<RmiPeerType> getProliferateTargets() {
        return RmiPeerType.PCB;
    }

    @Override
    protected boolean shouldStretch() {
        return false;
    }

    @Override
    protected void makeAdditionalLogFields(DBLDSEntry entry, Properties logFields) {
        // Existing 0LIN text is kept after a newline: with "renamed" already set and row id 7 the
        // result is "LDAP Configuration ID: 7\nrenamed"; with nothing set it is just "LDAP
        // Configuration ID: 7".
        String info = logFields.getProperty("0LIN", "");
        if (info.length() > 0) {
            info = "\n" + info;
        }
        logFields.setProperty("0LIN", "LDAP Configuration ID: " +
                entry.getRootRecord().m_rowID.get(0) +
                info);
        // 0LTA tags the log entry with the LDAP level name.
        logFields.setProperty("0LTA", OperLogEntry.LEVEL.LDAP.getName());
    }

    @Override
    protected String getEditPageTitleResource() {
        return "LDAP_CONFIG";
    }

    @Override
    protected String getDeleteMessageResource() {
        return "LDAP_CONFIG_DELETE_MSG";
    }
}
