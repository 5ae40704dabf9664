/*
 * Edits one line of a BudgetRecordList split: a memo kept in the inherited name field, a category
 * picked from the shared store, and an amount. reload starts a new line at the amount the list
 * still has unassigned. loadItem shows an existing Entry. findSelected builds a new Entry from the
 * fields, or gives null when the line is not complete.
 */
import javax.microedition.lcdui.TextField;

/**
 * Edit form for one line of a split: a category and the amount charged on it.
 */
public final class EntryForm extends DataForm
{
  private TextField categoryField = new TextField("Category ", null, 25, TextField.ANY);
  private TextField amountField = new TextField("Amount ", null, 200, TextField.ANY);

  public EntryForm(Activatable parent, BudgetRecordList lines)
  {
    super(parent, lines, "Split", "Split line form. Pick the category and write the amount charged on it; the amount takes the sign of the category type.");
    nameField.setLabel("Memo");
    // Type 3 makes a record picker, and its extras give the store to pick from and the list screen
    // that shows it.
    addItem(categoryField, new Field((byte) 3, new Object[] { StoreRecordRef.getSharedStore(), Services.getCategoryList() }));
    addItem(amountField, new Field((byte) 2));
  }

  // a new line starts with the amount still unassigned
  public final void reload()
  {
    setValueOf(nameField, "");
    setValueOf(categoryField, null);
    // For example, with 30 to split and 20 already on a line, a new line opens at 10, so
    // confirming it straight away leaves 0 unassigned.
    setNumber(amountField, ((BudgetRecordList) model).remaining);
  }

  public final void loadItem(NamedRecord record)
  {
    Entry line = (Entry) record;
    setValueOf(nameField, line.name);
    setValueOf(categoryField, line.getReference());
    setNumber(amountField, line.amount);
  }

  public final void onItemPicked(int index, NamedRecord record)
  {
    setValueOf(categoryField, record);
  }

  public final NamedRecord findSelected()
  {
    Transaction3 category = (Transaction3) getItemValue(categoryField);
    // A missing category or a zero amount gives null, which callers take as no entry.
    if (category == null || getIntValue(amountField) == 0) return null;
    return new Entry(getStringValue(nameField), category, getIntValue(amountField));
  }

  public final NamedRecord findItem(NamedRecord record)
  {
    // The argument is ignored, and a new Entry is built from the fields as findSelected does.
    return findSelected();
  }
}
