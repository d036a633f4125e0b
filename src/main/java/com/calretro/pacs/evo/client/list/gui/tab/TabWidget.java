/*
 * A worklist tab label tied to one WorklistBasePanel: it shows the list's short name and a total,
 * adds brackets and an asterisk while the list is unsaved, and has a close button and a drawn
 * corner triangle. The constructor links the panel back to this tab, builds the widgets, then
 * applies the saved state, name and total in that order, and may register for automatic refresh.
 * setName registers rename and delete controls in EventControl under the tab's full name, so
 * changes made elsewhere rename or close the tab. unRegister releases these controls and the
 * refresh registration; WorklistPanel calls it when the tab is removed.
 */
package com.calretro.pacs.evo.client.list.gui.tab;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.eventcontrol.Controlable;
import com.calretro.pacs.evo.client.list.eventcontrol.Controls;
import com.calretro.pacs.evo.client.list.eventcontrol.EventControl;
import com.calretro.pacs.evo.client.list.eventcontrol.RegisterElem;
import com.calretro.pacs.evo.client.list.gui.RefreshWorklistCallback;
import com.calretro.pacs.evo.client.list.gui.WorklistBasePanel;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.services.hermes.client.descriptors.RefreshWorklistMessage;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.dom.client.CanvasElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public class TabWidget extends Composite {

    /**
     * When false, the brackets and asterisk are shown; a null or empty name also forces it to
     * false.
     */
    private boolean saved;

    public enum Type {
        NORMAL,
        COMPOUND,
        FOLDER
    }


    private Label tabName = new Label();
    private Label groupLabel;
    private Label bracketFront = new Label("[");
    private Label bracketBack = new Label("]");
    private Label unsavedSign = new Label("*");
    private Label totalNum = new Label();

    private WorklistBasePanel basePanel;

    /**
     * setName registers these same instances under the current full name, removing them first each
     * time; unRegister removes them for good.
     */
    private Controlable renameControl;
    private Controlable deleteControl;

    private Type type;

    /**
     * Full name as given, while the label shows only its list-name part. It keeps its previous
     * value when a null or empty name is set.
     */
    private String name;
    private WorklistPanel parentPanel;

    /**
     * Id of the auto-refresh registration, stored through setRefreshHandle and released in
     * unRegister.
     */
    private String refreshHandle;

    public TabWidget(final String name, int total, boolean saved, final WorklistBasePanel pBasePanel, final WorklistPanel parentPanel) {

        this.parentPanel = parentPanel;
        this.basePanel = pBasePanel;
        basePanel.setTab(this);
        this.groupLabel = new Label();
        // Type must be set before the tab style below, which uses its lower-case name, e.g.
        // "ListTab folder"; only NORMAL or FOLDER is chosen here.
        setType(basePanel.isFolderView() ? Type.FOLDER : Type.NORMAL);

        tabName.setStyleName("epserv-TabPanel-BarName");
        bracketFront.setStyleName("epserv-TabPanel-BarName");
        bracketBack.setStyleName("epserv-TabPanel-BarName");
        unsavedSign.setStyleName("epserv-TabPanel-BarSign");
        totalNum.setStyleName("epserv-TabPanel-BarTotalNum");
        groupLabel.setStyleName("GroupLabel");

        ImageButton exit = new ImageButton(ImageButtonType.CLOSE, Messages.INSTANCE.BUTTON_CLOSE());
        exit.setEnabled(true);
        // Closing goes through the shared WorklistPanel, which unregisters both the panel and this
        // tab before removing them.
        exit.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                WorklistPanel.getWorklistPanel().removeWorklist(basePanel);
            }
        });

        FlowPanel tab = new FlowPanel();
        tab.setStyleName("ListTab " + type.toString().toLowerCase());

        FlowPanel panel = new FlowPanel();
        panel.setStyleName("InnerRow");
        panel.add(bracketFront);
        panel.add(groupLabel);
        panel.add(tabName);
        panel.add(bracketBack);
        panel.add(unsavedSign);
        panel.add(totalNum);
        panel.add(exit);
        panel.setWidth("100%");
        panel.setHeight("44px");

        // small triangle in the top right corner of the tab
        Canvas canvas = Canvas.createIfSupported();
        CanvasElement canvasElement = canvas.getCanvasElement();
        Context2d context = canvasElement.getContext2d();
        final int CANVAS_WIDTH = 15;
        final int CANVAS_HEIGHT = 15;
        final String BGCOLOR = App.getInstance().getSkin().getTopHeaderBg();
        canvas.setPixelSize(CANVAS_WIDTH, CANVAS_HEIGHT);
        canvas.setCoordinateSpaceWidth(CANVAS_WIDTH);
        canvas.setCoordinateSpaceHeight(CANVAS_HEIGHT);
        context.clearRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
        context.beginPath();
        // The path (0,0), (15,15), (15,0) fills the half of the 15 by 15 square above its
        // diagonal, a triangle with its right angle in the top right corner.
        context.moveTo(0, 0);
        context.lineTo(CANVAS_WIDTH, CANVAS_HEIGHT);
        context.lineTo(CANVAS_WIDTH, 0);
        context.lineTo(0, 0);
        context.setFillStyle(BGCOLOR);
        context.fill();
        // Absolute position with right 0 and top 0 pins the triangle to the top right of its
        // positioned container.
        canvas.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
        canvas.getElement().getStyle().setRight(0, Style.Unit.PX);
        canvas.getElement().getStyle().setTop(0, Style.Unit.PX);

        tab.add(panel);
        tab.add(canvas);

        // Receives the new full name when the list is renamed elsewhere; setName then registers
        // both controls again under that name.
        this.renameControl = new Controlable() {
            @Override
            public void update(String value) {
                Debug.console("Renaming worklist from " + getName() + " to " + value);
                setName(value);
            }
        };

        this.deleteControl = new Controlable() {
            @Override
            public void update(String value) {
                Debug.console("Removing worklist " + getName());
                WorklistPanel.getWorklistPanel().removeWorklist(basePanel);
            }
        };

        // Order matters: setName with a null or empty name calls setSaved(false), overriding the
        // flag just set.
        setSaved(saved);
        setName(name);
        setTotal(total);

        initWidget(tab);

        // Only worklists refresh automatically, and only with the user setting on; the message is
        // flagged register-only, and the callback gets this tab and the panel.
        if (App.getInstance().getSettings().isAutomaticWLrefresh() &&
                basePanel.getListType().equals(ListType.WORKLIST)) {
            final RefreshWorklistMessage msg =
                    new RefreshWorklistMessage(pBasePanel.getLastList(), (WorkListParams) pBasePanel.getListParams());
            msg.setRegisterOnly(true);

            App.getInstance().getPirosBox().register(msg, new RefreshWorklistCallback(App.getInstance(), this, pBasePanel));
        }
    }

    public boolean isSelected() {
        return this.equals(parentPanel.getActTab());
    }

    public void setName(String name) {
        // For a non-empty name, both controls are removed and then registered again, so each is
        // held once and paired with the new full name.
        if (name != null && name.length() != 0) {
            this.name = name;
            tabName.setText(ListElem.getListNameFromFQN(name));
            setUserName(ListElem.getUserNameFromFQNwithPrefix(name), ListElem.getListNameFromFQN(name));
            EventControl.remove(Controls.WORKLIST_NAME_CHANGE, renameControl);
            EventControl.remove(Controls.WORKLIST_NAME_DELETE, deleteControl);
            EventControl.register(Controls.WORKLIST_NAME_CHANGE, new RegisterElem(renameControl, name));
            EventControl.register(Controls.WORKLIST_NAME_DELETE, new RegisterElem(deleteControl, name));
        } else {
            // Null or empty name: shows the localized unnamed text, gives the group label the
            // session user's id and marks the tab unsaved; the stored name is not changed.
            tabName.setText(Messages.INSTANCE.EPSERV_TABWIDGET_UNNAMED());
            setUserName(App.getInstance().getSession().getUser().getUserId(), "");
            setSaved(false);
        }
    }

    private void setUserName(String userNameFromFQN, String listName) {

        // The group label gets its text but is kept hidden.
        groupLabel.setText(userNameFromFQN);
        groupLabel.setVisible(false);
    }

    public String getName() {
        return name;
    }

    public void setSaved(boolean pSaved) {
        this.saved = pSaved;

        unsavedSign.setVisible(!saved);
        bracketFront.setVisible(!saved);
        bracketBack.setVisible(!saved);
    }

    public boolean isSaved() {
        return saved;
    }

    public void setTotal(int total) {
        // A negative total means unknown: -1 shows " ?", while 12 shows " 12".
        totalNum.setText(total < 0 ? " ?" : " " + total);
    }

    public void showTotal() {
        totalNum.setVisible(true);
    }

    public void hideTotal() {
        totalNum.setVisible(false);
    }

    public boolean isTotalVisible() {
        return totalNum.isVisible();
    }

    public WorklistBasePanel getBasePanel() {
        return basePanel;
    }


    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }


    /**
     * Must run when the tab goes away; otherwise the refresh registration and the name controls
     * would still act on this tab.
     */
    public void unRegister() {
        App.getInstance().getPirosBox().unRegister(refreshHandle);
        EventControl.remove(Controls.WORKLIST_NAME_CHANGE, renameControl);
        EventControl.remove(Controls.WORKLIST_NAME_DELETE, deleteControl);
    }

    public void setRefreshHandle(String messageId) {
        refreshHandle = messageId;
    }
}
