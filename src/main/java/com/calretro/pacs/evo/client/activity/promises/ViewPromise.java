/*
 * Base for objects that produce a view of type T, holding the App that subclasses pass to their
 * view factories.
 */
package com.calretro.pacs.evo.client.activity.promises;

import com.calretro.pacs.evo.client.App;

public abstract class ViewPromise<T> {
    protected final App app;
    public ViewPromise(App app) {
        this.app = app;
    }
    public abstract T createAngGetView();
}
