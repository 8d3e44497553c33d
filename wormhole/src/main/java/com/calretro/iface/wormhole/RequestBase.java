package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Common base for every request. Its required Transaction element is marshalled before any
 * subclass element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestBase", propOrder = {
    "transaction"
})
@XmlSeeAlso({
    // XmlSeeAlso makes these subclasses known to a JAXBContext created from RequestBase alone. A
    // subclass missing from this list is not bound through that path.
    CleanupObjectRequest.class,
    RepohandlerCallbackRequest.class,
    CleanupStudyRequest.class,
    TransactionTestRequest.class,
    ImportStudiesRequest.class,
    DeleteStudyRequest.class,
    StoreDicomObjectRequest.class,
    ValidateRequest.class,
    StudyMovingRequest.class
})
public class RequestBase {

    @XmlElement(name = "Transaction", required = true)
    protected String transaction;

    /**
     * Gets the value of the transaction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransaction() {
        return transaction;
    }

    /**
     * Sets the value of the transaction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransaction(String value) {
        this.transaction = value;
    }

}
