package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.settings.dashboard.DashboardSettingsContent;
import com.calretro.pacs.evo.client.pages.settings.dashboard.DashboardSettingsGroupCreate;
import com.calretro.pacs.evo.client.pages.settings.dashboard.DashboardSettingsHeader;
import com.calretro.pacs.evo.client.pages.settings.dashboard.DashboardSettingsHeaderGroup;
import com.calretro.pacs.evo.client.pages.settings.dashboard.DashboardSettingsHeaderPage;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDashlet;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * create the dashlet settings verticaltabpage. 
 * holds the dashletsettings header, dashletsettings groups, dashletsettings dashlet.
 * 
 */
public class DashletSettingsContent extends VerticalTabPageContent
{
    /**
     * Static state is shared by the single instance held in content; clearDashletSettings drops
     * the instance but not these fields.
     */
    public static int pageCount = 0; //total page numbers
    public static TreeSet<String> groupNames = new TreeSet<String>();
    private static DashboardSettingsGroupCreate groupCreator;
    
    // keep track of how many tab pages we have : each tab page contain groups and dashlets
    List<DashboardSettingsHeaderPage> pages = new ArrayList<DashboardSettingsHeaderPage>(); //panel to hold our tab page 
    
    private static DashboardSettingsHeader creationTarget = null;
    private static DashletCreator creator;
    private static App app;
    private static DashletSettingsContent content;
    
    /**
     * Safe to call before the settings page exists; it does nothing while content is null.
     */
    public static void onContentResize()
    {
        if(content != null)
        {
            content.onResize();
        }        
    }    
    
    public static void showContent(DashboardSettingsContent dashboardContent)
    {
        // Unlike onContentResize, this assumes content has already been created.
        for ( int i =0; i < content.pages.size(); i++)
        {
            content.pages.get(i).showContent(dashboardContent);
        }
        
    }
    
    /**
     * combine the groups and dashlets to fit the tab page.
     * and certaily, reset the page number !!!!!
     *  
     * @param source the header being moved
     * @param dest the target page or group
     */
    public static void moveTo(DashboardSettingsHeader source, String dest)
    {
        source.setVisible();
        int pageNumber;
        String groupName = "";
        
        if(source instanceof DashboardSettingsHeaderGroup)
        {
            // Page targets are expected as a six-character prefix followed by the index, for
            // example "@PAGE@2" gives page 2.
            pageNumber = Integer.parseInt(dest.substring(6));
            source.setPage(pageNumber);            
        }
        else
        {
            // A group target carries the group name after the seven-character "@GROUP@" prefix;
            // the page is then the one holding that group.
            if(dest.startsWith("@GROUP@"))
            {
                groupName = dest.substring(7);
                pageNumber =  getPageIndex(groupName);                
            }
            else
            {
                pageNumber = Integer.parseInt(dest.substring(6));
            }        
            source.setPage(pageNumber);
        }
        
        // Groups are moved whole into the target page; their dashlets are not re-added one by one.
        if(source instanceof DashboardSettingsHeaderGroup)
        {
            content.pages.get(pageNumber).insertGroup((DashboardSettingsHeaderGroup)source);
            content.pages.get(pageNumber).makeDom();
            content.pages.get(pageNumber).Toggle(true);
            
            return;
        }

        List<DashletBase> list = source.getDashlets();
        for(int i = 0; i < list.size(); i++)     
        {
            // Dropping onto a page leaves groupName empty, so the dashlets become ungrouped.
            list.get(i).setGroup(groupName);
        }

        for(int i = 0; i < list.size(); i++)            
        {
            // Each dashlet is added to the page its own tab says, and that page is rebuilt and
            // expanded after every addition.
            pageNumber = list.get(i).getTab();
            content.pages.get(pageNumber).addContent(app, list.get(i), true, true);
            content.pages.get(pageNumber).makeDom();
            content.pages.get(pageNumber).Toggle(true);
        }
    }
    
    /**
     * given a group name, send back the page index containin it. If none return 0.
     * 
     * @param name the group name
     * @return the page index
     */
    private static int getPageIndex(String name)
    {
        for(int i = 0; i < content.pages.size(); i++)
        {
            if(content.pages.get(i).hasGroup(name)) return i;
        }
        // An unknown group falls back to the first page rather than failing.
        return 0;
    }
      
