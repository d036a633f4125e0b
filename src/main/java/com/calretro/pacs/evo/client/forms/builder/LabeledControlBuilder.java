/*
 * Builds a LabeledControl from a label and one control widget, applies the inherited builder
 * settings, then sets horizontal alignment from the stored flag.
 */
package com.calretro.pacs.evo.client.forms.builder;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.LabeledControl;
import com.calretro.pacs.modules.gwt.nyui.client.builder.WidgetBuilder;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

/**
 *  Builds a labeled control.
 */
public class LabeledControlBuilder extends WidgetBuilder<LabeledControlBuilder> {

	private ArrayList<Group> children = new ArrayList<Group>();
	private String label;
	private Widget control;
	/**
	 * Defaults to false, so setHorizontalAlignment receives false unless setHorizontal(true) is
	 * called first.
	 */
	private boolean horizontal;

	/**
	 * The constructor label is the initial label, which setLabel may overwrite before build.
	 */
	protected LabeledControlBuilder(String label) {
		this.label = label;
	}


	
	public LabeledControl build(){
		LabeledControl lc = new LabeledControl( label, control );
		apply(lc);
		lc.setHorizontalAlignment(horizontal);
		return lc;
	}


	public LabeledControlBuilder setLabel(String caption) {
		this.label = caption;
		return this;
	}

	public LabeledControlBuilder setControl(Widget control) {
		this.control = control;
		return this;
	}

	public LabeledControlBuilder setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
		return this;
	}

}
