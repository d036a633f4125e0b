package mellevex.dotcom.mixedmode.hl7;

/**
 * Report content can repeat, so unlike the single-row tables this one holds many rows.
 */
public class ReportContentTable extends MultiRowTable<ReportContentRow>
{

/**
 * Constructor requests all necessary reflection information. If you anticipate
 * failures here you can isolate this constructor to get an orderly
 * recovery...
 * @throws ReflectiveOperationException
 */
public ReportContentTable() throws ReflectiveOperationException
{
    // The base table builds each row reflectively from this class.
    super(ReportContentRow.class);
}

}
