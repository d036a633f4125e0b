/*
 * Looks up the studies just before and after a given study in a worklist and keeps them, with that
 * study's incremental context, in an immutable descriptor. The full constructor runs the lookup at
 * once, so building the cell runs the queries and can throw; the short constructor passes null
 * extra parameters and a null list descriptor. The lookup first limits the list to the study's
 * UID; if no row comes back, it marks the study missing and queries again with a filter on only
 * that UID, and it throws if that also finds nothing. Rendering only emits a deprecation warning.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TopCellImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.IncrementalContext;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Top cell which determines the previous/next neighbours of a study
 * within a worklist.
 *
 */
public class PrevNextTopCell extends TopCellImpl {

    private final String m_url;
    /**
     * Computed once in the constructor and never changed afterwards.
     */
    private final NeighboursDescriptor m_neighbourDesc;

    public PrevNextTopCell(TableProperties tableProperties, Session session, String url, String study, String context) throws IMGeneralException, SQLException {
        this(tableProperties, session, url, study, context, null, null);
    }

    /**
     * Immutable holder: every field is final and set only by its constructor.
     */
    public static class NeighboursDescriptor {

        /** true if the study is missing from the worklist, e.g. because it got filtered out */
        public final boolean m_isMissing;

        public final String m_nextStudy;

        public final String m_prevStudy;

        /**
         * Context of the study's own row, taken from the list query or, when the study is missing,
         * from the broader UID-only query.
         */
        public final IncrementalContext m_incrementalContext;

        /**
         * Arguments come in the order prev then next, while the fields are declared next first, so
         * callers must follow this parameter order.
         */
        public NeighboursDescriptor(boolean isMissing, String prev, String next, IncrementalContext incrementalContext) {
            m_isMissing = isMissing;
            m_nextStudy = next;
            m_prevStudy = prev;
            m_incrementalContext = incrementalContext;
        }
    }

    public static NeighboursDescriptor getNeightbours(Session session, String context, String study, ListDescriptor listDescriptor) throws IMGeneralException, SQLException {
        final WorklistTableParams wtp = new WorklistTableParamsImpl(listDescriptor, session);
        // The incremental setting is cleared after initParams, so the query is not limited to one
        // increment and can reach the study's row wherever it sits.
        wtp.initParams(listDescriptor, true);
        // make sure we run through the whole result
        wtp.setIncremental(null);
        final WorklistResult wr = new WorklistResultImpl(wtp, session, true, true);
        // The UID is escaped so that a quote inside it cannot end the literal: for example, a'b
        // becomes a''b.
        wr.addToWhereClause(new QueryPart(" AND STYIUID='" + escapeSqlLiteral(study) + "'"));
        boolean missing = false;
        String[] neighbours = null;
        IncrementalContext ic = null;
        // A row here means the study passes the list's own filters, so its context comes straight
        // from that row.
        if (wr.next(session)) {
            ic = wr.getIncrementalContext(session);
        } else {
            //the current study is not a member of the list
            missing = true;
            // try to query directly the id of the current study
            final Properties singleFilterProps = new Properties();
            singleFilterProps.setProperty("SYUI", study);
            // setFiltersDirectly replaces the filters with a match on only this UID and returns
            // the previous filters, so they can be put back afterwards.
            final Properties origFilters = wtp.setFiltersDirectly(singleFilterProps);
            //need to check if it exists in a broader sense -> overwrite the filter settings
            final WorklistResult sr = new WorklistResultImpl(wtp, session, true, true);
            if (sr.next(session)) {
                ic = sr.getIncrementalContext(session);
                // The filters returned earlier are restored only on this path, because the other
                // path throws.
                wtp.setFiltersDirectly(origFilters);//undo the previous direct settings
            } else {//a non-existing study has been referred
                throw new IMGeneralException("The referred study has been removed.", "cases/index.jsp", "Study missing", "javascript:self.history.go(-3);");
            }
        }
        // The neighbours are found from the sorting values of the study's row, so a study that was
        // filtered out still gets the rows around where it would sort; element 0 becomes prev and
        // element 1 becomes next.
        neighbours = wr.getNeighbourRowsByValues(ic.getSortingValues());
        return new NeighboursDescriptor(missing, neighbours[0], neighbours[1], ic);
    }

    /**
     * Doubles backslashes first and then single quotes, so a\b'c becomes a\\b''c; null is returned
     * unchanged.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Any SQL or lookup failure from the neighbour search is passed on to the caller, and no cell
     * is created.
     */
    public PrevNextTopCell(TableProperties tableProperties, Session session, String url, String study, String context, Properties extraParams, ListDescriptor listDescriptor) throws IMGeneralException, SQLException {
        super(tableProperties, extraParams);
        m_url = url;
        m_neighbourDesc = getNeightbours(session, context, study, listDescriptor);
    }

    @Override
    public void printContent(JspSession sess) throws IOException, IMException {
        // Writes nothing to the page and only reports that this path is deprecated.
        Helper.deprecationWarning();
    }

}
