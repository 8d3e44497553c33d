package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stores one object of a study. Study, Object and RepoMount are required and RepoDirty is
 * optional, written in this order after Transaction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "study",
    "object",
    "repoMount",
    "repoDirty"
})
@XmlRootElement(name = "StoreDicomObjectRequest")
public class StoreDicomObjectRequest
    extends RequestBase
{

    @XmlElement(name = "Study", required = true)
    protected String study;
    @XmlElement(name = "Object", required = true)
    protected String object;
    // Required here, although ImportStudiesRequest.Study and RepohandlerCallbackRequest leave
    // RepoMount optional.
    @XmlElement(name = "RepoMount", required = true)
    protected String repoMount;
    // Boxed so that an absent value (null) differs from false. Unboxing isRepoDirty() when it is
    // null throws NullPointerException.
    @XmlElement(name = "RepoDirty")
    protected Boolean repoDirty;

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
     * Gets the value of the object property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObject() {
        return object;
    }

    /**
     * Sets the value of the object property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObject(String value) {
        this.object = value;
    }

    /**
     * Gets the value of the repoMount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRepoMount() {
        return repoMount;
    }

    /**
     * Sets the value of the repoMount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRepoMount(String value) {
        this.repoMount = value;
    }

    /**
     * Gets the value of the repoDirty property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRepoDirty() {
        return repoDirty;
    }

    /**
     * Sets the value of the repoDirty property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRepoDirty(Boolean value) {
        this.repoDirty = value;
    }

}
