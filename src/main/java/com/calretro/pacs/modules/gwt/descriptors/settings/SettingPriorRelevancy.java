/*
 * Describes a prior-relevancy provider setting: the providers offered as key/label pairs, the
 * selected provider, a default provider and whether fallback is enabled. The ServerSetting
 * constructor starts with no providers, no selection, no default and fallback off; the no-arg
 * constructor leaves providers null.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingPriorRelevancy extends SettingType implements Serializable {

    private static final long serialVersionUID = 1L;

    // ----------------------
    // settings for dropdown
    // ----------------------
    // Key: provider key
    // Value: localized provider name
    private KeyValueList<String, String> providers;

    // ---------------------
    // selected provider
    // ---------------------
    private String selectedProvider;
    
    private boolean fallbackEnabled;
    
    private String defaultProvider;

    public SettingPriorRelevancy() {
    }

    /**
     * Uses the enum constant's name as the setting id.
     */
    public SettingPriorRelevancy(ServerSetting ss) {
        super(ss.name());
        providers = new KeyValueList<String, String>();
        fallbackEnabled = false;
        defaultProvider = null;
        selectedProvider = null;
    }

    public KeyValueList<String, String> getProviders() {
        return providers;
    }

    /**
     * Appends a provider key and label; it needs the ServerSetting constructor, because only that
     * constructor creates providers.
     */
    public void addProvider(String value, String label) {
        providers.add(value, label);
    }

    public String getSelectedProvider() {
        return selectedProvider;
    }

    public void setSelectedProvider(String selectedProvider) {
        this.selectedProvider = selectedProvider;
    }

    public String getDefaultProvider() {
        return defaultProvider;
    }

    public void setDefaultProvider(String defaultProvider) {
        this.defaultProvider = defaultProvider;
    }

    public boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    public void setFallbackEnabled(boolean fallbackEnabled) {
        this.fallbackEnabled = fallbackEnabled;
    }
}
