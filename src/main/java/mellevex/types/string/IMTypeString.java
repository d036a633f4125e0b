package mellevex.types.string;

import mellevex.types.IMType;

/**
 * Plain text: the base of the string types, keeping the display, filter and edit behaviour of
 * IMType (the client side mirrors it as EPTypeSharedString).
 */
public class IMTypeString extends IMType {
}
