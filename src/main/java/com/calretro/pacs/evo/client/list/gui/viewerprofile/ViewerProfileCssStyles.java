/*
 * Holds the CSS class names used by the viewer profile widgets, so code refers to constants
 * instead of literal strings. Most values are fixed names. The PCSElement family is built from the
 * PCSELEMENT prefix, so changing that prefix renames every derived class.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.evo.client.list.gui.CssStyles;

/**
 * Constants for the provided CssResource styles
 */
public class ViewerProfileCssStyles extends CssStyles {

    /**
     * Info label
     */
    public static final String VIEWERPROFILE_INFO = "ViewerProfileInfo";

    /**
     * css class for warning label
     */
    public static final String VIEWERPROFILE_WARNING = "ViewerProfileWarning";
    /**
     * css class for the viewer profile copy
     */
    public static final String PROFILECOPY = "ProfileCopy";
    /**
     * Class names for the copy page's caption, separator, headers, search box and content area;
     * PROFILECOPY_COPYTO is applied to both group captions in the copy view.
     */
    public static final String PROFILECOPY_COPYTO = "profile-copy-copyto";
    public static final String PROFILECOPY_SEPARATOR = "profile-copy-separator";
    public static final String PROFILECOPY_HEADER = "profile-copy-header";
    public static final String PROFILECOPY_SUBHEADER = "profile-copy-subheader";
    public static final String PROFILECOPY_SERVERDEFAULT = "server-default";
    public static final String PROFILECOPY_HEADER_LABEL = "profile-copy-header-label";
    public static final String PROFILECOPY_SEARCH = "profile-copy-setting-search";
    public static final String PROFILECOPY_CONTENT = "profile-copy-content";
    public static final String PROFILECOPY_FOUNDSETTING = "foundSetting";
    public static final String PCSELEMENT = "PCSElement";
    public static final String PCSELEMENT_TOP = PCSELEMENT + "-top";
    public static final String PCSELEMENT_ARROW = PCSELEMENT + "-arrow";
    public static final String PCSELEMENT_BRANCH = "branch";
    /**
     * Concatenates to "PCSElement-branch-content", the prefix, a hyphen, the branch name and a
     * content suffix.
     */
    public static final String PCSELEMENTBRANCHCONTENT = PCSELEMENT + "-" + PCSELEMENT_BRANCH + "-content";
    public static final String PCSELEMENTSINGLECONTENT = PCSELEMENT + "-single-content";
    /**
     * Short state names such as this one and HasCopy have no prefix.
     */
    public static final String PCSELEMENTOVERRIDDEN = "Overridden";
    public static final String PCSELEMENTSETTINGLABEL = PCSELEMENT + "-setting-label";
    public static final String PCSELEMENT_HASCOPY = "HasCopy";
    /**
     * css class for the viewer profile backup
     */
    public static final String VIEWERPROFILE_BACKUP = "ViewerProfileBackup";
    public static final String VIEWERPROFILE_BACKUP_TABLEPANEL = "ViewerProfileBackupTablePanel";
    public static final String VIEWERPROFILE_BACKUP_TABLE = "ViewerProfileBackupTable";
    public static final String VIEWERPROFILE_BACKUP_SAVEPANEL = "ViewerProfileBackupSavePanel";
}
