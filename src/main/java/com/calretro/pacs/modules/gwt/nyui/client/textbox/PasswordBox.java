package com.calretro.pacs.modules.gwt.nyui.client.textbox;

import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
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
import com.google.gwt.user.client.ui.PasswordTextBox;

/**
 * A custom implementation of PasswordTextBox.
 */
public class PasswordBox extends PasswordTextBox {
	
	/**This is the button that will be used to text entry.*/
	private Button actionButton;
	
	/**This is the initial value of the PasswordBox. It is passed into the constructor.*/
	private String initial = "";
	//parameterized with string because that is what the PasswordBox intends to return.
	
	private EPEditCallback<String> callbackObj;
	
	/**Construct an empty PasswordBox. Calls {@link #PasswordBox(String, EPEditCallback)}*/
	public PasswordBox() {
		this(null, null);
	}
	
	/**Construct the PasswordBox with an initial value, but no accompanying EPEditCallback object. 
	 * See {@link #PasswordBox(String, EPEditCallback)}
	 * @param emptyText is the initial value of the PasswordBox.
	 */
	public PasswordBox(String emptyText) {
		this(emptyText, null);
	}
	
	/**Construct the PasswordBox with an initial value and a callback object.
	 * 
	 * */
	public PasswordBox(String emptyText, EPEditCallback<String> callback) {
		
		//use css defined class name
		addStyleName("TextInput");
		callbackObj= callback;
		// Null is turned into "" so initial is never null.
		if(emptyText == null) emptyText = "";
		this.initial = emptyText;
		// The box starts out showing the empty text with the Empty style.
		setText(initial);

		addBlurHandler(new BlurHandler() {
			public void onBlur(BlurEvent event) {
				// Content equality here, so any empty text brings back the placeholder on blur.
				if ("".equals(PasswordBox.super.getText())) {
					setText(initial);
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
				// While Empty is set, the box holds the placeholder text, so it is removed before
				// the user types.
				if (getStyleName().contains("Empty")) {
					PasswordBox.super.setText("");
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
					PasswordBox.super.setText("");
				}
				removeStyleName("Empty");
			}
		});
		addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					if (actionButton != null) {
						// With an action button, Enter clicks it and then empties the field, so
						// the callback below receives the already cleared text.
						actionButton.click();
						PasswordBox.super.setText("");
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
				// Prevent event propagation out of the Search Box
				event.stopPropagation();
			}
		});
	}

	public String getText() {
		String result = super.getText();
		// The placeholder is reported as "" only when the stored string is the same object as
		// initial.
		if (result == initial) {
			return "";
		}
		return result;
	}
	
	public void setText(String text) {
		super.setText((text == null || "".equals(text)) ? initial : text);
		if (getText().isEmpty()) {
			addStyleName("Empty");
		} else {
			removeStyleName("Empty");
		}
	}
	
	public void clear() {
		setText("");
	}
	
	public boolean isEmpty() {
		return "".equals(getText());
	}
	
	/**
	 * Toggles the Empty style directly; true also puts the placeholder back without going through
	 * setText.
	 */
	public void setEmpty(boolean empty) {
		if(empty) {
			super.setText(initial);
			addStyleName("Empty");
		} else {
			removeStyleName("Empty");
		}
	}
	
	public void setActionButton(Button button) {
		this.actionButton = button;
	}
	
	public EPEditCallback<String> getCallback() {
		return callbackObj;
	}
	
	public void setCallback(EPEditCallback<String> callbackObj) {
		this.callbackObj = callbackObj;
	}
}
