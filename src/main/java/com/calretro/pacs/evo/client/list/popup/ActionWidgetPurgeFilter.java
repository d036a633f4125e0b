/*
 * Builds the popup editor for a purge-filter action. A checkbox sets whether matching objects are
 * purged, and a collapsible wrapper holds a filter panel seeded from the action data plus a
 * preview button. Clicking the checkbox animates the wrapper open or shut. Clicking preview
 * enlarges the popup's side-by-side area, reloads the worklist through the list service, adds the
 * edited filters to the list's own and embeds the result as a preview panel. getValue reads the
 * checkbox and filters back into a new data object, so createWidget must run before getValue,
 * updateWrapperState or getPurgeCheck, whose fields it fills.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.WorklistBasePanel;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextMenuPurgeFilter;
import com.calretro.pacs.evo.client.list.gui.box.prelude.PurgePreviewDetailPanel;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionPurgeFilterData;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionWidgetPurgeFilter extends ActionWidget<ActionPurgeFilterData> {

    /**
     * Current preview panel, kept so the next preview can remove it first; null until the first
     * successful load.
     */
    private WorklistBasePanel bp;
    private ImageButtonToggle purgeCheck;
    private FlowPanel wrapper;
    private FilterPanel filters;
    private Button prevBtn;

    public ActionWidgetPurgeFilter(ActionPurgeFilterData actionData, ActionPopup actionPopup, String listOwner, String listName) {
        super(actionData, actionPopup, listOwner, listName);
    }

    @Override
    protected Widget createWidget(final ActionPurgeFilterData actionData, final Label warningLine) {
        final ActionPopup actionPopup = getActionPopup();
        FlowPanel purgeWidget = new FlowPanel();
        purgeWidget.setStyleName("PurgeWidget");

        FlowPanel chkBase = new FlowPanel();
        chkBase.setStyleName("Checkbox");

        purgeCheck = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, Messages.INSTANCE.ACTIONS_PURGE_MATCHING_OBJ());
        purgeCheck.getElement().setId(actionData.getId());
        purgeCheck.setDown(actionData.isPurgeObjects());

        wrapper = new FlowPanel();

        Label chkLabel = new Label(actionData.getTitle());

        chkBase.add(purgeCheck);
        chkBase.add(chkLabel);

        // When purging starts off, the wrapper begins collapsed at zero height; when it starts on,
        // the wrapper keeps its natural height and gets no FilterWrapper style.
        if (!actionData.isPurgeObjects()) {
            wrapper.setHeight("0px");
            wrapper.setStyleName("FilterWrapper");
        }

        filters = new FilterPanel(null, false);
        filters.setContextMenu(new ContextMenuPurgeFilter(filters, actionData.getObjectFields()));

        Map<String, String> filt = actionData.getFilters();
        // Each stored column-id/value pair becomes one filter row in the panel.
        for (Map.Entry<String, String> filter : filt.entrySet()) {
            filters.addFilter(new FilterElem(filter.getKey(), filter.getValue()), false, false, false);
        }


        wrapper.add(filters);

        purgeCheck.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                updateWrapperState();
            }
        });

        prevBtn = new Button(Messages.INSTANCE.BUTTON_PREVIEW(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The maxHeight style is parsed as a pixel string, e.g. "600px" gives 600, and
                // subtracting 20 leaves 580 as the target height for the side-by-side area.
                String maxHeightStr = actionPopup.getParent().getElement().getStyle().getProperty("maxHeight");
                int maxHeight = Integer.valueOf(maxHeightStr.substring(0, maxHeightStr.indexOf("px"))) - 20;
                Animator.animateHeight(actionPopup.getSideByside(), maxHeight, false, null);

                // Removing the earlier preview keeps repeated clicks from stacking several preview
                // panels.
                if (bp != null) {
                    bp.removeFromParent();
                }

                // Keyed by column id, so when two filters share a column the later one's value
                // wins.
                Map<String, String> filterValues = new HashMap<String, String>();
                for (FilterElem fe : filters.getFilters()) {
                    filterValues.put(fe.getColId(), fe.getValue());
                }

                PurgePreviewDetailPanel.setFilters(filterValues);

                // The button stays in the waiting state until the callback sets NONE on success or
                // FAILURE on error.
                prevBtn.setAjaxState(Button.AjaxState.WAITING);
                RPC.LIST_SERVICE.loadList(ListType.WORKLIST, getListName(), getListOwner(), new AsyncCallback<ListElem>() {
                    @Override
                    public void onSuccess(ListElem listElem) {
                        List<FilterElem> listFilters = listElem.getFilters();
                        // The edited filters are appended to the saved list's filters, so the
                        // preview shows only rows that satisfy both sets.
                        listFilters.addAll(filters.getFilters());
                        listElem.setFilters(listFilters);
                        // The list header is hidden in this embedded preview.
                        listElem.setShowHeader(false);

                        bp = new WorklistBasePanel(listElem, BasePanel.EmbedMode.PURGEPREVIEW);
                        bp.addStyleName("Preview");
                        actionPopup.getSideByside().add(bp);

                        prevBtn.setAjaxState(Button.AjaxState.NONE);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        prevBtn.setAjaxState(Button.AjaxState.FAILURE);
                    }
                });
            }
        });

        wrapper.add(prevBtn);

        purgeWidget.add(chkBase);
        purgeWidget.add(wrapper);
        return purgeWidget;
    }

    /**
     * Driven by the checkbox click, so it runs after the toggle has already changed state.
     */
    protected void updateWrapperState() {
        if (purgeCheck.isDown()) {
            // Once the roll-down finishes, the explicit height is cleared so the wrapper can grow
            // with the filters it holds.
            Animator.rollDownFadeIn(wrapper, new AnimationCallback() {
                @Override
                public void onBeforeAnimation() {
                }

                @Override
                public void onAnimationCompleted() {
                    wrapper.getElement().getStyle().clearHeight();
                }
            });
        }
        else {
            // Passing no callback leaves the wrapper's height as the animation sets it.
            Animator.rollUpFadeOut(wrapper, null);
        }
    }

    @Override
    public ActionPurgeFilterData getValue() {
        // A new object is built rather than the original being edited; only the name, purge flag
        // and current filters carry over, and the second constructor argument is null.
        ActionPurgeFilterData result = new ActionPurgeFilterData(getName(), null);
        result.setPurgeObjects(purgeCheck.isDown());

        // Same column-id keyed map as in the preview, so the saved and previewed filters match.
        Map<String, String> filterValues = new HashMap<String, String>();
        for (FilterElem fe : filters.getFilters()) {
            filterValues.put(fe.getColId(), fe.getValue());
        }
        result.setFilters(filterValues);

        return result;
    }

    public ImageButtonToggle getPurgeCheck() {
        return purgeCheck;
    }
}
