package mellevex.dotcom.mixedmode.hl7;

/**
 * Patient segment of a message; it holds exactly one PatientRow.
 */
public class PatientTable extends SingleRowTable<PatientRow>
{

/**
 * Constructor requests all necessary reflection information. If you anticipate
 * failures here you can isolate this constructor to get an orderly
 * recovery...
 * @throws ReflectiveOperationException
 */
public PatientTable() throws ReflectiveOperationException
{
    // Passing the row class lets the base table build rows reflectively.
    super(PatientRow.class);
}

}
