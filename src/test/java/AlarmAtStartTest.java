import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A start on saved data with an expired Alarmed transaction and no password.
 */
public class AlarmAtStartTest
{
  @Test
  public void theAlarmAtAStartClosesToTheMainMenu() throws Exception
  {
    Phone.home("alarm-home");
    StoredData.run("alarm");
    Phone.start("file");
    Phone.await("Alarm");
    assertTrue(Phone.message(), Phone.message().contains("Bills\n" + Phone.day(-1) + " Alar "));
    Phone.command("Close");
    assertEquals(MainMenu.class, Phone.current().getClass());
  }
}
