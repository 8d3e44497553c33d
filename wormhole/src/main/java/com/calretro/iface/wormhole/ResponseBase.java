package com.calretro.iface.wormhole;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Common base for every response: a required Result ("OK" on success) and any number of
 * ErrorMessage elements, marshalled before any subclass element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseBase", propOrder = {
    "result",
    "errorMessage"
})
@XmlSeeAlso({
    CleanupObjectResponse.class,
    RepohandlerCallbackResponse.class,
    CleanupStudyResponse.class,
    TransactionTestResponse.class,
    ImportStudiesResponse.class,
    DeleteStudyResponse.class,
    StoreDicomObjectResponse.class,
    ValidateResponse.class,
    StudyMovingResponse.class
})
public class ResponseBase {

    @XmlElement(name = "Result", required = true)
    protected String result;
    @XmlElement(name = "ErrorMessage")
    protected List<String> errorMessage;

    /**
     * Gets the value of the result property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResult(String value) {
        this.result = value;
    }

    /**
     * Gets the value of the errorMessage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     */
    public List<String> getErrorMessage() {
        if (errorMessage == null) {
            errorMessage = new ArrayList<String>();
        }
        return this.errorMessage;
    }

}
