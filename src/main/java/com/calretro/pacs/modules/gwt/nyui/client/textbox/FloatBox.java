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
import com.google.gwt.user.client.ui.DoubleBox;

/**Subclass of DoubleBox for the purpose of limiting entry on double values on entered in textas
 */
public class FloatBox extends DoubleBox {
	private Button actionButton;
	private String initial = "";
	//parameterized with string because that is what the FloatBox intends to return.
	private EPEditCallback<String> callbackObj;
	
	/**Constructor that builds a FloatBox without an initial string or an Parameterized object*/
	public FloatBox() {
		this(null, null);
	}
	/**Constructor that builds a FloatBox with an initial string but without an Parameterized object
	 * @param emptyText : string to display when entry has not been made**/
	public FloatBox(String emptyText) {
		this(emptyText, null);
	}
	/**Binds the blur, click and other general boxkey functionality to the new element.
	 * @param emptyText : string to display when entry has not been made
	 * @param callback : The string "text" that is parameterized in the EPEditCallback
	**/	
	public FloatBox(String emptyText, EPEditCallback<String> callback) {
		// The text box stylesheet must be injected before the style names below have any effect.
		Resources.INSTANCE.cssTextBox().ensureInjected();
		addStyleName("TextInput");
		callbackObj= callback;
		setEmptyText(emptyText);
		// The box starts out showing the empty text with the Empty style.
		setText(initial);
		
		addBlurHandler(new BlurHandler() {
			//when blurred really goes through a series of checks to carry out actions and such.
			//also calls EPEdit Callback onBlur()
			public void onBlur(BlurEvent event) {
				// Reference comparison: only matches a string identical to the literal "", not
				// every empty string.
				if (FloatBox.super.getText() == "") {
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
				// the user edits.
				if (getStyleName().contains("Empty")) {
					FloatBox.super.setText("");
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
			// when a key is pressed, remove the gray Empty style and go back to regular value
			public void onKeyPress(KeyPressEvent event) {
				if (getStyleName().contains("Empty")) {
					FloatBox.super.setText("");
				}
				removeStyleName("Empty");
			}
		});
		addKeyUpHandler(new KeyUpHandler() {
			@Override
			/*when a key is released, if the key was the enter key, different actions will take place.
			  if the escape key is pressed, the edit is cancelled.
			*/
			public void onKeyUp(KeyUpEvent event) {
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					if (actionButton != null) {
						// With an action button, Enter clicks it and then empties the field, so
						// the callback below receives the already cleared text.
						actionButton.click();
						FloatBox.super.setText("");
					}
					if (callbackObj != null) {
						callbackObj.onEditCompleted(getText());
					}
				}
				if (event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE) {
					if (callbackObj != null) {
						callbackObj.onEditCancelled( getText());
					}
				}
			}
		});
		// Add ClickHandler to prevent Search Box clicks from activating any clicks outside the textbox
		addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Prevent event propagation out of the Search Box
				event.stopPropagation();
			}
		});
	}
	
	/**Returns the contents of the textbox*/
	public String getText() {
		String result = super.getText();
		// The placeholder is reported as "" only when the stored string is the same object as
		// initial.
		if (result == initial) {
			return "";
		}
		return result;
	}
	
	/**Sets the text of the FloatBox to the given value*/
	public void setValue(Double value) {
		setText(value == null ? null : value.toString());
	}
	/**Set the text of the FloatBox
	 * @param text : string text to replace the current state of the textbox
	 * */
	public void setText(String text) {
		// Null or "" shows the placeholder; Empty is set whenever getText() then reports nothing.
		super.setText((text == null || text == "") ? initial : text);
		if (getText().isEmpty()) {
			addStyleName("Empty");
		}
		else {
			removeStyleName("Empty");
		}
	}
	/**Sets the state of the textbox to an empty string*/
	public void clear() {
		setText("");
	}
	/**Returns the existence of empty text in the FloatBox.
	 * @return false if character values are in the FloatBox. true if not**/
	public boolean isEmpty() {
		return getText() == "";
	}
	
	/**Sets the button that is clicked when Enter is pressed in the FloatBox**/
	public void setActionButton(Button button) {
		actionButton = button;
	}
	/**Returns any callbacks currently held by this FloatBox as EPEdit Callback**/
	public EPEditCallback<String> getCallback() {
		return callbackObj;
	}
	/**Set the FloatBox EPEdit Callback callback object, usually another object such as a button that dictates an action upon interaction with the FloatBox.
	 * @param callbackObj : An EPEditCallback object. This defaults in the constructor to null.
	 * */
	public void setCallback(EPEditCallback<String> callbackObj) {
		this.callbackObj = callbackObj;
	}
	/**Returns the empty text string of the FloatBox.**/
	public String getEmptyText() {
		return initial;
	}
	/**Sets the emptyText string initial or the FloatBox. The string sets can be used in setText and clear operations to predefined value.
	 * @param emptyText : Text to be the new initial string. Empty by default.*/
	public void setEmptyText(String emptyText) {
		// Null is turned into "" so initial is never null.
		if (emptyText == null) emptyText = "";
		this.initial = emptyText;
	}
}
