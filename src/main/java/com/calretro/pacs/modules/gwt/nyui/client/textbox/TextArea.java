/*
 * Extends the GWT text area with an empty-text placeholder that is stored as the area's real
 * content and tracked by an "Empty" style name. Focus and key presses remove the placeholder, and
 * blur puts it back. Enter can click an attached action button, and Enter and Escape report to an
 * optional edit callback. Blur, focus, Enter and Escape are all forwarded to that callback when
 * one is set.
 */
package com.calretro.pacs.modules.gwt.nyui.client.textbox;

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

public class TextArea extends com.google.gwt.user.client.ui.TextArea {
	private Button actionButton;
	/**
	 * Empty text written into the area as content whenever the area is blank; the overridden
	 * getText maps it back to "".
	 */
	private String initial = "";
	private EPEditCallback<String> callbackObj;

	public TextArea() {
		this(null, null);
	}

	public TextArea(String emptyText) {
		this(emptyText, null);
	}

	public TextArea(String emptyText, final EPEditCallback<String> callback) {
		super();
		setVisibleLines(6);
		setCharacterWidth(60);
		Resources.INSTANCE.cssTextBox().ensureInjected();
		addStyleName("TextArea");
		callbackObj = callback;
		// Has to come before setText(initial) below, because setText puts the current initial in
		// place of blank input, so an unset value would leave the placeholder empty.
		setEmptyText(emptyText);
		setText(initial);
		addBlurHandler(new BlurHandler() {
			@Override
			public void onBlur(BlurEvent event) {
				// On leaving a blank area, the placeholder goes back in and Empty is set before
				// the callback sees getText().
				if (TextArea.super.getText() == "") {
					TextArea.this.setText(initial);
					addStyleName("Empty");
				}
				if (callbackObj != null) {
					callbackObj.onBlur(getText());
				}
			}
		});
		addFocusHandler(new FocusHandler() {
			@Override
			public void onFocus(FocusEvent event) {
				// Focus and key press drop the content only while Empty is set, so text typed
				// earlier survives refocusing; super.setText skips the override, which would
				// re-insert the placeholder.
				if (getStyleName().contains("Empty")) {
					TextArea.super.setText("");
				}
				removeStyleName("Empty");
				selectAll();
				if (callbackObj != null) {
					callbackObj.onFocus(getText());
				}
			}
		});
		addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				if (getStyleName().contains("Empty")) {
					TextArea.super.setText("");
				}
				removeStyleName("Empty");
			}
		});
		addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					if (actionButton != null) {
						// The button is clicked first and the area is cleared afterwards, so
						// onEditCompleted below gets the text as read after that clear.
						actionButton.click();
						TextArea.super.setText("");
					}
					if (callbackObj != null) {
						callbackObj.onEditCompleted(getText());
					}
				}
				if (event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE) {
					if (callbackObj != null) {
						callbackObj.onEditCancelled(getText());
					}
				}
			}
		});
		addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Keeps clicks in the area from bubbling to enclosing widgets.
				event.stopPropagation();
			}

		});
	}
   
	@Override
	public String getText() {
		// Content equal to the initial reference counts as blank, so an untouched area reads as
		// "".
		String result = super.getText();
		if (result == initial) {
			return "";
		} else {
			return result;
		}
	}

	@Override
	public void setText(String text) {
		// Null or "" input stores the placeholder instead, and the Empty style follows whether
		// getText() then reports blank.
		super.setText((text == null || text == "") ? initial : text);
		if( getText().isEmpty() )
			addStyleName("Empty");
		else
			removeStyleName("Empty");
	}

	public void clear() {
		setText("");
	}

	public boolean isEmpty() {
		return (getText() == "");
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
		return initial;
	}

	public void setEmptyText(String emptyText) {
		// Keeps initial non-null, which setText and getText rely on when they substitute and
		// compare it.
		if (emptyText == null) {
			emptyText = "";
		}
		initial = emptyText;
	}

}
