/*
 * Converts numeric text to an int by parsing it as a float and flooring it, and reports unparsable
 * text as an IMException.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionHelper {

    // Konvertiert einen legalen Float-String in einen int (abgerundet)
    // Beispiel: "5.123" ==> 5

    public static int floatToInt(String floatNum) throws IMException {
        Float act = 0f;
        try {
            act = Float.parseFloat(floatNum);
        } catch (NumberFormatException e) {
            throw new IMException("Value is not valid:'" + floatNum + "'");
        }
        // Floor rounds down, so "-5.5" gives -6.
        return (int) Math.floor(act);
    }

}
