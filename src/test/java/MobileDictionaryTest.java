/*
 * Drives one MobileDictionary MIDlet, started once in a headless MicroEmulator, through its
 * screens by calling its commandAction directly and polling the display until the expected screen
 * is current. Every test shares the static midlet, so whatever one test leaves on it carries into
 * the next. translate builds on choose and press, and most checks read the last item of a screen
 * through text. Tests run in name order so that the Exit test, which ends the shared MIDlet, runs
 * last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;

/** Runs the jobs of ../shared/JOBS.md on one MobileDictionary started in MicroEmulator; Exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MobileDictionaryTest {

	/**
	 * Set once in start and read by every helper and test.
	 */
	static MobileDictionary midlet;

	@BeforeClass
	public static void start() throws Exception {
		// Starts the emulator with no window and loads the MIDlet class named by the last
		// argument.
		Headless.main(new String[] { "--usesystemclassloader", "MobileDictionary" });
		// The cast holds only if the emulator has made MobileDictionary the current MIDlet by the
		// time main returns.
		midlet = (MobileDictionary) MIDletBridge.getCurrentMIDlet();
	}

	/** Presses the command kept in the MIDlet's private field of that name on screen d. */
	static void press(String command, Displayable d) throws Exception {
		// getDeclaredField finds only fields declared in MobileDictionary itself; a wrong name
		// throws NoSuchFieldException and fails the test.
		Field field = MobileDictionary.class.getDeclaredField(command);
		// Needed because the command fields are private.
		field.setAccessible(true);
		midlet.commandAction((Command) field.get(midlet), d);
	}

	/** Opens the phone's Menu on the current screen and selects the command with that label, as the window does. */
	static void pressInMenu(String label) throws Exception {
		Displayable screen = midlet.display.getCurrent();
		// Sends the Menu soft key, which makes the emulator show its own List of the screen's
		// commands.
		CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
		// Waits up to 100 × 20 ms = 2 s for that list to replace the screen; if it never does, the
		// cast below fails.
		for (int i = 0; i < 100 && midlet.display.getCurrent() == screen; i++)
			Thread.sleep(20);
		List menu = (List) midlet.display.getCurrent();
		// Selects every item whose text equals label; if none matches, the list keeps its previous
		// selection.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getString(i).equals(label))
				menu.setSelectedIndex(i, true);
		// Sent through the emulator's display access rather than the MIDlet, so the emulator's
		// menu handling runs the chosen command.
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(List.SELECT_COMMAND, menu);
	}

	/** Display.setCurrent takes effect on the emulator's event thread: waits for it. */
	static void shows(Displayable expected) throws InterruptedException {
		// Polls for up to 2 s; if the screen never arrives, assertEquals reports the one actually
		// shown.
		for (int i = 0; i < 100 && midlet.display.getCurrent() != expected; i++)
			Thread.sleep(20);
		assertEquals(expected, midlet.display.getCurrent());
	}

	/** Selects a direction on the direction list: 0 English-Russian, 1 Russian-English. */
	static void choose(int direction) throws Exception {
		midlet.langChoiceList.setSelectedIndex(direction, true);
		midlet.commandAction(List.SELECT_COMMAND, midlet.langChoiceList);
		shows(midlet.form);
	}

	/** Chooses the direction, types the word into the word form and presses Translate. */
	static void translate(int direction, String word) throws Exception {
		choose(direction);
		midlet.textField.setString(word);
		press("translateCommand", midlet.form);
	}

	/** The text of the last item on the form. */
	static String text(Form form) {
		// Assumes the last item is a StringItem; an empty form makes the index −1 and get throws.
		return ((StringItem) form.get(form.size() - 1)).getText();
	}

	@Test
	public void job01StartShowsTheTwoDirections() throws Exception {
		shows(midlet.langChoiceList);
		assertEquals(2, midlet.langChoiceList.size());
		assertEquals("English to Russian", midlet.langChoiceList.getString(0));
	}

	@Test
	public void job03TranslatesAnEnglishWordThatHoldsAnother() throws Exception {
		translate(0, "catch");
		shows(midlet.textBox);
		assertEquals("catch=ловить", text(midlet.textBox));
	}

	@Test
	public void job04TranslatesARussianWordTypedInCapitals() throws Exception {
		translate(1, "КОШКА");
		shows(midlet.textBox);
		assertEquals("кошка=cat", text(midlet.textBox));
	}

	@Test
	public void job05StarListsTheWordsThatHoldItAndTranslatesTheChosenOne() throws Exception {
		translate(0, "cat*");
		shows(midlet.listForm);
		assertEquals(2, midlet.listForm.size());
		// The test does not rely on the order of the two matches: it finds the index of "catch"
		// and otherwise takes 1.
		int catch_ = midlet.listForm.getString(0).equals("catch") ? 0 : 1;
		midlet.listForm.setSelectedIndex(catch_, true);
		midlet.commandAction(List.SELECT_COMMAND, midlet.listForm);
		shows(midlet.textBox);
		assertEquals("catch=ловить", text(midlet.textBox));
		press("backToListCommand", midlet.textBox);
		shows(midlet.listForm);
	}

	@Test
	public void job06UnknownWordsShowTheError() throws Exception {
		for (String word : new String[] { "cab", "zebra" }) { // no such word; no such words file
			translate(0, word);
			shows(midlet.errorBox);
			assertEquals("Sorry, the word is not in the dictionary.", text(midlet.errorBox));
		}
	}

	@Test
	public void job07OneLetterIsNotLookedUp() throws Exception {
		translate(0, "c");
		// The message is written into the word form itself, which stays current, so no other
		// screen is awaited first.
		assertEquals("Type at least two letters.", text(midlet.form));
		shows(midlet.form);
	}

	@Test
	public void job08HelpShowsTheHelpTextAndBackReturns() throws Exception {
		choose(0);
		pressInMenu("Help");
		shows(midlet.helpBox);
		assertTrue(text(midlet.helpBox).startsWith("mDictionary translates"));
		press("backCommand", midlet.helpBox);
		shows(midlet.form);
	}

	@Test
	public void job09InputWordGoesBackToTheDirections() throws Exception {
		translate(1, "дом");
		shows(midlet.textBox);
		press("inputwordCommand", midlet.textBox);
		shows(midlet.langChoiceList);
	}

	@Test
	public void job10ExitEndsTheMidlet() throws Exception {
		press("exitCommand", midlet.langChoiceList);
		// Waits up to 2 s for the emulator to stop reporting this MIDlet as current.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
			Thread.sleep(20);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
