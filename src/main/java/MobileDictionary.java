/*
 * Runs a two-way dictionary MIDlet. startApp loads the UI strings once, builds every screen and
 * command, and opens the direction list. That list sets dir. The input form then passes the
 * lowercased word to UTFFileReader. Several matches go to listForm and a single match goes to
 * textBox. commandAction routes all commands and first removes the status and result items
 * appended by earlier commands.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MobileDictionary extends MIDlet implements CommandListener {

	/**
	 * Limits both the input field and each shown entry to 4000 characters.
	 */
	private static final int MAX_TEXT_SIZE = 4000;

	protected Form errorBox;
	protected TextField textField;

	protected Display display;

	/**
	 * startApp can run again after pauseApp, so this flag keeps the screens from being rebuilt.
	 */
	protected boolean started = false;

	private Command exitCommand = null;

	private Command translateCommand = null;

	private Command inputwordCommand = null;

	private Command searchinetCommand = null;

	private Command helpCommand = null;

	private Command backCommand = null;
	
	private Command okCommand = null;
	
	private Command backToListCommand = null;

	/**
	 * The screen that help was opened from, so that Back can return to it.
	 */
	Form backUpForm = null;

	Form form;

	Form textBox;

	Form helpBox;

	List listForm;

	List langChoiceList;

	ResourcesUTF8 resources;

	String TITLE;

	String EXIT;

	String TRANSLATE;

	String INPUT_WORD;

	String WAIT;

	String TRAN_WAY1;
	String TRAN_WAY2;
	
	String ERROR;

	String TITLE_TEXT_BOX;

	String HELP;

	String BACK;
	
	String BACK_TO_LIST;
	
	String TEXT_LENTH;

	/**
	 * Subdirectory of the chosen direction. It is empty until a row of langChoiceList is
	 * confirmed.
	 */
	String dir = "";
	
	/**
	 * Matches from the last lookup; listForm selections read their values here.
	 */
	Hashtable tranHash = new Hashtable();

	protected void startApp() {

		if (!started) {

			resources = new ResourcesUTF8("properties", "mymidlet",
					"properties");

			// When the resource file cannot be loaded, the built-in English strings below are
			// used.
			if (resources.load()) {

				TITLE = resources.get("title");
				EXIT = resources.get("exitCommand");
				TRANSLATE = resources.get("tranCommand");
				INPUT_WORD = resources.get("inCommand");
				WAIT = resources.get("miniature");
				ERROR = resources.get("error");
				TITLE_TEXT_BOX = resources.get("text_box_title");
				HELP = resources.get("help");
				BACK = resources.get("back");
				BACK_TO_LIST =resources.get("back_to_list");
				TEXT_LENTH = resources.get("text_length");
	
				TRAN_WAY1 = resources.get("tran_way1");
				TRAN_WAY2 = resources.get("tran_way2");
							

			} else {
				TITLE = "mDictionary";
				EXIT = "Exit";
				TRANSLATE = "Translate";
				INPUT_WORD = "Input word";
				WAIT = "Wait rlease...";
				ERROR = "Sorry, word not found in mobile base. Search in internet?";
				TITLE_TEXT_BOX = "Input translated word";
				HELP = "Help";
				BACK = "Back";
				BACK_TO_LIST = "To list";
				TEXT_LENTH = "yo!";
				
				TRAN_WAY1 = "English-Russian";
				TRAN_WAY2 = "Russian-English";
			}

			exitCommand = new Command(EXIT, Command.EXIT, 1);
			translateCommand = new Command(TRANSLATE, Command.OK, 0);
			inputwordCommand = new Command(INPUT_WORD, Command.OK, 0);
			searchinetCommand = new Command("Internet", Command.SCREEN, 2);
			helpCommand = new Command(HELP, Command.SCREEN, 3);
			backCommand = new Command(BACK, Command.BACK, 0);
			okCommand = new Command("Ok", Command.OK, 0);
			backToListCommand =  new Command(BACK_TO_LIST, Command.SCREEN, 2);

			form = new Form(TITLE);
			
			errorBox = new Form(TITLE);
			helpBox = new Form(HELP);
			textBox = new Form(TITLE);
			
			// With IMPLICIT lists, choosing a row fires List.SELECT_COMMAND, which commandAction
			// treats the same as Ok.
			listForm = new List(TITLE, List.IMPLICIT);
			langChoiceList = new List(TITLE, List.IMPLICIT);
			
			textField = new TextField(TITLE_TEXT_BOX, "", MAX_TEXT_SIZE,
					TextField.ANY);
			
			display = Display.getDisplay(this);

			// indicate that the application already inited
			started = true;
			
			textBox.addCommand(exitCommand);
			textBox.addCommand(inputwordCommand);
			textBox.addCommand(backToListCommand);
			textBox.setCommandListener(this);
			errorBox.addCommand(exitCommand);
			errorBox.addCommand(inputwordCommand);
			errorBox.addCommand(helpCommand);
			errorBox.setCommandListener(this);
			helpBox.addCommand(backCommand);
			helpBox.setCommandListener(this);
			form.addCommand(exitCommand);
			form.addCommand(translateCommand);
			form.addCommand(helpCommand);
			form.setCommandListener(this);
			form.append(textField);
			listForm.addCommand(exitCommand);
			listForm.addCommand(okCommand);
			listForm.addCommand(inputwordCommand);
			listForm.setCommandListener(this);
			langChoiceList.addCommand(exitCommand);
			langChoiceList.addCommand(okCommand);
			langChoiceList.setCommandListener(this);
			// The order of these rows must match the index checks that set dir in commandAction.
			langChoiceList.append(TRAN_WAY1,null);
			langChoiceList.append(TRAN_WAY2,null);
			
			display.setCurrent(langChoiceList);
			
		}

	}
	
	/**
	 * A 4500-character entry is cut to its first 4000 characters.
	 */
	String checkString(String str){
		if (str.length()>MAX_TEXT_SIZE)
			str = str.substring(0, MAX_TEXT_SIZE);
		return str;
	}

	void deleteFromWordList() {

		while (listForm.size() > 0)
			listForm.delete(0);
		
	}

	protected void pauseApp() {

	}

	protected void destroyApp(boolean unconditional) {
		exitMIDlet();
	}

	private void exitMIDlet() {
		// Exit the application
		notifyDestroyed();
	}

	/**
	 * form holds textField at index 0 and at most one status line at index 1, so a size of 2 means
	 * a message from an earlier command is still shown.
	 */
	public void commandAction(Command c, Displayable d) {

		if (form.size() == 2)
			form.delete(1);
		for (int i = 0; i < textBox.size(); i++)
			textBox.delete(i);
		for (int i = 0; i < errorBox.size(); i++)
			errorBox.delete(i);
		for (int i = 0; i < helpBox.size(); i++)
			helpBox.delete(i);

		if (c.equals(exitCommand))
			exitMIDlet();
		
		if (c.equals(translateCommand)) {

			String translate = textField.getString().trim();
			
			// A word shorter than two characters only shows the length message and stays on the
			// form.
			if (translate.length()<2){
				form.append(TEXT_LENTH);
				return;
			}
			
			if (translate.equals("") || translate == null)
				return;
			// The label and input are cleared before the lookup so the form shows only the wait
			// message.
			textField.setLabel("");
			textField.setString("");
			form.append(WAIT);

			// For direction 0 and the word "Cat", this reads from "en_rus/" with key "cat".
			UTFFileReader reader = new UTFFileReader(dir+"/", translate.toLowerCase());
			
			if ((tranHash = reader.getTranslatedString()) != null) {
				deleteFromWordList();
				Enumeration enu = tranHash.keys();
				// With several matches the user picks one from listForm. A single match is shown
				// as key=value right away, and its key is still added to listForm for Back to
				// list.
				if (tranHash.size()>1){
					while(enu.hasMoreElements()){
						listForm.append((String)enu.nextElement(), null);
					}
					reader.unload();
					display.setCurrent(listForm);
				}
				else {
					String key = (String)enu.nextElement();
					listForm.append(key, null);
					String str = checkString(key + "=" + tranHash.get(key));
					textBox.append(str);
					reader.unload();
					display.setCurrent(textBox);
				}

			} else {
				errorBox.append(ERROR);
				display.setCurrent(errorBox);
			}		
		}

		if (c.equals(inputwordCommand)) {

			textField.setLabel(TITLE_TEXT_BOX);
			textField.setMaxSize(MAX_TEXT_SIZE);
			textField.setString("");

			if (form.size() == 2)
				form.delete(1);

			display.setCurrent(langChoiceList);
		}

		if (c.equals(helpCommand)) {
			// helpCommand is added only to form and errorBox, both Forms, so this cast holds.
			backUpForm = (Form) d;
			HelpReader reader = new HelpReader();

			helpBox.append(reader.get());
			display.setCurrent(helpBox);

		}
		
		// The entry is looked up by the row text, which is the key itself.
		if (d == listForm && (c.equals(okCommand) || c == List.SELECT_COMMAND)){
			String key = listForm.getString(listForm.getSelectedIndex());
			String str = checkString(key + "=" + tranHash.get(key));
			textBox.append(str);
			display.setCurrent(textBox);
		}
		
		if (d == langChoiceList && (c.equals(okCommand) || c == List.SELECT_COMMAND)){
			// Index 0 is TRAN_WAY1 and index 1 is TRAN_WAY2, as appended in startApp.
			if (langChoiceList.getSelectedIndex()==0) dir ="en_rus";
			if (langChoiceList.getSelectedIndex()==1) dir="rus_en";
			
			display.setCurrent(form);
		}
		
		// Returns to the matches of the last successful lookup without searching again.
		if (c.equals(backToListCommand)) {
			
			
			display.setCurrent(listForm);
		}
		

		if (c.equals(backCommand)) {

			if (backUpForm != null)
				display.setCurrent(backUpForm);
		}

	}
}
