/*
 * Builds a filter popup that offers three alternative editors, each in its own collapsible group:
 * free-text search, person name, and a negatable multi-choice list. The MODE decides which groups
 * are shown, and only the group named by `selected` is expanded at a time. An incoming filter
 * expression goes through setInitFilter, which inspects the expression to pick the editor that
 * receives it and falls back to free-text search when no other editor fits. All editors stay
 * disabled behind a wait panel until setCompleted enables them. When the list editor loads
 * asynchronously, that happens only on a forced call, which can also hide the list in favour of a
 * too-many-rows notice.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.string.EPFilterPN;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.string.EPFilterString;
import com.calretro.pacs.evo.shared.types.filter.FilterCustomSelect;
import com.calretro.pacs.evo.shared.types.filter.FilterCustomSelect.FilterIndex;
import com.calretro.pacs.evo.shared.types.filter.FilterMultiChoice;
import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlFiltertype;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnumInput;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.EnumMap;
import java.util.Map.Entry;

/**
 * Composite filter whose data is a FilterCustomSelect snapshot of all three sub-filters plus the
 * selected index.
 */
public class EPFilterCustomSelect extends EPFilter<FilterCustomSelect> {
   
    private static final DebugLogEnum debugLogger = DebugLogEnum.EPFilterCustomSelect;
    private static final String CSS_FORM = "Form";
    private static final String CSS_FILTERCUSTOMSELECT = "FilterCustomSelect";

    /**
     * Visible groups as set by setMode: SEARCH shows search and select, NAME shows name and
     * select, SEARCHNAME shows search and name only, and ALL shows all three.
     */
    public enum MODE {
        SEARCH,
        NAME,
        SEARCHNAME,
        ALL;
    }

    private VerticalPanel mainPanel;

    /**
     * Both maps are keyed by FilterIndex and filled by addGroup with search, name and select;
     * EnumMap iterates them in enum declaration order.
     */
    private EnumMap<FilterIndex, Group> formGroupMap;
    private EnumMap<FilterIndex, EPFilter<?>> epFilterMap;
    /**
     * The group currently expanded and focused, also reported in getFilterData; it stays null
     * until initFilterWidgets or a group click assigns it.
     */
    private FilterIndex selected;
    /**
     * The last expression passed to initFilterWidgets, kept so a later forced setCompleted can
     * fall back to free-text search with it.
     */
    private String initValue;

    private EPFilterString searchFilter;
    private EPFilterPN pnFilter;
    private EPFilterMultiChoice multiChoiceFilter;
    private EPFilterNegate<FilterMultiChoice> selectFilter;
    private MODE mode;

    private WaitPanel waitPanel;
    private FlowPanel selectInfoPanel;

    private boolean searchFilterAvailable;
    private boolean nameFilterAvailable;
    private boolean selectFilterAvailable;
    private InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter;
    public EPFilterCustomSelect(EPTypeSharedEnumInput sharedTypeEnumInput, MODE mode,
            ChangeHandler changeFilter, InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter) {
        super(changeFilter);
        
        this.usePersonNameFilter=usePersonNameFilter;
        
        Resources.INSTANCE.cssForm().ensureInjected();
        com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssTopBar().ensureInjected();
        com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssNotificationWidgets().ensureInjected();

        mainPanel = new VerticalPanel();
        mainPanel.setStyleName(CSS_FORM + " " + CSS_FILTERCUSTOMSELECT);

        formGroupMap = new EnumMap<FilterIndex, Group>(FilterIndex.class);
        epFilterMap = new EnumMap<FilterIndex, EPFilter<?>>(FilterIndex.class);

        searchFilter = new EPFilterString(changeFilter);
        addGroup(FilterIndex.search, searchFilter, Messages.INSTANCE.FILTER_SELECT_FREETEXT_HEADER());

        pnFilter = new EPFilterPN(changeFilter, usePersonNameFilter);
        addGroup(FilterIndex.name, pnFilter, Messages.INSTANCE.FILTER_SELECT_FREENAME_HEADER());

        // With no shared enum input the list editor gets an empty item array rather than null.
        ListItemString[] selectItemArray = new ListItemString[0];
        if (sharedTypeEnumInput != null) {
            selectItemArray = sharedTypeEnumInput.getList().toArray(new ListItemString[sharedTypeEnumInput.getList().size()]);
        }

        multiChoiceFilter = new EPFilterMultiChoice(changeFilter, selectItemArray);
        multiChoiceFilter.setParentEPFilter(this);

        String is = Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHIS();
        String isNot = Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHISNOT();
        // The multi-choice list is wrapped so the user can switch between the "is" and "is not"
        // captions, which makes the select group negatable.
        selectFilter = new EPFilterNegate<FilterMultiChoice>(changeFilter, multiChoiceFilter, is, isNot);
        addGroup(FilterIndex.select, selectFilter, Messages.INSTANCE.FILTER_SELECT_SELECT_HEADER());

        // Shown in place of the select group when a forced completion finds too many rows and an
        // empty list; the label below copies the select caption so the notice looks like that
        // group.
        selectInfoPanel = new FlowPanel();
        selectInfoPanel.setStyleName("Group Collapsable");

        // Added after the three groups, so the progress indicator appears below them while
        // setFiltersReady(false) is in effect.
        waitPanel = new WaitPanel();
        mainPanel.add(waitPanel);

        Label selectGroupCaptionImitator = new Label(Messages.INSTANCE.FILTER_SELECT_SELECT_HEADER());
        selectGroupCaptionImitator.setStyleName("Caption");
        selectInfoPanel.add(selectGroupCaptionImitator);

        final Label selectLabel = new Label(Messages.INSTANCE.FILTER_SELECT_SELECT_TOOMANY());
        selectLabel.setStyleName("Label SelectFilterTooManyRowsLabel");
        selectInfoPanel.add(selectLabel);
        selectInfoPanel.setVisible(false);

        mainPanel.add(selectInfoPanel);

        // When initially we start to search,
        // all widgets are initially disabled and show the progress bar
        setMode(mode);
        // Runs after waitPanel exists because setFiltersReady toggles its visibility.
        setFiltersReady(false);

        // All composites must call initWidget() in their constructors.
        initWidget(mainPanel);
    }

