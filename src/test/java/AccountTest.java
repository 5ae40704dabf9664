/*
 * Drives the application through Phone's screens and checks the balances that titles and rows
 * show. setUp runs once for the whole class, so all tests share one set of stores. Each test
 * therefore makes accounts with names no other test uses, and ledger totals are checked as
 * differences from a value read beforehand. The helpers move between the main menu, the account
 * list and an account's transactions, and cents reads an amount from a title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Accounts and their transactions, driven through the Account entry of the main menu. EUR is the
 * default currency; USD has rate 2, so 2 USD make 1 EUR.
 */
public class AccountTest
{
  @BeforeClass
  public static void setUp() throws Exception
  {
    Phone.startInEuro();
    Phone.currency("USD", "2");
    Phone.payee("Shop");
    Phone.category("Food", "Expense", "100");
    Phone.category("Salary", "Income", "1000");
  }

  // the first amount of a text in cents: "EUR1.234,50" gives 123450, "(12,50)" gives -1250
  static int cents(String text)
  {
    // For "EUR1.234,50 Accounts", the first step drops "EUR", the second cuts at the space to
    // leave "1.234,50", and keeping only the digits gives 123450.
    String digits = text.replaceAll("^[^0-9(]*", "").replaceAll("[ ;].*$", "");
    int value = Integer.parseInt(digits.replaceAll("[^0-9]", ""));
    return digits.startsWith("(") ? -value : value;
  }

  /**
   * Opens the account list and leaves it again, so the caller is back at the main menu.
   */
  static String ledgerTitle()
  {
    Phone.select("Account");
    String title = Phone.title();
    Phone.command("Back");
    return title;
  }

  // opens an account's transactions from the main menu
  static void open(String account)
  {
    Phone.select("Account");
    Phone.select(account);
  }

  static void close()
  {
    // Two Backs lead from an account's transactions to the account list and then to the main menu,
    // undoing open.
    Phone.command("Back");
    Phone.command("Back");
  }

  static void transaction(String type, String amount, String category)
  {
    Phone.command("New");
    Phone.choose("Transaction Type", type);
    Phone.type(amountLabel(), amount);
    if (category != null) Phone.pick("Category ", category);
    Phone.command("OK");
  }

  static String amountLabel()
  {
    // The label of the amount field carries the account's currency, so EUR is tried first and USD
    // is used otherwise.
    return Phone.item("Amount EUR") == null ? "Amount USD" : "Amount EUR";
  }

  @Test
  public void accountListTitleTotalsEveryBalanceInTheDefaultCurrency()
  {
    int before = cents(ledgerTitle());
    Phone.account("Cash", "100", null);
    Phone.account("Dollars", "40", "USD");
    // 100 EUR is 10000 cents, and 40 USD at rate 2 is 20 EUR, or 2000 cents.
    assertEquals(before + 10000 + 2000, cents(ledgerTitle()));
    assertTrue(ledgerTitle().endsWith("Accounts List "));
  }

  @Test
  public void newAccountRefusesAnEmptyOrTakenNameOrNoCurrency()
  {
    Phone.account("Taken", "1", null);
    Phone.select("Account");
    int count = Phone.rows().size();
    Phone.command("New");
    Phone.type("Initial Amount", "50");
    // The balance follows the initial amount before the account is saved, so 50 shows as 5000
    // cents.
    assertEquals(50_00, cents(Phone.text("Balance")));
    // No name is refused first, then a name that is already taken.
    Phone.refused("OK");
    Phone.type("Name", "Taken");
    Phone.refused("OK");
    Phone.type("Name", "Fresh");
    Phone.type("Currency  ", "");
    // Cancel leaves the currency picker without a value, so OK is still refused.
    Phone.command("Cancel");
    Phone.refused("OK");
    Phone.command("Back");
    // No refused attempt added a row.
    assertEquals(count, Phone.rows().size());
    Phone.command("Back");
  }

