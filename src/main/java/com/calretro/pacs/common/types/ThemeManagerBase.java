/*
 * Holds the icon and color schemes as static state shared across the class, with public system
 * defaults and protected current values that subclasses can change.
 */
package com.calretro.pacs.common.types;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.ColorScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.IconScheme;

public abstract class ThemeManagerBase
{


    public static IconScheme systemDefaultIconScheme = IconScheme.MONO;
    public static ColorScheme systemDefaultColorScheme = ColorScheme.LIGHT;

    /**
     * Starts equal to the system default but is a separate field, so assigning a new default does
     * not change it.
     */
    protected static IconScheme currentIconScheme = IconScheme.MONO;
    protected static ColorScheme currentColorScheme = ColorScheme.LIGHT;

    /*
     * Get the icon scheme
     */
    public static IconScheme getIconScheme()
    {
        return currentIconScheme;
    }

    /*
     * Get the color scheme
     */
    public static ColorScheme getColorScheme()
    {
        return currentColorScheme;
    }

}
