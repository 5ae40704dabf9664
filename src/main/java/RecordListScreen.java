/*
 * Shows the records of a RecordDatabase in an implicit List and routes its commands to a lazily
 * built sub-screen, a search form, an options screen and help. The screen works in two modes: in
 * browse mode the full command set is shown and choosing an entry opens the sub-screen, while in
 * pick mode (setActive status 3) most commands are hidden and choosing an entry hands the record
 * back to the calling screen with status 4. The static Display set through setDisplay is shared by
 * every instance and must be set before any screen is shown.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public abstract class RecordListScreen extends List implements Activatable, CommandListener
{
	private static Display display;
	public RecordDatabase recordStore;
	
	private int extraCommandCount;
	
	private Activatable subScreen;
	private Activatable backScreen;
	private Activatable savedBackScreen;

	private int returnIndex;
	
	private OptionsScreen optionsScreen;
	
	private boolean commandsHidden = true;
	
	private boolean pageCommandEnabled = true;
	
	private boolean autoSelectFirst;
	
	private Form searchForm;
	private TextField searchField;
	private MessageForm helpScreen;
	
	
	public RecordListScreen(Activatable backScreen, RecordDatabase recordStore, String title, String help)
	{
		super(title, List.IMPLICIT);
		this.backScreen = backScreen;
		this.recordStore = recordStore;
		
		// Counts the non-null getCommand results from index 0 up to the first null, so subclass
		// commands must be numbered without gaps; this count drives adding, removing and matching
		// them later.
		extraCommandCount = 0;
		while (getCommand(extraCommandCount) != null) extraCommandCount ++;
		
		addCommand(Commands.newCommand);
		addCommand(Commands.backCommand);
		addCommand(Commands.searchCommand);
		addCommand(Commands.duplicateCommand);
		if (help != null)
		{
			addCommand(Commands.helpCommand);
			helpScreen = new MessageForm(null, "Help", help);
		}
		
		// commandsHidden starts true, so this call really adds the browse-mode commands.
		showCommands();
		this.setCommandListener(this);
		recordStore.addListener(this);
	}


	/**
	 * Builds the search form once and reuses it; it shares this object as its listener, which is
	 * how commandAction tells search commands apart.
	 */
	private void createSearchForm()
	{
		if (searchForm == null)
		{
			searchForm = new Form("Search");
		    searchField = new TextField("Write a piece of the name of the record you want to search", "", 25, TextField.ANY);
			searchForm.append(searchField);
		    searchForm.addCommand(Commands.findCommand);
		    searchForm.addCommand(Commands.backCommand);
		    searchForm.addCommand(Commands.findNextCommand);
		    searchForm.addCommand(Commands.findPreviousCommand);
		    searchForm.setCommandListener(this);
		}
	}
	
	
	/**
	 * The commandsHidden guard makes repeated calls harmless, so commands are never added or
	 * removed twice.
	 */
	private final void showCommands()
	{
		if (commandsHidden)
		{
		    this.removeCommand(Commands.cancelSelectCommand);
			this.addCommand(Commands.backCommand);
			this.addCommand(Commands.toolsCommand);
			this.addCommand(Commands.optionsCommand);
			if (pageCommandEnabled) this.addCommand(Commands.markCommand);
			for (int i=0; i<extraCommandCount; i++) this.addCommand(getCommand(i));
			commandsHidden = false;
		}
	}

	private final void hideCommands()
	{
		if (!commandsHidden)
		{
			this.removeCommand(Commands.backCommand);
			this.removeCommand(Commands.toolsCommand);
			this.removeCommand(Commands.optionsCommand);
			if (pageCommandEnabled) this.removeCommand(Commands.markCommand);
			for (int i=0; i<extraCommandCount; i++) this.removeCommand(getCommand(i));
			this.addCommand(Commands.cancelSelectCommand);
			commandsHidden = true;
		}
	}
	
	public abstract Activatable createSubScreen();
	
	public static final void setDisplay(Display disp)
	{
		if (display == null) display = disp;
	}
	
	public static final Display getDisplay()
	{
		return display;
	}
	
	public final void showHelp(MessageForm helpScreen)
	{
		helpScreen.setActive(0, this, (byte)0);
	}
	
	/**
	 * Moves or toggles the marked record: the old mark's icon is cleared first, then the
	 * highlighted record is marked unless it was already marked. For example, if index 2 is marked
	 * and the user marks index 2 again with autoSelectFirst false, the icon goes and the selection
	 * becomes null; with autoSelectFirst true it stays marked.
	 */
	public final void updateSelection()
	{
		if (recordStore.getCount() != 0)
		{
			int index = getSelectedIndex();
			NamedRecord item = recordStore.getSelection();
			if (item != null) this.set(recordStore.indexOfRecord(item), item.toString(), null);
			item = recordStore.getRecord(index);
			if  ( (item != recordStore.getSelection()) || (autoSelectFirst) )
			{
				recordStore.setSelection(item);
				this.set(getSelectedIndex(), item.toString(), Commands.selectedIcon);
			} else recordStore.setSelection(null);
		}
		else
		{
			Commands.noSelectionAlert.setActive(0, this, (byte)0);
		}
	}
	
	public void refresh()
	{}
	
	public Command getCommand(int index)
	{
		return null;
	}
	
	public void onCommand(int index)
	{}

	/**
	 * Every status first calls refresh, so the list is brought up to date before the status is
	 * handled.
	 */
	public final void setActive(int param1, Object param2, byte status)
	{
		refresh();
		switch (status)
		{
			// open the list to pick a record for the calling screen
			case 3 :
				// With autoSelectFirst and no marked record, the first entry is highlighted and
				// marked so a pick always has a default.
				if ( (autoSelectFirst) && (recordStore.getSelection() == null) && (size() != 0) )
				{
					setSelectedIndex(0, true);
					updateSelection();
				}
				// The old back screen is saved so that picking or cancelling can restore it;
				// param1 is kept and handed back to the caller as returnIndex.
				savedBackScreen = backScreen;
				backScreen = (Activatable)param2;
				returnIndex = param1;
				hideCommands();
				display.setCurrent(this);
				break;

			case 6 :
				this.set(param1, param2.toString(),  null);
				break;

			case 7 :
				refresh();
				break;

			case 8 :
				this.delete(param1);
				break;

			case 11 :
				this.insert(param1, param2.toString(),  null);
				break;

			case 23 :
				this.set(param1, this.getString(param1), (Image)param2);
				break;

			case 0 :
				if ( (autoSelectFirst) && (recordStore.getSelection() == null) && (size() != 0) )
				{
					setSelectedIndex(0, true);
					updateSelection();
				}
				// param2 equal to this is ignored so the real back target survives when this
				// screen is reactivated by its own alerts or dialogs.
				if ( (param2 != null) && (param2 != this) ) backScreen = (Activatable)param2;
				display.setCurrent(this);
				break;

			case 2 :
				// A non-null param2 preloads the search text, building the form first if needed,
				// before the entry at param1 is highlighted.
				if (param2 != null)
				{
					if (searchField == null) createSearchForm();
					searchField.setString((String)param2);
				}
				setSelectedIndex(param1, true);
				break;
		}
	}


	public final void commandAction(Command command, Displayable displayable)
	{
		if (displayable == searchForm)
		{
			if (command == Commands.findCommand)
				recordStore.search(searchField.getString());
			else if (command == Commands.findNextCommand)
			{
				// With empty search text, Find next jumps to the last entry and Find previous to
				// the first; otherwise the search starts one entry after or before the highlight,
				// stepping by -1 when going backward.
				if (searchField.getString().equals("")) 
				{
					if (this.size() > 0) this.setSelectedIndex(this.size()-1, true);
				} else 	recordStore.searchFrom(searchField.getString(), getSelectedIndex()+1);
			} else if (command == Commands.findPreviousCommand)
			{
				if (searchField.getString().equals("")) 
				{
					if (this.size() > 0) this.setSelectedIndex(0, true);
				} else 	recordStore.searchStepping(searchField.getString(), getSelectedIndex()-1, -1);
			}
			display.setCurrent(this);
		} else
		{
			int index = getSelectedIndex();
			if (command == List.SELECT_COMMAND)
			{
				if (index >= 0)
				{
					// Hidden commands mean pick mode, so the chosen record goes back to the caller
					// and browse mode is restored.
					if (commandsHidden)
					{
						backScreen.setActive(returnIndex, recordStore.getRecord(index), (byte)4);
						backScreen = savedBackScreen;
						showCommands();
					} else 
					{
						// The sub-screen is created on first use and reused for open (status 5),
						// new (10) and duplicate (12).
						if (subScreen == null)	subScreen = createSubScreen();
						subScreen.setActive(index, recordStore.getRecord(index), (byte)5);
					}
				} else Commands.noSelectionAlert.setActive(0, this, (byte)0);
			} else if (command == Commands.cancelSelectCommand)
			{
				backScreen.setActive(returnIndex, null, (byte)4);
				backScreen = savedBackScreen;
				showCommands();
			} else if (command == Commands.backCommand)
				backScreen.setActive(0, null, (byte)0);
			else if (command == Commands.helpCommand)
				helpScreen.setActive(0, this, (byte)0);
			else if (command == Commands.newCommand)
			{
				if (subScreen == null)	subScreen = createSubScreen();
				subScreen.setActive(0, null,  (byte)10);
			} else if (command == Commands.duplicateCommand)
			{
				if (index < 0) Commands.noSelectionAlert.setActive(0, this, (byte)0);
				else
				{
					if (subScreen == null)	subScreen = createSubScreen();
					subScreen.setActive(0, recordStore.getRecord(index), (byte)12);
				}
			} else if (command == Commands.markCommand)
				updateSelection();
			else if (command == Commands.toolsCommand)
				Commands.toolsScreen.setActive(0, this, (byte)24);
			else if (command == Commands.deleteCommand)
			{
				if (index >= 0)
				{
					// The marked record cannot be deleted; an alert is shown instead.
					if (recordStore.getRecord(index) == recordStore.getSelection())
						Commands.deleteSelectedAlert.setActive(0, this, (byte)0);
					else if (recordStore.removeRecord(index))
					{
						refresh();
						display.setCurrent(this);
					} else Commands.deleteFailedAlert.setActive(0, this, (byte)0);
				} else Commands.noSelectionAlert.setActive(0, this, (byte)0);
			} else if (command == Commands.closeCommand)
			{
				display.setCurrent(this);
			} else if (command == Commands.searchCommand)
			{
				createSearchForm();
				display.setCurrent(searchForm);
			} else if (command == Commands.optionsCommand)
			{
				if (optionsScreen == null) optionsScreen = new OptionsScreen(this, recordStore);
				optionsScreen.setActive(0, null, (byte)0);
			} else
			{
				// Any other command is matched by identity against the subclass commands and
				// passed to onCommand by its index.
				for (int i=0; i<extraCommandCount; i++)
				{
					if (getCommand(i) == command)
					{
						onCommand(i);
						return;
					}
				}
			}
		}
	}


	public final void setAutoSelectFirst(boolean autoSelectFirst)
	{
		this.autoSelectFirst = autoSelectFirst;
		// Auto-selection relies on marking, so the mark command is switched on as well.
		if (autoSelectFirst) setPageCommandEnabled(true);
	}
	
	public final void setPageCommandEnabled(boolean pageCommandEnabled)
	{
		this.pageCommandEnabled = pageCommandEnabled;
		// The command is added or removed at once rather than waiting for showCommands or
		// hideCommands.
		if (pageCommandEnabled) this.addCommand(Commands.markCommand);
		else this.removeCommand(Commands.markCommand);
	}


}
