/*
 * Declares a serializable contract with add and addFirst methods, each taking a field name and a
 * value, plus a Properties view of sorting values.
 */
package com.calretro.pacs.common.interfaces.result;

import java.io.Serializable;
import java.util.Properties;

public interface IncrementalContext extends Serializable
{
    public String toString();
    public void add(String fieldName, String value);
    public void addFirst(String fieldName, String value);
    public Properties getSortingValues();
}
