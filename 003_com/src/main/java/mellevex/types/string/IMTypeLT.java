/*
 * Renders multiline text values as HTML cells and edit fields. A value longer than 32 characters
 * is cut to a link. For collected logs the link opens a Javascript alert with the full escaped
 * value. For log or wrapper results, and for results that carry a study UID and an IMFieldManager,
 * it opens a popup page that receives a row id and the column alias. Other results fall back to
 * the superclass display. For modification, the value is written to a temporary file and a
 * command-line tag argument points at that file.
 */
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

/** Handler for multiline string attribute tags. <br>
 Long field values are displayed as a Javascript link popup.

 */


public class IMTypeLT extends IMTypeString {

	public String displayField(String o, String alias, Result resultSet, Properties extraParams, Session session) {
        String layoutPart = "";
		String rowID = "";
        // Fetched up front but used only in the popup branch, to title the popup with the column's
        // UI name.
        final TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

        // Collected logs show the full value in an alert instead of a popup.
        if (resultSet instanceof CollectedLogsResult) {
            final String dispValue = displayFieldText(session, o, null, extraParams);

            // With a 40-character value, the first 32 characters become the link text and the
            // alert shows all 40.
            if (dispValue != null && dispValue.length() > 32) {
				final String shortValue = dispValue.substring(0, 32);
				 Helper.DEBUG("newversion");
                return ("<A href=\"javascript:void alert('"
                    + Helper.htmlEncode(jsStringEscape(dispValue)) + "');\">"
                	+ Helper.htmlEncode(shortValue)
                	+ "</A>");
            }
            else {
                return Helper.htmlEncode(dispValue);
            }
        }

        // A DBLogsResult may wrap a DBLDSWrapperSqlResult, which also gets the popup
        if (resultSet instanceof DBLogsResult || resultSet instanceof DBLDSWrapperSqlResult) {
            if (resultSet instanceof DBLogsResult) {
                // After unwrapping, rowID and layoutPart are set only when the child is a
                // DBLDSWrapperSqlResult; otherwise both stay empty in the popup URL.
                resultSet = ((DBLogsResult)resultSet).getActualChildResult();
            }
        
            if (resultSet instanceof DBLDSWrapperSqlResult) {
                final DBLDSWrapperSqlResult res = (DBLDSWrapperSqlResult)resultSet;
                rowID = res.getRowID(session);
                layoutPart = "&cLayoutType=" + res.getLayoutType();
            }
        }
        else {
        
		String study=null;
		FieldManager fm=null;
		if (resultSet!=null){
			study = resultSet.getValue(session, "SYUI");
			fm = resultSet.getFieldManager();
		}
		//without a study or an IMFieldManager, fall back to the plain display
	
		if (study == null || fm == null || !(fm instanceof IMFieldManager)){
			String v = super.displayField(o, alias, resultSet, extraParams,session);
			// An empty superclass result is shown as "-" so the cell is not blank.
			return "".equals(v) ? "-" : v; 
		}
		
		// For study-backed results the study UID is the row id passed to the popup page.
		rowID = study;
	}

        final String dispValue = displayFieldText(session, o, null, extraParams);

        if (dispValue != null && dispValue.length() > 32) {

				// The popup title is the column's UI name with blanks turned into underscores; the
				// link text is the first 32 characters followed by "[...]".
				return ("<A href=\"javascript:void IMpopup('/cases/displayLongValue.jsp?cRowID="
					+ rowID
					+ "&cField=" + alias + layoutPart + "', '" + Helper.replace(tb.getUiName(alias), " ", "_") + "');\">"
                    + Helper.htmlEncode(dispValue.substring(0, 32) + "[...]")
					+ "</A>"

                   );
            }
            else {
                return Helper.htmlEncode(dispValue);
            }
	}

    /**
     * Escapes a value for use inside a single-quoted Javascript string literal,
     * writing every character other than letters, digits and blanks as a unicode escape.
     */
    private static String jsStringEscape(String s) {
        // Twice the length is only a starting capacity; each escaped character takes six, so the
        // builder may still grow.
        final StringBuilder sb = new StringBuilder(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Overridden to write the value to a temporary file in the DICOM charset.
     */
    protected String createModFileTag(String tag, String vr, String value) {
		// If any argument is null, no file is written and nothing is added to the command.
		if(tag == null || vr == null || value == null) {
            return "";
        }

        // The timestamp plus the counter keep file names apart for calls made within the same
        // millisecond.
        String tmpFileName = IMEnvBase.getEnv("TMP") + "/multilinetext_mod."
                                                      + System.currentTimeMillis()
                                                      + "."
                                                      + Helper.getCounter();

        // The file is written in the DICOM charset, so its bytes carry the value in that encoding.
        try (final OutputStreamWriter writer =
                  new OutputStreamWriter(new FileOutputStream(tmpFileName), DcmCharset.getDcmCharset())) {

            writer.write(value);
        } catch (IOException ioEx) {
            // On a write failure only a log entry is made; the argument that names the file is
            // still returned.
            Helper.ERRORLOG("IMTypeLT writing " + value + " to " + tmpFileName + " failed");
        }

        // The result has the form -t "(tag)" -r vr -b "file" with a trailing newline, so the value
        // is taken from the file.
        return "-t \"("     + tag
                 + ")\" -r " + vr
                 + " -b \"" + tmpFileName
                 + "\"\n";
    }

    
    @Override
    public String inputField(String column, String o, Properties extraPar, IMBaseFieldManager fm, boolean doJS,
            Session session) throws IOException {
    
        final String fullValue = o;
        
        String ret = "";
        
        if (!doJS) {
            // extraPar must be non-null here and below; the old value is emitted only when doJS is
            // false, and the EmptyInit key only needs to be present.
            ret += inputOldValue(column, fullValue, extraPar, extraPar.containsKey("EmptyInit"));
        }
            
        // Default size is 5 rows by 20 columns.
        final String rows = extraPar.getProperty("rows", "5");
        final String cols = extraPar.getProperty("cols", "20");        
                
        return (ret + "<TEXTAREA NAME=\"qe_" + column + "\" id=\"qe_" + column + "\" WRAP=\"SOFT\" rows=" + rows + " cols=" + cols
        + ">" + Helper.htmlEncode(fullValue) + "</TEXTAREA>");
    }
}
