/*
 * Drives the MIDlet's report screens through the Phone helpers and checks the titles, rows, bar
 * widths and tickers they show. setUp builds one data set for the class: euro as base with USD at
 * 2, expense categories Food (100) and Fun (50), payee Shop, accounts Main (100) and Side (50),
 * and two Food expenses of 10 and 20 on Main. The tests share this data and the current screen, so
 * each one backs out to where it began. Data some tests add stays, such as the Pay category, a
 * split on Side and the Empty account.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Options of every list: report list, range, bar charts and the help shown when a report
 * cannot be drawn. All transactions here are dated today, but one that its test deletes again.
 */
public class ReportTest
{
  @BeforeClass
  public static void setUp() throws Exception
  {
    Phone.startInEuro();
    Phone.currency("USD", "2");
    Phone.category("Food", "Expense", "100");
    Phone.category("Fun", "Expense", "50");
    Phone.payee("Shop");
    Phone.account("Main", "100", null);
    Phone.account("Side", "50", null);
    // Both expenses go into Main, so its balance is 100 - 10 - 20 = 70; the second one has no
    // payee, which is why Shop's total is 10.
    AccountTest.open("Main");
    Phone.command("New");
    Phone.pick("Payee ", "Shop");
    Phone.type("Amount EUR", "10");
    Phone.pick("Category ", "Not -Food");
    Phone.command("OK");
    Phone.command("New");
    Phone.type("Amount EUR", "20");
    Phone.pick("Category ", "Not -Food");
    Phone.command("OK");
    AccountTest.close();
  }

  /**
   * Opens the Options menu of the current list and selects the report whose label matches exactly,
   * trailing spaces included.
   */
  static void report(String label)
  {
    Phone.command("Options");
    Phone.select(label);
  }

  // from a chart back to the list the report was asked on
  static void leave()
  {
    // The first Back leaves the chart for the Options menu, the second leaves Options for the
    // list.
    Phone.command("Back");
    Phone.command("Back");
  }

  @Test
  public void aChartScalesItsBarsZoomsAndShowsTheSelectedRow()
  {
    Phone.select("Account");
    report("Balance");
    assertEquals("Balance", Phone.title());
    assertEquals(Arrays.asList("Main", "Side"), Phone.rows());
    // Bars scale with the balances 70 and 50, so Side's bar is about main * 50 / 70; the delta of
    // 1 allows for integer rounding.
    int main = Phone.barWidth("Main");
    assertEquals(main * 50 / 70, Phone.barWidth("Side"), 1);
    // Zoom in doubles the bar; the first Zoom out undoes it and the second halves the original
    // width, so Main ends at main / 2.
    Phone.command("Zoom in");
    assertEquals(main * 2, Phone.barWidth("Main"));
    Phone.command("Zoom out");
    Phone.command("Zoom out");
    assertEquals(main / 2, Phone.barWidth("Main"));
    Phone.select("Main");
    assertEquals("EUR70,00 Main", Phone.ticker());
    // Back from the chart lands on the Options menu; the two further Backs reach the account list
    // and then the main menu.
    Phone.command("Back");
    assertEquals("Options", Phone.title());
    Phone.command("Back");
    Phone.command("Back");
  }

  @Test
  public void aRangeLimitsTheReportsUntilItIsCleared()
  {
    Phone.select("Account");
    Phone.command("Options");
    // The form orders the ends by list position: picking Side as From and Main as To leaves From
    // on Main and To on Side.
    Phone.command("Range");
    Phone.pick("From", "Side");
    Phone.pick("To", "Main");
    assertEquals("Main", Phone.text("From"));
    assertEquals("Side", Phone.text("To"));
    // Picking Side again as From makes a range of Side alone, so the Initial Amount report lists
    // one row.
    Phone.pick("From", "Side");
    Phone.command("OK");
    Phone.select("Initial Amount");
    assertEquals(Arrays.asList("Side"), Phone.rows());
    // Back from the chart returns to Options, where the range can be cleared.
    Phone.command("Back");
    Phone.command("Range");
    Phone.command("Clear Range");
    Phone.select("Initial Amount");
    assertEquals(Arrays.asList("Main", "Side"), Phone.rows());
    leave();
    Phone.command("Back");
  }

