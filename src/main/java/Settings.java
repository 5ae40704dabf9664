/**
 * Reference to a currency of the currencies store, the one store all instances share.
 */
public final class Settings extends RecordRef
{
  private static CurrencyRecord currencyRecord;

  public final RecordDatabase getStore()
  {
    return currencyRecord;
  }

  public static void setCurrencyRecord(CurrencyRecord record)
  {
    if (currencyRecord == null) currencyRecord = record;
  }

  public static CurrencyRecord getCurrencyRecord()
  {
    return currencyRecord;
  }

  public final Currency getCurrency()
  {
    return (Currency) getRecord();
  }

  public final void setCurrency(Currency currency)
  {
    setRecord(currency);
  }
}
