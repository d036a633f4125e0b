/*
 * Describes changes to a user's locations in two shapes. An Incremental list holds items that each
 * name a location, an operation token and an optional default flag. A Replace list holds items
 * that name a location and an optional default flag, with no operation. The outer type holds at
 * most one of each, written Incremental first; either may be null, and nothing here requires one
 * or forbids both. Item lists are created lazily and returned live, so callers add entries
 * straight to the list they get back.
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
@XmlType(name = "UserLocationListType", propOrder = {
    "incremental",
    "replace"
})
public class UserLocationListType {

    @XmlElement(name = "Incremental")
    protected UserLocationListType.Incremental incremental;
    @XmlElement(name = "Replace")
    protected UserLocationListType.Replace replace;

    public UserLocationListType.Incremental getIncremental() {
        return incremental;
    }

    public void setIncremental(UserLocationListType.Incremental value) {
        this.incremental = value;
    }

    public UserLocationListType.Replace getReplace() {
        return replace;
    }

    public void setReplace(UserLocationListType.Replace value) {
        this.replace = value;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "item"
    })
    public static class Incremental {

        @XmlElement(name = "Item", required = true)
        protected List<Item> item;

        // Never returns null: the list is created empty on first call and the same live list comes
        // back afterwards; the required flag is not checked here.
        public List<Item> getItem() {
            if (item == null) {
                item = new ArrayList<Item>();
            }
            return this.item;
        }


        // The empty propOrder maps the item to an unordered group, so Location, Operation and
        // SetDefault may appear in any order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Item {

            @XmlElement(name = "Location", required = true)
            protected String location;
            // Whitespace is collapsed on read, so "  a   b " becomes "a b"; the operation words
            // themselves are not checked in this class.
            @XmlElement(name = "Operation", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            @XmlSchemaType(name = "token")
            protected String operation;
            // Boxed so an absent SetDefault stays null rather than reading as false.
            @XmlElement(name = "SetDefault")
            protected Boolean setDefault;

            public String getLocation() {
                return location;
            }

            public void setLocation(String value) {
                this.location = value;
            }

            public String getOperation() {
                return operation;
            }

            public void setOperation(String value) {
                this.operation = value;
            }

            public Boolean isSetDefault() {
                return setDefault;
            }

            public void setSetDefault(Boolean value) {
                this.setDefault = value;
            }

        }

    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "item"
    })
    public static class Replace {

        @XmlElement(name = "Item", required = true)
        protected List<Item> item;

        // Lazily created, live and never null, as with the incremental list.
        public List<Item> getItem() {
            if (item == null) {
                item = new ArrayList<Item>();
            }
            return this.item;
        }


        // Same as the incremental item minus Operation: each Replace entry gives a location and
        // its optional default flag.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Item {

            @XmlElement(name = "Location", required = true)
            protected String location;
            @XmlElement(name = "SetDefault")
            protected Boolean setDefault;

            public String getLocation() {
                return location;
            }

            public void setLocation(String value) {
                this.location = value;
            }

            public Boolean isSetDefault() {
                return setDefault;
            }

            public void setSetDefault(Boolean value) {
                this.setDefault = value;
            }

        }

    }

}
