/*
 * Declares a subtype of IMType that adds no members of its own.
 */
package mellevex.types;

public class IMTypeMTCH extends IMType
{
}
