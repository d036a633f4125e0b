/*
 * Extends the GWT text box by showing its empty text through the HTML placeholder property and
 * tracking emptiness with an "Empty" CSS class. isEmpty reads that class, not the content. Focus,
 * key press, blur and key-up handlers keep the class in step with the raw text. Enter can click an
 * attached action button and then clears the box. Enter, Escape, blur and focus are reported to an
 * optional edit callback, and a one-shot flag stops the blur caused by Enter from being reported
 * as well.
 */
package com.calretro.pacs.modules.gwt.nyui.client.textbox;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;

public class TextBox extends com.google.gwt.user.client.ui.TextBox {

	//CSS styles for quick reference
	private static final String CSS_STYLE_TEXTINPUT = "TextInput";	
	private static final String CSS_STYLE_EMPTY = "Empty";

	//HTML attributes
	private static final String HTML_ATTR_PLACEHOLDER = "placeholder";
	
	private Button actionButton;
	private EPEditCallback<String> callbackObj;
	
	/**
	 * Set just before the Enter handler removes focus so that the next blur skips onBlur once;
	 * that blur resets it, and it is only read when a callback is set.
	 */
	private boolean dontFireNextBlue = false;

	public TextBox() {
		this(null, null);
	}

	public TextBox(String emptyText) {
		this(emptyText, null);
	}

	public TextBox(String emptyText, final EPEditCallback<String> callback) {
		super();
		Resources.INSTANCE.cssTextBox().ensureInjected();
		addStyleName(CSS_STYLE_TEXTINPUT);
		callbackObj = callback;
		// Starts marked Empty; the visible hint comes from the placeholder property, not from the
		// content.
		setEmpty(true);
		setEmptyText(emptyText);
		addBlurHandler(new BlurHandler() {
			@Override
			public void onBlur(BlurEvent event) {
				// Checks the raw text so that leaving a box with no characters marks it Empty
				// again.
				if ("".equals(TextBox.super.getText())) {
					setEmpty(true);
				}
				if (callbackObj != null) {
					if( dontFireNextBlue ) {
						dontFireNextBlue = false;
					} else {
						callbackObj.onBlur(getText());
					}
				}
			}
		});
		addFocusHandler(new FocusHandler() {
			@Override
			public void onFocus(FocusEvent event) {
				Debug.console("Focus");
				// Clears the raw text only while Empty is set, then removes the mark and selects
				// everything, so existing input is highlighted for replacement.
				if (isEmpty()) {
					TextBox.super.setText("");
				}
				setEmpty(false);
				selectAll();
				if (callbackObj != null) {
					callbackObj.onFocus(getText());
				}
			}
		});
		addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				if (isEmpty()) {
					TextBox.super.setText("");
				}
				setEmpty(false);
			}
		});
		addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				Debug.console("Keyup");
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					// With a button, the box is clicked, cleared and re-marked Empty, so
					// onEditCompleted below sees the cleared text.
					if (actionButton != null) {
						actionButton.click();
						TextBox.this.setText("");
						TextBox.this.setEmpty(true);
					}
					if (callbackObj != null) {
						// The flag has to be set before setFocus(false), because that call leads
						// to the blur handler that consumes it.
						dontFireNextBlue = true;
						setFocus(false);
						callbackObj.onEditCompleted(getText());
					}
				}
				if (event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE) {
					if (callbackObj != null) {
						callbackObj.onEditCancelled(getText());
					}
				}
				// Runs after every key, so deleting the last character restores Empty.
				if( TextBox.super.getText().isEmpty() ) {
					setEmpty(true);
				}
			}
		});
		addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				event.stopPropagation();
			}

		});
	}

	@Override
	/**
	 * Override setText to ensure the Empty class is set if there is no text
	 */
	public void setText(String text) {
		// Null is stored as ""; both null and "" mark the box Empty.
		super.setText((text == null) ? "" : text);
		setEmpty((text == null || text.isEmpty()));
	}
	
	public void clear() {
		setText("");
	}
	
	public void setActionButton(Button button) {
		actionButton = button;
	}	
	
	public EPEditCallback<String> getCallback() {
		return this.callbackObj;
	}

	public void setCallback(EPEditCallback<String> callbackObj) {
		this.callbackObj = callbackObj;
	}
	
	public String getEmptyText() {
		// Reads back the placeholder property; setEmptyText(null) leaves it as "".
		return getElement().getPropertyString(HTML_ATTR_PLACEHOLDER);
	}

	public void setEmptyText(String emptyText) {
		getElement().setPropertyString(HTML_ATTR_PLACEHOLDER, (emptyText == null) ? "" : emptyText);
	}
	
	public void setEmpty(boolean empty) {
		if( empty ) {
			addStyleName(CSS_STYLE_EMPTY);
		} else {
			removeStyleName(CSS_STYLE_EMPTY);
		}
	}
	
	public boolean isEmpty() {
		// Reflects only the CSS class set through setEmpty, so content changed from outside
		// without setEmpty is not detected.
		return getElement().hasClassName(CSS_STYLE_EMPTY);
	}

}
