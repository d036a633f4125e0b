/*
 * Shows a grid of checkboxes with one row per label and one column per key of a map of
 * label-to-value lists, and keeps the checked labels for each column. setValue replaces the data,
 * empties the selection and disabled sets, and builds the grid. setChecked and setEnabled change
 * only those sets, and refresh rebuilds the grid to show them. Clicking a checkbox toggles its
 * label in selectedLabels and fires ValueChangeEvent and ModifiedEvent. getValue returns only the
 * checked entries of each column, while setAsOriginal and resetToOriginal save and restore deep
 * copies of the selection.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultipleMultiChoiceWidget<T> extends ValueWidget<Map<String, KeyValueList<String, T>>>
{
	protected Map<String, ImageButton> headerWidgets;
	/**
	 * Column key to its list of row labels and values; rows are laid out from the first column's
	 * labels.
	 */
	protected Map<String, KeyValueList<String, T>> elements;
	/**
	 * For each column, the row labels whose checkboxes are drawn disabled; every setValue with
	 * data empties it.
	 */
	protected Map<String, Set<String>> disabledLabels;
	/**
	 * For each column, the checked row labels; getValue reads this, not the checkbox widgets.
	 */
	protected Map<String, Set<String>> selectedLabels;
	protected Map<String, String> columnTitles;
	/**
	 * Hidden label that stays the first child of multiChoiceBase; clearDisplay adds it again after
	 * each clear.
	 */
	protected HTML readOnlyMulti = new HTML();
	protected FlowPanel multiChoiceBase;

	/**
	 * Deep copy saved by setAsOriginal; it stays null until then, and while null resetToOriginal
	 * does nothing.
	 */
	protected Map<String, Set<String>> originalSelectedLabels;

	/**
	 * init button group.
	 */
	public MultipleMultiChoiceWidget()
	{
		this.readOnlyMulti.setStyleName("ReadOnlyChoice");
		this.readOnlyMulti.setVisible(false);

		multiChoiceBase = new FlowPanel();
		multiChoiceBase.addStyleName("MultiChoice");
		multiChoiceBase.add(this.readOnlyMulti);

		selectedLabels = new HashMap<String, Set<String>>();
		disabledLabels = new HashMap<String, Set<String>>();
		columnTitles = new HashMap<String, String>();

		Scroller scroller = new Scroller();
		scroller.setAutosize(true);
		scroller.setWidget(multiChoiceBase);
		initWidget(scroller);
	}

	/**
	 * clear list items.
	 */
	private void clearData()
	{
		// A new map rather than clearing the old one, since elements may be the caller's own map
		// assigned by setValue.
		elements = new HashMap<String, KeyValueList<String, T>>();
		selectedLabels.clear();
	}

	/**
	 * visual cleanup.
	 */
	private void clearDisplay()
	{
		multiChoiceBase.clear();
		multiChoiceBase.add(this.readOnlyMulti);
	}

	public void clear()
	{
		clearData();
		clearDisplay();
	}

	/**
	 * load elements.
	 * 
	 * @param value
	 *            elements.
	 */
	public void setValue(Map<String, KeyValueList<String, T>> value)
	{
		// clear leaves elements as an empty map, so after null input getValue returns an empty map
		// and refresh draws only the hidden label.
		clear();
		if (value != null)
		{
			elements = value;
		}

		if (value == null || value.size() == 0)
		{
			return;
		}
		// Any earlier selection or disabled state is discarded here; callers set checked and
		// disabled labels after setValue and then call refresh.
		initSelectedLabels();
		initDisabledLabels();
		buildPanel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, KeyValueList<String, T>> getValue()
	{
		Map<String, KeyValueList<String, T>> result = new HashMap<String, KeyValueList<String, T>>();
		for (Map.Entry<String, KeyValueList<String, T>> column : elements.entrySet())
		{
			String columnKey = column.getKey();
			result.put(columnKey, new KeyValueList<String, T>());

			KeyValueList<String, T> itemsOfColumn = column.getValue();
			for (int i = 0, n = itemsOfColumn.size(); i < n; i++)
			{
				SimpleEntry<String, T> entry = itemsOfColumn.getEntry(i);
				// After setValue every column has a set, created by initSelectedLabels. Output
				// follows the column list's order, e.g. list [a,b,c] with {c,a} checked gives
				// [a,c].
				if (selectedLabels.get(columnKey).contains(entry.getKey()))
				{
					result.get(columnKey).add(entry.getKey(), entry.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * Associate widget to header. Optional.
	 * 
	 * @param headerWidgets
	 *            list of elements to display over column.
	 */
	public void setHeaderIcons(Map<String, ImageButton> headerWidgets)
	{
		this.headerWidgets = headerWidgets;
	}

	/**
	 * Set column titles.
	 * 
	 * @param columnTitles
	 *            list of title for each colums.
	 */
	public void setColumnTitles(Map<String, String> columnTitles)
	{
		this.columnTitles = columnTitles;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void resetToOriginal()
	{
		if (originalSelectedLabels == null)
		{
			return;
		}
		super.resetToOriginal();
		// copy so that later toggles do not alter the original selection
		selectedLabels = new HashMap<String, Set<String>>();
		for (Map.Entry<String, Set<String>> entry : originalSelectedLabels.entrySet())
		{
			// Each set is copied, so toggles after a reset leave the saved original untouched.
			selectedLabels.put(entry.getKey(), new HashSet<String>(entry.getValue()));
		}
		// Rebuilds the grid so the checkboxes show the restored selection.
		refresh();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAsOriginal()
	{
		clearDirty();
		originalSelectedLabels = new HashMap<String, Set<String>>();
		for (Map.Entry<String, Set<String>> entry : selectedLabels.entrySet())
		{
			Set<String> set = new HashSet<String>();
			set.addAll(entry.getValue());
			originalSelectedLabels.put(entry.getKey(), set);
		}
	}

	/**
	 * @return null
	 */
	public HandlerRegistration addFocusHandler(FocusHandler handler)
	{
		return null;
	}

	/**
	 * @return null
	 */
	public HandlerRegistration addBlurHandler(BlurHandler handler)
	{
		return null;
	}

	/**
	 * @return true if nothing is selected.
	 */
	public boolean isEmpty()
	{
		if (selectedLabels == null)
		{
			return true;
		}
		int selected = 0;
		// Sums across all columns, e.g. {x:{a}, y:{}} gives 1, so the widget is not empty.
		for (Map.Entry<String, Set<String>> entry : selectedLabels.entrySet())
		{
			selected += entry.getValue().size();
		}

		return selected == 0;
	}

	public void refresh()
	{
		// Nothing is drawn before data has been loaded.
		if (elements == null || selectedLabels == null)
		{
			return;
		}
		clearDisplay();
		buildPanel();
	}

	/**
	 * select/deselect a toggle.
	 * 
	 * @param columnKey
	 *            column key of the checkbox.
	 * @param rowLabel
	 *            row label of the checkbox.
	 * @param checked
	 *            true to set the checkbox to checked.
	 */
	public void setChecked(String columnKey, String rowLabel, boolean checked)
	{
		// Unknown columns are ignored, and the display changes only on the next refresh.
		if (selectedLabels == null || selectedLabels.get(columnKey) == null)
		{
			return;
		}
		if (checked)
		{
			selectedLabels.get(columnKey).add(rowLabel);
		}
		else
		{
			selectedLabels.get(columnKey).remove(rowLabel);
		}
	}

	/**
	 * enable or disable toggle.
	 * 
	 * @param columnKey
	 *            column key of the checkbox.
	 * @param rowLabel
	 *            row label of the checkbox.
	 * @param enabled
	 *            true for enabled.
	 */
	public void setEnabled(String columnKey, String rowLabel, boolean enabled)
	{
		// Takes effect the next time buildPanel runs, through refresh.
		if (disabledLabels == null || disabledLabels.get(columnKey) == null)
		{
			return;
		}
		if (enabled)
		{
			disabledLabels.get(columnKey).remove(rowLabel);
		}
		else
		{
			disabledLabels.get(columnKey).add(rowLabel);
		}
	}

	/**
	 * initialize empty selections.
	 */
	private void initSelectedLabels()
	{
		selectedLabels = new HashMap<String, Set<String>>();
		for (Map.Entry<String, KeyValueList<String, T>> column : elements.entrySet())
		{
			String columnKey = column.getKey();

			selectedLabels.put(columnKey, new HashSet<String>());
		}
	}

	/**
	 * initialize empty disabled labels.
	 */
	private void initDisabledLabels()
	{
		disabledLabels = new HashMap<String, Set<String>>();
		for (Map.Entry<String, KeyValueList<String, T>> column : elements.entrySet())
		{
			String columnKey = column.getKey();

			disabledLabels.put(columnKey, new HashSet<String>());
		}
	}

	/**
	 * build rows of checkboxes, one per column.
	 */
	private void buildPanel()
	{
		// Row labels come from the first column in the map's iteration order. The i-th entry of
		// every column goes into row i, so each column may have at most as many entries as that
		// first column, and rows are matched by position, not by label.
		KeyValueList<String, T> firstColumnList = elements.values().iterator().next();
		List<SimpleEntry<String, FlowPanel>> rowList = new ArrayList<SimpleEntry<String, FlowPanel>>();
		for (SimpleEntry<String, T> entry : firstColumnList)
		{
			rowList.add(new SimpleEntry<String, FlowPanel>(entry.getKey(), new FlowPanel()));
		}

		for (final Map.Entry<String, KeyValueList<String, T>> column : elements.entrySet())
		{
			final String columnKey = column.getKey();
			KeyValueList<String, T> itemsOfColumn = column.getValue();
			for (int i = 0, n = itemsOfColumn.size(); i < n; i++)
			{
				final SimpleEntry<String, T> entry = itemsOfColumn.getEntry(i);
				ImageButtonToggle chkBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
				if (columnTitles != null && columnTitles.containsKey(columnKey))
				{
					chkBox.setTitle(columnTitles.get(columnKey));
				}
				// The initial state comes from selectedLabels, which is how refresh shows
				// setChecked and reset changes.
				chkBox.setDown(selectedLabels.get(columnKey).contains(entry.getKey()));
				chkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>()
				{
					private final String rowKey = entry.getKey();

					private final String colKey = columnKey;

					public void onValueChange(ValueChangeEvent<Boolean> event)
					{
						// Both events fire before the selection is updated, so a listener that
						// calls getValue during them sees the selection as it was before this
						// click. The handler flips membership rather than reading the event value.
						ValueChangeEvent.fire(MultipleMultiChoiceWidget.this, null);
						ModifiedEvent.fire(MultipleMultiChoiceWidget.this);

						if (selectedLabels.get(colKey).contains(rowKey))
						{
							selectedLabels.get(colKey).remove(rowKey);
						}
						else
						{
							selectedLabels.get(colKey).add(rowKey);
						}
					}
				});
				// An entry with a null value is disabled in every case; other entries are disabled
				// only when they are listed in disabledLabels.
				if (entry.getValue() == null || disabledLabels.get(columnKey).contains(entry.getKey()))
				{
					chkBox.setEnabled(false);
				}
				rowList.get(i).getValue().add(chkBox);
			}
		}

		// Header icons go in one extra row above the data rows, with an empty label; the same
		// widget instances are placed again on every rebuild.
		if (headerWidgets != null && headerWidgets.size() > 0)
		{
			FlowPanel headerPanel = new FlowPanel();
			for (Map.Entry<String, ImageButton> entry : headerWidgets.entrySet())
			{
				Widget headerWidget = entry.getValue();
				headerWidget.addStyleName("MultiChoiceHeader");
				headerPanel.add(headerWidget);
			}
			KeyValuePair element = new KeyValuePair("", headerPanel);
			multiChoiceBase.add(element);
		}
		for (int i = 0; i < rowList.size(); i++)
		{
			SimpleEntry<String, FlowPanel> entry = rowList.get(i);
			KeyValuePair element = new KeyValuePair(entry.getKey(), entry.getValue());
			multiChoiceBase.add(element);
		}
	}
}
