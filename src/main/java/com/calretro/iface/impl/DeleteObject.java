/*
 * Handles the deleteObject web-service call, removing selected object files from one study. After
 * the client check it requires a study id and an object list. It refuses studies that
 * RedirectToolbox maps to another server. It then looks up each object's file name in the study's
 * object table and passes the collected names to StudyRemover for removal under the caller's user
 * id. Validation failures return at once; a database or removal exception is recorded on
 * m_wsResponse and, like a false removal result, ends in the error response at the bottom.
 */
package com.calretro.iface.impl;

import com.calretro.iface.impl.WSResponse.ErrorType;
import com.calretro.iface.types.DeleteObjectRequest;
import com.calretro.iface.types.DeleteObjectResponse;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.dcprocessing.StudyRemover;
import mellevex.http.rmi.RMISubstitute;
import mellevex.jsputil.RedirectToolbox;

import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of deleteObject operation.
 */
public class DeleteObject extends WSOperation<DeleteObjectResponse> {

    private static final Logger logger = LogManager.getLogger("com.calretro.epws.deleteobject");

    DeleteObjectRequest m_request;

    /**
     * Constructor
     */
    public DeleteObject(WebServiceContext wsContext, DeleteObjectRequest request) {
        super(wsContext, request.getContext(), DeleteObjectResponse.class);

        m_request = request;
    }

    // Logs the delete object request.
    void logRequest() {
        logger.debug("DeleteObject Request");

        // message id
        if (m_messageID != null) {
            logger.debug(" Message ID: " + m_messageID);
        } else {
            logger.debug(" Message ID is [NULL]");
        }

        // study uid
        if (m_request.getStudy() != null) {
            logger.debug(" Study: " + m_request.getStudy());
        } else {
            logger.debug(" Study is [NULL]");
        }
    }

    // Process a deleteObject request.
    public DeleteObjectResponse process() {
        logger.info("DeleteObject request was received from " + m_clientIP);
        logRequest();

        // log in and check the client in the authorization option was specified
        if (!checkClient()) {
            return m_wsResponse.error();
        }

        String parStudy = null;
        parStudy = m_request.getStudy();

        // A null study id and an empty study id both count as missing.
        if (parStudy == null || parStudy.length() == 0) {
            return m_wsResponse.error(ErrorType.PERMANENT, "Required parameter 'Study' is missing.", logger);
        }

        List<String> parObject = m_request.getObject();

        // Only a null list is rejected here; an empty list passes this check and reaches the
        // query.
        if (m_request.getObject() == null) {
            return m_wsResponse.error(ErrorType.PERMANENT, "Required parameter 'Object' is missing.", logger);
        }

        // check for study redirection?

        String redirHost = null;
        // Any exception from the redirect lookup is printed and then ignored, leaving redirHost
        // null so the delete proceeds locally.
        try {
            redirHost = RedirectToolbox.getRedirectForStudy(m_session, parStudy);
            logger.info("redirHost: " + redirHost);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-null host means another server owns the study, so deletion is refused as a
        // permanent error.
        if (redirHost != null) {
            logger.info("redirHost: " + redirHost);
            return m_wsResponse.error(ErrorType.PERMANENT, "Object must be deleted from Server that owns the study", logger);
        }

        String fname = null;

        // actually start deleting
        logger.info("parObject: " + parObject);
        logger.info("parStudy: " + parStudy);
        Vector<String> vFile = new Vector<>();

        StringBuilder inClause = new StringBuilder(256);
        for (String sopi : parObject) {
            if (sopi == null)
                continue;
            inClause.append(",'").append(sopi).append("'");
        }

        // Called before the query is built, because the table name is read from
        // ObjectDB.MAPPEDOBJTABLE straight afterwards for this study.
        ObjectDB.mapObjectTable(parStudy);

        // Parameter order matches the placeholders: the study binds STYIUID, then one value per
        // object fills the IN list sized by parObject.size(). For example, study S with objects
        // [a, b] gives [S, a, b].
        List<Object> queryPars = new Vector<>();
        queryPars.add(parStudy);
        queryPars.addAll(parObject);

        // Try-with-resources closes the result set and the statement on every exit, including the
        // early return and exceptions.
        try (final SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
                "SELECT FNAME from " + ObjectDB.MAPPEDOBJTABLE + " WHERE STYIUID=? AND SOPIUID IN " + SpsTools.createInClause(parObject.size()),
                queryPars.toArray());
             ResultSet resObj = sps.executeQuery()) {

            while (resObj.next()) {
                // fname keeps only the last row's name, which is what the later messages report.
                fname = resObj.getString("FNAME");
                vFile.add(fname);
                logger.info("fname: " + fname);
            }
            resObj.close();
            // No rows means none of the requested objects exist in this study; fname is still null
            // in this message.
            if (vFile.isEmpty()) {
                return m_wsResponse.error(ErrorType.PERMANENT, "No object to delete: " + fname + " : " + parObject, logger);
            }

            logger.info("Deleting " + parStudy + " " + vFile);
            logger.info("Userid: " + m_session.getUser().getUserId());

            // Only a true result from the remover yields ok. A false result falls through to the
            // error response at the end with no message added.
            if (StudyRemover.rmiRemoveFiles(RMISubstitute.createContext(m_session),
                    parStudy,
                    m_session.getUser().getUserId(),
                    vFile,
                    "Delete user selected object(s)",
                    Boolean.TRUE,
                    Boolean.FALSE)) {
                return m_wsResponse.ok();
            }
        } catch (Exception e) {
            logger.catching(Level.ERROR, e);
            // The message joins the requested objects, the last file name read, and the study, so
            // the failing request can be traced.
            m_wsResponse.addError("An error occurred while trying to delete " + parObject + " (" + fname + ") from " + parStudy + ": " + e.getMessage());
        }

        return m_wsResponse.error();
    }

    @Override
    protected boolean isPermitted() {
        // Requires the general Delete right, the same right DeleteStudy checks.
        return m_session.getRights().hasRight(PacsRight.Delete);
    }
}
