/*
 * Callback whose extra success method also receives a SeriesDataRow.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.google.gwt.core.client.Callback;

public interface DeleteCallback extends Callback<String, Throwable> {
    void onSuccess(String obj, SeriesDataRow name );
}
