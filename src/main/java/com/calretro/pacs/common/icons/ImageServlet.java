/*
 * Serves one SVG icon from the web application's /WEB-INF/svg folder, restyled by request
 * parameters: class picks the file, and size, opacity, color, invert and bgColor change it. doGet
 * parses the file with SVGUtils and draws a placeholder when loading fails. It then makes sure the
 * icon content sits in a group and sets size and opacity on the root. Colour filters go on that
 * group. The root svg element is then serialized as UTF-8 and written to the response. Request
 * values are held in instance fields, so doGet is synchronized.
 */
package com.calretro.pacs.common.icons;

import com.calretro.pacs.modules.gwt.skin.shared.RGB;
import com.jamesmurty.utils.XMLBuilder2;
import com.jamesmurty.utils.XMLBuilderRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ImageServlet
    extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    private String iconClass;

    private String baseOpacity;

    /**
     * Parsed from baseOpacity; falls back to 1 when the parameter is absent or not a number.
     */
    private float opacity;

    /**
     * Channel values taken from the color parameter; assigned only when that parameter is
     * non-empty and read only when color is present.
     */
    private int red;

    private int green;

    private int blue;

    private boolean inverted;

    /**
     * Colour written after a # into both placeholder CSS and the background rect fill.
     */
    private String bgColor;

    /**
     * Synchronized because every request value lives in the instance fields above, which all
     * requests to this servlet instance share; concurrent calls would otherwise overwrite each
     * other's values mid-render.
     */
    protected synchronized void doGet( HttpServletRequest req, HttpServletResponse resp )
        throws ServletException, IOException
    {
        resp.setContentType( "image/svg+xml" );
        ServletContext context = getServletContext();

        iconClass = req.getParameter( "class" );
        baseOpacity = req.getParameter( "opacity" );
        String size = req.getParameter( "size" );
        String color = req.getParameter( "color" );
        // Only the exact value "true" turns inversion on; any other value, or none, leaves it off.
        inverted = "true".equals( req.getParameter( "invert" ) );
        bgColor = req.getParameter( "bgColor" );

        try
        {
            // A missing resource gives a null stream, which the parser rejects with
            // IllegalArgumentException, landing in the placeholder branch. A null class parameter
            // simply becomes the file name null.svg.
            try ( InputStream resourceContent = context.getResourceAsStream( "/WEB-INF/svg/" + iconClass + ".svg" ); )
            {
                Node svgNode;
                try
                {
                    // Malformed XML raises SAXException, which this catch does not take, so no
                    // placeholder is drawn and the outer catch only logs it.
                    svgNode = SVGUtils.getSvgNode( SVGUtils.parseXML( resourceContent ) );
                }
                catch ( XMLBuilderRuntimeException | NullPointerException | IllegalArgumentException e )
                {
                    // placeholder icon of nested circles when the requested icon cannot be loaded
                    XMLBuilder2 brokenSVG = XMLBuilder2.create( "svg" )
                            .attr( "xmlns", "http://www.w3.org/2000/svg" )
                            .attr( "xmlns:xlink", "http://www.w3.org/1999/xlink" ).attr( "width", "32" ).attr( "height", "32" );
                    brokenSVG.elem( "defs" ).elem( "style" ).text( "\n" )
                            .cdata( " .fill0 { fill: #555555; }  .fill1 { fill: white; } \n.bg { fill:#" + bgColor + ";}" ).up()
                            .up();
                    // Each circle sits in its own g, and each later g nests inside the previous
                    // one because up() only leaves the circle. The outer g is a direct child of
                    // the root, so the group search below finds it.
                    brokenSVG.elem( "g" ).elem( "circle" ).attr( "cx", "16" ).attr( "cy", "16" ).attr( "r", "11" ).attr( "class",
                            "fill0" ).up()
                            .elem( "g" ).elem( "circle" ).attr( "cx", "16" ).attr( "cy", "16" ).attr( "r", "7" ).attr( "class",
                            "fill1" ).up()
                            .elem( "g" ).elem( "circle" ).attr( "cx", "16" ).attr( "cy", "16" ).attr( "r", "3" ).attr( "class",
                            "fill0" );
                    svgNode = SVGUtils.getSvgNode( brokenSVG.getDocument() );
                    // The Error header tells the client why the placeholder was served; an absent
                    // or empty class means no icon was asked for.
                    if ( iconClass != null && !iconClass.isEmpty() )
                    {
                        resp.setHeader( "Error", "SVG parse error" );
                    }
                    else
                    {
                        resp.setHeader( "Error", "No icon class was specified" );
                    }
                }

                // -1 marks a dimension that was not given or could not be parsed; later steps
                // apply only positive sizes or substitute 32.
                int sizeX = -1, sizeY = -1;
                if ( size != null )
                {
                    // For "24x16" this gives 24 and 16. For "24" the missing second part throws
                    // IndexOutOfBoundsException and the height copies the width, giving 24 by 24.
                    // For "x16" the width stays -1 and the height is 16.
                    String[] sizes = size.split( "x" );
                    try
                    {
                        sizeX = Integer.parseInt( sizes[0] );
                    }
                    catch ( NumberFormatException e )
                    {
                    }
                    try
                    {
                        sizeY = Integer.parseInt( sizes[1] );
                    }
                    catch ( NumberFormatException | NullPointerException | IndexOutOfBoundsException e )
                    {
                        if ( sizeX > 0 )
                        {
                            sizeY = sizeX;
                        }
                    }
                }
                else
                {
                    // Without a size parameter the icon keeps its own width and height. They are
                    // read here only for the filter resolution and the background rect; an absent
                    // or non-integer value such as "32px" counts as 32.
                    try
                    {
                        sizeX = Integer.parseInt( svgNode.getAttributes().getNamedItem( "width" ).getNodeValue() );
                    }
                    catch ( NumberFormatException | NullPointerException e )
                    {
                        sizeX = 32;
                    }
                    try
                    {
                        sizeY = Integer.parseInt( svgNode.getAttributes().getNamedItem( "height" ).getNodeValue() );
                    }
                    catch ( NumberFormatException | NullPointerException e )
                    {
                        sizeY = 32;
                    }
                }

                try
                {
                    // Float.parseFloat throws NullPointerException for a missing parameter, so
                    // both cases fall back to full opacity.
                    opacity = Float.parseFloat( baseOpacity );
                }
                catch ( NumberFormatException | NullPointerException e )
                {
                    opacity = 1f;
                }

                // Only direct children of the root are searched, so a g nested deeper does not
                // count and triggers the wrapping below.
                Node gNode = SVGUtils.searchForNode( "g", svgNode.getChildNodes() );
                if ( gNode == null )
                {
                    // wrap all children of the svg root into a single group
                    XMLBuilder2 wrapper = XMLBuilder2.create( "g" );
                    // Each child, text nodes included, is deep-copied into the wrapper's own
                    // document. A node can only be appended inside the document that owns it.
                    for ( int i = 0; i < svgNode.getChildNodes().getLength(); i++ )
                    {
                        Node node = svgNode.getChildNodes().item( i );
                        wrapper.getElement().appendChild( wrapper.getDocument().importNode( node, true ) );
                    }
                    // Removal runs backwards because the child list is live; removing from the
                    // front would shift later nodes down and skip every other one.
                    for ( int i = svgNode.getChildNodes().getLength() - 1; i >= 0; i-- )
                    {
                        Node node = svgNode.getChildNodes().item( i );
                        svgNode.removeChild( node );
                    }
                    // The wrapper belongs to another document, so it is imported before becoming
                    // the root's only child.
                    svgNode.appendChild( svgNode.getOwnerDocument().importNode( wrapper.getElement(), true ) );
                    gNode = SVGUtils.searchForNode( "g", svgNode.getChildNodes() );
                }

                // The id goes on whichever group was found or built, and the filters below attach
                // to this same group.
                SVGUtils.setNamedAttribute( gNode, "id", "normal" );

                if ( size != null )
                {
                    if ( sizeX > 0 )
                    {
                        SVGUtils.setNamedAttribute( svgNode, "width", "" + sizeX );
                    }
                    if ( sizeY > 0 )
                    {
                        SVGUtils.setNamedAttribute( svgNode, "height", "" + sizeY );
                    }
                }

                // Opacity is always written, so a request without the parameter still yields
                // opacity="1.0".
                SVGUtils.setNamedAttribute( svgNode, "opacity", "" + opacity );

                if ( color != null && !color.isEmpty() )
                {
                    RGB rgb = SVGUtils.parseColor( color );
                    red = rgb.red;
                    green = rgb.green;
                    blue = rgb.blue;
                }

                // In an feColorMatrix each row holds four channel weights plus an offset, so these
                // rows compute 1 minus red, green and blue and keep alpha, inverting the colours.
                // The filter resolution uses the width, or 32 when none is known.
                if ( inverted )
                {
                    SVGUtils.addFilter( gNode, sizeX > 0 ? sizeX : 32,
                            "-1  0  0  0  1  0  -1  0  0  1  0  0  -1  0  1  0  0  0  1  0" );
                }

                // The tint keeps the original channels and adds each colour component, scaled to
                // 0..1, as the row offset. For ff8000 the offsets are 1.0, 0.5019608 and 0.0.
                // Black, with every component 0, gets no filter.
                if ( color != null && ( red > 0 || green > 0 || blue > 0 ) )
                {
                    SVGUtils.addFilter( gNode, sizeX > 0 ? sizeX : 32, "1  0  0  0  "
                            + ( red == -1 ? 0f : red / 255f ) + "  0  1  0  0  "
                            + ( green == -1 ? 0f : green / 255f ) + "  0  0  1  0  "
                            + ( blue == -1 ? 0f : blue / 255f ) + "  0  0  0  1  0" );
                }

                if ( bgColor != null )
                {
                    // Inserted before the first child, the rect is painted beneath the icon, sized
                    // to the resolved sizeX by sizeY.
                    XMLBuilder2 builder = XMLBuilder2.create( "rect" ).attr( "x", "0" ).attr( "y", "0" )
                            .attr( "width", "" + sizeX ).attr( "height", "" + sizeY ).attr( "style", "fill: #" + bgColor );
                    svgNode.insertBefore( svgNode.getOwnerDocument().importNode( builder.getDocument().getFirstChild(), true ),
                            svgNode.getFirstChild() );
                }

                // Only the svg root element is serialized, not the whole Document, with UTF-8 as
                // the declared output encoding. A transform failure is only logged and leaves the
                // body empty.
                TransformerFactory transFactory = TransformerFactory.newInstance();
                Transformer transformer;
                try
                {
                    transformer = transFactory.newTransformer();
                    StringWriter buffer = new StringWriter();
                    transformer.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
                    transformer.transform( new DOMSource( svgNode ), new StreamResult( buffer ) );
                    resp.getOutputStream().print( buffer.toString() );
                }
                catch ( TransformerException e )
                {
                    e.printStackTrace();
                }
            }
        }
        catch ( SAXException | ParserConfigurationException e )
        {
            // Parser setup errors and malformed XML end here; they are logged and nothing is
            // written after the content type.
            e.printStackTrace();
        }
    }
}
