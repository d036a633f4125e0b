/*
 * Parse error for rule lines. It stores a message resource key with its parameters, such as the
 * display line number, and builds the localized text only when getMessage is called.
 */
package com.calretro.pacs.app.broker.table.internals.imtables.matchingfieldrules;

import mellevex.util.LocalizedMessage;

import java.text.Format;

public class MFRParseException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String m_errorRes;
    private final String[] m_resParams;
    MFRParseException(String errorRes, String[] resParams) {
        m_errorRes = errorRes;
        m_resParams = resParams;
    }
    
    @Override
    public String getMessage() {
        // An array of null formats, one per parameter, is passed with the parameters.
        return LocalizedMessage.getCompoundMessage(m_errorRes, new Format[m_resParams.length], m_resParams, false);
    }

}
