package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         contains FrameNumber, Columns, Rows and other frame level
 *         content
 *         
 *       
 * 
 * <p>Java class for FrameType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FrameType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="FrameNumber" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="Columns" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="Rows" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="Type" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="BytesPerPixel" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="BitsUsed" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="RescaleIntercept" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="RescaleSlope" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="Window" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="Level" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FrameType", propOrder = {
    "frameNumber",
    "columns",
    "rows",
    "type",
    "bytesPerPixel",
    "bitsUsed",
    "rescaleIntercept",
    "rescaleSlope",
    "window",
    "level"
})
public class FrameType {

    // A primitive int, so a missing FrameNumber reads as 0, indistinguishable from a real 0.
    @XmlElement(name = "FrameNumber")
    protected int frameNumber;
    // Defaults to 0 when absent. Treat 0 columns as possibly unset before using it in size
    // arithmetic.
    @XmlElement(name = "Columns")
    protected int columns;
    // Same as columns: 0 can mean the element was not sent.
    @XmlElement(name = "Rows")
    protected int rows;
    // The only reference-typed field here, so it is the only one that can be null when absent.
    @XmlElement(name = "Type", required = true)
    protected String type;
    // 0 when absent. Pixel buffer sizing such as columns*rows*bytesPerPixel would then give 0; for
    // example 512*512*2 = 524288 bytes.
    @XmlElement(name = "BytesPerPixel")
    protected int bytesPerPixel;
    // 0 when absent, with no check here against bytesPerPixel*8.
    @XmlElement(name = "BitsUsed")
    protected int bitsUsed;
    // 0.0 when absent. That coincides with a neutral intercept, so absence is invisible.
    @XmlElement(name = "RescaleIntercept")
    protected double rescaleIntercept;
    // 0.0 when absent rather than 1.0, which would flatten every rescaled value to the intercept.
    @XmlElement(name = "RescaleSlope")
    protected double rescaleSlope;
    // 0.0 when absent, with no range check.
    @XmlElement(name = "Window")
    protected double window;
    // 0.0 when absent, with no range check.
    @XmlElement(name = "Level")
    protected double level;

    /**
     * Gets the value of the frameNumber property.
     * 
     */
    public int getFrameNumber() {
        return frameNumber;
    }

    /**
     * Sets the value of the frameNumber property.
     * 
     */
    public void setFrameNumber(int value) {
        this.frameNumber = value;
    }

    /**
     * Gets the value of the columns property.
     * 
     */
    public int getColumns() {
        return columns;
    }

    /**
     * Sets the value of the columns property.
     * 
     */
    public void setColumns(int value) {
        this.columns = value;
    }

    /**
     * Gets the value of the rows property.
     * 
     */
    public int getRows() {
        return rows;
    }

    /**
     * Sets the value of the rows property.
     * 
     */
    public void setRows(int value) {
        this.rows = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the bytesPerPixel property.
     * 
     */
    public int getBytesPerPixel() {
        return bytesPerPixel;
    }

    /**
     * Sets the value of the bytesPerPixel property.
     * 
     */
    public void setBytesPerPixel(int value) {
        this.bytesPerPixel = value;
    }

    /**
     * Gets the value of the bitsUsed property.
     * 
     */
    public int getBitsUsed() {
        return bitsUsed;
    }

    /**
     * Sets the value of the bitsUsed property.
     * 
     */
    public void setBitsUsed(int value) {
        this.bitsUsed = value;
    }

    /**
     * Gets the value of the rescaleIntercept property.
     * 
     */
    public double getRescaleIntercept() {
        return rescaleIntercept;
    }

    /**
     * Sets the value of the rescaleIntercept property.
     * 
     */
    public void setRescaleIntercept(double value) {
        this.rescaleIntercept = value;
    }

    /**
     * Gets the value of the rescaleSlope property.
     * 
     */
    public double getRescaleSlope() {
        return rescaleSlope;
    }

    /**
     * Sets the value of the rescaleSlope property.
     * 
     */
    public void setRescaleSlope(double value) {
        this.rescaleSlope = value;
    }

    /**
     * Gets the value of the window property.
     * 
     */
    public double getWindow() {
        return window;
    }

    /**
     * Sets the value of the window property.
     * 
     */
    public void setWindow(double value) {
        this.window = value;
    }

    /**
     * Gets the value of the level property.
     * 
     */
    public double getLevel() {
        return level;
    }

    /**
     * Sets the value of the level property.
     * 
     */
    public void setLevel(double value) {
        this.level = value;
    }

}
