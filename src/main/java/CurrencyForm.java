/*
 * Lists the currencies held in the settings' currency record and selects the first entry
 * automatically. refresh remembers which currency the record marks and asks the ledger to
 * recalculate its balance whenever that currency has changed since the last call. Opening an entry
 * builds a CurrencyForm2 editor with a help text. The screen's one command opens an amount input
 * form, which is created on first use and reused after that.
 */
import javax.microedition.lcdui.Command;

public final class CurrencyForm extends RecordListScreen
{
  private AmountForm amountForm;
  private Currency marked;

  public CurrencyForm(Activatable parent, String title)
  {
    super(parent, Settings.getCurrencyRecord(), "Currency  ", title);
    setAutoSelectFirst(true);
  }

  // the ledger total is kept in the default currency: a newly marked one recomputes it
  public final void refresh()
  {
    // marked is null until the first refresh, so that first call recalculates unless the record's
    // currency is also null.
    if(marked != Settings.getCurrencyRecord().getCurrency()) LedgerController.getLedger().recalculateBalance();
    marked = Settings.getCurrencyRecord().getCurrency();
  }

  public final Activatable createSubScreen()
  {
    return new CurrencyForm2(this, "Currency form. The exchange ratio means how many unit of entered currency are required for 1 unit of DEFAULT currency. Note if the DEFAULT currency is changed all the other currency are changed to keep same ratio, while default became 1. If a currency is changed all the transactions of the accounts with that currency will be updated unless they are fixed.");
  }

  public final Command getCommand(int index)
  {
    // Any index above 0 has no command, and every other index, negative ones included, gets the
    // setup command.
    if(index > 0) return null;
    else return Commands.setupCommand;
  }

  public final void onCommand(int cmd)
  {
    // The form is built once and kept, and cmd is not checked, so any command reaches it.
    if(amountForm == null) amountForm = new AmountForm(this, "Input amount setting form. Amount input format is: 0,01=\u20ac0,01; 1=\u20ac1,00, add a d or D after the number to insert it in cents: 1d =\u20ac0,01; 101d =\u20ac1,01. It is possible to set the character used as decimal point and thousands separator in Currency Menu -> SETUP.");
    amountForm.setActive(0, null, (byte) 0);
  }
}
