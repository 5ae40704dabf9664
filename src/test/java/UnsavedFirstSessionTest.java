import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * A first session on an empty RMS that ends without Back, as a closed emulator window ends it.
 */
public class UnsavedFirstSessionTest
{
  @Test
  public void theNextStartReachesTheMainMenuWithNothingSaved() throws Exception
  {
    Phone.home("unsaved-first-home");
    StoredData.run("payee");
    Phone.start("file");
    Phone.menu();
    Phone.select("Payee");
    assertEquals(Arrays.asList(), Phone.rows());
    Phone.command("Back");
    Phone.currency("EUR", "1");
    Phone.account("Bank", "100", null);
    Phone.select("Account");
    assertEquals("EUR100,00 Accounts List ", Phone.title());
  }
}
