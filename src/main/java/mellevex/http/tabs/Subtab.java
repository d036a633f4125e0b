/*
 * A tab entry with a title, a link and a rights string; it starts unselected.
 */
package mellevex.http.tabs;

import java.util.List;

public class Subtab {
    String strTitle;
    String strLink;
    String strRights;
    boolean bSelected;

    public Subtab(String title, String link, String rights) {
        strTitle = title;
        strLink = link;
        strRights = rights;
        bSelected = false;
    }

    public String getTitle() { return strTitle; }
    public String getLink() { return strLink; }
    public boolean isSelected() { return bSelected; }
    public void setSelected(boolean selected) { bSelected = selected; }
    /**
     * Checks access by passing this entry's rights string, together with the user's rights and
     * licenses, to TabBean.hasRight.
     */
    public boolean hasRight(String userRights, List<String> licenses)
    {
        return TabBean.hasRight(strRights, userRights, licenses);
    }
    /**
     * Prepends a slash on every call, so calling it twice turns "x" into "//x".
     */
    public void setLinkPer()
    {
    	strLink = "/" + strLink;
    }
}
