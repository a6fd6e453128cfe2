/*
 * Reads one numbered group out of a UTF-8 tagged text. extractTag cuts out the text between a pair
 * of angle-bracket tags. parseRecord uses it first to isolate the group, then to read a hex mode,
 * a page count and a counted list of hex type codes into a new record.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class FinanceRecord
{
	public int mode;
	public int pageCount;
	public int[] typeCodes;

	private static final String extractTag(String body, String tag)
	{
		String open = new StringBuffer().append("<").append(tag).append(">").toString();
		String close = new StringBuffer().append("</").append(tag).append(">").toString();
		int start = body.indexOf(open) + open.length();
		int end = body.indexOf(close);

		// When the open tag is absent, indexOf gives -1 and start becomes open.length() - 1, so
		// the first test rejects it; end > start rejects a close tag that comes before the
		// content.
		if (start >= open.length() && end >= 0 && end > start)
			return body.substring(start, end);

		return null;
	}

	public static final FinanceRecord parseRecord(byte[] data, int index) throws UnsupportedEncodingException
	{
		String body = new String(data, "UTF-8");
		String section = extractTag(body, new StringBuffer().append("fgid").append(index).toString());

		if (section == null)
		{
			return null;
		}

		FinanceRecord result = new FinanceRecord();
		// substring(2) drops a two-character prefix before hex parsing; a missing inner tag gives
		// null and a NullPointerException here.
		result.mode = Integer.parseInt(extractTag(section, "fgmode").substring(2), 16);
		result.pageCount = Integer.parseInt(extractTag(section, "fgSub"));
		int count = Integer.parseInt(extractTag(section, "fgcount"));
		int[] types = new int[count];

		for (int i = 0; i < count; i++)
		{
			types[i] = Integer.parseInt(extractTag(section, new StringBuffer().append("fgtype").append(i + 1).toString()).substring(2), 16);
		}

		result.typeCodes = types;

		return result;
	}
}
