/*
 * Marker subtype of Result adding no methods; worklist row expansion returns arrays of it.
 */
package com.calretro.pacs.common.interfaces.result;

public interface SingleRowResult extends Result {

}
