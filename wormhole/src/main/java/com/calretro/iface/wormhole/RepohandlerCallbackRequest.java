package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request with a required Repository and Study and an optional RepoMount and RepoDirty. They are
 * written in propOrder after the inherited Transaction element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "repository",
    "repoMount",
    "repoDirty",
    "study"
})
@XmlRootElement(name = "RepohandlerCallbackRequest")
public class RepohandlerCallbackRequest
    extends RequestBase
{

    // setRepository stores null as given. The required flag is not checked here.
    @XmlElement(name = "Repository", required = true)
    protected String repository;
    // Optional here. In StoreDicomObjectRequest, RepoMount is required.
    @XmlElement(name = "RepoMount")
    protected String repoMount;
    // Boxed Boolean, so null means the element was absent, which differs from false. isRepoDirty
    // returns it unchanged, and unboxing a null throws NullPointerException.
    @XmlElement(name = "RepoDirty")
    protected Boolean repoDirty;
    @XmlElement(name = "Study", required = true)
    protected String study;

    /**
     * Gets the value of the repository property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRepository() {
        return repository;
    }

    /**
     * Sets the value of the repository property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRepository(String value) {
        this.repository = value;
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
        // May return null when RepoDirty was absent.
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

}
