/*
 * Builds the top-level menu as an implicit list. The constructor gives the display to the screen
 * base classes, creates and registers each service screen, and stores them in forms so that slot i
 * matches the i-th appended entry. It then loads the data store and sends operation 21 to
 * forms[6]. Choosing an entry activates forms[getSelectedIndex()] with this menu as source. Back
 * hands control to the previous screen with operation 1. setActive with operation 0 shows the menu
 * and remembers who opened it.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final public class MainMenu extends List implements CommandListener, Activatable {
    private Activatable[] forms;
    private Activatable previousForm;

    public MainMenu(Display aDisplay, Activatable parent, DataStore store) {
        super("SiMoney", Choice.IMPLICIT);
        // The display must be set here because setActive case 0 later reaches it through
        // RecordListScreen.getDisplay().
        RecordListScreen.setDisplay(aDisplay);
        DataForm.setDisplay(aDisplay);
        Services.getSyncService().setActive(0, this, (byte)0);
        
        previousForm = parent;
        // Eight slots, one per appended entry; commandAction indexes this array by the selected
        // position, so each assignment below must use the index of its matching append call.
        forms = new Activatable[8];

        Services.setLogService(new LogService(this));
        forms[6] = Services.getLogService();
            
        Services.setPrintService(new PrintService(this, 
                                                  "List of the main categories. Main Categories should be a small set of elements to collect all the categories in order to get simpler reports."));
        Services.setCategoryList(new CategoryList(this, 
                       "List of categories where transactions are charged. Every category can be linked to a main category and sharing its type (expense or income). Use MAIN CATEGORY to show main category list. Use RESET P. AMOUNTS to set every category previewed amount to the current monthly amount"));
        forms[1] = Services.getCategoryList();
        Services.setExportService(new ExportService(this,
                       "List of payees where transactions are charged."));
        forms[2] = Services.getExportService();
        Services.setCurrencyList(new CurrencyForm(this,
                       "List of currencies used by the accounts. Every entered amount will be converted to default currency. If the account is not in default currency, transaction amount will be showen twice: its currency and default currency. Use SETUP to set SiMoney number format options."));
        forms[3] = Services.getCurrencyList();
        forms[4] = new SynchronizeForm(this, store);
        forms[5] = new CalculatorForm(this);
       
        Services.setAccountList(new AccountList(this, 
                                                  "List of the accounts. The total account amounts is showed in the screen title. Use SETUP to modify accounts initial settings and CLEAR to delete transactions older than a given date in order to save memory."));
        forms[0] = Services.getAccountList();
        forms[7] = Commands.aboutScreen;

        append("Account ", Commands.accountLabel);
        append("Category ", Commands.categoryLabel);
        append("Payee ", Commands.payeeLabel);
        append("Currency  ", Commands.currencyLabel);
        append("Synchronize", Commands.synchronizeLabel);
        append("Calculator", Commands.calculatorLabel);
        append("Password", Commands.passwordLabel);
        append("About", Commands.aboutLabel);

        addCommand(Commands.helpCommand);
        addCommand(Commands.backCommand);
        setCommandListener(this);

        // Loading runs only after every service above has been registered through the Services
        // setters.
        store.load();
        // The same operation 21 that setActive forwards to this slot, sent here with no source.
        forms[6].setActive(0, null, (byte)21);
    }

    /**
     * Any command other than back or help, including the list's implicit select, falls to the last
     * branch and opens the screen at the selected index.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == Commands.backCommand) {
            Services.getSyncService().setActive(0, this, (byte)0);
            // Operation 1 asks the previous screen to step back, as setActive case 1 does.
            previousForm.setActive(0, null, (byte)1);
        }
        else if (c == Commands.helpCommand) {
            Commands.helpScreen.setActive(0, this, (byte)0);
        }
        else 
            forms[getSelectedIndex()].setActive(0, this, (byte)0);
    }

    // operation 0 shows this menu, 1 returns to the previous screen, 21 is passed on to the password screen
    public final void setActive(int context, Object source, byte operation) {
        switch (operation) {
        case 0:
            // A null source, or this menu itself, keeps the earlier previousForm, so back still
            // leaves the menu instead of looping to it.
            if (source != null && source != this) 
                previousForm = (Activatable)source;
            RecordListScreen.getDisplay().setCurrent(this);
            return;
        case 1:
            previousForm.setActive(0, null, (byte)1);
            return;
        case 21:
            // Operations other than 0, 1 and 21 reach no case and are ignored.
            forms[6].setActive(context, source, (byte)21);
        }
    }
}
