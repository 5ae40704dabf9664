/*
 * Tests the Synchronize screen against stores that a StoredData session in its own JVM saved to
 * the file RMS before this JVM starts the MIDlet on the same home. The setup gives the emulator a
 * filesystem root and joins the serial port COM0 to a free loopback TCP port. One test backs up,
 * changes data and restores; one plays the PC terminal over a socket; one holds the port so it
 * cannot be opened. The tests share the stores, so changes such as the Fresh account and GBP stay.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Synchronize: backup and restore through a FileConnection root, and a terminal on the serial
 * port stand-in. The stores were saved by a first session, so their records have ids.
 */
public class SyncTest
{
  private static int port;

  @BeforeClass
  public static void setUp() throws Exception
  {
    // StoredData.run hands this JVM's user.home to the child, so both sessions read and write the
    // same file stores.
    File home = Phone.home("sync-home");
    new File(home, ".microemulator/filesystem/root1").mkdirs();
    // Port 0 lets the system choose a free port; the socket is closed again so the comm Connection
    // can bind it later.
    try (ServerSocket free = new ServerSocket(0))
    {
      port = free.getLocalPort();
    }
    // COM0 is the one serial port listed; the comm Connection reads the port number when it opens.
    System.setProperty("microedition.commports", "COM0");
    System.setProperty("simoney.comm.port", String.valueOf(port));
    // Fills and saves the stores in another JVM, so the records loaded here have ids.
    StoredData.run("data");
    Phone.start("file");
    Phone.menu();
  }

  private static java.util.List<String> connections()
  {
    ChoiceGroup group = (ChoiceGroup) Phone.item("Connections");
    java.util.List<String> names = new java.util.ArrayList<String>();
    for (int i = 0; i < group.size(); i++) names.add(group.getString(i));
    return names;
  }

  private static void sync(String connection) throws Exception
  {
    Phone.choose("Connections", connection);
    Phone.command("OK");
  }

  private static java.util.List<String> rows(String entry)
  {
    Phone.select(entry);
    java.util.List<String> rows = new java.util.ArrayList<String>(Phone.rows());
    // The title is compared too, since the account list shows its total there.
    rows.add(Phone.title());
    Phone.command("Back");
    return rows;
  }

  @Test
  public void aRestoreBringsBackTheDataOfTheLastBackup() throws Exception
  {
    // a telephone and a note that are more than digits, and a bi-annual recurrent transaction
    Phone.select("Account");
    Phone.point("Bank");
    Phone.command("Setup");
    Phone.type("Telephone", "555-1234");
    Phone.command("OK");
    Phone.select("Bank");
    Phone.command("New");
    Phone.type("Amount EUR", "3");
    Phone.choose("Status", "Recurrent Bi-annual");
    Phone.command("OK");
    AccountTest.close();
    Phone.select("Payee");
    Phone.select("Shop");
    Phone.type("Notes", "call back");
    Phone.command("OK");
    Phone.command("Back");
    java.util.List<String> currencies = rows("Currency"), accounts = rows("Account");
    Phone.select("Synchronize");
    Phone.await("Synchronize");
    sync("Backup to file SiMoneyBackup.txt");
    Phone.menu();
    // Added after the backup, so the restore can be seen to drop them.
    Phone.currency("JPY", "3");
    Phone.account("Later", "5", null);
    Phone.select("Synchronize");
    Phone.await("Synchronize");
    // Scans the connections again so the restore file is offered.
    Phone.command("Refresh");
    Phone.await("Synchronize");
    assertEquals(Arrays.asList("Backup to file SiMoneyBackup.txt", "Restore from file SiMoneyRestore.txt", "COM0"), connections());
    sync("Restore from file SiMoneyRestore.txt");
    Phone.menu();
    assertEquals(currencies, rows("Currency"));
    assertEquals(accounts, rows("Account"));
    Phone.select("Account");
    Phone.select("Bank");
    // 90 is the initial 100 less the 10 expense; the recurrent 3 is not in the balance.
    assertEquals("EUR90,00 Bank", Phone.title());
    assertEquals(Arrays.asList(Phone.today() + " (10,00) Shop", Phone.today() + " Recu "), Phone.rows());
    Phone.select(Phone.today() + " Recu");
    assertEquals("Recurrent Bi-annual", Phone.choiceOf("Status"));
    Phone.command("Back");
    Phone.command("Back");
    Phone.point("Bank");
    Phone.command("Setup");
    assertEquals("555-1234", Phone.text("Telephone"));
    AccountTest.close();
    Phone.select("Payee");
    Phone.select("Shop");
    assertEquals("call back", Phone.text("Notes"));
    Phone.command("Back");
    Phone.command("Back");
  }

