package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imtables.studygrouper.StudyGrouper;

import java.util.List;

/**
 * Result over relevant studies. The MODE_ values are powers of two, so they look meant to combine
 * as bit flags, except MODE_NORMAL, which is 0.
 */
public interface RelevantResult extends Result, Limited {

		/** Used by the relevants to indicate the normal mode. */
		public static final int MODE_NORMAL = 0;

		/** Only local readable studies */
		public static final int MODE_LOCALONLY = 1;

		/** Only local readable studies and automatically archive them*/
		public static final int MODE_AUTORETRIEVE = 2;

		/** ALL studies, local and remote*/
		public static final int MODE_ALL = 4;

		/** In Viewport Launch plain by query instead of by list*/
		 public static final int MODE_RELEVANTS = 8;

		/**
		 * Counts the relevant studies.
		 */
		@Override
		public int countAll(Session session);

		/**
		 * Builds the relevant-study set.
		 */
		@Override
		public boolean generateResult(Session session);

		/**
		 * Returns the entry browser set with setRecordSource, which may be null.
		 */
		@Override
		public String getRecordSource();

		/**
		 * Returns the count of openable or loadable relevant studies. This is used when getting the ActionStates based on an emulation, which has not to be accurate.
		 */
		public int getLocalOpenableCount(Session session);

		/**
		 * Resets the result.
		 * @return true, if successful
		 */
		public boolean reset_();

		/**
		 * Puts the current pointer on the element at the given position.
		 * @param zeroBasedPosition
		 * @return true, if success
		 */
		public boolean setCurrentRow(int zeroBasedPosition);

		/**
		 * The result will implicite order getExtraSorts (like with WorklistResult)
		 */
		@Override
		public String[] getExtraSorts();


		/**
		 * Relevants will asoociate UIDs[] and MERGEKEY
		 */
		@Override
		public String[] getIDFields();


		/*
		 * Used by viewport to highligh relevants on the finally ordered study list
		 */
		public List<StudyGrouper.IMLinkedHashSet <String>> getStudyGroups();

	}
