/*
 * Holds a key label and one control widget, builds a KeyValuePair from them, then applies the
 * inherited builder settings.
 */
package com.calretro.pacs.evo.client.forms.builder;

import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.modules.gwt.nyui.client.builder.WidgetBuilder;
import com.google.gwt.user.client.ui.Widget;

public class KeyValuePairBuilder extends WidgetBuilder<KeyValuePairBuilder> {

	private String keyLabel;
	private Widget widget;

	/**
	 * The key given here is the initial label, which setLabel may replace before build.
	 */
	protected KeyValuePairBuilder(String key) {
		this.keyLabel = key;
	}


	
	public KeyValuePair build(){
		KeyValuePair kvp = new KeyValuePair( keyLabel, widget );
		apply( kvp );
		return kvp;
	}


	public KeyValuePairBuilder setLabel(String caption) {
		this.keyLabel = caption;
		return this;
	}

	/**
	 * If this is never called, widget stays null and null is what the KeyValuePair constructor
	 * receives.
	 */
	public KeyValuePairBuilder setControl(Widget widget) {
		this.widget = widget;
		return this;
	}
	
}
