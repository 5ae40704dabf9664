import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest
{
  @Test
  public void startsToTheMainMenuWithItsEightEntries() throws Exception
  {
    Phone.start("memory");
    Phone.await("SiMoney");
    for (int i = 0; i < 100 && !(Phone.current() instanceof javax.microedition.lcdui.List); i++) Thread.sleep(50);
    assertEquals(Arrays.asList("Account ", "Category ", "Payee ", "Currency  ", "Synchronize", "Calculator", "Password", "About"), Phone.rows());
  }
}
