/*
 * Builds regular expressions for a character class of letters, digits and a given set of extra
 * characters, and tests strings against them. A null input is always invalid. The per-field
 * constants give the extra characters allowed for each kind of identifier.
 */
package com.calretro.pacs.modules.gwt.descriptors;

public class FieldValidator
{
    public static final String VALID_ID_CHAR_LIST = "._-";
    
    // Special characters allowed besides letters and digits
    public static final String GCP_PRIVATEKEY_ID_SPEC = "_-";

    public static final String GCP_DICOM_CLIENT_ID_SPEC = ".-";

    public static final String GCP_DICOM_DATASET_ID_SPEC = "_-";

    public static final String GCP_DICOM_REGION_SPEC = "-";

    public static final String GCP_DICOM_STORE_ID_SPEC = "._-";

    public static final String GCP_BUCKET_CLIENT_ID_SPEC = "_-";

    public static String getIdRegExpr(final String specialCharacters)
    {
        // The extra characters go in unchanged. Each constant here ends with '-', which keeps the
        // hyphen literal because it is last in the class. The "*" lets an empty string match.
        return "[a-zA-Z0-9" + specialCharacters + "]*";
    }
    
    public static final String ID_REGEXP_VALUE = getIdRegExpr("."+"_-");

    public static boolean isValidId(final String id)
    {
        if (id == null) return false;
        // String.matches needs the whole id to match, so one disallowed character anywhere makes
        // the result false.
        return id.matches(ID_REGEXP_VALUE);
    }

    public static boolean isValid(final String input, final String regexp)
    {
        if (input == null) return false;
        return input.matches(regexp);
    }
}
