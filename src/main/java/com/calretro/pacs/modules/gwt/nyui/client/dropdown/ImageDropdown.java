/*
 * A dropdown widget that shows the selected image button and a drop arrow, and opens a
 * PopupPanelSmart with one row per added ImageButtonType, each row an icon plus an optional text
 * label. A click on the widget fires a synthetic focus event, and the focus handler opens the
 * popup. Closing the popup, including auto-hide, fires a synthetic blur event. Clicking a row
 * calls setSelected, which updates the shared actItem and the shown icon. Value-change and native
 * change events fire only when the selection actually changes.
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
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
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

public class ImageDropdown extends Composite implements HasValueChangeHandlers<ImageButtonType>, HasFocusHandlers, HasBlurHandlers, Enableable {

	protected static final String STYLE_NAME_DROPDOWN = "DropDown";
	protected static final String STYLE_NAME_IMAGEDROPDOWN = "ImageDropdown";
	protected static final String STYLE_NAME_DROPDOWNPOPUP_POPUPSHADOW = "DropDownPopup PopupShadow";
	protected static final String STYLE_NAME_IMAGEDROPDOWNPOPUP = "ImageDropdownPopup";
	protected static final String STYLE_NAME_HOVER = "Hover";
	protected static final String STYLE_NAME_DISABLED = "disabled";
	protected static final String STYLE_NAME_ITEM = "Item";

	/**
	 * Keyed by value; adding the same type twice replaces the map entry, but both rows stay in
	 * contentPanel.
	 */
	protected Map<ImageButtonType, ImageDropdownItem> items;
	public class ImageDropdownItem {
		public String label;
		public FlowPanel visualItem;
		public ImageButtonType value;
	}

	/**
	 * Row element that carries the Hover class; mouse-over moves it, and showPopup resets it to
	 * the first or current row.
	 */
	protected Element selectedRow;
	/**
	 * Becomes null only when setSelected gets a null type or a type not in items.
	 */
	protected ImageDropdownItem actItem = null;
	/**
	 * Starts false until makeContents ends with setEnabled(true); while false, showPopup does
	 * nothing.
	 */
	protected boolean enabled = false;

	protected FlowPanel panel;
	protected PopupPanelSmart popupPanel;
	protected ScrollPanel contentScrollPanel;
	protected FlowPanel contentPanel;

	protected ImageButton selectedImage;
	protected ImageButton dropArrow;
	
	public ImageDropdown(ImageButtonType defaultItem, String label, String iconHint) {
		makeContents(defaultItem, label, iconHint);
	}

	/**
	 * contentPanel and items must exist before add() runs at the end, because add() puts the row
	 * into contentPanel and the item into the map. setSelected(defaultItem, false) then sets the
	 * icon without firing any events.
	 */
	protected void makeContents(ImageButtonType defaultItem, String label, String iconHint) {
		Resources.INSTANCE.cssDropDown().ensureInjected();

		this.panel = new FlowPanel();
		panel.setStyleName(STYLE_NAME_DROPDOWN);
		panel.addStyleName(STYLE_NAME_IMAGEDROPDOWN);

		selectedImage = new ImageButton(defaultItem, iconHint);
		panel.add(selectedImage);

		dropArrow = new ImageButton(ImageButtonType.FILTER_DOWN, null);
		panel.add(dropArrow);

		this.popupPanel = new PopupPanelSmart(true);
		popupPanel.setStyleName(STYLE_NAME_DROPDOWNPOPUP_POPUPSHADOW);
		popupPanel.addStyleName(STYLE_NAME_IMAGEDROPDOWNPOPUP);
		popupPanel.setAutoHideEnabled(true);
		// Clicks on the widget itself don't auto-hide the popup, so the click handler below alone
		// decides whether to toggle.
		popupPanel.addAutoHidePartner(panel.getElement());

		this.contentPanel = new FlowPanel();
		popupPanel.add(contentPanel);

		// Add a handler to show our popup on focus and click events.
		addFocusHandler(new FocusHandler() {
			public void onFocus(FocusEvent event) {
				showPopup();
			}
		});
		addBlurHandler(new BlurHandler() {
			public void onBlur(BlurEvent event) {
				hidePopup();
			}
		});

		panel.addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Toggles the popup: if it is attached it is hidden, otherwise a focus event is
				// fired on this widget and the focus handler calls showPopup. stopPropagation
				// keeps the click from reaching ancestor widgets.
				if (popupPanel.isAttached()) {
					hidePopup();
				} else {
					FocusEvent.fireNativeEvent(Document.get().createFocusEvent(), ImageDropdown.this);
				}
				event.stopPropagation();
			}
		}, ClickEvent.getType());

		// Runs on both attach and detach and scrolls the current row into view; any exception is
		// swallowed.
		this.popupPanel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {

				if (actItem == null) {
					return;
				}
				try {
					actItem.visualItem.getElement().scrollIntoView();
				} catch (Exception e) {
					// scrolling is best effort only
				}

			}
		});

		// Turns every popup close into a blur event on this widget, so callers' blur handlers see
		// it; the internal blur handler then calls hidePopup on an already closing popup.
		this.popupPanel.addCloseHandler(new CloseHandler<PopupPanel>() {
			public void onClose(CloseEvent<PopupPanel> event) {
				BlurEvent.fireNativeEvent(Document.get().createBlurEvent(), ImageDropdown.this);
			}

		});

		initWidget(this.panel);
		items = new HashMap<>();
		add(defaultItem, label, iconHint);
		setSelected(defaultItem, false);

		this.setEnabled(true);
	}

	/**
	 * Any non-null widget counts as a selectable row.
	 */
	boolean isSelectableLine(Widget w) {
		if (w == null)
			return false;
		return true;
	}

	/**
	 * Stores the element of the first selectable row as selectedRow; an empty panel leaves
	 * selectedRow unchanged.
	 */
	protected void selectFirstElement() {

		if (contentPanel.getWidgetCount() == 0) {
			return;
		}

		int first = -1;

		for (int i = 0; i < contentPanel.getWidgetCount(); i++) {
			if (first == -1) {
				if (isSelectableLine(contentPanel.getWidget(i))) {
					first = i;
				}
			}
		}

		this.selectedRow = contentPanel.getWidget(first).getElement();
	}

	/**
	 * Points selectedRow at the current item's row; callers reach this only when actItem is
	 * non-null.
	 */
	protected void selectActElement() {
		if (contentPanel.getWidgetCount() == 0) {
			return;
		}

		for (int i = 0; i < contentPanel.getWidgetCount(); i++) {
		}

		this.selectedRow = actItem.visualItem.getElement();
	}


	protected void hidePopup() {
		popupPanel.hide();
	}

	/**
	 * Does nothing while disabled or with no rows; otherwise positions the popup next to the
	 * widget before choosing the row to track.
	 */
	protected void showPopup() {
		if (!enabled) {
			return;
		}

		if (contentPanel.getWidgetCount() == 0) {
			return;
		}

		popupPanel.showRelative(panel);
		if (actItem == null) {
			selectFirstElement();
		} else {
			selectActElement();
		}
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void setEnabled(boolean enabled, String title) {
		this.enabled = enabled;

		if (!enabled) {
			this.addStyleName(STYLE_NAME_DISABLED);
		} else {
			this.removeStyleName(STYLE_NAME_DISABLED);
		}
		this.dropArrow.setVisible(enabled);
		setTitle(title);
	}
	
	public void setEnabled(boolean enabled) {
		setEnabled(enabled, null);
	}

	
	public void setSelected(ImageButtonType imageButtonType) {
		setSelected(imageButtonType, true);
	}

	/**
	 * Events fire only when fireChangeEvent is true and the selection changes: selecting A while A
	 * is selected compares equal to oldItem and fires nothing. A null or unknown type clears
	 * actItem and fires a null value only if something was selected before; the shown icon keeps
	 * its last image in that case.
	 */
	public void setSelected(ImageButtonType imageButtonType, boolean fireChangeEvent) {

		final ImageDropdownItem oldItem = actItem;

		if ((imageButtonType != null) && items.containsKey(imageButtonType)) {
			actItem = items.get(imageButtonType);
			selectedImage.setIcon(imageButtonType);
			if (fireChangeEvent && !actItem.equals(oldItem)) {
				ValueChangeEvent.fire(this, actItem.value);
				ChangeEvent.fireNativeEvent(Document.get().createChangeEvent(), this);				
			}
		} else {
			actItem = null;
			if (fireChangeEvent && oldItem != null) {
				ValueChangeEvent.fire(this, null);
				ChangeEvent.fireNativeEvent(Document.get().createChangeEvent(), this);
			}
		}
	}

	/**
	 * Builds one row from an icon button and an optional Label that share the same click and
	 * mouse-over handlers, so a click on either selects this type.
	 */
	public void add(final ImageButtonType imageButtonType, String label, String mouseOverText) {

		final ImageButton imageButton = new ImageButton(imageButtonType, mouseOverText);
		final FlowPanel visualItem = new FlowPanel();
		visualItem.setStyleName(STYLE_NAME_ITEM);
		visualItem.add(imageButton);

		final ImageDropdownItem imageDropdownItem = new ImageDropdownItem();
		imageDropdownItem.value = imageButtonType;
		imageDropdownItem.visualItem = visualItem;
		imageDropdownItem.label = label;
		
		contentPanel.add(visualItem);

		// Selecting through the one-argument setSelected fires change events, then the popup is
		// hidden and a blur event is fired.
		ClickHandler clickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				setSelected(imageButtonType);
				popupPanel.hide();
				BlurEvent.fireNativeEvent(Document.get().createBlurEvent(), ImageDropdown.this);
			}
		};

		MouseOverHandler mouseOverHandler = new MouseOverHandler() {
			@Override
			public void onMouseOver(MouseOverEvent event) {

				if (selectedRow != null) {
					selectedRow.removeClassName(STYLE_NAME_HOVER);
				}

				// The source is the image button or label, whose parent is the row panel that gets
				// the Hover class.
				Widget w = (Widget) event.getSource();
				Widget parent = w.getParent();

				if (parent != null) {
					parent.addStyleName(STYLE_NAME_HOVER);
					selectedRow = parent.getElement();
				}
			}
		};

		imageButton.addClickHandler(clickHandler);
		imageButton.addMouseOverHandler(mouseOverHandler);
		
		if (label != null) {
			Label labelWidget = new Label(label);
			visualItem.add(labelWidget);

			labelWidget.addClickHandler(clickHandler);
			labelWidget.addMouseOverHandler(mouseOverHandler);
		}

		// Only the first item added takes the selection, so in the constructor the default item is
		// current even before setSelected runs.
		if (actItem == null) {
			actItem = imageDropdownItem;
		}

		items.put(imageButtonType, imageDropdownItem);
	}


	public ImageDropdownItem getSelected() {
		return actItem;
	}

	/**
	 * Focus, blur and value-change handlers are kept in this widget's handler manager and are
	 * reached by the fireNativeEvent and ValueChangeEvent.fire calls in this class.
	 */
	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return addHandler(handler, BlurEvent.getType());
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return addHandler(handler, FocusEvent.getType());
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<ImageButtonType> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

}
