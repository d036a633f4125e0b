package mellevex.dotcom.mixedmode.hl7;

/**
 * Procedure code segment; it holds exactly one ProcCodeRow.
 */
public class ProcCodeTable extends SingleRowTable<ProcCodeRow>
{

/**
 * Constructor requests all necessary reflection information. If you anticipate
 * failures here you can isolate this constructor to get an orderly
 * recovery...
 * @throws ReflectiveOperationException
 */
public ProcCodeTable() throws ReflectiveOperationException
{
    // The base table builds rows reflectively from this class.
    super(ProcCodeRow.class);
}

}
