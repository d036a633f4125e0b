/*
 * One allow or deny rule in a nested rule tree. A left column holds the allow/deny label and a
 * delete button that appears on hover. A content column holds this rule's filters, its child rules
 * and an add button. A child added through the button gets the opposite allow value, so levels
 * alternate, for example allow, deny, allow. Child rules live both in the rules list and in the
 * content panel, placed just before the add button. initFrom and toSetting recurse through the
 * tree to load or build a settings Rule.
 */
package com.calretro.pacs.evo.client.forms.comrehensivesr;

import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.Rule;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.LinkedList;
import java.util.List;

public class CSRRule extends FlowPanel implements CSRContainer {
	
	final boolean allow;
	final List<CSRRule> rules;
	final ImageButton deleteButton, addButton;
	final Label label;
	final FlowPanel left, content;
	final CSRWidget csrWidget;
	final CSRContainer parent;
	CSRFilters filters;

	public CSRRule(CSRWidget csrWidget, CSRContainer parent, boolean allow) {
		this.csrWidget = csrWidget;
		this.parent = parent;
		this.allow = allow;
		
		rules = new LinkedList<>();

		// rules have a deletion button
		setStyleName("CSRRule");
		
		left = new FlowPanel();
		left.setStyleName("CSRLeft");
		add(left);
		
		label = new Label(allow ? Messages.INSTANCE.termALLOW() : Messages.INSTANCE.termDENY());
		left.add(label);
		
		deleteButton = new ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.COMPREHENSIVE_SR_LABEL_DELETE_RULE());
		deleteButton.setVisible(false);
		deleteButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				parent.delete(CSRRule.this);
			}
		});
		// Hovering the delete button adds CSRHighLight to the whole rule, and leaving the button
		// removes it.
		deleteButton.addDomHandler(new MouseOverHandler() {
			@Override
			public void onMouseOver(MouseOverEvent event) {
				addStyleName("CSRHighLight");
			}}, MouseOverEvent.getType());
		deleteButton.addDomHandler(new MouseOutHandler() {
			@Override
			public void onMouseOut(MouseOutEvent event) {
				removeStyleName("CSRHighLight");
			} }, MouseOutEvent.getType());
		
		left.add(deleteButton);
		// The delete button is visible only while the pointer is over the left column.
		left.addDomHandler(new MouseOverHandler() {
			@Override
			public void onMouseOver(MouseOverEvent event) {
				deleteButton.setVisible(true);
			}}, MouseOverEvent.getType());
		left.addDomHandler(new MouseOutHandler() {
			@Override
			public void onMouseOut(MouseOutEvent event) {
				deleteButton.setVisible(false);
			} }, MouseOutEvent.getType());
		
		// there are exactly two control elements here.
		content = new FlowPanel();
		content.setStyleName("CSRContent");
		add(content);
		
		content.add(filters = new CSRFilters(csrWidget));
		
		// The button offers the opposite kind of rule: an allow rule shows a red plus to add a
		// deny child, and a deny rule shows a green plus to add an allow child.
		addButton = allow 
			? new ImageButton(ImageButtonType.RED_PLUS, Messages.INSTANCE.COMPREHENSIVE_SR_LABEL_ADD_DENY())
			: new ImageButton(ImageButtonType.GREEN_PLUS, Messages.INSTANCE.COMPREHENSIVE_SR_LABEL_ADD_ALLOW()) ;
		addButton.setVisible(true);
		content.add(addButton);
		addButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				CSRRule rule = new CSRRule(csrWidget, CSRRule.this, !allow);
				// Inserting at the add button's current index keeps the button last, after the
				// filters and any earlier children.
				content.insert(rule, content.getWidgetIndex(addButton));
				rules.add(rule);
				csrWidget.modify();
			}
		});
	}
	@Override
	public void delete(CSRRule element) {
		content.remove(element);
		rules.remove(element);
		csrWidget.modify();
	}
	public void initFrom(Rule settingsRule) {
		// Child rules from settings are appended after any already present. Each child is attached
		// to the panel, then recursively initialised from its own settings rule.
		settingsRule.getRules().forEach(r -> {
			CSRRule rule = new CSRRule(csrWidget, this, r.isAllow());
			rules.add(rule);
			content.insert(rule, content.getWidgetIndex(addButton));
			rule.initFrom(r);
		});
		filters.initFrom(settingsRule.getFilters());
	}
	
	public Rule toSetting() {
		Rule rule = new Rule();
		rule.setAllow(allow);
		rules.forEach(r -> rule.addRule(r.toSetting()));
		// Child rules are written to the setting before this rule's filters.
		filters.addToSetting(rule);
		return rule;
	}
}
