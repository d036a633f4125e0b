package mellevex.dotcom.mixedmode.hl7;

/**
 * Represents VISIT table.
 * 
 */
public class VisitTable extends SingleRowTable<VisitRow> {
	 /**
	   * Creates a new VisitTable instance.
	   */
	  public VisitTable() throws ReflectiveOperationException {
	    // The row class is passed in so the superclass can build rows reflectively, which is why
	    // the constructor declares ReflectiveOperationException.
	    super(VisitRow.class);
	  }
}
