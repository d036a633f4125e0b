/*
 * A drop-down whose header is an editable text box: typing narrows the popup list to entries whose
 * label contains the typed text, and leaving the box restores a fixed title, the selected label, a
 * default value's label or a default text. Key-ups on the box first pass navigation keys to the
 * superclass handling and then re-filter on the lowercased text. filteredList and lastFilter keep
 * the previous filter result between keystrokes, so a longer query only narrows what is already
 * shown. init() runs after the superclass constructor and uses searchField, so searchField must
 * exist by then; makeContents creates it.
 */
package com.calretro.pacs.modules.gwt.nyui.client.dropdown;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchableDropDown<T> extends DropDown<T> implements KeyUpHandler
{
	private static final DebugLogEnum debugLogger = DebugLogEnum.SearchableDropDown;

	protected TextBox searchField;
	protected boolean enabled = true;
	/**
	 * Labels shown in the popup for the current filter; updateFilter narrows this list in place or
	 * rebuilds it.
	 */
	protected List<Label> filteredList = new ArrayList<Label>();
	/**
	 * The filter last applied by updateFilter; the next query is compared with it to decide
	 * between narrowing and rebuilding.
	 */
	protected String lastFilter = "";
	/**
	 * True while the box shows defaultText as a placeholder; setInDefaultTextMode keeps the
	 * "empty" style in step with it.
	 */
	protected boolean inDefaultTextMode = false;
	protected String defaultText = null;
	protected T defaultValue = null;

	/* ###########################INIT AND ABSTRACT METHODS############################ */

	/**
	 * Creates the label under which the given value is listed in this drop down.
	 */
	protected abstract String createLabel(T value);

	/**
	 * A width of -1 means no fixed width, since makeContents only sets a width when it is not -1.
	 */
	public SearchableDropDown()
	{
		super(null, -1);
		init();
	}

	public SearchableDropDown(String fixedTitle)
	{
		super(fixedTitle, -1);
		init();
	}

	public SearchableDropDown(String fixedTitle, boolean dropArrowVisible)
	{
		super(fixedTitle, dropArrowVisible);
		init();
	}

	private void init()
	{
		searchField.addMouseUpHandler(new MouseUpHandler()
		{
			@Override
			public void onMouseUp(MouseUpEvent event)
			{
				// A field that is already empty at mouse-up needs no re-filter.
				if ("".equals(searchField.getValue()))
					return;

				// re-filter once the click has cleared the field
				Timer t = new Timer()
				{
					@Override
					public void run()
					{
						if ("".equals(searchField.getValue()))
						{
							// An empty filter makes update restore the unfiltered panel instead of
							// filtering.
							update(searchField.getText().toLowerCase());
						}
					}
				};
				// The 1 ms delay runs the check after the browser has finished handling the
				// mouse-up.
				t.schedule(1);
			}
		});
	}

	/* ###########################INTERFACE METHODS############################ */

	@Override
	public void setEnabled(boolean enabled, String title)
	{
		// onPanelFocus and showPopup both check enabled and return early, so a disabled drop-down
		// does not open through them.
		super.setEnabled(enabled, title);
		searchField.setEnabled(enabled);
		this.enabled = enabled;
	}

	/**
	 * Picks what the box shows, in priority order: fixed title, selected label, default value's
	 * label, default text, else empty. For example, with no fixed title and no selection, a
	 * default value whose createLabel result is a key in content becomes selected and its label is
	 * shown.
	 */
	public void resetSearchFieldText()
	{
		if (fixedTitle != null)
		{
			debugLogger.console("fixedTitle -> set text to \"" + fixedTitle + "\"");
			searchField.setText(fixedTitle);
			searchField.addStyleName("empty");
			lastFilter = null;
		}
		else if (getSelected() != null)
		{
			setActualLabel(getSelected().label);
		}
		else if (defaultValue != null)
		{
			String defaultLabel = createLabel(defaultValue);
			// content is keyed by label, so the default value is looked up through createLabel; a
			// label that differs from the key means it is not found.
			ListItem<T> item = content.get(defaultLabel);
			if (item == null)
			{
				Debug.error("resetSearchFieldText: default value was not found in content so it cannot be selected! ");
			}
			else
			{
				setSelectedByValue(defaultValue, false);
				debugLogger.console("fall back to default value -> set text to \"" + getSelected().label + "\"");
				setActualLabel(getSelected().label);
			}
		}
		else if (defaultText != null)
		{
			setInDefaultTextMode(true);
			searchField.setText(defaultText);
			lastFilter = null;
		}
		else
		{
			searchField.setText("");
			searchField.addStyleName("empty");
			lastFilter = null;
		}
	}

	/* ###########################USABILITY# METHODS############################ */

	protected void makeSearchField()
	{
		searchField = new TextBox();
		searchField.addKeyUpHandler(this);
		// While the popup is open, blur is ignored, so moving into the list keeps the typed query
		// in the box.
		searchField.addBlurHandler(new BlurHandler()
		{
			@Override
			public void onBlur(BlurEvent event)
			{
				if ((popupPanel.isAttached()) && (popupPanel.isShowing()))
				{
					return;
				}
				resetSearchFieldText();
			}
		});
	}

	/**
	 * Only Escape, Enter, Page Up, Page Down and the up and down arrows reach KeyUpHandling; any
	 * other key counts as typing.
	 */
	protected void handleKeyUp(KeyUpEvent event)
	{
		int code = event.getNativeKeyCode();
		if ((code != KeyCodes.KEY_ESCAPE) && (code != KeyCodes.KEY_ENTER) && (code != KeyCodes.KEY_PAGEDOWN)
				&& (code != KeyCodes.KEY_PAGEUP) && (code != KeyCodes.KEY_UP) && (code != KeyCodes.KEY_DOWN))
		{
			return;
		}
		KeyUpHandling(event);
	}

	@Override
	public void onKeyUp(KeyUpEvent event)
	{
		handleKeyUp(event);
		// This runs after key handling for every key, so navigation keys also re-filter with the
		// current text.
		update(searchField.getText().toLowerCase());
	}

	/**
	 * Non-empty text filters the list, while null or empty restores the full content; in both
	 * cases the first visible element is then selected.
	 */
	protected void update(String filterText)
	{
		if ((filterText != null) && (!"".equals(filterText)))
		{
			updateFilter(filterText);
		}
		else
		{
			resetPanelContent();
		}

		selectFirstElement();
	}

	protected void resetFilteredList()
	{
		debugLogger.console("resetFilteredList called");
		filteredList = new ArrayList<Label>();
	}

	/**
	 * If the new query contains the previous one, any label that contains the new query also
	 * contains the old one, so only the current filteredList needs checking. For example, after
	 * "ab" leaves [Abc, Cab], typing "abc" drops Cab without scanning content. Otherwise the list
	 * is rebuilt from all of content.
	 */
	protected void updateFilter(String s)
	{
		if (s.contains(lastFilter))
		{
			int i = 0;
			while (i < filteredList.size())
			{
				if (!filteredList.get(i).getText().toLowerCase().contains(s))
				{
					// The index is not advanced here because the next item has shifted into
					// position i.
					filteredList.remove(i);
					continue;
				}
				i++;
			}
		}
		else
		{
			filteredList.clear();
			for (int i = 0; i < content.size(); i++)
			{
				if (content.getValues().get(i).visualItem.getText().toLowerCase().contains(s))
				{
					filteredList.add(content.getValues().get(i).visualItem);
				}
			}
		}

		// The panel is rebuilt from filteredList, and the popup is reopened under the header so it
		// shows after typing even if it was closed.
		contentPanel.clear();
		for (int i = 0; i < filteredList.size(); i++)
		{
			contentPanel.add(filteredList.get(i));
		}
		lastFilter = s;

		popupPanel.showRelativeTo(panel);
	}

	/**
	 * Resets to the whole content with an empty lastFilter, so the next query narrows from the
	 * full list.
	 */
	protected void makeFilteredList()
	{
		filteredList.clear();
		lastFilter = "";
		for (int i = 0; i < content.size(); i++)
		{
			filteredList.add(content.getValues().get(i).visualItem);
		}
	}

	@Override
	protected void setupFirstItem(ListItem<T> listItem)
	{
		setActualLabel(listItem.label);
	}

	@Override
	protected void makeContents(String fixedTitle, int fixedWidth, boolean dropArrowVisible)
	{
		// Creates every widget this class and the superclass fields use; searchField is made
		// before any of its text or styles are set.
		Resources.INSTANCE.cssDropDown().ensureInjected();

		actLabel = new Label();
		this.fixedTitle = fixedTitle;
		panel = new FlowPanel();
		if (-1 != fixedWidth)
		{
			panel.setWidth(fixedWidth + "px");
		}
		content = new KeyValueList<String, ListItem<T>>();
		popupPanel = new PopupPanelSmart(true);
		contentPanel = new FlowPanel();
		contentScrollPanel = new ScrollPanel(contentPanel);

		makeSearchField();

		panel.setStyleName("DropDown");
		popupPanel.setStyleName("DropDownPopup PopupShadow");
		if (fixedTitle != null)
		{
			searchField.setText(fixedTitle);
		}
		else if (defaultText != null)
		{
			setInDefaultTextMode(true);
			searchField.setText(defaultText);
		}
		searchField.setStyleName("Actual");
		searchField.addStyleName("empty");
		searchField.addStyleName("TextInput");
		if (-1 != fixedWidth)
		{
			// For example, a fixedWidth of 200 with the arrow gives a text max width of 200 - 7 -
			// 28 = 165 px, leaving room for the arrow.
			int actualMaxWidth = fixedWidth - 7;
			if (dropArrowVisible)
			{
				actualMaxWidth -= 28;
			}
			searchField.getElement().getStyle().setProperty("maxWidth", actualMaxWidth + "px");
		}
		popupPanel.setAutoHideEnabled(true);
		// Clicks on the header do not auto-hide the popup, which leaves onPanelClick to toggle it
		// itself.
		popupPanel.addAutoHidePartner(panel.getElement());

		panel.add(searchField);
		if (dropArrowVisible)
		{
			dropArrow = new CssImage(ImageButtonType.FILTER_DOWN.toString());
			panel.add(dropArrow);
		}

		contentScrollPanel.addDomHandler(new KeyDownHandler()
		{
			@Override
			public void onKeyDown(final KeyDownEvent event)
			{
				event.preventDefault(); // Prevent unnecessary scroll
			}
		}, KeyDownEvent.getType());

		panel.addDomHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				onPanelClick();
			}
		}, ClickEvent.getType());

		addFocusHandler(new FocusHandler()
		{
			@Override
			public void onFocus(FocusEvent event)
			{
				onPanelFocus();
			}
		});

		popupPanel.addCloseHandler(new CloseHandler<PopupPanel>()
		{
			@Override
			public void onClose(CloseEvent<PopupPanel> event)
			{
				onPanelClose();
			}
		});

		popupPanel.addAttachHandler(new AttachEvent.Handler()
		{
			@Override
			public void onAttachOrDetach(AttachEvent event)
			{
				// On both attach and detach, the current item is scrolled into view if there is
				// one.
				if (actItem == null)
					return;
				try
				{
					actItem.visualItem.getElement().scrollIntoView();
				}
				catch (Exception e)
				{
					// scrolling is best effort only
				}
			}
		});

		// Focus landing on the list area is sent back to the search field, and key-ups there reach
		// navigation handling without re-filtering.
		focusPanel = new FocusPanel();
		focusPanel.setStyleName("Focus");
		focusPanel.addFocusHandler(new FocusHandler()
		{
			@Override
			public void onFocus(FocusEvent event)
			{
				searchField.setFocus(true);
			}
		});
		focusPanel.addKeyUpHandler(new KeyUpHandler()
		{
			@Override
			public void onKeyUp(KeyUpEvent event)
			{
				handleKeyUp(event);
			}
		});
		focusPanel.add(contentScrollPanel);
		popupPanel.add(focusPanel);

		enabled = true;

		initWidget(panel);
	}

	/**
	 * Restores the header the way the first two cases of resetSearchFieldText do, then hides the
	 * popup.
	 */
	protected void onPanelBlur()
	{
		if (fixedTitle != null)
		{
			debugLogger.console("fixedTitle=" + fixedTitle);
			searchField.setText(fixedTitle);
			searchField.addStyleName("empty");
		}
		else if (getSelected() != null)
		{
			debugLogger.console("write back text to label value " + getSelected().label);
			setActualLabel(getSelected().label);
		}
		debugLogger.console("hide popup");
		hidePopup();
	}

	/**
	 * Opening clears the query and restores the full list, so the user starts from every entry.
	 */
	protected void onPanelFocus()
	{
		if (!enabled)
			return;

		searchField.setText("");
		makeFilteredList();
		resetPanelContent();
		showPopup();
	}

	/**
	 * Acts as a toggle: an attached popup is hidden and the box unfocused; otherwise a synthetic
	 * focus event runs onPanelFocus, which opens the popup.
	 */
	protected void onPanelClick()
	{
		debugLogger.console("onPanelClick called");
		if (popupPanel.isAttached())
		{
			if (fixedTitle != null)
			{
				debugLogger.console("popupPanel.isAttached() -> set text to fixedTitle " + fixedTitle);
				searchField.setText(fixedTitle);
			}
			hidePopup();
			searchField.setFocus(false);
		}
		else
		{
			resetFilteredList();
			FocusEvent.fireNativeEvent(Document.get().createFocusEvent(), this);
		}
	}

	protected void onPanelClose()
	{
		// After the popup closes, the selected label replaces any partial query; a fixed title is
		// left as it is.
		if ((fixedTitle == null) && (getSelected() != null))
		{
			setActualLabel(getSelected().label);
		}
	}

	@Override
	protected void setActualLabel(String text)
	{
		searchField.setText(text);
		// Null, blank or fixed-title text gets the "empty" style, so it is styled as a
		// placeholder.
		if ((text == null) || ("".equals(text.trim())) || ((fixedTitle != null) && (fixedTitle.equals(text))))
		{
			searchField.addStyleName("empty");
		}
		else
		{
			searchField.removeStyleName("empty");
		}
	}

	@Override
	protected void showPopup()
	{
		// There is nothing to open when disabled, or when both content and the panel are empty.
		if ((!enabled) || ((content.isEmpty()) && (contentPanel.getWidgetCount() == 0)))
		{
			return;
		}
		else
		{
			popupPanel.showRelative(panel);
			if (actItem == null)
			{
				selectFirstElement();
			}
			else
			{
				selectActElement();
			}
		}
	}

	@Override
	protected void selectRow()
	{
		// Finds the panel row whose element is selectedRow and selects by its label text, so
		// labels act as keys; the popup is hidden whether or not a row matches.
		for (int i = 0; i < contentPanel.getWidgetCount(); i++)
		{
			if (contentPanel.getWidget(i).getElement().equals(selectedRow))
			{
				String label = ((Label) contentPanel.getWidget(i)).getText();
				setSelected(label);
				hidePopup();
				return;
			}
		}
		Debug.console("ERROR couldn't find selected dropdown element");
		hidePopup();
	}

	/* ###########################DEFAULT TEXT METHODS############################ */

	public boolean isInDefaultTextMode()
	{
		return inDefaultTextMode;
	}

	public void setInDefaultTextMode(boolean inDefaultTextMode)
	{
		if (inDefaultTextMode)
		{
			searchField.addStyleName("empty");
		}
		else
		{
			searchField.removeStyleName("empty");
		}
		this.inDefaultTextMode = inDefaultTextMode;
	}

	public String getDefaultText()
	{
		return defaultText;
	}

	/**
	 * Applies at once through resetSearchFieldText, which shows the text only when no fixed title,
	 * selection or default value takes precedence.
	 */
	public void setDefaultText(String defaultText)
	{
		this.defaultText = defaultText;
		resetSearchFieldText();
	}

	public void removeDefaultText()
	{
		setDefaultText(null);
	}

	public T getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Unlike setDefaultText, this does not refresh the box; the value takes effect at the next
	 * reset.
	 */
	public void setDefaultValue(T defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public void removeDefaultValue()
	{
		this.defaultValue = null;
	}

}
