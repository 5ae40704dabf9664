/*
 * Starts on the file record stores a first session wrote under a fresh home, then checks the
 * password prompt and reads back accounts, transactions, categories, payees and currencies. await
 * is needed because the password screen shows only after the start's own work ends.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * A first session, in a JVM of its own, enters data, sets a password and leaves with Back; started
 * again on the same record stores, the MIDlet asks for the password and shows the same data.
 */
public class PersistenceTest
{
  @Test
  public void backSavesEveryStoreAndTheNextStartShowsTheSameDataBehindThePassword() throws Exception
  {
    // The home is emptied first, so the only stores found are those StoredData writes.
    Phone.home("persistence-home");
    StoredData.run("data", "1234");
    Phone.start("file");
    Phone.await("Password");
    Phone.type("Password", "4321");
    Phone.command("OK");
    // A wrong password leaves the prompt with this message, and the right one then leads on to the
    // main menu.
    assertEquals("Wrong password, write it again.", Phone.message());
    Phone.type("Password", "1234");
    Phone.command("OK");
    Phone.menu();
    Phone.select("Account");
    // The account list's title starts with the total of the accounts in the default currency.
    assertEquals("EUR110,00 Accounts List ", Phone.title());
    Phone.select("Bank");
    assertEquals("EUR90,00 Bank", Phone.title());
    assertEquals(Arrays.asList(Phone.today() + " (10,00) Shop"), Phone.rows());
    Phone.command("Back");
    Phone.select("Dollars");
    assertEquals(Arrays.asList(Phone.today() + " Void "), Phone.rows());
    Phone.select(Phone.today());
    Phone.type("Category ", "x");
    assertEquals("Unassigned USD0,00 EUR0,00", Phone.title());
    assertEquals(1, Phone.rows().size());
    Phone.command("Back");
    Phone.command("Back");
    // Leaves the account list for the main menu, where the rows helper starts.
    AccountTest.close();
    assertEquals(Arrays.asList("Livi-Food", "Not -Wage"), rows("Category"));
    assertEquals(Arrays.asList("Shop"), rows("Payee"));
    assertEquals(Arrays.asList("CHF", "EUR", "USD"), rows("Currency"));
    Phone.select("Category");
    Phone.select("Livi-Food");
    assertEquals("100,00", Phone.text("Amount "));
    assertEquals("Living", Phone.text("Main Category "));
    Phone.command("Back");
    Phone.select("Not -Wage");
    assertEquals("Income", Phone.choiceOf("Category Type"));
  }

  /**
   * Opens the entry's list, copies its row texts and goes back to the main menu.
   */
  private static java.util.List<String> rows(String entry)
  {
    Phone.select(entry);
    java.util.List<String> rows = Phone.rows();
    Phone.command("Back");
    return rows;
  }
}