  @Test
  public void aTerminalListsAddsModifiesAndDeletesRecords() throws Exception
  {
    // an account of this session refers to its currency by the currency's id
    Phone.account("Fresh", "5", null);
    Phone.select("Synchronize");
    Phone.await("Synchronize");
    sync("COM0");
    Socket terminal = null;
    // The port opens on the MIDlet's side after OK, so the terminal retries for up to 100 × 100 ms
    // until it is accepted.
    for (int i = 0; i < 100 && terminal == null; i++)
      try
      {
        terminal = new Socket("localhost", port);
      }
      catch (java.io.IOException e)
      {
        Thread.sleep(100);
      }
    // A read timeout makes a missing reply fail the test instead of blocking it.
    terminal.setSoTimeout(10000);
    BufferedReader in = new BufferedReader(new InputStreamReader(terminal.getInputStream(), "US-ASCII"));
    OutputStream out = terminal.getOutputStream();
    out.write("xL".getBytes());
    String usd = null, chf = null, eur = null;
    // Each currency line starts with its id before the first semicolon; reading stops once all
    // three ids are known.
    for (String line; (line = in.readLine()) != null && (usd == null || chf == null || eur == null);)
    {
      if (line.contains(";USD;")) usd = line.substring(0, line.indexOf(';'));
      if (line.contains(";CHF;")) chf = line.substring(0, line.indexOf(';'));
      if (line.contains(";EUR;")) eur = line.substring(0, line.indexOf(';'));
    }
    // One write adds GBP, changes USD to 25000 and removes CHF by their ids, then asks for help;
    // the replies come in that order.
    out.write(("aGBP;30000;m" + usd + ";USD;25000;d" + chf + ";?").getBytes());
    // GBP goes in at 2 after CHF and EUR, USD stays last at 3
    assertEquals("2;", in.readLine());
    assertEquals("3;", in.readLine());
    assertEquals("true;", in.readLine());
    assertTrue(in.readLine().startsWith("Commands available: "));
    // the fifth store lists the accounts
    out.write("nnnnL".getBytes());
    String fresh = "";
    while (!fresh.contains(";Fresh;")) fresh = in.readLine();
    assertTrue(fresh, fresh.contains(";EUR;" + eur + ";Fresh;"));
    // n ends the accounts' store and each of the three accounts; anything but o ends the session
    out.write("nnnne".getBytes());
    while (in.readLine() != null);
    terminal.close();
    Phone.menu();
    Phone.select("Currency");
    // CHF is gone and GBP added; USD's 25000 shows as 2,5000.
    assertEquals(Arrays.asList("EUR", "GBP", "USD"), Phone.rows());
    Phone.select("USD");
    assertEquals("2,5000", Phone.text(Phone.RATE));
    Phone.command("Back");
    Phone.command("Back");
  }

  @Test
  public void aPortThatCannotBeOpenedShowsAMessage() throws Exception
  {
    // Holding the port on the loopback address makes the MIDlet's open fail, so the sync thread
    // reports it.
    try (ServerSocket taken = new ServerSocket(port, 1, java.net.InetAddress.getLoopbackAddress()))
    {
      Phone.select("Synchronize");
      Phone.await("Synchronize");
      sync("COM0");
      // the message comes from the sync thread, over the form of the same title
      for (int i = 0; i < 100 && !(Phone.current() instanceof MessageForm); i++) Thread.sleep(50);
      assertEquals("The connection could not be opened.", Phone.message());
    }
    Phone.command("Close");
    Phone.menu();
  }
}
