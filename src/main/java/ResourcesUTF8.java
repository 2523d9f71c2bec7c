/*
 * Reads key=value pairs from a bundled, locale-chosen file into a Hashtable and answers lookups.
 * load opens the stream from getInputStream, then takes turns calling readKey (raw bytes up to '='
 * or newline) and readValue (UTF-8 up to newline), storing trimmed pairs until endFile is set. A
 * failure sets the error flag, which stays set, and unload drops the table, so later load calls
 * return false and get returns "".
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Hashtable;

public class ResourcesUTF8 {

	public static final char DELIMITER = '=';

	private Hashtable hashtable;

	private StringBuffer buffer = new StringBuffer();

	private boolean endFile = false;

	private String fileName = null;

	private String directory = null;

	private String extenssion = "";

	private String name = null;

	private boolean load = false;

	private boolean error = false;

	/**
	 * A directory of "properties" becomes "/properties/", and null or blank becomes "/", so names
	 * resolve from the resource root.
	 */
	public ResourcesUTF8(String directory, String name, String extenssion) {

		this.extenssion = extenssion;

		this.load = false;

		this.name = name; 

		this.directory = new StringBuffer().append('/')
		.append(
				(directory == null || directory.trim().length() == 0) ? ""
						: (directory + '/')).toString();


	}

	/**
	 * Loads on first use. A missing key and a failed load both return "" rather than null.
	 */
	public String get(String key) {

		if (!load)
			if (!load())
				return "";

		String value = (String) hashtable.get(key);

		if (value == null)
			return "";

		return value;
	}

	/**
	 * fileName is kept, so a later load reopens the same resource. buffer is recreated by load.
	 */
	public void unload() {

		hashtable = null;

		if (fileName != null) {
			name = null;
			extenssion = null;
			directory = null;
		}

		load = false;

		endFile = true;

		buffer = null;

	}

	public boolean load() {

		// After any earlier failure this instance never tries to read again.
		if (error)
			return false;
		
		DataInputStream inputStream = null;

		try {

			InputStream is = getInputStream();

			if (is == null) {
				return false;
			}

			inputStream = new DataInputStream(is);

			hashtable = new Hashtable();
			
			endFile = false;
			
			buffer = new StringBuffer();

			String key = readKey(inputStream);

			while (key != null) {

				String trimmedKey = key.trim();

				// An empty line gives an empty key and is skipped without reading a value.
				if (trimmedKey.length() > 0) {

					String value = readValue(inputStream);

					if (value != null) {
						
						// Trimming removes spaces around '=' and a trailing '\r' from CRLF files.
						hashtable.put(trimmedKey, value.trim());
					}

				}

				key = readKey(inputStream);

			}

			inputStream.close();

			load = true;

			return true;

		} catch (Exception ex) {
			error = true;
			unload();
			

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
				}
			}

		}

		return false;
	}

	private InputStream getInputStream() {

		if (error)
			return null;

		// Same locale fallback as HelpReader. Here a missing plain file also sets error, so
		// getInputStream is not called again.
		if (fileName == null) {

			InputStream inputStream = null;
			String locale = null;
			String str = System.getProperty("microedition.locale");
			if (str != null) {
				locale = str.replace('-', '_');
				fileName = directory + name + '_' + locale + '.' + extenssion;

				inputStream = getClass().getResourceAsStream(fileName);

				if (inputStream != null)
					return inputStream;

				int index = locale.indexOf('_');
				if (index != -1) {
					locale = locale.substring(0, index);
					fileName = directory + name + '_' + locale + '.'
							+ extenssion;

					inputStream = getClass().getResourceAsStream(fileName);
					if (inputStream != null)
						return inputStream;
				}

			}

			fileName = directory + name + '.' + extenssion;

			inputStream = getClass().getResourceAsStream(fileName);
			if (inputStream == null) {
				error = true;
				unload();
				return null;

			} else
				return inputStream;
		}
		return getClass().getResourceAsStream(fileName);
	}

	/**
	 * Each key byte is cast straight to char without UTF-8 decoding. Only end of stream returns
	 * null, and it also sets endFile.
	 */
	private String readKey(DataInputStream inputStream) throws IOException {

		if (endFile)
			return null;

		buffer.setLength(0);

		int ch = -1;

		while ((ch = inputStream.read()) > 0 && ch != '\n' && ch != DELIMITER) {
			buffer.append((char) ch);
		}

		if (ch == -1) {
			endFile = true;
			return null;
		} else
			return buffer.toString();

	}

	private String readValue(InputStream inputStream) throws IOException {

		if (endFile)
			return null;

		buffer.setLength(0);

		int ch;
		// A newline ends the value, and so do a 0 byte and end of stream.
		while ((ch = inputStream.read()) > 0 && ch != '\n') {

			int c = ch & 0xff;
			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				/* 0xxxxxxx */
				buffer.append((char) c);
				break;
			case 12:
			case 13:

				int second = getByte(inputStream);
				if ((second & 0xC0) != 0x80)
					throw new UTFDataFormatException();
				buffer.append((char) (((c & 0x1F) << 6) | ((second & 0x3F) << 0)));
				break;
			case 14:

				int middle = getByte(inputStream);
				int last = getByte(inputStream);
				if (((middle & 0xC0) != 0x80) || ((last & 0xC0) != 0x80))
					throw new UTFDataFormatException();
				// 0xE2 0x82 0xAC gives (0x2<<12)|(0x02<<6)|0x2C = 0x20AC.
				buffer.append((char) (((c & 0x0F) << 12)
						| ((middle & 0x3F) << 6) | ((last & 0x3F) << 0)));
				break;

			default:

				throw new UTFDataFormatException();
			}

		}

		return buffer.toString();

	}

	private int getByte(InputStream inputStream) throws IOException,
			UTFDataFormatException {
		int p = inputStream.read();
		// A newline inside a multi-byte sequence also counts as malformed, and endFile is set
		// before throwing.
		if (p < 0 || p == '\n') {
			endFile = true;
			throw new UTFDataFormatException();
		}

		else
			return p;
	}

}
