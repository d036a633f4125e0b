/*
 * A top-level tab with a title, a color, a privilege, an optional link and an ordered list of
 * Subtab entries that starts empty.
 */
package mellevex.http.tabs;

import java.util.Vector;

public class Tab {
    String m_title;
    String m_color;
    String m_link;
    String m_priv;
    boolean m_isSelected;
    Vector<Subtab> m_subtabs;
    
    public Tab(String title, String color, String priv) {
	// Copying through new String throws NullPointerException if title or color is null; priv may
	// be null.
	m_title = new String(title);
	m_color = new String(color);
	m_link = null;
	m_priv = priv;
	m_isSelected = false;
	m_subtabs = new Vector<Subtab>();
    }
    
    public void addSubtab(Subtab subtab) {
	m_subtabs.addElement(subtab);
    }

    public void setSelected(boolean isSelected) {
	m_isSelected = isSelected;
    }

    public void setLink(String link) {
	m_link = link;
    }

    public String getLink() {
	return m_link;
    }

    public String getTitle() {
	return m_title;
    }
 
    public String getColor() {
	return m_color;
    }

    public String getPriv() {
	return m_priv;
    }
   
    public boolean isSelected() {
	return m_isSelected;
    }

    /**
     * Returns the live Vector, so changes made by callers alter this tab's subtabs.
     */
    public Vector<Subtab> getSubtabs() {
	return m_subtabs;
    }

    public static String getInfo() {
	return "Tab v1.10 [2001.09.20 18:00] PopUp ";
    }
}
