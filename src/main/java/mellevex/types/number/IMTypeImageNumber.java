/*
 * Number type that keeps all filter and display behaviour of IMTypeNumber unchanged.
 */
package mellevex.types.number;

public class IMTypeImageNumber extends IMTypeNumber {

}
