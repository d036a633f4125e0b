/*
 * Embeds the current study's attachments page in an iframe, sized by the optional width and height
 * properties read in checkProperties. The study UID comes from the "Dcstudy" source and falls back
 * to "database". The iframe URL is prefixed with the RefererHost request value only when isWebHost
 * accepts that value.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;

@SuppressWarnings("serial")
public class AttachmentsLabelMacro extends LabelMacro
{
    public AttachmentsLabelMacro(LayoutPart parent)
    {
        super(parent);
    }
    
    public static final String HEIGHT = "height";
    
    private String m_sWidth;
    private String m_sHeight;
    

    public void checkProperties(JspSession js) throws IMException
    {
        m_sWidth = getProperty("width");
        m_sHeight = getProperty(HEIGHT);
    }

    public void init(JspSession js) throws IMException
    {
    }

    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
    {
        String styiuid = dataSource.getValue(new FieldPointer("Dcstudy", "SYUI"));
        // An empty value from Dcstudy also triggers the fallback. Only a null from both sources
        // ends in the placeholder comment.
        if (styiuid == null || styiuid.length() == 0) {
            styiuid = dataSource.getValue(new FieldPointer("database", "SYUI"));
        }
        if (styiuid == null) {
            return "&nbsp;<!--studyiuid not found-->";
        }

        String stylePart = "";
        if (m_sWidth != null && m_sWidth.length() > 0) stylePart = ";width:" + m_sWidth;
        if (m_sHeight != null && m_sHeight.length() > 0) stylePart += ";height:" + m_sHeight;
        // Each part starts with ';', and substring(1) drops the first one; e.g. width 100% and
        // height 300px give style="width:100%;height:300px".
        if (stylePart.length() > 0) stylePart = " style=\"" + stylePart.substring(1) + "\"";
        
        String host = js.getRequestVal("RefererHost", "");
        if (!isWebHost(host)) {
            // A rejected host becomes empty, which makes the src a path on the same server.
            host = "";
        }
        
        return "<iframe " + stylePart + "src=\"" + Helper.htmlEncode(host) + "/cases/attachments.jsp?cStudy=" + Helper.htmlEncode(styiuid) + "&cIntegrated=true&isInIframe=true&sessionid=" + js.m_session.getSessionId() + "\"></iframe>"; 
    }

    private static boolean isWebHost(String host)
    {
        if (host == null) return false;
        String lower = host.trim().toLowerCase();
        return lower.length() == 0 || lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("//");
    }

    protected LayoutPart createCloneInstance(LayoutPart parent)
    {
        return new AttachmentsLabelMacro(parent);
    }
}
