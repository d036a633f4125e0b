package com.calretro.pacs.modules.gwt.nyui.client.dropdown;

import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Searchable dropdown whose list is rebuilt by subclasses through refreshContent for each filter
 * text; typing is debounced by WAITING_TIME before the filter is applied.
 */
public abstract class ContentRefreshingDropdown<T> extends SearchableDropDown<T>
{
	private static final DebugLogEnum debugLogger = DebugLogEnum.ContentRefreshingDropdown;
	protected static final int DEFAULT_MAX_SIZE = 20;
	/**
	 * Delay after the last key release before the list is refreshed; each new key press cancels
	 * and restarts it, so with 600 ms typing "abc" quickly triggers one refresh for "abc".
	 */
	protected static final int WAITING_TIME = 600; //in ms
	protected static final String STYLE_NAME_ITEM = "Item";

	protected int maxSize = DEFAULT_MAX_SIZE;
	/**
	 * When true, the loaded list may be incomplete, so updateFilter must reload instead of
	 * narrowing the cached entries.
	 */
	protected boolean partialResult = false;
	protected Set<T> ignoreItems = new HashSet<T>();
	/**
	 * Items in this set are kept when the cached list is narrowed, even if they do not match the
	 * filter.
	 */
	protected Set<T> extraItems = new HashSet<T>();
	protected Timer refreshTimer = null;

	public ContentRefreshingDropdown(String title)
	{
		super(title);
	}

	public ContentRefreshingDropdown(String title, boolean dropArrowVisible)
	{
		super(title, dropArrowVisible);
	}

	/*
	 * returns true if the value matches the given filter text
	 */
	protected abstract boolean matches(T value, String text);

	// get only one item, exactMatch
	protected abstract T getExactMatch(String filter);

	// repopulates the content without adding the exact match as default value
	protected void refreshContent(String filter, boolean selectExactMatch)
	{
		refreshContent(filter, selectExactMatch, false);
	}

	// repopulates the actual content with the given filter.
	protected abstract void refreshContent(String filter, boolean selectExactMatch, boolean addExactMatchToSelectList);


	/**
	 * Call it any time to add a label with a string "..."
	 */
	protected void addMoreLabel()
	{
		Label more = new Label("...");
		more.addStyleName("EmptyLine");
		more.addStyleName("disabled");
		more.addStyleName("MoreLine");
		contentPanel.add(more);
	}

	/**
	 * This method overrides the style for the dropdown.
	 *
	 * @param styleName
	 *            : new style name
	 */
	public void overrideStyle(String styleName)
	{
		searchField.removeStyleName("empty");
		addStyleName(styleName);
		searchField.addStyleName(styleName);
	}

	@Override
	protected void makeSearchField()
	{
		searchField = new TextBox();
		searchField.addKeyUpHandler(this);
		searchField.addFocusHandler(new FocusHandler()
		{

			@Override
			public void onFocus(FocusEvent event)
			{
				debugLogger.console("SearchField.onFocus called. fixedTitle=" + (fixedTitle == null ? "NULL" : fixedTitle) + " inDefaultTextMode=" + inDefaultTextMode + " lastFilter=" + lastFilter + " SearchFieldText=" + searchField.getText());
				// A fixed title shown in the field is cleared on focus so the user starts typing
				// from an empty field.
				if (fixedTitle != null && fixedTitle.equals(searchField.getText()))
				{
					debugLogger.console("FixedTitle -> set text to \"\"");
					searchField.setText("");
				}
				else if (inDefaultTextMode)
				{
					debugLogger.console("inDefaultTextMode -> set text to \"\"");
					setInDefaultTextMode(false);
					searchField.setText("");
				}
				else
				{
					// If no item is selected use the last filter
					ListItem<T> actItem = getSelected();
					if (actItem != null)
						searchField.setText(getSelectedItemEditText(actItem));
					else
						searchField.setText(lastFilter);

					searchField.selectAll();
				}

				searchField.removeStyleName("empty");
			}
		});
		searchField.addBlurHandler(new BlurHandler()
		{
			@Override
			public void onBlur(BlurEvent event)
			{
				debugLogger.console("SearchField.onBlur called.");
				// A pending refresh is cancelled on blur; otherwise it could repopulate the list
				// after the text has been reset.
				if (refreshTimer != null && refreshTimer.isRunning())
					refreshTimer.cancel();
				resetSearchFieldText();
			}
		});
	}

