package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A column id with an optional value. It has no XmlRootElement, so it is marshalled only inside an
 * enclosing element and never as a document of its own.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Field", propOrder = {
    "colid",
    "value"
})
public class Field {

    // Required in the schema, but setColid stores null as given.
    @XmlElement(name = "Colid", required = true)
    protected String colid;
    // Optional. Null omits the Value element, while an empty string writes an empty one, so the
    // two stay distinguishable.
    @XmlElement(name = "Value")
    protected String value;

    /**
     * Gets the value of the colid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getColid() {
        return colid;
    }

    /**
     * Sets the value of the colid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setColid(String value) {
        this.colid = value;
    }

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

}
