/*
 * Shared DOM helpers for the icon servlets: parsing an SVG stream, finding the root svg element or
 * a direct child by tag name, setting attributes, attaching a colour-matrix filter, and parsing a
 * colour string into RGB components. addFilter relies on setNamedAttribute to link a node to its
 * new filter.
 */
package com.calretro.pacs.common.icons;

import com.calretro.pacs.modules.gwt.skin.shared.RGB;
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

public class SVGUtils
{
    /**
     * Parsing is neither namespace-aware nor validating, and DTD loading and external entities are
     * off, so a DOCTYPE naming an external DTD is not fetched. Names are not resolved against
     * namespaces, so a prefixed root such as svg:svg is not found by getSvgNode. A null stream
     * makes parse throw IllegalArgumentException.
     */
    public static Document parseXML( InputStream is )
        throws SAXException, IOException, ParserConfigurationException
    {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setNamespaceAware( false );
        dbFactory.setValidating( false );

        dbFactory.setFeature( "http://xml.org/sax/features/namespaces", false );
        dbFactory.setFeature( "http://xml.org/sax/features/validation", false );
        dbFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false );
        dbFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        dbFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        dbFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

        DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
        return documentBuilder.parse( is );
    }

    /**
     * Returns the first node in the list whose name equals tagName, or null. Only the list itself
     * is scanned, with no descent into children, and text nodes, named #text, never match a tag.
     */
    public static Node searchForNode( String tagName, NodeList nodeList )
    {
        for ( int i = 0; i < nodeList.getLength(); i++ )
        {
            Node node = nodeList.item( i );
            String nodeName = node.getNodeName();
            if ( nodeName.equals( tagName ) )
            {
                return node;
            }
        }
        return null;
    }

    /**
     * The attribute replaces any existing one of the same name. A null node, a Document, whose
     * owner document is null, or a node without attributes ends in the caught
     * NullPointerException, and null is returned.
     */
    public static Attr setNamedAttribute( Node node, String attrName, String attrValue )
    {
        try
        {
            Attr attribute = node.getOwnerDocument().createAttribute( attrName );
            attribute.setValue( attrValue );
            if ( node != null )
            {
                node.getAttributes().setNamedItem( attribute );
            }
            return attribute;
        }
        catch ( NullPointerException npe )
        {
            return null;
        }
    }

    /**
     * Returns the first svg element anywhere in document order, or null when there is none.
     */
    public static Node getSvgNode( Document xml )
    {
        return xml.getElementsByTagName( "svg" ).item( 0 );
    }

    /**
     * Appends a filter element as the last child of the node itself and points the node's filter
     * attribute at it. A random id keeps several filters in one document, such as the frames of a
     * sprite, from sharing a name; the long may be negative. The filter resolution is four times
     * the width, so 24 gives 96.
     */
    public static void addFilter( Node svgNode, int width, String feColorMatrix )
    {
        Long id = new Random().nextLong();
        XMLBuilder2 builder = XMLBuilder2.create( "filter" ).attr( "id", "recolored" + id )
                .attr( "filterRes", "" + 4 * width ).elem( "feColorMatrix" )
                .attr( "color-interpolation-filters", "sRGB" ).attr( "values", feColorMatrix );
        svgNode.appendChild( svgNode.getOwnerDocument().importNode( builder.getDocument().getFirstChild(), true ) );
        setNamedAttribute( svgNode, "filter", "url(#recolored" + id + ")" );
    }

    /**
     * Accepts three hex digits, six hex digits, or rgb(r,g,b) in decimal; any other form returns
     * the RGB with its default fields. The short form doubles each digit, so f80 becomes ff, 88
     * and 00, that is 255, 136 and 0; 6dc5db gives 109, 197 and 219.
     */
    public static RGB parseColor( String colorString )
    {
        RGB result = new RGB();

        String redComponent;
        String greenComponent;
        String blueComponent;
        
        int radix = 16;

        // A null string throws NullPointerException here from length().
        if ( colorString.length() == 3 )
        {
            redComponent = colorString.substring( 0, 1 ) + colorString.substring( 0, 1 );
            greenComponent = colorString.substring( 1, 2 ) + colorString.substring( 1, 2 );
            blueComponent = colorString.substring( 2, 3 ) + colorString.substring( 2, 3 );
        }
        else if ( colorString.length() == 6 )
        {
            redComponent = colorString.substring( 0, 2 );
            greenComponent = colorString.substring( 2, 4 );
            blueComponent = colorString.substring( 4, 6 );
        }
        else if ( colorString.startsWith( "rgb(" ) )
        {
            radix = 10;
            
            // Parts are split on commas only, so "rgb(10,20,30)" gives 10, 20 and 30, while a
            // space after a comma makes parseInt fail for green.
            String[] parts = colorString.split( "," );
            redComponent = parts[0].replace( "rgb(", "" );
            greenComponent = parts[1];
            blueComponent = parts[2].replace( ")", "" );
        }
        else
        {
            return result;
        }

        // On a parse failure, components already set keep their values and the rest keep their RGB
        // defaults.
        try
        {
            result.red = Integer.parseInt( redComponent, radix );
            result.green = Integer.parseInt( greenComponent, radix );
            result.blue = Integer.parseInt( blueComponent, radix );
        }
        catch ( NumberFormatException n )
        {
        }

        return result;
    }
}
