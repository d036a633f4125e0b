/*
 * Builds the nuked-studies table by merging a database study query, which here also returns
 * deleted studies, with the nuked-studies text-file result, joining rows on SYUI. For each merged
 * row, a value that one side could not supply is filled in: NSDS becomes "yes", and NSDR, NSFR and
 * NSTR are counted from reference counters or related tasks. The rows are written to a content
 * file under TMP. The completion and limit flags are copied from the text-file result once the
 * merge has been read. The overriding getters return those copies, so they only hold real values
 * after createTextFile has succeeded.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.result.MergeResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.nukedstudies.NukedStudiesToolbox;
import com.calretro.pacs.nukedstudies.StudyRefCounterType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import java.util.Hashtable;
import java.util.Vector;

public class NukedStudiesMergeTextFileResultImpl extends NukedStudiesBaseResultImpl {

  private TableDescriptor tableDescriptor;
  /**
   * Stays false (and limit 0) until createTextFile finishes the merge, and is also left unchanged
   * when it fails with an IMException.
   */
  boolean completed;
  int limit = 0;
  boolean postLimit;

  public NukedStudiesMergeTextFileResultImpl(TableDescriptor tdesc) {
    super(tdesc);
    tableDescriptor = tdesc;
    objectInit();
  }

  /**
   * Changes the filters of the given descriptor's own table params in place, so any later query on
   * the same descriptor also gets the STDE filter.
   */
  public static DBLDSWrapperNatSqlResultImpl getDbResult(Session session, TableDescriptor td) throws IMException {
    // Non delete study audit filters will filter out deleted studies.
    // In this table we want to display deleted studies too.
    td.getTableParams().getFilters().setProperty("STDE", "yes");
    DBLDSWrapperNatSqlResultImpl dbRes = new DBLDSWrapperNatSqlResultImpl(td,
        EntryLayoutFactory.getDefaultDBLDS("single_table_" + EntryLayoutFactory.studyTable), session.getUser(), false);
    return dbRes;
  }

  @Override
  protected boolean createTextFile(Session session) {

    try {

      // result on text files
      NukedStudiesTextFileResultImpl nukedFilesResult = new NukedStudiesTextFileResultImpl(tableDescriptor);

      // result on database
      DBLDSWrapperNatSqlResultImpl dbResult = getDbResult(session, tableDescriptor);

      // merge text file and database result on SYUI
      MergeResult mergeResult = new IMMergeResultImpl(new Result[] { dbResult, nukedFilesResult }, tableDescriptor.getFieldManager(),
          tableDescriptor.getTableParams(), new String[] { "SYUI" });

      // Collected rows become m_content; the row order is the order in which the merge returns
      // them.
      Vector<String[]> v = new Vector<>();

      while (mergeResult.next(session)) {

        // The row has one slot per entry of m_fields, but the code below reads it by
        // NukedStudiesEnum ordinal, so m_fields is expected to follow the enum order.
        String[] row = new String[m_fields.length];

        // fields that cannot be resolved from one side of the merge appear as null
        for (int i = 0; i < m_fields.length; i++) {
          row[i] = mergeResult.getValue(session, m_fields[i]);
        }

        String studyUID = row[NukedStudiesEnum.SYUI.ordinal()];

        // heal NSDS value if missing
        int indexNSDS = NukedStudiesEnum.NSDS.ordinal();
        // A null here means neither side gave NSDS, so the row is marked as having its study
        // present.
        if (row[indexNSDS] == null) {
          row[indexNSDS] = "yes";
        }

        // heal NSDR value if missing
        int indexNSDR = NukedStudiesEnum.NSDR.ordinal();
        if (row[indexNSDR] == null) {
          // Loads the STUDYDB reference counter for this study. The value is the number of
          // referrers, so two referrers give "2", and a null referrer table gives "0".
          ReferenceCounter studyDbRef = new ReferenceCounter(StudyRefCounterType.STUDYDB.name(), studyUID);
          studyDbRef.load();
          Hashtable<String, Integer> dbRefTable = studyDbRef.copyReferrers();
          int numOfDbRef = (dbRefTable == null) ? 0 : dbRefTable.size();
          row[indexNSDR] = String.valueOf(numOfDbRef);
        }

        // heal NSFR value if missing
        int indexNSFR = NukedStudiesEnum.NSFR.ordinal();
        if (row[indexNSFR] == null) {
          // Same count as for NSDR but from the STUDYDIR counter, for example one directory
          // referrer gives "1".
          ReferenceCounter studyDirRef = new ReferenceCounter(StudyRefCounterType.STUDYDIR.name(), studyUID);
          studyDirRef.load();
          Hashtable<String, Integer> dirRefTable = studyDirRef.copyReferrers();
          int numOfDirRef = (dirRefTable == null) ? 0 : dirRefTable.size();
          row[indexNSFR] = String.valueOf(numOfDirRef);
        }

        // heal NSTR value if missing
        int indexNSTR = NukedStudiesEnum.NSTR.ordinal();
        if (row[indexNSTR] == null) {
          // The task count is asked for once per row whose NSTR is null, so rows without text-file
          // data cost one lookup each.
          long numOfTasks = NukedStudiesToolbox.countRelatedTasks(studyUID);
          row[indexNSTR] = String.valueOf(numOfTasks);
        }

        v.add(row);
      }

      // these info comes from the text file result
      this.completed = nukedFilesResult.isComplete();
      this.limit = nukedFilesResult.getLimit();
      this.postLimit = nukedFilesResult.isPostLimit();

      // All three results are closed only on the success path; an IMException thrown earlier skips
      // these calls.
      dbResult.close();
      nukedFilesResult.close();
      mergeResult.close();

      // build content text file
      m_content = v.toArray(new String[0][]);
      m_metaData.setFields(NukedStudiesEnum.getColumns());
      m_metaData.setSorts(NukedStudiesEnum.DEFAULT_SORTS);
      // The file name is TMP plus "/txt.", the result id and ".content", the same pattern the
      // text-file result uses.
      Helper.writeTextFile(IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content", buildContentText());

      return true;

    } catch (IMException e) {
      // The error is passed to defaultCatch and the method then returns false, leaving the flags
      // from before.
      Helper.defaultCatch(e);
    }

    return false;
  }

  @Override
  public boolean isComplete() {
    return this.completed;
  }

  @Override
  public int getLimit() {
    return this.limit;
  }

  @Override
  public boolean isPostLimit() {
    return this.postLimit;
  }
}
