/*
 * Collects groups and a caption fluently. build then creates a Form with that caption, applies the
 * inherited builder settings and adds the groups in the order they were given.
 */
package com.calretro.pacs.evo.client.forms.builder;

import com.calretro.pacs.evo.client.forms.Form;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.modules.gwt.nyui.client.builder.WidgetBuilder;

import java.util.ArrayList;

public class FormBuilder extends WidgetBuilder<FormBuilder>{

	private ArrayList<Group> children = new ArrayList<Group>();
	private String caption;
	
	/**
	 * Protected, so callers outside this package get an instance through FormsBuilder.Form().
	 */
	protected FormBuilder() {
	}

	
	public FormBuilder add( Group child ) {
		children.add(child);
		return this;
	}
	
	
	public Form build(){
		Form fp = new Form( caption );
		apply(fp);
		for(Group child : children){
			fp.add(child);
		}
		return fp;
	}


	public FormBuilder setCaption(String caption) {
		this.caption = caption;
		return this;
	}

}
