/*
 * Holds one frame's image description, parsed from a single line of space-separated values.
 * parseLine splits the line with ValTokenizer and converts the twelve leading fields to numbers,
 * except the fourth, which is kept as text. It then takes up to four optional trailing strings.
 * Instances cannot be changed after construction, and the four optional strings read back as null
 * when they were missing or stored as empty.
 */
package mellevex.dcprocessing;

import mellevex.util.ValTokenizer;

public class DescEntry
{
    private final int m_frameNumber;
    private final int m_columns;
    private final int m_rows;
    private final String m_imageType;
    private final int m_depth;
    private final int m_actual;
    /**
     * Intercept, slope and pixel spacings are doubles; the other numeric fields come from
     * Integer.parseInt, so in the line they must be whole numbers.
     */
    private final double m_rescaleIntercept;
    private final double m_rescaleSlope;
    /**
     * Filled from the constructor's window and level parameters respectively.
     */
    private final int m_windowWidth;
    private final int m_windowCenter;
    private final double m_pixelSpacingX;
    private final double m_pixelSpacingY;
    /**
     * These last four fields may hold null (token missing from the line) or an empty string; their
     * getters return null for both.
     */
    private final String m_frameOfReferenceUID;
    private final String m_imagePositionPatient;
    private final String m_imageOrientationPatient;
    private final String m_patientOrientation;
    
    /**
     * Protected, so code outside the package that is not a subclass obtains entries through
     * parseLine; arguments are stored as given, without validation.
     */
    protected DescEntry(int frameNumber,
                        int columns,
                        int rows,
                        String imageType,
                        int depth,
                        int actual,
                        double intercept,
                        double slope,
                        int window,
                        int level,
                        double spacingX,
                        double spacingY,
                        String frameOfReferenceUID,
                        String imagePositionPatient,
                        String imageOrientationPatient,
                        String patientOrientation)
    {
        m_frameNumber = frameNumber;
        m_columns = columns;
        m_rows = rows;
        m_imageType = imageType;
        m_depth = depth;
        m_actual = actual;
        m_rescaleIntercept = intercept;
        m_rescaleSlope = slope;
        m_windowWidth = window;
        m_windowCenter = level;
        m_pixelSpacingX = spacingX;
        m_pixelSpacingY = spacingY;
        m_frameOfReferenceUID = frameOfReferenceUID;
        m_imagePositionPatient = imagePositionPatient;
        m_imageOrientationPatient = imageOrientationPatient;
        m_patientOrientation = patientOrientation;
    }
    
    public int getFrameNumber()
    {
        return m_frameNumber;
    }
    
    public int getColumns()
    {
        return m_columns;
    }
    
    public int getRows()
    {
        return m_rows;
    }
    
    public String getImageType()
    {
        return m_imageType;
    }
    
    public int getDepth()
    {
        return m_depth;
    }
    
    public int getActual()
    {
        return m_actual;
    }
    
    public double getRescaleIntercept()
    {
        return m_rescaleIntercept;
    }
    
    public double getRescaleSlope()
    {
        return m_rescaleSlope;
    }
    
    public int getWindowWidth()
    {
        return m_windowWidth;
    }
    
    public int getWindowCenter()
    {
        return m_windowCenter;
    }
    
    public double getPixelSpacingX()
    {
        return m_pixelSpacingX;
    }
    
    public double getPixelSpacingY()
    {
        return m_pixelSpacingY;
    }
    
    public String getFrameOfReferenceUID()
    {
        // An empty stored value comes back as null so callers need only one check; a stored null
        // also stays null.
        return "".equals(m_frameOfReferenceUID) ? null : m_frameOfReferenceUID;
    }
    
    public String getImagePositionPatient()
    {
        return "".equals(m_imagePositionPatient) ? null : m_imagePositionPatient;
    }
    
    public String getImageOrientationPatient()
    {
        return "".equals(m_imageOrientationPatient) ? null : m_imageOrientationPatient;
    }
    
    public String getPatientOrientation()
    {
        return "".equals(m_patientOrientation) ? null : m_patientOrientation;
    }
    
    /**
     * Field order is fixed: frame, columns, rows, image type, depth, actual, intercept, slope,
     * window width, window center, spacing X, spacing Y, then the optional strings. For example "2
     * 256 256 T 16 12 -1024.0 1.0 400 40 0.7 0.7" gives frame 2, a 256 by 256 image, intercept
     * -1024.0, width 400, center 40 and null for all four optional strings.
     */
    public static DescEntry parseLine(String line)
    {
        ValTokenizer cols = new ValTokenizer(line, ' ');
        
        String descNum = cols.nextValidToken();
        String descClm = cols.nextValidToken();
        String descRow = cols.nextValidToken();
        // The fourth token is not parsed; it is passed through as the image type.
        String descInterl0 = cols.nextValidToken();
        String descDepth = cols.nextValidToken();
        String descActual = cols.nextValidToken();
        String descIntercept = cols.nextValidToken();
        String descSlope = cols.nextValidToken();
        String descWindow = cols.nextValidToken();
        String descLevel = cols.nextValidToken();
        String descPixSpacX = cols.nextValidToken();
        String descPixSpacY = cols.nextValidToken();
        
        // These are filled strictly in order from whatever tokens follow the twelve required ones.
        // A line with a single extra token therefore sets only the frame of reference UID.
        String frameOfReferenceUID = null;
        String imagePositionPatient = null;
        String imageOrientationPatient = null;
        String patientOrientation = null;
        
        if (cols.hasMoreTokens())
            frameOfReferenceUID = cols.nextToken();

        if (cols.hasMoreTokens())
            imagePositionPatient = cols.nextToken();

        if (cols.hasMoreTokens())
            imageOrientationPatient = cols.nextToken();

        if (cols.hasMoreTokens())
            patientOrientation = cols.nextToken();
        
        // Conversion starts only after all tokens are read; a missing or non-numeric required
        // field makes one of these parse calls throw, and no entry is built.
        int frameNumber = Integer.parseInt(descNum);
        int columns = Integer.parseInt(descClm);
        int rows = Integer.parseInt(descRow);
        int depth = Integer.parseInt(descDepth);
        int actual = Integer.parseInt(descActual);
        double intercept = Double.parseDouble(descIntercept);
        double slope = Double.parseDouble(descSlope);
        int windowWidth = Integer.parseInt(descWindow);
        int windowCenter = Integer.parseInt(descLevel);
        double pixelSpacingX = Double.parseDouble(descPixSpacX);
        double pixelSpacingY = Double.parseDouble(descPixSpacY);
        
        return new DescEntry(frameNumber, columns, rows, descInterl0, depth, actual,
               intercept, slope, windowWidth, windowCenter, pixelSpacingX, pixelSpacingY,
               frameOfReferenceUID, imagePositionPatient, imageOrientationPatient,
               patientOrientation);
    }
}
