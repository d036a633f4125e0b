/*
 * Maps a user-right list element to Java through JAXB field access. It holds either an incremental
 * list of right and operation pairs, a replacement list of bare rights, or both. Each list holder
 * creates its backing list the first time it is read, so callers add entries through the returned
 * live list, since there is no list setter.
 */
package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserRightListType", propOrder = {
    "incremental",
    "replace"
})
public class UserRightListType {

    // Neither field is marked required, so either may be null after unmarshalling, and nothing in
    // this class stops both from being set.
    @XmlElement(name = "Incremental")
    protected Incremental incremental;
    @XmlElement(name = "Replace")
    protected Replace replace;

    public Incremental getIncremental() {
        return incremental;
    }

    public void setIncremental(Incremental value) {
        this.incremental = value;
    }

    public Replace getReplace() {
        return replace;
    }

    public void setReplace(Replace value) {
        this.replace = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "item"
    })
    public static class Incremental {

        @XmlElement(name = "Item", required = true)
        protected List<Item> item;

        // Returns the live list and creates an empty one on the first call when no Item elements
        // arrived. Changes made to the returned list are what gets marshalled.
        public List<Item> getItem() {

            if (item == null) {
                item = new ArrayList<Item>();
            }
            return this.item;
        }

        // An empty propOrder leaves the order of Right and Operation within an Item unconstrained.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Item {

            @XmlElement(name = "Right", required = true)
            protected String right;
            // CollapsedStringAdapter trims the value and collapses inner whitespace runs, so "  x
            // y " arrives as "x y". The value is kept as a free token, not an enum.
            @XmlElement(name = "Operation", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            @XmlSchemaType(name = "token")
            protected String operation;

            public String getRight() {
                return right;
            }

            public void setRight(String value) {
                this.right = value;
            }

            public String getOperation() {
                return operation;
            }

            public void setOperation(String value) {
                this.operation = value;
            }

        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "item"
    })
    public static class Replace {

        // Replace items carry only a Right and have no Operation, unlike Incremental items.
        @XmlElement(name = "Item", required = true)
        protected List<Item> item;

        public List<Item> getItem() {

            if (item == null) {
                item = new ArrayList<Item>();
            }
            return this.item;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Item {

            @XmlElement(name = "Right", required = true)
            protected String right;

            public String getRight() {
                return right;
            }

            public void setRight(String value) {
                this.right = value;
            }

        }

    }

}
