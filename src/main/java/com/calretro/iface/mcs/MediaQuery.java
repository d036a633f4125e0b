/*
 * Runs a record query on the media table for a web service call. process() reads the options and
 * builds a QueryTable for the session. It then feeds the table the request's fields, sorts,
 * filters and limit in turn, runs the query and returns the records in an ok response. Each step
 * returns null on success or a ready error response, and the first error is returned at once.
 */
package com.calretro.iface.mcs;

import com.calretro.iface.impl.WSOperation;
import com.calretro.iface.mctypes.MediaQueryRequest;
import com.calretro.iface.mctypes.MediaQueryResponse;
import com.calretro.iface.misc.QueryTable;
import com.calretro.iface.misc.TableType;
import com.calretro.iface.types.RecordListType;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MediaQuery extends WSOperation<MediaQueryResponse> {
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.mcs.mediaquery");

    MediaQueryRequest request;
    /**
     * Fixed to the media table, and it also decides which right isPermitted checks.
     */
    TableType table = TableType.MCSMEDIA;

    public MediaQuery(WebServiceContext wsContext, MediaQueryRequest request) {
        super(wsContext, request.getContext(), MediaQueryResponse.class);
        this.request = request;
    }

    void logRequest() {
        logger.debug("Bckd Query Request");

        if (m_messageID != null)
            logger.debug(" Message ID: " + m_messageID);
        else
            logger.debug(" Message ID is [NULL]");
    }

    public MediaQueryResponse process() {
        logger.info("Media Query request was received from " + m_clientIP);
        logRequest();

        if (!checkClient())
            return m_wsResponse.error();

        try {
            // Created with this operation's session, logger and response builder, so any error it
            // returns is already a MediaQueryResponse.
            QueryTable<MediaQueryResponse> queryTable = QueryTable.getQueryTable(table, m_session, logger, m_wsResponse);
            MediaQueryResponse error = null;
            boolean includeDeleted = false;
            boolean allowRestrictedQueries = false;

            // Both flags default to false. A null Options or a null flag keeps that default, and
            // the null checks also stop the Boolean unboxing from throwing.
            if (request.getOptions() != null) {
                if (request.getOptions().isIncludeDeleted() != null)
                    includeDeleted = request.getOptions().isIncludeDeleted();

                if (request.getOptions().isAllowRestrictedQueries() != null)
                    allowRestrictedQueries = request.getOptions().isAllowRestrictedQueries();

                logger.debug(" Include Deleted: " + includeDeleted);
                logger.debug(" Allow Restricted Queries: " + allowRestrictedQueries);
            }

            // Set before init(), so the flag is already in place when the table is initialised.
            queryTable.setIncludeDeleted(includeDeleted);

            // The steps run in this order and stop at the first non-null result. checkQuery comes
            // last, so it sees the fully configured query plus the restricted-queries flag.
            if (null != (error = queryTable.init()))
                return error;

            if (null != (error = queryTable.processFields(request.getFields())))
                return error;

            if (null != (error = queryTable.processSorts(request.getSorts())))
                return error;

            if (null != (error = queryTable.processFilters(request.getFilters())))
                return error;

            if (null != (error = queryTable.processLimits(request.getLimitResults())))
                return error;

            if (null != (error = queryTable.checkQuery(allowRestrictedQueries)))
                return error;

            RecordListType result = queryTable.runQuery();
            MediaQueryResponse okResponse = m_wsResponse.ok();
            okResponse.setData(result);

            return okResponse;
        } catch (Throwable th) {
            logger.catching(th);
            return m_wsResponse.error("Processing/Executing the query failed", logger);
        }
    }

    @Override
    protected boolean isPermitted() {
        // A table with no associated right is open to every session. Otherwise the session must
        // hold that right.
        if (table.getRight() != null)
            return m_session.getRights().hasRight(table.getRight());
        else
            return true;
    }
}
