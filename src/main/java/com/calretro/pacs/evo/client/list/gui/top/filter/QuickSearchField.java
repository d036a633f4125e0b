/*
 * Provides a quick-search text box with a search button and a roll-down tooltip that lists
 * quick-search formats supplied by the base panel's list operations. Focusing the field shows the
 * tooltip and blurring it hides it; after a key-up the tooltip is shown if the field is empty and
 * hidden otherwise. Clicking the button runs doSearch, which turns the typed text into a single
 * filter element through the base panel's quick-search parameters. For worklists it registers a
 * temporary user-owned list and hands it to the worklist panel; for other list types it rebuilds
 * the filter panel's boxes and refreshes the list in place.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.tab.WorklistPanel;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutElem;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuickSearchField extends Composite {
    private BasePanel basePanel;
    private TextBox field;
    private ImageButton searchButton;
	/**
	 * Serves both as the text box's initial text and as the prefix of generated quick-search list
	 * names.
	 */
	private final String INITIAL = Messages.INSTANCE.EPSERV_QUICKSEARCHFIELD_INITIAL();
	private PopupPanel tooltip;
	private FlowPanel tooltipBase;
	private FlowPanel tooltipContent;
	private SimplePanel filterContainer;
	/**
	 * Static, so it is shared by all instances; each search that passes the checks increments it,
	 * so successive names differ, e.g. INITIAL-0 then INITIAL-1.
	 */
	private static int searchNum=0;
	
	public QuickSearchField() {
		this(null);
	}
	
	public QuickSearchField(BasePanel basePanel) {
		// The true argument makes the popup auto-hide on outside clicks; the auto-hide partner
		// added at the end keeps clicks on this widget from hiding it.
		tooltip = new PopupPanel(true);
		this.basePanel = basePanel;
		AbsolutePanel panel=new AbsolutePanel();
		panel.setStyleName("QuickSearchField");
		panel.add(field=new TextBox(INITIAL));
		panel.add(searchButton=new ImageButton(ImageButtonType.QUICKSEARCH,Messages.INSTANCE.BUTTON_SEARCH()));
		tooltip.setAnimationEnabled(true);
		tooltip.setAnimationType(PopupPanel.AnimationType.ROLL_DOWN);
		tooltip.setStyleName("QuickSearchTooltip");
		tooltip.setAutoHideOnHistoryEventsEnabled(true);
		searchButton.setEnabled(true);
		searchButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
                doSearch();
			}
		});
		field.addFocusHandler(new FocusHandler() {
			
			@Override
			public void onFocus(FocusEvent event) {
                tooltip.showRelativeTo(QuickSearchField.this);
			}
		});
		field.addBlurHandler(new BlurHandler() {
			
			@Override
			public void onBlur(BlurEvent event) {
                tooltip.hide();
			}
		});
		tooltipBase = new FlowPanel();
		tooltipBase.setStyleName("Base");
		tooltipContent = new FlowPanel();
		tooltipContent.setStyleName("TooltipContent");
		filterContainer = new SimplePanel();
		filterContainer.setStyleName("Filter");
		tooltipBase.add(tooltipContent);
		tooltipBase.add(filterContainer);
        tooltip.setWidget(tooltipBase);
		// Without a base panel the tooltip content stays empty until setBasePanel supplies one.
		if (basePanel != null) {
	        createTooltipContent(basePanel.getListOper().getQuickSearchParams().getQuickSearchTooltip());
		}
		field.setActionButton(searchButton);
		field.addKeyUpHandler(new KeyUpHandler() {
			
			@Override
			public void onKeyUp(KeyUpEvent event) {
				// Without a base panel, key presses leave the tooltip as it is.
				if (QuickSearchField.this.basePanel == null){
					return;
				}else if (QuickSearchField.this.field.isEmpty()) {
					tooltip.showRelativeTo(QuickSearchField.this);
				} else {
					tooltip.hide();
				}
				
			}
		});
		initWidget(panel);
		// Runs after initWidget so that getElement returns the composite's root panel element.
		tooltip.addAutoHidePartner(getElement());
	}

	/**
	 * One row is built per map entry, with the key as a plain label and the value rendered as
	 * HTML; row order follows the map's iteration order. The parameter shadows the tooltip popup
	 * field.
	 */
	private void createTooltipContent(Map<String, String> tooltip) {
		tooltipContent.clear();
		for (Map.Entry<String, String> entry : tooltip.entrySet()) {
			FlowPanel row = new FlowPanel();
			row.setStyleName("ContentRow");
			Label label = new Label(entry.getKey());
			label.setStyleName("Label");
			HTML format = new HTML(entry.getValue());
			format.setStyleName("Format");
			row.add(label);
			row.add(format);
			tooltipContent.add(row);
		}
	}

	/**
	 * The argument is dereferenced right away to rebuild the tooltip, so it must not be null.
	 */
	public void setBasePanel(BasePanel basePanel) {
		this.basePanel=basePanel;
        createTooltipContent(basePanel.getListOper().getQuickSearchParams().getQuickSearchTooltip());
	}
	
	public BasePanel getBasePanel() {
	    return basePanel;
	}

    private void doSearch() {
        String s = field.getText();
        field.setFocus(false);
        Debug.console("QuickSearchField - 1 - " + getClass().toString());
        // A search needs a base panel, non-empty text and a field style name that does not contain
        // "Empty"; otherwise nothing happens.
        if ((basePanel != null) && 
                (s != null && s.length() > 0) &&
                !field.getStyleName().contains("Empty")) {
            // The counter is consumed here even when no filter is produced below, so numbers can
            // be skipped.
            String name = ListElem.composeFQN(ListElem.ListOwnerType.USER, App.getInstance().getSession().getUser().getUserId(), INITIAL + "-" + (searchNum++));
            // The user's default list for this list type, whose column order, header flag and
            // field layout are the fallback when no worklist is active.
            ListElem defList = DomainWorklist.getDomainElem(basePanel.getListType(), ListElem.composeFQN(ListElem.ListOwnerType.USER, App.getInstance().getSession().getUser().getUserId(), "default"));
            List<FilterElem> filterParam = new ArrayList<FilterElem>();

            // A null result from the quick-search parameters means the text yields no filter, and
            // the search stops without any change.
            FilterElem filterElem = basePanel.getListOper().getQuickSearchParams().getQuickSearchFilter(s);
            if (filterElem != null) {

                filterParam.add(filterElem);

                if (basePanel.getListType().equals(ListType.WORKLIST)) {
                    // Az aktív lista beállításait veszi át, ha nincs aktív lista, akkor az alapértelmezettét
                    BasePanel actPanel = WorklistPanel.getActBasePanel();
                    // Settings come from the active worklist panel's list when present, otherwise
                    // from the default list; in both cases the filters are replaced by the single
                    // quick-search filter.
                    ListElem listElem = actPanel != null ? actPanel.getListElem() : null;
                    // null kezelés
                    ListElem worklist = listElem == null
                            ? new ListElem(basePanel.getListType(), null, null, filterParam, null, defList.getColIdOrder(), null, defList.isShowHeader(), null, defList.getFieldLayout(), null)
                            : new ListElem(basePanel.getListType(), null, null, filterParam, listElem.getSorts(), listElem.getColIdOrder(), listElem.getBackgroundColor(), listElem.isShowHeader(), listElem.getConditionFilterList(), listElem.getFieldLayout(), null);
                    // The new list is marked temporary, stored under the generated name and then
                    // added to the worklist panel under that name.
                    worklist.setTemporary(true);
                    DomainWorklist.addDomainElem(name, worklist);
                    WorklistPanel.getWorklistPanel().addWorklist(null, name, 0, false);
                } else {
                    // a listelem mezőbeállításait vesszük itt
                    ListElem listElem = basePanel.getListElem();
                    // null kezelések
                    WlLayoutElem layout = listElem == null ? null : listElem.getFieldLayout();
                    // Only column order and field layout are carried over; sorts, colors and
                    // condition filters are dropped and the header is always shown.
                    FieldOrder fieldOrder = listElem == null ? null : listElem.getColIdOrder();
                    // listaelem példányosítás
                    ListElem list = new ListElem(basePanel.getListType(), null, null, filterParam, null, fieldOrder, null, true, null, layout, null);
                    // The filter panel is rebuilt from the new list first, so it shows the
                    // quick-search filter box before the list is refreshed.
                    basePanel.getTopPanel().getFilterPanel().setBoxes(list);
                    basePanel.refreshList(list,true);
                }

            }
        }
    }
}
