/*
 * Builds the toolbar above a list and wires every part back to the given BasePanel. It holds a row
 * of the BasePanel's own top widgets, a filter and sort area, a button group, and an optional
 * quick search field. Button clicks and filter or sort changes call into basePanel, while callers
 * push state back through the setters for button enablement, header toggle state and the refresh
 * animation. On resize, CSS max widths are recomputed from the measured widths of the parts so the
 * filter area shares the row with them.
 */
package com.calretro.pacs.evo.client.list.gui.top;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ColidListFilterPanelContextMenu;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextMenuTP;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.client.list.gui.top.filter.QuickSearchField;
import com.calretro.pacs.evo.client.list.gui.top.sort.SortPanel;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.Client;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

public class TopPanel extends Composite implements RequiresResize {

    /**
     * Delay in milliseconds before the Anim class is taken off the refresh button.
     */
    private static final int REFRESHANIMATION_LENGTH = 600;

    private boolean isRefreshing = false;
    private Timer updateTimer;

    private FilterPanel filterPanel;
    private SortPanel sortPanel;
    private FlowPanel buttonContainer;

    private ImageButtonToggle btnHeader;
    private ImageButtonToggle btnEdit;
    private ImageButton btnRefresh;
    private ImageButton btnExport;

    private FlowPanel filterSort;
    private FlowPanel topWidgets;

    private QuickSearchField qsf;

