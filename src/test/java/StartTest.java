/*
 * Starts the MIDlet on the in-memory RMS and reaches the main menu once for the class, then checks
 * the menu's entries, the alert for Setup or Duplicate with no record selected, and that a pause
 * and resume keep the shown screen. Each test returns to the main menu for the next.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start to the main menu, its entries, and a pause and resume.
 */
public class StartTest
{
  @BeforeClass
  public static void setUp() throws Exception
  {
    Phone.start("memory");
    Phone.menu();
  }

  @Test
  public void theMainMenuHasEightEntriesThatEachOpenTheirScreenAndReturn() throws Exception
  {
    assertEquals(Arrays.asList("Account ", "Category ", "Payee ", "Currency  ", "Synchronize", "Calculator", "Password", "About"), Phone.rows());
    // Each triple is the entry to select, the title it must show and the command that returns;
    // About is left with Close. Synchronize is checked apart, as its screen must be awaited first.
    String[][] entries = { { "Account", "Accounts List ", "Back" }, { "Category", "Category ", "Back" }, { "Payee", "Payee ", "Back" },
      { "Currency", "Currency  ", "Back" }, { "Calculator", "Calculator", "Back" }, { "Password", "Password", "Back" }, { "About", "About", "Close" } };
    for (String[] entry : entries)
    {
      Phone.select(entry[0]);
      assertEquals(entry[1], Phone.title());
      Phone.command(entry[2]);
      assertEquals(MainMenu.class, Phone.current().getClass());
    }
    Phone.select("Synchronize");
    Phone.await("Synchronize");
    Phone.command("Back");
    Phone.command("Help");
    assertEquals("Help", Phone.title());
    Phone.command("Close");
    assertEquals(MainMenu.class, Phone.current().getClass());
  }

  @Test
  public void setupOrDuplicateWithNoAccountSelectedShowsAnAlert()
  {
    Phone.select("Account");
    Phone.command("Setup");
    assertEquals("Select a record first.", Phone.message());
    Phone.command("Close");
    Phone.command("Duplicate");
    assertEquals("Select a record first.", Phone.message());
    Phone.command("Close");
    Phone.command("Back");
  }

  @Test
  public void aResumeAfterAPauseShowsTheLastScreenAgain()
  {
    Phone.select("Payee");
    Phone.current();
    // Pauses and resumes through the emulator's MIDlet access, as a device would.
    MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
    Phone.current();
    try
    {
      MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
    }
    catch (Exception e)
    {
      // startApp declares a checked exception; wrapping it fails the test without a throws clause.
      throw new AssertionError(e);
    }
    assertEquals("Payee ", Phone.title());
    Phone.command("Back");
  }
}
