package com.calretro.pacs.preferences;

import static org.junit.Assert.assertNotNull;

import mellevex.imsession.TestEnv;

import org.junit.Test;

/**
 * Loading any user's or group's preferences asks each preference for its hard-coded default, so
 * one without it fails every load (the init service's groups, the user manager's users).
 */
public class PreferenceManagerTest
{
    @Test
    public void everyPreferenceHasAHardCodedDefault() throws Exception
    {
        TestEnv.init();
        for (PreferenceEnum preference : PreferenceEnum.values()) {
            if (preference == PreferenceEnum.DEFAULT_PAGE) {
                continue; // asks the product's server role, which reads the licence
            }
            assertNotNull(preference.name(), PreferenceManager.getHardCodedDefaultValue(preference));
        }
    }
}
