package com.calretro.pacs.evo.client.pages.dashboard;

/**
 * A call that takes one parameter and returns a value, e.g. the getter of a dashlet's update
 * parameters.
 *
 * @param <P> parameter type
 * @param <R> result type
 */
public interface Callable<P, R> {

	R call(P param);
}
