/*
 * Extends CustomRight with an integer usage cap fixed at construction; the no-arg constructor
 * leaves it 0, and there is no setter.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.session.right.Right;

public class MaxUsageRight extends CustomRight{

    private static final long serialVersionUID = 1L;
    private int maxUsage;

    public MaxUsageRight() {}
    public MaxUsageRight(String moduleName, Right.RightType rightType, int maxUsage) {
        super(moduleName, rightType);
        this.maxUsage = maxUsage;
    }
    public int getMaxUsage() {
        return maxUsage;
    }
}
