/*
 * Builds the category form: type (expense or income), a period with an amount, a memo and a main
 * category chosen from a list. findSelected converts the entered amount to a monthly figure
 * through periodAmount and creates a Transaction3. Picking a main category forces the type to
 * match it. acceptChange then stops the user from changing the type to a different one while a
 * main category is set. A preview line shows the shared store's net total.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class CategoryForm extends DataForm
{
  private TextField mainCategoryField, memoField, amountField;
  private ChoiceGroup typeGroup, periodGroup;
  private StringItem previewItem;

  public CategoryForm(Activatable master, String kind)
  {
    super(master, StoreRecordRef.getSharedStore(), "Category ", kind);
    typeGroup = new ChoiceGroup("Category Type", ChoiceGroup.POPUP);
    typeGroup.append("Expense", null);
    typeGroup.append("Income", null);
    periodGroup = new ChoiceGroup("Period", ChoiceGroup.POPUP);
    periodGroup.append("Daily ", null);
    periodGroup.append("Bi-daily ", null);
    periodGroup.append("Weekly ", null);
    periodGroup.append("Bi-weekly ", null);
    periodGroup.append("Monthly ", null);
    periodGroup.append("Bi-monthly ", null);
    periodGroup.append("Six-monthly", null);
    periodGroup.append("Annual", null);
    periodGroup.append("Bi-annual", null);
    amountField = new TextField("Amount ", null, 200, TextField.ANY);
    memoField = new TextField("Memo", null, 20, TextField.ANY);
    mainCategoryField = new TextField("Main Category ", null, 20, TextField.ANY);
    previewItem = new StringItem("Previewed available money", null);
    // Inserted at index 0 so the type choice comes before the items already on the form.
    insertItem(0, typeGroup, new Field((byte) 4));
    addItem(periodGroup, new Field((byte) 4));
    addItem(amountField, new Field((byte) 2));
    addItem(previewItem, new Field((byte) -1));
    Object[] extras = {AppState.getRoot(), Services.getPrintService()};
    addItem(mainCategoryField, new Field((byte) 3, extras));
    addItem(memoField, new Field((byte) 0));
  }

  public void reload()
  {
    setValueOf(nameField, "");
    // Index 4 is Monthly, the default period.
    setNumber(periodGroup, 4);
    setValueOf(memoField, "");
    MainCategory category = (MainCategory) AppState.getRoot().getSelection();
    setValueOf(mainCategoryField, category);
    // With no selected main category the type falls back to Expense (index 0); otherwise it copies
    // the category's type.
    if(category == null)setNumber(typeGroup, 0);
    else { setNumber(typeGroup, category.type); }
    setValueOf(amountField, null);
    setValueOf(previewItem, Currency.formatDefault(StoreRecordRef.getSharedStore().getNetTotal()).toString());
  }

  public void loadItem(NamedRecord rec)
  {
    Transaction3 tran = (Transaction3) rec;
    setNumber(typeGroup, tran.getKind());
    setValueOf(nameField, tran.name);
    setValueOf(memoField, tran.description);
    setValueOf(mainCategoryField, tran.getMainCategory());
    // Stored amounts are monthly figures, as periodAmount produces, so editing shows Monthly
    // together with the stored amount.
    setNumber(periodGroup, 4);
    setNumber(amountField, tran.amount);
    setValueOf(previewItem, Currency.formatDefault(StoreRecordRef.getSharedStore().getNetTotal()).toString());
  }
  
  public void onItemPicked(int field, NamedRecord selection)
  {
    setValueOf(mainCategoryField, selection);
    MainCategory cat;
    if((cat = (MainCategory) selection) != null)setNumber(typeGroup, cat.type);
  }

  public NamedRecord findSelected()
  {
   String name;
   if((name = getStringValue(nameField)).equals(""))return null;
   // A zero amount is rejected, as is an empty name.
   if(getIntValue(amountField) == 0)return null;
   return new Transaction3((MainCategory) getItemValue(mainCategoryField), name, periodAmount(),
    getStringValue(memoField), getIntValue(typeGroup));
  }

  /**
   * Converts the entered amount to a monthly amount with integer arithmetic. Weekly 25 gives
   * 25*4=100, and Annual 1200 gives 1200/12=100. Annual 100 gives 8, because the remainder is
   * dropped. Monthly (index 4) falls through unchanged.
   */
  private int periodAmount()
  {
    int amount = getIntValue(amountField); 
    switch(periodGroup.getSelectedIndex())
    {
      case 0: amount *= 30; break;
      case 1: amount *= 15; break;
      case 2: amount *= 4; break;
      case 3: amount *= 2; break;
      case 5: amount /= 2; break;
      case 6: amount /= 6; break;
      case 7: amount /= 12; break;
      case 8: amount /= 24; break;
    }
    return amount;
  }

  public NamedRecord findItem(NamedRecord rec)
  {
   // Builds a fresh record from the inputs rather than updating rec.
   return findSelected();
  }

  public boolean acceptChange(Item item, Object value)
  {
    byte previousType;
    // A change is refused only when the type choice moved, a main category is set and the new
    // index differs from that category's type. In that case the selection is restored and an error
    // is shown.
    if(item == typeGroup && getItemValue(mainCategoryField) != null
      && typeGroup.getSelectedIndex() != (previousType = ((MainCategory) getItemValue(mainCategoryField)).type))
    {
      typeGroup.setSelectedIndex(previousType, true);
      showHelp(new MessageForm(null, "Error", "It is not possible to change required option. It is linked to another object or this it is not available in this mode. Try to changing these other objects first."));
      return false;
    }
    return true;
  }
}
