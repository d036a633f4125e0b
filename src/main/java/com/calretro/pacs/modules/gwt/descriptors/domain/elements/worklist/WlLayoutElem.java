/*
 * Abstract serializable base for worklist layout elements such as WlLayoutCell, with no state of
 * its own.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist;

import java.io.Serializable;

public abstract class WlLayoutElem implements Serializable
{
   private static final long serialVersionUID = 1L;
   public WlLayoutElem()
   {
   }
}
