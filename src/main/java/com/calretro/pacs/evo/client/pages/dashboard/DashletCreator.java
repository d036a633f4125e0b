/*
 * Builds the panel that walks a user through creating one dashlet, then hands the result to the
 * owning DashletSettingsContent. The panel's children are appended in order: header, type
 * selector, then at most one second-choice selector (stat, log viewer, or monitor category plus
 * monitor), then one editor. Selector callbacks call back into the panel's methods, and each swaps
 * the trailing widgets. Monitor labels come from one asynchronous server call, and the monitor
 * widgets appear only once it answers. Create saves the editor and passes its dashlet to the
 * container; with no editor it cancels.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStatTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTypeEnum;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor.DashletEditor;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor.EditorPanel;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletGenericTable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletLogTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletLogViewer;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMonitorData;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTwitter;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWebpage;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklist;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.MonitorDashletCreatorParams;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;

/**
 * Panel shown in place of the settings headers while a new dashlet is being created: header row,
 * type selector, then the second choice that a stat, log viewer or monitor dashlet needs, and an editor.
 */
class DashletCreator extends AbsolutePanel
{   
    private DashletCreatorHeader header;
    private DashletSettingsContent container;
    /**
     * Package-visible dd of this selector is read by the monitor-label callback to check which
     * type is still chosen.
     */
    private DashletTypeSelector dashlet_type;
    private DashletStatSelector stat_type;
    private DashletCreatorLogViewerSelector logviewer_type;
    private DashletCreatorMonitorSelector monitor_type;
    /**
     * Stays null until the first monitor-label reply arrives; every other selector is built once
     * in the constructor and then reset and reused.
     */
    private DashletCreatorMonCatSelector monitor_category;
    // the monitor labels, asked from the server once a monitor dashlet is chosen
    MonitorDashletCreatorParams monitorParams;
    /**
     * Null until a full choice is made (a type, plus a sub type for stat, log viewer or monitor);
     * create() treats null as a cancel.
     */
    private EditorPanel editor;
    private App app;
    
    /**
     * create button pressed.
     * 
     */
    void create()
    {
        if(editor != null)
        { 
            // A failed save keeps this panel open with the editor in place, so the user can
            // correct the input and press Create again.
            if(!editor.save())
            {
                return;
            }
            
             // The container removes this panel, adds the dashlet to the header picked as creation
             // target and restores the page headers.
             container.creationDone(editor.getDashletBase());
        }
        else
        {
            container.creationCancel();
        }
    }
    
    /**
     * stat sub type has been changed. Replace the editor.
     * 
     * @param type the selected stat type
     */
    void statTypeSelected(DashletStatTypeEnum type)
    {
        if(editor != null)
        {
            remove(editor);
            editor = null;
        }
        
        // Choosing STAT then CPU_USAGE builds a DashletStat with stat type CPU_USAGE, so the
        // editor is appended after the stat selector.
        editor = DashletEditor.getEditor(app, getDashlet(DashletTypeEnum.STAT, type), DashletEditor.EditorPlace.CREATION);
        add(editor);        
    }

    /**
     * log type has been chosen. Replace the editor.
     */
    void createEditorForLogViewer(DashletLogTypeEnum type)
    {
        // The cast holds because getDashlet builds a DashletLogViewer for LOGVIEWER; the stat type
        // argument is ignored for every type but STAT.
        DashletLogViewer dashlet = (DashletLogViewer) getDashlet(DashletTypeEnum.LOGVIEWER, null);
        dashlet.setLogType(type);
        replaceEditor(dashlet);
    }

    /**
     * monitor has been chosen. Replace the editor.
     */
    void createEditorForMonitor(SettingMonitorEnum monitor)
    {
        DashletMonitorData dashlet = (DashletMonitorData) getDashlet(DashletTypeEnum.MONITOR, null);
        dashlet.setMonitorType(monitor);
        // monitorParams is set here, because the monitor selectors that call this are only added
        // once showMonitorSelectors has stored it.
        dashlet.setLocalizedLabel(monitorParams.getMonitorLabelMap().get(monitor));
        replaceEditor(dashlet);
    }

    /**
     * The old editor is removed before the new one is appended, so one editor at most follows the
     * selectors.
     */
    private void replaceEditor(DashletBase dashlet)
    {
        if(editor != null)
            remove(editor);
        editor = DashletEditor.getEditor(app, dashlet, DashletEditor.EditorPlace.CREATION);
        add(editor);
    }

    /**
     * show the monitor category and monitor selectors, once the labels are known.
     */
    private void showMonitorSelectors()
    {
        // The first call only starts the request and returns; the success handler calls this
        // method again to add the widgets.
        if(monitorParams == null)
        {
            RPC.GENERAL_SERVICE.getMonitorSelectorLabels(new AsyncCallback<MonitorDashletCreatorParams>()
            {
                @Override
                public void onSuccess(MonitorDashletCreatorParams result)
                {
                    monitorParams = result;
                    // Built here rather than in the constructor; it is given the monitor selector.
                    monitor_category = new DashletCreatorMonCatSelector(DashletCreator.this, monitor_type);
                    // only if the monitor type is still the chosen one
                    if(DashletTypeEnum.MONITOR.toString().equals(dashlet_type.dd.getValue()))
                        showMonitorSelectors();
                }

                @Override
                public void onFailure(Throwable caught)
                {
                    // Nothing is added and monitorParams stays null, so choosing MONITOR again
                    // repeats the request.
                    NotificationManager.exception(caught);
                }
            });
            return;
        }
        // Both are reset so a choice made in an earlier pass does not carry over.
        monitor_category.reset();
        monitor_type.reset();
        add(monitor_category);
        add(monitor_type);
    }
    
