/*
 * Builds the add/edit form for an account: a credit or debit status, an initial amount, a
 * read-only balance, a currency picked from a list, and contact details. reload clears the form
 * for a new account and loadItem fills it from an existing Transaction. findSelected and findItem
 * turn the inputs into a new Transaction or update the loaded one. A picked currency or a changed
 * initial amount recomputes the balance preview through updateBalance.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

public final class AccountForm2 extends DataForm
{
  private TextField contactField, telephoneField, initialAmountField, currencyField;
  private StringItem balanceItem;
  private ChoiceGroup statusGroup;

  public AccountForm2(Activatable master, String kind)
  {
    super(master, LedgerController.getLedger(), "Account ", kind);
    initialAmountField = new TextField("Initial Amount", null, 200, TextField.ANY);
    currencyField = new TextField("Currency  ", null, 20, TextField.ANY);
    contactField = new TextField("Contact name", null, 20, TextField.ANY);
    telephoneField = new TextField("Telephone", null, 15, TextField.PHONENUMBER); 
    balanceItem = new StringItem("Balance", null);
    statusGroup = new ChoiceGroup("Account status", ChoiceGroup.POPUP);
    statusGroup.append("Credit", null);
    statusGroup.append("Debit", null);
    addItem(statusGroup, new Field((byte) 4));
    addItem(initialAmountField, new Field((byte) 2));
    addItem(balanceItem, new Field((byte) -1));
    Object[] extras = {Settings.getCurrencyRecord(), Services.getCurrencyList()};
    addItem(currencyField, new Field((byte) 3, extras));
    addItem(contactField, new Field((byte) 0));
    addItem(telephoneField, new Field((byte) 0));
  }

  public boolean acceptChange(Item item, Object value)
  {
    // Only a change to the initial amount refreshes the balance, with the new value passed in
    // directly. Any other change is simply accepted.
    if(item == initialAmountField)updateBalance((Integer) value);
    return true;
  }

  public void reload()
  {
    setValueOf(nameField, "");
    setNumber(initialAmountField, 0);
    setNumber(statusGroup, 0);
    setValueOf(balanceItem, Currency.formatInCurrency(0,
     Settings.getCurrencyRecord().getCurrency()).toString());     
    setValueOf(currencyField, Settings.getCurrencyRecord().getCurrency());
    setValueOf(contactField, "");
    setValueOf(telephoneField, "");
  }

  public void onItemPicked(int field, NamedRecord selection)
  {
    setValueOf(currencyField, selection);
    updateBalance(null);
  }

  public void loadItem(NamedRecord rec)
  {
    Transaction account = (Transaction) rec;
    setValueOf(nameField, Commands.toText(account));
    // Zero or positive amounts select Credit (index 0) and negative amounts select Debit (index
    // 1). The amount field is then filled with the signed stored value.
    if(account.originalAmount >= 0)setNumber(statusGroup, 0);
    else setNumber(statusGroup, 1);
    setNumber(initialAmountField, account.originalAmount);
    setValueOf(balanceItem, Currency.formatInCurrency(account.balance,
     account.getCurrency()).toString());
    setValueOf(currencyField, account.getCurrency());
    setValueOf(contactField, account.contactName);
    setValueOf(telephoneField, account.telephone);
  }

  public NamedRecord findSelected()
  {
   String name = getStringValue(nameField);
   // Returns null if the name is already taken, if the name is empty or if no currency is picked.
   // It also returns null when creating the Transaction throws a RecordStoreException.
   if(LedgerController.getLedger().isNameTaken(null, name))return null;
   if(name.equals(""))return null;
   Currency currency;
   if((currency = (Currency) getItemValue(currencyField)) == null)return null;
   try
   {
     // Debit negates the entered amount, so Debit with 50 is stored as -50.
     return new Transaction(name, statusGroup.getSelectedIndex() == 0 ? getIntValue(initialAmountField)
      : -getIntValue(initialAmountField), currency, getStringValue(contactField),
      getStringValue(telephoneField));
   }
   catch(RecordStoreException e) { return null; }
   }

  public NamedRecord findItem(NamedRecord rec)
  {
   String name = getStringValue(nameField);
   Transaction account = (Transaction) rec;
   // Passes the account being edited instead of null, so that account is the one handed to
   // isNameTaken.
   if(LedgerController.getLedger().isNameTaken(account, name))return null;
   if(name.equals(""))return null;
   Currency currency;
   if((currency = (Currency) getItemValue(currencyField)) == null)return null;
    account.update(name, statusGroup.getSelectedIndex() == 0 ? getIntValue(initialAmountField)
      : -getIntValue(initialAmountField), currency, getStringValue(contactField),
      getStringValue(telephoneField));
    return account;
  }

  private void updateBalance(Integer initialAmount)
  {
    // A null argument means the amount is read back from the field, as after a currency pick.
    int displayedAmount = initialAmount == null ? getIntValue(initialAmountField) : initialAmount;
    // In state 5 the balance shifts by the current record's existing balance minus its original
    // amount. For example, balance 120 and original 100 give a difference of 20, so a new initial
    // amount of 150 shows 170.
    if(state == 5)
    {
      Transaction transaction = (Transaction) current;
      int difference = transaction.balance - transaction.originalAmount;
      displayedAmount += difference;
    }
    setValueOf(balanceItem, Currency.formatInCurrency(displayedAmount,
     (Currency) getItemValue(currencyField)).toString());   
  }

}
