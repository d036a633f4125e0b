/*
 * Each constant carries three flags: good, existing and temp. Meta caches only statuses that exist
 * and marks OK_TEMP by its temp flag; MISSING is good but not existing, and the two error states
 * set no flag.
 */
package mellevex.meta;

public enum Status {
    OK(true, true, false),
    OK_NEW(true, true, false),
    OK_COPIED(true, true, false),
    OK_TEMP(true, true, true),
    MISSING(true, false, false),
    REPOSITORY_ERROR(false, false, false),
    ERROR(false, false, false);

    private boolean good;
    private boolean existing;
    private boolean temp;

    Status(boolean good, boolean existing, boolean temp) {
        this.good = good;
        this.existing = existing;
        this.temp = temp;
    }

    public boolean isGood() {
        return good;
    }

    public boolean exists() {
        return existing;
    }

    public boolean isTemp() {
        return temp;
    }
}
