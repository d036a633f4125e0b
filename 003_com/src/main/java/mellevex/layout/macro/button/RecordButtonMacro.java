/*
 * Renders an add or delete button for records of a joined table on an edit form, and carries out
 * the matching record operation when the form comes back. checkProperties reads the operation and
 * the joined table from the layout properties. getHtml then resolves the parent table once and
 * emits a button whose submit name has the shape Record<oper>_<field input name>. The static
 * doRecordOperation parses a name of that shape, adds or flags records in the data source entry,
 * and returns RefreshProperties describing what to redraw. checkProperties must run before
 * getHtml, because getHtml depends on the joined table it stores.
 */
package mellevex.layout.macro.button;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.AreaGroup;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class RecordButtonMacro
    extends ButtonMacro {
  protected static final String RECORDDESC = "table";
  public static final String EDITRECORDOPER = "oper";
  protected static final String RECORDOPERADD = "Add";
  public static final String RECORDOPERDEL = "Del";

  /**
   * Both checkProperties and doRecordOperation accept only these operations, so any other value is
   * rejected on both the rendering path and the submit path.
   */
  private static Set<String>VALIDOPERSET = new HashSet<String>();
  static {
    VALIDOPERSET.add(RECORDOPERADD);
    VALIDOPERSET.add(RECORDOPERDEL);
  }

  //maps each operation to the name of its button image
  private static Properties IMAGENAMES = new Properties();
  static {
    IMAGENAMES.setProperty(RECORDOPERADD, "recadd");
    IMAGENAMES.setProperty(RECORDOPERDEL, "recdelete");
  }

  /**
   * Left null by checkProperties and filled in lazily on the first getHtml call from the data
   * source's parent of the joined table.
   */
  private String m_sparentTable;
  /**
   * Taken from the "table" property, or for Del, when that property is absent, from the table of
   * the repeating type.
   */
  private String m_sjoinedTable;
  private String m_soper;


  /**
   * cOp must look like "Record<Add|Del>_<field input name>". Any malformed or unknown value
   * returns null, so callers must handle null. cFIDColid and cID only matter for Add: each entry
   * of cID yields one new record whose cFIDColid column is set to that entry.
   */
  public static RefreshProperties doRecordOperation(DBLayoutDataSource ds, String cOp, String cFIDColid, String[] cID ) {
  	TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
  	
    final RefreshProperties result = new RefreshProperties();
    String oper = cOp;
    String foreignIDColid = cFIDColid;
    if (oper == null || !oper.startsWith("Record")) {
      Helper.DEBUG("RecordButtonMacro.doRecordOperation", "The parameter \"cOp\" does not seem to contain " +
                   "a valid operDescriptor. (0)");
      return null;
    }
    Helper.DEBUG("RecordButtonMacro.doRecordOperation", "oper=\"" + oper + "\"");
    
    // Drops the six-character "Record" prefix. For example, "RecordAdd_X" becomes "Add_X", p is 3,
    // the field pointer is decoded from "X", and the operation becomes "Add".
    oper = oper.substring(6);
    //the oper string has the format: operDescriptor_fieldPointer
    int p = oper.indexOf('_');
    if (p < 0) {
      Helper.DEBUG("RecordButtonMacro.doRecordOperation", "The parameter \"cOp\" does not seem to contain " +
                   "a valid operDescriptor. (1)");
      return null;
    }
    FieldInstancePointer fp = FieldInstancePointer.decomposeFormInputName(oper.substring(p + 1));
	Helper.DEBUG("RecordButtonMacro.doRecordOperation", "fp=\"" + fp + "\"");
    if (fp == null) {
      Helper.DEBUG("RecordButtonMacro.doRecordOperation",
                   "The parameter \"cOp\" does not seem to contain a valid FieldPointer.");
      return null;
    }
    // The pointer's source table is the parent table, its row IDs locate a record, and its field
    // ID names the joined table, matching what getHtml encodes.
    String parentTable = fp.m_source.m_stable;
    List<String> rowID = fp.m_rowIDs;
    String joinTable = fp.m_sfieldID;
    //check if oper is a valid operation
    oper = oper.substring(0, p);
    if (!VALIDOPERSET.contains(oper)) {
      Helper.DEBUG("RecordButtonMacro.doRecordOperation",
                   "The parameter \"cOp\" contains an invalid operation \"" + oper + "\"");
      return null;
    }
    //do the record operation
    //first, get all the fields being joined through
    List<String[]> joinFields = null;
    LDSRecord parentRec = null;
    DBLDSEntry entry = ds.getEntry();
    // For Del the row IDs identify the joined record itself. Its parent is read before the record
    // is flagged as deleted, so the refresh can target the parent.
    if (RECORDOPERDEL.equals(oper)) {
    	parentRec = entry.getFormRecord(joinTable, rowID).getParent();
        joinFields = tb.getCommonFields(parentRec.m_stable, joinTable);
        entry.getFormRecord(joinTable, rowID).setDeleted();
        result.setRefreshType("recDel");
        if (parentRec != null) {
          result.setRefreshingRecParent(new RecordPointer(parentRec.m_stable, parentRec.m_rowID).encode());
        }
    } else if (RECORDOPERADD.equals(oper)) {
      result.setRefreshType("recAdd");
      // For Add the row IDs belong to the parent table, so the parent record is looked up directly
      // and the new rows are attached under it.
      parentRec = entry.getFormRecord(parentTable, rowID);
      result.setRefreshingRecParent(new RecordPointer(parentRec.m_stable, parentRec.m_rowID).encode());
      joinFields = tb.getCommonFields(parentRec.m_stable, joinTable);

      Helper.DEBUG("RecordButtonMacro.doRecordOperation", " \"" + oper + "\"");

      /**
       * with several ids in cID, one record is added per id and its foreignIDColid field is set to that id
       */
      if (cID == null || cID.length == 0) {
        // Without IDs, exactly one empty joined record is added and becomes the only record to
        // refresh.
        LDSRecord newRec = entry.addRecord(joinTable, parentRec);
        Helper.DEBUG("new Record: " + newRec);
        result.setRefreshingRecs(new RecordPointer(newRec.m_stable, newRec.m_rowID).encode());
      } else {
        List<String> newRecPointers = new Vector<String>();
        for (int i = 0; i < cID.length; i++) {
          LDSRecord newRec = entry.addRecord(joinTable, parentRec);
          newRec.setValue(foreignIDColid, cID[i]);
          newRecPointers.add(new RecordPointer(newRec.m_stable, newRec.m_rowID).encode());
        }
        //set the refresh record to be a parent to force to show the newly added records
        //besides the already existing ones
        parentRec.setID(parentRec.m_rowID);
        result.setRefreshingRecs(newRecPointers);
      }
      Helper.debugTrace();
    } else {
      return null;
    }

    // When the two tables share fields, the refresh also targets the parent record's field named
    // by the second element of the first common-field entry.
    if (joinFields.size() > 0) {
      FieldInstancePointer fip = new FieldInstancePointer(parentRec.m_stable, parentRec.m_rowID,
          (joinFields.get(0))[1]);
      result.setRefreshingField(fip.composeFormInputName());
    }
    return result;
  }

  // Konstruktor /////////////////////////////////////////////////////////////////////////////////
  public RecordButtonMacro(LayoutPart parent) {
    super(parent);
  }

  /**
   * Guards the one-time parent-table lookup in getHtml; checkProperties resets it so the lookup
   * runs again after the properties are re-read.
   */
  protected boolean isTableConnectionChecked = false;

  @Override
  public void checkProperties(JspSession js)
      throws IMException {
    String id = getID();
    if (id==null)
      id = "";
    else
      id = " " + id;
    m_soper = getProperty(EDITRECORDOPER);
    if (m_soper==null)
      throw new IMException("Required property \"" + EDITRECORDOPER + "\" missing in " +
                            "RecordButtonMacro" + id + "!");
    if (!VALIDOPERSET.contains(m_soper))
      throw new IMException("The property \"" + EDITRECORDOPER + "\" contains an invalid value (" +
                            m_soper + "), valid values are " +
                            Helper.array2String(VALIDOPERSET.toArray()));
    String recordDesc = getProperty(RECORDDESC);
    // A delete button placed inside a repeating record can omit the table property, because the
    // repeat already identifies the table.
    if (recordDesc == null && RECORDOPERDEL.equals(m_soper)) {
      recordDesc = getRepeatingType().m_stable;

    }
    if (recordDesc==null)
      throw new IMException("Required property \"" + RECORDDESC + "\" missing in " +
                            "RecordButtonMacro" + id + "!");
    m_sjoinedTable = recordDesc;
    m_sparentTable = null;
    // Forces getHtml to resolve the parent table again for the joined table that was just read.
    isTableConnectionChecked = false;
  }

  @Override
  public void init(JspSession js)
      throws IMException {}

  @Override
  protected LayoutPart createCloneInstance(LayoutPart parent) {
    return new RecordButtonMacro(parent);
  }

  @Override
  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode,
                        LayoutDataSource layoutDataSource, String renderID) {
    if (!(layoutDataSource instanceof DBLayoutDataSource)) {
      throw new RuntimeException("GenericDBInputMacro should be used " +
                                 "with a DBLayoutDataSource.");
    }
    DBLayoutDataSource dataSource = (DBLayoutDataSource)layoutDataSource;
    //determine the parent table once
    if (!isTableConnectionChecked) {
      // The parent lookup and its exception run before the operating-mode check, so an invalid
      // table property fails even when only a placeholder would be rendered.
      if (m_sparentTable == null) {
        m_sparentTable = dataSource.getParentOf(m_sjoinedTable);

        if (m_sparentTable == null) {
          throw new RuntimeException("Invalid value of property \"" + RECORDDESC + "\" (" +
                                     m_sjoinedTable + "), parent table could not be determined in " +
                                     "AddRecordButtonMacro " + getID() + "!");
        }
      }
      isTableConnectionChecked = true;
    }
    if (!operatingMode.equals(EDITING)) {
      //the button is only rendered in editing mode
      return "&nbsp;";
    }
    //find the fieldType's id
    FieldInstancePointer fp = new FieldInstancePointer(m_sparentTable,
        dataSource.getIDFieldVals(js.m_session, (RECORDOPERADD.equals(m_soper) ? m_sparentTable : m_sjoinedTable)),
        m_sjoinedTable);

    // Yields the name that doRecordOperation parses, for example "RecordDel_" followed by the
    // encoded field pointer.
    String operName = "Record" + m_soper + "_" + fp.composeFormInputName();
    StringBuffer result = new StringBuffer(1024);
    // declare on click
    String jsLink = "";
    if (RECORDOPERADD.equals(m_soper)) {
      // The parent group counts as collapsible only when it is an AreaGroup whose "collapsable"
      // property is exactly "true".
      boolean collapsable = getParent() != null && getParent()instanceof AreaGroup &&
          "true".equals( getParent().getProperty("collapsable")) &&
          (operatingMode.equals(EDITING) || operatingMode.equals(VIEWING));
      if (collapsable) {
        String collID = "collID_" + Helper.encodeByRty(getParent().getID());
        jsLink += "showCollapsed('"+collID+"'); ";
      }
    }
    // The string ends the click handler with a quote and opens an onMouseOver attribute, so it
    // only forms valid markup when inserted inside a double-quoted attribute.
    jsLink += "doSubmit(self.document.saveForm,'" + operName + "');\" onMouseOver=\"window.status='" +
        m_soper + " record'; return true";

    String buttonHelpMsg = new String();
    if (RECORDOPERADD.equals(m_soper)) {
      buttonHelpMsg = LocalizedMessage.getSimpleMessage("LAYOUT_MACRO_BUTTON_RECORDOPERADD_RECORD");
    } else if (RECORDOPERDEL.equals(m_soper)) {
      buttonHelpMsg = LocalizedMessage.getSimpleMessage("LAYOUT_MACRO_BUTTON_RECORDOPERDEL_RECORD");
    }

    // The button image name comes from IMAGENAMES keyed by the operation, and the image is
    // rendered at 24 by 24.
    result.append(JSHelper.getJsButtonLink(js.m_browserInfo, jsLink, IMAGENAMES.getProperty(m_soper), 24, 24, buttonHelpMsg));
    return result.toString();
  }
}
