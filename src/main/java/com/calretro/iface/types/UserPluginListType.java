/*
 * Describes changes to a user's plugins in two shapes. An Incremental list holds items that each
 * name a plugin and an operation token. A Replace list holds items that name only a plugin. The
 * outer type holds at most one of each, written Incremental first; either may be null, and nothing
 * here requires one or forbids both. Item lists are created on first access and returned live, so
 * callers add entries to the returned list.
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
@XmlType(name = "UserPluginListType", propOrder = {
    "incremental",
    "replace"
})
public class UserPluginListType {

    @XmlElement(name = "Incremental")
    protected UserPluginListType.Incremental incremental;
    @XmlElement(name = "Replace")
    protected UserPluginListType.Replace replace;

    public UserPluginListType.Incremental getIncremental() {
        return incremental;
    }

    public void setIncremental(UserPluginListType.Incremental value) {
        this.incremental = value;
    }

    public UserPluginListType.Replace getReplace() {
        return replace;
    }

    public void setReplace(UserPluginListType.Replace value) {
        this.replace = value;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "item"
    })
    public static class Incremental {

        @XmlElement(name = "Item", required = true)
        protected List<Item> item;

        // Never returns null: the list is created empty when absent and the same live list is
        // returned on later calls; the required flag is not checked here.
        public List<Item> getItem() {
            if (item == null) {
                item = new ArrayList<Item>();
            }
            return this.item;
        }


        // The empty propOrder maps the item to an unordered group, so Plugin and Operation may
        // come in either order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Item {

            @XmlElement(name = "Plugin", required = true)
            protected String plugin;
            // Collapsed on read, so "  a   b " arrives as "a b"; which operation words are valid
            // is not checked here.
            @XmlElement(name = "Operation", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            @XmlSchemaType(name = "token")
            protected String operation;

            public String getPlugin() {
                return plugin;
            }

            public void setPlugin(String value) {
                this.plugin = value;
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


        // A Replace entry carries only the plugin name, with no operation.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Item {

            @XmlElement(name = "Plugin", required = true)
            protected String plugin;

            public String getPlugin() {
                return plugin;
            }

            public void setPlugin(String value) {
                this.plugin = value;
            }

        }

    }

}
