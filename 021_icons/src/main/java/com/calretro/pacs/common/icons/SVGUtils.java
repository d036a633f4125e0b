/*
 * Static DOM helpers for the icon servlet. parseXML reads an icon file, getSvgNode picks its svg
 * root, setNamedAttribute and addFilter edit imported copies, and parseColor turns a color
 * parameter into an RGB. Each filter is inserted inside the node it recolors and referenced by a
 * random id, so several filtered copies can share one document.
 */
package com.calretro.pacs.common.icons;

import com.calretro.pacs.common.modules.gwt.skin.shared.RGB;
import com.jamesmurty.utils.XMLBuilder2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SVGUtils {

    public static Document parseXML(InputStream is) throws SAXException, IOException, ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Namespaces, validation, DTD loading and external entities are all turned off, so names
        // keep prefixes such as "xlink:href" as plain text. A parser that lacks one of these
        // features makes setFeature throw ParserConfigurationException.
        dbFactory.setNamespaceAware(false);
        dbFactory.setValidating(false);
        dbFactory.setFeature("http://xml.org/sax/features/namespaces", false);
        dbFactory.setFeature("http://xml.org/sax/features/validation", false);
        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);


        DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();

            return documentBuilder.parse(is);


    }


    /**
     * Returns the first node in the list whose name matches exactly, or null; only the given list
     * is searched, not descendants.
     */
    public static Node searchForNode(String tagName, NodeList nodeList) {

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            String nodeName = node.getNodeName();

            if (nodeName.equals(tagName)) {
                return node;

            }

        }

        return null;
    }

    /**
     * Creates the attribute through the node's owner document and replaces any existing attribute
     * of the same name. A null node, or one without an attribute map such as a text node, ends in
     * NullPointerException and returns null.
     */
    public static Attr setNamedAttribute(Node node, String attrName, String attrValue) {
        try {
            Attr attribute = node.getOwnerDocument().createAttribute(attrName);
            attribute.setValue(attrValue);


            if (node != null) {

                node.getAttributes().setNamedItem(attribute);
            }
            return attribute;

        } catch (NullPointerException npe) {
            return null;
        }
    }

    public static Node getSvgNode(Document xml) {


        // Takes the first svg element in document order, which for nested svg is the outermost;
        // returns null when there is none.
        return xml.getElementsByTagName("svg").item(0);
    }

    public static void addFilter(Node svgNode, int width, String feColorMatrix) {


        // A random long makes the id differ per call, so each frame in one sheet points at its own
        // filter.
        Long id = new Random().nextLong();
        XMLBuilder2 builder = XMLBuilder2.create("filter")
                .attr("id", "recolored" + id)
                .attr("filterRes", "" + (4 * width))

                .elem("feColorMatrix")
                .attr("color-interpolation-filters", "sRGB")
                .attr("values", feColorMatrix);


        svgNode.appendChild(svgNode.getOwnerDocument().importNode(builder.getDocument().getFirstChild(), true));
        setNamedAttribute(svgNode, "filter", "url(#recolored" + id + ")");

    }

    /**
     * Accepts "abc", "aabbcc" or "rgb(r,g,b)", without a leading '#'; any other form returns the
     * RGB as its constructor left it.
     */
    public static RGB parseColor(String colorString){
        RGB result = new RGB();
        int radix = 16;//base 16 to convert hex to dec
        String redComponent;
        String greenComponent;
        String blueComponent;
        if (colorString.length() == 3){
            //3 digit hex
            redComponent = colorString.substring(0,1) + colorString.substring(0,1);
            greenComponent = colorString.substring(1,2) + colorString.substring(1,2);
            blueComponent = colorString.substring(2,3) + colorString.substring(2,3);

        }else if (colorString.length() == 6){

            //6 digit hex
            redComponent = colorString.substring(0,2);
            greenComponent = colorString.substring(2,4);
            blueComponent = colorString.substring(4,6);

        } else if (colorString.startsWith("rgb(")) {
            //convert rgb


            String[] parts = colorString.split(",");

            redComponent = parts[0].replace("rgb(", "");
            greenComponent = parts[1];
            blueComponent = parts[2].replace(")", "");

            radix = 10;

        }else{
            return result;
        }

        // A bad digit stops the parse; channels parsed before it keep their values, and the rest
        // keep their constructor values.
        try {
            result.red = Integer.parseInt(redComponent, radix);
            result.green = Integer.parseInt(greenComponent, radix);
            result.blue = Integer.parseInt(blueComponent, radix);
        } catch (NumberFormatException ignored) {
        }

        return result;
    }

}