	@Override
	protected void handleKeyUp(KeyUpEvent event)
	{
		int keyCode = event.getNativeKeyCode();

		// Left and right only move the caret and must not start a refresh.
		if (keyCode == KeyCodes.KEY_LEFT || keyCode == KeyCodes.KEY_RIGHT)
		{ // do nothing
		}
		else if (keyCode == KeyCodes.KEY_ESCAPE || keyCode == KeyCodes.KEY_ENTER || keyCode == KeyCodes.KEY_PAGEDOWN
				|| keyCode == KeyCodes.KEY_PAGEUP || keyCode == KeyCodes.KEY_UP || keyCode == KeyCodes.KEY_DOWN)
		{ //Avoid to set timer to do list refreshing while using navigation keys, enter or escape
			// Navigation, enter and escape go to the base key handling and never schedule a
			// refresh, so moving through the list does not rebuild it.
			KeyUpHandling(event);
			if (keyCode == KeyCodes.KEY_ESCAPE || keyCode == KeyCodes.KEY_ENTER)
			{
				searchField.setFocus(false);
			}
		}
		else
		{
			// Only the newest timer may fire; the previous one is cancelled so a burst of keys
			// gives one refresh.
			if (refreshTimer != null && refreshTimer.isRunning())
			{
				refreshTimer.cancel();
			}
			refreshTimer = new Timer()
			{
				@Override
				public void run()
				{
					// The filter is passed in lower case, so matches implementations receive lower
					// case text.
					update(searchField.getText().toLowerCase());
				}
			};
			refreshTimer.schedule(WAITING_TIME);
		}
	}

	@Override
	public void onKeyUp(KeyUpEvent event)
	{
		handleKeyUp(event);
	}

	@Override
	protected void update(String text)
	{
		// empty text clears the content first
		if (text == null || "".equals(text))
		{
			clearContent();
		}
		updateFilter(text);
	}

	// nothing to do here, the content is built by refreshContent
	@Override
	protected void setupFirstItem(ListItem<T> proto)
	{
	}

	// nothing to do here, the content is filtered by updateFilter
	@Override
	protected void makeFilteredList()
	{
	}

	@Override
	protected void showPopup()
	{
		if (enabled)
		{
			popupPanel.showRelative(panel);
			if (actItem == null)
				selectFirstElement();
			else
				selectActElement();
		}
	}

	protected String getSelectedItemEditText(ListItem<T> item)
	{
		return item.label;
	}

	@Override
	protected void onPanelFocus()
	{
		debugLogger.console("onPanelFocus called. fixedTitle=" + (fixedTitle == null ? "NULL" : fixedTitle) + " inDefaultTextMode=" + inDefaultTextMode + " lastFilter=" + lastFilter);
		if (!enabled)
			return;
		ListItem<T> actItem = getSelected();
		if (actItem != null)
		{
			searchField.setText(getSelectedItemEditText(actItem));
		}
		else
		{
			// Lazy first load: the content is fetched with an empty filter only the first time,
			// while lastFilter is still null.
			if (lastFilter == null)
			{
				lastFilter = "";
				refreshContent(lastFilter, false);
			}
			searchField.setText(lastFilter);
		}
		searchField.selectAll();
		showPopup();
	}

	@Override
	protected void onPanelClick()
	{
		debugLogger.console("onPanelClick called. fixedTitle=" + (fixedTitle == null ? "NULL" : fixedTitle) + " inDefaultTextMode=" + inDefaultTextMode + " lastFilter=" + lastFilter);
		// A click only opens the list when the popup is closed, by firing a synthetic focus event
		// through the focus path.
		if (!popupPanel.isAttached())
		{
			FocusEvent.fireNativeEvent(Document.get().createFocusEvent(), this);
		}
	}

	// narrows the already loaded list if the new filter extends the last one,
	// otherwise reloads the content with the new filter
	@Override
	protected void updateFilter(String filter)
	{
		// Narrowing is only valid when the new filter contains the last one and the cached list is
		// complete; e.g. going from "ab" to "abc" filters locally, but "ab" to "b" reloads.
		if (lastFilter != null && filter.contains(lastFilter) && !this.partialResult)
		{
			//Actual filter contains last filter, so we already have the result cached. just filter it.
			Iterator<SimpleEntry<String, ListItem<T>>> it = content.iterator();
			ListItem<T> tmpListItem;
			while (it.hasNext())
			{
				tmpListItem = it.next().getValue();
				T value = tmpListItem.value;
				// Entries with a null value, such as placeholder lines, and extra items always
				// survive narrowing.
				if (value != null && !this.matches(value, filter) && !this.extraItems.contains(value))
				{
					it.remove();
				}
			}

			resetPanelContent();
		}
		else
		{
			refreshContent(filter, false);
		}
		// Recorded after filtering so the next call compares against this filter.
		lastFilter = filter;

		popupPanel.showRelativeTo(panel);
	}

