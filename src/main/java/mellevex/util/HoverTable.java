package mellevex.util;

import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Vector;

/**
 * <p>
 * A HoverTable holds the messages of an information box shown on hovering
 * over an image. If made like so:
 * 
 * HoverTable hover = new HoverTable( "divId",
 * new HoverTable.Position( HoverTable.OffsetType.ABSOLUTE, 0,
 * HoverTable.OffsetType.ABSOLUTE, 0 ) );
 * hover.add( new HoverTable.Message( "message" ) );
 * 
 * Position defines, how the message box shall be positioned
 * 
 * The print methods only issue a deprecation warning.
 * 
 */
public class HoverTable {
    /**
     * <p>A message belongs to a HoverTable and has an id 
     * 
     */
    public static class Message {
        String m_id, m_icon, m_color, m_message;
        boolean m_bIsBold = true;
        public Message( String id, String icon, String color, String message ) {
            m_id = id;
            m_icon = icon;
            m_color = color;
            m_message = message;
        }
        /**
         * The counter is static and synchronized, so ids stay unique across all tables in this JVM
         * until the long overflows; they restart after a reload.
         */
        private static synchronized String generateID() {
            return "HoverTr_"+ ++MSGCOUNTER;
        }
        private static long MSGCOUNTER = 0;
        public Message( String message ) {
            // Default messages use the "black" color class and are bold, because m_bIsBold starts
            // as true.
            this( generateID(), null, "black", message );
        }
        public String getId() {
            return m_id;
        }
        public void setBold( boolean isBold ) {
            m_bIsBold = isBold;
        }
        public String getIcon(BrowserInfo bi ) {
            if ( m_icon != null ) {
                // Leading non-breaking spaces separate the icon from the text before it.
                return "&nbsp;&nbsp;"
                    + JSHelper.getJsImage( bi, m_icon, "" );
            } else {
                return "";
            }
        }
        public String getMessage() {
            String result = m_message;
            if ( m_color != null ) {
                // The color becomes part of a CSS class name, e.g. "black" gives FontHoverblack;
                // the message is not escaped, so it is inserted as raw HTML.
                result = "<span class=FontHover" + m_color + ">" + result + "</span>";
            }
            // Bold wraps outside the color span.
            if ( m_bIsBold ) {
                return "<b>" + result + "</b>";
            } else {
                return result;
            }
        }
    }
    /**
     * <p>The OffsetType is used to define how a message shall be positioned
     * Before showing a HoverMessage, position is computed with the given 
     * offsets according to values of the OffsetType
     * ABSOLUTE: No invocation of a function required
     *           offset is taken as absolute value
     * MOUSE:    A mouse function is required
     *           offset is taken as relative value of mouse position
     * ELEMENT_TOPLEFT: An element function is required
     *           offset is added to the left upper corner of element that
     *           has invoked showHover
     * ELEMENT_BOTTOMRIGHT: An element function is required
     *           offset is added to the right lower corner of element that
     *           has invoked showHover
     * 
     */
    public static enum OffsetType {
        ABSOLUTE, MOUSE, ELEMENT_TOPLEFT, ELEMENT_BOTTOMRIGHT
    }
    /**
     * <p>The Position constructor requires the OffsetType for 
     * building a JavaScript function for computing a position for 
     * a hover message.
     * 
     * TODO support messages that are to be displayed on the left upper part
     * TODO rename OffsetType to PositionType
     * 
     * The OffsetType is responsible for producing a suitable JavaScript code, that places
     * a HoverMessage at a given position. It uses the provided offset fields of this class:
     * if a X-position is computed by translating the left margin of the element by 100 pixels
     * at type ELEMENT_TOPLEFT, and a Y-position is computed by translating the mouse position
     * by 200 pixels at type MOUSE
     * 
     * new Position( OffsetType.ELEMENT_TOPLEFT, 100, OffsetType.MOUSE, 200 )
     * 
     */
    public static class Position {
        HoverTable.OffsetType m_xType, m_yType;
        int m_xOffset, m_yOffset;
        public Position( HoverTable.OffsetType xType, int xOffset,
                         HoverTable.OffsetType yType, int yOffset ) {
            m_xType = xType;
            m_yType = yType;
            m_xOffset = xOffset;
            m_yOffset = yOffset;
        }
        boolean needMouse() {
            return (    m_xType == HoverTable.OffsetType.MOUSE
                     || m_yType == HoverTable.OffsetType.MOUSE );
        }
        /**
         * Either axis referring to the element adds the elem argument.
         */
        boolean needElement() {
            return (    m_xType == HoverTable.OffsetType.ELEMENT_TOPLEFT
                     || m_yType == HoverTable.OffsetType.ELEMENT_TOPLEFT
                     || m_xType == HoverTable.OffsetType.ELEMENT_BOTTOMRIGHT
                     || m_yType == HoverTable.OffsetType.ELEMENT_BOTTOMRIGHT );
        }
        /**
         * The parameter list of the generated function and the argument list from getCallArgs must
         * stay in the same order, mouse or event first and then elem or this, so the values line
         * up. Each entry ends with ", ", so callers must append the remaining parameters.
         */
        String getFuncArgs() {
            StringBuffer sb = new StringBuffer();
            if ( needMouse() ) sb.append( "mouse, " );
            if ( needElement() ) sb.append( "elem, " );
            return sb.toString();
        }
        String getCallArgs() {
            StringBuffer sb = new StringBuffer();
            // Inside an inline handler, "event" is the mouse event and "this" is the element that
            // raised it, matching the mouse and elem parameters.
            if ( needMouse() ) sb.append( "event, " );
            if ( needElement() ) sb.append( "this, " );
            return sb.toString();
        }
        /**
         * Writes the JavaScript assignment of the left position to varName.
         * Browsers have different fields for the mouse position, therefore
         * the JavaScript code may not be so bad ;-)
         * 
         * @param out
         * @throws java.io.IOException
         */
        void printAssignmentX( Writer out, String varName ) throws IOException {
            // calcElementLeft must exist in the page script; it is not defined here.
            final String elemX = "calcElementLeft( elem )";
            // The generated lines have no trailing semicolon, so they rely on JavaScript inserting
            // one at the newline.
            out.write( "    " );
            if ( m_xType == HoverTable.OffsetType.ABSOLUTE ) {
                out.write( varName + " = " + m_xOffset + "\n" );
            } else if ( m_xType == HoverTable.OffsetType.MOUSE ) {
                // falls back to mouse.pageX where mouse.x is undefined
                out.write(
                    "var x = (typeof mouse.x == 'undefined') ? mouse.pageX : mouse.x;" );
                out.write( varName + " = x + " + m_xOffset + "\n" );
            } else if ( m_xType == HoverTable.OffsetType.ELEMENT_TOPLEFT ) {
                out.write( varName + " = " + elemX
                                    + " + " + m_xOffset + "\n" );
            } else {
                out.write( varName + " = " + elemX
                                    + " + elem.offsetWidth + " + m_xOffset + "\n" );
            }
        }
        /**
         * Writes the JavaScript assignment of the top position to varName.
         * Browsers have different fields for the mouse position, therefore
         * the JavaScript code may not be so bad ;-)
         * 
         * @param out
         * @throws java.io.IOException
         */
        void printAssignmentY( Writer out, String varName ) throws IOException {
            // calcElementTop must exist in the page script; it is not defined here.
            final String elemY = "calcElementTop( elem )";
            out.write( "    " );
            if ( m_yType == HoverTable.OffsetType.ABSOLUTE ) {
                out.write( varName + " = " + m_yOffset + "\n" );
            } else if ( m_yType == HoverTable.OffsetType.MOUSE ) {
                // falls back to mouse.pageY where mouse.y is undefined
                out.write(
                    "var y = (typeof mouse.y == 'undefined') ? mouse.pageY : mouse.y;" );
                out.write( varName + " = y + " + m_yOffset + "\n" );
            } else if ( m_yType == HoverTable.OffsetType.ELEMENT_TOPLEFT ) {
                out.write( varName + " = " + elemY
                                    + " + " + m_yOffset + "\n" );
            } else {
                // The element height is added, so the box starts below the bottom edge plus the
                // offset.
                out.write( varName + " = " + elemY + " + elem.offsetHeight"
                                    + " + " + m_yOffset + "\n" );
            }
        }
    }
    /**
     * Table ids use a counter separate from the message ids, with prefixes "Hover_" and
     * "HoverTr_".
     */
    private static long COUNTER = 0;
    private static synchronized String generateID() {
        return "Hover_"+ ++COUNTER;
    }
    /**
     * Vector is synchronized, so add may be called from several threads.
     */
    Vector<Message> m_messages = new Vector<Message>();
    String m_divId;
    Position m_position;
    String m_backgroundColor;

