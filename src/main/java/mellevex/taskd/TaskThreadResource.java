/*
 * Declares one method, releaseResource, which takes and returns nothing.
 */
package mellevex.taskd;

public interface TaskThreadResource {
	void releaseResource();
}
