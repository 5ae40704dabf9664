/*
 * Checks the calculator screen: each test types an expression and reads the Result field,
 * formatted in the default currency EUR with comma decimals.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The calculator shows the value of the typed expression in the default number format.
 */
public class CalculatorTest
{
  @BeforeClass
  public static void setUp() throws Exception
  {
    Phone.startInEuro();
    // With rate 2, two USD make one EUR, so 10USD shows as EUR5,00.
    Phone.currency("USD", "2");
    Phone.select("Calculator");
  }

  private static String result(String expression)
  {
    Phone.type("Insert input expression", expression);
    return Phone.text("Result");
  }

  @Test
  public void operatorsFollowTheirPrecedenceAndParentheses()
  {
    assertEquals("EUR14,00", result("2+3*4"));
    assertEquals("EUR9,00", result("(1+2)*3"));
    assertEquals("EUR2,50", result("10/4"));
    // The dot is the thousands separator and the comma the decimal point, as set for EUR.
    assertEquals("EUR1.234,50", result("1.234,5"));
  }

  @Test
  public void dMeansCentsAndACurrencySymbolConvertsToTheDefaultCurrency()
  {
    assertEquals("EUR1,50", result("150d"));
    assertEquals("EUR5,00", result("10USD"));
  }

  @Test
  public void eachMemorySlotKeepsItsOwnValue()
  {
    // The expected values follow slot 1 holding 5 and slot 2 holding 7: 1A1 gives 1 plus 5, and
    // 10S2 gives 10 minus 7.
    assertEquals("EUR5,00", result("5M1"));
    assertEquals("EUR7,00", result("7M2"));
    assertEquals("EUR6,00", result("1A1"));
    assertEquals("EUR3,00", result("10S2"));
    assertEquals("EUR2,00", result("5M1#2A3"));
  }

  @Test
  public void textThatIsNoExpressionGivesZero()
  {
    assertEquals("EUR0,00", result("abc"));
    // nor does an amount past what the program holds
    assertEquals("EUR0,00", result("50000000"));
  }
}