  @Test
  public void accountAndTransactionReportsAddUpTheTransactions()
  {
    Phone.select("Account");
    report("Number of transactions");
    Phone.select("Main");
    assertEquals("2 Main", Phone.ticker());
    leave();
    report("Total daily amount showing payees");
    // Both transactions are dated today, so the daily report has one row, and its ticker shows 10
    // + 20 as EUR(30,00), the expense in parentheses.
    assertEquals(Arrays.asList(Phone.today()), Phone.rows());
    Phone.select(Phone.today());
    assertTrue(Phone.ticker().startsWith(Phone.today() + " EUR(30,00) "));
    leave();
    // Opens Main's transaction list, so the next reports are asked on that list rather than on the
    // account list.
    Phone.select("Main");
    report("Balance variation percentage with payees (like before)%");
    assertEquals(3, Phone.rows().size());
    // Selects the row whose label is empty.
    Phone.select("");
    assertEquals("70%;", Phone.ticker());
    leave();
    report("Standard transaction list showing categories");
    assertEquals(Arrays.asList(Phone.today() + " Not -Food", Phone.today() + " Not -Food"), Phone.rows());
    leave();
    // Leaves Main's transaction list opened above.
    AccountTest.close();
  }

  @Test
  public void categoryReportsAddUpTheirTransactions()
  {
    Phone.select("Category");
    report("Total spent money for each record");
    // Only Food has transactions, so it is the only row, with 10 + 20 shown as EUR(30,00).
    assertEquals(Arrays.asList("Food"), Phone.rows());
    Phone.select("Food");
    assertEquals("EUR(30,00) Food", Phone.ticker());
    leave();
    report("Number of transactions");
    Phone.select("Food");
    assertEquals("2 Food", Phone.ticker());
    leave();
    report("Monthly previewed amount ");
    // Fun appears without any transaction because the report lists previewed amounts; containsAll
    // allows for categories other tests add.
    assertTrue(Phone.rows().containsAll(Arrays.asList("Food", "Fun")));
    leave();
    Phone.command("Back");
  }

  @Test
  public void currencyReportsShowTheRates()
  {
    Phone.select("Currency");
    report("Exchange Rate");
    Phone.select("USD");
    // USD's rate of 2 is shown as 20000, and its bar is about twice as wide as EUR's.
    assertEquals("20000 USD", Phone.ticker());
    assertEquals(Phone.barWidth("EUR") * 2, Phone.barWidth("USD"), 1);
    leave();
    // The report labelled Phone.RATE shows the same rate with four decimals, 2,0000.
    report(Phone.RATE);
    assertEquals(Arrays.asList("EUR", "USD"), Phone.rows());
    Phone.select("USD");
    assertEquals("2,0000 USD", Phone.ticker());
    leave();
    Phone.command("Back");
  }

  @Test
  public void aBalanceReportOverARangeStartsFromTheBalanceAfterItsNewestRecord()
  {
    AccountTest.open("Main");
    String oldest = Phone.rows().get(1);
    Phone.command("Options");
    Phone.command("Range");
    // the other end takes the same record
    Phone.pick("From", oldest);
    Phone.command("OK");
    Phone.select("Balance variation with payees");
    Phone.select(Phone.today());
    // before the oldest record the balance is the initial amount
    assertTrue(Phone.ticker(), Phone.ticker().endsWith("EUR100,00"));
    Phone.command("Back");
    Phone.command("Range");
    Phone.command("Clear Range");
    Phone.command("Back");
    AccountTest.close();
  }

