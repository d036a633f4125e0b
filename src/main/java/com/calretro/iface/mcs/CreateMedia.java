/*
 * Handles one CreateMedia web-service request. After the client check, it turns the request's
 * identifiers into a ContentList of whole studies, series or objects. It then configures a
 * NewMedia from the request options, starts its creation and replies with the media ID and a
 * download URL. Problems found while building the list are held in m_wsResponse and become a
 * failure reply before anything is created, while a malformed partOfStudy or an empty list fails
 * at once. Any Throwable during the work yields a generic error reply.
 */
package com.calretro.iface.mcs;

import com.calretro.iface.impl.WSOperation;
import com.calretro.iface.impl.WSResponse;
import com.calretro.iface.mctypes.CreateMediaRequest;
import com.calretro.iface.mctypes.CreateMediaResponse;
import com.calretro.iface.types.InstanceIdentifierType;
import com.calretro.iface.types.TagValuePairType;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.mcs.creator.Compression;
import com.calretro.pacs.mcs.creator.ContentItem;
import com.calretro.pacs.mcs.creator.ContentItemType;
import com.calretro.pacs.mcs.creator.ContentList;
import com.calretro.pacs.mcs.creator.MediaType;
import com.calretro.pacs.mcs.creator.NewMedia;
import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.http.tabs.TabBean;
import mellevex.util.Helper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateMedia extends WSOperation<CreateMediaResponse>
{
  private static final Logger logger = LogManager.getLogger("com.calretro.epws.mcs.createmedia");

  /**
   * Request kept from the constructor; process reads the identifiers, media options and coercion
   * settings from it.
   */
  CreateMediaRequest  m_request;

  public CreateMedia(WebServiceContext wsContext, CreateMediaRequest request)
  {
    super(wsContext, request.getContext(), CreateMediaResponse.class);
    m_request   = request;
  }

  /**
   * Logs only the message ID, or a marker when it is null; none of the request content is written
   * here.
   */
  void logRequest()
  {
    logger.debug("Create Media Request");

    if(m_messageID != null )
        logger.debug(" Message ID: " + m_messageID);
    else
        logger.debug(" Message ID is [NULL]");

    logger.debug("logRequest - END ");
  }

  /**
   * Replies through m_wsResponse: error on a failed client check, on refused studies, bad entries
   * or a Throwable, and otherwise ok with the media ID and download URL filled in.
   */
  public CreateMediaResponse process()
  {
    logger.info("CreateMedia request was received from " + m_clientIP);
    logRequest();

    logger.debug("logRequest - EXT ");

    logger.info("CreateMedia call checkClient() " ) ;
    if (!checkClient()) 
    {
        logger.info("CreateMedia checkClient error " ) ;
        // The error reply is returned as m_wsResponse holds it, with no message added here.
        return (CreateMediaResponse)m_wsResponse.error();
    }
    
    try
    {
        logger.info("CreateMedia mcsession " ) ;

        ContentList mediaContent = new ContentList();
        // Each identifier names one study, and its partOfStudy entries narrow it to single objects
        // or series.
        for(InstanceIdentifierType item : m_request.getIdentifiers())
        {
            List<InstanceIdentifierType.PartOfStudy> partOfStudies = item.getPartOfStudy();
            String study = item.getStudy();

            // license bit 16384 lifts the per-study access check
            if (!TabBean.hasLicense(16384) && !hasAccessToStudy(study))
            {
                // The error is recorded rather than returned, so the remaining identifiers are
                // still checked and every refused study is reported together; the isOK test after
                // the list is built turns this into a failure.
                m_wsResponse.addError(WSResponse.ErrorType.PERMANENT, "No such study: " + study);
                continue;
            }

            // No partOfStudy entries means the whole study goes on the medium.
            if (partOfStudies.isEmpty())
            {
                mediaContent.add(new ContentItem(study));
                continue;
            }

            for (InstanceIdentifierType.PartOfStudy partOfStudy : partOfStudies)
            {
              String pObject = partOfStudy.getObject();
              String pSeries = partOfStudy.getSeries();

              logger.info("pObject: " +  pObject );
              logger.info("pSeries: " +  pSeries );

              // An entry giving both an object and a series stops the whole request at once and
              // discards any content collected so far.
              if ( ((pObject != null) && (!pObject.isEmpty()) )  && ((pSeries != null) && (!pSeries.isEmpty()) )  )
              {
                  return (CreateMediaResponse)m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "partOfStudy: Choice is either 'series' or 'object'", logger);
              }

              // An entry with both fields null or empty adds nothing, so a study made only of such
              // entries contributes no content.
              if (pObject != null && !pObject.isEmpty()) // OBJECT
              {
                mediaContent.add(new ContentItem(study, ContentItemType.OBJECT, pObject));
              }
              else if (pSeries != null && !pSeries.isEmpty()) // SERIES
              {
                mediaContent.add(new ContentItem(study, ContentItemType.SERIES, pSeries));
              }
            }
        }

        // Reached when no identifier produced content; for example, a single refused study leaves
        // the list empty and ends here.
        if (mediaContent == null || mediaContent.isEmpty())
            return (CreateMediaResponse) m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "No study found", logger);

        NewMedia media = new NewMedia(m_session, mediaContent);
        media.setType(MediaType.fromString(m_request.getMediaType()));
        media.setCompression(Compression.fromString(m_request.getCompression()));
        // A missing isAddViewer value counts as false, so a null Boolean is never unboxed.
        media.setAddViewer(m_request.isAddViewer() != null && m_request.isAddViewer());
        media.setAddReport(TriBool.fromString(m_request.getIncludeReport()));
        media.setProfileUser(m_request.getUser());
        media.setReceivedFrom(m_device.getId());

        // Explicit rule text takes precedence. Overwrite tags are read only when getCoercionRules
        // returns null, and blank rule text sets no rules at all.
        CreateMediaRequest.Coercion coercion = m_request.getCoercion();
        if (coercion != null)
        {
          String coercionRules = coercion.getCoercionRules();
          if (coercionRules != null)
          {
            if (!coercionRules.isBlank())
              media.setCoercionRules(coercionRules);
          }
          else
          {
             List<TagValuePairType> tvpList = coercion.getOverwriteTag();
             String anonymTags=new String() ;
             StringBuilder sb = new StringBuilder(256);

             // Matches two groups of four hex digits joined by a comma, then a colon and any
             // value; because dot does not match line breaks, a value containing one fails.
             Pattern tagPattern = Pattern.compile("^(\\p{XDigit}{4},\\p{XDigit}{4}):(.*)$");

             if (!tvpList.isEmpty())
             {
                for(TagValuePairType  tvp : tvpList)
                {
                        logger.info("--------------");
                        logger.info("dicom tag: " + tvp.getTag() ); 
                        logger.info("dicom value: " + tvp.getValue() );
                        // Joining tag and value lets one pattern check the tag form and capture
                        // both parts; for example, tag 0010,0020 and value ABC give 0010,0020:ABC.
                        anonymTags = tvp.getTag() + ":" + tvp.getValue() ; // expected format: gggg,eeee:value
                        
                        Matcher m = tagPattern.matcher(anonymTags);
                        if (m.matches()) 
                        {
                           logger.info("m.group_1: " + m.group(1) );
                           logger.info("m.group_2: " + m.group(2) );

                           // For that example, group 1 is 0010,0020, so the line starts
                           // (0010,0020)= and the value follows in double quotes, ending with a
                           // newline.
                           sb.append("(").append(m.group(1));
                           sb.append(")=\"");
                           // Helper.replace gets the value, a double quote as target and
                           // backslash-quote as replacement, before the value goes inside the
                           // quotes.
                           sb.append(Helper.replace(m.group(2), "\"", "\\\""));
                           sb.append("\"\n");
                        } 
                        else 
                        {
                            // The joined text that failed to match is echoed in the warning, and
                            // no rule line is added for it.
                            m_wsResponse.addWarning("OverwriteTag parameter could not be parsed (" + anonymTags + ")");
                        }
                        
                        logger.info("--------------");
                }
             }

             // If no tag matched, or the list was empty, the medium keeps no coercion rules.
             if (sb.length() > 0)
                media.setCoercionRules(sb.toString());
          }
        }

        // Collected errors, such as refused studies, become a failure reply here before the medium
        // is created.
        if (!m_wsResponse.isOK())
          return (CreateMediaResponse)m_wsResponse.error();

        logger.info("=========================");
        logger.info("mediaType: " + media.getType()); 
        logger.info("compression: "+ media.getCompression());
        logger.info("addViewer: "+ Boolean.toString(media.isAddViewer()));
        logger.info("excludeReports: "+ media.isAddReport());
        logger.info("profileUser: "+ media.getProfileUser());
        logger.info("=========================");

        // The media ID and the applied coercion rules are read only after this call.
        media.create();
       
        logger.info("coercionRules: "+ media.getCoercionRules());
        
        String id = media.getMediaId();
        logger.info("Media Session ID:" + id);
        // The host comes from RequestInfo on the current HTTP request, and the media ID is
        // URL-encoded as the Media query value.
        String url = new RequestInfo(httpRequest).getHttpxHost() + "/epws/downloadMedia.mcw?Media=" + Helper.URLEncodeUTF8(id);

       CreateMediaResponse response = (CreateMediaResponse)m_wsResponse.ok();
       response.setMediaID(id);
       response.setDownloadURL(url);

      return response;
    }
    catch (Throwable th)
    {
        // Failures from create(), the enum parsers or null request fields all end in this same
        // generic error reply.
        logger.info("CreateMedia Catch" );
        logger.catching(th);
        return (CreateMediaResponse) m_wsResponse.error("Error creating media", logger);
    }
  }

    /**
     * Allows the operation only for sessions holding the ForwardExport right.
     */
    @Override
    protected boolean isPermitted()
    {
        return m_session.getRights().hasRight(PacsRight.ForwardExport);
    }
}
