/*
 * Renders a report's key images as clickable thumbnails, optionally preceded by an image size
 * selector form. getHtml collects image base URLs either from the figure field of the
 * interpretation source or from the pics and picSizes session variables. It then picks a display
 * size from the cSize request value, the user's ThumbSize profile value or the defaultSize
 * property. Each image becomes an anchor that posts an openKeyImage message to the parent window,
 * wrapped around an image whose URL joins the base URL, the size, a per-URL occurrence counter and
 * ".jpg". attrEncode and jsStringEncode escape request-derived values before they go into markup
 * and script.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.ConditionalAreaGroup;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;
import mellevex.util.ValTokenizer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReportImagesMacro extends LabelMacro {
    /**
     * Size choices in selector order; "" stands for the original size and is shown as "Original",
     * while choosing "None" suppresses the images.
     */
    private static final List<String> IMGOPTS =
        Collections.unmodifiableList(Arrays.asList("None", "", "128x128", "256x256", "512x512"));

    public ReportImagesMacro(LayoutPart parent) {
        super(parent);
    }

    @Override
    public void init(JspSession js) throws IMException {
    }

    /**
     * Holds the base URL of one collected image.
     */
    private static class KeyImg {
        public final String m_img;

        KeyImg(String img, int width, int height) {
            m_img = img;
        }
    }

    @Override
    public String getHtml(JspSession js, String prefix,
            OperatingMode operatingMode, LayoutDataSource dataSource, final String renderID) {
        if (VIEWEREDITING.equalsStrict(operatingMode)) { // no images for report editing
            return "";
        }

        final StringBuilder result = new StringBuilder();

        // get global properties
        final boolean allowSizeChange = "true".equals(getProperty("allowSizeChange", "true"));
        // Property defaults: size changes are allowed, images come from the session, and the
        // default size "Original" later maps to the empty size option.
        final boolean singleInterpretation = "true".equals(getProperty("singleInterpretation", "false"));
        final String defaultSize = getProperty("defaultSize", "Original");

        // get default thumbsize
        int thumbSize = 128;
        // The thumbnail size stays 128 when the profile value is missing, empty, "-1" or
        // non-numeric, or when the lookup fails; failures are only logged.
        try {
            String ts = ConditionalAreaGroup.getProfileValue(js.m_session, "ThumbSize");
            if (ts != null && ts.length() > 0 && !"-1".equals(ts))
                thumbSize = Integer.parseInt(ts);
        }
        catch (Throwable th) {
            Helper.ERRORLOG("Could not query Thumbsize for user " + js.getUserId() + " failed: " + Helper.throwable2String(th));
        }

        // get images
        List<KeyImg> keyImgList = new Vector<KeyImg>();
        if (singleInterpretation) {
            // A missing figure field renders nothing at all, not even the size selector.
            String figure = dataSource.getValue(new FieldPointer("interpretation", "figure"));
            if (figure == null)
                return "";

            // Each "ID" line starts an image whose URL is the frame path plus the trimmed text
            // after its first three characters; the fifth and sixth whitespace-separated tokens of
            // the next "clip" line are its width and height. An ID with no later clip line adds
            // nothing.
            ValTokenizer images = new ValTokenizer(figure, '\n');
            while (images.hasMoreTokens()) {
                String line = images.nextToken();
                if (line.startsWith("ID")) {
                    String id = "/cases/frame.jsp?f=" + line.substring(3).trim();
                    int w = -1;
                    int h = -1;

                    // Lines passed over here, including any further ID line, are not examined
                    // again as the start of another image.
                    while (!line.startsWith("clip") && images.hasMoreTokens())
                        line = images.nextToken();
                    if (line.startsWith("clip")) {
                        StringTokenizer st = new StringTokenizer(line);
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        w = Integer.parseInt(st.nextToken());
                        h = Integer.parseInt(st.nextToken());

                        keyImgList.add(new KeyImg(id, w, h));
                    }
                }
            }
        }
        else {
            // pics and picSizes are parallel line lists: the n-th size line belongs to the n-th
            // image, and images without a usable size line are left out.
            String pics = js.getSessionVariable("pics");
            String picSizes = js.getSessionVariable("picSizes");

            if (pics == null || pics.trim().length() == 0)
                return "";

            ValTokenizer images = new ValTokenizer(pics.trim(), '\n');
            ValTokenizer imageSizes = new ValTokenizer(picSizes.trim(), '\n');
            while (images.hasMoreTokens()) {
                String img = images.nextToken();
                try {
                    if (imageSizes.hasMoreTokens()) {
                        StringTokenizer st = new StringTokenizer(imageSizes.nextToken());
                        // Size lines with fewer than five tokens are skipped; otherwise the fourth
                        // and fifth tokens are width and height, e.g. "a b c 640 480" gives 640
                        // and 480. Non-numeric sizes fall into the catch below and drop that
                        // image.
                        if (st.countTokens() >= 5) {
                            st.nextToken();
                            st.nextToken();
                            st.nextToken();
                            int w = Integer.parseInt(st.nextToken());
                            int h = Integer.parseInt(st.nextToken());

                            keyImgList.add(new KeyImg(img, w, h));
                        }
                    }
                }
                catch (Throwable th) {
                    // ignore images with a bad image size
                }
            }
        }

        // check java script features
        boolean bEdit = "true".equals(js.getSessionVariable("bEdit"));
        boolean bPrintFriendly = "true".equals(js.getSessionVariable("cPrintFriendly"));

        // determine current size
        String currentSize = js.getRequestVal("cSize");
        // Example: with no cSize request value and a ThumbSize profile of "256", the size becomes
        // "256x256". The defaultSize branch is reached only when the profile holds a negative
        // number, and "Original" there becomes "" to match the selector's Original option.
        if (currentSize == null) {
            if (thumbSize > -1)
                currentSize = thumbSize + "x" + thumbSize;
            else {
                currentSize = defaultSize;
                if ("Original".equals(currentSize))
                    currentSize = "";
            }
        }

        // The selector appears only in normal viewing: not print-friendly, not in edit mode, and
        // allowSizeChange not switched off.
        if (!bPrintFriendly && !bEdit && allowSizeChange) {
            String dose = js.getRequestVal("cDose");
            if (dose == null)
                dose = "";

            result.append(prefix).append("<FORM>\n");
            prefix = indent(prefix);

            // The dose value comes from the request and is placed in a single-quoted script
            // literal inside the onChange attribute, hence jsStringEncode.
            result.append(prefix).append("<SELECT NAME=\"imgsize\" onChange=\"changeSize(this, '").append(jsStringEncode(dose)).append("');\">\n");
            prefix = indent(prefix);

            // A current size outside the fixed options, such as "200x200" from the request, gets
            // an extra selected option first so the selector still shows it.
            if (!IMGOPTS.contains(currentSize)) {
                result.append(prefix).append("<OPTION VALUE=\"").append(attrEncode(currentSize)).append("\" selected>&nbsp;").append(attrEncode(currentSize)).append("</option>\n");
            }

            for (String val : IMGOPTS) {
                final String verb = "".equals(val) ? "Original" : val;
                if (val.equals(currentSize))
                    result.append(prefix).append("<OPTION VALUE=\"").append(val).append("\" selected>&nbsp;").append(verb).append("</option>\n");
                else
                    result.append(prefix).append("<OPTION VALUE=\"").append(val).append("\">&nbsp;").append(verb).append("</option>\n");
            }

            prefix = unIndent(prefix);
            result.append(prefix).append("</SELECT>\n");
            prefix = unIndent(prefix);
            result.append(prefix).append("</FORM>\n");
        }

        // With "None", only the selector (if it was rendered) is returned, with no images and no
        // loader script.
        if (currentSize.equals("None")) {
            return result.toString();
        }

        final String modifier = "r";
        String strCounter;
        int nCounter;
        final String ext = ".jpg";

        // render images
        final Properties prpImages = new Properties();
        // The properties object counts how often each image URL has appeared, so a URL listed
        // twice at size 128x128 yields "<url>.128x128r1.jpg" and then "<url>.128x128r2.jpg".
        for (KeyImg img : keyImgList) {
            strCounter = prpImages.getProperty(img.m_img, "0");
            nCounter = 0;

            try {
                nCounter = Integer.parseInt(strCounter);
            }
            catch (Throwable ex) {
            }

            nCounter++;
            prpImages.setProperty(img.m_img, "" + nCounter);

            // The URL minus its first 12 characters is expected to have the form styid/imgid_num;
            // a remainder "A/B_3" yields "A", "B" and "3".
            String tmp = img.m_img.substring(12);

            String styid = tmp.substring(0, tmp.indexOf("/"));
            String imgid = tmp.substring(tmp.indexOf("/") + 1, tmp.indexOf("_"));
            String num = tmp.substring(tmp.indexOf("_") + 1);

            // Outside print-friendly mode the image URL goes into the other attribute instead of
            // src, and the loadImages handler below is emitted in exactly that case.
            result.append(prefix).append("<A style=\"cursor: pointer\" onclick=\"window.parent.postMessage('openKeyImage:").append(styid).append(",").append(imgid).append(",").append(num).append(",").append(nCounter).append("','*')\">")
                  .append("<IMG ")
                  .append(bPrintFriendly ? "src" : "pitty").append("=\"").append(img.m_img).append(".").append(attrEncode(currentSize)).append(modifier).append(nCounter).append(ext).append("\" ")
                  .append(" border=0 vspace=0 hspace=0></a> \n");
        }

        // render javascript
        if (!bPrintFriendly) {
            result.append("<script language=javascript>addLoadEvent(loadImages);</script>");
        }

        return result.toString();
    }

    private static String attrEncode(String s) {
        // Escapes the five HTML-special characters so a value can sit inside a double-quoted
        // attribute or as element text; e.g. 5"x5" becomes 5&quot;x5&quot;.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String jsStringEncode(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    @Override
    public void checkProperties(JspSession js) throws IMException {
    }

    @Override
    protected LayoutPart createCloneInstance(LayoutPart parent) {
        return new ReportImagesMacro(parent);
    }
}
