/*
 * Empty type used as the tag-key type of the fields in Dcm.
 */
package com.calretro.epvlib.hanging;

public class DcmTagKey {
}
