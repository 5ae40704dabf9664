/*
 * Holds a named currency with an integer rate, plus static helpers for amounts. The helpers render
 * integer amounts as grouped decimal text, with two places by default, optionally after a currency
 * prefix and with negatives in parentheses. They also convert amounts between currencies by the
 * ratio of their rates. Separators and the default currency are read from
 * Settings.getCurrencyRecord() on every call, so formatting follows changes there at once. The
 * binary and text forms both store the rate right after the base NamedRecord fields.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Currency extends NamedRecord
{
  /**
   * Used only as a ratio in convert: an amount is multiplied by the target rate and divided by the
   * source rate.
   */
  public int rate;

  public Currency()
  {
  }

  public Currency(String name, int rate)
  {
    super.setName(name);
    this.rate = rate;
  }

  public void copyFrom(NamedRecord other)
  {
    super.copyFrom(other);
    // other must be a Currency, or the cast throws ClassCastException.
    this.rate = ((Currency)other).rate;
  }

  public NamedRecord createIn(RecordDatabase database)
    throws IOException
  {
    return new Currency();
  }

  public NamedRecord createFor(RecordDatabase database, int index)
  {
    return null;
  }

  public void update()
  {
  }

  public void reset()
  {
  }

  public void readFrom(DataInputStream stream)
    throws IOException
  {
    super.readFrom(stream);
    // The order mirrors writeTo: base fields first, then the rate as four bytes.
    this.rate = stream.readInt();
  }

  public void writeTo(DataOutputStream stream)
    throws IOException
  {
    super.writeTo(stream);
    stream.writeInt(this.rate);
  }

  public void loadFrom(RecordReader reader)
    throws IOException
  {
    super.loadFrom(reader);
    this.rate = reader.readAbsInt();
  }

  public void saveTo(TextWriter writer, boolean flag)
    throws IOException
  {
    super.saveTo(writer, flag);
    writer.writeInt(this.rate);
  }

  public static final String formatNumber(int value)
  {
    return formatWithDecimals(value, 2);
  }

  public static final String formatWithDecimals(int value, int decimals)
  {
    return formatGrouped(value, decimals).toString();
  }

  // pads to at least one integer digit, inserts the decimal mark and groups the integer part by thousands
  private static StringBuffer formatGrouped(int value, int decimals)
  {
    CurrencyRecord record = Settings.getCurrencyRecord();
    StringBuffer buffer;
    // For example, 5 with two decimals becomes "005", then "0" + decimal separator + "05".
    for (buffer = new StringBuffer(Integer.toString(value)); buffer.length() <= decimals; buffer.insert(0, '0'));
    int position = buffer.length() - decimals;
    // The decimal separator marks the decimal position. For example, 1234567 with two decimals gives
    // "12345" + decimal separator + "67".
    buffer.insert(position, record.getDecimalSeparator());
    position -= 3;
    if (position <= 0)
      return buffer;
    char c = record.groupSeparator;
    // A group separator goes in every three digits from the right, giving "12" + group + "345" +
    // decimal + "67". An integer part of three digits or fewer gets none.
    for (; position > 0; position -= 3)
      buffer.insert(position, c);
    return buffer;
  }

  private static StringBuffer formatWithCurrency(int value, Currency currency, int decimals)
  {
    String prefix = (currency != null) ? currency.toString() : "";
    int i;
    StringBuffer buffer;
    // Negatives reach formatGrouped as -value, so their sign shows only as the parentheses added
    // below.
    if (value >= 0)
    {
      i = 1;
      buffer = formatGrouped(value, decimals);
    }
    else
    {
      i = 0;
      buffer = formatGrouped(-value, decimals);
    }
    // Negatives appear in parentheses after the currency prefix, so -150 gives the prefix, then
    // "(1" + decimal separator + "50)".
    if (i == 0)
      buffer.insert(0, '(').append(')');
    buffer.insert(0, prefix);
    return buffer;
  }

  public static final StringBuffer formatDefault(int value)
  {
    return formatWithCurrency(value, Settings.getCurrencyRecord().getCurrency(), 2);
  }

  public static final StringBuffer formatInCurrency(int value, Currency currency)
  {
    Currency defaultCurrency;
    // When both the given and the default currency exist and differ, the amount is shown in its
    // own currency, then a space, then its converted value in the default currency. Otherwise only
    // the single form is produced, with an empty prefix when currency is null.
    return (((defaultCurrency = Settings.getCurrencyRecord().getCurrency()) == null) || (currency == null) || (currency == defaultCurrency)) ? formatWithCurrency(value, currency, 2) : formatWithCurrency(value, currency, 2).append(' ').append(formatWithCurrency(convert(value, currency, defaultCurrency), defaultCurrency, 2));
  }

  public static final int convert(int value, Currency from, Currency to)
  {
    if (to == null)
      to = Settings.getCurrencyRecord().getCurrency();
    if ((from == null) || (to == null) || (from == to))
      return value;
    // The product is computed in long so value times rate cannot overflow int before the division.
    // The result truncates toward zero, so 1000 with to.rate 3 and from.rate 2 gives 1500, and 5
    // with to.rate 1 and from.rate 2 gives 2.
    return (int)((long)value * to.rate / from.rate);
  }

  public static final int convertToDefault(int value, Currency currency)
  {
    return convert(value, currency, null);
  }
}
