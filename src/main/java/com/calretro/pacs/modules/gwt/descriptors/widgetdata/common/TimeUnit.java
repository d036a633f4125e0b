/*
 * Defines six time units, each with a lowercase config value and a message key built as term plus
 * the constant name. configMatches compares case-insensitively, so Hours and HOURS both match
 * HOURS, and a null value matches none.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.common;

public enum TimeUnit implements Unit {
    SECONDS("seconds", "termSECONDS"), MINUTES("minutes", "termMINUTES"), HOURS("hours", "termHOURS"), DAYS("days", "termDAYS"), MONTHS("months", "termMONTHS"), YEARS("years",
            "termYEARS");

    String configValue;
    String resourceName;

    private TimeUnit(String configValue, String resourceName) {
        this.configValue = configValue;
        this.resourceName = resourceName;
    }

    @Override
    public String getMessageResource() {
        return resourceName;
    }

    @Override
    public String toConfig () { return configValue; }

    @Override
    public boolean configMatches (String value) {return (configValue.equalsIgnoreCase(value));}
}
