/*
 * Enum of four option keys, with no fields or methods beyond each constant's name and position.
 */
package mellevex.jsputil;

public enum SecurityRecKey {

    optSecure,
    optTimeout,
    optAuthType,
    optMlacExpiryInSec
}
