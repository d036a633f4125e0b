/*
 * Holds a list of Category entries together with a maxConn value kept as a String, which is not
 * parsed or checked here.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.Category;

import java.io.Serializable;
import java.util.List;

public class CategoriesData implements Serializable {

	private static final long serialVersionUID = 139187067555567091L;
	
	private String maxConn;
	private List<Category> categories;

	public CategoriesData() {
	}

	/**
	 * Takes categories first and maxConn second, the reverse of the field order; the differing
	 * types keep the two from being swapped.
	 */
	public CategoriesData(List<Category> categories, String maxConn) {
		this.maxConn = maxConn;
		this.categories = categories;
	}

	public String getMaxConn() {
		return maxConn;
	}

	public void setMaxConn(String maxConn) {
		this.maxConn = maxConn;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}
}
