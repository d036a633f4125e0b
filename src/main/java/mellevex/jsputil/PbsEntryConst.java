package mellevex.jsputil;

/**
 * PbsEntry constants and handling helper methods.
 * Other classes should use the methods when constructing / breaking apart
 * pbs strings. That way we have all the string handling in our own hands.
 * It is also possible to keep backwards compatibility if we change the way strings are written
 * thanks to the enforced use of these methods / constants.
 */

public class PbsEntryConst {
    /**
     * Worked example: seriesEntry("1.2") gives "# SingleView: Series 1.2".
     */
    public static final String PREFIX = "# "; // this is prepended to the beginning of pbslines

    public static final String KEY_VALUE_SEP = ": "; // this separates keys from values
    public static final String VALUE_LIST_SEP = " "; // this separates the values from each other

    /**
     * Series, image and key image entries all share the SingleView key and differ only in the
     * first value word.
     */
    public static final String SINGLEVIEW = "SingleView"; // SingleView is used for all single views series, or image, or keyimage
    public static final String SERIES = "Series"; // this SingleView appended for a series entry
    public static final String IMAGE = "Image"; // this SingleView appended for an image entry
    public static final String KEYIMAGE = "KeyImage"; // this SingleView appended for a key image entry
    public static final String PSG = "PresentationState"; // presentation state for the image


    public static final String FRAME_PREFIX = "f"; // frame is preceded by prefix
    public static final String REPORTINDEX_PREFIX = "r"; // parent report #index is also preceded by prefix

    public static final String ANNOTATION_PREFIX = "a"; // annotation number is preceded by a

    /**
     * SERIES
     */
    public static String seriesEntryValue(String seriesUID) {
        return SERIES + VALUE_LIST_SEP + seriesUID;
    }

    public static String seriesEntryKey() {
        return SINGLEVIEW;
    }

    public static String seriesEntry(String seriesUID) {
        return PREFIX + seriesEntryKey() + KEY_VALUE_SEP + seriesEntryValue(seriesUID);
    }

    /**
     * IMAGE
     */
    public static String imageEntryKey() {
        return SINGLEVIEW;
    }

    public static String imageEntry(String imageID) {
        return imageEntry(imageID, null);
    }

    public static String imageEntryValue(String imageID) {
        return imageEntryValue(imageID, null);
    }

    /**
     * imageEntryValue("X", 3) gives "Image X f3"; a null frame leaves out the frame part.
     */
    public static String imageEntryValue(String imageID, Integer frameNumber) {
        StringBuilder sb = new StringBuilder(IMAGE + VALUE_LIST_SEP + imageID); // append image + uid
        if (frameNumber != null) {
            sb.append(VALUE_LIST_SEP + FRAME_PREFIX + frameNumber); // append frame + frame_number
        }
        return sb.toString();
    }

    public static String imageEntry(String imageID, Integer frameNumber) {
        StringBuilder sb = new StringBuilder(PREFIX + SINGLEVIEW + KEY_VALUE_SEP +imageEntryValue(imageID,frameNumber));
        return sb.toString();
    }

    /**
     * KEYIMAGE
     */
    public static String keyImageEntryKey() {
        return SINGLEVIEW;
    }

    /**
     * keyImageEntryValue("X", 3, 0) gives "KeyImage X f3 r0"; the frame always comes before the
     * report index, and either one is left out when null.
     */
    public static String keyImageEntryValue(String imageID, Integer frameNumber, Integer reportIndex) {
        StringBuilder sb = new StringBuilder(KEYIMAGE + VALUE_LIST_SEP + imageID); // append keyimage + uid
        if (frameNumber != null) {
            sb.append(VALUE_LIST_SEP + FRAME_PREFIX + frameNumber); // append frame + frame_number
        }
        if (reportIndex != null) {
            sb.append(VALUE_LIST_SEP + REPORTINDEX_PREFIX + reportIndex); // append report index
        }
        return sb.toString();
    }

    public static String keyImageEntry(String imageID, Integer frameNumber, Integer reportIndex) {
        StringBuilder sb = new StringBuilder(PREFIX + SINGLEVIEW + KEY_VALUE_SEP +keyImageEntryValue(imageID,frameNumber,reportIndex));
        return sb.toString();
    }

    /**
     * PSG
     */
    public static String PsgEntry(String imageID, Integer frameNumber, Integer annotationNumber) {
        StringBuilder sb = new StringBuilder(PREFIX + SINGLEVIEW + KEY_VALUE_SEP + PSG + VALUE_LIST_SEP + imageID); // append presentationstate + uid
        if (frameNumber != null) {
            sb.append(VALUE_LIST_SEP + FRAME_PREFIX + frameNumber); // append frame + frame_number
            }
        if (annotationNumber != null) {
            sb.append(VALUE_LIST_SEP + ANNOTATION_PREFIX + annotationNumber); // append annotation number
        }
        return sb.toString();
    }
}
