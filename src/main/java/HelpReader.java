/*
 * Loads a localized help text from a bundled resource and decodes it as UTF-8 into one String. get
 * asks getInputStream for a stream, which tries locale-specific resource names before a plain one
 * and remembers the name it picked, then readValue decodes the bytes into the reused buffer.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

public class HelpReader {

	private StringBuffer buffer = new StringBuffer();

	private String directory = "/properties/";

	private String extenssion = "properties";

	private String name = "help";

	private String fileName = null;

	private String help_text = null;

	/**
	 * Returns the decoded text, or null if opening or decoding throws; a missing resource ends up
	 * here too, because readValue is then handed a null stream.
	 */
	public String get() {

		try {
			help_text = readValue(getInputStream());
			return help_text;

		} catch (Exception e) {

			return null;

		}
	}

	/**
	 * For locale "ru-RU" this tries /properties/help_ru_RU.properties, then help_ru.properties,
	 * then help.properties. fileName keeps the last name tried, so later calls open only that
	 * name.
	 */
	private InputStream getInputStream() {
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
			return inputStream;
		}
		return getClass().getResourceAsStream(fileName);
	}

	/**
	 * A 0 byte or end of stream ends the text. The buffer is cleared first because it is reused
	 * across calls.
	 */
	private String readValue(InputStream inputStream) throws IOException {

		buffer.setLength(0);
		int ch;
		for (;;) {

			ch = inputStream.read();

			if (ch <= 0) {

				return buffer.toString();

			}
			int c = ch & 0xff;
			// The high nibble sets the sequence length. For example, 0xD0 0x9F gives
			// ((0x10)<<6)|0x1F = 0x41F. Nibbles 8–11 and 15 throw.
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
				buffer.append((char) (((c & 0x0F) << 12)
						| ((middle & 0x3F) << 6) | ((last & 0x3F) << 0)));
				break;

			default:

				throw new UTFDataFormatException();
			}

		}

	}

	/**
	 * Ending the stream inside a multi-byte sequence is treated as malformed input.
	 */
	private int getByte(InputStream inputStream) throws IOException,
			UTFDataFormatException {
		int p = inputStream.read();
		if (p < 0)
			throw new UTFDataFormatException();
		else
			return p;
	}

}
