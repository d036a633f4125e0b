/*
 * Describes a settings entry made of key/value string pairs, with optional display labels and
 * custom CSS strings for the key side and the value side, and a label stored through the
 * SettingType parent. Pairs are added one at a time or supplied whole, and setFrom copies one
 * instance's state into another.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingProperties extends SettingType implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty list, so add works on an instance built with either of the first two
	 * constructors.
	 */
	private KeyValueList<String, String> list = new KeyValueList<String, String>();
	String localizedKeyLabel;
	String localizedValueLabel;
	String keyCustomCss;
	String valueCustomCss;
	
	public SettingProperties() {
		
	}
	
	public SettingProperties(String label) {
		super();
		this.setLocalizedLabel(label);
	}
	
	public SettingProperties(String label, KeyValueList<String, String> list) {
		this(label);
		// The caller's list object is kept as is, so later add calls also change that same list.
		this.list = list;
	}
	
	public void add(String key, String value) {
		list.add(key, value);
	}
	
	public KeyValueList<String, String> getList() {
		return list;
	}
	
	public String getKeyLabel() {
		return localizedKeyLabel;
	}
	
	public void setKeyLabel(String label) {
		this.localizedKeyLabel = label;
	}
	
	public String getValueLabel() {
		return localizedValueLabel;
	}
	
	public void setValueLabel(String label) {
		this.localizedValueLabel = label;
	}

    public String getKeyCustomCss() {
        return keyCustomCss;
    }

    public void setKeyCustomCss(String keyCustomCss) {
        this.keyCustomCss = keyCustomCss;
    }

    public String getValueCustomCss() {
        return valueCustomCss;
    }

    public void setValueCustomCss(String valueCustomCss) {
        this.valueCustomCss = valueCustomCss;
    }

    /**
     * Builds a fresh list and copies the pairs from o into it, so later adds here leave o's list
     * object alone; state held by SettingType is not copied.
     */
    public void setFrom(SettingProperties o) {
        this.localizedKeyLabel = o.localizedKeyLabel;
        this.localizedValueLabel = o.localizedValueLabel;
        this.keyCustomCss = o.keyCustomCss;
        this.valueCustomCss = o.valueCustomCss;
        this.list = new KeyValueList<>();
        this.list.addall(o.list.getItems());
    }
	
}