	public int getMaxSize()
	{
		return maxSize;
	}

	public void setMaxSize(int max)
	{
		this.maxSize = max;
	}

	public void initialize()
	{
		initialize("");
	}

	public void initialize(String text)
	{
		refreshContent(text, false);
	}

	public void initializeAndSet(String id)
	{
		initializeAndSet(id, false);
	}

	/**
	 * An empty or null id loads the unfiltered list; any other id is loaded and its exact match
	 * selected. lastFilter is set to id in both cases.
	 */
	public void initializeAndSet(String id, boolean addExactMatchToSelectList)
	{
		if (id == null || "".equals(id))
		{
			initialize();
		}
		else
		{
			refreshContent(id, true, addExactMatchToSelectList);
		}
		lastFilter = id;
	}

	/**
	 * Intended to be called from refreshContent implementations; does nothing unless
	 * selectExactMatch is set and getExactMatch finds a value.
	 */
	protected void handleSelectExactMatch(String id, boolean selectExactMatch, boolean addExactMatchToSelectList)
	{
		if (selectExactMatch)
		{
			T value = getExactMatch(id);
			if (value != null)
			{
				// The exact match is selected without firing change events.
				setValue(value, false);
				if (addExactMatchToSelectList)
				{
					setDefaultValue(value);
				}
			}
		}
	}

	public void setIgnoreItems(Set<T> ignoreItems)
	{
		setIgnoreItems(ignoreItems, true);
	}

	public void setIgnoreItems(Set<T> ignoreItems, boolean refresh)
	{
		// The given set is stored as is, so later changes by the caller affect filtering too.
		this.ignoreItems = ignoreItems;
		//Need to refresh the list upon changing the ignored list if asked, here, after changing it, asap
		if (refresh)
			refreshContent(lastFilter, false);
	}

	public Set<T> getIgnoreItems()
	{
		return this.ignoreItems;
	}

	public void addIgnoreItem(T ti)
	{
		addIgnoreItem(ti, true);
	}

	public void addIgnoreItem(T ti, boolean refresh)
	{
		this.ignoreItems.add(ti);
		//Need to refresh the list upon changing the ignored list if asked, here, after changing it, asap
		if (refresh)
			refreshContent(lastFilter, false);
	}

	public void removeIgnoreItem(T ti)
	{
		removeIgnoreItem(ti, true);
	}

	public void removeIgnoreItem(T ti, boolean refresh)
	{
		this.ignoreItems.remove(ti);
		//Need to refresh the list upon changing the ignored list if asked, here, after changing it, asap
		if (refresh)
			refreshContent(lastFilter, false);
	}

	public void setExtraItems(Set<T> extraItems)
	{
		setExtraItems(extraItems, true);
	}

	public void setExtraItems(Set<T> extraItems, boolean refresh)
	{
		this.extraItems = extraItems;
		//Need to refresh the list upon changing the extra items if asked, here, after changing it, asap
		if (refresh)
			refreshContent(lastFilter, false);
	}

	public Set<T> getExtraItems()
	{
		return this.extraItems;
	}

	public void addExtraItem(T ti)
	{
		addExtraItem(ti, true);
	}

	public void addExtraItem(T ti, boolean refresh)
	{
		this.extraItems.add(ti);
		//Need to refresh the list upon changing the extra items if asked, here, after changing it, asap
		if (refresh)
			refreshContent(lastFilter, false);
	}

	public void removeExtraItem(T ti)
	{
		removeExtraItem(ti, true);
	}

	public void removeExtraItem(T ti, boolean refresh)
	{
		this.extraItems.remove(ti);
		//Need to refresh the list upon changing the extra items if asked, here, after changing it, asap
		if (refresh)
			refreshContent(lastFilter, false);
	}

	@Override
	public void setDefaultValue(T newDefault)
	{
		// The default is made an extra item first so narrowing never drops it from the list.
		addExtraItem(newDefault, false);		// added without refresh, the default value keeps it in the list
		super.setDefaultValue(newDefault);
	}
}
