package mellevex.types.string;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.jsputil.GetpbsToolbox;
import mellevex.util.Helper;

import java.util.Properties;

/**
 * Shows a patient name and, depending on rights, status, record source and result kind, links it
 * either to the image viewer URL or to a JavaScript prior-redirect call. The early checks return
 * the plain encoded name, so only folder or local results with a study id, an O right and a status
 * not starting with - can get a link.
 */
public class IMTypePANM extends IMTypePN {



  @Override
  public String displayFieldText(Session session, String value, String colid, Properties extraParams) {
    // Formats the name through the parent's displayText and ignores the column and extra
    // parameters.
    return super.displayText(session, value);
  }

  public String displayField(String field, String extraPar, Result result, Properties extraParams, Session session) {
    String dispName = Helper.htmlEncode(displayFieldText(session, field, null, extraParams));
    String pbsUrl, source, relev, relevParams, passParams, study;
    long nimg = 0; 
    if (null == result || null == extraParams) 
      return super.displayField(field, extraPar, result, extraParams, session);

    // A missing or unparsable NIMG leaves the image count at 0, which later suppresses the viewer
    // links.
    try{
      nimg=Long.parseLong(result.getValue(session, "NIMG", "0"));
    } catch (Throwable t)
    {};

    study = result.getValue(session, "SYUI");
    String status = result.getValue(session, "STAT", "--");
    
    
    String rights = extraParams.getProperty("Rights");
    // The default -- used when STAT is absent starts with -, so records without a status never get
    // a link.
    if (null == study || -1 == rights.indexOf("O") || status.startsWith("-")) {  
      return dispName;
    }

    pbsUrl = GetpbsToolbox.getURLforGetpbs();
    source = result.getRecordSource();
    
    
    // Folder worklist results link straight to the viewer with cGr set to the study, but only when
    // they have images; non-folder results from a source other than LOCAL get the plain name.
    if (result instanceof WorklistResult && ((WorklistResult) result).isFolder()) {
      if (nimg > 0) {
        return "<A href=\".."+pbsUrl+"?cGr="+study+"\">"+dispName+"</A>";
      } else 
        return dispName;
    } else 
      if (!"LOCAL".equals(source)) {
        return dispName;
    }

    relev = extraParams.getProperty("Relev");
    relevParams = extraParams.getProperty("RelevParams");
    passParams = extraParams.getProperty("BackParams");
    
    // An empty name becomes a non-breaking space so the link below still has text to click.
    if ("".equals(dispName))
        dispName="&nbsp;";
    
    // When Relev is present, the image-count rule of the folder branch applies instead of the
    // redirect call.
    if (null != relev) {
        if (nimg > 0) {
          return "<A href=\".."+pbsUrl+"?cGr="+study+"\">"+dispName+"</A>";
        } else 
          return dispName;
    }
    if (null == passParams) {
      passParams = "";
    }
    if (null != relevParams)
      passParams = passParams+relevParams;
    String redirNumber= "3";
  
      // The SuppressLocalOnly GUI setting switches the call from redirPage_prior3 to
      // redirPage_prior2.
      if ("true".equals(IMEnv.getConfigProperty(IMEnv.GUI_CONF, "SuppressLocalOnly", "false"))) redirNumber="2";

      return "<A href='JavaScript: redirPage_prior"+redirNumber+"(\""+study+"\")'>"+dispName+"</A>";
    }

  
  /**
   * Null or empty names return an empty string before the parent formatter is called.
   */
  public static String displayNameByFormat(String fullName, String[] displayParams) {
    if (null == fullName || 0 == fullName.length())
        return "";
    return IMTypePN.displayNameByFormat(fullName, displayParams);
  }

}