  @Test
  public void setupRenamesAnAccountKeepingItsTransactionsAndMovesItsBalanceToTheNewCurrency()
  {
    Phone.account("Old", "10", null);
    open("Old");
    transaction("Withdrawal", "2", "Not -Food");
    close();
    int before = cents(ledgerTitle());
    Phone.select("Account");
    Phone.point("Old");
    Phone.command("Setup");
    assertEquals("Old", Phone.text("Name"));
    Phone.type("Name", "Renamed");
    Phone.pick("Currency  ", "USD");
    Phone.command("OK");
    assertTrue(Phone.rows().contains("Renamed"));
    Phone.select("Renamed");
    // The renamed account keeps its one withdrawal.
    assertEquals(1, Phone.rows().size());
    close();
    // 8 EUR become 8 USD, worth 4 EUR
    assertEquals(before - 400, cents(ledgerTitle()));
  }

  @Test
  public void transactionsMoveTheBalancesAndVoidOrRecurrentOnesCountZero()
  {
    Phone.account("Wallet", "100", null);
    open("Wallet");
    assertEquals("EUR100,00 Wallet", Phone.title());
    Phone.command("New");
    Phone.pick("Payee ", "Shop");
    // The amount is an expression, and 3*4 counts as 12, so 100 becomes 88.
    Phone.type("Amount EUR", "3*4");
    Phone.pick("Category ", "Not -Food");
    // The picked expense category has already set the type to Withdrawal.
    assertEquals("Withdrawal", Phone.choiceOf("Transaction Type"));
    Phone.type("Memo", "lunch");
    Phone.command("OK");
    assertEquals("EUR88,00 Wallet", Phone.title());
    // A row shows the date, a withdrawal's amount in parentheses, and the payee.
    assertEquals(Arrays.asList(Phone.today() + " (12,00) Shop"), Phone.rows());
    // an edit to Void takes the amount out again
    Phone.select(Phone.today());
    assertEquals("lunch", Phone.text("Memo"));
    Phone.choose("Status", "Void");
    Phone.command("OK");
    assertEquals("EUR100,00 Wallet", Phone.title());
    // a deposit picked from a payee's latest transaction fills type, amount and category
    Phone.command("New");
    Phone.pick("Payee ", "Shop");
    // Picking Shop fills in the 12 of its latest transaction.
    assertEquals("12,00", Phone.text("Amount EUR"));
    Phone.choose("Status", "Reconciled");
    Phone.choose("Transaction Type", "Deposit");
    Phone.command("OK");
    // The reconciled deposit of 12 counts, so 100 becomes 112.
    assertEquals("EUR112,00 Wallet", Phone.title());
    close();
  }

  @Test
  public void aCategoryTypeSetsTheTransactionTypeWhileNoAmountIsSet()
  {
    Phone.account("Job", "0", null);
    open("Job");
    Phone.command("New");
    Phone.pick("Category ", "Not -Salary");
    // With no amount typed, an income category makes the transaction a Deposit.
    assertEquals("Deposit", Phone.choiceOf("Transaction Type"));
    // '.' is the grouping character, so "1.500" is 1500 and the title shows EUR1.500,00.
    Phone.type("Amount EUR", "1.500");
    Phone.command("OK");
    assertEquals("EUR1.500,00 Job", Phone.title());
    close();
  }

