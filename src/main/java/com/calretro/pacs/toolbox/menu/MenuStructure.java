/*
 * Declares the fixed menu trees that MenuToolbox turns into client menu items, as static
 * constants. LeftMenu holds a dashboard leaf and three sub-menus (worklist, admin and archive);
 * RightMenu holds one owner sub-menu. Entries with children use a SUBMENU_ content value and the
 * two-argument constructor. Leaves use the one-argument constructor, so their child lists are
 * empty. MenuToolbox walks these lists front to back, so the order written here is the order the
 * client receives.
 */
package com.calretro.pacs.toolbox.menu;

import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;

import java.util.Arrays;
import java.util.List;

public class MenuStructure {
    /**
     * Left-hand menu of four top-level entries; DASHBOARD comes first and has no children.
     * Arrays.asList returns fixed-size lists, so entries here can be replaced in place but not
     * added or removed at runtime.
     */
    public static final List<MenuItem> LeftMenu = Arrays.asList(

            new MenuItem(EPMenuContent.DASHBOARD),

            new MenuItem(
                    EPMenuContent.SUBMENU_WORKLIST,
                    Arrays.asList(
                            new MenuItem(EPMenuContent.WORKLIST),
                            new MenuItem(EPMenuContent.OTHERLISTS_WORKLIST),
                            new MenuItem(EPMenuContent.FOLDERS),
                            new MenuItem(EPMenuContent.CORRECTIONS_EXPIRED),
                            new MenuItem(EPMenuContent.GROUPORDERS),
                            new MenuItem(EPMenuContent.SCHEDULE))
            ),

            new MenuItem(
                    EPMenuContent.SUBMENU_ADMIN,
                    Arrays.asList(
                            new MenuItem(EPMenuContent.USER_ACCOUNTS),
                            new MenuItem(EPMenuContent.GROUPS),
                            new MenuItem(EPMenuContent.PLUGINS),
                            new MenuItem(EPMenuContent.SERVER_INFO),
                            new MenuItem(EPMenuContent.SERVER_SETTINGS),
                            new MenuItem(EPMenuContent.DEVICES),
                            new MenuItem(EPMenuContent.LOGS),
                            new MenuItem(EPMenuContent.TASKS),
                            new MenuItem(EPMenuContent.DOCTYPES),
                            new MenuItem(EPMenuContent.NUKEDSTUDIES)
                    )
            ),

            new MenuItem(
                    EPMenuContent.SUBMENU_ARCHIVE,
                    Arrays.asList(
                            new MenuItem(EPMenuContent.EXTERNAL),
                            new MenuItem(EPMenuContent.MEDIAIMPORT),
                            new MenuItem(EPMenuContent.MEDIACREATION)
                    )
            )
    );

    /**
     * Right-hand menu: a single owner sub-menu whose four children end with LOGOUT. MenuToolbox
     * returns it under the key RIGHT.
     */
    public static final List<MenuItem> RightMenu = Arrays.asList(
            new MenuItem(
                    EPMenuContent.SUBMENU_OWNER,
                    Arrays.asList(
                            new MenuItem(EPMenuContent.USER_SETTINGS),
                            new MenuItem(EPMenuContent.VIEWERDOWNLOAD),
                            new MenuItem(EPMenuContent.HELP),
                            new MenuItem(EPMenuContent.LOGOUT)
                    )
            )
    );
}
