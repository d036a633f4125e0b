package com.calretro.pacs.intracom.generated;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read-only view shared by the request message and its builder. studyUID and taskFilter are
 * repeated strings, so each has list, count, indexed and raw-bytes accessors. An index outside
 * zero to count minus one fails in the backing list.
 */
public interface LiveTasksByStudiesRequestOrBuilder extends
		MessageOrBuilder {

	/**
	 * @return The callerId.
	 */
	int getCallerId();

	/**
	 * @return A list containing the studyUID.
	 */
	List<String> getStudyUIDList();

	/**
	 * @return The count of studyUID.
	 */
	int getStudyUIDCount();

	/**
	 * @param index The index of the element to return.
	 * @return The studyUID at the given index.
	 */
	String getStudyUID(int index);

	/**
	 * @param index The index of the value to return.
	 * @return The bytes of the studyUID at the given index.
	 */
	ByteString getStudyUIDBytes(int index);

	/**
	 * @return A list containing the taskFilter.
	 */
	List<String> getTaskFilterList();

	/**
	 * @return The count of taskFilter.
	 */
	int getTaskFilterCount();

	/**
	 * @param index The index of the element to return.
	 * @return The taskFilter at the given index.
	 */
	String getTaskFilter(int index);

	/**
	 * @param index The index of the value to return.
	 * @return The bytes of the taskFilter at the given index.
	 */
	ByteString getTaskFilterBytes(int index);

}
