package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Deletes a study using one of the DeleteOper modes. propOrder fixes the element order as Study,
 * Folder, Oper, InvalidateDate, InvalidateTime, all after the inherited Transaction element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "study",
    "folder",
    "oper",
    "invalidateDate",
    "invalidateTime"
})
@XmlRootElement(name = "DeleteStudyRequest")
public class DeleteStudyRequest
    extends RequestBase
{

    @XmlElement(name = "Study", required = true)
    protected String study;
    // Optional. A null folder leaves the Folder element out of the XML.
    @XmlElement(name = "Folder")
    protected String folder;
    // Required. It is written as the constant name, for example NUKE.
    @XmlElement(name = "Oper", required = true)
    protected DeleteOper oper;
    // InvalidateDate and InvalidateTime are both optional plain strings. No date or time format is
    // checked in this class, and a null value omits the element.
    @XmlElement(name = "InvalidateDate")
    protected String invalidateDate;
    @XmlElement(name = "InvalidateTime")
    protected String invalidateTime;

    /**
     * Gets the value of the study property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudy() {
        return study;
    }

    /**
     * Sets the value of the study property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudy(String value) {
        this.study = value;
    }

    /**
     * Gets the value of the folder property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFolder() {
        return folder;
    }

    /**
     * Sets the value of the folder property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFolder(String value) {
        this.folder = value;
    }

    /**
     * Gets the value of the oper property.
     * 
     * @return
     *     possible object is
     *     {@link DeleteOper }
     *     
     */
    public DeleteOper getOper() {
        return oper;
    }

    /**
     * Sets the value of the oper property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeleteOper }
     *     
     */
    public void setOper(DeleteOper value) {
        this.oper = value;
    }

    /**
     * Gets the value of the invalidateDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInvalidateDate() {
        return invalidateDate;
    }

    /**
     * Sets the value of the invalidateDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInvalidateDate(String value) {
        this.invalidateDate = value;
    }

    /**
     * Gets the value of the invalidateTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInvalidateTime() {
        return invalidateTime;
    }

    /**
     * Sets the value of the invalidateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInvalidateTime(String value) {
        this.invalidateTime = value;
    }

}