    public TopPanel(final BasePanel basePanel) {
        FlowPanel panel = new FlowPanel();
        filterSort = new FlowPanel();
        topWidgets = new FlowPanel();
        
        // Null entries from getTopWidgets are skipped.
        for (Widget w : basePanel.getTopWidgets()) {
            if (w != null) {
                topWidgets.add(w);
            }
        }

        panel.getElement().setId("epserv-worklist-toppanel");
        filterSort.setStyleName("FilterAndSort");
        topWidgets.setStyleName("TopWidgets");

        // Filter saving is hidden for worklists, other lists, or when the list params disable it
        boolean showFilterSave = ListType.WORKLIST.equals(basePanel.getListType()) ? false :
                                (basePanel.getListType().toString().startsWith("OTHERLISTS") ? false :
                                 basePanel.getListParams().isShowFilterSave());
        filterSort.add(filterPanel = new FilterPanel(basePanel, showFilterSave));             
        filterSort.add(sortPanel = new SortPanel(basePanel));        
        
        panel.add(topWidgets);
        panel.add(filterSort);
        panel.add(buttonContainer = new FlowPanel());

        filterPanel.addStyleName("FilterPanel");
        sortPanel.addStyleName("SortPanel");
        buttonContainer.addStyleName("Buttons");
        
        filterPanel.setContextMenu(new ContextMenuTP(basePanel, filterPanel, null), true);    

        // ContextMenuTP is tried first, and passing true keeps the filter panel from adding a plus
        // button. If that menu is null or empty, the filter panel falls back to a menu built from
        // the list type's static filter list, again without the button.
        if (filterPanel.getContextMenu() == null || filterPanel.getContextMenu().isEmpty()) {
            filterPanel.setContextMenu(new ColidListFilterPanelContextMenu(filterPanel, basePanel.getListType().getStaticFilterList(), true),
                    true);
        }

        // Filter and sort changes both end in basePanel.listModified.
        filterPanel.setListModifiedHandler(new ListModifiedHandler() {
            public void onModified() {
                basePanel.listModified();
            }
        });
        // Only the filter panel follows isAutoQuery; the sort panel keeps the default true, so
        // sort changes are always forwarded once a handler is set.
        filterPanel.setAutoRefresh(basePanel.getListParams().isAutoQuery());

        sortPanel.setListModifiedHandler(new ListModifiedHandler() {
            public void onModified() {
                basePanel.listModified();
            }
        });

        btnHeader = new ImageButtonToggle(ImageButtonType.TOGGLE_HEADER,
                Messages.INSTANCE.EPSERV_TOPPANEL_TOGGLE_LEGEND(), new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        // Header visibility follows the toggle's down state after the click, and
                        // the layout is flagged unsaved.
                        basePanel.setHeaderVisible(btnHeader.isDown());
                        basePanel.setUnsaved();
                    }
                });

        buttonContainer.add(btnHeader);
        // The toggle is still added to the container, only hidden.
        if (!basePanel.getListParams().isHeaderCollapsable()) {
            btnHeader.setVisible(false);
        }
        btnEdit = new ImageButtonToggle(ImageButtonType.TOGGLE_FIELDPANEL,
                Messages.INSTANCE.EPSERV_TOPPANEL_EDIT_LAYOUT(), new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        basePanel.setEditMode(btnEdit.isDown());
                    }
                });
        buttonContainer.add(btnEdit);

        // Any one of these hides the edit toggle: fields not editable, an APP client type, or a
        // worklist without the ViewModify right.
        if (!basePanel.getListParams().isFieldEditable() || 
                Client.ClientType.APP.equals(App.getInstance().getBrowserInfo().getEradClient().getType()) ||
                (ListType.WORKLIST.equals(basePanel.getListType()) && 
                 !App.getInstance().getSession().getRights().hasRight(PacsRight.ViewModify))) {
            btnEdit.setVisible(false);
        }

        btnExport = new ImageButton(ImageButtonType.EXPORT,
                Messages.INSTANCE.EPSERV_TOPPANEL_EXPORT(), new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        basePanel.export(btnExport);
                    }
                });

        // The export button is hidden for an APP client or a non-exportable list; either check
        // alone is enough, and neither makes it visible again.
        if (Client.ClientType.APP.equals(App.getInstance().getBrowserInfo().getEradClient().getType())) {
            btnExport.setVisible(false);
        }
        buttonContainer.add(btnExport);
        if (!basePanel.getListParams().isExportable()) {
            btnExport.setVisible(false);
        }

        btnRefresh = new ImageButton(ImageButtonType.REFRESH, Messages.INSTANCE.EPSERV_TOPPANEL_REFRESH(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // In edit mode a refresh is refused: a bubble with the message appears next to the
                // clicked button instead of starting a refresh.
                if (basePanel.isEditMode()) {
                    BubblePopup tbp = new BubblePopup();
                    tbp.setWidget(new Label(Messages.INSTANCE.EPSERV_TOPPANEL_REFRESH_IN_EDIT_MODE()));
                    tbp.showRelativeToEventSource(event);
                } else {
                    basePanel.initiateRefresh();
                }
            }
        });
        // The timer removes Anim and cancels itself on its first run, so the repeating schedule
        // acts as a single 600 ms delay.
        updateTimer = new Timer() {
            @Override
            public void run() {
                btnRefresh.removeStyleName("Anim");
                updateTimer.cancel();
            }
        };

        buttonContainer.add(btnRefresh);
        // Visibility comes from isRefreshable, unlike the other buttons, which are only ever
        // hidden.
        btnRefresh.setVisible(basePanel.getListParams().isRefreshable());

        // Extra buttons from the BasePanel go after refresh; null entries are skipped.
        for (ImageButton b : basePanel.getTopButtons()) {
            if (b != null) {
                buttonContainer.add(b);
            }
        }
        
        // Quick search exists only for searchable lists that are not worklists; otherwise qsf
        // stays null, and updateMaxWidth treats that as zero width.
        if (basePanel.getListParams().isSearchable() && !basePanel.getListParams().getListType().equals(ListType.WORKLIST)) {
            qsf = new QuickSearchField(basePanel);
            panel.add(qsf);
        }

        initWidget(panel);
    }

	/**
	 * updates maxwidth to guarantee flex wrap in filterList while having max
	 * streched items.
	 */
	protected void updateMaxWidth() {
		// Example: top widgets 100 px, buttons 150 px and a 200 px quick search give qsfSize 214
		// and a total of 464. That yields "calc(100% - 464px )" for filterSort.
		int qsfSize = 0;

		if (qsf != null) {
			qsfSize = qsf.getOffsetWidth() + 14;
		}

		int totalDeduction = topWidgets.getOffsetWidth() + buttonContainer.getOffsetWidth() + qsfSize;

		filterSort.getElement().getStyle().setProperty("maxWidth", "calc(100% - " + totalDeduction + "px )" );
		// The filter panel is limited within filterSort by the sort panel's width, e.g. 80 px
		// gives calc(100% - 80px).
		filterPanel.getElement().getStyle().setProperty("maxWidth", "calc(100% - " + sortPanel.getOffsetWidth() + "px)"  );
	}

    /**
     * @return the filterPanel
     */
    public FilterPanel getFilterPanel() {
        return filterPanel;
    }
    
    /**
     * @return the SortPanel
     */
    public SortPanel getSortPanel() {
        return sortPanel;
    }

    // Stuff needed to communicate with toppanel and animate the refresh button
    // ---------------------------------------------------------------------------------------

    public void setRefreshState(boolean state) {
        // Only true starts the animation, by adding Anim and restarting the timer; false stores
        // the flag and leaves Anim for the timer to remove.
        this.isRefreshing = state;
        if (state) {
            btnRefresh.addStyleName("Anim");
            updateTimer.scheduleRepeating(REFRESHANIMATION_LENGTH);
        }
    }

    public void setEditEnabled(boolean enabled) {
        btnEdit.setEnabled(enabled);
    }

    public void setRefreshEnabled(boolean enabled) {
        btnRefresh.setEnabled(enabled);
    }

    public void setHeaderButtonState(boolean headerVisible) {
        btnHeader.setDown(headerVisible);

    }

    public void setHeaderButtonEnabled(boolean enabled) {
        btnHeader.setEnabled(enabled);
    }

    public void setExportButtonEnabled(boolean enabled) {
        btnExport.setEnabled(enabled);

    }

    public void setSortPanelEnabled(boolean enabled) {
        // Despite the name, this toggles visibility, not an enabled state.
        sortPanel.setVisible(enabled);
    }


    public void domainChanged() {
        // Only the filter panel is told; the sort panel and quick search are not.
        filterPanel.domainChanged();
    }


	@Override
	public void onResize() {
		// Widths are read from the current rendered layout, so the result depends on the panel
		// being attached and visible.
		updateMaxWidth();
	}
}
