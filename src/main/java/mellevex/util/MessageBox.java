/*
 * Builds an HTML message box as a bordered table: a 3D title header, the message text in an H3
 * block, and a right-aligned row of buttons. getPrintable assembles the markup and print writes it
 * out as one line.
 */
package mellevex.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class MessageBox {
    String m_title;
    String m_width;
    String m_height;
    String m_class;
    StringBuffer m_text;
    String m_plainText;
    Vector<Button> m_buttons;

    public MessageBox(String title, String width, String height, String tableClass) {
        m_title = title;
        m_width = width;
        m_height = height;
        m_class = tableClass;
        m_text = null;
        m_buttons = new Vector<Button>();
    }

    public MessageBox(String title) {
        this(title, null, null, null);
    }

    public MessageBox(String title, String width) {
        this(title, width, null, null);
    }

    public void setMessage(String text) {
        m_text = new StringBuffer(text);
    }

    public void setPlainTextMessage(String plainText) {
        m_plainText = plainText;
    }

    public String getPlainTextMessage() {
        // Without an explicit plain-text version the HTML message is decoded instead, so
        // setMessage or setPlainTextMessage must have been called first.
        return (m_plainText == null ? Helper.htmlDecode(m_text.toString()) : m_plainText);
    }

    public void addButton(Button button) {
        m_buttons.add(button);
    }

    public String getTitle() {
        return m_title;
    }

    public void print(PrintWriter out) throws IOException {
        out.println(getPrintable());
    }

    public String getPrintable() {
        StringBuffer msg = new StringBuffer();


        msg.append("<TABLE border=1 cellpadding=0 cellspacing=0 ");
        // Width, height and class attributes are written only when given; the shorter constructors
        // leave them null so the table omits them.
        if (m_width != null) msg.append(" width=\"").append(m_width).append("\"");
        if (m_height != null) msg.append(" height=\"").append(m_height).append("\"");
        if (m_class != null) msg.append(" class=\"").append(m_class).append("\"");
        msg.append(" >\n").append(Helper.header3D(m_title)).append("<TR>\n");
        msg.append("<TD class='BgLight deftd'>");
        msg.append("<DIV class='MBoxContent'><H3>");

        msg.append(m_text).append("</H3></DIV></TD></TR><TR>");
        msg.append("<TD class='BgShadow deftd' nowrap align=right><BR>");

        int i;
        // Buttons render in the order they were added, each followed by two non-breaking spaces as
        // a gap.
        for (i = 0; i < m_buttons.size(); i++) {
            Button button = m_buttons.get(i);
            msg.append(button.getPrintable()).append("&nbsp;&nbsp;\n");
        }

        msg.append("</TD></TR><TR><TD class=FieldBlock style=\"padding-top: 0; height: 18;\"><font size=0>&nbsp;</font></td></tr></table>");

        return msg.toString();
    }
}
