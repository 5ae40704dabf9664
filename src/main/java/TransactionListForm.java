/*
 * Shows one account's records as a list screen. refresh sets the title from the current balance
 * and the account name. Opening an entry builds a TransactionForm with a help text. The single
 * reconcile command handles recurring records: it can add a copy with an advanced date, and it
 * replaces the selected record with a copy whose period is reset.
 */
import javax.microedition.lcdui.Command;

/**
 * Lists the transactions of one account, one row per transaction, built once in the constructor.
 */
public final class TransactionListForm extends RecordListScreen
{
  private Transaction transaction;

  public TransactionListForm(Activatable parent, Transaction transaction, String title)
  {
    super(parent, transaction, "", title);
    this.transaction = transaction;
    // Page commands are turned off for this list.
    setPageCommandEnabled(false);
    int count = transaction.getCount();
    for(int i = 0; i < count; i++)
      append(transaction.getRecord(i).toString(), null);
  }

  public final void refresh()
  {
    // The title is the formatted balance in the account currency, a space, then the account name.
    setTitle(Currency.formatInCurrency(transaction.balance, transaction.getCurrency()).append(' ').append(transaction.accountName).toString());
  }

  public final Activatable createSubScreen()
  {
    return new TransactionForm(this, transaction, "Transaction property form. Set transaction date, amount (withdrawal for negative, deposit for positive), option and status. The amount is charged on transaction account. Status can be reconciled, void, alarmed and recurrent (with a period). While reconciled transaction has a standard amount; void, alarmed and recurrent behaves as a zero amount. Alarmed and recurrent transactions are automatically showed when they expire in the expiration screen. Recurrent transaction are automatically duplicated when reconciled from their transaction list with RECONCILE command. There are three options for transaction: NONE is charged on a category and a payee; SPLIT is charged on a payee and on a set of categories, TRANSFER makes transactions between two accounts with equal but opposite amounts, they are charged on a CATEGORY. Changes to a transfer are automatically reflected on the other. If the currency of the account is not the default one it is possible to link its exchange rate to the currency list or to fix it. Selecting a payee in an empty transaction will fill other fields as first transaction with same payee, if found.");
  }

  public final Command getCommand(int index)
  {
    switch(index)
    {
      case 0: return Commands.reconcileCommand;
    }
    return null;
  }

  public final void onCommand(int cmd)
  {
    switch(cmd)
    {
      case 0:
        int index = getSelectedIndex();
        Transaction trx = (Transaction)recordStore;
        Transaction2 tmp;
        Transaction2 trx2 = trx.getSplit(index);
        // Period type 0 means there is nothing to reconcile. For type 3, a copy with an advanced
        // date is inserted first. The code then treats the original as shifted one place down and
        // increments the index to match.
        if(trx2.getPeriodType() == 0) break;
        else if(trx2.getPeriodType() == 3)
        {
          tmp = new Transaction2(trx);
          tmp.copyFrom(trx2);
          tmp.advanceDate();
          trx.insertRecord(tmp);
          index++;
        }
        // Every periodic type ends here: a copy of the original with its period reset is moved
        // into the selected position.
        tmp = new Transaction2(trx);
        tmp.copyFrom(trx2);
        tmp.resetPeriod();
        trx.moveRecord(tmp, index);
        break;
    }
  }
}
