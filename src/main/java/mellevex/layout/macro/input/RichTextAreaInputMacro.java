/*
 * Renders a text field as a rich-text editor when editable and as an HTML div when read-only.
 * getHtml checks the plain value against a stored checksum: on a mismatch the plain text,
 * HTML-encoded, replaces the stored HTML, and on a match any indenting divs are unwrapped by
 * cleanUpHTML. rteSafe then prepares the HTML for embedding in the writeRichText script call, and
 * printIncludeAndInit emits the scripts, style sheets and initRTE call used by the editor. The
 * width property, read in checkProperties, sets the editor width.
 */
package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.StyleToolbox;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

import java.io.IOException;
import java.io.PrintWriter;

public class RichTextAreaInputMacro extends mellevex.layout.macro.input.TextInputMacro {
    
    /**
     * Property key for the editor width.
     */
    public final static String WIDTH = "width";

    public static String rteSafe(String strText) {
        //returns safe code for preloading in the RTE
        String tmpString = strText;
        
        //convert all types of single quotes
        tmpString = tmpString.replace((char) 145, (char) 39);
        tmpString = tmpString.replace((char) 146, (char) 39);
        // Runs after the two replacements above so the converted characters also become &#39;; the
        // output then holds no raw single quote.
        tmpString = tmpString.replace("'", "&#39;");
        
        //convert all types of double quotes
        tmpString = tmpString.replace((char) 147, (char) 34);
        // Code points 147 and 148 become plain double quotes, which are then left as they are.
        tmpString = tmpString.replace((char) 148, (char) 34);
        
        //replace carriage returns & line feeds
        tmpString = tmpString.replace((char) 10, (char) 32);
        // Line feeds and carriage returns become spaces, so a CRLF pair turns into two spaces and
        // the text stays on one line.
        tmpString = tmpString.replace((char) 13, (char) 32);
        
        return tmpString;
    }
    
    public static void printIncludeAndInit(PrintWriter pw) throws IOException {
        JSHelper.printJsInclude( pw, "/cases/js/rte_lang/en.js");
        JSHelper.printJsInclude( pw, "/cases/js/richtext.js");
        pw.println(StyleToolbox.getStyleFile("/cases/rtef/rte.css"));
        pw.println(StyleToolbox.getStyleFile("/cases/rtef/MsWord.css"));
        // The initRTE arguments are the image path, the include path, an empty string and true.
        pw.println("\n<SCRIPT>\n" +
				        "\tinitRTE('" + "/cases/rtef/images/', " +
				                "'" + "/cases/rtef/', " +
				                "'', " +
				                "true);\n" +
				    "</script>");
    }

    public RichTextAreaInputMacro(LayoutPart parent) {
        super(parent);
    }
    
    /**
     * Starts at 100% and is replaced in checkProperties by the width property, with the current
     * value passed as the default.
     */
    protected String width = "100%";

    public void checkProperties(JspSession js) throws IMException {
        super.checkProperties(js);
        width = getProperty(WIDTH, width);
    }
    
