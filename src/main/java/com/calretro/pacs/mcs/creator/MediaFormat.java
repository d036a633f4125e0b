/*
 * Names the two container formats a media file can be packed into. Each format is paired with the
 * progress Step that builds it and its file extension. NewMedia takes the step name for its
 * media-file progress row.
 */
package com.calretro.pacs.mcs.creator;

public enum MediaFormat {
    ISO(Step.CREATE_ISO, "iso"),
    ZIP(Step.CREATE_ZIP, "zip");

    Step step;
    String extension;

    MediaFormat(Step step, String extension) {
        this.step = step;
        this.extension = extension;
    }

    public Step getStep() {
        return step;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Case-insensitive lookup on the constant name. Null gives null, and an unknown name makes
     * valueOf throw IllegalArgumentException.
     */
    public static MediaFormat fromString(String str) {
        if (str == null) {
            return null;
        }
        return MediaFormat.valueOf(str.toUpperCase());
    }
}
