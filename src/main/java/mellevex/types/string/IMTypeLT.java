package mellevex.types.string;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.CollectedLogsResult;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperSqlResult;
import com.calretro.pacs.common.interfaces.result.DBLogsResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dcprocessing.DcmCharset;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;

/**
 * Handles long multi-line text. For display, values over 32 characters are shortened and linked to
 * the full text: collected-log rows put it in a script alert, while other results open a popup
 * page addressed by row id and column. displayField first picks the row id and layout parameter
 * from the result kind and then does the shared truncation at its end. For editing, it shows a
 * sized textarea, and for modification it writes the value to a temporary file and returns an
 * argument naming that file.
 */
public class IMTypeLT extends IMTypeString { 
      
  @Override
  public String displayField(String value, String colid, Result result, Properties extraParams, Session session) {
    String layoutPart = "";
    String rowID ="";
    TableBrokerFacade tb = (TableBrokerFacade ) Connector.getInstance().get(TableBrokerFacade.Caller);
    // Collected-log rows have no row id to pass, so the full text is embedded in the link itself.
    if (result instanceof CollectedLogsResult) {
      String dispValue = displayFieldText(session, value, null, extraParams);
      if (null != dispValue && dispValue.length()>32) {

        String shortval=dispValue.substring(0, 32);

        Helper.DEBUG("newversion");
        // The full text is first turned into an escaped script literal and then HTML-encoded
        // because it sits inside an attribute.
        return "<A href=\"javascript:void alert('"+Helper.htmlEncode(jsStringLiteral(dispValue))+"');\">"+Helper.htmlEncode(shortval)+"</A>";
      }
      return Helper.htmlEncode(dispValue);
    } if (result instanceof DBLogsResult || result instanceof DBLDSWrapperSqlResult) {
      if (result instanceof DBLogsResult) {
        // A log wrapper is unwrapped so its child can supply the row id and layout type below; a
        // child of any other kind leaves both empty.
        result=((DBLogsResult) result).getActualChildResult();
      }
      if (result instanceof DBLDSWrapperSqlResult) {
        DBLDSWrapperSqlResult res = (DBLDSWrapperSqlResult) result;
        rowID = res.getRowID(session);
        layoutPart="&cLayoutType="+res.getLayoutType();
      }
    } else{
        String study = null;
        FieldManager fm = null;
        if (null != result) {
          study = result.getValue(session, "SYUI");
          fm = result.getFieldManager();
        }
        // Only results with a study id and an IMFieldManager get a popup link keyed by that study
        // id; anything else, including a null result, uses the parent display with - for empty
        // text.
        if (null != study && null != fm && fm instanceof IMFieldManager ) {
          rowID=study;
        } else {
          String v = super.displayField(value, colid, result, extraParams, session);
          return "".equals(v)?"-":v;
        }
    }

    String dispValue = displayFieldText(session, value, null, extraParams);
    // A 40-character value, for example, shows its first 32 characters plus [...], and the popup
    // receives the row id and column, not the text.
    if (null!=dispValue && dispValue.length()>32) {
      dispValue=dispValue.substring(0, 32)+"[...]";
      dispValue= Helper.htmlEncode(dispValue);
      if ("".equals(dispValue)) dispValue="-";
      // Spaces in the column's UI name become underscores before it is passed as the popup's
      // second argument.
      String uiName = Helper.replace(tb.getUiName(colid), " ", "_");
      return "<A href=\"javascript:void IMpopup('/cases/displayLongValue.jsp?cRowID="+rowID+"&cField="+colid+layoutPart+"', '"+uiName+"');\">"+dispValue+"</A>";
    }
    return Helper.htmlEncode(dispValue);
  }

  private static String jsStringLiteral(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == ' ' || c == '.' || c == ',' || c == '_' || c == '-' || c == ':') {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }
  
  @Override
  protected String createModFileTag(String dicomTag, String dicomVR, String value) {
    String out = null;
    // If the tag, VR or value is null, no file is written and an empty string is returned.
    if ( null != dicomTag  && null!=dicomVR &&   null!=value) {
      // The name joins the TMP directory, the current time in milliseconds and a counter value.
      String tmpFileName = IMEnvBase.getEnv("TMP")+"/"+"multilinetext_mod."+System.currentTimeMillis()+"."+Helper.getCounter();
      try (OutputStreamWriter tmpFileWriter = new OutputStreamWriter(new FileOutputStream(tmpFileName), DcmCharset.getDcmCharset())){
        tmpFileWriter.write(value);
      } catch (IOException ioEx) {
        Helper.ERRORLOG( "IMTypeLT writing "+ value + " to "+tmpFileName+ " failed");
      }
      
      
      out="-t \""+ "("+dicomTag+")"+"\""+ " -r "+ dicomVR+" -b \""+tmpFileName+"\"\n";
    } else  out="";
    return out;
  }

  public String inputField(String colid, String value, Properties extraPar2, IMBaseFieldManager fieldManager, boolean alwaysOpen, Session session) throws IOException {
    
    String cField = colid;

    String out = "";
    if (!alwaysOpen) {
      // Unless the field is always open, the old value is emitted first, and whether EmptyInit is
      // present is passed on to it.
      out += inputOldValue(cField, value, extraPar2, extraPar2.containsKey("EmptyInit"));
    }
    // The textarea is 5 rows by 20 columns unless the extra parameters give other sizes.
    String rows=extraPar2.getProperty("rows", "5");
    String cols=extraPar2.getProperty("cols", "20");
      out += "<TEXTAREA NAME=\"qe_" + cField + "\" id=\"qe_" + cField + "\" WRAP=\"SOFT\" rows="+rows+" cols="+cols+">"
          + Helper.htmlEncode(value)+"</TEXTAREA>";
    return out;

  }

  
  
    

}
