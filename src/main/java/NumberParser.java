/**
 * Turns text into an integer amount scaled by a number of decimal places. Tokens from AmountParser
 * are fed into one shared 16-slot BoundedStack, so calls must not overlap, and the separators stay
 * at the zero char until setSeparators runs.
 */
public final class NumberParser
{
  private static BoundedStack digits = new BoundedStack(16);
  private static char groupSymbol;
  private static char decimalSymbol;

  public static void setSeparators(char group, char decimal)
  {
    groupSymbol = group;
    decimalSymbol = decimal;
  }

  public static int parseNumber(String text)
  {
    return parseNumber(text, 2);
  }

  public static int parseNumber(String text, int decimals)
  {
    return parseNumber(text, decimals, null);
  }

  public static int parseNumber(String text, int decimals, Currency currency)
  {
    Token token;
    char[] chars = text.toCharArray();
    NumberParser.digits.clear();
    AmountParser.reset();
    while ((token = AmountParser.parseToken(chars, decimals, currency, groupSymbol, decimalSymbol)) != null)
    {
      // A failed push means the stack is full; the top is still merged before parsing stops.
      boolean full = !digits.push(token);
      NumberParser.digits.mergeTop(decimals);
      if (full)
        break;
    }
    return NumberParser.digits.finish(decimals);
  }
}
