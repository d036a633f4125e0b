/*
 * Holds one monitored resource: a calculator function derives a value from a SystemResources
 * snapshot, a Threshold judges it, and the resulting Status is kept until the next check. Until
 * check runs, getStatus returns null and toString reports "not yet checked".
 */
package com.calretro.pacs.system;

public class Attribute<T> {
    String name;
    T value;
    java.util.function.Function<SystemResources, T> calculator;
    Threshold<T> threshold;

    Status res;

    Attribute(String name, java.util.function.Function<SystemResources, T> calculator, Threshold<T> threshold) {
        this.name = name;
        this.calculator = calculator;
        this.threshold = threshold;

        value = null;
        res = null;
    }

    /**
     * Any throwable from the calculator or the threshold becomes FAIL rather than propagating. If
     * the calculator itself throws, value keeps the one from the previous check.
     */
    Status check(SystemResources resources) {

        try {
            value = calculator.apply(resources);
            res = threshold.isGood(value) ? Status.GOOD : Status.HIGH;
        } catch(Throwable th) {
            res = Status.FAIL;
        }
        return res;
    }

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return res;
    }

    public String toString() {
        if (res == null)
            return "Resource "+name+": not yet checked";
        switch(res) {
            case GOOD:
                return String.format("Resource %s: value %s is below threshold (%s): GOOD", name, value, threshold);

            case HIGH:
                return String.format("Resource %s: value %s is above threshold (%s): HIGH", name, value, threshold);
            default:
                return String.format("Resource %s: collecting value failed", name, value, threshold);
        }
    }

}
