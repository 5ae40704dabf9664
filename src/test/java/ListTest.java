/*
 * Drives the category, main category, payee and currency lists through the Phone helper, one
 * shared in-memory session for all tests. Each test starts and ends on the main menu, so records
 * one test adds stay visible to the others. This is why the decimal-point setup and the default
 * currency are put back to comma and EUR before a test ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Categories, main categories, payees, currencies and the tools every list has.
 */
public class ListTest
{
  @BeforeClass
  public static void setUp() throws Exception
  {
    Phone.startInEuro();
  }

  @Test
  public void aCategoryIsSavedMonthlyAndKeepsTheTypeOfItsMainCategory()
  {
    Phone.select("Category");
    Phone.command("Main Category");
    assertEquals("Main Category ", Phone.title());
    Phone.command("New");
    Phone.choose("Category Type", "Income");
    Phone.type("Name", "Earnings");
    Phone.type("Memo", "work");
    Phone.command("OK");
    Phone.select("Earnings");
    assertEquals("work", Phone.text("Memo"));
    assertEquals("Income", Phone.choiceOf("Category Type"));
    Phone.command("Back");
    Phone.command("Back");
    Phone.command("New");
    // Read before saving, to compare the preview once the new income category exists.
    String available = Phone.text("Previewed available money");
    Phone.type("Name", "Bonus");
    // An annual 1200 is kept as a monthly amount: 1200 / 12 gives the 100,00 checked below.
    Phone.choose("Period", "Annual");
    Phone.type("Amount ", "1200");
    // Picking an Income main category sets the category's type to Income.
    Phone.pick("Main Category ", "Earnings");
    assertEquals("Income", Phone.choiceOf("Category Type"));
    // A type other than the main category's raises Error, and the choice goes back to Income.
    Phone.choose("Category Type", "Expense");
    assertEquals("Error", Phone.title());
    Phone.command("Close");
    assertEquals("Income", Phone.choiceOf("Category Type"));
    Phone.command("OK");
    // The row name joins four characters of the main category, a dash and the name, as with Not
    // -Fuel for a category outside one.
    Phone.select("Earn-Bonus");
    assertEquals("100,00", Phone.text("Amount "));
    assertEquals("Monthly ", Phone.choiceOf("Period"));
    // The monthly 100,00 of income adds 10000 cents to the previewed available money.
    assertEquals(AccountTest.cents(available) + 10000, AccountTest.cents(Phone.text("Previewed available money")));
    Phone.command("Back");
    Phone.command("Back");
  }

  @Test
  public void theCategoryFormRefusesAnEmptyNameOrAZeroAmount()
  {
    Phone.select("Category");
    // Counted first so the test can prove that neither refused OK saved a row.
    int count = Phone.rows().size();
    Phone.command("New");
    Phone.type("Amount ", "10");
    Phone.refused("OK");
    Phone.type("Name", "Nothing");
    Phone.type("Amount ", "0");
    Phone.refused("OK");
    Phone.command("Back");
    assertEquals(count, Phone.rows().size());
    Phone.command("Back");
  }

  @Test
  public void resetPreviewedAmountsSetsTheMonthlyMeanOfTheMoneySpent()
  {
    Phone.category("Fuel", "Expense", "1");
    Phone.account("Car", "100", null);
    AccountTest.open("Car");
    Phone.command("New");
    // Sixty days ago, so the 90 spent spreads over two months.
    Phone.date(new Date(System.currentTimeMillis() - 60 * 86400000L));
    Phone.type("Amount EUR", "90");
    Phone.pick("Category ", "Not -Fuel");
    Phone.command("OK");
    AccountTest.close();
    Phone.select("Category");
    Phone.command("Refresh");
    Phone.select("Not -Fuel");
    // Refresh set the previewed amount to the monthly mean: 90 over two months is 45,00.
    assertEquals("45,00", Phone.text("Amount "));
    Phone.command("Back");
    Phone.command("Back");
  }

  @Test
  public void thePayeeFormEditsEachField()
  {
    Phone.select("Payee");
    Phone.command("New");
    Phone.type("Name", "Baker");
    Phone.type("Currency  ", "EUR");
    Phone.type("Contact name", "Ann");
    Phone.type("Telephone", "555");
    Phone.type("Notes", "42");
    Phone.command("OK");
    Phone.select("Baker");
    // Only one field changes; the others must keep their saved values.
    Phone.type("Contact name", "Bob");
    Phone.command("OK");
    Phone.select("Baker");
    assertEquals("Bob", Phone.text("Contact name"));
    assertEquals("555", Phone.text("Telephone"));
    assertEquals("42", Phone.text("Notes"));
    Phone.command("Back");
    Phone.command("Back");
  }

  @Test
  public void theFirstCurrencyIsTheDefaultAndARateChangeMovesTheLedgerTotal()
  {
    // GBP at rate 2 means 2 GBP per EUR, so the 40 GBP account adds 20 EUR to the ledger total.
    Phone.currency("GBP", "2");
    Phone.account("London", "40", "GBP");
    Phone.select("Currency");
    List list = (List) Phone.current();
    // The image marks the default currency, which is the first one entered, EUR.
    assertNotNull(list.getImage(Phone.rows().indexOf("EUR")));
    assertNull(list.getImage(Phone.rows().indexOf("GBP")));
    int total = AccountTest.cents(ledgerTitle());
    Phone.select("GBP");
    assertEquals("2,0000", Phone.text(Phone.RATE));
    Phone.type(Phone.RATE, "4");
    Phone.command("OK");
    // At rate 4, the 40 GBP are worth 10 EUR instead of 20, so the total falls by 1000 cents.
    assertEquals(total - 1000, AccountTest.cents(ledgerTitle()));
    // Marking GBP makes it the default currency, so the image moves from EUR to GBP.
    Phone.mark("GBP");
    assertNotNull(list.getImage(Phone.rows().indexOf("GBP")));
    assertNull(list.getImage(Phone.rows().indexOf("EUR")));
    // the total follows the default currency: 4 GBP make 1 EUR
    String title = ledgerTitle();
    assertTrue(title, title.startsWith("GBP"));
    assertEquals((total - 1000) * 4, AccountTest.cents(title));
    // EUR is made default again so the later tests keep amounts in EUR.
    Phone.mark("EUR");
    Phone.command("Back");
  }

