package mellevex.types.number;

/**
 * <p>Title: Layouts</p>
 * <p>Description: Number that allows inputing integers with comma</p>
 *
 * @version 1.0
 */
public class IMTypeUL extends IMTypeNumber {

	protected String getOnKeyDownPart(String fieldname){
		// Restricts keys via checkForNumber; the field name is not passed.
		return " onkeydown=\"return checkForNumber(event)\"";
	}
}
