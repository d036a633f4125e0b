/*
 * Declares no members, so it behaves as IMTypeEnum; IMTypemcac, IMTypensac and IMTypeolac extend
 * it.
 */
package mellevex.types.enumeration;

public class IMTypelac extends IMTypeEnum {
}
