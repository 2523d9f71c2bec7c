/*
 * Looks up a word in a dictionary stored as classpath resources under one directory, and returns
 * its translations keyed by matching entry. The file "letter.txt" maps the word's first and second
 * letters to a folder and a file number. The scan of "_word.txt" finds the matching entries, and
 * the offset stored with each one is used to read its text from "_tran.txt". Records are decoded
 * from UTF-8 by hand into one shared StringBuffer. The error flag is never cleared, so after one
 * failed load every later load returns null.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Enumeration;
import java.util.Hashtable;

public class UTFFileReader {

    /**
     * Ends a key in readKey, so a record reads as key, then this character, then the value.
     */
    public final static char DELIMITER = ':';

    /**
     * Reused by readKey and readValue. Each call clears it first and returns a copy through
     * toString.
     */
    private StringBuffer buffer = new StringBuffer();

    private Hashtable hashtable;

    private boolean endFile = false;

    private String fileName = null;

    private String directory;

    private String word;

    private boolean load = false;

    /**
     * Set by a missing resource or a failed scan. It is never reset, so loadSkipBytesNum returns
     * null from then on.
     */
    private boolean error = false;

    public UTFFileReader(String searchDirectory,
                         String key) {
        fileName = null;
        // Lowercased because loadSkipBytesNum lowercases each entry before comparing it. A null
        // key throws here.
        word = key.toLowerCase();
        if (searchDirectory != null &&
                searchDirectory.trim().length() != 0) {
            // No '/' is added after the directory, so a directory of "dict/" gives
            // "/dict/letter.txt", while "dict" gives "/dictletter.txt".
            directory = new StringBuffer().append
                    ('/').
                    append(searchDirectory).toString();
        } else {
            directory = "/";
        }
    }

    public boolean checkWord() {
        boolean symbol;
        // An empty word makes this substring throw StringIndexOutOfBoundsException.
        String temp = word.substring(word.length() - 1,
                                     word.length());
        if (temp.equals("*")) {
            // Strips the trailing wildcard and changes the field itself: "cat*" becomes "cat" and
            // the method returns true.
            word = word.substring(0,
                                  word.length() - 1);
            symbol = true;
            System.out.println(word);
        } else {
            symbol = false;
        }
        return symbol;
    }

    public String getNumberLetter(String word) {
        String defaultString = "";
        InputStream is = null;
        Hashtable hashResult;
        try {
            String path = new StringBuffer().append
                    (directory).
                    append("letter.txt").
                    toString();
            is = getInputStream(path,
                                0);
            // An exact lookup of the first character, with no prefix matching and the stop on the
            // first exact hit. If the load fails and returns null, isEmpty throws and the catch
            // returns null.
            hashResult = loadSkipBytesNum(is,
                                          word.substring(0,
                                                         1),
                                          false,
                                          false);
            if (hashResult.isEmpty()) {
                return null ;
            } else {
                defaultString = (String) hashResult.get(word.substring(0,
                                                                      1));
            }
        } catch (Exception ignored) {
            return null;
        }

        // For example, an entry "a:3*" in letter.txt yields "3" for any word starting with 'a'.
        return defaultString.trim();
    }

    public Hashtable getTranslatedString() {

        InputStream is = null;

        String fileNumberWord = "";

        String key = "";

        long offset;

        Hashtable translationHashtable = new Hashtable();

        Hashtable hashResult = null;

        try {

            String fileNumberLetter = getNumberLetter(word);

            if (fileNumberLetter == null || fileNumberLetter.equals("")) {
                return null;
            }

            // Must run after the first-letter lookup and before the second. It strips a trailing
            // '*' from the word and turns on collect-all matching in the scan below.
            boolean symbol = checkWord();
            // Needs a word of at least two characters. A shorter one throws, the exception is
            // printed, and the method returns null.
            fileNumberWord = getNumberLetter(word.substring(1, 2));

            is = getInputStream(new StringBuffer().append
                                           (directory).
                                           append(fileNumberLetter).
                                           append("/words/").
                                           append(fileNumberWord).
                                           append("_word.txt").
                                           toString(),
                                0);

            if (is == null) {
                System.out.println(is.toString());

            }

            // The scan matches on containment, and with symbol true it does not stop at the exact
            // entry. So "cat*" collects every entry that contains "cat" or is contained in it.
            hashResult = loadSkipBytesNum(is, word, true, symbol);

            if (hashResult == null || hashResult.isEmpty()) {
                return null;
            } else {

                // each value found in the word file is the byte offset of the translation
                for (Enumeration e = hashResult.keys(); e.hasMoreElements(); ) {

                    key = (String) e.nextElement();

                    // A value that is not a decimal number throws NumberFormatException, and the
                    // whole lookup returns null.
                    offset = Long.parseLong((String) hashResult.get(key));

                    String path = new StringBuffer().
                            append(directory).
                            append(fileNumberLetter).
                            append("/tran/").
                            append(fileNumberWord).
                            append("_tran.txt").
                            toString();

                    // Each match opens a fresh stream and skips offset bytes, so the translation
                    // is read from that position up to the next '*' or newline.
                    InputStream inputStream = getInputStream(path, offset);
                    String translation = readValue(inputStream);

                    translationHashtable.put(key, translation);

                }
                return translationHashtable;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void unload() {
        // Nulls the buffer too, so loadSkipBytesNum must create a new one before it reads again.
        hashtable = null;
        if (fileName != null) {
            fileName = null;
            directory = null;
            word = null;
        }
        load = false;
        endFile = true;
        buffer = null;

    }

    /**
     * startWith turns on containment matching and the stop on the second letter. matchAll stops an
     * exact hit from ending the scan and from replacing the results.
     */
    Hashtable loadSkipBytesNum(InputStream is, String key,
                               boolean startWith,
                               boolean matchAll) {
        InputStream stream = null;

        try {

            boolean nextChar = true;

            Hashtable result = new Hashtable();

            // A sticky failure from an earlier load or a missing resource short-circuits every
            // later call.
            if (error) {
                return null;
            }

            stream = is;

            if (stream == null) {
                return null;
            } else {

                endFile = false;

                String temp;

                // Recreated on each load because unload may have set it to null.
                buffer = new StringBuffer();

                temp = readKey(stream);

                // entries are "key:value*" records; stop on an exact match or once the second letter changes
                while (temp != null && !temp.equals("") && nextChar) {

                    String strElement = temp.trim().toLowerCase();

                    if (strElement.length() > 0) {

                        temp = readValue(stream);

                        if (temp != null) {

                            // For an exact lookup, the exact entry alone is kept and the scan
                            // ends, dropping any partial matches gathered before it.
                            if (strElement.equals(key) && !matchAll) {
                                result.clear();
                                result.put(strElement,
                                           temp.trim());
                                nextChar = false;
                            }


                            if (startWith) {

                                // Either direction counts as a match: for the key "cat", the
                                // entries "cats" and "ca" are both added.
                                if (strElement.indexOf(key,
                                                       0) != -1
                                        || key.indexOf(strElement,
                                                       0) != -1) {
                                    result.put(strElement,
                                               temp.trim());
                                }

                                // Here an entry must have at least two characters. For key "cat",
                                // the first entry whose second letter is not 'a' ends the scan.
                                if (!strElement.substring(1,
                                                          2).
                                        equals(key.substring(1,
                                                             2))) {
                                    nextChar = false;
                                }
                            }
                        }
                    }
                    // Unlike the first read, this one is trimmed, so a key with only spaces also
                    // ends the loop.
                    temp = readKey(stream).trim();
                }
                stream.close();
                load = true;
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the reader as failed and releases its state, so every later load returns null.
            error = true;
            unload();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (java.io.IOException ignored) {

                }
            }
        }

    }

    private InputStream getInputStream(String name,
                                       long skip) {
        InputStream is = null;
        // A leading '/' makes getResourceAsStream resolve the name from the classpath root rather
        // than this class's package.
        try {
            is = getClass().getResourceAsStream(name);
            // A missing resource sets the sticky error flag and returns null, either directly or
            // through the catch when a skip was requested.
            if (is == null) {
                error = true;
                unload();
            }
            if (skip > 0) {
                is.skip(skip);
            }
            return is;
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return null;
    }

    // decodes UTF-8 bytes up to a newline or the key delimiter
    private String readKey(InputStream stream)
            throws IOException {

        buffer.setLength(0);
        int c2;
        int c3;
        for (int c = 0; (c = stream.read()) > 0 && c != 0xa &&
                c != DELIMITER; ) {
            int c1 = c & 0xff;
            // The top four bits give the length of the UTF-8 sequence. 0-7 is one byte, 12-13
            // starts two bytes and 14 starts three. Continuation bytes (8-11) and four-byte leads
            // (15) are rejected.
            switch (c1 >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    buffer.append((char) c1);
                    break;
                case 12:
                case 13:
                    c2 = getByte(stream);
                    if ((c2 & 0xC0) != 0x80) {
                        throw new UTFDataFormatException();
                    }
                    // For example, 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9.
                    buffer.append((char)
                                          (((c1 & 0x1F) << 6)
                                                  | ((c2 & 0x3F) << 0)));

                    break;
                case 14:
                    c2 = getByte(stream);
                    c3 = getByte(stream);
                    if (((c2 & 0xC0) != 0x80) ||
                            ((c3 & 0xC0) != 0x80)) {
                        throw new UTFDataFormatException();
                    }
                    // For example, 0xE2 0x82 0xAC gives (0x2<<12)|(0x02<<6)|0x2C = 0x20AC.
                    buffer.append((char)
                                          (((c1 & 0x0F) << 12)
                                                  | ((c2 & 0x3F) << 6)
                                                  | ((c3 & 0x3F) << 0)));

                    break;
                default:
                    throw new UTFDataFormatException();
            }
        }
        return buffer.toString();
    }

    // decodes UTF-8 bytes up to a newline or the '*' value terminator
    private String readValue(InputStream stream)
            throws IOException {
        buffer.setLength(0);
        int c2;
        int c3;
        // The same decoding as readKey, but a value ends at '*' instead of ':', so a ':' inside a
        // value is kept.
        for (int c = 0; (c = stream.read()) > 0 &&
                c != 0xA && c != '*'; ) {
            int c1 = c & 0xff;
            switch (c1 >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    buffer.append((char) c1);
                    break;

                case 12:
                case 13:
                    c2 = getByte(stream);
                    if ((c2 & 0xC0) != 0x80) {
                        throw new UTFDataFormatException();
                    }
                    buffer.append((char)
                                          (((c1 & 0x1F) << 6)
                                                  | ((c2 & 0x3F) << 0)));
                    break;

                case 14:
                    c2 = getByte(stream);
                    c3 = getByte(stream);
                    if (((c2 & 0xC0) != 0x80) ||
                            ((c3 & 0xC0) != 0x80)) {
                        throw new UTFDataFormatException();
                    }
                    buffer.append((char)
                                          (((c1 & 0x0F) << 12)
                                                  | ((c2 & 0x3F) << 6)
                                                  | ((c3 & 0x3F) << 0)));
                    break;

                default:
                    throw new UTFDataFormatException();
            }
        }
        return buffer.toString();
    }

    private int getByte(InputStream stream)
            throws IOException, UTFDataFormatException {
        int result = stream.read();
        // A multi-byte sequence cut off by end of stream or by a newline is rejected as malformed,
        // and endFile is set first.
        if (result < 0 || result == '\n') {
            endFile = true;
            throw new UTFDataFormatException();
        }
        return result;
    }
}
