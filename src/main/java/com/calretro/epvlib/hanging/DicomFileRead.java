/*
 * Empty class with no fields or methods.
 */
package com.calretro.epvlib.hanging;

public class DicomFileRead {
}