    /**
     * Registers the editor, wraps it in a collapsible group that starts collapsed, and appends the
     * group to mainPanel, so the call order fixes the on-screen order.
     */
    private void addGroup(final FilterIndex index, final EPFilter<?> epFilter, String caption) {
        epFilterMap.put(index, epFilter);

        Group group = new Group(caption) {
            @Override
            protected ClickHandler createCollapseHandler() {
                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        // Only a click on a collapsed group acts; clicking the open group does
                        // nothing, so one group stays expanded. Every group is set, hidden ones
                        // included, and focus moves to the clicked editor.
                        if (collapsed) {
                            // collapse every group except the clicked one
                            for (Entry<FilterIndex, Group> entry : formGroupMap.entrySet()) {
                                entry.getValue().setCollapseState(!entry.getKey().equals(index));
                            }
                            selected = index;
                            epFilterMap.get(selected).setFocus();
                        }
                    }
                };
            }
        };

        group.setCollapsable(true);
        group.setCollapseState(true);
        group.add(index.toString(), epFilter);
        formGroupMap.put(index, group);
        mainPanel.add(group);
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // The handler is attached to all three editors; the registration returned is the one from
        // selectFilter.
        HandlerRegistration hr = null;
        hr = searchFilter.addFocusHandler(handler);
        hr = pnFilter.addFocusHandler(handler);
        hr = selectFilter.addFocusHandler(handler);
        return hr;
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        // Same pattern as addFocusHandler: attached to each editor, and the selectFilter
        // registration is the one returned.
        HandlerRegistration hr = null;
        hr = searchFilter.addBlurHandler(handler);
        hr = pnFilter.addBlurHandler(handler);
        hr = selectFilter.addBlurHandler(handler);
        return hr;
    }

    @Override
    public void setFilter(FilterCustomSelect filterData) {
        // Only the filter value is used; it is parsed again by setInitFilter.
        setInitFilter(filterData.getFilterValue());
    }

    /**
     * Unlike setEnabled, this also shows the wait panel while not ready and hides it once ready.
     */
    private void setFiltersReady(boolean ready) {
        searchFilter.setEnabled(ready);
        pnFilter.setEnabled(ready);
        selectFilter.setEnabled(ready);
        waitPanel.setVisible(!ready);
    }

    /**
     * Puts the value into the free text search filter and selects it (switching NAME mode to ALL),
     * and clears the select filter if it is available.
     */
    private void fallbackToOriginalFilter(String value, String selectFilterValue) {
        // NAME mode hides the search group, so the mode is widened to ALL first to make the search
        // editor visible. selectFilterValue is only logged.
        if (MODE.NAME.equals(mode)) {
            debugLogger.console("mode=" + mode + " value=\"" + value + "\" selectValue=\"" + selectFilterValue
                    + "\": falling back to ALL mode with SEARCH default");
            setMode(MODE.ALL);
            searchFilter.setInitFilter(value);
            selected = FilterIndex.search;

        } else {
            debugLogger.console("mode=" + mode + " value=\"" + value + "\" selectValue=\"" + selectFilterValue
                    + "\": falling back and set SEARCH default");
            searchFilter.setInitFilter(value);
            selected = FilterIndex.search;
        }
        if (selectFilterAvailable) {
            debugLogger.console("(\"" + value + "\")!=\"" + selectFilterValue + "\": falling back from select to "
                    + selected.name() + " filter");
            selectFilter.setInitFilter(null);
        } else {
            debugLogger.console("Select filter is not available: falling back from select to " + selected.name()
                    + " filter");
        }
    }

    /**
     * Hides or shows only the select group and leaves mode unchanged, so a later setMode can make
     * it visible again.
     */
    private void setSelectFilterAvailable(boolean available) {
        selectFilterAvailable = available;
        formGroupMap.get(FilterIndex.select).setVisible(selectFilterAvailable);
    }

    @Override
    public void setCompleted(boolean forced) {
        debugLogger.console("setCompleted(" + forced + ") calls filterBox.setCompleted.");

        // Fallback case: a forced completion of an async list that found too many rows and no
        // items while the list is selected. Running this before the collapse step below lets
        // handleGroupCollapse expand the search group it switches to.
        if (selectFilterAvailable && selectFilter.isInitAsync() && forced && multiChoiceFilter.isTooManyRows()
                && multiChoiceFilter.getListSize() == 0 && FilterIndex.select.equals(selected)) {
            {
                // because of too many rows and 0 results we must fall back to
                // original filter
                debugLogger.console("mode=" + mode + " selectedFilter=" + selected
                        + " Too many rows and 0 results, fall back to original filter.");
                fallbackToOriginalFilter(initValue, null);
            }
        }

        // Enables the editors unless they are still waiting for an async list. For example,
        // setCompleted(false) from initFilterWidgets with an async select in use skips this, and
        // the wait panel stays until setCompleted(true).
        if (!selectFilterAvailable || !selectFilter.isInitAsync() || forced) {
            handleGroupCollapse();
            setFiltersReady(true);
        }

        if (selectFilterAvailable && selectFilter.isInitAsync() && forced) {
            // This runs after handleGroupCollapse, so the select group is hidden after collapse
            // states are already set.
            if (multiChoiceFilter.isTooManyRows() && multiChoiceFilter.getListSize() == 0) {
                setSelectFilterAvailable(false);
                // hide the select group and show the too-many-rows info instead
                selectInfoPanel.setVisible(true);
            }

            // Requires the change handler given to the constructor to be a PopupWindow; any other
            // handler type makes this cast throw.
            PopupWindow popupWindow = (PopupWindow) changeFilter;
            popupWindow.getFilterBox().setCompleted(forced);
        }
    }

    /**
     * Picks the target editor in priority order: empty goes to select; a searchfilter type goes to
     * search; a pnfilter type goes to name; a non-strict expression falls back;
     * usePersonNameFilter FALSE goes to search; anything else goes to select. Whenever select is
     * unused, it is cleared.
     */
    private void initFilterWidgets(String value) {
        initValue = value;
        if (value == null || "".equals(value)) {
            if (selectFilterAvailable) {
                selected = FilterIndex.select;
                selectFilter.setInitFilter(value);
                debugLogger.console("(\"" + value + "\"): empty filter expression, show list filter");
            } else {
                debugLogger.console("(\"" + value
                        + "\"): empty filter expression but, selectFilterAvailable==false --> fall back to original filter");
                fallbackToOriginalFilter(value, null);
            }
        } else {
            if (FilterXmlData.hasFilterType(FilterXmlFiltertype.searchfilter, value)) {
                // NAME mode hides the search group, so the mode is widened to ALL before the
                // search editor is selected.
                if (MODE.NAME.equals(mode)) {
                    debugLogger.console("(\"" + value + "\"): mode=" + mode
                            + " but we have a searchfilter condition --> set mode to ALL");
                    setMode(MODE.ALL);
                }
                selected = FilterIndex.search;
                searchFilter.setInitFilter(value);
                debugLogger.console("(\"" + value + "\"): initialize searchfilter, show free text filter");
                if (selectFilterAvailable)
                    selectFilter.setInitFilter(null);
            } else if (FilterXmlData.hasFilterType(FilterXmlFiltertype.pnfilter, value)) {
                // SEARCH mode hides the name group, so the mode is widened to ALL before the name
                // editor is selected.
                if (MODE.SEARCH.equals(mode)) {
                    debugLogger.console("(\"" + value + "\"): mode=" + mode
                            + " but we have a pnfilter condition --> set mode to ALL");
                    setMode(MODE.ALL);
                }
                selected = FilterIndex.name;
                pnFilter.setInitFilter(value);
                debugLogger.console("(\"" + value + "\"): initialize pnfilter, show name filter");
                if (selectFilterAvailable)
                    selectFilter.setInitFilter(null);
            } else if (!FilterXmlData.isStrictFilter(value)) {
                debugLogger.console("(\"" + value + "\"): No explicit filter type but has begins or contains modifier: fall back to original filter");
                fallbackToOriginalFilter(value, null);
            } else if (usePersonNameFilter !=null && UsePersonNameFilterEnum.FALSE.equals(usePersonNameFilter.getEffectiveValue())) {
                selected = FilterIndex.search;
                searchFilter.setInitFilter(value);
                debugLogger.console("(\"" + value + "\"): mode=" + mode + " usePersonNameFilter==false, initialize searchfilter, show free text filter");
                if (selectFilterAvailable)
                    selectFilter.setInitFilter(null);
            } else {
                if (!selectFilterAvailable) {
                    fallbackToOriginalFilter(value, null);
                } else {
                    try {
                        // The select editor receives only the parsed inner value, not the full
                        // expression; a parse failure routes the raw expression to free-text
                        // search instead.
                        FilterXmlData xmlData = FilterXmlData.createFilterXmlData(value);
                        selected = FilterIndex.select;
                        selectFilter.setInitFilter(xmlData.getValue());
                        debugLogger.console("(\"" + value + "\"): initialize select filter, show list filter");
                    } catch (EPException e) {
                        debugLogger.console("(\"" + value + "\"): select filter expression parse error: " + e.getMessage());
                        fallbackToOriginalFilter(value, null);
                    }
                }
            }
        }
        // Non-forced, so an async list keeps the editors disabled until a later forced completion.
        setCompleted(false);
    }

    private void handleGroupCollapse() {
        // Expands the selected group and collapses the others; with selected still null, every
        // visible group collapses.
        for (Entry<FilterIndex, Group> entry : formGroupMap.entrySet()) {
            // handle collapsing only for the visible groups
            if (entry.getValue().isVisible()) {
                // Hidden groups are skipped and keep whatever collapse state they had.
                entry.getValue().setCollapseState(!entry.getKey().equals(selected));
            }
        }
    }

    @Override
    public void setInitFilter(String value) {
        initFilterWidgets(value);
    }

    @Override
    public FilterCustomSelect getFilterData() {
        // Collects data from all three editors, not just the selected one; the selected index
        // tells the consumer which one applies.
        return new FilterCustomSelect(searchFilter.getFilterData(), pnFilter.getFilterData(),
                selectFilter.getFilterData(), selected);
    }

    @Override
    public void setFocus() {
        // EnumMap.get returns null for a null key, so nothing is focused before a group is
        // selected.
        if (epFilterMap.get(selected) != null) {
            epFilterMap.get(selected).setFocus();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        searchFilter.setEnabled(enabled);
        pnFilter.setEnabled(enabled);
        selectFilter.setEnabled(enabled);
    }

    public MODE getMode() {
        return mode;
    }

    /**
     * Recomputes which groups are visible but leaves `selected` unchanged, so a group that becomes
     * hidden can remain the selected one.
     */
    public void setMode(MODE mode) {
        this.mode = mode;

        searchFilterAvailable = MODE.SEARCH.equals(mode) || MODE.SEARCHNAME.equals(mode) || MODE.ALL.equals(mode);
        formGroupMap.get(FilterIndex.search).setVisible(searchFilterAvailable);

        nameFilterAvailable = MODE.NAME.equals(mode) || MODE.SEARCHNAME.equals(mode) || MODE.ALL.equals(mode);
        formGroupMap.get(FilterIndex.name).setVisible(nameFilterAvailable);

        selectFilterAvailable = MODE.SEARCH.equals(mode) || MODE.NAME.equals(mode) || MODE.ALL.equals(mode);
        formGroupMap.get(FilterIndex.select).setVisible(selectFilterAvailable);
    };

    @Override
    public boolean isInitAsync() {
        debugLogger.console("selectFilterAvailable="+selectFilterAvailable+" selectFilter.isInitAsync()="+selectFilter.isInitAsync());
        // True only while the list editor is in use and loads asynchronously; this decides whether
        // setCompleted(false) leaves the editors disabled.
        return selectFilterAvailable && selectFilter.isInitAsync();
    }
}
