package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.LinkAction;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.common.interfaces.result.Result;

import mellevex.jsputil.JspSession;
import mellevex.util.Helper;
import mellevex.util.IMKey;

import java.io.IOException;

/**
 * Link action that opens a study; the session-bound study key is appended to the link.
 */
public class OpenAction extends LinkAction {
  String m_text2;
  private final String m_coreLink;

  /**
   * Link to open the study; the study's crypt key is added to the link.
   */
  public OpenAction(TableDescriptorImpl tableDescriptor, String field, String link, String text, String text2,
      String statusText) {
    super(tableDescriptor, field, link, text, statusText);

    // need this for later
    m_coreLink = link;

    m_text2 = text2;
  }

  /**
   * Hidden input named cKey_<study> that carries the key generated for that study.
   */
  private String getHidden(String study, String key) {
    return "<div style=\"display: none\"><input type=hidden name=\"cKey_" + study + "\" " + "id=\"cKey_" + study + "\" value=\""
        + key + "\"></div>\n";
  }

  @Override
  public String getContent(JspSession js, Result result) throws IOException {
    // the number of images is taken from NIMG

    String syui = result.getValue(js.m_session, "SYUI");
    String nimg = result.getValue(js.m_session, "NIMG", "0");

    int nImages = 0;
    // A NIMG value that does not parse leaves nImages at 0, so only the alternative text is shown.
    try {
      nImages = Integer.parseInt(nimg);
    } catch (Throwable e) {
    }

    // without images only the alternative text is shown
    if (nImages <= 0)
      return m_text2;

    // get a key.

    String key = IMKey.genStudyKey(syui, js.m_session.getSessionId());

    // m_link is shared instance state, so each call overwrites the link built for the previous
    // row.
    m_link = m_coreLink + "&cKey=" + Helper.URLEncodeUTF8(key);
    return super.getContent(js, result) + getHidden(syui, key);
  }

}