  @Test
  public void anEditedCategoryAmountComesOffTheSumItWasAddedTo()
  {
    // Income category Pay with 1000 previewed; it stays for the tests that follow.
    Phone.category("Pay", "Income", "1000");
    // a transaction of yesterday, so that the report can be drawn; it goes again at the end
    AccountTest.open("Side");
    Phone.command("New");
    // 86400000 ms is one day, so this transaction is dated yesterday.
    Phone.date(new java.util.Date(System.currentTimeMillis() - 86400000L));
    Phone.type("Amount EUR", "1");
    Phone.command("OK");
    AccountTest.close();
    Phone.select("Category");
    // Opens Food's form, where its amount goes from 100 to 150.
    Phone.select("Not -Food");
    Phone.type("Amount ", "150");
    Phone.command("OK");
    report("Percentage of previewed monthly amount");
    Phone.select("Pay");
    assertEquals("100% Pay", Phone.ticker());
    leave();
    Phone.command("Back");
    AccountTest.open("Side");
    // Removes yesterday's transaction again, so the category reports elsewhere still see records
    // of a single day.
    Phone.delete(Phone.day(-1));
    AccountTest.close();
  }

  @Test
  public void aSplitReportShowsTheShareOfEachLine()
  {
    AccountTest.open("Side");
    Phone.command("New");
    // A 40 expense split into Food 30 and a Fun line left without amount; Food gets 30 / 40 = 75%
    // and Fun the remaining 10, 25%.
    Phone.type("Amount EUR", "40");
    Phone.choose("Options", "Split");
    Phone.type("Category ", "x");
    Phone.command("New");
    Phone.pick("Category ", "Not -Food");
    Phone.type("Amount ", "30");
    Phone.command("OK");
    Phone.command("New");
    Phone.pick("Category ", "Not -Fun");
    Phone.command("OK");
    // Asked on the split screen, so the percentages are of this transaction's lines.
    report("Percentage spent money");
    Phone.select("Food");
    assertEquals("75% Food", Phone.ticker());
    Phone.select("Fun");
    assertEquals("25% Fun", Phone.ticker());
    leave();
    Phone.command("Back");
    Phone.command("Back");
    AccountTest.close();
  }

  @Test
  public void payeeAndMainCategoryReportsShowWhatTheirRecordsAddUp()
  {
    Phone.select("Payee");
    report("Total spent money for each record");
    Phone.select("Shop");
    // Only the first setup expense names Shop, so its total is 10, not 30.
    assertEquals("EUR(10,00) Shop", Phone.ticker());
    leave();
    Phone.command("Back");
    Phone.mainCategory("Living", "Rent", "300");
    Phone.select("Category");
    Phone.command("Main Category");
    report("Monthly previewed amount ");
    Phone.select("Living");
    // The Living row shows the 300 given with mainCategory, in parentheses as an expense.
    assertEquals("EUR(300,00) Living", Phone.ticker());
    leave();
    Phone.command("Back");
    Phone.command("Back");
  }

  @Test
  public void aReportThatCannotBeDrawnShowsItsHelp()
  {
    // an account without transactions
    Phone.account("Empty", "0", null);
    AccountTest.open("Empty");
    // The new account has no records yet, so the daily report has nothing to draw.
    assertHelp("Total daily amount showing payees", "no records");
    Phone.command("New");
    Phone.type("Amount EUR", "1");
    Phone.command("OK");
    // The account starts from 0, and the help points to the initial amount.
    assertHelp("Balance variation percentage with payees (like before)%", "initial amount");
    // a split of no amount
    Phone.command("New");
    Phone.choose("Options", "Split");
    Phone.type("Category ", "x");
    assertHelp("Percentage spent money", "split transaction with an amount");
    // Leaves the split screen and the transaction form.
    Phone.command("Back");
    Phone.command("Back");
    AccountTest.close();
    // transactions of a single day
    Phone.select("Category");
    assertHelp("Mean monthly spent money (spent money/elapsed months)", "at least one day");
    Phone.command("Back");
  }

  private static void assertHelp(String report, String text)
  {
    // Expects a Help form in place of the chart; its message is passed as the assertion text so a
    // failure shows it, and Close then Back return to the list.
    report(report);
    assertEquals("Help", Phone.title());
    assertTrue(Phone.message(), Phone.message().contains(text));
    Phone.command("Close");
    Phone.command("Back");
  }
}
