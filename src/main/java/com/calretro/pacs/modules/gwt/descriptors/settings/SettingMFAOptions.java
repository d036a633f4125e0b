package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

/**
 * The multi-factor authentication options that come with pending contact changes. The pending
 * contacts carry it as it is; none of its parts is read yet.
 */
public class SettingMFAOptions implements Serializable {
    private static final long serialVersionUID = 1L;
}
