package mellevex.types.string;

/**
 * A user id: a plain string type.
 */
public class IMTypeUSID extends IMTypeString {
}
