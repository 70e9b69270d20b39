import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Named text records read from a UTF-8 text resource. A line "[name]" starts a record, and the
 * lines after it are its text, each ended by "\r\n".
 */
public class StringTable {
	private Vector names = new Vector();
	private Vector texts = new Vector();

	public StringTable(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read())
				bytes.write(b);
			in.close();
			String all = new String(bytes.toByteArray(), "UTF-8");
			StringBuffer text = null;
			for (int start = 0, end; start < all.length(); start = end + 1) {
				end = all.indexOf('\n', start);
				if (end < 0)
					end = all.length();
				String line = all.substring(start, end).trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					names.addElement(line.substring(1, line.length() - 1));
					text = new StringBuffer();
					texts.addElement(text);
				} else if (text != null)
					text.append(line).append("\r\n");
			}
		} catch (IOException ex) {
		}
	}

	public int indexOf(String name) {
		return names.indexOf(name);
	}

	public String get(int i) {
		return texts.elementAt(i).toString();
	}
}
