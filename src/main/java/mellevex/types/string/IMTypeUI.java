package mellevex.types.string;

/**
 * A DICOM unique identifier: a plain string type.
 */
public class IMTypeUI extends IMTypeString {
}
