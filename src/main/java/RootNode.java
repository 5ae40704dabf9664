import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * A store of plain records: the main categories (MainCategory) or the payees (Account). Its
 * reports show what the transactions and categories linked to each record add up.
 */
public final class RootNode extends RecordDatabase
{
  private static final String[] mainCategoryLabels = { "Monthly previewed amount ", "Total spent money for each record", "Number of transactions" };
  private static final String[] payeeLabels = { "Total spent money for each record", "Number of transactions" };

  public RootNode(String name, NamedRecord factory) throws RecordStoreException
  {
    super(name, factory);
  }

  public final byte getKind()
  {
    return 1;
  }

  private String[] labels()
  {
    return this == ItemRecordRef.getInstance() ? payeeLabels : mainCategoryLabels;
  }

  public final String getItemLabel(int id)
  {
    return id < labels().length ? labels()[id] : null;
  }

  public final MessageForm getItemView(int id)
  {
    return getCount() == 0 ? Commands.noRecordsHelp : null;
  }

  // the last report counts transactions, the others are amounts in the default currency
  public final Vector getItemMenu(int id)
  {
    Vector rows = new Vector(rangeEnd - rangeStart + 1);
    for (int i = rangeStart; i <= rangeEnd; i++)
    {
      NamedRecord record = getRecord(i);
      int value;
      if (record instanceof Account)
        value = id == 0 ? ((Account) record).initialBalance : ((Account) record).balance;
      else
      {
        MainCategory category = (MainCategory) record;
        value = id == 0 ? category.previewed : id == 1 ? category.spent : category.transactions;
      }
      String text = id == labels().length - 1 ? String.valueOf(value) : Currency.formatDefault(value).toString();
      rows.addElement(new ChartRow(record.name, value, text + ' ' + record.name));
    }
    return rows;
  }
}
