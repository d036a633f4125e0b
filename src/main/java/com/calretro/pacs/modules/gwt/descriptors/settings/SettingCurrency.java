/*
 * Composite currency setting built from two text boxes and a tag drop-down; it exposes them as
 * sub-settings and joins their values into one string.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingCurrency extends SettingType implements Serializable,HasMultipleSettings
{
	private SettingText preBox;
	private SettingText postBox;
	private SettingDropDown tagDrop;
	
	public SettingCurrency()
	{
	}
	
	/**
	 * The child ids are fixed, so every instance built here uses the same three sub-setting ids.
	 */
	public SettingCurrency(String id) 
	{
		super(id);
		preBox = new SettingText("AMOUNTPRE");
		postBox = new SettingText("AMOUNTPOST");
		tagDrop = new SettingDropDown("AMOUNTTAG");
	}

	public SettingText getPreBox() 
	{
		return preBox;
	}
	
	public SettingText getPostBox() 
	{
		return postBox;
	}

	public SettingDropDown getTagDrop() 
	{
		return tagDrop;
	}
	
	@Override
	public String getStringValue() 
	{
		// Joins in pre, tag, post order with newlines: "$", "USD", "" gives "$\nUSD\n". With the
		// no-argument constructor the children are null, so this throws.
		return preBox.getValue() + "\n" + tagDrop.getValue() + "\n" + postBox.getValue();
	}
	
	
	@Override
	public SettingType[] getSettings() 
	{
		// Same pre, tag, post order as getStringValue.
		return new SettingType[] { preBox, tagDrop, postBox }; 
	}

	@Override
	public String getSettingName( )
	{
		return "Currency";
	}
	
	
}
