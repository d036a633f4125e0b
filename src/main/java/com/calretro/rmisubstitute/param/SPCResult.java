/*
 * Collects per-study results keyed by study string: fingerprint lists, lock descriptors, study
 * states, and errors grouped first by PROPTYPES and then by study. Partial results are combined
 * with merge. addError and getError create and look up the inner error maps, so callers never
 * handle a missing type map themselves.
 */
package com.calretro.rmisubstitute.param;

import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.studybatch.StudiesPropsCollector.PROPTYPES;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public final class SPCResult
implements Serializable
{
  private static final long serialVersionUID = 1L;   
  public final HashMap<String,Vector<RmiObjectFingerprint>> m_fingerPrintMap = new HashMap<>();
  public final HashMap<String,RmiLockDescriptor> m_lockDescriptorMap = new HashMap<>();
  public final HashMap<String,RmiStudyState> m_studyStateMap = new HashMap<>();
  public final HashMap<PROPTYPES,HashMap<String,RMIException>> m_errors = new HashMap<>();

  /**
   * Later wins: for a key present in both results, res2's value replaces this one's. Errors are
   * merged per PROPTYPES, so this result's studies under the same type are kept. A new inner map
   * is made instead of holding res2's map.
   */
  public void merge(SPCResult res2) {
    m_fingerPrintMap.putAll(res2.m_fingerPrintMap);
    m_lockDescriptorMap.putAll(res2.m_lockDescriptorMap);
    m_studyStateMap.putAll(res2.m_studyStateMap);
    for (PROPTYPES propType : res2.m_errors.keySet()) {
      if (!this.m_errors.containsKey(propType)) {
        this.m_errors.put(propType, new HashMap<String,RMIException>());
      }
      this.m_errors.get(propType).putAll(res2.m_errors.get(propType));
    }
    
  }
  
  public void addError(PROPTYPES propType, String study, RMIException e) {
    if (!m_errors.containsKey(propType)) {
      m_errors.put(propType, new HashMap<String,RMIException>());
    }
    m_errors.get(propType).put(study, e);
  }
  
  public RMIException getError(PROPTYPES propType, String study) {
    // Returns null both when the type has no map and when the study has no entry under it.
    return m_errors.containsKey(propType)?m_errors.get(propType).get(study):null;
  }
  

}
