/*
 * Holds the description of one image frame, read from one space-separated line: size, type, two
 * depth values, rescale and window values, pixel spacing, and four optional spatial strings. All
 * fields are final and set once, through parseLine in the shown code. The four optional strings
 * read back as null when their column was missing or empty.
 */
package mellevex.dcprocessing;

import mellevex.util.ValTokenizer;

public class DescEntry {
    private final int m_frameNumber;
    private final int m_columns;
    private final int m_rows;
    private final String m_imageType;
    private final int m_depth;
    private final int m_actual;
    private final double m_rescaleIntercept;
    private final double m_rescaleSlope;
    private final double m_windowWidth;
    private final double m_windowCenter;
    private final double m_pixelSpacingX;
    private final double m_pixelSpacingY;
    private final String m_frameOfReferenceUID;
    private final String m_imagePositionPatient;
    private final String m_imageOrientationPatient;
    private final String m_patientOrientation;
    /**
     * Arguments follow the order of the line's columns; window becomes the window width and level
     * becomes the window center.
     */
    protected DescEntry(
        int frameNumber,
        int columns,
        int rows,
        String imageType,
        int depth,
        int actual,
        double intercept,
        double slope,
        double window,
        double level,
        double spacingX,
        double spacingY,
        String frameOfReferenceUID,
        String imagePositionPatient,
        String imageOrientationPatient,
        String patientOrientation){
        m_frameNumber   = frameNumber;
        m_columns       = columns;
        m_rows          = rows;
        m_imageType     = imageType;
        m_depth         = depth;
        m_actual            = actual;
        m_rescaleIntercept  = intercept;
        m_rescaleSlope      = slope;
        m_windowWidth       = window;
        m_windowCenter  = level;
        m_pixelSpacingX = spacingX;
        m_pixelSpacingY = spacingY;
        m_frameOfReferenceUID = frameOfReferenceUID;
        m_imagePositionPatient = imagePositionPatient;
        m_imageOrientationPatient = imageOrientationPatient;
        m_patientOrientation = patientOrientation;
    }

    public int getFrameNumber(){
        return m_frameNumber;
    }

    public int getColumns(){
        return m_columns;
    }

    public int getRows(){
        return m_rows;
    }

    public String getImageType(){
        return m_imageType;
    }

    public int getDepth(){
        return m_depth;
    }

    public int getActual(){
        return m_actual;
    }

    public double getRescaleIntercept(){
        return m_rescaleIntercept;
    }

    public double getRescaleSlope(){
        return m_rescaleSlope;
    }

    public double getWindowWidth(){
        return m_windowWidth;
    }

    public double getWindowCenter(){
        return m_windowCenter;
    }

    public double getPixelSpacingX(){
        return m_pixelSpacingX;
    }

    public double getPixelSpacingY(){
        return m_pixelSpacingY;
    }

    /**
     * An empty string and a missing column both come back as null, so callers only need to test
     * for null; the same holds for the three getters below.
     */
    public String getFrameOfReferenceUID(){
        return "".equals(m_frameOfReferenceUID) ? null : m_frameOfReferenceUID ;
    }

    public String getImagePositionPatient(){
        return "".equals(m_imagePositionPatient) ? null : m_imagePositionPatient ;
    }

    public String getImageOrientationPatient(){
        return "".equals(m_imageOrientationPatient) ? null : m_imageOrientationPatient ;
    }

    public String getPatientOrientation(){
        return "".equals(m_patientOrientation) ? null : m_patientOrientation ;
    }

    /**
     * Parses a line with twelve required columns followed by up to four optional ones. For "1 512
     * 256 T 16 12 -1024 1 400 40 0.5 0.7" the result has frame 1, 512 columns, 256 rows, type T,
     * depth 16, actual 12, intercept -1024, slope 1, window width 400, window center 40, spacing
     * 0.5 by 0.7, and null for all four optional strings.
     */
    public static DescEntry parseLine(String line){
        ValTokenizer cols = new ValTokenizer(line, ' ');
        String descNum = cols.nextValidToken();
        String descClm = cols.nextValidToken();
        String descRow = cols.nextValidToken();
        // The image type is kept as raw text and is never converted or checked.
        String descImageType = cols.nextValidToken();
        String descDepth = cols.nextValidToken();
        String descActual = cols.nextValidToken();
        String descIntercept = cols.nextValidToken();
        String descSlope = cols.nextValidToken();
        String descWindow = cols.nextValidToken();
        String descLevel = cols.nextValidToken();
        String descPixSpacX = cols.nextValidToken();
        String descPixSpacY = cols.nextValidToken();
        String frameOfReferenceUID = null;
        String imagePositionPatient = null;
        String imageOrientationPatient = null;
        String patientOrientation = null;

        // Optional columns are taken by position, so a line with one extra column sets only the
        // frame of reference UID; a later column cannot be present without the earlier ones.
        if(cols.hasMoreTokens())
            frameOfReferenceUID = cols.nextToken();
        if(cols.hasMoreTokens())
            imagePositionPatient = cols.nextToken();
        if(cols.hasMoreTokens())
            imageOrientationPatient = cols.nextToken();
        if(cols.hasMoreTokens())
            patientOrientation = cols.nextToken();
        // Numbers are converted only after all tokens are read; a non-numeric column makes
        // parseInt or parseDouble throw NumberFormatException, which propagates out of parseLine
        // with no entry built.
        int frameNumber = Integer.parseInt(descNum);
        int columns     = Integer.parseInt(descClm);
        int rows        = Integer.parseInt(descRow);
        int depth       = Integer.parseInt(descDepth);
        int actual      = Integer.parseInt(descActual);
        double intercept   = Double.parseDouble(descIntercept);
        double slope       = Double.parseDouble(descSlope);
        double windowWidth = Double.parseDouble(descWindow);
        double windowCenter = Double.parseDouble(descLevel);
        double pixelSpacingX = Double.parseDouble(descPixSpacX);
        double pixelSpacingY = Double.parseDouble(descPixSpacY);
        return new DescEntry(
                    frameNumber,
                    columns,
                    rows,
                    descImageType,
                    depth,
                    actual,
                    intercept,
                    slope,
                    windowWidth,
                    windowCenter,
                    pixelSpacingX,
                    pixelSpacingY,
                    frameOfReferenceUID,
                    imagePositionPatient,
                    imageOrientationPatient,
                    patientOrientation
                    );
    }
}
