/*
 * Edits one payee, stored as an Account in the shared payees store: its name, a currency as text,
 * a contact name, a phone number and notes. reload shows the default values of a new Account
 * through loadItem. findSelected builds a new Account from the typed values, or gives null when
 * the name is empty.
 */
import javax.microedition.lcdui.TextField;

/**
 * Edit form for one payee (Account).
 */
public final class PayeeForm extends DataForm
{
  private TextField currencyField = new TextField("Currency  ", null, 35, TextField.ANY);
  private TextField contactField = new TextField("Contact name", null, 25, TextField.ANY);
  /**
   * The PHONENUMBER constraint limits the field to characters that a phone number allows, at most
   * 10 of them.
   */
  private TextField telephoneField = new TextField("Telephone", null, 10, TextField.PHONENUMBER);
  private TextField notesField = new TextField("Notes", null, 20, TextField.ANY);

  public PayeeForm(Activatable parent)
  {
    super(parent, ItemRecordRef.getInstance(), "Payee ", "Payee form. Set payee name, its currency, a reference person with its phone number and a note.");
    addItem(currencyField, new Field((byte) 0));
    addItem(contactField, new Field((byte) 0));
    addItem(telephoneField, new Field((byte) 0));
    addItem(notesField, new Field((byte) 0));
  }

  public final void reload()
  {
    loadItem(new Account());
  }

  public final void loadItem(NamedRecord record)
  {
    Account payee = (Account) record;
    setValueOf(nameField, payee.name);
    setValueOf(currencyField, payee.currency);
    setValueOf(contactField, payee.referenceName);
    setValueOf(telephoneField, payee.referencePhone);
    setValueOf(notesField, payee.notes);
  }

  public final NamedRecord findSelected()
  {
    String name = getStringValue(nameField);
    // An empty name is the only check made here, so every other field may be left blank.
    if (name.equals("")) return null;
    return new Account(name, getStringValue(currencyField), getStringValue(contactField),
      getStringValue(telephoneField), getStringValue(notesField));
  }

  public final NamedRecord findItem(NamedRecord record)
  {
    return findSelected();
  }
}
