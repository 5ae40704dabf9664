import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * A session on saved stores that adds an account and ends without Back, as a closed emulator window
 * ends it.
 */
public class UnsavedLaterSessionTest
{
  @Test
  public void theNextStartShowsTheSavedAccountsAndMakesANewOne() throws Exception
  {
    Phone.home("unsaved-later-home");
    StoredData.run("data");
    StoredData.run("account");
    Phone.start("file");
    Phone.menu();
    Phone.account("Savings", "7", null);
    Phone.select("Account");
    assertEquals(Arrays.asList("Bank", "Dollars", "Savings"), Phone.rows());
    assertEquals("EUR117,00 Accounts List ", Phone.title());
  }
}
