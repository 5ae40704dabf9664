/*
 * Abstract base for a form that edits one NamedRecord of a RecordDatabase, or a plain form when no
 * database is given. Each Form item is paired with a Field descriptor in a parallel Vector, and
 * this class routes additions, insertions and deletions so the two stay aligned by index. Item
 * edits arrive in itemStateChanged, which parses the value for the field's type, lets acceptChange
 * veto it, and then either stores it or restores the display. setActive opens the form in an edit
 * or create mode, and OK saves through findItem and moveRecord, or findSelected and insertRecord,
 * then reports the new position to the navigator. setDisplay must have run before setActive, which
 * shows the form through that Display.
 */
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public abstract class DataForm
	extends Form
	implements Activatable, CommandListener, ItemStateListener
{
  /**
   * Screen that Back and OK return to; setActive with mode 0 replaces it when given another
   * Activatable.
   */
  private Activatable navigator;

  public RecordDatabase model;

  /**
   * Set by any item change, by markModified and by modes 4 and 12, and cleared by modes 5 and 10.
   * When false, OK returns without saving.
   */
  private boolean modified;

  /**
   * Chooses the save path in commandAction: 5 moves the edited record back to index, 10 inserts a
   * new record, and 0, the initial value, only calls findItem.
   */
  public byte state;

  public NamedRecord current;

  /**
   * Position the record had when it was opened in mode 5; it is the target for moveRecord.
   */
  private int index;

  /**
   * Number of extra commands found in the constructor; getCommand indexes below it identify them
   * in commandAction.
   */
  private int commandCount;

  public TextField nameField;

  private MessageForm helpForm;

  private static Display display;

  /**
   * Holds one Field per form item, at the same index as the item.
   */
  private Vector records;

  public DataForm(Activatable navigator, String title)
  {
    this(navigator, null, title, null);
  }

  public DataForm(Activatable navigator, String title, String helpText)
  {
    this(navigator, null, title, helpText);
  }

  public DataForm(Activatable navigator, RecordDatabase database, String title, String helpText)
  {
    super(title);
    this.records = new Vector(2, 2);
    this.navigator = navigator;
    this.model = database;
    if (database != null)
    {
      this.nameField = new TextField("Name", null, 20, TextField.ANY);
      // The name field is item 0 and has field type 0, the plain text case in itemStateChanged.
      addItem(this.nameField, new Field((byte) 0, null));
    }
    Command command = null;
    this.commandCount = 0;
    // getCommand runs inside this constructor, so a subclass override executes before the
    // subclass's own field initializers and constructor body. Counting stops at the first null.
    while ((command = getCommand(this.commandCount)) != null)
    {
      addCommand(command);
      ++this.commandCount;
    }
    addCommand(Commands.okCommand);
    addCommand(Commands.back);
    if (helpText != null)
    {
      addCommand(Commands.helpCommand);
      this.helpForm = new MessageForm(this, "Help", helpText);
    }
    setCommandListener(this);
    setItemStateListener(this);
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == Commands.back)
    {
      this.navigator.setActive(0, null, (byte) 0);
    }
    else
    {
      int i;
      if (command == Commands.helpCommand)
      {
        this.helpForm.setActive(0, this, (byte) 0);
      }
      else if (command == Commands.okCommand)
      {
        if (this.model == null)
        {
          if (acceptCommand(Commands.okCommand))
            this.navigator.setActive(0, null, (byte) 0);
        }
        else if (!(this.modified))
        {
          this.navigator.setActive(0, null, (byte) 0);
        }
        else
        {
          NamedRecord record;
          switch (this.state)
          {
          case 5:
            // A null from findItem means the input is invalid, and the form stays open behind the
            // alert.
            if ((record = findItem(this.current)) == null)
            {
              Commands.invalidEntryAlert.setActive(0, this, (byte) 0);
            }
            else
            {
              // A result of -1 counts as failure. Otherwise the navigator first gets the new
              // position with mode 2, then mode 0 to be shown.
              if ((i = this.model.moveRecord(record, this.index)) == -1)
              {
                Commands.saveFailedAlert.setActive(0, this, (byte) 0);
              }
              else
              {
                this.navigator.setActive(i, null, (byte) 2);
                this.navigator.setActive(0, null, (byte) 0);
              }
            }
            break;
          case 0:
            // With state 0 the result of findItem is never stored in the model.
            findItem(this.current);
            this.navigator.setActive(0, null, (byte) 0);
            break;
          case 10:
            if ((record = findSelected()) == null)
            {
              Commands.invalidEntryAlert.setActive(0, this, (byte) 0);
            }
            else
            {
              if ((i = this.model.insertRecord(record)) == -1)
              {
                Commands.saveFailedAlert.setActive(0, this, (byte) 0);
              }
              else
              {
                this.navigator.setActive(i, null, (byte) 2);
                this.navigator.setActive(0, null, (byte) 0);
              }
            }
            break;
          }
        }
      }
      else
      {
        // A matching extra command calls onCommand and keeps the form open. Any other command
        // leaves i equal to commandCount and closes the form only if acceptCommand allows it.
        for (i = 0; i < this.commandCount; ++i)
        {
          if (getCommand(i) == command)
          {
            onCommand();
            break;
          }
        }
        if ((i == this.commandCount) && (acceptCommand(command)))
          this.navigator.setActive(0, null, (byte) 0);
      }
    }
  }

  public boolean acceptCommand(Command command)
  {
    return true;
  }

  // mode 0 shows the form, 4 takes a picked item, 5 edits the record at index, 10 starts a new record, 12 starts one from data
  public final void setActive(int index, Object data, byte mode)
  {
    // Every mode, including an unlisted one, ends by refreshing and showing this form.
    switch (mode)
    {
    case 5:
      this.modified = false;
      this.state = mode;
      this.current = ((NamedRecord)data);
      this.index = index;
      loadItem((NamedRecord)data);
      break;
    case 0:
      if ((data != null) && (data != this))
        this.navigator = ((Activatable)data);
      break;
    case 10:
      this.modified = false;
      this.state = mode;
      reload();
      break;
    case 4:
      onItemPicked(index, (NamedRecord)data);
      // A picked item counts as an edit even if onItemPicked changes nothing.
      this.modified = true;
      break;
    case 12:
      this.modified = true;
      // Mode 12 fills the form from data but saves it as a new record, because state becomes 10.
      this.state = 10;
      loadItem((NamedRecord)data);
    }
    refreshView();
    display.setCurrent(this);
  }

  public abstract void loadItem(NamedRecord record);

  public abstract NamedRecord findSelected();

  public abstract NamedRecord findItem(NamedRecord record);

  public abstract void reload();

  public void refreshView()
  {
  }

  public Command getCommand(int index)
  {
    return null;
  }

  public void onCommand()
  {
  }

  public void onItemPicked(int index, NamedRecord record)
  {
  }

  public final void markModified()
  {
    this.modified = true;
  }

  public final void showHelp(MessageForm form)
  {
    form.setActive(0, this, (byte) 0);
  }

  public static final void setDisplay(Display newDisplay)
  {
    if (display == null)
      display = newDisplay;
  }

  public static final Display getDisplay()
  {
    return display;
  }

  private static void showValue(Item item, Field field)
  {
    // Only text, string and date items are updated here; a ChoiceGroup keeps its current
    // selection.
    if (item instanceof TextField)
      ((TextField)item).setString(Commands.toText(field.value));
    else if (item instanceof StringItem)
      ((StringItem)item).setText(Commands.toText(field.value));
    else if (item instanceof DateField)
      ((DateField)item).setDate((Date)field.value);
  }

  public final void delete(int position)
  {
    this.records.removeElementAt(position);
    super.delete(position);
  }

  public final void deleteAll()
  {
    this.records.removeAllElements();
    super.deleteAll();
  }

  public final int addItem(Item item, Field field)
  {
    this.records.addElement(field);
    showValue(item, field);
    // Returns the index the Form gives the appended item, which matches the index the Field took
    // in records.
    return super.append(item);
  }

  public final void insertItem(int position, Item item, Field field)
  {
    this.records.insertElementAt(field, position);
    showValue(item, field);
    super.insert(position, item);
  }

  public final void replaceItem(Item item, Field field)
  {
    // The item must already be on the form; for an unknown item indexOfItem gives -1 and
    // setElementAt throws.
    int i = indexOfItem(item);
    this.records.setElementAt(field, i);
    showValue(item, field);
  }

  public final Field getRecord(Item item)
  {
    return ((Field)this.records.elementAt(indexOfItem(item)));
  }

  public final Object getValue(int position)
  {
    return ((Field)this.records.elementAt(position)).value;
  }

  public final Object getValueOf(Item item)
  {
    return getValue(indexOfItem(item));
  }

  public final int getIntValue(Item item)
  {
    return Commands.toInt(getValueOf(item));
  }

  public final String getStringValue(Item item)
  {
    return ((String)getValueOf(item));
  }

  public final NamedRecord getItemValue(Item item)
  {
    return ((NamedRecord)getValueOf(item));
  }

  public final Date getDateValue(Item item)
  {
    return ((Date)getValueOf(item));
  }

  private final void setValue(Item item, int position, Object value)
  {
    ((Field)this.records.elementAt(position)).value = value;
    if (item instanceof TextField)
      ((TextField)item).setString(Commands.toText(value));
    else if (item instanceof StringItem)
      ((StringItem)item).setText(Commands.toText(value));
    else if (item instanceof DateField)
      ((DateField)item).setDate((Date)value);
  }

  private final void setIntValue(Item item, int position, int value)
  {
    Field field = (Field)this.records.elementAt(position);
    field.value = new Integer(value);
    if (item instanceof TextField)
      ((TextField)item).setString(formatValue(field));
    else if (item instanceof ChoiceGroup)
      ((ChoiceGroup)item).setSelectedIndex(value, true);
  }

  public final void setNumber(Item item, int value)
  {
    // Only the magnitude is stored and shown. For a field without extras, -250 is kept as 250 and
    // shown as "2" + decimal separator + "50".
    setIntValue(item, indexOfItem(item), Math.abs(value));
  }

  public final void setValueOf(Item item, Object value)
  {
    setValue(item, indexOfItem(item), value);
  }

  public boolean acceptChange(Item item, Object value)
  {
    return true;
  }

  private final int indexOfItem(Item item)
  {
    int i = size();
    int j = 0;
    while (item != get(j))
      if (++j == i)
        return -1;
    return j;
  }

  public final void itemStateChanged(Item item)
  {
    // The form is marked modified before any check, so even a rejected or unchanged edit makes OK
    // attempt a save.
    this.modified = true;
    int i;
    if ((i = indexOfItem(item)) == -1)
      return;
    Field field;
    if ((field = (Field)this.records.elementAt(i)) == null)
      return;
    switch (field.type)
    {
    case 0:
      if (acceptChange(item, ((TextField)item).getString()))
      {
        field.value = ((TextField)item).getString();
      }
      else
      {
        ((TextField)item).setString((String)field.value);
        return;
      }

      break;
    case 1:
      Integer number;
      // Type 1 parses the text with two decimals and drops the sign. Re-entering the same amount
      // leaves the field untouched.
      if (Commands.toInt(number = new Integer(Math.abs(NumberParser.parseNumber(((TextField)item).getString())))) == Commands.toInt(field.value))
        break;
      if (acceptChange(item, number))
      {
        field.value = number;
        if ((field.extras != null) && (field.extras.length > 0))
          ((StringItem)field.extras[0]).setText(Currency.formatNumber(Commands.toInt(number)));
      }
      else
      {
        // extras[0] is the mirror label, not a count of decimals
        ((TextField)item).setString(Currency.formatNumber(Commands.toInt(field.value)));
        return;
      }

      break;
    case 2:
      // Type 2 parses with the decimals, and optionally the currency, taken from the field's
      // extras. On acceptance it rewrites the text in normalized formatted form.
      if (Commands.toInt(number = parseInteger(item, field)) == Commands.toInt(field.value))
        break;
      if (acceptChange(item, number))
      {
        field.value = number;
        ((TextField)item).setString(formatRecord(field));
      }
      else
      {
        ((TextField)item).setString(formatValue(field));
        return;
      }

      break;
    case 6:
      Date date;
      // Date.equals compares the exact instant, so choosing the same date and time again changes
      // nothing.
      if (((date = ((DateField)item).getDate()).equals(field.value)))
        break;
      if (acceptChange(item, date))
      {
        field.value = date;
      }
      else
      {
        ((DateField)item).setDate((Date)field.value);
        return;
      }

      break;
    case 4:
      // Type 4 stores the ChoiceGroup's selected index as an Integer. A vetoed choice restores the
      // previous selection, without the early return the other types use.
      if (Commands.toInt(number = new Integer(((ChoiceGroup)item).getSelectedIndex())) == Commands.toInt(field.value))
        break;
      if (acceptChange(item, number))
      {
        field.value = number;
      }
      else
      {
        ((ChoiceGroup)item).setSelectedIndex(Commands.toInt(field.value), true);
      }
      break;
    case 3:
      String text;
      // Type 3 is a record picker: extras[0] is the database searched with the typed text, and
      // extras[1] is the list screen opened for the result. That screen opens with the mode in
      // extras[2] when present, or 3 otherwise.
      if ((text = ((TextField)item).getString()).equals(Commands.toText(field.value)))
        break;
      if (acceptChange(item, text))
      {
        ((RecordDatabase)field.extras[0]).search(text);
        // When a mode is given, the field text is reset to its stored value after the list opens;
        // otherwise the typed text stays.
        if (field.extras.length > 2)
        {
          ((RecordListScreen)field.extras[1]).setActive(countRecordsBefore(item), this, ((Byte)field.extras[2]).byteValue());
          ((TextField)item).setString(Commands.toText(field.value));
        }
        else
        {
          ((RecordListScreen)field.extras[1]).setActive(countRecordsBefore(item), this, (byte) 3);
        }
      }
      else
      {
        ((TextField)item).setString(Commands.toText(field.value));
        return;
      }

      break;
    case -1:
    }
  }

  // number of record-picker fields (type 3) placed before the given item
  private final int countRecordsBefore(Item item)
  {
    // For example, fields of types 0, 3, 1, 3 with the item at position 3 give 1; the list screen
    // receives this ordinal as its index argument.
    int i = 0;
    int j = size();
    for (int k = 0; (k < j) && (item != get(k)); ++k)
      if (((Field)this.records.elementAt(k)).type == 3)
        ++i;
    return i;
  }

  private static Integer parseInteger(Item item, Field field)
  {
    // Without extras two decimals are assumed, one extra supplies the decimal count, and two or
    // more add a currency as well. The sign is dropped in every branch.
    if (field.extras == null)
      return new Integer(Math.abs(NumberParser.parseNumber(((TextField)item).getString())));
    if (field.extras.length == 1)
      return new Integer(Math.abs(NumberParser.parseNumber(((TextField)item).getString(), Commands.toInt(field.extras[0]))));
    return new Integer(Math.abs(NumberParser.parseNumber(((TextField)item).getString(), Commands.toInt(field.extras[0]), (Currency)field.extras[1])));
  }

  private final String formatValue(Field field)
  {
    return formatRecord(field);
  }

  private static String formatRecord(Field field)
  {
    // No extras means two decimals; otherwise extras[0] holds the decimal count.
    if (field.extras == null)
      return Currency.formatNumber(Commands.toInt(field.value));
    return Currency.formatWithDecimals(Commands.toInt(field.value), Commands.toInt(field.extras[0]));
  }
}
