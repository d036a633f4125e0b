/*
 * Adds nothing to IMTypeac; all of its behaviour is inherited unchanged.
 */
package mellevex.types.enumeration;

public class IMTyperlac extends IMTypeac {
}
