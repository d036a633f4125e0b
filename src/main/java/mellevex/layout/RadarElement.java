/*
 * Renders a childless layout part as a link that opens a remote panel in the browser through the
 * JavaScript function openRadar, but only for sessions holding the UseRadar right. Static helpers
 * read the connection settings (protocol, host, port and path prefix) from a configuration file
 * under IMEnv.ENV_CONF, falling back to defaults. getAuthJSON posts form data built from templates
 * to a remote session endpoint and returns the response body. isVisible decides visibility from
 * the parttype and the operating mode, and check resolves duplicate IDs by renaming this part.
 */
package mellevex.layout;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.http.IMRemoteHttpCommand;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.ReportDataSource;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class RadarElement extends ChildlessLayoutPart {

    public static final String TAG = "radarelement";
    public static final String TEMPLATE = "template";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    /**
     * parttype accepts only normal, editonly and viewonly here, a fixed set built in place.
     */
    private static final Map<String, Object> VALIDPROPS;
    private static final List<String> PROPSLIST = new ArrayList<String>();
    private static final String RADAR_CONF;

    static {
        // The configuration path is fixed once, at class initialization, from IMEnv.ENV_CONF.
        RADAR_CONF = IMEnv.ENV_CONF + "/radar.conf";
        VALIDPROPS = new HashMap<String, Object>();
        Set<String> validPartTypes = new HashSet<String>();
        validPartTypes.add("normal");
        validPartTypes.add("editonly");
        validPartTypes.add("viewonly");
        VALIDPROPS.put("parttype", validPartTypes);
        PROPSLIST.add("parttype");
        VALIDPROPS.put(WIDTH, "");
        PROPSLIST.add(WIDTH);
        VALIDPROPS.put(HEIGHT, "");
        PROPSLIST.add(HEIGHT);
        VALIDPROPS.put("id", "");
        PROPSLIST.add("id");
    }

    private static String getRadarHost() {
        return IMEnv.getConfigProperty(RADAR_CONF, "host", "api.myradarconnect.com");
    }

    private static String getRadarProtocol() {
        return IMEnv.getConfigProperty(RADAR_CONF, "protocol", "https");
    }

    private static int getRadarPort() {
        int port = 443;
        try {
            // A non-numeric port value is logged and the port falls back to 443; for example,
            // port=abc yields 443.
            port = Integer.parseInt(IMEnv.getConfigProperty(RADAR_CONF, "port", "443"));
        } catch (Throwable th) {
            Helper.ERRORLOG("Invalid radar port in " + RADAR_CONF +
                    ": " + IMEnv.getConfigProperty(RADAR_CONF, "port", "443"));
        }
        return port;
    }
    
    private static String getRadarPagePrefix() {
        return IMEnv.getConfigProperty(RADAR_CONF, "pagePrefix", "");
    }

    public static String getRadarUrlBase() {
        // The port is always written out explicitly; with the defaults this gives protocol
        // "https", port 443 and an empty prefix after the port.
        return getRadarProtocol() + "://" + getRadarHost() + ":" + getRadarPort() + getRadarPagePrefix();
    }

    public static String getAuthJSON(Session session, LayoutDataSource dataSource, LayoutPart container) {
        String page = IMEnv.getConfigProperty(RADAR_CONF, "page", "/v1/$$SystemMisc_RadarAccount$$/session");
        // Both the page path and the post body are templates that pass through
        // ConditionalAreaGroup.substituteFields with the session, container and data source before
        // the request is built.
        page = ConditionalAreaGroup.substituteFields(session, container, page, dataSource);
        String postData = IMEnv.getConfigProperty(RADAR_CONF, "postData", 
                "User=$$SystemUser_USID$$&AuthenticationMode=ServerIpPlusSharedKey&SharedKey=$$SystemMisc_RadarPSK$$&IpAddress=$$SystemUser_SIPA$$");
        postData = ConditionalAreaGroup.substituteFields(session, container, postData, dataSource);
        // The request path is the page prefix followed by the page, the same prefix that
        // getRadarUrlBase appends.
        IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(getRadarProtocol(), 
                getRadarHost(), getRadarPort(),
                getRadarPagePrefix() + page);
        Properties requestHeaders = new Properties();
        requestHeaders.setProperty("Accept", "application/json");
        Properties responseHeaders = new Properties();
        String res = rhc.call(postData, requestHeaders, responseHeaders);
        // A null or empty reply becomes the two-character JSON empty-string literal, so the
        // returned text is never empty.
        if (res == null || res.length() == 0) {
            res = "\"\"";
        }
        return res;
    }

    public RadarElement(LayoutPart parent) {
        super(parent, VALIDPROPS);
    }

    public String getType() {
        String type = m_properties.getProperty("parttype");
        // A missing parttype counts as "normal", which isVisible treats as visible in every mode
        // except print-friendly.
        if (type == null) {
            type = "normal";
        }
        return type;
    }

    @Override
    public void check(JspSession js) throws IMException {
        checkProperties(js);
        String id = getID();
        // Unlike LayoutTable, this part is renamed before the exception is thrown: it takes the
        // first free suffix, so if "r (0)" is already in use the ID becomes "r (1)".
        if (getRoot().getDescendant(id, this) != null) {
            int i;
            for (i = 0; isIDinUse(id + " (" + i + ")", true); i++) {
            }
            setID(id + " (" + i + ")");
            throw new IMException("Duplicate ID: \"" + id + "\"!");
        }
    }

    @Override
    public String generateXML(String prefix) {
        return generateXML(prefix, TAG);
    }

    @Override
    public void parseXML(JspSession js, String firstLine, BufferedReader input) throws IMException {
        parseXML(js, firstLine, input, TAG);
    }

    @Override
    protected boolean isVisible(JspSession js, OperatingMode operationMode, LayoutDataSource dataSource) {
        String type = getType();
        // The order of these checks matters: XML editing always shows the part, and print-friendly
        // output hides it whatever its parttype.
        if (operationMode.equals(XMLEDITING)) {
            return true;
        }
        if (operationMode.equals(PRINTFRIENDLY)) {
            return false;
        }
        if (type.equals("editonly") && !operationMode.equals(EDITING)) {
            return false;
        }
        // A viewonly part outside viewing mode is shown only while editing a data source that is a
        // ReportDataSource reporting isFinal; a failed cast or any other throwable leaves it
        // hidden.
        if (type.equals("viewonly") && !operationMode.equals(VIEWING)) {
            // visible while EDITING only if the report is final
            try {
                if (operationMode.equals(EDITING) && ((ReportDataSource) dataSource).isFinal(js.m_session)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Throwable e) {
                // treated as not visible
            }
            return false;
        }
        return true;
    }

    @Override
    public String getPropertiesForm(JspSession js, String prefix) {
        return getPropertiesForm(js, prefix, VALIDPROPS, PROPSLIST, null);
    }

    @Override
    public String getNonXmlEditingHtml(JspSession js, String prefix, OperatingMode operatingMode,
            LayoutDataSource dataSource, String renderID) {
        // Users without the UseRadar right get a non-breaking space instead of the link.
        if (!js.m_session.getRights().hasRight(PacsRight.UseRadar)) {
            return "&nbsp;";
        }
        StringBuilder res = new StringBuilder();
        // Width and height default to 530px and 620px and go through JSHelper.toJSON, so they
        // reach openRadar as JavaScript literals inside the href.
        String width = getProperty(WIDTH, "530px");
        String height = getProperty(HEIGHT, "620px");
        res.append("&nbsp;&nbsp;<A href='javascript:openRadar( " + JSHelper.toJSON(width) + ", " + JSHelper.toJSON(height) + " )'>");
        res.append(JSHelper.getJsImage(js.m_browserInfo, "/art/b/radar.png",
                LocalizedMessage.getSimpleMessage("CASES_RV_OPEN_RADAR")));
        res.append("</A>");
        return res.toString();
    }

    @Override
    protected RadarElement createCloneInstance(LayoutPart parent) {
        return new RadarElement(parent);
    }

}
