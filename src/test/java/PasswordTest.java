/*
 * Checks the password asked on resume: a short pause goes straight back to the main menu, an
 * hour's pause asks until the right password is typed, and an empty password asks nothing. pause
 * fakes the elapsed time by moving the MIDlet's pausedAt field back before resuming.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The password asked on a resume after a long pause.
 */
public class PasswordTest
{
  @BeforeClass
  public static void setUp() throws Exception
  {
    Phone.startInEuro();
  }

  // pauses the MIDlet, as if the given seconds went by, and resumes it
  static void pause(int seconds) throws Exception
  {
    // Calling current() first lets the display finish the screen changes asked earlier, so the
    // pause comes after them.
    Phone.current();
    MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
    Field pausedAt = SiMoney.class.getDeclaredField("pausedAt");
    pausedAt.setAccessible(true);
    // pausedAt moves back by seconds * 1000 ms; pause(3600) thus makes the resume see one hour
    // gone.
    pausedAt.setLong(Phone.midlet, pausedAt.getLong(Phone.midlet) - seconds * 1000L);
    MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
  }

  private static void password(String password)
  {
    Phone.select("Password");
    Phone.type("Password", password);
    Phone.command("OK");
  }

  @Test
  public void aLongPauseAsksForThePasswordUntilItIsRightAndAClearedOneIsNotAsked() throws Exception
  {
    password("secret");
    // Ten seconds is not long enough to ask for the password.
    pause(10);
    assertEquals(MainMenu.class, Phone.current().getClass());
    pause(3600);
    assertEquals(LogService.class, Phone.current().getClass());
    Phone.type("Password", "guess");
    Phone.command("OK");
    assertEquals("Wrong password, write it again.", Phone.message());
    Phone.type("Password", "secret");
    Phone.command("OK");
    assertEquals(MainMenu.class, Phone.current().getClass());
    // Saving an empty password clears it, so even an hour's pause goes straight to the main menu.
    password("");
    pause(3600);
    assertEquals(MainMenu.class, Phone.current().getClass());
  }
}
