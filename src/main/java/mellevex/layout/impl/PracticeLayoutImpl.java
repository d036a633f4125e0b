/*
 * Builds the admin table of practices: an Edit link for each row, a Delete link hidden for rows
 * already marked deleted, a top-cell strip that includes a see-deleted toggle, and the page and
 * log hooks the base layout calls. Unlike the LDAP layout it keeps no state of its own and runs no
 * queries when constructed; the Delete condition reads only the row's PIDD value.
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
import com.calretro.pacs.app.broker.table.internals.TitleTopCell;
import com.calretro.pacs.app.broker.table.internals.imtables.ListsTopCell;
import com.calretro.pacs.app.broker.table.internals.imtables.SeeDeletedTopCell;
import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.Column;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.TopCell;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;
import mellevex.util.OperLogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class PracticeLayoutImpl extends LayoutImpl {
    protected PracticeLayoutImpl(JspSession js, String layoutType) {
        super(js, layoutType);
    }

    @Override
    protected Column getActionColumn(TableDescriptor tdesc) {
        List<Action> act = new ArrayList<Action>();
        // The Edit and Delete URLs carry the same $$PIID$$ token as cPIID and differ only in cOp.
        act.add(new LinkAction(tdesc, "PIID", "javascript:redirPage_b(\"" + getPage()
                                        + "?cPIID=$$PIID$$&cOp=Edit\")", "<script language=\"JavaScript\">getImage('edit', 18, 20, ' alt=\"" + LocalizedMessage.getSimpleMessage("EDIT_PRACTICE") + "\" title=\"" + LocalizedMessage.getSimpleMessage("EDIT_PRACTICE") + "\"');</script>", LocalizedMessage.getSimpleMessage("EDIT_PRACTICE")));
        act.add(new ConditionalLinkAction(tdesc, "PIID", "javascript:redirPage_b(\"" + getPage()
                                             + "?cPIID=$$PIID$$&cOp=Delete\")", "delete", "18", "20", LocalizedMessage.getSimpleMessage("DELETE_PRACTICE"), LocalizedMessage.getSimpleMessage("DELETE_PRACTICE")) {
            @Override
            public boolean isButtonThere(Session session, Result result) {
                // A missing PIDD defaults to "no", so rows without the flag count as not deleted
                // and keep their Delete link.
                String deletedStr = result.getValue(m_js.m_session, "PIDD", "no")     ;
                // The comparison is case-sensitive: any value other than exactly "no", such as
                // "yes" or "No", hides the Delete link.
                return "no".equals(deletedStr);
            }
        });
        // Both links go into one MultiAction in a single ActionCell keyed by PIID, under a blank
        // header.
        return new ColumnImpl(new SimpleHeader("&nbsp;"), new ActionCell("PIID", new Action[] {new MultiAction(tdesc.getTableProperties(), act.toArray(new Action[0]))}), "PIID");
    }

    @Override
    protected List<TopCell> getTopCells(TableDescriptor tdesc) {
        TableProperties tprop = tdesc.getTableProperties();
        // The order of adds is the display order; SeeDeletedTopCell sits after the second
        // separator and before paging.
        List<TopCell> res = new Vector<TopCell>();
        TitleTopCell title = new TitleTopCell(tprop, LocalizedMessage.getSimpleMessage("tabPractice"));
        title.clearWidth();
        res.add(title);
        // Here tdesc is passed as the plain interface type, with no cast to TableDescriptorImpl.
        res.add(new ListsTopCell(21, tdesc, m_js.m_session.getProfileUser().getUserId(), true));
        res.add(new SimpleTopCell(tprop, JSHelper.getJsButtonSLink(new BrowserInfo(), "javascript:redirPage_b('" +
                getPage() + "?cOp=New')", "newButton", 0, 0, LocalizedMessage.getSimpleMessage("NEW_PRACTICE"))));
        res.add(new SeparatorTopCell(tprop, 4));
        res.add(new FieldsTopCell(tdesc, null, true));
        res.add(new FiltersTopCell(tdesc, null, false, new String[0], true));
        res.add(new SortsTopCell(tdesc, null, false, true));
        res.add(new SeparatorTopCell(tprop, 4));
        res.add(new SeeDeletedTopCell(tdesc));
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
        return new String[] {"PIID"};
    }

    @Override
    protected String getPageTitle() {
        return LocalizedMessage.getSimpleMessage("tabPractice");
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
        // Existing 0LIN text is kept after a newline, as in the LDAP layout.
        String info = logFields.getProperty("0LIN", "");
        if (info.length() > 0) {
            info = "\n" + info;
        }
        // The practice is named by PIUD, read from the root record's current values and empty if
        // unset, not by the PIID used in the links; with PIUD "P12" and a prior 0LIN of "moved"
        // the result is "Practice ID: P12\nmoved".
        logFields.setProperty("0LIN", "Practice ID: " +
                entry.getRootRecord().getCurrentValue("PIUD", "") +
                info);
        // 0LTA tags the log entry with the PRACTICE level name.
        logFields.setProperty("0LTA", OperLogEntry.LEVEL.PRACTICE.getName());
    }

    @Override
    protected String getEditPageTitleResource() {
        return "PRACTICE";
    }

    @Override
    protected String getDeleteMessageResource() {
        return "PRACTICE_DELETE_MSG";
    }
}
