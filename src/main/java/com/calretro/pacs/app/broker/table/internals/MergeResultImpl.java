/*
 * Merges several sub-results into one ordered row stream and skips rows that repeat across
 * sub-results. generateResult collects all sub-results on parallel threads and positions each on
 * its first row. It then calls the subclass hook initMerge. Each nextRow advances the sub-result
 * that supplied the previous row, plus later sub-results whose current row matches it on the
 * unique fields. It then picks the lowest current row by the subclass compare. Field reads go to
 * the sub-result at m_activeIndex.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.MergeResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.types.ResultCollectorThread;
import com.calretro.pacs.services.usermanager.client.Session;

public abstract class MergeResultImpl extends ResultImpl implements MergeResult {
	
	protected Result[] m_results;
	/**
	 * Parallel to m_results: true while that sub-result is positioned on a row.
	 */
	protected boolean[] m_validResults;
	/**
	 * Index of the sub-result supplying the current row, or -1 before the first row and after the
	 * last.
	 */
	protected int m_activeIndex;
	/**
	 * Fields whose trimmed values identify the same row in different sub-results; null turns
	 * duplicate detection off.
	 */
	String[] m_uniqueFields;
	
	public MergeResultImpl(Result[] results, FieldManager fieldManager, TableParams tableParams, String[] uniqueFields) {
		super(fieldManager, tableParams, null);
		m_results = results;
		m_validResults = new boolean[m_results.length];
		m_activeIndex = -1;
		m_uniqueFields = uniqueFields;
	}

	/**
	 * Sums each sub-result's own total.
	 */
	@Override
	public int countAll(Session session) {
		int nCount = 0;		
		if (m_results != null) {
			for (int i = 0; i < m_results.length; i++) {
				nCount += m_results[i].countAll(session);
			}
		}		
		return nCount;
	}
	
	@Override
	public void close() {
		if (m_results == null) {
			return;
		}
		for (int i = 0; i < m_results.length; i++) {
			if (m_results[i] != null) {
				m_results[i].close();
			}
		}
		super.close();
	}

	@Override
	public boolean generateResult(Session session) {
		DEBUG("generateResult()");
		m_activeIndex = -1;
		// Every thread is started before any join, so the sub-results are collected concurrently.
		ResultCollectorThread[] threads = new ResultCollectorThread[m_results.length];
		for (int i = 0; i < m_results.length; i++) {
			threads[i] = new ResultCollectorThread(m_results[i], session);
			threads[i].start();
		}
		RuntimeException errorEx = null;
		for (int i = 0; i < m_results.length; i++) {
			try {
				threads[i].join();
				Result res = threads[i].getResult();
				if (res == null) {
					if (errorEx == null) {
						errorEx = new RuntimeException("Result could not be collected");
					}
				}
				else {
					DEBUG("" + i + ". length: " + m_results[i].countAll(session));
					// Moves the sub-result onto its first row; false marks it as empty from the
					// start.
					m_validResults[i] = m_results[i].next(session);
				}
			} catch (RuntimeException e) {
				DEBUG("Exception: \n\n" + m_results[i].getDebug());
				if (errorEx != null) {
					errorEx = e;
				}
			} catch (InterruptedException e) {
				if (errorEx == null) {
					errorEx = new RuntimeException("Result collection was interrupted");
				}
			}
		}
		DEBUG("Before initMerge");
		initMerge();
		DEBUG("END generateResult");
		return true;
	}
	
	protected abstract int compare(Result r1, Result r2);
	protected abstract void initMerge();
	
	/**
	 * Starts at the first valid sub-result and switches to a later valid one only when compare
	 * puts it strictly lower and isEqual does not match them. Ties therefore keep the lowest
	 * index. Example: valid rows ordered as 5, 3, 3 give index 1.
	 */
	protected int getMinIndex(Session session) {
		DEBUG("getMinIndex()");
		int ndx = -1;
		int i = 0;
		for (i = 0; i < m_results.length; i++) {
			DEBUG("validResult[" + i + "] = " + m_validResults[i]);
			if (m_validResults[i]) {
				ndx = i;
				break;
			}
		}
		DEBUG ("ndx: " + ndx);
		// No valid sub-result gives -1; a single valid one at the last index needs no comparison.
		if (ndx == -1 || ndx + 1 == m_results.length) {
			DEBUG("END getMinIndex (middle)" + ndx);
			return ndx;
		}
		for (i = ndx + 1; i < m_results.length; i++) {
			DEBUG("compare " + ndx + " <==> " + i + " (" + m_validResults[i] + ")");
			if (!m_validResults[i]) {
				continue;
			}
			if (0 < compare(m_results[ndx], m_results[i])) {
				if (!isEqual(session, m_results[ndx], m_results[i])) {
					ndx = i;
				}
			}
		}
		DEBUG("END getMinIndex " + ndx);
		return ndx;
	}
	
	/**
	 * Values are trimmed first and two nulls count as equal, so " 7" and "7" match. A null against
	 * a value never matches.
	 */
	protected boolean isEqual(Session session, Result r1, Result r2) {
		DEBUG("isEqual()");
		if (m_uniqueFields == null) {
			return false;
		}
		
		for (int i = 0; i < m_uniqueFields.length; i++) {
			String val1 = r1.getValue(session, m_uniqueFields[i]);
			String val2 = r2.getValue(session, m_uniqueFields[i]);
			if (val1 != null) {
				val1 = val1.trim();
			}
			if (val2 != null) {
				val2 = val2.trim();
			}
			DEBUG("isEqual(" + m_uniqueFields[i] + ") [" + val1 + "] <==> [" + val2 + "]");
			if (val1 == null && val2 == null) {
				continue;
			}
			
			if (val1 == null || val2 == null) {
				return false;
			}
			
			if (!(val1.equals(val2))) {
				DEBUG("isEqual returns false");
				return false;
			}
		}
		DEBUG("isEqual returns true");
		return true;
	}
	
	/**
	 * Later sub-results are compared with r before r advances, because isEqual reads r's current
	 * row. Only indexes above the active one are checked.
	 */
	private void readNext(Session session) {
		DEBUG ("readNext(activeIndex: " + m_activeIndex + ")");
		Result r = m_results[m_activeIndex];
		for (int i = m_activeIndex + 1; i < m_results.length; i++) {
			DEBUG ("validResult[" + i + "] = " + m_validResults[i]);
			if (m_validResults[i] && isEqual(session, r, m_results[i])) {
				m_validResults[i] = m_results[i].next(session);
				DEBUG ("next[" + i + "] = " + m_validResults[i]);
			}
		}
		m_validResults[m_activeIndex] = r.next(session);
		DEBUG ("next[" + m_activeIndex + "] = " + m_validResults[m_activeIndex]);
		DEBUG ("END readNext");
	}

	@Override
	protected boolean nextRow(Session session) {
		DEBUG ("nextRow()");
		// At -1 there is no previously supplied row to advance past.
		if (m_activeIndex != -1) {
			readNext(session);
		}
		m_activeIndex = getMinIndex(session);
		DEBUG ("END nextRow " + m_activeIndex);
		return m_activeIndex != -1;
	}
	
	@Override
	public Result getCurrentResult() {
		DEBUG ("getCurrentResult() " + m_activeIndex);
		if (m_activeIndex == -1) {
			return null;
		}
		return m_results[m_activeIndex];
	}
	
	@Override
	public String getFieldValue(Session session, String field, String defaultValue) {
		// Requires a preceding nextRow that returned true; otherwise m_activeIndex is -1.
		return m_results[m_activeIndex].getFieldValue(session, field, defaultValue);
	}
	
	@Override
	public String[] getFieldValues(Session session, String field) {
		return m_results[m_activeIndex].getFieldValues(session, field);
	}
}
