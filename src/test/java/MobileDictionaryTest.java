import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the jobs of ../shared/JOBS.md on one MobileDictionary started in MicroEmulator; Exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MobileDictionaryTest {

	static MobileDictionary midlet;

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "MobileDictionary" });
		midlet = (MobileDictionary) MIDletBridge.getCurrentMIDlet();
	}

	/** Presses the command kept in the MIDlet's private field of that name on screen d. */
	static void press(String command, Displayable d) throws Exception {
		Field field = MobileDictionary.class.getDeclaredField(command);
		field.setAccessible(true);
		midlet.commandAction((Command) field.get(midlet), d);
	}

	/** Display.setCurrent takes effect on the emulator's event thread: waits for it. */
	static void shows(Displayable expected) throws InterruptedException {
		for (int i = 0; i < 100 && midlet.display.getCurrent() != expected; i++)
			Thread.sleep(20);
		assertEquals(expected, midlet.display.getCurrent());
	}

	@Test
	public void job01StartShowsTheTwoDirections() throws Exception {
		shows(midlet.langChoiceList);
		assertEquals(2, midlet.langChoiceList.size());
	}

	@Test
	public void job10ExitEndsTheMidlet() throws Exception {
		press("exitCommand", midlet.langChoiceList);
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
			Thread.sleep(20);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
