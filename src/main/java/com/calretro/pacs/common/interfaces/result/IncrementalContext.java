package com.calretro.pacs.common.interfaces.result;

import java.util.Properties;

/**
 * Holds clause/value pairs that describe a row position, used to continue a query incrementally.
 */
public interface IncrementalContext {

		/**
		 * Renders the collected clauses. Implementations must override it, because callers rely on
		 * its text.
		 */
		public abstract String toString();

		/**
		 * Adds 
		 * @param clause "study_for_incremental_query"
		 * @param value 
		 */
		public void add(String clause, String value);

		/**
		 * Adds at the begin
		 * @param clause "study_for_incremental_query"
		 * @param value 
		 */
		public void addFirst(String clause, String value);

		/**
		 * Returns the sorting values collected for the row position.
		 */
		public Properties getSortingValues();
	}
