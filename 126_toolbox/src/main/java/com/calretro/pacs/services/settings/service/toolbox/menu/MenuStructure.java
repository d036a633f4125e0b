/*
 * Declares the static menu trees, which MenuToolbox filters per session. Each MenuItem pairs a
 * content entry with a predicate over EffectiveRight. A child is visited only when its parent's
 * predicate passes, so a child's effective condition is its own predicate and those of all its
 * ancestors. The order of items here is the order MenuToolbox returns them in.
 */
package com.calretro.pacs.services.settings.service.toolbox.menu;

import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;

import java.util.Arrays;
import java.util.List;

/**
 * In LeftMenu, holders of SupportRightForSupportUser lose the dashboard, the worklist submenu and
 * everything under it, including the saved lists that otherwise need ListSaving. They still reach
 * the admin submenu and the user-account entry, but not groups, which needs UserManage, Admin or
 * Support. The admin submenu opens for any of five rights, and its entries filter further. For
 * example, a user with only SeeLog sees it containing just LOGS. The lists come from
 * Arrays.asList, so they are fixed-size, and add or remove throws UnsupportedOperationException.
 */
public class MenuStructure {
    
    //Full Configuration
    public static final List<MenuItem> LeftMenu = Arrays.asList(
        // Dashboard
        new MenuItem(
            EPMenuContent.DASHBOARD,
            ur -> !ur.hasRight(PacsRight.SupportRightForSupportUser)
        ),
        // Worklist menu
        new MenuItem(
            EPMenuContent.SUBMENU_WORKLIST,
            ur -> !ur.hasRight(PacsRight.SupportRightForSupportUser),
            Arrays.asList(
                new MenuItem(
                        EPMenuContent.WORKLIST,
                        ur -> !ur.hasRight(PacsRight.SupportRightForSupportUser)
                ),
                // If ListSaving is enabled
                new MenuItem(
                        EPMenuContent.OTHERLISTS_WORKLIST,
                        ur -> ur.hasRight(PacsRight.ListSaving)
                ),
                new MenuItem(
                        EPMenuContent.FOLDERS,
                        ur -> !ur.hasRight(PacsRight.SupportRightForSupportUser)
                ),
                new MenuItem(
                        EPMenuContent.CORRECTIONS_EXPIRED,
                        ur -> ur.hasRight(PacsRight.Correction)
                ),
                new MenuItem(
                        EPMenuContent.GROUPORDERS,
                        ur -> ur.hasRight(PacsRight.Scheduling)
                ),
                new MenuItem(
                        EPMenuContent.SCHEDULE,
                        ur -> ur.hasRight(PacsRight.Scheduling)
                )
            )
        ),
        // Admins Menu
        new MenuItem(
            EPMenuContent.SUBMENU_ADMIN,
            ur -> ur.hasRight(PacsRight.Admin) ||
                    ur.hasRight(PacsRight.SupportRightForSupportUser) ||
                    ur.hasRight(PacsRight.Support) ||
                    ur.hasRight(PacsRight.SeeLog) ||
                    ur.hasRight(PacsRight.UserManage),
                
            Arrays.asList(
                new MenuItem(
                        EPMenuContent.USER_ACCOUNTS,
                        ur -> ur.hasAnyOf(new PacsRight[]{
                                PacsRight.UserManage,
                                PacsRight.Admin,
                                PacsRight.SupportRightForSupportUser,
                                PacsRight.Support
                            })
                ),
                new MenuItem(
                        EPMenuContent.GROUPS,
                        ur -> ur.hasAnyOf(new PacsRight[]{
                                PacsRight.UserManage,
                                PacsRight.Admin,
                                PacsRight.Support
                            })
                ),
                new MenuItem(
                        EPMenuContent.PLUGINS,
                        ur -> ur.hasAnyOf(new PacsRight[]{
                            PacsRight.Admin, PacsRight.Support
                        })
                ),
                new MenuItem(
                        EPMenuContent.SERVER_INFO,
                        ur -> ur.hasAnyOf(new PacsRight[]{
                            PacsRight.Admin, PacsRight.Support
                        })
                ),
                new MenuItem(
                        EPMenuContent.SERVER_SETTINGS,
                        ur -> ur.hasAnyOf(new PacsRight[]{
                            PacsRight.Admin, PacsRight.Support
                        })
                ),
                new MenuItem(
                        EPMenuContent.DEVICES,
                        ur -> ur.hasAnyOf(new PacsRight[]{
                            PacsRight.Admin, PacsRight.Support
                        })
                ),
                new MenuItem(
                        EPMenuContent.LOGS,
                        ur -> ur.hasRight(PacsRight.SeeLog)
                ),
                new MenuItem(
                        EPMenuContent.TASKS,
                        ur -> ur.hasAnyOf(new PacsRight[]{
                            PacsRight.Admin, PacsRight.Support
                        })
                ),
                new MenuItem(
                        EPMenuContent.PROFILE,
                        ur -> ur.hasAnyOf(new PacsRight[]{
                            PacsRight.Admin, PacsRight.Support
                        })
                )
            )
        ),
        // Archive Menu
        new MenuItem(
            EPMenuContent.SUBMENU_ARCHIVE,
            ur -> ur.hasAnyOf(new PacsRight[]{
                        PacsRight.Archive,
                        PacsRight.ImportCD,
                        PacsRight.ForwardExport
                    }),
            Arrays.asList(
                new MenuItem (
                        EPMenuContent.EXTERNAL,
                        ur -> ur.hasRight(PacsRight.Archive)
                ),
                new MenuItem (
                        EPMenuContent.MEDIAIMPORT,
                        ur -> ur.hasRight(PacsRight.ImportCD)
                )
            )
        )
    );
    
    /**
     * The owner submenu is shown to every user. For a holder of SupportRightForSupportUser it
     * contains only help and logout, because user settings and viewer download are hidden from
     * that right.
     */
    public static final List<MenuItem> RightMenu = Arrays.asList(
        new MenuItem(
            EPMenuContent.SUBMENU_OWNER,
            ur -> true,
            Arrays.asList(
                new MenuItem(
                        EPMenuContent.USER_SETTINGS,
                        ur -> !ur.hasRight(PacsRight.SupportRightForSupportUser)
                ),
                new MenuItem(
                        EPMenuContent.VIEWERDOWNLOAD,
                        ur -> !ur.hasRight(PacsRight.SupportRightForSupportUser)
                ),
                new MenuItem (
                        // Always
                        EPMenuContent.HELP,
                        ur -> true
                ),
                new MenuItem (
                        EPMenuContent.LOGOUT,
                        ur -> true
                )
            )
             
        ));
}
