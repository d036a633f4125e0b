/*
 * Orders setting nodes by display name, ignoring case; null nodes or names sort before named ones,
 * and two of them compare equal.
 */
package com.calretro.pacs.evo.client.list.gui.profilecopy;

import java.util.Comparator;

class PCSettingsElementComparator implements Comparator<PCSettingsElement> {

    @Override
    public int compare(PCSettingsElement o1, PCSettingsElement o2) {
        if (null != o1 && null != o1.getName()) {
            if (null != o2 && null != o2.getName()) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            } else {
                return 1;
            }
        } else {
            if (null != o2 && null != o2.getName()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
