/*
 * Builds the top menu bar from a list of menu descriptors, keeping only entries whose target place
 * the session's rights allow. setStructure resolves each entry, groups its allowed children into a
 * SubMenu of MenuCmd commands, and tags each top item with its content name as element id.
 * setHover and setActive then match on that id to toggle style classes. DOM handlers on the bar
 * track touch versus mouse clicks, mark the active item and move the hover style as the selection
 * changes. Items without a place prefix are carried out by handleNonPlaceItem, which MenuCmd
 * calls.
 */
package com.calretro.pacs.evo.client.menu;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.EvoPlace;
import com.calretro.pacs.evo.client.app.place.NoPrefixPlace;
import com.calretro.pacs.evo.client.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuItem;
import com.calretro.pacs.modules.gwt.helper.PNformatter;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.Client;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;

import java.util.List;

/**
 * Main menu for the application
 */
public class MainMenu extends MenuBar
{
	/**
	 * Static, so the last hovered item is shared by every MainMenu instance; it is compared with
	 * the current selection on mouse move and cleared by closeAllChildren.
	 */
	static MenuItem selected;
    /**
     * Set by each constructor call, so a later MainMenu replaces the app the earlier one used for
     * its commands and owner label.
     */
    private static App m_app;

    /**
     * Pairs an item's display text with a page link; for the owner entry the text is already
     * HTML-escaped markup.
     */
    class ResolvedMenuItem
    {
        private final String label;
        private final String link;

        public ResolvedMenuItem(String label, String link)
        {
            this.label = label;
            this.link = link;
        }

        public String getLabel()
        {
            return label;
        }

        public String getLink()
        {
            return link;
        }
    }

	public MainMenu(App app)
	{
        m_app = app;

        // Inject our CSS file
        com.calretro.pacs.evo.client.resources.Resources.INSTANCE.cssMainMenu().ensureInjected();
	    setAutoOpen(true);
	}

