/*
 * Writes values into an XMLBuilder2 document and reads them back from DOM nodes, with names mostly
 * taken from XmlField constants. Attribute writers leave out a null value. Element writers other
 * than the Coord one still emit an empty element for null, so the tag is present either way.
 * Readers look up attributes by name, parse them as int or boolean, and select child elements by
 * tag while skipping non-element nodes. readCoordData reverses addElement for a Coord, and both
 * use the same x and y constants.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;
import com.jamesmurty.utils.XMLBuilder2;

import java.util.function.Consumer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlToolbox {
    /**
     * Attribute names for coordinate elements, used both when writing a Coord and when reading it
     * back in readCoordData.
     */
    public static enum XML_FIELDS implements XmlField {
        x("x"),
        y("y");

        private String tagName;

        XML_FIELDS(String tagName) {
            this.tagName=tagName;
        }

        public String getTagName() {
            return tagName;
        }
    }

    /**
     * A null value means the attribute is left out entirely rather than written as an empty value;
     * the Integer, Boolean and Xmlizable overloads below all funnel into this one.
     */
    public static void addAttr(XMLBuilder2 xml, XmlField tag, String value) {
        if(value!=null)
            xml.attr(tag.getTagName(), value);
    }

    public static void addAttr(XMLBuilder2 xml, XmlField tag, Integer value) {
        if(value!=null)
            addAttr(xml, tag, value.toString());
    }

    public static void addAttr(XMLBuilder2 xml, XmlField tag, Boolean value) {
        if(value!=null)
            addAttr(xml, tag, value.toString());
    }

    /**
     * If getXmlValue returns null, the String overload also skips the attribute.
     */
    public static void addAttr(XMLBuilder2 xml, XmlField tag, Xmlizable value) {
        if(value!=null)
            addAttr(xml, tag, value.getXmlValue());
    }


    /**
     * Returns the new child builder so callers can add attributes or nested elements to it, as the
     * Coord writer does.
     */
    public static XMLBuilder2 addElement(XMLBuilder2 xml, String tag) {
        return xml.element(tag);

    }

    public static XMLBuilder2 addElement(XMLBuilder2 xml, XmlField tag) {
        return xml.element(tag.getTagName());
    }

    /**
     * Null and empty strings both produce an empty element, so a reader cannot tell them apart;
     * getText returns an empty string for either.
     */
    public static void addElement(XMLBuilder2 xml, String tag, String value) {
        if(value!=null && !value.isEmpty())
            addElement(xml, tag).text(value);
        else
            addElement(xml, tag);
    }

    public static void addElement(XMLBuilder2 xml, XmlField tag, String value) {
        if(value!=null && !value.isEmpty())
            addElement(xml, tag).text(value);
        else
            addElement(xml, tag);
    }

    /**
     * For example, null writes an empty element and 42 writes an element with text 42.
     */
    public static void addElement(XMLBuilder2 xml, XmlField tag, Integer value) {
        if(value==null)
            addElement(xml, tag);
        else
            addElement(xml, tag, Integer.toString(value));
    }

    /**
     * The primitive form always writes text, either true or false, never an empty element.
     */
    public static void addElement(XMLBuilder2 xml, XmlField tag, boolean value) {
        addElement(xml, tag, Boolean.toString(value));
    }

    public static void addElement(XMLBuilder2 xml, XmlField tag, Boolean value) {
        if(value==null)
            addElement(xml, tag);
        else
            addElement(xml, tag, value.toString());
    }

    public static void addElement(XMLBuilder2 xml, XmlField tag, Xmlizable value) {
        if(value==null)
            addElement(xml, tag);
        else
            addElement(xml, tag, value.getXmlValue());
    }

    /**
     * Unlike the other element writers, a null Coord writes no element at all, so child finds
     * nothing and readCoordData then returns null.
     */
    public static void addElement(XMLBuilder2 xml, XmlField tag, Coord value) {
        if(value!=null) {
            XMLBuilder2 coordXml = addElement(xml, tag);
            addAttr(coordXml, XML_FIELDS.x, value.getX());
            addAttr(coordXml, XML_FIELDS.y, value.getY());
        }
    }

    /**
     * getAttributes is null for non-element DOM nodes, so the node passed here must be an element
     * or a NullPointerException follows.
     */
    public static String getAttr(org.w3c.dom.Node node, XmlField attrName, String defaultValue) {
        org.w3c.dom.Node attrNode = node.getAttributes().getNamedItem(attrName.getTagName());
        if (null == attrNode)
            return defaultValue;
        return attrNode.getNodeValue();
    }

    public static String getAttr(org.w3c.dom.Node node, XmlField attrName) {
        return getAttr(node, attrName, null);
    }

    /**
     * A missing attribute throws here, while a present but non-numeric value throws
     * NumberFormatException from parseInt.
     */
    public static int getIntMandatoryAttr(org.w3c.dom.Node node, XmlField attrName) throws Exception {
        String s = getAttr(node, attrName);
        if(s==null) {
            throw new Exception("Missing argument: " + attrName.getTagName());
        }
        return Integer.parseInt(s);
    }

    public static Integer getIntAttr(org.w3c.dom.Node node, XmlField attrName) throws Exception {
        String s = getAttr(node, attrName);
        if(s==null) {
            return null;
        }
        return Integer.parseInt(s);
    }

    /**
     * Boolean.parseBoolean never fails: any value other than true, ignoring case, reads as false,
     * so only a missing attribute throws.
     */
    public static boolean getBoolMandatoryAttr(org.w3c.dom.Node node, XmlField attrName) throws Exception {
        String s = getAttr(node, attrName);
        if(s==null) {
            throw new Exception("Missing argument: " + attrName.getTagName());
        }
        return Boolean.parseBoolean(s);
    }

    public static Boolean getBoolAttr(org.w3c.dom.Node node, XmlField attrName) throws Exception {
        String s = getAttr(node, attrName);
        if(s==null) {
            return null;
        }
        return Boolean.parseBoolean(s);
    }

    /**
     * Parsing the x and y attributes of a coordinate node
     */
    public static Coord readCoordData(org.w3c.dom.Node n) throws Exception {
        if(n==null)
            return null;
        // Throws if either x or y is missing, through getIntMandatoryAttr.
        return new Coord(getIntMandatoryAttr(n, XML_FIELDS.x), getIntMandatoryAttr(n, XML_FIELDS.y));
    }

    /**
     * Returns first child element of node with the given tag name
     */
    public static org.w3c.dom.Node child(org.w3c.dom.Node parent, XmlField tagName) {
        // Only element nodes count, so whitespace text between tags is skipped; the first match in
        // document order wins and later duplicates are ignored.
        NodeList nodeList = parent.getChildNodes();
        for(int i=0; i < nodeList.getLength(); i++) {
            Node child = nodeList.item(i);
            if(Node.ELEMENT_NODE == child.getNodeType()) {
                if (tagName.getTagName().equals(child.getNodeName())) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Calls the functor for every direct element child regardless of tag; unlike the tagged
     * overload, a null node throws NullPointerException.
     */
    public static void forEachChild(Node node, Consumer<Node> functor) {
        NodeList nodeList = node.getChildNodes();
        for(int i=0; i < nodeList.getLength(); i++) {
            Node child = nodeList.item(i);
            if(Node.ELEMENT_NODE == child.getNodeType()) {
                functor.accept(child);
            }
        }
    }

    /**
     * A null node is a no-op, so callers can pass the result of child directly even when the
     * element is absent.
     */
    public static void forEachChild(Node node, XmlField tag, Consumer<Node> functor) {
        if(node==null)
            return;
        NodeList nodeList = node.getChildNodes();
        for(int i=0; i < nodeList.getLength(); i++) {
            Node child = nodeList.item(i);
            if(Node.ELEMENT_NODE == child.getNodeType()) {
                if (tag.getTagName().equals(child.getNodeName())) {
                    functor.accept(child);
                }
            }
        }
    }

    /**
     * If the node has text, then the method returns all the available text. If the node doesn't
     * have text, the method returns an empty string.
     */
    public static String getText(Node node) {
        // Null input returns null while a node without children returns an empty string, so an
        // absent element can be told apart from an empty one.
        if(node==null)
            return null;
        StringBuffer result = new StringBuffer();

        if (! node.hasChildNodes()) 
		{
		return "";
		}

        NodeList list = node.getChildNodes();

        // Only direct text and CDATA children are joined in order; text inside child elements is
        // left out, so for <a>x<b>y</b>z</a> the result is xz.
        for (int i=0; i<list.getLength(); i++) {
            Node subnode = list.item(i);

            if (subnode.getNodeType() == Node.TEXT_NODE) {
                result.append(subnode.getNodeValue());
            }
            else if (subnode.getNodeType() == Node.CDATA_SECTION_NODE) {
                result.append(subnode.getNodeValue());
            }
        }

        return result.toString();
    }

}
