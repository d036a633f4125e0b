package mellevex.dotcom.mixedmode.hl7;

/**
 * Report context segment; it holds exactly one ReportContextRow.
 */
public class ReportContextTable extends SingleRowTable<ReportContextRow>
{

/**
 * Constructor requests all necessary reflection information. If you anticipate
 * failures here you can isolate this constructor to get an orderly
 * recovery...
 * @throws ReflectiveOperationException
 */
public ReportContextTable() throws ReflectiveOperationException
{
    // The base table builds its row reflectively from this class.
    super(ReportContextRow.class);
}

}
