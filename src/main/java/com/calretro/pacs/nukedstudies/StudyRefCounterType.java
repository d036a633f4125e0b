/*
 * Names the two reference counters, study database and study directory, that are read for each
 * nuked study.
 */
package com.calretro.pacs.nukedstudies;

public enum StudyRefCounterType {
    STUDYDB, STUDYDIR
}
