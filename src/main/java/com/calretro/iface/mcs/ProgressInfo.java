/*
 * Reports the progress of a media job for a web service call. process() reads the MediaID, checks
 * the client and computes a ProgressPercent for that media. It maps the result's status onto the
 * response's MediaStatus and reports a whole-number percent. When the job is done, it also adds a
 * download URL built from the request host and the media ID. Any failure after validation becomes
 * an error response.
 */
package com.calretro.iface.mcs;

import com.calretro.iface.impl.WSOperation;
import com.calretro.iface.impl.WSResponse;
import com.calretro.iface.mctypes.MediaStatus;
import com.calretro.iface.mctypes.ProgressInfoRequest;
import com.calretro.iface.mctypes.ProgressInfoResponse;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.mcs.creator.ProgressPercent;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.util.Helper;

import java.io.PrintWriter;
import java.util.function.Supplier;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProgressInfo extends WSOperation<ProgressInfoResponse> {
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.mcs.progressinfo");

    ProgressInfoRequest request;
    String mediaId;

    public ProgressInfo(WebServiceContext wsContext, ProgressInfoRequest request) {
        super(wsContext, request.getContext(), ProgressInfoResponse.class);
        this.request = request;
    }

    void logRequest() {
        logger.debug("Media Info Request");
        logParam(logger, m_messageID, "Message ID");

        mediaId = request.getMediaID();
        logParam(logger, mediaId, "Media ID");
    }

    void infoLine(PrintWriter writer, String label, Supplier<String> valueSupplier) {
        writer.printf("%-25s: ", label);

        try {
            String value = valueSupplier.get();
            writer.println(value == null ? "N/A" : value);
        } catch (Throwable th) {
            writer.println("N/A");
        }
    }

    public ProgressInfoResponse process() {
        logger.info("ProgressInfo request was received from " + m_clientIP);

        // Assigns mediaId, so it must come before the null check below.
        logRequest();

        if (!checkClient())
            return m_wsResponse.error();

        if (mediaId == null)
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Missing mandatory parameter: MediaID", logger);

        try {
            ProgressPercent pp = new ProgressPercent(m_session,mediaId);
            pp.calculate();

            // Math.round rounds half up to an int, so 42.5 becomes 43 and 42.4 becomes 42.
            int progressPercent = Math.round(pp.getPercent());
            MediaStatus status = MediaStatus.IN_PROGRESS;
            String url = null;

            // Statuses other than DONE and ERROR keep IN_PROGRESS and leave url null. A null
            // status makes the switch throw, and the catch turns that into an error response.
            switch (pp.getStatus()) {
                case DONE:
                    status = MediaStatus.DONE;
                    // The host part comes from the current HTTP request. mediaId passes through
                    // Helper.URLEncodeUTF8 before it is appended as the Media parameter.
                    url = new RequestInfo(httpRequest).getHttpxHost() +
                            "/epws/downloadMedia.mcw?Media=" + Helper.URLEncodeUTF8(mediaId);
                    break;
                case ERROR:
                    status = MediaStatus.ERROR;
                    break;
                default:
                    break;
            }

            // The percent is reported for every status, including ERROR.
            ProgressInfoResponse response = m_wsResponse.ok();

            response.setStatus(status);
            response.setProgress(progressPercent);

            // DownloadURL is set only for finished media and is otherwise left unset.
            if (url != null)
                response.setDownloadURL(url);

            return response;
        } catch (Throwable th) {
            logger.info("ProgressInfo Catch");
            logger.catching(th);
            return m_wsResponse.error("Error getting progress info", logger);
        }
    }

    @Override
    protected boolean isPermitted() {
        // Requires the same ForwardExport right as the media info operation.
        return m_session.getRights().hasRight(PacsRight.ForwardExport);
    }
}
