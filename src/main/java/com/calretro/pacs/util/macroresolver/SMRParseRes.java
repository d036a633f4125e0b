/*
 * Pairs a parsed part with the input text left after it.
 */
package com.calretro.pacs.util.macroresolver;

class SMRParseRes {
	final SMRPart m_part;
	final String m_rest;
	
	SMRParseRes(final SMRPart part, final String rest) {
		m_part = part;
		m_rest = rest;
	}
}
