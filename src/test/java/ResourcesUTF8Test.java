/*
 * Checks ResourcesUTF8 under a Russian locale: a present key gives its text, a missing key gives
 * an empty string, and load returns false when no file exists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ResourcesUTF8Test {

	@Test
	public void fallsBackToTheLanguageFileAndGivesEmptyForWhatIsMissing() {
		System.setProperty("microedition.locale", "ru-RU");
		try {
			ResourcesUTF8 sample = new ResourcesUTF8("properties", "sample", "properties");
			assertEquals("слово", sample.get("word"));
			assertEquals("", sample.get("missing"));
			assertFalse(new ResourcesUTF8("properties", "none", "properties").load());
		} finally {
			// Cleared so the locale does not leak into other tests.
			System.clearProperty("microedition.locale");
		}
	}
}
