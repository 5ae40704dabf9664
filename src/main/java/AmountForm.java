/*
 * Edits the two separator characters kept by the currencies store. refreshView copies the current
 * decimal and grouping characters into two one-character text fields. acceptCommand checks the
 * typed pair and writes it back through setSeparators. The record-list hooks are empty or return
 * null, because the form edits a setting and no record of a list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * Sets the decimal and grouping characters that every amount is shown and typed with.
 */
public final class AmountForm extends DataForm
{
  private TextField decimalField = new TextField("Decimal point", null, 1, TextField.ANY);
  private TextField groupField = new TextField("Thousands separator", null, 1, TextField.ANY);

  public AmountForm(Activatable parent, String help)
  {
    super(parent, "Setup", help);
    addItem(decimalField, new Field((byte) 0));
    addItem(groupField, new Field((byte) 0));
  }

  public final void refreshView()
  {
    setValueOf(decimalField, Settings.getCurrencyRecord().getDecimalSeparator());
    setValueOf(groupField, Settings.getCurrencyRecord().getGroupSeparator());
  }

  // one character each, and not the same one
  public final boolean acceptCommand(Command command)
  {
    String decimal = getStringValue(decimalField), group = getStringValue(groupField);
    // An empty field has length 0 and is refused, and so is one character used twice, such as ','
    // in both fields. The alert shows and false is returned before any setting changes.
    if (decimal.length() != 1 || group.length() != 1 || decimal.equals(group))
    {
      showHelp(Commands.invalidEntryAlert);
      return false;
    }
    // The grouping character goes first in this call, the reverse of the order of the fields.
    Settings.getCurrencyRecord().setSeparators(group.charAt(0), decimal.charAt(0));
    return true;
  }

  public final void reload()
  {
  }

  public final void loadItem(NamedRecord record)
  {
  }

  public final NamedRecord findSelected()
  {
    return null;
  }

  public final NamedRecord findItem(NamedRecord record)
  {
    return null;
  }
}
