/*
 * Starts a DICOM media creation job for chosen studies, series or objects and returns its media
 * session ID. process gets a MediaCreatorBase for a new job and fails with a TRANSIENT error if it
 * cannot start one. It turns OverwriteTag pairs into coercion-rule text and matches media type and
 * compression against the UserPreferences option lists. It then resolves the report mode, adds the
 * requested content, and picks a viewer profile user (from cdburn.conf when the request names
 * none). The creator is configured fully before start(), after which its ID and warnings go into
 * the response. Requires the ForwardExport right.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.CreateDicomMediaRequest;
import com.calretro.iface.types.CreateDicomMediaResponse;
import com.calretro.iface.types.InstanceIdentifierType;
import com.calretro.iface.types.TagValuePairType;
import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.mcs.iface.MediaCreatorBase;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.UserPreferences;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateDicomMedia extends WSOperation<CreateDicomMediaResponse> {
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.createdicommedia");

    CreateDicomMediaRequest m_request;

    public CreateDicomMedia(WebServiceContext wsContext, CreateDicomMediaRequest request) {
        super(wsContext, request.getContext(), CreateDicomMediaResponse.class);
        m_request = request;
    }

    void logRequest() {
        logger.debug("CreateDicomMedia Request");
        if (m_messageID != null) {
            logger.debug(" Message ID: " + m_messageID);
        }
        else {
            logger.debug(" Message ID is [NULL]");
        }
    }

    public CreateDicomMediaResponse process() {
        logger.info("CreateDicomMedia request was received from " + m_clientIP);
        logRequest();
        if (!checkClient()) {
            return m_wsResponse.error();
        }

        MediaCreatorBase mediaCreator = MediaCreatorBase.getForNew(m_session);
        try {
            // If a new job cannot start now, the error is TRANSIENT rather than PERMANENT, so the
            // same request may succeed later.
            mediaCreator.canStartNew();
        } catch (EPException epEx) {
            return m_wsResponse.error(WSResponse.ErrorType.TRANSIENT, epEx.getLocalizedMessage(), logger);
        }

        // process params
        try {

            String mediaType = m_request.getMediaType();
            String compression = m_request.getCompression();
            // A missing addViewer flag is treated as false, which avoids unboxing a null Boolean.
            boolean addViewer = (m_request.isAddViewer() == null) ? false : m_request.isAddViewer();
            String profileUser = m_request.getUser();
            List<TagValuePairType> tvpList = m_request.getOverwriteTag();
            String anonymTags = new String();
            String coercionRules = null;
            StringBuilder sb = new StringBuilder(256);
            // Group 1 is the tag and group 2 is the value. For example, tag "0010,0010" with value
            // a"b becomes the rule line (0010,0010)="a\"b" followed by a newline, because embedded
            // quotes are escaped with a backslash.
            Pattern tagPattern = Pattern.compile("^(\\p{XDigit}{4},\\p{XDigit}{4}):(.*)$");
            if (!tvpList.isEmpty()) {
                for (TagValuePairType tvp : tvpList) {
                    logger.info("--------------");
                    logger.info("dicom tag: " + tvp.getTag());
                    logger.info("dicom value: "+ tvp.getValue());
                    anonymTags = tvp.getTag() + ":" + tvp.getValue();
                    // Following regex: 4 hex characters ',' 4 hex characters ':' (everything)
                    Matcher m = tagPattern.matcher(anonymTags);
                    if (m.matches()) {
                        logger.info("m.group_1: " + m.group(1));
                        logger.info("m.group_2: " + m.group(2));
                        sb.append("(").append(m.group(1));
                        sb.append(")=\"");
                        sb.append(Helper.replace(m.group(2), "\"", "\\\""));
                        sb.append("\"\n");
                    }
                    else {
                        // An unparseable pair such as "10,10:x" only adds a warning; the job goes
                        // on without that rule.
                        m_wsResponse.addWarning("OverwriteTag parameter could not be parsed (" + anonymTags + ")");
                    }
                    logger.info("--------------");
                }
            }
            // coercionRules stays null when no pair matched, and then setCoercionRules is skipped.
            if (sb.length() > 0) {
                coercionRules = sb.toString();
            }

            // validate params
            String checkedMediaType = getOptionValue(mediaType, UserPreferences.SELECT_MEDIA_TYPE.getOptions());
            if (checkedMediaType == null)
                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Unrecognized Media Type: " + mediaType, logger);
            mediaCreator.setMediaType(checkedMediaType);

            String checkedCompression = getOptionValue(compression,
                    UserPreferences.SELECT_MEDIA_COMPRESSION.getOptions());
            if (getOptionValue(compression, UserPreferences.SELECT_MEDIA_COMPRESSION.getOptions()) == null)
                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Unrecognized Compression:" + compression,
                        logger);
            mediaCreator.setCompression(checkedCompression);

            TriBool includeReports = null;
            try {
                includeReports = TriBool.fromString(m_request.getIncludeReport());
            } catch (Throwable e) {
                ;
            }
            // If parsing the include-report value returns null or throws, the report mode falls
            // back to AUTO.
            if (includeReports == null) includeReports = TriBool.AUTO;

            for (InstanceIdentifierType studyInstance : m_request.getIdentifiers()) {
                List<InstanceIdentifierType.PartOfStudy> partOfStudies = studyInstance.getPartOfStudy();
                String study = studyInstance.getStudy();
                if (!hasAccessToStudy(study)) {
                    // An inaccessible study is recorded as an error and the loop continues, so
                    // every bad study is reported before the isOK check below returns the
                    // collected errors.
                    m_wsResponse.addError(WSResponse.ErrorType.PERMANENT, "No such study: " + study);
                    continue;
                }
                // An empty partOfStudy list adds the whole study; otherwise each entry adds one
                // object or one series.
                if (partOfStudies.isEmpty())
                    mediaCreator.addStudy(study);
                else {
                    for (InstanceIdentifierType.PartOfStudy partOfStudy : partOfStudies) {
                        String pObject = partOfStudy.getObject();
                        String pSeries = partOfStudy.getSeries();
                        logger.info("pObject: " + pObject);
                        logger.info("pSeries: " + pSeries);
                        // Giving both object and series in one entry is a PERMANENT error. If
                        // neither is given, the else branch passes pSeries unchanged to addSeries.
                        if (pObject != null && !pObject.isEmpty() && pSeries != null && !pSeries.isEmpty() ) {
                            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "partOfStudy: Choice is either 'series' or 'object'", logger);
                        }
                        try {
                            if (pObject != null && !pObject.isEmpty()) {
                                mediaCreator.addObject(study, pObject);
                                logger.info("Study: " + studyInstance.getStudy() + " Object subSet: " + pObject);
                            }
                            else {
                                mediaCreator.addSeries(study, pSeries);
                                logger.info("Study: " + studyInstance.getStudy() + " Series subSet: " + pSeries);
                            }
                        } catch (Exception e) {
                            // Any failure to add an object or series stops the whole request with
                            // a PERMANENT error naming the bad value.
                            logger.error("Invalid partOfStudy parameter: " + e);
                            // could not identify pObject or pSeries
                            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Invalid " + (pObject != null && !pObject.isEmpty() ? "cObject parameter: " + pObject : "cSeries parameter: " + pSeries));
                        }
                    }
                }
            }

            // check for parameters errors
            if (!m_wsResponse.isOK())
                return m_wsResponse.error();

            // need something for the media
            if (mediaCreator.isContentEmpty()){
            	// Reached, for example, when the request has no identifiers at all, since
            	// inaccessible studies already returned above.
            	return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "No study found", logger);
            }


            logger.info("=========================");
            logger.info("mediaType: " + mediaType);
            logger.info("compression: " + compression);
            logger.info("addViewer: " + Boolean.toString(addViewer));
            logger.info("excludeReports: " + includeReports.toString());
            logger.info("profileUser: " + profileUser);
            logger.info("=========================");

            mediaCreator.setReportMode(includeReports);

            // When no user is given, profileuser is read from cdburn.conf (CONF and
            // CASES_HOME/cfg). A missing file or property yields "_self_", which leaves
            // profileUser null; any other value replaces it.
            if (profileUser == null) {    // use _self_ or default user
                DualPropsConfigReader burnCfg = new DualPropsConfigReader(
                        IMEnvBase.getEnv("CONF") + "/cdburn.conf",
                        IMEnvBase.getEnv("CASES_HOME") + "/cfg/cdburn.conf");
                IMProperties burnProps = burnCfg.getProperties();
                String defUser = burnProps == null ? "_self_" : burnCfg.getProperty("profileuser", "_self_");
                if (!defUser.equals("_self_"))
                    profileUser = defUser; // do not distinguish between null and "_self_"
            }
            mediaCreator.setViewer(addViewer, profileUser);

            if (coercionRules != null) {
                mediaCreator.setCoercionRules(coercionRules);
            }
            logger.info("coercionRules: " + coercionRules);

            // The calling device's ID is recorded as the source of the job.
            mediaCreator.setReceivedFrom(m_device.getId());
            mediaCreator.start();

            String id = mediaCreator.getId();
            logger.info("Media Session ID:" + id);

            // Warnings raised by the creator during start are copied onto the response.
            if (mediaCreator.getWarnings() != null)
            {
                for (String warning : mediaCreator.getWarnings())
                    m_wsResponse.addWarning(warning);
            }

            CreateDicomMediaResponse response = m_wsResponse.ok();
            response.setMediaSessionID(id);
            return response;
        } catch (Exception e) {
            // Any other exception gives a generic error; the details appear only in the log.
            logger.catching(e);
            return m_wsResponse.error("Error creating media", logger);
        }

    }

    /**
     * Returns the canonical value of the option whose value equals paramValue ignoring case, or
     * null when paramValue is null or nothing matches.
     */
    public String getOptionValue(String paramValue, UserPreferences.Option[] options) {
        if (paramValue == null)
            return null;

        for (int i=0; i<options.length; i++) {
            if (paramValue.toLowerCase().equals(options[i].getValue().toLowerCase()))
                return options[i].getValue();
        }

        return null;
    }

    @Override
    protected boolean isPermitted() {
        return m_session.getRights().hasRight(PacsRight.ForwardExport);
    }
}
