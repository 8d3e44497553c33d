package com.calretro.iface.wormhole;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Test request with a Force flag and an optional SleepMillis.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "force",
    "sleepMillis"
})
@XmlRootElement(name = "TransactionTestRequest")
public class TransactionTestRequest
    extends RequestBase
{

    // Primitive boolean. A missing Force reads as false, and the element is always written on
    // marshal.
    @XmlElement(name = "Force")
    protected boolean force;
    // The schema type positiveInteger means 1 or more. The setter accepts any BigInteger,
    // including zero, negative values or null, where null omits the element.
    @XmlElement(name = "SleepMillis")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger sleepMillis;

    /**
     * Gets the value of the force property.
     * 
     */
    public boolean isForce() {
        return force;
    }

    /**
     * Sets the value of the force property.
     * 
     */
    public void setForce(boolean value) {
        this.force = value;
    }

    /**
     * Gets the value of the sleepMillis property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getSleepMillis() {
        return sleepMillis;
    }

    /**
     * Sets the value of the sleepMillis property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setSleepMillis(BigInteger value) {
        this.sleepMillis = value;
    }

}
