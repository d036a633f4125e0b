/*
 * Abstract base for form widgets that hold a value of type T, tracking mandatory, read-only and
 * dirty flags and mirroring the first two as the CSS style names "Mandatory" and "ReadOnly".
 * validate() reports an empty mandatory field as a warning and briefly flashes the widget. In
 * inherited-default mode the inner widget is wrapped in a panel with a toggle button, and
 * switching to the default calls setValueToDefault, which subclasses override. initValueWidget
 * takes a subclass's inner widget and either wraps it this way or hands it straight to initWidget.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget which has a value, can flash if incorrect and be marked as mandatory
 *
 */
public abstract class ValueWidget<T> extends Composite implements HasValueChangeHandlers<T>, HasModifiedHandlers, HasFocusHandlers,
		HasBlurHandlers {
	/**
	 * Shared logger used by updateWidgetStateWithInheritedDefault and the use-default button's
	 * click handler.
	 */
	private static final DebugLogEnum debugLogger = DebugLogEnum.ValueWidget;

	private boolean mandatory = false;
	private boolean readOnly = false; // Whether can be editable
	private String fieldName = ""; // A readable field name.

	/**
	 * Only changed through setDirty and clearDirty; nothing in this class sets it when the value
	 * changes, and resetToOriginal clears it.
	 */
	private boolean dirty;

	// useInheritedDefaultValue Support
	// ----------------------------------------------------------------
	protected FlowPanel outerBase;
	/**
	 * Set once by initValueWidget; while false, setUseInheritedDefaultValue only stores the flag
	 * and resetToOriginal skips restoring it.
	 */
	protected boolean hasInheritedDefaultValue;
	protected boolean useInheritedDefaultValue;
	/**
	 * The use-default state that resetToOriginal restores, passing initialize=true.
	 */
	protected boolean originalUseInheritedDefaultValue;
	/**
	 * Stays null unless initInheritedDefault ran with a non-null base, so each use of it is
	 * null-checked.
	 */
	protected ImageButton useDefaultButton;

	public abstract T getValue();

	public abstract void setValue(T value);

	public abstract boolean isEmpty();

	public ValueWidget() {
		// Keeps the "Mandatory" style in step with the content: it is removed once a value is
		// present and added back only when the widget is empty and mandatory.
		addValueChangeHandler(new ValueChangeHandler<T>() {

			@Override
			public void onValueChange(final ValueChangeEvent<T> event) {
				if (!isEmpty()) {
					removeStyleName("Mandatory");
				} else {
					if (mandatory) {
						addStyleName("Mandatory");
					}
				}
			}
		});
	}

	/**
	 * Method which checks that everything is OK (by default, whether there are
	 * mandatory fields not filled); classes may override this. Returns a list
	 * of warnings, empty if everything is OK.
	 *
	 */
	public List<String> validate() {
		final List<String> result = new ArrayList<String>();

		// Only validate if widget does not have a default OR does have a
		// default but useDefault is set to FALSE
		if (!hasInheritedDefaultValue || !useInheritedDefaultValue) {
			if (isMandatory() && isEmpty()) {
				this.flash();
				// With field name "Age" this gives "Mandatory field Age cannot be empty!"; with an
				// empty name, "Mandatory field cannot be empty!".
				result.add("Mandatory field " + (getFieldName().isEmpty() ? "" : (getFieldName() + " ")) + "cannot be empty!");
			}
		}
		return result;
	}

	/**
	 * A mandatory field cannot be empty
	 *
	 */
	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(final boolean mandatory) {
		this.mandatory = mandatory;
		// The style is added whatever the current value is; only the constructor's value-change
		// handler removes it once a non-empty value arrives.
		if (mandatory) {
			addStyleName("Mandatory");
		} else {
			removeStyleName("Mandatory");
		}
	}

	/**
	 * Whether it disables this widget
	 *
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(final boolean readOnly) {
		this.readOnly = readOnly;
		if (readOnly) {
			this.addStyleName("ReadOnly");
		} else {
			this.removeStyleName("ReadOnly");
		}

		// The use-default toggle is disabled together with the widget.
		if (useDefaultButton != null) {
			useDefaultButton.setEnabled(!readOnly);
		}

	}

	/**
	 * A readable name of the field
	 *
	 */
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(final String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Applies the "Flash" style for three seconds
	 *
	 */
	public void flash() {
		addStyleName("Flash");
		final Timer timer = new Timer() {

			@Override
			public void run() {
				removeStyleName("Flash");
			}
		};
		// Every call schedules its own timer, so two calls one second apart remove the style 3000
		// ms after the first call.
		timer.schedule(3000);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(final ValueChangeHandler<T> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	/**
	 * Sets the given bool widget to true whenever the value changes
	 */
	public HandlerRegistration addSetBoolWidgetHandler(final BoolWidget widget) {
		// Only ever sets the given widget to true; it is never set back to false from here.
		return addHandler(new ValueChangeHandler<T>() {
			@Override
			public void onValueChange(final ValueChangeEvent<T> event) {
				widget.setValue(true);
			}
		}, ValueChangeEvent.getType());
	}

	@Override
	public HandlerRegistration addModifiedHandler(final ModifiedHandler handler) {
		return addHandler(handler, ModifiedEvent.getType());
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty() {
		dirty = true;
	}

	@Override
	public void clearDirty() {
		dirty = false;
	}

	// --------------------------------------------------------
	// Code to use an InheritedDefault value
	// --------------------------------------------------------

	protected void updateUseDefaultButtonState() {
		if (useDefaultButton != null) {
			// While the default is in use the button offers EDIT, to override it; otherwise it
			// offers RESTART, to return to the default.
			if (useInheritedDefaultValue) {
				useDefaultButton.setIcon(ImageButtonType.EDIT);
				useDefaultButton.setTitle(Messages.INSTANCE.PREFERENCES_SETTINGS_OVERRIDE_DEFAULT());
			} else {
				useDefaultButton.setIcon(ImageButtonType.RESTART);
				useDefaultButton.setTitle(Messages.INSTANCE.PREFERENCES_SETTINGS_USE_DEFAULT());

			}
		}
	}

	protected void updateWidgetStateWithInheritedDefault() {
		debugLogger.console("Setting " + fieldName + " hasDefault=" + hasInheritedDefaultValue + " useDefault="
				+ useInheritedDefaultValue);
		if (hasInheritedDefaultValue) {

			// force the read only state to be reset on the widget
			setReadOnly(isReadOnly());

			updateUseDefaultButtonState();
		}
	}

	// Used for reset
	public void resetToOriginal() {
		// If the original state used the default, setValueToDefault(true) runs through
		// setUseInheritedDefaultValue.
		clearDirty();

		if (hasInheritedDefaultValue) {
			setUseInheritedDefaultValue(originalUseInheritedDefaultValue, true);
		}
	}

	protected void setValueToDefault(final boolean initialize) {
		// Fallback that only logs a warning; widgets with an inherited default supply the real
		// value by overriding it.
		Debug.console("WARNING! setValueToDefault function is not implemented to " + this.getClass().toString());
	}

	protected void initInheritedDefault(final Widget base) {
		// With a null base, no panel or button is built and useDefaultButton stays null.
		if (base == null) {
			return;
		}

		outerBase = new FlowPanel();
		useDefaultButton = new ImageButton(ImageButtonType.RESTART, Messages.INSTANCE.PREFERENCES_SETTINGS_USE_DEFAULT());

		useDefaultButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				// Calling this method updates the button state!
				setUseInheritedDefaultValue(!useInheritedDefaultValue, false);
				debugLogger.console("Use inherited default button click. Set useInheritedDefaultValue to "
						+ ValueWidget.this.useInheritedDefaultValue);

				ModifiedEvent.fire(ValueWidget.this, new ModifiedEvent());
			}
		});

		base.addStyleName("PreferenceInnerBase");

		outerBase.add(base);
		outerBase.add(useDefaultButton);

		outerBase.setStyleName("PreferenceValueWidget");

		// The outer panel, holding base followed by the toggle button, becomes this composite's
		// widget.
		initWidget(outerBase);
	}

	public boolean isHasInheritedDefaultValue() {
		return hasInheritedDefaultValue;
	}

	public void setUseInheritedDefaultValue(final boolean useInheritedDefaultValue, final boolean initialize) {
		// The flag is stored even without an inherited default; validate checks both flags, so it
		// only has an effect when hasInheritedDefaultValue is true.
		this.useInheritedDefaultValue = useInheritedDefaultValue;

		if (hasInheritedDefaultValue) {
			if (useInheritedDefaultValue) {
				setValueToDefault(initialize);
			}
			updateWidgetStateWithInheritedDefault();
		}

	}

	public boolean isUseInheritedDefaultValue() {
		return useInheritedDefaultValue;
	}

	public boolean isOriginalUseInheritedDefaultValue() {
		return originalUseInheritedDefaultValue;
	}

	public void setOriginalUseInheritedDefaultValue(final boolean originalUseInheritedDefaultValue) {
		this.originalUseInheritedDefaultValue = originalUseInheritedDefaultValue;
	}

	protected void initValueWidget(final Widget base, final boolean hasInheritedDefaultValue) {
		this.hasInheritedDefaultValue = hasInheritedDefaultValue;
		// With an inherited default, base is wrapped together with the toggle button; otherwise
		// base itself becomes the composite's widget.
		if (hasInheritedDefaultValue) {
			initInheritedDefault(base);
		} else {
			initWidget(base);
		}
	}

}
