/*
 * Builds a dropdown that shows the selected item's icon and label with a drop arrow, and lists
 * image rows in an auto-hiding popup. makeContents creates the widgets and links them through
 * synthetic events: a panel click fires a focus event that opens the popup, and closing the popup
 * fires a blur event. add puts each row into contentPanel and into the items map keyed by label.
 * setSelected looks up that map and fires value-change and change events when the selection
 * changes. The Hover style and selectedRow together track the highlighted row.
 */
package com.calretro.pacs.modules.gwt.nyui.client.dropdown;

import com.calretro.pacs.modules.gwt.nyui.client.Enableable;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

public class ImageContentDropdown<T> extends Composite implements HasValueChangeHandlers<T>, HasChangeHandlers,
		HasFocusHandlers, HasBlurHandlers, Enableable
{
	protected static final String STYLE_NAME_DROPDOWN = "DropDown";
	protected static final String STYLE_NAME_IMAGEDROPDOWN = "ImageDropdown";
	protected static final String STYLE_NAME_DROPDOWNPOPUP_POPUPSHADOW = "DropDownPopup PopupShadow";
	protected static final String STYLE_NAME_IMAGEDROPDOWNPOPUP = "ImageDropdownPopup";
	protected static final String STYLE_NAME_EMPTY_LINE = "EmptyLine";
	protected static final String STYLE_NAME_SUBTITLE = "SubTitle";
	protected static final String STYLE_NAME_HOVER = "Hover";
	protected static final String STYLE_NAME_DISABLED = "disabled";
	protected static final String STYLE_NAME_ITEM = "Item";
	protected static final String STYLE_NAME_HIDDEN = "hidden";
	protected static final String STYLE_NAME_DISPLAY_ITEM = "DisplayItem";
	/**
	 * Width in percent for the main panel and the selected label, so it becomes "99%".
	 */
	protected static final int PANEL_WIDTH = 99;

	public class ListItem
	{
		public String label;
		public Label visualItem;
		public ImageButtonType imageButtonType;
		public T value;
	}

	/**
	 * One entry of the items map; visualItem is its row in the popup, and value is what getValue
	 * returns once the entry is selected.
	 */
	public class ImageDropdownItem
	{
		public String label;
		public FlowPanel visualItem;
		public T value;
	}

	/**
	 * Keyed by label, so adding a second item with the same label replaces the map entry while the
	 * earlier row stays in contentPanel.
	 */
	protected Map<String, ImageDropdownItem> items;
	/**
	 * Kept so the mouse-over handler can remove Hover from the previous row before it marks the
	 * new one.
	 */
	protected Element selectedRow; // this is the item that is under the mouse

	public ImageContentDropdown(ImageButtonType itype)
	{
		this(itype, null);
	}

	public ImageContentDropdown(ImageButtonType itype, String label)
	{
		this(itype, label, null);
	}

	public ImageContentDropdown(ImageButtonType itype, String defaultLabel, T defaultValue)
	{
		makeContents(itype, defaultLabel, defaultValue);
	}

	protected void makeContents(ImageButtonType itype, String label, T value)
	{
		// Injects the dropdown stylesheet so the style names set below have rules behind them.
		Resources.INSTANCE.cssDropDown().ensureInjected();

		//create the main clickable element.
		panel = new FlowPanel();
		panel.setStyleName(STYLE_NAME_DROPDOWN);
		panel.addStyleName(STYLE_NAME_IMAGEDROPDOWN);
		panel.setWidth(PANEL_WIDTH + "%");

		if (itype != null)
		{
			selectedImage = new ImageButton(itype, null);
			panel.add(selectedImage);
		}


		if (label != null)
		{
			selectedLabel = new Label(label);
			selectedLabel.setWidth(PANEL_WIDTH + "%");
			panel.add(selectedLabel);
		}


		//create the drop arrow
		dropArrow = new ImageButton(ImageButtonType.FILTER_DOWN, null);
		panel.add(dropArrow);


		//create the popup
		popupPanel = new PopupPanelSmart(true);
		popupPanel.setStyleName(STYLE_NAME_DROPDOWNPOPUP_POPUPSHADOW);
		popupPanel.addStyleName(STYLE_NAME_IMAGEDROPDOWNPOPUP);
		popupPanel.setAutoHideEnabled(true);
		// Clicks on the panel are not treated as outside clicks, so auto-hide does not close the
		// popup before the panel's own click handler toggles it.
		popupPanel.addAutoHidePartner(panel.getElement());

		popupPanel.addStyleName(STYLE_NAME_DISPLAY_ITEM);

		contentPanel = new FlowPanel();
		popupPanel.add(contentPanel);


		//custom onfocus
		addFocusHandler(new FocusHandler()
		{
			@Override
			public void onFocus(FocusEvent event)
			{
				showPopup();
			}
		});

		//custom onblur
		addBlurHandler(new BlurHandler()
		{
			@Override
			public void onBlur(BlurEvent event)
			{
				hidePopup();
			}
		});

		//custom onClick
		panel.addDomHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				if (popupPanel.isAttached())
				{
					hidePopup();
				}
				else
				{
					FocusEvent.fireNativeEvent(Document.get().createFocusEvent(), ImageContentDropdown.this);
				}
				// Stops the click from also reaching ancestor widgets.
				event.stopPropagation();
			}
		}, ClickEvent.getType());


		popupPanel.addAttachHandler(new AttachEvent.Handler()
		{
			@Override
			public void onAttachOrDetach(AttachEvent event)
			{
				// Runs on both attach and detach; any failure while scrolling the selected row
				// into view is swallowed.
				if (actItem == null) return;
				try
				{
					actItem.visualItem.getElement().scrollIntoView();
				}
				catch(Exception e) {}
			}
		});

		popupPanel.addCloseHandler(new CloseHandler<PopupPanel>()
		{
			@Override
			public void onClose(CloseEvent<PopupPanel> event)
			{
				// Fires on every close, including auto-hide, so blur listeners hear about it
				// however the popup was dismissed.
				BlurEvent.fireNativeEvent(Document.get().createBlurEvent(), ImageContentDropdown.this);
			}
		});

		initWidget(panel);
		// Must exist before the add call below, which stores into it.
		items = new HashMap<String, ImageDropdownItem>();

		// The first item becomes actItem because actItem is still null; passing false below means
		// construction fires no change events.
		add(itype, label, value);
		setSelected(itype, label, false);

		// Set enable to default
		setEnabled(true, label);

	}

	/**
	 * Spacer and header rows are marked by EmptyLine or SubTitle; the check is a substring match
	 * on the whole style string.
	 */
	boolean isSelectableLine(Widget w)
	{
		if (w == null) return false;
		String s = w.getStyleName();
		return (!s.contains(STYLE_NAME_EMPTY_LINE) && !s.contains(STYLE_NAME_SUBTITLE));
	}

	// if the popup is inited it goes to the first element
	protected void selectFirstElement()
	{
		// Gives Hover to the first selectable row and clears it from the rest; for rows [SubTitle,
		// Item A, Item B], Item A at index 1 is marked.
		if (contentPanel.getWidgetCount() == 0) return;
		int i;
		int first = -1;
		// first one needs to be Hover
		for (i = 0; i < contentPanel.getWidgetCount(); i++)
		{
			if (first == -1 && isSelectableLine(contentPanel.getWidget(i)))
			{
				contentPanel.getWidget(i).addStyleName(STYLE_NAME_HOVER);
				first = i;
			}
			else
			// but others shouldn't be
			{
				contentPanel.getWidget(i).removeStyleName(STYLE_NAME_HOVER);
			}
		}
		selectedRow = contentPanel.getWidget(first).getElement();
	}

	// If clicking the DropDownRow set Hover class only that
	protected void selectActElement()
	{
		// Callers reach this only when actItem is non-null, because showPopup picks
		// selectFirstElement otherwise.
		if (contentPanel.getWidgetCount() == 0) return;
		// everyone shouldn't be Hover
		for (int i = 0; i < contentPanel.getWidgetCount(); i++)
			contentPanel.getWidget(i).removeStyleName(STYLE_NAME_HOVER);

		// only the actItem visualItem has hover class
		actItem.visualItem.addStyleName(STYLE_NAME_HOVER);

		selectedRow = actItem.visualItem.getElement();
	}

	protected void hidePopup()
	{
		popupPanel.hide();
	}

	protected void showPopup()
	{
		// The popup opens only when the widget is enabled and has at least one row.
		if (enabled && contentPanel.getWidgetCount() != 0)
		{
			//position the popup under the text-box and show it
			popupPanel.showRelative(panel);

			//Select the actual element in the popup list. (Selected element has Hover class)
			if (actItem == null)
				selectFirstElement();
			else
				selectActElement();
		}
	}

	protected Label actLabel;
	protected ImageDropdownItem actItem = null;
	protected boolean enabled = false;

	protected FlowPanel panel;
	protected PopupPanelSmart popupPanel;
	protected ScrollPanel contentScrollPanel;
	protected FlowPanel contentPanel;
	protected ImageButton selectedImage;
	protected ImageButton dropArrow;
	protected Label selectedLabel;

	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public void setEnabled(boolean enable, String tooltip)
	{
		enabled = enable;
		if (!enabled) addStyleName(STYLE_NAME_DISABLED); else removeStyleName(STYLE_NAME_DISABLED);
		dropArrow.setVisible(enable);
		setTitle(tooltip);
	}

	public void setSelected(ImageButtonType imageType, String label)
	{
		setSelected(imageType, label, true);
	}

	/**
	 * The item is found by label, but the icon shown is the imageType argument. Events fire only
	 * if fireChangeEvent is true and the found item differs from the previous one, compared with
	 * equals. A null or unknown label clears the selection and fires a null value, but only if
	 * something was selected before; the displayed image and label are left as they were.
	 */
	public void setSelected(ImageButtonType imageType, String label, boolean fireChangeEvent)
	{
		ImageDropdownItem oldSelected = actItem;
		if (label != null && items.containsKey(label))
		{
			actItem = items.get(label);
			selectedImage.setIcon(imageType);
			selectedLabel.setText(label);
			if (fireChangeEvent && !actItem.equals(oldSelected))
			{
				ValueChangeEvent.fire(this, actItem.value);
				ChangeEvent.fireNativeEvent(Document.get().createChangeEvent(), this);
			}
		}
		else
		{
			actItem = null;
			if (fireChangeEvent && oldSelected != null)
			{
				ValueChangeEvent.fire(this, null);
				ChangeEvent.fireNativeEvent(Document.get().createChangeEvent(), this);
			}
		}
	}

	/**
	 * The row's click handler selects it by this image and label, hides the popup and fires blur.
	 * The first item added while nothing is selected becomes actItem without firing events.
	 */
	public void add(ImageButtonType image, String label, T value)
	{
		ImageButton ib = new ImageButton(image, null);

		FlowPanel visualItem = new FlowPanel();
		visualItem.setStyleName(STYLE_NAME_ITEM);
		visualItem.add(ib);

		ImageDropdownItem item = new ImageDropdownItem();
		item.value = value;
		item.visualItem = visualItem;
		item.label = label;

		contentPanel.add(visualItem);

		ClickHandler ch = new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				setSelected(image, label);
				popupPanel.hide();
				BlurEvent.fireNativeEvent(Document.get().createBlurEvent(), ImageContentDropdown.this);
			}
		};

		MouseOverHandler moh = new MouseOverHandler()
		{
			@Override
			public void onMouseOver(MouseOverEvent event)
			{
				if (selectedRow != null) selectedRow.removeClassName(STYLE_NAME_HOVER);
				// The source is the row panel the handler was added to with addDomHandler.
				Widget w = (Widget) event.getSource();
				if (w != null)
				{
					w.addStyleName(STYLE_NAME_HOVER);
					selectedRow = w.getElement();
				}
			}
		};

		if (label != null)
		{
			Label labelWidget = new Label(label);
			visualItem.add(labelWidget);
		}
		visualItem.addDomHandler(ch, ClickEvent.getType());
		visualItem.addDomHandler(moh, MouseOverEvent.getType());

		if (actItem == null)
		{
			actItem = item;
		}
		items.put(label, item);
	}

	public ImageDropdownItem getSelected()
	{
		return actItem;
	}

	/**
	 * Empties the panel, the popup and the rows and hides the panel with the hidden style; the
	 * items map keeps its entries, so setSelected can still find old labels.
	 */
	public void clear()
	{
		panel.clear();
		popupPanel.clear();
		contentPanel.clear();
		actItem = null;
		panel.addStyleName(STYLE_NAME_HIDDEN);
	}

	//## Value methods ##

	public T getValue()
	{
		// Returns null when nothing is selected, for example after clear or after setSelected with
		// an unknown label.
		ImageDropdownItem selected = getSelected();
		if (selected == null) return null;
		return getSelected().value;
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler)
	{
		// Handlers added here run for events fired with this widget as source, like the blur,
		// focus and change events fired above.
		return addHandler(handler, BlurEvent.getType());
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler)
	{
		return addHandler(handler, FocusEvent.getType());
	}

	@Override
	public HandlerRegistration addChangeHandler(ChangeHandler handler)
	{
		return addHandler(handler, ChangeEvent.getType());
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<T> handler)
	{
		return addHandler(handler, ValueChangeEvent.getType());
	}
}
