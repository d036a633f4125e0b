/*
 * Handles a media-info web service call. process() reads the MediaID, checks the client and loads
 * the media's tree from the session. It then writes a plain-text report into the response's Info
 * string, covering the media's fields, its content items, its progress steps and the overall
 * progress percent. Every value line goes through infoLine, which turns a null value or any
 * exception into "N/A", so one bad field never aborts the report. Any other failure inside the
 * main try block becomes an error response.
 */
package com.calretro.iface.mcs;

import com.calretro.iface.impl.WSOperation;
import com.calretro.iface.impl.WSResponse;
import com.calretro.iface.mctypes.MediaInfoRequest;
import com.calretro.iface.mctypes.MediaInfoResponse;
import com.calretro.pacs.mcs.creator.ContentItem;
import com.calretro.pacs.mcs.creator.MediaTree;
import com.calretro.pacs.mcs.creator.ProgressItem;
import com.calretro.pacs.mcs.creator.ProgressPercent;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Supplier;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MediaInfo extends WSOperation<MediaInfoResponse> {
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.mcs.mediainfo");

    MediaInfoRequest request;
    /**
     * Assigned by logRequest, not by the constructor, so it stays null until process() has called
     * logRequest.
     */
    String mediaId;

    public MediaInfo(WebServiceContext wsContext, MediaInfoRequest request) {
        super(wsContext, request.getContext(), MediaInfoResponse.class);
        this.request = request;
    }

    void logRequest() {
        logger.debug("Media Info Request");
        logParam(logger, m_messageID, "Message ID");

        mediaId = request.getMediaID();
        logParam(logger, mediaId, "Media ID");
    }

    /**
     * Writes one report line: the label left-aligned and padded to 25 characters, then ": " and
     * the value. For "Media ID" (8 characters) that is 17 spaces of padding. The supplier runs
     * inside the try, so a null result prints "N/A". Any Throwable also prints "N/A", such as a
     * NullPointerException from calling name() on a null enum.
     */
    void infoLine(PrintWriter writer, String label, Supplier<String> valueSupplier) {
        writer.printf("%-25s: ", label);

        try {
            String value = valueSupplier.get();
            writer.println(value == null ? "N/A" : value);
        } catch (Throwable th) {
            writer.println("N/A");
        }
    }

    public MediaInfoResponse process() {
        logger.info("MediaInfo request was received from " + m_clientIP);

        // Must run before the mediaId null check below, because this call is what assigns mediaId.
        logRequest();

        // A refused client gets the base class's default error before the media ID is even
        // examined.
        if (!checkClient())
            return m_wsResponse.error();

        if (mediaId == null)
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Missing mandatory parameter: MediaID", logger);

        try {
            // A failure here lands in the outer catch, not in infoLine, so the whole request fails
            // rather than printing "N/A" lines.
            MediaTree media = MediaTree.get(m_session, mediaId);

            StringWriter sw = new StringWriter(1024);
            // Try-with-resources closes the writer before sw.toString() is read below. The buffer
            // starts at 1024 characters and grows as needed.
            try (PrintWriter writer = new PrintWriter(sw)) {
                infoLine(writer, "Media ID",        () -> media.getMediaId());
                infoLine(writer, "Label",           () -> media.getLabel());
                infoLine(writer, "Type",            () -> media.getType().name());
                infoLine(writer, "Compression",     () -> media.getCompression().name());
                infoLine(writer, "Add Report",      () -> media.isAddReport().name());
                infoLine(writer, "Add Viewer",      () -> String.valueOf(media.isAddViewer()));
                infoLine(writer, "Profile User",    () -> media.getProfileUser());
                infoLine(writer, "Effective User",  () -> media.getEffectiveUser());
                infoLine(writer, "Coercion Rules",  () -> media.getCoercionRules().toString());

                // "%1$tF %1$tT" formats the same argument twice, giving a year-month-day date and
                // then an hours:minutes:seconds time. A null time yields null, which infoLine
                // prints as "N/A".
                infoLine(writer, "Start Time",      () -> media.getStartTime() == null ? null : String.format("%1$tF %1$tT", media.getStartTime()));
                infoLine(writer, "End Time",        () -> media.getEndTime() == null ? null : String.format("%1$tF %1$tT", media.getEndTime()));
                infoLine(writer, "Download Time",   () -> media.getDownloadTime() == null ? null : String.format("%1$tF %1$tT", media.getDownloadTime()));

                // The header is written only when the list is non-null. An empty list still prints
                // the header with no items under it.
                if (media.getMediaContent() != null) {
                    writer.println();
                    writer.println("CONTENT");

                    for (ContentItem ci: media.getMediaContent()) {
                        writer.println();

                        infoLine(writer, "   Raw",       () -> ci.toString());
                        infoLine(writer, "   Study",     () -> ci.getStudy());
                        infoLine(writer, "   Type",      () -> ci.getType().name());
                        infoLine(writer, "   Sub Item",  () -> ci.getSubItemId());
                    }
                }

                if (media.getProgressInfo() != null) {
                    writer.println();
                    writer.println("PROGRESS");

                    for (ProgressItem pi: media.getProgressInfo()) {
                        writer.println();

                        infoLine(writer, "   Raw",           () -> pi.toString());
                        infoLine(writer, "   Step",          () -> pi.getStepName().name());
                        infoLine(writer, "   Step id",       () -> pi.getStepId());
                        infoLine(writer, "   Sub id",        () -> pi.getSubStepId());
                        infoLine(writer, "   Status",        () -> pi.getStatus().name());
                        infoLine(writer, "   Max Score",     () -> String.valueOf(pi.getMaxScore()));
                        infoLine(writer, "   Actual Score",  () -> String.valueOf(pi.getActualScore()));
                    }
                }

                // The Progress Percent section is always written. calculate() is invoked before
                // the getters below read its results.
                ProgressPercent pp = new ProgressPercent(m_session,mediaId);
                pp.calculate();

                writer.println();
                writer.println("Progress Percent");
                writer.println();

                infoLine(writer, "   Status",        () -> pp.getStatus().name());
                infoLine(writer, "   Max Score",     () -> String.valueOf(pp.getMaxScore()));
                infoLine(writer, "   Actual Score",  () -> String.valueOf(pp.getActualScore()));
                infoLine(writer, "   Percent",       () -> String.valueOf(pp.getPercent()));
            }

            // Built only after the writer block has closed, so Info holds the complete report.
            MediaInfoResponse response = m_wsResponse.ok();
            response.setInfo(sw.toString());

            return response;
        } catch (Throwable th) {
            logger.info("DeleteMedia Catch");
            logger.catching(th);
            return m_wsResponse.error("Error Deleting media", logger);
        }
    }

    /**
     * Allowed only when the session holds the ForwardExport right.
     */
    @Override
    protected boolean isPermitted() {
        return m_session.getRights().hasRight(PacsRight.ForwardExport);
    }
}
