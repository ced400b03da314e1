import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

//-----------------------------------
//  Class PropertyFile
//
//  Settings and texts read from a resource of
//  "KEY=value" lines; empty lines and lines
//  starting with '#' are skipped.
//-----------------------------------

public final class PropertyFile
{
	private Hashtable values = new Hashtable();

	public PropertyFile(String name) throws IOException
	{
		DataInputStream is = new DataInputStream(GameLib.openResource(name));
		String line;
		while ((line = readLine(is, true)) != null)
		{
			// A kept line needs at least one '='; without one fields[1] throws
			// ArrayIndexOutOfBoundsException. A value stops at the next '='.
			String[] fields = split(line, '=');
			// A repeated key keeps the value from its last line.
			values.put(fields[0].trim(), fields[1].trim());
		}
		is.close();
	}

	// The value of key, or null when it is absent
	public String getProperty(String key)
	{
		return (String) values.get(key);
	}

	// The value of key as a decimal int, or defaultValue when it is absent
	public int getProperty(String key, int defaultValue)
	{
		String value = getProperty(key);
		// A value that is not a decimal integer throws NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	/**
	 * Returns the next line without its line end, or null at the end of the stream. With
	 * skipComments, empty lines and lines starting with '#' are passed over.
	 */
	public static String readLine(DataInputStream is, boolean skipComments) throws IOException
	{
		while (true)
		{
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c = is.read();
			// Null comes only at the start of a line; a last line without '\n' is still returned.
			if (c == -1)
			{
				return null;
			}
			while (c != -1 && c != '\n')
			{
				// '\r' is dropped wherever it appears, so CRLF files read the same as LF files.
				if (c != '\r')
				{
					line.write(c);
				}
				c = is.read();
			}
			// Decoded only after the whole line is collected, so multi-byte UTF-8 characters stay
			// whole.
			String text = new String(line.toByteArray(), "UTF-8");
			// '#' counts only in the first column, and a line of spaces counts as empty.
			if (!skipComments || (text.trim().length() > 0 && !text.startsWith("#")))
			{
				return text;
			}
		}
	}

	// The fields between separators, empty ones included
	public static String[] split(String text, char separator)
	{
		// There is one more field than separators: "a=b=" gives "a", "b" and "".
		int count = 1;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == separator)
			{
				count++;
			}
		}
		String[] fields = new String[count];
		int start = 0;
		for (int i = 0; i < count - 1; i++)
		{
			int end = text.indexOf(separator, start);
			fields[i] = text.substring(start, end);
			start = end + 1;
		}
		fields[count - 1] = text.substring(start);
		return fields;
	}
}
