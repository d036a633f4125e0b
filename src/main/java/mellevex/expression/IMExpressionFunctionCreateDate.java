/*
 * Builds a datetime from three to six numeric parts, either as SQL or as an in-memory value.
 * getSQL floors each part and has MySQL parse the dash-joined parts with STR_TO_DATE. getValue
 * joins integer-converted values into a colon/underscore string and passes it to the "DA_TM"
 * type's canonize. Both paths call getResult first, so the count and type rules always apply.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.types.IMType;
import mellevex.util.Helper;

public class IMExpressionFunctionCreateDate extends IMExpressionFunction {

  public IMExpressionFunctionCreateDate() {
  }

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters)
          throws IMException {
    int paramNum = parameters.length;
    // Three parts are the minimum, and up to three more time parts may follow, for a maximum of
    // six.
    if ((paramNum < 3) || (paramNum > 6)) {
      throw new IMException("Function 'createdate' called with " +
                            paramNum + " parameters");
    }
    String resultType="datetime" ;

    // Every part must be typed "number"; the error reports the index of the first one that is not.
    for (int i = 0; i < paramNum; i++) {
      if (parameters[i].getType() != "number") {
        throw new IMException(
                "Function 'createdate' called with illegal type: " + i +
                ". parameter: " + parameters[i].getType());
      }
    }
    return new IMExpression(resultType);
  }

  public IMExpression getSQL(IMExpressionContext context,
                             IMExpression[] parameters)
          throws IMException {
    IMExpression res = getResult(context,
                                parameters);

    int paramNum = parameters.length;
    String resultSQL = " STR_TO_DATE( CONCAT( ";
    for(int i=0;i<paramNum;i++){
      String act=parameters[i].getSQL();
      // Each part is floored and followed by a '-' except the last, so three parts p,q,r give
      // CONCAT( FLOOR(p),'-',FLOOR(q),'-',FLOOR(r) ).
      resultSQL+= " FLOOR( "+act+" ) ";
      if(i<(paramNum-1)){
        resultSQL+=",'-',";
      }
    }
    // The format lists six fields in order, matching the dash-joined parts.
    resultSQL+=" ), '%Y-%m-%d-%H-%i-%s' )";
    Helper.DEBUG("createdate result:"+resultSQL);

    return new IMExpression(res.getType(),resultSQL);
  }



  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters)
          throws IMException {
    IMExpression res = getResult(context,
                                parameters);

    String dt=""+IMExpressionHelper.floatToInt(parameters[0].getValue());
    // date parts are joined with ':', the time part starts after '_'
    for(int i=1;i<parameters.length;i++){
      // Index 3 is the first time part, so it gets "_" and all later parts get ":"; six parts a..f
      // give "a:b:c_d:e:f".
      if(i==3){
        dt+="_";
      } else {
        dt+=":";
      }
      dt+=IMExpressionHelper.floatToInt(parameters[i].getValue());
    }
    // The joined string is handed to canonize on the "DA_TM" type, and whatever it returns becomes
    // the value.
    String created= IMType.getTypeFor("DA_TM").canonize(dt);

    return new IMExpression(res.getType(),
                            "", null, created);
  }
}
