package com.calretro.iface.wormhole;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType xmlns="http://www.w3.org/2001/XMLSchema">
 *   &lt;complexContent>
 *     &lt;extension base="RequestBase">
 *       &lt;sequence>
 *         &lt;element name="MountPoints" maxOccurs="unbounded">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="MointPoint" type="mountPoint"/>
 *                   &lt;element name="TestFile" type="relFilePath"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "mountPoints"
})
@XmlRootElement(name = "ValidateRequest")
public class ValidateRequest
        extends RequestBase {

    @XmlElement(name = "MountPoints", required = true)
    protected List<MountPoints> mountPoints;


    /**
     * Gets the value of the mountPoints property.
     */
    public List<MountPoints> getMountPoints() {
        if (mountPoints == null) {
            mountPoints = new ArrayList<>();
        }
        return this.mountPoints;
    }


    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType xmlns="http://www.w3.org/2001/XMLSchema">
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="MointPoint" type="mountPoint"/>
     *         &lt;element name="TestFile" type="relFilePath"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "mointPoint",
            "testFile"
    })
    public static class MountPoints {

        @XmlElement(name = "MointPoint", required = true)
        protected String mointPoint;
        @XmlElement(name = "TestFile", required = true)
        protected String testFile;


        public String getMointPoint() {
            return mointPoint;
        }


        public void setMointPoint(String value) {
            this.mointPoint = value;
        }


        public String getTestFile() {
            return testFile;
        }


        public void setTestFile(String value) {
            this.testFile = value;
        }
    }

}