    /**
     * given a dashlet type, create, and send back a base copy. 
     * if it is a stat, use the type given as last argument, and cretate a stat copy.
     * 
     * return null if no dashlet associated to the type.
     * 
     * The returned base has group and page set properly.
     */
    private DashletBase getDashlet(DashletTypeEnum type, DashletStatTypeEnum statType)
    {
        DashletBase dashlet;
        
        switch(type)
        {
            
            case GENERIC_TABLE:
                dashlet = new DashletGenericTable();
                dashlet.setContentType(DashletTypeEnum.GENERIC_TABLE);
                break;
            case MESSAGES:
                dashlet = new DashletMessages();
                dashlet.setContentType(DashletTypeEnum.MESSAGES);
                break;
            case TWITTER:
                dashlet = new DashletTwitter();
                dashlet.setContentType(DashletTypeEnum.TWITTER);
                break;
            case WEBPAGE:
                dashlet = new DashletWebpage();
                dashlet.setContentType(DashletTypeEnum.WEBPAGE);
                break;
            // Only STAT uses the second argument; a null here leaves the stat type null.
            case STAT:
                dashlet = new DashletStat();
                dashlet.setContentType(DashletTypeEnum.STAT);
                ((DashletStat)dashlet).setStatType(statType);
                break;
            case WORKLIST:
                dashlet = new DashletWorklist();
                dashlet.setContentType(DashletTypeEnum.WORKLIST);
                break;
            case LOGVIEWER:
                dashlet = new DashletLogViewer();
                dashlet.setContentType(DashletTypeEnum.LOGVIEWER);
                break;
            case MONITOR:
                dashlet = new DashletMonitorData();
                dashlet.setContentType(DashletTypeEnum.MONITOR);
                break;
            // Any type without a case returns null before group and tab are set.
            default:
                return null;
        }

        // Group and page come from the container, which reads them from its current creation
        // target header.
        dashlet.setGroup(container.Group());
        dashlet.setTab(container.Page());

        return dashlet;
    }
    
    /**
     * dashlet type has been changed, replace the current sub panel.
     * 
     * @param type the selected dashlet type
     */
    void dashletTypeSelected(DashletTypeEnum type)
    {
        // All second-choice selectors are cleared first; removing a widget that is not a child
        // only returns false.
        remove(logviewer_type);
        remove(monitor_type);
        // monitor_category is null until the monitor labels have been received.
        if(monitor_category != null)
            remove(monitor_category);
        if(type == DashletTypeEnum.LOGVIEWER || type == DashletTypeEnum.MONITOR)
        {
            if(editor != null)
            {
                remove(editor);
                editor = null;
            }
            // The stat selector goes too, so only the selector for the new type can remain.
            remove(stat_type);
            if(type == DashletTypeEnum.LOGVIEWER)
            {
                logviewer_type.reset();
                add(logviewer_type);
            }
            else
                showMonitorSelectors();
            return;
        }
        if(type == DashletTypeEnum.STAT)
        {   
            if(editor != null)
            {
                remove(editor);
                editor = null;
            }
            
            // Adding the stat selector again when it is already shown moves it to the end instead
            // of duplicating it, since GWT detaches a widget before adding it.
            stat_type.reset();
            add(stat_type);            
        }
        else
        {
            if(editor != null)
            {
                remove(editor);
                editor = null;
            }
            remove(stat_type);
            // Types that need no second choice, for example WEBPAGE, get an editor straight away,
            // placed right after the type selector.
            editor = DashletEditor.getEditor(app, getDashlet(type, null), DashletEditor.EditorPlace.CREATION);
            add(editor);
        }
    }
    
    /**
     * Header and selectors are built once here and reused; the editor and monitor_category are
     * created later.
     */
    DashletCreator(App app, DashletSettingsContent container)
    {
        this.app = app;
        this.container = container;
        
        getElement().getStyle().setWidth(100.0, Style.Unit.PCT);
        getElement().getStyle().setHeight(100.0, Style.Unit.PCT);
        
        header = new DashletCreatorHeader(this);
        dashlet_type = new DashletTypeSelector(this);
        stat_type = new DashletStatSelector(this);
        logviewer_type = new DashletCreatorLogViewerSelector(this);
        monitor_type = new DashletCreatorMonitorSelector(this);
        makeBaseContent();
    }
    
    /**
     * reset base content.
     */
    private void makeBaseContent()
    {
        // clear() drops every child, so only the header and type selector remain.
        clear();
        add(header);
        add(dashlet_type);        
    }

    /**
     * Reached from the header's Cancel button; the container removes this panel and restores the
     * page headers.
     */
    void creationCancel()
    {
        container.creationCancel();
    }
}
