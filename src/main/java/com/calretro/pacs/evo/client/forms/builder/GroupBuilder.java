/*
 * Gathers widgets, a caption and three layout flags. build creates a Group with the caption,
 * applies the inherited builder settings and adds the widgets in insertion order. It then copies
 * the horizontal, collapsable and collapsed flags onto the group.
 */
package com.calretro.pacs.evo.client.forms.builder;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.modules.gwt.nyui.client.builder.WidgetBuilder;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

public class GroupBuilder extends WidgetBuilder<GroupBuilder> {

	private ArrayList<Widget> children = new ArrayList<Widget>();
	private String caption;
	/**
	 * All three flags default to false, so an unconfigured group gets false for horizontal
	 * alignment, collapsability and collapse state.
	 */
	private boolean horizontal = false;
	private boolean collapsable = false;
	private boolean collapsed = false;

	protected GroupBuilder() {
	}


	/**
	 * Children keep call order and are added to the group in that order; the ArrayList accepts
	 * null and nothing here filters it.
	 */
	public GroupBuilder add(Widget child ) {
		children.add(child);
		return this;
	}
	
	
	public Group build(){
		Group group = new Group( caption );
		apply(group);
		for(Widget child : children){
			group.add(child);
		}
		group.setHorizontalAlignment(horizontal);
		group.setCollapsable(collapsable);
		group.setCollapseState(collapsed);
		return group;
	}


	public GroupBuilder setCaption(String caption) {
		this.caption = caption;
		return this;
	}


	public GroupBuilder setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
		return this;
	}
	
	/**
	 * Whether a collapsable group starts collapsed.
	 */
	public GroupBuilder collapseState( boolean collapsed ){
		this.collapsed = collapsed;
		return this;
	}

	public GroupBuilder collapsable( boolean collapsable ){
		this.collapsable = collapsable;
		return this;
	}
	
}
