/*
 * Combines three child settings, a text before the amount, a tag drop-down and a text after it,
 * into one setting whose string value joins their values.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public class SettingCurrency extends SettingType implements Serializable, HasMultipleSettings {

	private SettingText preBox;
	private SettingText postBox;
	private SettingDropDown tagDrop;
	
	public SettingCurrency() {
	}
	
	public SettingCurrency(String locId) {
		super(locId);

		preBox = new SettingText("AMOUNTPRE");
		postBox =  new SettingText("AMOUNTPOST");
		tagDrop = new SettingDropDown("AMOUNTTAG");
	}

	public SettingText getPreBox() {
		return preBox;
	}

	public SettingText getPostBox() {
		return postBox;
	}

	public SettingDropDown getTagDrop() {
		return tagDrop;
	}

	@Override
	public String getStringValue() {
		 // Joins pre, tag, post with newlines, so values A, B, C give "A\nB\nC"; needs the locId
		 // constructor, since the no-argument one leaves the children null.
		 return preBox.getValue() + "\n" + tagDrop.getValue() + "\n" +postBox.getValue();
	}

	@Override
	public SettingType[] getSettings() {
		
		SettingType[] settings= {preBox, tagDrop, postBox};
		return settings;
	}

	@Override
	public String getSettingName() {
		return "Currency";
	}

}