  @Test
  public void aForeignAccountShowsTheExchangeRateItems()
  {
    Phone.account("Travel", "10", "USD");
    open("Travel");
    Phone.command("New");
    assertEquals("linked to currency DB", Phone.choiceOf("Exchange Rate"));
    // By default the rate is taken from the currencies store, where USD has rate 2.
    assertEquals("2,0000", Phone.text(Phone.RATE));
    // a fixed rate of 4 USD for 1 EUR makes 8 USD worth 2 EUR in the ledger
    Phone.choose("Exchange Rate", "fixed");
    Phone.type(Phone.RATE, "4");
    Phone.type("Amount USD", "8");
    Phone.command("OK");
    // 10 USD less 8 leaves 2 USD, and the title converts the balance at the store rate of 2,
    // giving 1 EUR.
    assertEquals("USD2,00 EUR1,00 Travel", Phone.title());
    // an edit and a delete take off the 8 USD that the entry added
    Phone.select(Phone.today());
    Phone.type("Memo", "fare");
    Phone.command("OK");
    // Editing only the memo leaves the balance unchanged, so the amount is not counted twice.
    assertEquals("USD2,00 EUR1,00 Travel", Phone.title());
    close();
    int before = cents(ledgerTitle());
    open("Travel");
    Phone.delete(Phone.today());
    assertEquals("USD10,00 EUR5,00 Travel", Phone.title());
    close();
    // The ledger gains 2 EUR, the entry's value at its fixed rate of 4, while the title converts
    // at rate 2.
    assertEquals(before + 200, cents(ledgerTitle()));
  }

  @Test
  public void aTransferMirrorsIntoTheOtherAccountConvertedAndFollowsEditsAndDeletes()
  {
    Phone.account("From", "100", null);
    Phone.account("To", "0", "USD");
    open("From");
    Phone.command("New");
    Phone.choose("Options", "Transfer");
    Phone.pick("Payee ", "From");
    Phone.type("Amount EUR", "10");
    // A transfer into the same account is refused.
    Phone.refused("OK");
    Phone.pick("Payee ", "To");
    Phone.command("OK");
    assertEquals("EUR90,00 From", Phone.title());
    close();
    open("To");
    // The 10 EUR arrives as 20 USD at rate 2.
    assertEquals("USD20,00 EUR10,00 To", Phone.title());
    // an edit on this side changes the other
    Phone.select(Phone.today());
    Phone.type("Amount USD", "30");
    Phone.command("OK");
    close();
    open("From");
    // 30 USD at rate 2 is 15 EUR, so From drops from 100 to 85.
    assertEquals("EUR85,00 From", Phone.title());
    Phone.delete(Phone.today());
    assertEquals("EUR100,00 From", Phone.title());
    close();
    open("To");
    // Deleting one side also removes the mirrored entry in the other account.
    assertEquals(0, Phone.rows().size());
    close();
  }

  @Test
  public void aSplitChargesEachLineOnItsCategoryAndRefusesALineThatFlipsTheRest()
  {
    Phone.account("Split", "100", null);
    Phone.category("Home", "Expense", "50");
    open("Split");
    Phone.command("New");
    Phone.type("Amount EUR", "30");
    Phone.choose("Options", "Split");
    Phone.type("Category ", "x");
    // The 30 still to split shows in parentheses, as a withdrawal does.
    assertEquals("Unassigned EUR(30,00)", Phone.title());
    Phone.command("New");
    Phone.pick("Category ", "Not -Food");
    Phone.type("Amount ", "40");
    // A line of 40 would go beyond the 30 to split, so it is refused.
    Phone.refused("OK");
    Phone.type("Amount ", "20");
    Phone.command("OK");
    assertEquals("Unassigned EUR(10,00)", Phone.title());
    Phone.command("New");
    Phone.pick("Category ", "Not -Home");
    // The amount was prefilled with the 10 still unassigned, so nothing is left.
    Phone.command("OK");
    assertEquals("Unassigned EUR0,00", Phone.title());
    assertEquals(2, Phone.rows().size());
    Phone.command("Back");
    Phone.command("OK");
    // The split total of 30 is charged once, so 100 becomes 70.
    assertEquals("EUR70,00 Split", Phone.title());
    close();
  }

