/*
 * Base panel for editing one dashlet descriptor: it builds a label-and-widget line for each
 * parameter and sends the result to the server. Construction runs makeContent, which chooses lines
 * by EditorPlace and calls makeParameterLines, which subclasses can override. Every widget goes
 * through add(Widget, Label), which registers it for validation and change notification. save()
 * validates, collects DashletParameter entries through gatherParameters, updates the descriptor
 * and calls updateDashlet over RPC. The size grid's cell id and the descriptor's size are
 * converted into each other in addSizeSelector and updateBaseInfoCreation.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPanel;
import com.calretro.pacs.evo.client.pages.dashboard.DashletSettingsContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor.DashletEditor.EditorPlace;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class EditorPanel<T extends DashletBase>  extends FlowPanel
{
    protected T base;
    protected App app;
    protected DashletContent baseContent;
    protected EditorPlace place;

    /**
     * Popup that hosts this editor, if there is one; cancel and a successful save hide it.
     */
    private PopupPanel pp;

    protected abstract T base();

    /**
     * Value widgets registered by add(Widget, Label), kept in the order they were added. validate
     * walks them, and getLastParam returns the newest.
     */
    private List<ValueWidget> params;
    private FlowPanel contentPanel;
    private DashletSizeGrid sizeGrid;

    //only for dashboard, for modifying
    private DropDown<Integer> tabDropDown;

    //only outside the dashboard
    private ImageButtonToggle visibleToggle;
    private TextWidget captionWidget;

    /**
     * Optional listener told about any value change in a registered widget; while it is null,
     * changes are ignored.
     */
    private ModifiedHandler modifiedHandler;


    /**
     * Builds the editor for a live dashlet, reading the descriptor from the content and casting it
     * to T without a check. makeContent runs inside this constructor, so any override it calls
     * executes before subclass field initializers have run.
     */
    public EditorPanel(App app, DashletContent baseContent, EditorPlace place)
    {
        this.app = app;
        this.baseContent = baseContent;
        this.base = (T)baseContent.getDashletBase();
        this.place = place;

        params = new ArrayList<ValueWidget>();
        makeContent();
    }

    /**
     * Builds the editor from a bare descriptor, leaving baseContent null. saveClick and the
     * DASHBOARD tab move both use baseContent, so they need the other constructor.
     */
    public EditorPanel(App app, DashletBase base, EditorPlace place)
    {
        this.app = app;
        this.baseContent = null;
        this.base = (T)base;
        this.place = place;

        params = new ArrayList<ValueWidget>();
        makeContent();
    }

    public DashletBase getDashletBase()
    {
        return base;
    }

    public void setPopup(PopupPanel pp)
    {
        this.pp = pp;
    }


    private void addEditHeader()
    {
        FlowPanel p = new FlowPanel();

        Label title = new Label(Messages.INSTANCE.DASHBOARD_MODIFY());
        title.addStyleName("editor-panel-modify-header");
        ImageButton backB = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.DASH_SETTINGS_CANCEL());

        backB.getElement().getStyle().setFloat(Style.Float.RIGHT);
        backB.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                cancel();
            }
        });

        ImageButton saveB = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.DASHBOARD_SAVE());
        saveB.getElement().getStyle().setFloat(Style.Float.RIGHT);
        saveB.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // After save, the cached dashlet settings are cleared and saveClick refreshes the
                // dashlet content; subclasses may override saveClick.
                save();
                DashletSettingsContent.clearDashletSettings();
                saveClick();
            }
        });

        p.addStyleName("dashlet-editor-header");

        p.add(title);
        p.add(saveB);
        p.add(backB);

        contentPanel.add(p);
    }

    protected void saveClick()
    {
        baseContent.refresh();
    }

    private void cancel()
    {
        Debug.console("Dashlet edit cancel");
        if(pp != null)
            pp.hide();
    }

    /**
     * Returns true when at least one registered widget reported an error, so true means the input
     * is not valid, and save() stops in that case. Every widget is checked, not only the first one
     * that fails. Each failing widget gets a bubble beside it listing its messages and is flashed.
     */
    public boolean validate()
    {
        List<String> errorslist = new ArrayList<String>();

        for(int i = 0; i < params.size(); i++)
        {
            List<String> widgetResult = params.get(i).validate();
            errorslist.addAll(widgetResult);
            if(!widgetResult.isEmpty())
            {
                //errors html
                HTML errors = new HTML();
                BubblePopup tbp = new BubblePopup();

                for(int j = 0; j < widgetResult.size(); j++)
                {
                    // Messages are joined by <br/> with none after the last, so errors a and b
                    // show as a<br/>b.
                    errors.setHTML(errors.getHTML()+widgetResult.get(j)+(j<widgetResult.size()-1?"<br/>":""));
                }

                tbp.setWidget(errors);
                tbp.addStyleName("Error");
                tbp.setAutoHideByTimer(5000);
                tbp.showRelativeToElement(params.get(i).getElement(), "Right", null);

                params.get(i).flash();
            }
        }

        if(errorslist.size() > 0)
            return true;

        return false;
    }



    /**
     * contentPanel must exist before any line is added, because add(Widget, Label) and the edit
     * header write into it; it is attached to this panel last. Lines appear in the order header,
     * type line, parameter lines, then size grid.
     */
    private void makeContent()
    {
        contentPanel = new FlowPanel();

        if(place.equals(EditorPlace.DASHBOARD))
            addEditHeader();

        if(place.equals(EditorPlace.PREFERENCES))
            addTypeLines();

        makeParameterLines();

        if(!place.equals(EditorPlace.DASHBOARD))
            addSizeSelector();

        add(contentPanel);
    }


    protected void addTypeLines()
    {
        add(new Label(DashletEditor.localizeDashletType(base.getContentType())), new Label(Messages.INSTANCE.DASH_SETTINGS_TYPE()));
    }


    private void addSizeSelector()
    {
        // A size (x, y), counted from 1, becomes cell id (x-1) + (y-1)*8, so a 3 by 2 dashlet
        // gives 2 + 8 = 10.
        sizeGrid = new DashletSizeGrid(base.getSize().getX()-1 + (base.getSize().getY()-1 )*DashletSizeGrid.row );
        sizeGrid.getElement().getStyle().setFloat(Style.Float.RIGHT);

        add(sizeGrid, new Label(Messages.INSTANCE.DASH_SETTINGS_SIZE()));
    }

    /**
     * Does nothing in DASHBOARD, where no size grid is built.
     */
    public void setDashletSize(int s)
    {
        if(sizeGrid != null)
            sizeGrid.setDashletSize(s);
    }

    public void setDashletSize(int x, int y)
    {
        if(sizeGrid != null)
            sizeGrid.setDashletSize(x,y);
    }

    /**
     * Overrides Widget.setVisible to set the visibility checkbox instead of showing or hiding the
     * panel. The checkbox exists only outside DASHBOARD.
     */
    @Override
    public void setVisible(boolean b)
    {
        visibleToggle.setDown(b);
    }

    /**
     * Null in DASHBOARD, where no caption field exists.
     */
    public String getCaption()
    {
        if(captionWidget != null)
            return captionWidget.getValue();
        return null;
    }

    public void setVisible(boolean b, boolean noFire)
    {
        visibleToggle.setDown(b, noFire);
    }

    /**
     * Registers value widgets for validation and, for any widget, hooks a ValueChangeEvent
     * listener that forwards to Changed. It then places the label on the left and the widget on
     * the right of a full-width line in contentPanel. The line is returned so callers can style it
     * further.
     */
    protected FlowPanel add(Widget widget, Label label)
    {
        if(widget instanceof ValueWidget)
            params.add((ValueWidget) widget);

        widget.addHandler(new ValueChangeHandler<Boolean>(){

            public void onValueChange(ValueChangeEvent<Boolean> event)
            {
                Changed();
            }}, ValueChangeEvent.getType());

        FlowPanel temp = new FlowPanel();
        temp.addStyleName("dashlet-editor-parameterline");
        temp.getElement().getStyle().setProperty("display", "inline-block");
        temp.setWidth("100%");

        label.getElement().getStyle().setFloat(Style.Float.LEFT);

        widget.addStyleName("Value");
        widget.getElement().getStyle().setFloat(com.google.gwt.dom.client.Style.Float.RIGHT);

        temp.add(label); temp.add(widget);
        contentPanel.add(temp);

        return temp;
    }

    /**
     * In DASHBOARD the only common line is a tab drop-down; elsewhere a mandatory caption field
     * and a visibility checkbox are added. gatherParameters reads tabDropDown, or captionWidget
     * and visibleToggle, so an override must still create these lines.
     */
    protected void makeParameterLines()
    {
        if(place.equals(EditorPlace.DASHBOARD))
        {
            tabDropDown = new DropDown<Integer>();
            List<Map.Entry<Integer, String>> list = DashboardPanel.getTabsStatic();

            for(int i = 0; i < list.size(); i++)
                tabDropDown.add(list.get(i).getValue(), list.get(i).getKey());

            tabDropDown.setSelectedByValue(base.getTab()+1, false);

            add(tabDropDown, new Label(Messages.INSTANCE.DASH_SETTINGS_TAB()));
        }
        else
        {
            captionWidget = new TextWidget();
            captionWidget.setMandatory(true);
            captionWidget.setValue(base.getCaption());

            add(captionWidget, new Label(Messages.INSTANCE.DASH_SETTINGS_CAPTION()));

            visibleToggle = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
            visibleToggle.setDown(base.isVisible());

            add(visibleToggle, new Label(Messages.INSTANCE.DASH_SETTINGS_VISIBLE()));
        }
    }

    /**
     * In DASHBOARD the content's window is moved to the tab chosen in the drop-down before base's
     * tab is read for the parameter. Elsewhere the method sends caption, visibility, the grid's
     * raw cell id, group data, the lower-cased content type and the unchanged tab.
     */
    protected void gatherParameters(List<DashletParameter> dps)
    {
        if(place.equals(EditorPlace.DASHBOARD))
        {
            DashboardPanel.moveWindowToStatic(baseContent.getParentWindow(), tabDropDown.getSelected().value);

            dps.add( new DashletParameter("tab", ""+base.getTab()));
        }
        else
        {
            dps.add( new DashletParameter("caption", ""+captionWidget.getValue()));
            dps.add( new DashletParameter("visible", visibleToggle.isDown()?"true":"false"));
            dps.add( new DashletParameter("size", ""+sizeGrid.Clicked()));
            dps.add( new DashletParameter("group", base.getGroup()));
            dps.add( new DashletParameter("group_pos", ""+base.getGroupPos()));
            dps.add( new DashletParameter("dashlet_type", ""+base.getContentType().toString().toLowerCase()));

            //dont really need to update it as it will stay the same, just send it back
            if(place.equals(EditorPlace.CREATION))
                dps.add( new DashletParameter("tab", ""+base.getTab()));
            else if(place.equals(EditorPlace.PREFERENCES))
            {

                dps.add( new DashletParameter("tab", ""+base.getTab()));
            }
        }
    }

    /**
     * Hook run during save after the parameters are gathered; it is empty here, for subclasses to
     * copy edited values into base.
     */
    protected void updateBaseInfo()
    {

    }

    private void updateBaseInfoCreation()
    {
        base.setVisible(visibleToggle.isDown());
        base.setCaption(captionWidget.getValue());
        int c = sizeGrid.Clicked();
        // The inverse of addSizeSelector: id 10 gives size (10 % 8 + 1, 10 / 8 + 1) = (3, 2).
        base.setSize(new Coord(c%DashletSizeGrid.row+1, c/DashletSizeGrid.row + 1));

    }

    /**
     * Returns false without sending anything when validation fails. Otherwise the popup is hidden
     * and the update request is sent. True is returned once the request is dispatched, not when
     * the server confirms it, and a failure is reported only through the notification center.
     */
    public boolean save()
    {
        Debug.console("Dashlet edit save");

        if(validate())
        {
            Debug.console("error validating dashlet, not saving");
            return false;
        }

        List<DashletParameter> dps = new ArrayList<DashletParameter>();

        gatherParameters(dps);
        updateBaseInfo();

        if(place.equals(EditorPlace.CREATION))
            updateBaseInfoCreation();

        if(pp != null)
            pp.hide();

        RPC.GENERAL_SERVICE.updateDashlet(app.getBrowserInfo().getDeviceType(), base.getRecFileName(), dps,
                new AsyncCallback<Void>(){
                    @Override
                    public void onSuccess(Void result)
                    {
                    }
                    @Override
                    public void onFailure(Throwable caught)
                    {
                        NotificationManager.exception(caught);
                    }});

        return true;
    }

    /**
     * The most recently registered value widget; at least one must have been added.
     */
    protected Widget getLastParam()
    {
        return params.get(params.size()-1);
    }

    public void setModifiedHandler(ModifiedHandler modifiedHandler)
    {
        this.modifiedHandler = modifiedHandler;
    }

    void Changed()
    {
        if(this.modifiedHandler != null)
        {
            modifiedHandler.onModified(new ModifiedEvent());
        }

    }
}
