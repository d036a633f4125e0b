package mellevex.types.string;

/**
 * Modalities in study: a plain string type (the client side's EPTypeSharedMODY adds no behaviour
 * of its own either).
 */
public class IMTypeMODY extends IMTypeString {
}
