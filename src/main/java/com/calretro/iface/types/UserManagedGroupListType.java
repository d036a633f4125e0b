/*
 * Describes changes to the groups a user manages in two shapes. An Incremental list holds items
 * that each name a group and an operation token. A Replace list holds items that name only a
 * group. The outer type holds at most one of each, written Incremental first; either may be null,
 * and nothing here requires one or forbids both. Item lists are created on first access and
 * returned live, so entries are added to the list the getter returns.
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
@XmlType(name = "UserManagedGroupListType", propOrder = {
    "incremental",
    "replace"
})
public class UserManagedGroupListType {

    @XmlElement(name = "Incremental")
    protected UserManagedGroupListType.Incremental incremental;
    @XmlElement(name = "Replace")
    protected UserManagedGroupListType.Replace replace;

    public UserManagedGroupListType.Incremental getIncremental() {
        return incremental;
    }

    public void setIncremental(UserManagedGroupListType.Incremental value) {
        this.incremental = value;
    }

    public UserManagedGroupListType.Replace getReplace() {
        return replace;
    }

    public void setReplace(UserManagedGroupListType.Replace value) {
        this.replace = value;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "item"
    })
    public static class Incremental {

        @XmlElement(name = "Item", required = true)
        protected List<Item> item;

        // Never returns null: creates the list empty when absent and then keeps returning that
        // same list; the required flag on it is not checked here.
        public List<Item> getItem() {
            if (item == null) {
                item = new ArrayList<Item>();
            }
            return this.item;
        }


        // The empty propOrder maps the item to an unordered group, so Group and Operation may come
        // in either order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Item {

            @XmlElement(name = "Group", required = true)
            protected String group;
            // Collapsed on read, so "  a   b " arrives as "a b"; no check on which operation words
            // are allowed is made here.
            @XmlElement(name = "Operation", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            @XmlSchemaType(name = "token")
            protected String operation;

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

        }

    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "item"
    })
    public static class Replace {

        @XmlElement(name = "Item", required = true)
        protected List<Item> item;

        public List<Item> getItem() {
            if (item == null) {
                item = new ArrayList<Item>();
            }
            return this.item;
        }


        // A Replace entry carries only the group name, with no operation and no flag.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Item {

            @XmlElement(name = "Group", required = true)
            protected String group;

            public String getGroup() {
                return group;
            }

            public void setGroup(String value) {
                this.group = value;
            }

        }

    }

}
