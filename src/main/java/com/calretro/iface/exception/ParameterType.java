/*
 * Lists five parameter kinds: group, right, location, practice and plugin.
 */
package com.calretro.iface.exception;

public enum ParameterType
{
    GROUP, RIGHT, LOCATION, PRACTICE, PLUGIN
}
