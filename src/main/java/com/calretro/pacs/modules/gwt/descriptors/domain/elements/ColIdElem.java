/*
 * Describes one column as a serializable value: its id, a value-representation string, the name
 * shown for it, search and filter defaults, and an optional hint. Fields are set only by the
 * constructors and read through getters, with nothing changing them afterwards. The shorter
 * constructors chain into the ten-argument one and fill the missing settings with fixed defaults.
 * The no-argument constructor leaves every field at null, false or zero.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain.elements;

import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

import java.io.Serializable;

public class ColIdElem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Builds a one-line debug string; sharedType must be non-null here because its class's simple
     * name is read.
     */
    public String toString() {
        return "colId=" + colId +
            " vr=" + vr +
            " fieldName=" + fieldName +
            " internal=" + internal +
            " sharedType" + sharedType.getClass().getSimpleName() +
            " searchMode=" + defaultSearchMode +
            " strictEnum=" + strictEnum +
            " usePersonNameFilter=" + usePersonNameFilter +
            " unavailableHint=" + unavailableHint;
    }

    private String colId;

    private String vr;

    private String fieldName;

    private boolean internal;

    private EPTypeShared sharedType;

    private boolean isSearchModeCustomizable;
    private int defaultSearchMode;

    private boolean strictEnum;

    /**
     * May be null, as the six-argument constructor passes null for it.
     */
    private InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter;

    private String unavailableHint = null;

    public ColIdElem() {
        super();
    }

    /**
     * Short form: the search mode is not customizable, strictEnum is true, and the person-name
     * filter and unavailable hint are left null.
     */
    public ColIdElem(String colId, String displayName, String vr, boolean internal, EPTypeShared sharedType, int defaultSearchMode) {
        this(colId, displayName, vr, internal, sharedType, false, defaultSearchMode, true, null, null);
    }

    /**
     * Without an unavailable hint.
     */
    public ColIdElem(String colId, String displayName, String vr, boolean internal, EPTypeShared sharedType,
        boolean isSearchModeCustomizable, int defaultSearchMode, boolean strictEnum,
        InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter) {
        this(colId, displayName, vr, internal, sharedType, isSearchModeCustomizable, defaultSearchMode, strictEnum,
            usePersonNameFilter, null);
    }

    public ColIdElem(String colId, String displayName, String vr, boolean internal, EPTypeShared sharedType,
        boolean isSearchModeCustomizable, int defaultSearchMode, boolean strictEnum,
        InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter, String unavailableHint) {
        super();
        this.colId = colId;
        this.vr = vr;
        // The displayName argument is what getFieldName later returns; no separate display name is
        // kept.
        this.fieldName = displayName;
        this.internal = internal;
        this.sharedType = sharedType;
        this.isSearchModeCustomizable = isSearchModeCustomizable;
        this.defaultSearchMode = defaultSearchMode;
        this.strictEnum = strictEnum;
        this.usePersonNameFilter = usePersonNameFilter;
        this.unavailableHint = unavailableHint;
    }

    public String getColId() {
        return colId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getVr() {
        return vr;
    }

    public boolean isInternal() {
        return internal;
    }

    public EPTypeShared getSharedType() {
        return sharedType;
    }

    public boolean isSearchModeCustomizable() {
        return isSearchModeCustomizable;
    }

    public int getDefaultSearchMode() {
        return defaultSearchMode;
    }

    public boolean isStrictEnum() {
        return strictEnum;
    }

    public InheritedValue<UsePersonNameFilterEnum> getUsePersonNameFilter() {
        return usePersonNameFilter;
    }

    public String getUnavailableHint() {
        return unavailableHint;
    }
}
