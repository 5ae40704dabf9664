/*
 * Holds the commands, icons and message screens that every screen shares as statics. The commands
 * exist as soon as the class loads, but the icons and forms stay null until init runs, so init
 * must be called before any screen shows one of them. toText and toInt turn null into an empty
 * string or zero. The two separator methods give the characters that a new currencies store starts
 * with.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * The commands, icons and message screens shared by every screen; init builds the screens and
 * icons once the display exists.
 */
public final class Commands
{
  /**
   * In MIDP a lower priority number asks the device to place the command more prominently, so OK
   * at 1 comes before Back at 2.
   */
  public static final Command okCommand = new Command("OK", Command.OK, 1);
  // back leaves a form without saving, backCommand leaves a screen
  public static final Command back = new Command("Back", Command.BACK, 2);
  public static final Command clearRangeCommand = new Command("Clear Range", Command.SCREEN, 3);
  /**
   * It has the same label, type and priority as back but is a separate object. Handlers such as
   * OptionsScreen compare commands with ==, so the two can lead to different actions.
   */
  public static final Command backCommand = new Command("Back", Command.BACK, 2);
  /**
   * Help and Info share the HELP type and the lowest priority, so the device may put them on a
   * menu instead of a soft key.
   */
  public static final Command helpCommand = new Command("Help", Command.HELP, 9);
  public static final Command infoCommand = new Command("Info", Command.HELP, 9);
  /**
   * init takes this command off confirmForm, so that form can only be left through Clear or Back.
   */
  public static final Command closeCommand = new Command("Close", Command.BACK, 1);
  public static final Command newCommand = new Command("New", Command.SCREEN, 1);
  public static final Command searchCommand = new Command("Search", Command.SCREEN, 4);
  public static final Command duplicateCommand = new Command("Duplicate", Command.SCREEN, 5);
  /**
   * Find is an OK-type command at priority 1, the same slot as okCommand, for screens that search.
   */
  public static final Command findCommand = new Command("Find", Command.OK, 1);
  public static final Command findNextCommand = new Command("Next", Command.SCREEN, 2);
  public static final Command findPreviousCommand = new Command("Previous", Command.SCREEN, 3);
  /**
   * The CANCEL type at priority 2 leaves a record pick without taking a value.
   */
  public static final Command cancelSelectCommand = new Command("Cancel", Command.CANCEL, 2);
  public static final Command toolsCommand = new Command("Tools", Command.SCREEN, 6);
  public static final Command optionsCommand = new Command("Options", Command.SCREEN, 7);
  public static final Command markCommand = new Command("Mark", Command.SCREEN, 3);
  public static final Command deleteCommand = new Command("Delete", Command.SCREEN, 1);
  public static final Command setupCommand = new Command("Setup", Command.SCREEN, 2);
  public static final Command clearCommand = new Command("Clear", Command.SCREEN, 2);
  public static final Command reconcileCommand = new Command("Reconcile", Command.SCREEN, 2);
  public static final Command mainCategoryCommand = new Command("Main Category", Command.SCREEN, 2);
  public static final Command refreshCommand = new Command("Refresh", Command.SCREEN, 3);
  public static final Command rangeCommand = new Command("Range", Command.SCREEN, 2);
  public static final Command zoomInCommand = new Command("Zoom in", Command.SCREEN, 2);
  public static final Command zoomOutCommand = new Command("Zoom out", Command.SCREEN, 3);

  // prefills a new transaction's amount around the decimal character
  public static final String zeroDigit = "0";

  /**
   * After init all nine names refer to one shared image object, so changing its pixels would
   * change every icon.
   */
  public static Image accountLabel, categoryLabel, payeeLabel, currencyLabel, synchronizeLabel,
    calculatorLabel, passwordLabel, aboutLabel, selectedIcon;

  public static MessageForm helpScreen, aboutScreen, invalidEntryAlert, saveFailedAlert,
    noSelectionAlert, deleteSelectedAlert, deleteFailedAlert, invalidAmount, noRecordsHelp,
    noDaySpanHelp, noSplitAmountHelp, noAmountHelp, toolsScreen, confirmForm;

  /**
   * Must run before any icon or form below is read, because until then they are null.
   */
  public static void init()
  {
    // the art is missing: every icon is a blank placeholder
    accountLabel = categoryLabel = payeeLabel = currencyLabel = synchronizeLabel = calculatorLabel
      = passwordLabel = aboutLabel = selectedIcon = Image.createRGBImage(new int[12 * 12], 12, 12, true);
    helpScreen = new MessageForm(null, "Help", "SiMoney keeps your accounts and their transactions, charged on categories and payees, in any currency. Select an entry and push SELECT to open it; every screen has its own HELP. BACK saves everything and exits.");
    aboutScreen = new MessageForm(null, "About", "SiMoney\nPersonal money manager for mobile phones.");
    invalidEntryAlert = new MessageForm(null, "Error", "Invalid entry: a required value is empty, zero or already used.");
    saveFailedAlert = new MessageForm(null, "Error", "It is not possible to save this record: one with the same values already exists or its amounts do not fit.");
    noSelectionAlert = new MessageForm(null, "Error", "Select a record first.");
    deleteSelectedAlert = new MessageForm(null, "Error", "The default (marked) record cannot be deleted.");
    deleteFailedAlert = new MessageForm(null, "Error", "This record is used by another record and cannot be deleted.");
    invalidAmount = new MessageForm(null, "Error", "This amount is smaller than the amount already split among categories.");
    noRecordsHelp = new MessageForm(null, "Help", "There are no records to show in this report.");
    noDaySpanHelp = new MessageForm(null, "Help", "This report needs transactions spread over at least one day.");
    noSplitAmountHelp = new MessageForm(null, "Help", "This report needs a split transaction with an amount.");
    noAmountHelp = new MessageForm(null, "Help", "This report needs an account with an initial amount.");
    toolsScreen = new MessageForm(null, "Tools", "DELETE removes the selected record.");
    // Delete is reached from the tools screen.
    toolsScreen.addCommand(deleteCommand);
    confirmForm = new MessageForm(null, "Clear", "The transactions older than the given date will be deleted. Push CLEAR to go on.");
    // The close command is swapped for Clear and Back, so the confirmation offers only going on or
    // leaving.
    confirmForm.removeCommand(closeCommand);
    confirmForm.addCommand(clearCommand);
    confirmForm.addCommand(backCommand);
  }

  /**
   * MainMenuForm passes the data of event 15 here, so a null message clears the text shown.
   */
  public static String toText(Object value)
  {
    return value == null ? "" : value.toString();
  }

  public static int toInt(Object value)
  {
    // null gives 0, and any value that is not an Integer throws ClassCastException.
    return value == null ? 0 : ((Integer) value).intValue();
  }

  // decimal character of a new currencies store
  public static char nextDecimalSeparator()
  {
    // This differs from the grouping character '.', so the pair passes the check in AmountForm, as
    // in "1.234,50".
    return ',';
  }

  // grouping character of a new currencies store
  public static char nextGroupSeparator()
  {
    return '.';
  }
}
