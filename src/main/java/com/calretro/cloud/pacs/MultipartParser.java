package com.calretro.cloud.pacs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a multipart body (RFC 2046, such as a DICOMweb multipart/related reply) held in memory
 * into its parts; each part is given by the offsets of its content in the body, after the part's
 * own headers.
 */
public class MultipartParser
{
	/** The content of one part: from start, inclusive, to end, exclusive. */
	public static class Part
	{
		private final int start;
		private final int end;

		Part(int start, int end)
		{
			this.start = start;
			this.end = end;
		}

		public int getStart()
		{
			return start;
		}

		public int getEnd()
		{
			return end;
		}
	}

	private final byte[] delimiter;

	/** The boundary as the content type gives it, with or without quotes. */
	public MultipartParser(String boundary)
	{
		String b = boundary.trim();
		if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
			b = b.substring(1, b.length() - 1);
		}
		this.delimiter = ("--" + b).getBytes(StandardCharsets.US_ASCII);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public List<Part> parse(byte[] body) throws Exception
	{
		List<Part> parts = new ArrayList<>();
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);

		int pos = indexOf(body, delimiter, 0);
		if (pos == -1) {
			throw new Exception("No multipart boundary found in the data");
		}
		while (true) {
			int afterDelimiter = pos + delimiter.length;
			// "--" after the delimiter closes the body
			if (afterDelimiter + 1 < body.length && body[afterDelimiter] == '-' && body[afterDelimiter + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, headerEnd, afterDelimiter);
			if (headersEnd == -1) {
				throw new Exception("Multipart part without a header end at offset " + afterDelimiter);
			}
			int start = headersEnd + headerEnd.length;
			int next = indexOf(body, delimiter, start);
			if (next == -1) {
				throw new Exception("Multipart body is not closed by its boundary");
			}
			// the line break before the next delimiter belongs to the delimiter
			int end = next;
			if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			parts.add(new Part(start, end));
			pos = next;
		}
		return parts;
	}
}
