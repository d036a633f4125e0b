/*
 * Collects the content items for one medium in insertion order and drops duplicates. Each study
 * gets a directory ID of "S" plus seven digits, numbered by first appearance. getConsolidatedList
 * leaves out series or object items whose study was also added whole.
 */
package com.calretro.pacs.mcs.creator;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ContentList {

	final static Logger logger = LogManager.getLogger(ContentList.class);

	static class StudyInfo {

		private boolean isFull = false;

		private String dirId;

		StudyInfo(int ndx) {
			// The counter is pre-incremented, so the first new study gets "S0000001" and the
			// twelfth gets "S0000012".
			dirId = String.format("S%07d", ndx);
		}

		boolean isFullStudy() {
			return isFull;
		}

		void setFullStudy() {
			isFull = true;
		}

		String getDirId() {
			return dirId;
		}
	}

	Collection<ContentItem> set = new LinkedHashSet<ContentItem>();

	Map<String, StudyInfo> map = new HashMap<String, StudyInfo>();

	int counter = 0;

	public void add(ContentItem ci) {
		StudyInfo studyInfo = map.get(ci.getStudy());
		if (studyInfo == null) {
			studyInfo = new StudyInfo(++counter);
			map.put(ci.getStudy(), studyInfo);
			// The first item of a study keeps a dirId it already has; every later item of that
			// study gets the study's ID.
			if (ci.getDirId() == null)
				ci.setDirId(studyInfo.getDirId());
		} else
			ci.setDirId(studyInfo.getDirId());
		if (ci.getType() == ContentItemType.FULL) {
			studyInfo.setFullStudy();
		}
		set.add(ci);
	}

	List<ContentItem> getConsolidatedList() {
		List<ContentItem> list = new LinkedList<ContentItem>();
		for (ContentItem ci : set) {
			if (ci.getType() == ContentItemType.FULL) {
				logger.info("Adding full study " + ci.getStudy() + " to media as " + ci.getDirId());
				list.add(ci);
			} else {
				try {
					// A study with no map entry makes this throw a NullPointerException, which the
					// catch below turns into a logged skip.
					if (map.get(ci.getStudy()).isFullStudy()) {
						logger.info("Skipping " + ci.getStudy() + " " + ci.getType().name() + " " + ci.getSubItemId()
								+ ": full study already added");
						continue;
					}
				} catch (Throwable th) {
					logger.error("Skipping " + ci.getStudy() + " " + ci.getType().name() + " " + ci.getSubItemId()
							+ " - not found in map");
					continue;
				}
				list.add(ci);
			}
		}
		return list;
	}

	Collection<String> getStudies() {
		return map.keySet();
	}

	public boolean isEmpty() {
		return set.isEmpty();
	}

}
