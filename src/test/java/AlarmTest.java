/*
 * Checks that a resume after a long pause shows the Alarm screen, listing an expired Alarmed
 * transaction but not a Recurrent one that is not yet due. The first pause, with only the future
 * recurrent transaction saved, must leave the main menu shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Once the user is in, the alarm shows the expired Alarmed and Recurrent transactions.
 */
public class AlarmTest
{
  @BeforeClass
  public static void setUp() throws Exception
  {
    Phone.startInEuro();
  }

  @Test
  public void onceTheUserIsInTheAlarmListsTheExpiredTransactionsOnly() throws Exception
  {
    Phone.account("Bills", "0", null);
    AccountTest.open("Bills");
    Phone.command("New");
    // 10 * 86400000 ms puts the recurrent transaction ten days ahead, so it has not expired.
    Phone.date(new Date(System.currentTimeMillis() + 10 * 86400000L));
    Phone.type("Amount EUR", "9");
    Phone.choose("Status", "Recurrent Monthly Date");
    Phone.command("OK");
    AccountTest.close();
    PasswordTest.pause(3600);
    Thread.sleep(5000);
    assertEquals(MainMenu.class, Phone.current().getClass());
    AccountTest.open("Bills");
    Phone.command("New");
    Phone.type("Amount EUR", "4");
    Phone.choose("Status", "Alarmed");
    Phone.command("OK");
    AccountTest.close();
    PasswordTest.pause(3600);
    Phone.await("Alarm");
    assertTrue(Phone.message(), Phone.message().contains("Bills\n" + Phone.today() + " Alar "));
    // A split gives one more piece than the marker's occurrences, so the sum minus 2 counts the
    // Recu and Alar rows together; one means only the Alarmed row is listed.
    assertEquals(1, Phone.message().split("Recu").length + Phone.message().split("Alar").length - 2);
    Phone.command("Close");
    assertEquals(MainMenu.class, Phone.current().getClass());
  }
}
