/*
 * Prints a footer as one centered table cell holding raw HTML text. The text defaults to a
 * non-breaking space so the cell is never left empty.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.TableDescriptor;

import java.io.IOException;
import java.io.PrintWriter;

public class NormalFooter extends FooterImpl {
	private String m_text;

	public NormalFooter(TableDescriptor m_descriptor) {
		super(m_descriptor);
		m_text = "&nbsp;";
	}

	public NormalFooter(TableDescriptorImpl tableDescriptor, String text) {
		super(tableDescriptor);
		m_text = text;
	}

	@Override
	public void print(PrintWriter out) throws IOException {
		out.print("<TD align=center");
		// colspan is written only when the span is not 1, since one column is the HTML default.
		if (m_colspan != 1) {
			out.print(" colspan=\"" + m_colspan + "\"");
		}
		out.println(">" + m_text + "</TD>");
	}
}