    /**
     * Builds a HoverTable with a given position
     *
     * @param divId see Position
     * @param position see Position
     * @param backgroundColor color to be used, or null
     */
    public HoverTable(
            String divId,
            HoverTable.Position position,
            String backgroundColor ) {
        m_divId = divId;
        m_position = position;
        m_backgroundColor = backgroundColor;
    }

    /**
     * See HoverTable( String, Position, String ), without background color
     * 
     * @param divId Id for div tags
     * @param position see Position
     */
    public HoverTable( String divId,
                       HoverTable.Position position ) {
        this( divId, position, null );
    }
    /**
     * See HoverTable( String, Position, String ), without background color
     *
     * A unique id is generated
     * 
     * @param position see Position
     */
    public HoverTable( HoverTable.Position position ) {
        // The id is generated before delegation, so each table built this way gets a new id.
        this( generateID(), position, null );
    }
    /**
     * Adds a message to the table.
     * 
     * @param message message to add
     * @return see Vector.add
     */
    public boolean add( Message message ) {
        // Duplicates and null messages are accepted; a Vector always returns true.
        return m_messages.add( message );
    }
    /**
     * Only issues a deprecation warning.
     *
     * @param session session
     * @throws java.io.IOException
     */
    public void printJS( com.calretro.pacs.services.usermanager.client.Session session) throws IOException {
        Helper.deprecationWarning();
    }

    /**
     * Only issues a deprecation warning.
     * 
     * @param session session
     * @throws java.io.IOException
     */
    public void printHoverDiv(com.calretro.pacs.services.usermanager.client.Session session) throws IOException {
        Helper.deprecationWarning();
    }

    /**
     * Only issues a deprecation warning.
     * 
     * @param session session
     * @param content    content of link
     * @param messages list of messages
     * @throws java.io.IOException
     */
    public void printLink(com.calretro.pacs.services.usermanager.client.Session session,
                          Collection<String> messages,
                          String content ) throws IOException {
        Helper.deprecationWarning();
    }

    /**
     * Only issues a deprecation warning.
     * 
     * @param messages all messages of this table
     * @param out      output writer
     * @param protect true if a protection shall be applied
     * @throws java.io.IOException
     */
    public void printOnMouseOver( Writer out, 
                                  Collection<String> messages,
                                  boolean protect ) throws IOException {
        Helper.deprecationWarning();
    }
    /**
     * Only issues a deprecation warning.
     * 
     * @param out      output writer
     * @param protect true if a protection shall be applied
     * @throws java.io.IOException
     */
    public void printOnMouseOut( Writer out, boolean protect ) throws IOException {
        Helper.deprecationWarning();
    }
}
