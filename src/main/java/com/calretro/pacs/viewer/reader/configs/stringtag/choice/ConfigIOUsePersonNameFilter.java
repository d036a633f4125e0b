/*
 * Reads the person name filter setting from the composed server tag and falls back to the factory
 * default of UsePersonNameFilterEnum when the tag yields no value.
 */
package com.calretro.pacs.viewer.reader.configs.stringtag.choice;

import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import mellevex.util.Helper;

public class ConfigIOUsePersonNameFilter extends ConfigIOChoiceBase
{
	public static ConfigIOUsePersonNameFilter INSTANCE = new ConfigIOUsePersonNameFilter();

	public ConfigIOUsePersonNameFilter()
	{
		super("serverConfig/gui/UsePersonNameFilter");
	}

    /** This method always returns the server value */
    public static String loadComposedValue() {
        String usePersonNameFilter = null;
        try {
            // Parse errors are passed to Helper.defaultCatch and the value stays null. A failed
            // read therefore also ends at the factory default instead of throwing.
            usePersonNameFilter = INSTANCE.loadServerTagString(true);
        } catch(OwnXMLParseException e) {
            Helper.defaultCatch(e);
        }
        if (usePersonNameFilter == null)
            usePersonNameFilter = UsePersonNameFilterEnum.getFactoryDefault().getPropertyValue();

        return usePersonNameFilter;
    }
}
