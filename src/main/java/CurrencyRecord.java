/*
 * Stores the currency list together with a header holding the decimal separator, the group
 * separator and a version byte. Each time the separators are loaded or changed they are passed on
 * to NumberParser. The constructor registers the instance in Settings. getItemMenu builds chart
 * rows of exchange rates, either raw or relative to the default currency. The relative view needs
 * getItemView(1) to be called first, because that call sets the reference currency.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public final class CurrencyRecord extends RecordDatabase
{
  private char decimalSeparator;
  public char groupSeparator;
  private byte version;
  private Currency imposedCurrency;

  public CurrencyRecord(String id) throws RecordStoreException
  {
    // A zero separator after construction means no header was read, so fresh separators are
    // generated.
    super(id, new Currency());
    // Zero characters after loading mean no header was stored, so new separators and version are
    // set.
    if(decimalSeparator == '\0' || groupSeparator == '\0')
    { // Creates new currency separator information if here
      decimalSeparator = Commands.nextDecimalSeparator();
      groupSeparator = Commands.nextGroupSeparator();
      version = 1;
      // The number parser has to use the current separators, so it is updated whenever they
      // are set or loaded.
      NumberParser.setSeparators(groupSeparator, decimalSeparator);
    }
    // Registers this instance as the application's currency store.
    Settings.setCurrencyRecord(this);
  }

  private Currency currencyAt(int index)
  {
    return (Currency) getRecord(index);
  }

  public Currency getCurrency()
  {
    return (Currency) getSelection();
  }

  public int moveRecord(NamedRecord rec, int side)
  {
    int ret;
    // A result of -1 means nothing moved; any successful move makes the ledger recalculate its
    // balance.
    if((ret = super.moveRecord(rec, side)) != -1)LedgerController.getLedger().recalculateBalance();
    return ret;
  }

  public String getGroupSeparator()
  {
    // Appending "" turns the char into a one-character String.
    return groupSeparator + "";
  }
  
  public String getDecimalSeparator()
  {
    return decimalSeparator + "";
  }

  public void setSeparators(char group, char decimal)
  {
    // Unchanged separators skip the work. Otherwise headerChanged is set so the new header gets
    // written.
    if(groupSeparator == group && decimalSeparator == decimal)return;
    decimalSeparator = decimal;
    groupSeparator = group;
    headerChanged = true;
    NumberParser.setSeparators(groupSeparator, decimalSeparator);
  }

  public void readFrom(DataInputStream in) throws IOException
  {
    super.readFrom(in);
    decimalSeparator = in.readChar();
    groupSeparator = in.readChar();
    version = in.readByte();
    NumberParser.setSeparators(groupSeparator, decimalSeparator);
  }

  /**
   * Must write in the same order readFrom reads: base data, decimal and group separators, version.
   */
  public void writeTo(DataOutputStream out) throws IOException
  {
    super.writeTo(out);
    out.writeChar(decimalSeparator);
    out.writeChar(groupSeparator);
    out.writeByte(version);
  }

  public Vector getItemMenu(int position)
  {
   // The capacity is sized to the number of records in the current range.
   Vector items = new Vector(rangeEnd - rangeStart + 1);
   for(int i = rangeStart; i <= rangeEnd; i++)
   {
     Currency curr = currencyAt(i);
     switch(position)
     {
      case 0:
        int rate = curr.rate;
        items.addElement(new ChartRow(curr.name, rate, rate + " " + curr));
      break;
      case 1:
       // Rate relative to the default currency, scaled by 10000 in long arithmetic. Rate 150
       // against 100 gives 15000, shown as 1.5000 with four decimals.
       int adjustedRate = (int) ((long) curr.rate * 10000 / imposedCurrency.rate);
       items.addElement(new ChartRow(curr.name, adjustedRate,
        Currency.formatWithDecimals(adjustedRate, 4) + " " + curr));
       break;
     }
   }
   return items;
  }

  public String getItemLabel(int position)
  {
    switch(position)
    {
      case 0:return "Exchange Rate";
      case 1: return "Exchange rate respect 1 unit of default currency";
    }
    return null;
  }

  public MessageForm getItemView(int position)
  {
    // An empty store shows the no-records help instead of a chart.
    if(getCount() == 0)return Commands.noRecordsHelp;
    switch(position)
    {
      case 1: // Identify missing base currency and reports error
       // Sets the reference currency used by getItemMenu case 1, or reports an error when no
       // default exists.
       imposedCurrency = (Currency) Settings.getCurrencyRecord().getSelection();
       if(imposedCurrency == null)return new MessageForm(null, "Error", "This operation requires default element to be available. Set default element.");
       break;
    }
    return null;
  }
  
  public byte getKind() { return 2; }
}
