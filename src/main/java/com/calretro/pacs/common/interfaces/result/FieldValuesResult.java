/*
 * Marker subtype of SQLResult that adds no methods, only a distinct type.
 */
package com.calretro.pacs.common.interfaces.result;

public interface FieldValuesResult extends SQLResult {

}
