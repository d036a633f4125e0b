/*
 * Packs the input for checking codes on one operation: an OpToConfirmEnum value, an mfaCode
 * string, and a map from each PendingContactsEnum slot to a code string. Fields are set once in
 * the public constructor and only read afterwards.
 */
package com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;

import java.io.Serializable;
import java.util.Map;

public class VerifyConfirmCodeParam implements Serializable {

    private static final long serialVersionUID = 1L;
    protected VerifyConfirmCodeParam() {};


    public VerifyConfirmCodeParam(OpToConfirmEnum operation, String mfaCode, Map<PendingContactsEnum, String> contactCodes) {
        this.operation = operation;
        this.mfaCode = mfaCode;
        this.contactCodes = contactCodes;
    }


    private OpToConfirmEnum operation;
    private String mfaCode;
    /**
     * Held by reference, not copied. A slot missing from the map has no code, and get on it
     * returns null. The map itself is null when the no-argument constructor was used.
     */
    private Map<PendingContactsEnum, String> contactCodes;

    public OpToConfirmEnum getOperation() {
        return operation;
    }
    public String getMfaCode() {
        return mfaCode;
    }
    public Map<PendingContactsEnum, String> getContactCodes() {
        return contactCodes;
    }


}
