/*
 * Reply to a TransactionTestRequest, carrying one integer on top of whatever ResponseBase holds;
 * JAXB reads and writes the field directly.
 */
package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "intValue"
})
@XmlRootElement(name = "TransactionTestResponse")
public class TransactionTestResponse
    extends ResponseBase
{

    // Because the field is a primitive, a missing IntValue element unmarshals as 0.
    @XmlElement(name = "IntValue")
    protected int intValue;

    /**
     * Gets the value of the intValue property.
     * 
     */
    public int getIntValue() {
        return intValue;
    }

    /**
     * Sets the value of the intValue property.
     * 
     */
    public void setIntValue(int value) {
        this.intValue = value;
    }

}
