/*
 * Declares an empty abstract type with no members.
 */
package com.calretro.pacs.evo.client.list.eventcontrol;

public abstract class UpdateType {
}
