/*
 * Shows a folder value as a link that opens the case list on that folder, using only the second
 * part of the decomposed name as the label.
 */
package mellevex.types.string;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.FolderToolbox;
import mellevex.util.Helper;

import java.util.Properties;

public class IMTypeFLDR extends IMTypeString {
  public String displayField(String value, String field, Result result, Properties extraParams,  Session session) {
    String[] folderName = FolderToolbox.decomposeFolderName(value);
    String listName = displayFieldText(session, folderName[1], field, extraParams);
    String lnHTML = Helper.htmlEncode(listName, true);
    // The link carries the whole value, URL-encoded, while the label is HTML-encoded.
    String listPar = Helper.URLEncodeUTF8(value);
    return "<A href='/cases/index.jsp?cFolder=" + listPar + "'>" + lnHTML + "</A>";


  }
}