    /**
     * new group button clicked - add the "group name creater" widget.
     * 
     */
    public static void newGroup(DashboardSettingsHeaderPage page)
    {
        content.enableNewPage(false); // disable page stuff
        // Clears the whole panel at once because removing children while iterating would skip
        // widgets.
        content.clear(); // empty all, do not remove in a loop.
        if(groupCreator != null) content.remove(groupCreator); // remove creator if exists
        groupCreator = new DashboardSettingsGroupCreate(page);
        groupCreator.getElement().getStyle().setPaddingTop(5.0, Style.Unit.PX);

        content.add(groupCreator);
        groupCreator.Focus();
    }

    /**
     * group name selected. Add all headers back to the content. 
     * 1 - re-enable page stuff (new page, save).
     * 2 - remove group creator
     * 3 - add back headers. 
     * 
     */
    public static void groupCreateEnd()
    {
        content.enableNewPage(true);
        // The headers are rebuilt only after the group creator is gone, so it is not left among
        // them.
        content.remove(groupCreator);
        groupCreator = null;        
        content.addTheStuff();        
    }
   
    /**
     * return current group.
     * @return the group of the creation target
     */
    public String Group()
    {
        // Valid only while a creation started through SetCreation is in progress; otherwise
        // creationTarget is null.
        return creationTarget.Group();
    }
    
    /**
     * return current page.
     * @return the page of the creation target
     */
    public int Page()
    {
        return creationTarget.Page();        
    }
        
    /**
     * this will replace ALL widget in the content and add a creator panel. Later, when finished,
     * the headers need to be restored with a call to addTheStuff().
     * @param header the header receiving the new dashlet
     */
    public static void SetCreation(DashboardSettingsHeader header)
    {
        content.enableNewPage(false);
        creationTarget = header;
        content.clear();
        if(creator != null) content.remove(creator);
        creator = new DashletCreator(app, content);
        content.add(creator);        
    }
    
    /**
     * make headers dom, and attach them to this as vis=true.
     * 
     */
    private void addTheStuff()
    {
        // All page DOMs are rebuilt first, then attached in page order.
        for(int i = 0; i < pages.size(); i++)
        {
            pages.get(i).makeDom();
        }
        
        for(int i = 0; i < pages.size(); i++)
        {
            pages.get(i).setVisible(true);
            add(pages.get(i));
        }        
        
    }
    void creationDone(com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase base)
    {
        enableNewPage(true); // enable page stuff
        remove(creator);
        creator = null;
        // Dashlet is added to the header that started the creation, then that header is expanded.
        creationTarget.addContent(app, base, true, false);
         creationTarget.Toggle(true);

        addTheStuff();        
        // The live dashboard is cleared so it reflects the new dashlet.
        DashboardPanel.clearDashboardPanel();        
    }
    void creationCancel()
    {
        enableNewPage(true); // enable page stuff
        remove(creator);
        creator = null;
        addTheStuff();        
    }
    
    public static void clearDashletSettings()
    {
        content = null;
    }
    
    /**
     * Lazily creates the single shared instance; later calls ignore the arguments and return the
     * existing one.
     */
    public static DashletSettingsContent getDashletSettings(App app, SettingSection section)
    {
        if(content == null)
        {
            content = new DashletSettingsContent(app, section);                
        }
        return content;
    }
    
    public static boolean changed = false;
    
    /**
     * Repeated calls with the same state are ignored, so the caption and save button are only
     * touched on a real change.
     */
    public static void Changed(boolean changed1)
    {
        if(changed1 == changed) return;
        
        if(changed1)
        {
            // An asterisk in the caption marks unsaved changes.
            content.setCaption(title+"*");
        }
        else 
        {
            content.setCaption(title);
        }

        content.enableSave(changed1);
        changed = changed1;
    }

    private void enableSave(boolean enable)
    {
        if(saveButton != null)
        {
            saveButton.setEnabled(enable);
        }
    }
    
    private static String title = Messages.INSTANCE.DASH_SETTINGS_TITLE();
    private ImageButton saveButton;
    private ImageButton newPageButton;
    public String no_group_name;
    