  // the account list's title, read from the currency list
  private static String ledgerTitle()
  {
    Phone.command("Back");
    String title = AccountTest.ledgerTitle();
    // Going back to the currency list leaves the test on the screen it was on.
    Phone.select("Currency");
    return title;
  }

  @Test
  public void setupChangesTheCharactersEveryAmountIsShownAndTypedWith()
  {
    Phone.select("Currency");
    Phone.command("Setup");
    // These characters swap the ones set for EUR, so 1,234.5 reads as one thousand two hundred
    // thirty-four and a half.
    Phone.type("Decimal point", ".");
    Phone.type("Thousands separator", ",");
    Phone.command("OK");
    Phone.command("Back");
    Phone.select("Calculator");
    Phone.type("Insert input expression", "1,234.5");
    assertEquals("EUR1,234.50", Phone.text("Result"));
    Phone.command("Back");
    Phone.select("Currency");
    Phone.command("Setup");
    // The same character for both is refused with Error.
    Phone.type("Decimal point", "x");
    Phone.type("Thousands separator", "x");
    Phone.refused("OK");
    // Restoring comma decimals and dot thousands keeps the other tests' amounts as they expect.
    Phone.type("Decimal point", ",");
    Phone.type("Thousands separator", ".");
    Phone.command("OK");
    Phone.command("Back");
  }

  @Test
  public void searchFindsForwardAndBackDuplicateCopiesAndHelpExplains()
  {
    Phone.payee("Alpha");
    Phone.payee("Quill");
    Phone.payee("Quince");
    Phone.select("Payee");
    Phone.command("Search");
    Phone.type("Write a piece of the name of the record you want to search", "qui");
    // The lowercase piece qui finds Quill, so the search ignores case; Quill comes before Quince
    // as the first match.
    Phone.command("Find");
    assertEquals("Quill", selected());
    Phone.command("Search");
    Phone.command("Next");
    assertEquals("Quince", selected());
    Phone.command("Search");
    Phone.command("Previous");
    assertEquals("Quill", selected());
    Phone.point("Alpha");
    // Duplicate opens a new form filled from Alpha, and saving it under another name keeps both
    // rows.
    Phone.command("Duplicate");
    assertEquals("Alpha", Phone.text("Name"));
    Phone.type("Name", "Alpha2");
    Phone.command("OK");
    assertTrue(Phone.rows().contains("Alpha") && Phone.rows().contains("Alpha2"));
    Phone.command("Help");
    assertEquals("Help", Phone.title());
    Phone.command("Close");
    assertEquals("Payee ", Phone.title());
    Phone.command("Back");
  }

  private static String selected()
  {
    // The row under the list's cursor, where a search leaves it.
    List list = (List) Phone.current();
    return list.getString(list.getSelectedIndex());
  }

  @Test
  public void aRecordInUseOrMarkedIsNotDeleted()
  {
    // The CHF account, the Grocer payee and the Milk category are each used by the transaction
    // saved below, so none of them can be deleted.
    Phone.currency("CHF", "1");
    Phone.account("Zurich", "1", "CHF");
    Phone.payee("Grocer");
    Phone.category("Milk", "Expense", "5");
    AccountTest.open("Zurich");
    Phone.command("New");
    Phone.pick("Payee ", "Grocer");
    Phone.type("Amount CHF", "1");
    Phone.pick("Category ", "Not -Milk");
    Phone.command("OK");
    AccountTest.close();
    assertRefused("Currency", "CHF");
    assertRefused("Payee", "Grocer");
    assertRefused("Category", "Not -Milk");
    // the marked currency, and a main category in use
    Phone.select("Currency");
    // EUR is not used by this transaction, but as the marked default currency it is still refused.
    Phone.point("EUR");
    Phone.command("Tools");
    Phone.refused("Delete");
    Phone.command("Back");
    // Dairy holds the Cheese category, so the main category is in use.
    Phone.mainCategory("Dairy", "Cheese", "3");
    Phone.select("Category");
    Phone.command("Main Category");
    Phone.point("Dairy");
    Phone.command("Tools");
    Phone.refused("Delete");
    Phone.command("Back");
    Phone.command("Back");
    // a record in use by nothing goes
    Phone.payee("Nobody");
    Phone.select("Payee");
    Phone.delete("Nobody");
    assertTrue(!Phone.rows().contains("Nobody"));
    Phone.command("Back");
  }

  /**
   * Opens the list, asks Tools to delete the row, expects Error and the same number of rows, then
   * returns to the main menu.
   */
  private static void assertRefused(String entry, String row)
  {
    Phone.select(entry);
    int count = Phone.rows().size();
    Phone.point(row);
    Phone.command("Tools");
    Phone.refused("Delete");
    assertEquals(count, Phone.rows().size());
    Phone.command("Back");
  }
}
