/*
 * Delete modes sent as a request's Oper element, where the XML text is exactly the constant name
 * in both directions.
 */
package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DeleteOper")
@XmlEnum
public enum DeleteOper {

    REGULAR,
    INVALIDATE,
    OBSOLETE,
    NUKE;

    public String value() {
        return name();
    }

    public static DeleteOper fromValue(String v) {
        return valueOf(v);
    }

}