    public static String cleanUpHTML(String htmlValue) {
        Helper.writeTextFile("/tmp/cleanUpHTML.txt",htmlValue);
        // The untouched input is kept for the error message if the markup is malformed.
        String orig = htmlValue;
        // Searches run on a lower-cased copy so tag matching ignores case, while edits apply to
        // htmlValue; the copy is rebuilt after each edit so its indexes line up again.
        String htmlValueLow = htmlValue.toLowerCase();
        final String BEG = "<div style=margin-left:";
        // strip each indenting div together with its matching closing tag
        for (int p = htmlValueLow.indexOf(BEG);
             p != -1;
             p = htmlValueLow.indexOf(BEG)) {
            // level counts open divs: starting at 1 for the div at p, each <div found before the
            // next </div> raises it and each </div> lowers it, so the loop stops on the matching
            // close. E.g. in <div style=margin-left:1><div>a</div></div> the first </div> takes
            // level from 2 to 1 and the second ends the loop.
            int level = 1;
            int q = p+1;
            int qClose = -1;
            while (level > 0) {
                qClose = htmlValueLow.indexOf("</div>", q);
                int qOpen  = htmlValueLow.indexOf("<div", q);
                if (qOpen>=0 && qClose>=qOpen) {
                    level++;
                    q = qOpen+1;
                } else if (qClose < 0) {
                    // A missing closing tag aborts with the whole original input in the message.
                    throw new RuntimeException("malformed html content: " + orig);
                } else {
                    level--;
                    q = qClose+1;
                }
            }
            // The closing tag is cut first because it lies after p, so p stays valid; then the
            // opening tag up to its first > is cut, leaving the div's contents in place.
            htmlValue = htmlValue.substring(0,qClose) + htmlValue.substring(qClose+"</div>".length());
            int p2=htmlValue.indexOf('>',p);
            htmlValue=htmlValue.substring(0,p) + htmlValue.substring(p2+1);
            htmlValueLow = htmlValue.toLowerCase();
        }
        // After unwrapping, the three report alignment classes are rewritten as align attributes.
        htmlValue = Helper.replaceCaseInsensitively(htmlValue,"<div class=report_left>","<div align=\"left\">");
        htmlValue = Helper.replaceCaseInsensitively(htmlValue,"<div class=report_center>","<div align=\"center\">");
        htmlValue = Helper.replaceCaseInsensitively(htmlValue,"<div class=report_right>","<div align=\"right\">");
        return htmlValue;
    }
    
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource,
            String renderID) {
        String plainValue = getValue(js, dataSource, renderID);
        if (plainValue == null) {
            plainValue = "";
        }
        String htmlValue = getHTMLValue(js, dataSource);
        if (htmlValue == null) {
            htmlValue = "";
        }

        // check whether plainValue and htmlValue are equivalent
        final String checksum = getChecksum(js, dataSource);
        // A mismatch means the stored HTML does not correspond to the plain text, so the plain
        // text, HTML-encoded, is shown instead.
        if (!isEquivalent(plainValue, checksum)) {
            Helper.DEBUG("checksum failed: " + checksum + " VS " + createChecksum(plainValue));
            htmlValue = Helper.htmlEncode(plainValue, false, true);
        }
        else if (htmlValue.toLowerCase().contains("</div>")) {
            htmlValue = cleanUpHTML(htmlValue);
        }
        else {
            Helper.DEBUG("no conversion needed");
        }

        // The editor gets the field's form name, the rteSafe content as a JSON string, an empty
        // argument, the width and true.
        if (operatingMode.equals(EDITING) && dataSource.isEditable(js, m_field)) {
            String fieldName = dataSource.getFormInputName(js, m_field);
            return "<script language=\"JavaScript\" type=\"text/javascript\">\n" +
            		"writeRichText('" + fieldName + "', " + JSHelper.toJSON(rteSafe(htmlValue)) + ", " +
                    "'', " + "'" + width + "', true);\n" +
            		"</script>";
        }
        else
            return "<DIV class=\"rteIntDiv\">" + htmlValue + "</DIV>";
	}

	protected String getFieldName() {
        // Prefers the configured UI name and falls back to the raw field id when none exists.
        String result = getFieldUIName( m_field.m_sfieldID );
        if ( result != null ) return result;
        else return m_field.m_sfieldID;
	}
    
	protected String getValue(JspSession js, LayoutDataSource dataSource) {
        // Delegates with a null render id.
        return getValue(js, dataSource, null);
	}

	public String getFocusID(JspSession js, DBLayoutDataSource dataSource) {
		return null;
	}

	protected LayoutPart createCloneInstance(LayoutPart parent) {
		RichTextAreaInputMacro cloned = new RichTextAreaInputMacro(parent);
		
		return cloned;
	}
}