    public void enableNewPage(boolean enable)
    {
        newPageButton.setEnabled(enable);
    }
    
    private void makeHeaderStuff()
    {
        setCaption(title);
               
         newPageButton = new ImageButton(ImageButtonType.PLUS, Messages.INSTANCE.DASHBOARD_NEWPAGE());
         newPageButton.getElement().getStyle().setMarginRight(10.0, Style.Unit.PX);
        newPageButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // since page numbers are all contiguous, we use pages.size().
                DashboardSettingsHeaderPage newPage =
                new DashboardSettingsHeaderPage(Messages.INSTANCE.DASH_SETTINGS_PAGE(""+(pages.size() + 1)), pages.size(), content); 
                
                newPage.setVisible(true);
                DashletSettingsContent.pageCount++;
                pages.add(newPage);
                newPage.makeDom();
                add(newPage);
            }
        });

        getButtonContainer().add(newPageButton);
       
        saveButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.DASHBOARD_SAVE());
        saveButton.setEnabled(false);
        saveButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                if(!changed)
                {
                    return;
                }
                
                // validateContents returns true when errors exist, so saving stops there.
                if(validateContents())
                {
                    return;
                }
                
                DashboardPanel.clearDashboardPanel();
                
                for(int i =0; i < pages.size(); i++)
                {
                    pages.get(i).save();
                }
                saveButton.removeStyleName("pending");
                saveButton.removeStyleName("failure");
                saveButton.addStyleName("success");
                // Success styling is cleared after 5000 ms.
                Timer timer = new Timer()
                {
                    @Override
                    public void run()
                    {
                        saveButton.removeStyleName("pending");
                        saveButton.removeStyleName("failure");
                        saveButton.removeStyleName("success");
                    }
                };
                timer.schedule(5000);                
                
                DashletSettingsContent.Changed(false);
            }
        });
        getButtonContainer().add(saveButton);
    }
    
    /**
     * loop through the pages and validate each of them.
     * 
     * Return true if any page reports an error. 
     */
    boolean validateContents()
    {
        boolean errors = false;
        
        for(int i = 0; i < pages.size(); i++)
        {
            // Every page is validated even after an error so each page can report its own
            // problems.
            if(pages.get(i).validate()) errors = true;
        }

        return errors;
    }
    
    /*
     * remove the given page and shift the page numbers of the following ones.
     */
    public void deleteSuccess(DashboardSettingsHeaderPage page)
    {
        // Pages after the deleted one are renumbered down by one to keep indices contiguous, for
        // example deleting page 1 of 4 turns 2 and 3 into 1 and 2.
        int index = page.Page();

        for(int i = 0; i < pages.size(); i++)
        {
            if(i > index)
            {
                pages.get(i).setPage(i - 1);
            }
        }

        // The page is removed using the index read before renumbering.
        remove(pages.get(index));
        pages.remove(index);
        pageCount--;        
    }

    
    
    /**
     * Sets the static app used by all creators, so the latest constructor call wins.
     */
    public DashletSettingsContent(App app1, SettingSection section)
    {
        app = app1;
        makeHeaderStuff();
  
        for (int i = 0; i < section.getSettings().size(); i++)
        {
            DashletBase dashlet = ((SettingDashlet)section.getSettings().getEntry(i).getValue()).getDashletDesc();
            
            // get the page number for the dashlet
            // if the last page index is less or equal than pageIndex, create a new one
            int tab = dashlet.getTab();
            // Creates empty pages up to the dashlet's tab, so a dashlet on tab 3 with no earlier
            // pages produces pages 0 to 3.
            while (pages.size() <= tab)
            {
                pageCount++;
                pages.add(new DashboardSettingsHeaderPage(
                        Messages.INSTANCE.DASH_SETTINGS_PAGE(""+(pages.size() +1)), pages.size(), this));
            }
            pages.get(tab).addContent(app, dashlet); 
        }
        addTheStuff();
    }
    
    void create()
    {
        enableNewPage(false);
        clear();
        Debug.console("create new dashlet");
        if(creator != null) remove(creator);
        creator = new DashletCreator(app, this);
        add(creator);
    }
}
