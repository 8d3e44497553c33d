package com.calretro.iface.wormhole;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Validation request carrying a list of MountPoints entries, each pairing a MointPoint with a
 * TestFile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mountPoints"
})
@XmlRootElement(name = "ValidateRequest")
public class ValidateRequest
    extends RequestBase
{

    // No setter, so fill the list through getMountPoints(). An empty list writes no MountPoints
    // element even though it is required.
    @XmlElement(name = "MountPoints", required = true)
    protected List<ValidateRequest.MountPoints> mountPoints;

    /**
     * Gets the value of the mountPoints property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the mountPoints property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMountPoints().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ValidateRequest.MountPoints }
     * 
     * 
     */
    public List<ValidateRequest.MountPoints> getMountPoints() {
        // Created on first access. Entries added to the returned list are what gets marshalled.
        if (mountPoints == null) {
            mountPoints = new ArrayList<ValidateRequest.MountPoints>();
        }
        return this.mountPoints;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "mointPoint",
        "testFile"
    })
    public static class MountPoints {

        // The XML element is named MointPoint. Renaming the Java field keeps that name, but
        // changing the name attribute changes the wire format.
        @XmlElement(name = "MointPoint", required = true)
        protected String mointPoint;
        // Both elements are required, but the setters store null as given.
        @XmlElement(name = "TestFile", required = true)
        protected String testFile;

        /**
         * Gets the value of the mointPoint property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMointPoint() {
            return mointPoint;
        }

        /**
         * Sets the value of the mointPoint property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMointPoint(String value) {
            this.mointPoint = value;
        }

        /**
         * Gets the value of the testFile property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTestFile() {
            return testFile;
        }

        /**
         * Sets the value of the testFile property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTestFile(String value) {
            this.testFile = value;
        }

    }

}
