/*
 * Describes changes to a user's groups in two shapes. An Incremental list holds items that each
 * name a group, an operation token and an optional primary flag. A Replace list holds items that
 * name a group and an optional primary flag, with no operation. The outer type holds at most one
 * of each, written Incremental first; either may be null, and nothing here requires one or forbids
 * both. Each item list is created lazily and handed out live, so callers fill it by adding to the
 * returned list.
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
@XmlType(name = "UserGroupListType", propOrder = {
    "incremental",
    "replace"
})
public class UserGroupListType {

    @XmlElement(name = "Incremental")
    protected UserGroupListType.Incremental incremental;
    @XmlElement(name = "Replace")
    protected UserGroupListType.Replace replace;

    public UserGroupListType.Incremental getIncremental() {
        return incremental;
    }

    public void setIncremental(UserGroupListType.Incremental value) {
        this.incremental = value;
    }

    public UserGroupListType.Replace getReplace() {
        return replace;
    }

    public void setReplace(UserGroupListType.Replace value) {
        this.replace = value;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "item"
    })
    public static class Incremental {

        @XmlElement(name = "Item", required = true)
        protected List<Item> item;

        // Returns the same list on every call and creates it empty when absent; required marks the
        // list as mandatory for the schema, but this class does not check that it holds items.
        public List<Item> getItem() {
            if (item == null) {
                item = new ArrayList<Item>();
            }
            return this.item;
        }


        // The empty propOrder maps the item to an unordered group, so Group, Operation and
        // SetPrimary may arrive in any order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Item {

            @XmlElement(name = "Group", required = true)
            protected String group;
            // Collapsed when read, so "  a   b " arrives as "a b"; which operation words are
            // accepted is not checked here.
            @XmlElement(name = "Operation", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            @XmlSchemaType(name = "token")
            protected String operation;
            // Boxed so an absent SetPrimary stays null, which a caller can tell apart from an
            // explicit false.
            @XmlElement(name = "SetPrimary")
            protected Boolean setPrimary;

            public String getGroup() {
                return group;
            }

            public void setGroup(String value) {
                this.group = value;
            }

            public String getOperation() {
                return operation;
            }

            public void setOperation(String value) {
                this.operation = value;
            }

            public Boolean isSetPrimary() {
                return setPrimary;
            }

            public void setSetPrimary(Boolean value) {
                this.setPrimary = value;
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

        // Same lazy, live list as the incremental one: never null, created empty on first call.
        public List<Item> getItem() {
            if (item == null) {
                item = new ArrayList<Item>();
            }
            return this.item;
        }


        // Same shape as the incremental item minus Operation, so a Replace entry gives only a
        // group and its optional primary flag.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Item {

            @XmlElement(name = "Group", required = true)
            protected String group;
            @XmlElement(name = "SetPrimary")
            protected Boolean setPrimary;

            public String getGroup() {
                return group;
            }

            public void setGroup(String value) {
                this.group = value;
            }

            public Boolean isSetPrimary() {
                return setPrimary;
            }

            public void setSetPrimary(Boolean value) {
                this.setPrimary = value;
            }

        }

    }

}
