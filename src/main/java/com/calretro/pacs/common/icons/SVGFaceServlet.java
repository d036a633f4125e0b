/*
 * Builds an SVG sprite from an icon in /WEB-INF/svg, with one vertically stacked frame per button
 * state. The states are normal, hover, active and disabled, plus a success frame and a failure
 * frame when addAjax is "true". doGet loads and measures the source icon, drawing a placeholder if
 * loading fails, then imports a fresh copy of its root for each frame. modifySVG places each copy
 * at its y offset, sets opacity and id, and adds a background, colour filter and optional status
 * mark. It wraps the copy in a group. Icon measurements sit in instance fields that modifySVG
 * reads, so doGet is synchronized and must measure before any frame is built.
 */
package com.calretro.pacs.common.icons;

import com.calretro.pacs.modules.gwt.skin.shared.RGB;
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

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SVGFaceServlet
    extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /**
     * Height of one frame, from the source icon's height attribute or 32. Each frame is shifted
     * down by this amount, and modifySVG sizes backgrounds from it.
     */
    private int iconHeight;

    /**
     * Width of the sprite and of every frame; modifySVG also bases the filter resolution on it.
     */
    private int iconWidth;

    private float opacity;

    private String iconClass;

    private String baseColor;

    private String hoverColor;

    private String hoverBg;

    private String baseOpacity;

    boolean addAjax;

    boolean inverted;

    /**
     * The source viewBox as x, y, width and height. It is null until a rendered icon has a viewBox
     * attribute; modifySVG uses its width and height to enlarge the background rect.
     */
    private int[] viewBox;

    /**
     * Synchronized because request values and icon measurements are held in instance fields that
     * modifySVG reads, and every request to this servlet instance shares them.
     */
    protected synchronized void doGet( HttpServletRequest req, HttpServletResponse resp )
        throws ServletException, IOException
    {
        resp.setContentType( "image/svg+xml" );

        ServletContext context = getServletContext();

        iconClass = req.getParameter( "class" );
        baseColor = req.getParameter( "color" );
        hoverColor = req.getParameter( "hover" );
        hoverBg = req.getParameter( "hoverBg" );
        baseOpacity = req.getParameter( "baseOpacity" );
        addAjax = "true".equals( req.getParameter( "addAjax" ) );

        // Absent colours fall back to fixed hex defaults before parsing, since parseColor calls
        // length() on its argument and would throw on null.
        if ( baseColor == null )
            baseColor = "666666";
        if ( hoverColor == null )
            hoverColor = "6dc5db";

        RGB baseColorRgb = SVGUtils.parseColor( baseColor );
        RGB hoverColorRgb = SVGUtils.parseColor( hoverColor );

        try
        {
            // A missing resource gives a null stream, which the parser rejects with
            // IllegalArgumentException, sending control to the placeholder branch.
            try ( InputStream resourceContent = context.getResourceAsStream( "/WEB-INF/svg/" + iconClass + ".svg" ); )
            {
                Node svgNode;
                try
                {
                    svgNode = SVGUtils.getSvgNode( SVGUtils.parseXML( resourceContent ) );
                }
                catch ( XMLBuilderRuntimeException | NullPointerException | IllegalArgumentException e )
                {
                    // placeholder icon of nested circles when the requested icon cannot be loaded
                    XMLBuilder2 brokenSVG = XMLBuilder2.create( "svg" )
                            .attr( "xmlns:xlink", "http://www.w3.org/1999/xlink" ).attr( "width", "32" ).attr( "height", "32" );
                    brokenSVG.elem( "defs" ).elem( "style" ).text( "\n" )
                            .cdata( " .fill0 { fill: #555555; }  .fill1 { fill: white; } " ).up().up();
                    brokenSVG.elem( "g" ).elem( "circle" ).attr( "cx", "16" ).attr( "cy", "16" ).attr( "r", "11" ).attr( "class",
                            "fill0" ).up()
                            .elem( "g" ).elem( "circle" ).attr( "cx", "16" ).attr( "cy", "16" ).attr( "r", "7" ).attr( "class",
                            "fill1" ).up()
                            .elem( "g" ).elem( "circle" ).attr( "cx", "16" ).attr( "cy", "16" ).attr( "r", "3" ).attr( "class",
                            "fill0" );
                    svgNode = SVGUtils.getSvgNode( brokenSVG.getDocument() );
                    if ( iconClass != null && !iconClass.isEmpty() )
                    {
                        resp.setHeader( "Error", "SVG parse error" );
                    }
                    else
                    {
                        resp.setHeader( "Error", "No icon class was specified" );
                    }
                }

                // The value is split on single spaces, so "0 0 24 24" gives {0, 0, 24, 24}. A
                // non-integer part such as "24.5" resets all four to 0, 0, 32 and 32.
                Node viewBoxNode = svgNode.getAttributes().getNamedItem( "viewBox" );
                if ( viewBoxNode != null )
                {
                    String viewBoxTemp = viewBoxNode.getNodeValue();
                    if ( viewBoxTemp != null )
                    {
                        String[] viewBoxStr = viewBoxTemp.split( " " );
                        viewBox = new int[4];
                        try
                        {
                            for ( int i = 0; i < viewBoxStr.length; i++ )
                            {
                                viewBox[i] = Integer.parseInt( viewBoxStr[i] );
                            }
                        }
                        catch ( NumberFormatException e )
                        {
                            viewBox[0] = 0;
                            viewBox[1] = 0;
                            viewBox[2] = 32;
                            viewBox[3] = 32;
                        }
                    }
                }

                try
                {
                    // An absent or non-integer width or height, such as "24px", counts as 32.
                    iconWidth = Integer.parseInt( svgNode.getAttributes().getNamedItem( "width" ).getNodeValue() );
                }
                catch ( NumberFormatException | NullPointerException e )
                {
                    iconWidth = 32;
                }
                try
                {
                    iconHeight = Integer.parseInt( svgNode.getAttributes().getNamedItem( "height" ).getNodeValue() );
                }
                catch ( NumberFormatException | NullPointerException e )
                {
                    iconHeight = 32;
                }

                try
                {
                    opacity = Float.parseFloat( baseOpacity );
                }
                catch ( NumberFormatException | NullPointerException e )
                {
                    opacity = 1f;
                }
                // An empty hover parameter gets the default here; hoverColor is later used as the
                // active frame's background.
                if ( hoverColor == null || hoverColor.isEmpty() )
                    hoverColor = "6dc5db";

                // For a 24 by 24 icon with addAjax the sprite is 24 wide and 144 high, with frames
                // starting at y 0, 24, 48, 72, 96 and 120. The root viewBox equals the pixel size,
                // so these offsets are in pixels.
                int numOfFrames = 4;
                if ( addAjax )
                {
                    numOfFrames += 2;
                }

                // all states are stacked vertically into one sprite
                int yOffset = 0;
                XMLBuilder2 newSVG = XMLBuilder2.create( "svg" ).attr( "xmlns", "http://www.w3.org/2000/svg" )
                        .attr( "width", "" + iconWidth ).attr( "height", "" + ( iconHeight * numOfFrames ) )
                        .attr( "viewBox", "0 0 " + iconWidth + " " + ( iconHeight * numOfFrames ) );
                // An empty matrix makes modifySVG skip the tint filter for that frame.
                String filterMatrix = "";
                String hoverMatrix = "";
                if ( baseColorRgb != null )
                {
                    // Each row keeps its channel and adds the colour component scaled to 0..1 as
                    // offset; the default 666666 gives 102/255, that is 0.4, for each channel.
                    filterMatrix = "1  0  0  0  " + ( baseColorRgb.red == -1 ? 0f : baseColorRgb.red / 255f ) + "  0  1  0  0  "
                            + ( baseColorRgb.green == -1 ? 0f : baseColorRgb.green / 255f ) + "  0  0  1  0  "
                            + ( baseColorRgb.blue == -1 ? 0f : baseColorRgb.blue / 255f ) + "  0  0  0  1  0";
                }
                if ( hoverColorRgb != null )
                {
                    hoverMatrix = "1  0  0  0  " + ( hoverColorRgb.red == -1 ? 0f : hoverColorRgb.red / 255f ) + "  0  1  0  0  "
                            + ( hoverColorRgb.green == -1 ? 0f : hoverColorRgb.green / 255f ) + "  0  0  1  0  "
                            + ( hoverColorRgb.blue == -1 ? 0f : hoverColorRgb.blue / 255f ) + "  0  0  0  1  0";
                }

                // Each frame needs its own deep copy of the source root, since modifySVG rewrites
                // the copy's attributes and children. The returned group comes from a separate
                // document, so it is imported again before being appended.
                Node normalSVG = newSVG.getDocument().importNode( svgNode, true );
                Node groupNode = modifySVG( normalSVG, "normal", iconWidth, yOffset, opacity, null, null, filterMatrix );
                newSVG.getDocument().getFirstChild().appendChild( newSVG.getDocument().importNode( groupNode, true ) );
                yOffset += iconHeight;

                Node hoverSVG = newSVG.getDocument().importNode( svgNode, true );
                // Hover is fully opaque, sits on the hoverBg background when one is given, and
                // uses the hover tint.
                groupNode = modifySVG( hoverSVG, "hover", iconWidth, yOffset, 1f, hoverBg, null, hoverMatrix );
                newSVG.getDocument().getFirstChild().appendChild( newSVG.getDocument().importNode( groupNode, true ) );
                yOffset += iconHeight;

                Node activeSVG = newSVG.getDocument().importNode( svgNode, true );
                // Active uses the hover colour as background and an inverting matrix whose rows
                // compute 1 minus each colour channel.
                groupNode = modifySVG( activeSVG, "active", iconWidth, yOffset, 1f, hoverColor, null, "-1  0  0  0  1  0  -1  0  0 "
                        + " 1  0  0  -1  0  1  0  0  0  1  0" );
                newSVG.getDocument().getFirstChild().appendChild( newSVG.getDocument().importNode( groupNode, true ) );
                yOffset += iconHeight;

                Node disabledSVG = newSVG.getDocument().importNode( svgNode, true );
                // Disabled reuses the base tint at a fixed opacity of 0.2.
                groupNode = modifySVG( disabledSVG, "disabled", iconWidth, yOffset, .2f, null, null, filterMatrix );
                newSVG.getDocument().getFirstChild().appendChild( newSVG.getDocument().importNode( groupNode, true ) );
                yOffset += iconHeight;

                if ( addAjax )
                {
                    Node ajaxSuccessSVG = newSVG.getDocument().importNode( svgNode, true );
                    // The status frames keep the id "normal" and the base opacity, differing only
                    // by the overlay mark. A non-null ajaxState routes modifySVG to its
                    // content-group path.
                    groupNode = modifySVG( ajaxSuccessSVG, "normal", iconWidth, yOffset, opacity, null, "success", filterMatrix );
                    newSVG.getDocument().getFirstChild().appendChild( newSVG.getDocument().importNode( groupNode, true ) );
                    yOffset += iconHeight;

                    Node ajaxFailureSVG = newSVG.getDocument().importNode( svgNode, true );
                    groupNode = modifySVG( ajaxFailureSVG, "normal", iconWidth, yOffset, opacity, null, "failure", filterMatrix );
                    newSVG.getDocument().getFirstChild().appendChild( newSVG.getDocument().importNode( groupNode, true ) );
                    yOffset += iconHeight;
                }

                // The sprite document is serialized by XMLBuilder2 and written straight to the
                // response.
                String output = newSVG.asString();
                resp.getOutputStream().print( output );
            }
        }
        catch ( SAXException | ParserConfigurationException e )
        {
            // Parser setup errors and malformed XML end here; they are logged and no sprite is
            // written.
            e.printStackTrace();
        }
    }

    /**
     * Returns the frame wrapped in a new group that belongs to a separate document, which the
     * caller must import. Sizes come from the iconWidth, iconHeight and viewBox fields set by
     * doGet, so this must run after doGet has measured the icon. Any null reached on the way
     * returns null.
     */
    private Node modifySVG( Node svgNode, String id, int width, int yOffSet, float opac, String bgColor, String ajaxState,
            String filterMatrix )
    {
        try
        {
            Element gWrap = XMLBuilder2.create( "g" ).getElement();

            // The y, opacity and id go on the copied svg element itself; the y attribute positions
            // this nested svg within the sprite.
            SVGUtils.setNamedAttribute( svgNode, "y", "" + yOffSet );
            SVGUtils.setNamedAttribute( svgNode, "opacity", "" + opac );
            SVGUtils.setNamedAttribute( svgNode, "id", id );

            // With neither background nor status mark, the filter can go on the outer group and
            // affect the whole frame.
            if ( ajaxState == null && bgColor == null )
            {
                if ( filterMatrix != null && !filterMatrix.isEmpty() )
                {
                    SVGUtils.addFilter( gWrap, iconWidth > 0 ? iconWidth : 32, filterMatrix );
                }
            }
            else
            {
                // move the icon content into its own group so the filter does not affect the background or overlay
                XMLBuilder2 contentGroup = XMLBuilder2.create( "g" );
                // Children are copied into the group's own document; the originals are then
                // removed backwards because the live child list shifts on each removal.
                for ( int i = 0; i < svgNode.getChildNodes().getLength(); i++ )
                {
                    Node node = svgNode.getChildNodes().item( i );
                    contentGroup.getElement().appendChild( contentGroup.getDocument().importNode( node, true ) );
                }
                for ( int i = svgNode.getChildNodes().getLength() - 1; i >= 0; i-- )
                {
                    Node node = svgNode.getChildNodes().item( i );
                    svgNode.removeChild( node );
                }
                if ( filterMatrix != null && !filterMatrix.isEmpty() )
                {
                    SVGUtils.addFilter( contentGroup.getElement(), iconWidth > 0 ? iconWidth : 32, filterMatrix );
                }
                // The content group becomes the only child, so status marks appended after it are
                // painted on top and stay outside its filter.
                svgNode.appendChild( svgNode.getOwnerDocument().importNode( contentGroup.getElement(), true ) );

                if ( ajaxState != null && ajaxState.equals( "success" ) )
                {
                    // The check-mark lines use the icon's own coordinates and are appended after
                    // the content so they draw above it.
                    XMLBuilder2 builder = XMLBuilder2.create( "g" ).elem( "g" )
                            .elem( "line" ).attr( "x1", "17" ).attr( "y1", "23" ).attr( "x2", "20" ).attr( "y2", "26" )
                            .attr( "style", "stroke:rgb(0,255,0);stroke-width:3;" ).attr( "stroke-linecap", "round" ).up()
                            .elem( "line" ).attr( "x1", "20" ).attr( "y1", "26" ).attr( "x2", "26" ).attr( "y2", "20" )
                            .attr( "style", "stroke:rgb(0,255,0);stroke-width:3;" ).attr( "stroke-linecap", "round" );

                    svgNode.appendChild( svgNode.getOwnerDocument().importNode( builder.getDocument().getFirstChild(), true ) );
                }

                // The failure mark is a cross of two red lines, drawn like the check mark above
                // the untinted content.
                if ( ajaxState != null && ajaxState.equals( "failure" ) )
                {
                    XMLBuilder2 builder = XMLBuilder2.create( "g" ).elem( "line" )
                            .attr( "x1", "18" ).attr( "y1", "18" ).attr( "x2", "24" ).attr( "y2", "24" )
                            .attr( "style", "stroke:rgb(255,0,0);stroke-width:3;" ).attr( "stroke-linecap", "round" ).up()
                            .elem( "line" ).attr( "x1", "24" ).attr( "y1", "18" ).attr( "x2", "18" ).attr( "y2", "24" )
                            .attr( "style", "stroke:rgb(255,0,0);stroke-width:3;" ).attr( "stroke-linecap", "round" );

                    svgNode.appendChild( svgNode.getOwnerDocument().importNode( builder.getDocument().getFirstChild(), true ) );
                }
            }

            // The background covers the larger of the viewBox and icon size on each axis: a 24 by
            // 24 icon with viewBox 0 0 48 48 gets a 48 by 48 rect. Inserted as first child, it is
            // painted beneath the content.
            if ( bgColor != null )
            {
                int bgWidth = iconWidth;
                int bgHeight = iconHeight;
                if ( viewBox != null )
                {
                    bgWidth = Math.max( viewBox[2], iconWidth );
                    bgHeight = Math.max( viewBox[3], iconHeight );
                }
                XMLBuilder2 builder = XMLBuilder2.create( "rect" ).attr( "x", "0" ).attr( "y", "0" )
                        .attr( "width", "" + bgWidth ).attr( "height", "" + bgHeight ).attr( "style", "fill:#" + bgColor );
                svgNode.insertBefore( svgNode.getOwnerDocument().importNode( builder.getDocument().getFirstChild(), true ),
                        svgNode.getFirstChild() );
            }

            // The finished svg copy belongs to the sprite document, so it is imported into gWrap's
            // document before being appended.
            gWrap.appendChild( gWrap.getOwnerDocument().importNode( svgNode, true ) );
            return gWrap;
        }
        catch ( NullPointerException e )
        {
            return null;
        }
    }
}
