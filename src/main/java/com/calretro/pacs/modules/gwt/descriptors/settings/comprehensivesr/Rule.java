package com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One allow or deny rule of the comprehensive SR setting: its filters and its nested rules.
 */
public class Rule implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean allow;
	private List<Filter> filters = new ArrayList<Filter>();
	private List<Rule> rules = new ArrayList<Rule>();

	public Rule() {
	}

	/**
	 * A deep copy of the given rule tree; a null rule gives an empty rule.
	 */
	public Rule(Rule orig) {
		if (orig == null) {
			return;
		}
		allow = orig.allow;
		for (Filter filter : orig.filters) {
			filters.add(new Filter(filter.getAttribute(), filter.getValue()));
		}
		for (Rule rule : orig.rules) {
			rules.add(new Rule(rule));
		}
	}

	public boolean isAllow() {
		return allow;
	}

	public void setAllow(boolean allow) {
		this.allow = allow;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public void addFilter(Filter filter) {
		filters.add(filter);
	}

	public List<Rule> getRules() {
		return rules;
	}

	public void addRule(Rule rule) {
		rules.add(rule);
	}
}