	/**
	 * Rebuilds the whole bar: old items are cleared first, so calling this again replaces the menu
	 * rather than adding to it.
	 */
	public void setStructure(List<EPMenuItem> items)
	{
		clearItems();
        for (EPMenuItem topLevelInfo : items)
		{
            MenuItem topLevelItem = null;
            ResolvedMenuItem rTopLevel = resolveMenu(topLevelInfo);

            // A null result means the entry is null or not allowed for the session's rights, so it
            // is left out entirely.
            if (rTopLevel == null)
              continue;

            SubMenu subMenu = new SubMenu();
            subMenu.setStyleName("SubMenu");

            boolean submenuExists = false;
            // Children that resolve to null are dropped one by one; the top item shows a submenu
            // only if at least one child survives.
            for (EPMenuItem subInfo : topLevelInfo.getSubMenu())
            {
                ResolvedMenuItem rSub = resolveMenu(subInfo);
                if (rSub == null)
                  continue;
                submenuExists = true;

                MenuItem subItem = new MenuItem(rSub.getLabel(), new MenuCmd(subInfo.getContent(), m_app));
                subMenu.addItem(subItem);
                // Records the owning top entry's content name on the submenu element; it is
                // rewritten with the same value for every child added.
                subMenu.getElement().setAttribute("parentMenu", topLevelInfo.getContent().toString());
            }

            // Only the owner entry shows visible text, since its label is the escaped user name;
            // the other top items show empty text and rely on the title tooltip and the id-based
            // styling.
            if (submenuExists)
            {
                String label = "";
                if (topLevelInfo.getContent() == EPMenuContent.SUBMENU_OWNER)
                  label = rTopLevel.getLabel();

                // The true flag renders the label as HTML, which is why the owner label is escaped
                // and joined with a line break in resolveMenu.
                topLevelItem = addItem(label, true, subMenu);

                topLevelItem.getElement().setTitle(rTopLevel.getLabel());
                topLevelItem.getElement().setId(topLevelInfo.getContent().toString());
            }
            else
            {
                // A group entry whose children were all filtered out is dropped rather than shown
                // as an item with no command behind it.
                if (topLevelInfo.getContent().toString().startsWith("SUBMENU_"))
                    continue;

                topLevelItem = addItem("", true, new MenuCmd(topLevelInfo.getContent(), m_app));
                topLevelItem.getElement().setTitle(rTopLevel.getLabel());
                topLevelItem.getElement().setId(topLevelInfo.getContent().toString());
            }
		}
		addStyleName("MenuBar");

		//dynamically handle set each Top item to active on click
        addDomHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // Any exception raised in this block, such as a selected item that is missing or
                // has no SubMenu, is caught and ignored, so the click then has no further effect.
                try
                {
                    //get the submenu of the selected item
                    SubMenu subMenu = (SubMenu) getSelectedItem().getSubMenu();
                    //set active
                    if(event.getSource() instanceof MenuItem)
                      setActive(((MenuCmd) ((MenuItem) event.getSource()).getScheduledCommand()).getContent());

                    // On a mouse click the first submenu command runs at once and the menu closes;
                    // after a touch the click only resets the flag, leaving the submenu open so
                    // the user can pick an item.
                    if(!touched)
                    {
                      subMenu.fireFirst();
                      closeAllChildren(true);
                      setHover("");
                    }
                    else
                      touched = false;
                } catch (Exception e)
                {
                }
            }
        }, ClickEvent.getType());//allows for dynamic addition of menu items

        // Touch start fires before the click it produces, so the flag is already set when the
        // click handler checks it.
        addDomHandler(new TouchStartHandler()
        {
          public void onTouchStart(TouchStartEvent event)
          {
            touched = true;
          }
        }, TouchStartEvent.getType());

		//set the hovering over active menuItem style class
        addDomHandler(new MouseMoveHandler()
        {
            @Override
            public void onMouseMove(MouseMoveEvent event)
            {
                // The hover style is recomputed only when the selection actually changes, not on
                // every mouse move.
                if (selected != getSelectedItem())
				{
					selected = getSelectedItem();
					if (selected != null)
						setHover(selected.getElement().getId());
				}

            }
        }, MouseMoveEvent.getType());//allows for dynamic addition of menu items
	}

    /**
     * Returns null for a null item or for a place the session's rights do not allow; otherwise
     * returns the item's localized label with a fixed link for known content types and an empty
     * link for the rest.
     */
    private ResolvedMenuItem resolveMenu(EPMenuItem item)
    {
        if (item == null) {
            return null;
        }
        String label = item.getLocalizedLabel();
        String link = "";

        if (item.getContent() != null)
        {
            EvoPlace targetPlace = null;
            // Entries with a prefix are checked against the place the app registers for it;
            // entries without one are wrapped in a NoPrefixPlace so the same eligibility check
            // applies.
            if (item.getContent().getPrefix() != null)
            {
                targetPlace = (EvoPlace) App.getInstance().getPlace(item.getContent().getPrefix());
            }
            else
            {
              //assume that this menuitem is a non-place prefixed object
              targetPlace = new NoPrefixPlace(item);
            }

            if (!targetPlace.isEligible(App.getInstance().getSession().getRights()))
            {
                return null;
            }
        }

        switch (item.getContent())
        {
            case SUBMENU_OWNER:
                // The owner entry shows the user's full name in the default name format, falling
                // back to the user id when that is empty or when the stored name equals the
                // placeholder checked below.
                String fullName = PNformatter.displayNameByFormat(m_app.getSession().getUser().getFullName(), PNformatter.getNameFormat("DefaultNameFormat"));
                if (m_app.getSession().getUser().getFullName().equals("^^^^") || fullName.isEmpty())
                    fullName = m_app.getSession().getUser().getUserId();

                // When a location is known it is added on a second line; both parts are escaped
                // because the label is rendered as HTML.
                if (!Location.NOT_PROVIDED.equals(m_app.getSession().getLocation()))
                    return new ResolvedMenuItem(SafeHtmlUtils.htmlEscape(fullName) + "<br />" + SafeHtmlUtils.htmlEscape(m_app.getSession().getLocation().getName()), "");
                else
                    return new ResolvedMenuItem(SafeHtmlUtils.htmlEscape(fullName), "");

            case VIEWERDOWNLOAD:
                return new ResolvedMenuItem(label, "../cases/downloadMain.jsp");
            case USER_ACCOUNTS:
                return new ResolvedMenuItem(label, "../melvilor/users.jsp");
            case DEVICES:
                return new ResolvedMenuItem(label, "../melvilor/dicom.jsp");
            case LOGS:
                return new ResolvedMenuItem(label, "../melvilor/logs.jsp");
            case STUDIES:
                return new ResolvedMenuItem(label, "../archive/index.jsp");
            case RULES:
                return new ResolvedMenuItem(label, "../archive/rules.jsp");
            case EXTERNAL:
                return new ResolvedMenuItem(label, "../qr/index.jsp");
            case MEDIAIMPORT:
                return new ResolvedMenuItem(label, "");
            case MEDIACREATION:
                return new ResolvedMenuItem(label, "");
            case ACCOUNTING:
                return new ResolvedMenuItem(label, "../billing/index.jsp");
            case ADMINISTRATION:
                return new ResolvedMenuItem(label, "../cases/adminReports.jsp");
            case DOCUMENTS:
                return new ResolvedMenuItem(label, "../scheduler/browseDocuments.jsp");
            case WORKSTATION:
                return new ResolvedMenuItem(label, "../pref/workstation.jsp");
            case ABOUT:
                return new ResolvedMenuItem(label, "../info/im.jsp");
            case CONTACTUS:
                return new ResolvedMenuItem(label, "../info/contact_us.jsp");
            default:
                return new ResolvedMenuItem(label, link);
        }
    }

	//this overrides to also remove all hover styles
	@Override
	public void closeAllChildren(boolean focus)
	{
		// Clearing selected as well means the next mouse move sees a change and applies the hover
		// style again.
		super.closeAllChildren(focus);
		selected = null;
		setHover("");
	}

    /**
     * Adds the hover style to the top item whose id equals the given content name and removes it
     * from all others; passing an empty string clears every item, since top items get a content
     * name as id.
     */
    public void setHover(String contentString)
    {

        for (MenuItem i : getItems())
        {
            if (i.getElement().getId().equals(contentString))
            {
                i.addStyleName("hover");
            }
            else
            {
                i.removeStyleName("hover");
            }
        }
    }

    /**
     * Marks the top item whose id matches the content name as active and unmarks the rest; a
     * content value with no top item of its own just clears the mark everywhere.
     */
    public void setActive(EPMenuContent content)
    {
        for (MenuItem i : getItems())
        {
            if (i.getElement().getId().equals(content.toString()))
            {
                i.addStyleName("gwt-MenuItem-active");
            }
            else
            {
                i.removeStyleName("gwt-MenuItem-active");
            }
        }
    }

    /**
     * Set by touch start and cleared by the following click, so the click handler can tell touch
     * taps from mouse clicks.
     */
    private boolean touched = false;

    /**
     *
     * @param helpPage String value of the help page to open, ex: 'index.jsp'
     * @return the opened help window
     */
    private static native JavaScriptObject openHelp(String helpPage)/*-{
      var folderPath = "/help/";

      var helpOpenURL = folderPath + helpPage;
      var helpOpenName = "Help";
      var helpOpenParam = "menubar=no,location=no,resizable=yes,scrollbars=yes,status=yes,width=800,height=820";
      var appHelp = $wnd.open(helpOpenURL, helpOpenName, helpOpenParam);
      return appHelp;
    }-*/;

    /**
     * Runs the menu actions that have no place to navigate to; content values not listed here do
     * nothing.
     */
    public static void handleNonPlaceItem(App app, EPMenuContent content)
    {
        switch (content)
        {
            case VIEWERDOWNLOAD:
            {
                app.showUrlInHiddenFrame("/cases/downloadMain.jsp");
              return;
            }
            case MEDIAIMPORT:
            {
                String params = "";

                String url = "erad";
                url += app.getBrowserInfo().getEradClient().getType().equals(Client.ClientType.APP)?'v':BrowserInfo.isSecure()?"ws":"w";
                url += "://"+Window.Location.getHost();

                params += "?cUpload=true";
                // The user id, session id and viewer version are passed as query parameters for
                // the client to use.
                params += "&cUser="+app.getSession().getUser().getUserId();
                params += "&authToken="+app.getSession().getSessionId();
                params += "&cVersion="+app.getSettings().getViewerVersion();
                if (app.getSettings().isDotcom() && !app.getSettings().isDbOnly() && app.getSettings().isCWLUpwards())
                    params += "&cWarning=hub";
                String locale = app.getSettings().getLocale();
                if (locale != null) {
                  // A four-character locale is split into two pairs, so "enUS" becomes "_en_US";
                  // locales of any other length are passed unchanged.
                  boolean locale4 = locale.length() == 4;
                  if (locale4) locale = "_"+locale.substring(0,2)+"_"+locale.substring(2);
                  params += "&cLang="+locale;
                }
                app.showUrlInHiddenFrame(url+params);
              return;
            }
            case HELP:
            {
				String helpOpenURL = "/help/index.jsp";
				String helpOpenName = "Help";
				String helpOpenParam = "menubar=no,location=no,resizable=yes,scrollbars=yes,status=yes,width=800,height=820";
				Window.open(helpOpenURL, helpOpenName, helpOpenParam);
                // Break rather than return, with the same effect because nothing follows the
                // switch.
                break;
            }
            case KICK_OTHER_SESSIONS:
                KickOtherSessions.kickMyOtherSessions(app);
              return;
            case LOGOUT:
                Logout.logoutConfirm(app);
              return;

		}
	}

}
