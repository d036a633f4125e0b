package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.util.Locale;

/**
 * Renders a button to cancel the current operation.(edit, create etc...)
 *
 */
public class CancelButtonMacro extends ButtonMacro {

    /**
     * Constructor sets the parent pointer
     *
     * @param parent LayoutPart parent
     */
    public CancelButtonMacro(LayoutPart parent) {
        super(parent);
    }

    /**
     * Empty init when the properties are not yet set.
     *
     * @param js JspSession
     * @throws IMException
     */
    @Override
    public void init(JspSession js) throws IMException {
        //do nothing
    }

    /**
     * This method does the work in this kind of macros.
     *
     * @param js             the application session
     * @param prefix         prefix to be put at the begining of each line
     * @param operatingMode  the current operating mode
     * @param dataSource     the current datasource
     * @param mipID           the ID of the current element ),MIPs containing this as part of their ids will be used to obtain the formfield name
     * @return a string containing a legal HTML form command
     */
    @Override
    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String mipID) {
        // Only plain editing shows the button; the viewer editing and batch approving modes are
        // excluded by a strict match, since equals may also accept them. This test must stay in
        // step with isVisible.
        if (operatingMode.equals(EDITING)
                && !VIEWEREDITING.equalsStrict(operatingMode)
                && !BATCHAPPROVING.equalsStrict(operatingMode)) {
            String urlParam = js.getSessionVariable("urlParam");
            String cancel = "";

            String cancelURL = null;
            // Single study forms post the cancel back through the edit form, so that check takes
            // precedence over urlParam and cBack.
            if (dataSource instanceof SingleStudyDataSource) {
                cancel = "submitEdit(self.document.editForm,'Cancel');";
            } else if (urlParam != null) {
                // The cancel target is this same request URI, rebuilt with the host and the
                // urlParam kept in the session.
                String reqURI = js.m_requestInfo.getHttpxHost() + js.m_request.getRequestURI();
                cancel = "cancel(self.document.saveForm,'" + reqURI + "?" + urlParam + "');";
            } else {

                String backURL = js.getRequestVal("cBack");
                // cBack comes from the request, so only relative or http/https targets are
                // accepted; anything else, including an empty value, falls back to history.back().
                if (backURL != null && backURL.length() > 0 && isNavigableUrl(backURL)) {
                    cancel = "document.location='" + backURL + "'";
                    // A plain href is rendered only for an accepted cBack URL, and it is HTML
                    // encoded because it goes inside an attribute.
                    cancelURL = Helper.htmlEncode(backURL);
                } else {
                    cancel = "history.back()";
                }
            }

            StringBuilder result = new StringBuilder();


            if (cancelURL != null) {
                result.append(prefix + "<A href=\"" + cancelURL + "\" ");
            } else if (js.m_browserInfo.isLinux()) {
                result.append(prefix + "<A href=\"javascript:" + cancel + "\" ");
            } else {
                result.append(prefix + "<A href=\"#\" onClick=\"" + cancel + "; return false;\" ");
            }
            result.append("onMouseOver=\"window.status='Cancel'; return true;\">");
            if( getRoot().preferGraphicButtons() ) {
                result.append(JSHelper.getJsButton(js.m_browserInfo,
                        "/art/b/cancelButton.gif",
                        LocalizedMessage.getSimpleMessage("BUTTON_CANCEL_TITLE")));
            } else {
                result.append( JSHelper.getJsLocalizedButton( "BUTTON_CANCEL", "BUTTON_CANCEL_TITLE", false ) );
            }            
            result.append("</A>\n");
            return result.toString();
        } else {
            // Outside editing a non-breaking space is returned, so the layout cell still has
            // content.
            return "&nbsp;";
        }
    }

    /**
     * Tells if the given URL is relative or uses the http or https scheme.
     *
     * @param url the URL to check
     * @return true if the URL can be used as a link target
     */
    private static boolean isNavigableUrl(String url) {
        // Whitespace and control characters are stripped before the scheme test, so a value like
        // "java\tscript:" is still treated as having the scheme "javascript".
        String s = url.replaceAll("[\\s\\p{Cntrl}]", "");
        int colon = s.indexOf(':');
        // A value with no colon has no scheme and is treated as relative.
        if (colon < 0) {
            return true;
        }
        // A colon after the first '/', '\', '?' or '#' is part of a path, query or fragment, not a
        // scheme. For example "a/b:c" is relative.
        for (char c : new char[] {'/', '\\', '?', '#'}) {
            int idx = s.indexOf(c);
            if (idx >= 0 && idx < colon) {
                return true;
            }
        }
        // The Locale.ROOT lowercasing makes "HTTP" and "Https" match, whatever the default locale
        // is.
        String scheme = s.substring(0, colon).toLowerCase(Locale.ROOT);
        return scheme.equals("http") || scheme.equals("https");
    }

    /**
     * This method checks the properties of the subclass. It should look for the required and the optional tags.
     *
     * @param js the current session
     * @throws mellevex.exception.IMException if a required property is missing, or an optional one contains illegal values.
     */
    @Override
    public void checkProperties(JspSession js) throws IMException {
        //do nothing...
    }

    /**
     * This tells if the button is shown in the given operating mode.
     *
     * @param js the current session
     * @param operatingMode the current mode
     * @param ds LayoutDataSource
     * @return true when the button is shown, and false if not
     */
    @Override
    public boolean isVisible(JspSession js, OperatingMode operatingMode, LayoutDataSource ds) {
        return operatingMode.equals(EDITING)
                && !VIEWEREDITING.equalsStrict(operatingMode)
                && !BATCHAPPROVING.equalsStrict(operatingMode);
    }

    /**
     * This method must be implemented by the subclass. It should create an empty instance of the same type.
     * The clone method will use it to call init and checkProperties on the new instance.
     *
     * @param parent the parent of the clone
     * @return an empty instance of the subclass
     */
    @Override
    protected LayoutPart createCloneInstance(LayoutPart parent) {
        return new CancelButtonMacro(parent);
    }
}
