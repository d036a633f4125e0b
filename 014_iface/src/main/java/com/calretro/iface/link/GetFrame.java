/*
 * Serves one rendered image frame of a stored object as JPEG. process first calls findIdentifiers,
 * which resolves the study and a single file name by querying the object table; on failure it
 * prints its own error response and returns false. If the study is served by another host, the
 * client is redirected there. Otherwise a Frame is built from the request's Frame, Format, Mode,
 * Size and Ref parameters, and the resulting image file is streamed. The study and fileName fields
 * carry the lookup result into process, so findIdentifiers must run first.
 */
package com.calretro.iface.link;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.ObjectDB;

import mellevex.dcprocessing.Frame;
import mellevex.exception.IMException;
import mellevex.filters.IMFilterStringPart;
import mellevex.http.Range;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.RedirectToolbox;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** getFrame entry point implementation.
 * 
 */
public class GetFrame extends EPWLink {

    //--- Static declarations
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.linkFrame");
    //--- Instance fields
    String study = null;
    /**
     * Set only by findIdentifiers, and null until a single matching row has been read.
     */
    String fileName = null;

    /**
     * Protect from external instantiation.
     */
    GetFrame() {
    }

    /**
     * Searches for the study identifier.
     *
     * @return true if the identifier was found, false otherwise (and the error
     * message is printed).
     * @throws IMException
     * @throws IOException
     */
    boolean findIdentifiers() throws IMException, IOException {
        // At least one of Object (read into sopIUid) or File is required, and File takes
        // precedence when both are given.
        String sopIUid = request.getParameter("Object");
        study = request.getParameter("Study");
        String requestedFile = this.request.getParameter("File");
        // Reset because the loop below treats a non-null fileName as a row already seen.
        fileName = null;
        if (study == null) {
            printError(HttpServletResponse.SC_BAD_REQUEST, "Missing study identifier parameter");
            return false;
        }

        if (requestedFile == null && sopIUid == null) {
            printError(HttpServletResponse.SC_BAD_REQUEST, "Missing object identifier parameters");
            return false;
        }

        // Runs before the field manager is built, which reads ObjectDB.MAPPEDOBJTABLE.
        ObjectDB.mapObjectTable(study);

        //get table descriptor and field manager
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        IMFieldManager fm = tb.getIMFieldManager(
                IMEnvBase.getEnv("FIELDSTBL"),
                IMEnvBase.getEnv("TYPESTBL"),
                ObjectDB.MAPPEDOBJTABLE);
        TableDescriptor tdesc = tb.getTableDescriptor();
        TableParams tparams = tb.getTableParams();

        //select columns
        tparams.setDefaultFields(new String[]{"FNAM"});

        //set filters
        Properties filters = new Properties();
        // Both filters are exact matches, so only rows of this study that have that file name or
        // SOP UID are returned.
        filters.setProperty("SYUI", IMFilterStringPart.mkExactMatchingFilter(study, false));
        if (requestedFile != null) {
            filters.setProperty("FNAM", IMFilterStringPart.mkExactMatchingFilter(requestedFile, false));
        } else {
            filters.setProperty("SPUI", IMFilterStringPart.mkExactMatchingFilter(sopIUid, false));
        }
        tparams.setFilters(filters);

        //set sorting
        tparams.setDefaultSort(new String[]{"a_FNAM"});

        //do query
        tparams.setDefaultPageSize(-1);				//get all records
        tdesc.setTableParams(tparams);
        tdesc.setFieldManager(fm);
        SQLResult result = tb.getSQLResult(tdesc);

        //get studies
        while (result.next(session)) {
            // A second row means the identifiers are not unique. For example, two rows for one SOP
            // UID give 400 on the second pass instead of taking the first in FNAM order.
            if (fileName != null) {
                printError(HttpServletResponse.SC_BAD_REQUEST, "Ambiguous study identifiers; multiple matching studies were found");
                return false;
            }
            fileName = result.getValue(session, "FNAM");
        }

        // No matching row at all gives 404.
        if (fileName == null) {
            printError(HttpServletResponse.SC_NOT_FOUND, "The requested image object was not found");
            return false;
        }
        return true;
    }

    /**
     * Retrieves a frame and prints it out in Jpeg format.
     *
     * @see com.calretro.iface.link.EPWLink#process()
     */
    @Override
    public void process() throws Exception {
        logger.debug("Processing frame request");

        // find the study and file identifiers
        if (!findIdentifiers()) {
            return;
        }

        // check if wrong host
        String redirHost = RedirectToolbox.getRedirectForStudy(session, study);
        logger.debug("redirhost:" + redirHost);
        if (redirHost != null) {
            String redirURL = redirHost + "/epws/getFrame.epw?" +
                    RedirectToolbox.getRedirectParams(session, request);
            response.sendRedirect(redirURL);
            return;
        }

        // Frame and Ref default to 1 when missing or not numeric. parseInt(null) or parseInt("x")
        // throws and the empty catch keeps 1, while Frame=3 gives 3.
        int frame = 1;
        try {
            frame = Integer.parseInt(request.getParameter("Frame"));
        } catch (Throwable th) {
        }
        Frame.Format format = Frame.Format.fromString(request.getParameter("Format"));
        Frame.Mode mode = Frame.Mode.fromString(request.getParameter("Mode"));
        int ref = 1;
        try {
            ref = Integer.parseInt(request.getParameter("Ref"));
        } catch (Throwable th) {
        }
        String size = request.getParameter("Size");
        String imageFileName = null;

        try {
            // The file name is read before checkAndCreateImage. Any failure in construction,
            // naming or creation is answered with 404 rather than 500.
            Frame image = new Frame(study, fileName, frame, format, mode, size, ref);
            logger.debug("getFrame.epw [1]");
            imageFileName = image.getImageFileName();
            logger.debug("getFrame.epw [2]");
            image.checkAndCreateImage();
            logger.debug("getFrame.epw [3]");
        } catch (Throwable th) {
            logger.debug("Image not found. " + th.toString());
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // Set before any image bytes are written.
        response.setContentType("image/jpeg");

        Range range = new Range(this.request, this.response);
        logger.debug("getFrame.epw [4]");

        try {
            // Range receives both request and response, so it decides which part of the file is
            // sent; a failure there is also reported as 404.
            range.sendRequestedRange(imageFileName);
            logger.debug("getFrame.epw [5]");
        } catch (Throwable th) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        logger.debug("getFrame.epw [6]");
    }
}