  @Test
  public void reconcileMakesAVoidOnePlainAndARecurrentOneAddsTheNextOccurrence()
  {
    Phone.account("Rent", "100", null);
    open("Rent");
    Phone.command("New");
    Phone.type("Amount EUR", "5");
    Phone.choose("Status", "Recurrent Weekly");
    Phone.command("OK");
    // A recurrent transaction does not move the balance until it is reconciled.
    assertEquals("EUR100,00 Rent", Phone.title());
    Phone.command("Reconcile");
    assertEquals("EUR95,00 Rent", Phone.title());
    // Reconcile adds the next occurrence seven days later, above today's entry, which is now a
    // plain one.
    assertEquals(Arrays.asList(Phone.day(7) + " Recu ", Phone.today() + " (5,00) "), Phone.rows());
    close();
  }

  @Test
  public void deletingAnAccountLeavesItsTransfersAsPlainEntriesInTheOther()
  {
    Phone.account("Gone", "0", null);
    Phone.account("Stays", "0", null);
    open("Gone");
    Phone.command("New");
    Phone.choose("Options", "Transfer");
    Phone.pick("Payee ", "Stays");
    Phone.type("Amount EUR", "7");
    Phone.command("OK");
    Phone.command("Back");
    int before = cents(Phone.title());
    Phone.delete("Gone");
    assertTrue(!Phone.rows().contains("Gone"));
    // its balance of -7 leaves the total
    assertEquals(before + 700, cents(Phone.title()));
    Phone.select("Stays");
    // The +7 from the transfer stays in Stays as a plain entry.
    assertEquals("EUR7,00 Stays", Phone.title());
    assertEquals(1, Phone.rows().size());
    close();
  }

  @Test
  public void clearDeletesOldTransactionsKeepingEveryBalance()
  {
    Phone.account("Archive", "100", null);
    Phone.account("Overseas", "0", "USD");
    open("Archive");
    Phone.command("New");
    Phone.date(new Date(System.currentTimeMillis() - 30 * 86400000L));
    Phone.type("Amount EUR", "10");
    Phone.command("OK");
    // an old transfer to an account in another currency
    Phone.command("New");
    Phone.date(new Date(System.currentTimeMillis() - 30 * 86400000L));
    Phone.choose("Options", "Transfer");
    Phone.pick("Payee ", "Overseas");
    Phone.type("Amount EUR", "10");
    Phone.command("OK");
    // A recent withdrawal of 1 is newer than the clear date and so is kept.
    transaction("Withdrawal", "1", null);
    Phone.command("Back");
    // an old withdrawal of 8 USD at a fixed rate of 4
    Phone.select("Overseas");
    Phone.command("New");
    Phone.date(new Date(System.currentTimeMillis() - 30 * 86400000L));
    Phone.choose("Exchange Rate", "fixed");
    Phone.type(Phone.RATE, "4");
    Phone.type("Amount USD", "8");
    Phone.command("OK");
    Phone.command("Back");
    int total = cents(Phone.title());
    Phone.command("Clear");
    assertEquals("Clear", Phone.title());
    int storage = ((javax.microedition.lcdui.Gauge) Phone.item("Storage Data Used")).getValue();
    // The storage gauge shows a percentage between 0 and 100.
    assertTrue(storage >= 0 && storage <= 100);
    Phone.command("OK");
    // OK opens the confirmation, and Back returns to the Clear form. A second OK followed by Clear
    // then deletes the old transactions.
    Phone.command("Back");
    assertEquals("Clear", Phone.title());
    Phone.command("OK");
    Phone.command("Clear");
    // the 8 USD now count at the account's rate, 4 EUR instead of 2 EUR, as after a restart
    assertEquals(total - 200, cents(Phone.title()));
    Phone.select("Archive");
    // 100 less 10, 10 and 1 leaves 79, and only the recent withdrawal remains as a row.
    assertEquals("EUR79,00 Archive", Phone.title());
    assertEquals(1, Phone.rows().size());
    Phone.command("Back");
    Phone.select("Overseas");
    // 20 USD from the transfer less 8 leaves 12 USD, which is 6 EUR at rate 2.
    assertEquals("USD12,00 EUR6,00 Overseas", Phone.title());
    close();
  }
}
