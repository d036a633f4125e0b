package com.calretro.pacs.intracom.generated;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by LiveTasksByStudiesResponse and its Builder. Map lookups reject null
 * keys with NullPointerException.
 */
public interface LiveTasksByStudiesResponseOrBuilder
		extends
		// @@protoc_insertion_point(interface_extends:erad.intracom.rpc.LiveTasksByStudiesResponse)
		MessageOrBuilder {

	/**
	 * <code>int32 callerId = 1;</code>
	 * @return The callerId.
	 */
	int getCallerId();

	/**
	 * <code>bool error = 2;</code>
	 * @return The error.
	 */
	boolean getError();

	/**
	 * <code>map&lt;string, int32&gt; NumTasks = 3;</code>
	 */
	int getNumTasksCount();
	/**
	 * <code>map&lt;string, int32&gt; NumTasks = 3;</code>
	 */
	boolean containsNumTasks(String key);
	/**
	 * Use {@link #getNumTasksMap()} instead.
	 */
	@Deprecated
	java.util.Map<String, Integer> getNumTasks();
	/**
	 * <code>map&lt;string, int32&gt; NumTasks = 3;</code>
	 */
	java.util.Map<String, Integer> getNumTasksMap();
	/**
	 * <code>map&lt;string, int32&gt; NumTasks = 3;</code>
	 */

	int getNumTasksOrDefault(String key, int defaultValue);
	/**
	 * <code>map&lt;string, int32&gt; NumTasks = 3;</code>
	 */

	int getNumTasksOrThrow(String key);

}
