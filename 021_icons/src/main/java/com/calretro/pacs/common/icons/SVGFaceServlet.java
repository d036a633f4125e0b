/*
 * Serves an SVG sprite sheet built from one icon file under /WEB-INF/svg. The request parameters
 * choose the icon and its colors; doGet loads and parses the file through SVGUtils, then stacks
 * recolored copies of it vertically, one frame per state. modifySVG positions and styles each copy
 * with a color-matrix filter, an optional background rectangle and, for the two optional extra
 * frames, a check or cross overlay. Per-request values live in instance fields that modifySVG also
 * reads, so doGet is synchronized to stop concurrent requests from overwriting each other's
 * values. When the icon cannot be loaded, a placeholder of concentric circles is served with an
 * "Error" response header.
 */
package com.calretro.pacs.common.icons;

import com.calretro.pacs.common.modules.gwt.skin.shared.RGB;
import com.jamesmurty.utils.XMLBuilder2;
import com.jamesmurty.utils.XMLBuilderRuntimeException;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SVGFaceServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Size of one frame in pixels, read from the source svg root and defaulting to 32; modifySVG
     * reads these for the background rectangle and the filter resolution.
     */
    private int iconHeight;
    private int iconWidth;
    /**
     * Opacity of the normal and ajax frames, taken from baseOpacity, or 1 when that parameter is
     * missing or not a number.
     */
    private float opacity;

    private String iconClass;
    private String baseColor;
    private String hoverColor;
    private String hoverBg;
    private String baseOpacity;

    /**
     * Set only when the addAjax parameter is exactly "true"; it adds two frames to the sheet.
     */
    boolean addAjax;

    boolean inverted;

    protected synchronized void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        resp.setContentType("image/svg+xml");
        ServletContext context = this.getServletContext();

        iconClass = req.getParameter("class");
        baseColor = req.getParameter("color");
        hoverColor = req.getParameter("hover");
        hoverBg = req.getParameter("hoverBg");
        baseOpacity = req.getParameter("baseOpacity");

        addAjax = "true".equals(req.getParameter("addAjax"));

        // Defaults are six-digit hex without a leading '#', the form that parseColor and the
        // "fill:#" style below expect.
        if (baseColor == null) baseColor = "666666";
        if (hoverColor == null) hoverColor = "6dc5db";

        RGB baseColorRgb = SVGUtils.parseColor(baseColor);
        RGB hoverColorRgb = SVGUtils.parseColor(hoverColor);

        try {
            // A name with a ".." segment yields a null stream, which parseXML rejects, so the
            // placeholder is served instead of a file outside the svg folder.
            try (InputStream resourceContent = staysInIconFolder(iconClass)
                    ? context.getResourceAsStream("/WEB-INF/svg/" + iconClass + ".svg")
                    : null) {
                Node svgNode = null;
                try {

                    // A null stream makes DocumentBuilder.parse throw IllegalArgumentException,
                    // which is caught below. Malformed XML raises SAXException instead, which
                    // skips the placeholder and ends in the outer catch with no body written.
                    svgNode = SVGUtils.getSvgNode(SVGUtils.parseXML(resourceContent));

                } catch (XMLBuilderRuntimeException | NullPointerException | IllegalArgumentException e) {
                    // fall back to a placeholder icon
                    XMLBuilder2 created = XMLBuilder2.create("svg")
                            .attr("xmlns:xlink", "http://www.w3.org/1999/xlink")
                            .attr("width", "32")
                            .attr("height", "32")
                            .elem("defs")
                            .elem("style")
                            .text("\n").cdata(" .fill0 { fill: #555555; }  .fill1 { fill: white; } ")
                            .up().up()
                            .elem("g")
                            .elem("circle")
                            .attr("cx", "16")
                            .attr("cy", "16")
                            .attr("r", "11")
                            .attr("class", "fill0")
                            .up().elem("g").elem("circle")
                            .attr("cx", "16")
                            .attr("cy", "16")
                            .attr("r", "7")
                            .attr("class", "fill1")
                            .up().elem("g").elem("circle")
                            .attr("cx", "16")
                            .attr("cy", "16")
                            .attr("r", "3")
                            .attr("class", "fill0");

                    // The placeholder declares width and height 32, so the size reads below
                    // succeed.
                    svgNode = SVGUtils.getSvgNode(created.getDocument());

                    // The header text tells a named icon that failed to load apart from a request
                    // that has no class parameter.
                    if (iconClass != null && !iconClass.isEmpty()) {
                        resp.setHeader("Error", "SVG parse error");
                    } else {
                        resp.setHeader("Error", "No icon class was specified");
                    }

                }


                //read the icon dimensions from the svg node attributes
                try {
                    // A missing attribute makes getNamedItem return null, and a value such as
                    // "24px" fails parseInt; both cases fall back to 32.
                    iconWidth = Integer.parseInt(svgNode.getAttributes().getNamedItem("width").getNodeValue());
                } catch (NumberFormatException | NullPointerException e) {
                    iconWidth = 32;
                }
                try {
                    iconHeight = Integer.parseInt(svgNode.getAttributes().getNamedItem("height").getNodeValue());
                } catch (NumberFormatException | NullPointerException e) {
                    iconHeight = 32;
                }
                //now opacity
                try {
                    opacity = Float.parseFloat(baseOpacity);
                } catch (NumberFormatException | NullPointerException e) {
                    opacity = 1;
                }

                // hoverColorRgb was parsed before this point, so resetting an empty hover
                // parameter here only changes the active frame's background fill.
                if (hoverColor == null || hoverColor.isEmpty()) {
                    hoverColor = "6dc5db";
                }

                // The four state frames are normal, hover, active and disabled, in that order from
                // the top; addAjax adds two more.
                int numOfFrames = 4;
                if (addAjax) numOfFrames += 2;


                int yOffset = 0;
                // The sheet is one frame wide and all frames tall: a 32-pixel icon with addAjax
                // has 6 frames, height 192 and viewBox "0 0 32 192".
                XMLBuilder2 newSVG = XMLBuilder2.create("svg")
                        .attr("xmlns", "http://www.w3.org/2000/svg")
                        .attr("width", iconWidth + "")
                        .attr("height", (iconHeight * numOfFrames) + "")
                        .attr("viewBox", "0 0 " + iconWidth + " " + (iconHeight * numOfFrames));

                // An empty matrix makes modifySVG add no filter; it stays empty when the parsed
                // RGB is null.
                String filterMatrix = "";
                String hoverMatrix = "";

                if (baseColorRgb != null) {
                    // feColorMatrix takes 20 values in four rows of five. The identity part keeps
                    // each channel, and the fifth column adds the color as an offset. For the
                    // default 666666 each channel gets +0.4 (0x66 = 102, 102/255). A channel equal
                    // to -1 adds 0.
                    filterMatrix = "1  0  0  0  "
                            + (baseColorRgb.red != -1 ? baseColorRgb.red / 255f : 0)
                            + "  0  1  0  0  "
                            + (baseColorRgb.green != -1 ? baseColorRgb.green / 255f : 0)
                            + "  0  0  1  0  "
                            + (baseColorRgb.blue != -1 ? baseColorRgb.blue / 255f : 0)
                            + "  0  0  0  1  0";
                }

                if (hoverColorRgb != null) {
                    hoverMatrix = "1  0  0  0  "
                            + (hoverColorRgb.red != -1 ? hoverColorRgb.red / 255f : 0)
                            + "  0  1  0  0  "
                            + (hoverColorRgb.green != -1 ? hoverColorRgb.green / 255f : 0)
                            + "  0  0  1  0  "
                            + (hoverColorRgb.blue != -1 ? hoverColorRgb.blue / 255f : 0)
                            + "  0  0  0  1  0";
                }


                //add normal icon
                Node normalSVG = newSVG.getDocument().importNode(svgNode, true);
                // Every frame is a deep copy imported into the new document, so the one parsed
                // node serves all frames. The normal frame sits at y=0 with the requested opacity
                // and no background.
                modifySVG(normalSVG, "normal", iconWidth, yOffset, opacity, null, null, filterMatrix);
                newSVG.getDocument().getFirstChild().appendChild(normalSVG);
                // yOffset moves down one frame height after each frame, so frame n starts at n
                // times iconHeight.
                yOffset += iconHeight;

                //add hover icon
                Node hoverSVG = newSVG.getDocument().importNode(svgNode, true);
                // The hover frame is fully opaque and gets the hoverBg fill behind it when that
                // parameter is present.
                modifySVG(hoverSVG, "hover", iconWidth, yOffset, 1, hoverBg, null, hoverMatrix);
                newSVG.getDocument().getFirstChild().appendChild(hoverSVG);
                yOffset += iconHeight;

                //add active icon with an inverting filter
                Node activeSVG = newSVG.getDocument().importNode(svgNode, true);
                // This matrix sets each color channel to 1 minus itself and leaves alpha
                // unchanged, which inverts the icon; the hover color fills the background behind
                // it.
                modifySVG(activeSVG, "active", iconWidth, yOffset, 1, hoverColor, null, "-1  0  0  0  1  0  -1  0  0  1  0  0  -1  0  1  0  0  0  1  0");
                newSVG.getDocument().getFirstChild().appendChild(activeSVG);
                yOffset += iconHeight;

                //add disabled icon
                Node disabledSVG = newSVG.getDocument().importNode(svgNode, true);
                // The disabled frame uses the base color at 0.2 opacity.
                modifySVG(disabledSVG, "disabled", iconWidth, yOffset, 0.2f, null, null, filterMatrix);
                newSVG.getDocument().getFirstChild().appendChild(disabledSVG);
                yOffset += iconHeight;

                if (addAjax) {
                    //add ajax success icon
                    Node ajaxSuccessSVG = newSVG.getDocument().importNode(svgNode, true);
                    // Ajax frames reuse the normal styling and add a green check (success) or a
                    // red cross (failure); with a 32-pixel icon they sit at y=128 and y=160.
                    modifySVG(ajaxSuccessSVG, "normal", iconWidth, yOffset, opacity, null, "success", filterMatrix);
                    newSVG.getDocument().getFirstChild().appendChild(ajaxSuccessSVG);
                    yOffset += iconHeight;

                    //add ajax failure icon
                    Node ajaxFailureSVG = newSVG.getDocument().importNode(svgNode, true);
                    modifySVG(ajaxFailureSVG, "normal", iconWidth, yOffset, opacity, null, "failure", filterMatrix);
                    newSVG.getDocument().getFirstChild().appendChild(ajaxFailureSVG);
                    yOffset += iconHeight;
                }

                String output = newSVG.asString();


                resp.getOutputStream().print(output);
            }
        } catch (SAXException | ParserConfigurationException e) {
            // A parse failure is only logged, and the response then carries the content type but
            // no body.
            e.printStackTrace();
        }

    }

    /**
     * Splits on both slash and backslash so that a ".." step is found in either form; a null name
     * passes this check.
     */
    private static boolean staysInIconFolder(String name) {
        if (name == null) {
            return true;
        }
        for (String segment : name.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Styles one imported copy by setting y, opacity and id on its root. Without an ajax state or
     * background, the filter goes straight onto the root. Otherwise the root's children move into
     * a g wrapper that carries the filter, so overlays and the background rectangle added later
     * keep their own colors. A NullPointerException ends the work and leaves the copy as far as it
     * got.
     */
    private void modifySVG(Node svgNode, String id, int width, int yOffSet, float opac, String bgColor, String ajaxState, String filterMatrix) {

        try {
            SVGUtils.setNamedAttribute(svgNode, "y", "" + yOffSet);
            SVGUtils.setNamedAttribute(svgNode, "opacity", "" + opac);
            SVGUtils.setNamedAttribute(svgNode, "id", id);
            if (ajaxState != null || bgColor != null) {
                //there are post processing modifications so cut apart and rebuild svg


                XMLBuilder2 wrapper = XMLBuilder2.create("g");
                // Children are first imported into the wrapper's own document, then imported again
                // when the wrapper is appended back to svgNode.
                for (int i = 0; i < svgNode.getChildNodes().getLength(); i++) {
                    Node node = svgNode.getChildNodes().item(i);
                    wrapper.getElement().appendChild(wrapper.getDocument().importNode(node, true));

                }

                // Removing from the end keeps the indices of the live NodeList valid; removing
                // from the front would skip every other child.
                for (int i = svgNode.getChildNodes().getLength() - 1; i >= 0; i--) {
                    Node node = svgNode.getChildNodes().item(i);
                    svgNode.removeChild(node);
                }


                if (filterMatrix != null && !filterMatrix.isEmpty()) {
                    // An iconWidth of 0 or less sizes the filter resolution as for 32.
                    SVGUtils.addFilter(wrapper.getElement(), iconWidth > 0 ? iconWidth : 32, filterMatrix);
                }

                //rebuild svg adding processing elements
                svgNode.appendChild(svgNode.getOwnerDocument().importNode(wrapper.getElement(), true));

                // The check mark is two round-capped green strokes, from (17,23) to (20,26) and
                // then up to (26,20), in the icon's own coordinates.
                if (ajaxState != null && ajaxState.equals("success")) {
                    XMLBuilder2 builder = XMLBuilder2.create("g")
                            .elem("g")
                            .elem("line")
                            .attr("x1", "17")
                            .attr("y1", "23")
                            .attr("x2", "20")
                            .attr("y2", "26")
                            .attr("style", "stroke:rgb(0,255,0);stroke-width:3;")
                            .attr("stroke-linecap", "round")
                            .up().elem("line")
                            .attr("x1", "20")
                            .attr("y1", "26")
                            .attr("x2", "26")
                            .attr("y2", "20")
                            .attr("style", "stroke:rgb(0,255,0);stroke-width:3;")
                            .attr("stroke-linecap", "round");

                    svgNode.appendChild(svgNode.getOwnerDocument().importNode(builder.getDocument().getFirstChild(), true));
                }

                // The cross is two red strokes corner to corner over the square from (18,18) to
                // (24,24).
                if (ajaxState != null && ajaxState.equals("failure")) {
                    XMLBuilder2 builder = XMLBuilder2.create("g")
                            .elem("line")
                            .attr("x1", "18")
                            .attr("y1", "18")
                            .attr("x2", "24")
                            .attr("y2", "24")
                            .attr("style", "stroke:rgb(255,0,0);stroke-width:3;")
                            .attr("stroke-linecap", "round")
                            .up().elem("line")
                            .attr("x1", "24")
                            .attr("y1", "18")
                            .attr("x2", "18")
                            .attr("y2", "24")
                            .attr("style", "stroke:rgb(255,0,0);stroke-width:3;")
                            .attr("stroke-linecap", "round");


                    svgNode.appendChild(svgNode.getOwnerDocument().importNode(builder.getDocument().getFirstChild(), true));


                }


            } else {
                if (filterMatrix != null && !filterMatrix.isEmpty()) {
                    SVGUtils.addFilter(svgNode, iconWidth > 0 ? iconWidth : 32, filterMatrix);
                }
            }

            if (bgColor != null) {
                // The rectangle covers the whole frame, using the shared iconWidth and iconHeight
                // fields rather than the width argument.
                XMLBuilder2 builder = XMLBuilder2.create("rect")
                        .attr("x", "0")
                        .attr("y", "0")
                        .attr("width", iconWidth + "")
                        .attr("height", iconHeight + "")
                        .attr("style", "fill:#" + bgColor);


                // Inserting it as the first child paints it beneath all icon content.
                svgNode.insertBefore(svgNode.getOwnerDocument().importNode(builder.getDocument().getFirstChild(), true), svgNode.getFirstChild());


            }
        }catch (NullPointerException e){
            //don't have to do anything here
        }


    }


}
