/*
 * A Serializable String comparator for ordering keys in a DomainType's TreeMap.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;
import java.util.Comparator;

public abstract class DomainComparator implements Comparator<String>, Serializable
{
   private static final long serialVersionUID = 1L;

}
