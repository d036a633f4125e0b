package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.JspSession;

import java.io.IOException;

/**
 * This class is a special type of LinkAction, which brings a new
 * concept that the link is conditional, that is, only when certain
 * condition holds would the link is printed. It requires the user
 * to include some button-specific code to determine whether the
 * action should be taken or not, with the database field backing the
 * decision. On the other hand, it may not require definite field
 * from the result, that is, the value of the field becomes no
 * concern at all in making the decision on whether we should put
 * the link or not.
 *
 */
public abstract class ConditionalLinkAction extends LinkAction
  {
    /**
     * The image size x of the button image
     */
    protected String m_imageSizeX;
    
    /**
     * The image size y of the button image
     */
    protected String m_imageSizeY;
    
    /**
     * The ALT text of the button
     */
    protected String m_alt;
    
    /**
     * The constructor takes all the parameters
     * @param tableDescriptor is passed to super constructor
     * @param field is passed to super constructor
     * @param link is passed to super constructor
     * @param imageOff is the image of the button
     * @param imageSizeX is the x size of the image
     * @param imageSizeY is the y size of the image
     * @param alt is the alternative text of the button
     * @param statusText is the status text to show when mouse is over the button
     */
    public ConditionalLinkAction
    (
      TableDescriptor tableDescriptor,
      String field,
      String link,
      String imageOff,
      String imageSizeX,
      String imageSizeY,
      String alt,
      String statusText
    )
      {
        // The image size and the alt text are placed into the script unescaped, so they must not
        // contain quotes.
        super(
          tableDescriptor,
          field,
          link,
          "<script language=\"JavaScript\">getImage('"+imageOff+"', "+imageSizeX+", "+imageSizeY+", ' alt=\""+alt+"\" title=\""+alt+"\"');</script>",
          statusText
        );
        // These are kept so that the spacer drawn in place of a hidden button has the same size
        // and the row layout does not shift.
        m_imageSizeX = imageSizeX;
        m_imageSizeY = imageSizeY;
        m_alt = alt;
      }
    
    /**
     * This function needs to determine whether the button of the hyperlink
     * action should appear or not. It may depend on the field associated
     * with the Cell, the Session, the user, or whatever else is available.
     *
     * @param session is the server-side session object for getting the objects and other values
     * @param result is the row being processed
     * @return true when the button should be visible, false to turn it off
     */
    public abstract boolean isButtonThere(Session session, Result result);
    
    /**
     * Simply evaluate whether the button should appear or not, by relying
     * on the result from isButtonThere function. A spacer image is drawn
     * when the button is not there.
     * @return The content of the cell
     */
    public String getContent(JspSession js, Result result, String cellID) throws IOException
      {
        // When the button is hidden, a spacer image of the same size is drawn in its place,
        // keeping columns aligned from row to row.
        if (!isButtonThere(js.m_session, result))
          return
            "<script language=\"JavaScript\">"+
              "getImage('spacer', "+m_imageSizeX+", "+m_imageSizeY+", ' alt=\""+m_alt+"\"');"+
            "</script>";
        else
          return super.getContent(js, result, cellID);
      }
  }
