/**
 * Test helper run in a JVM of its own: a session on the file RMS, named by the first argument.
 * "data" enters data through the MIDlet and sets the password given next, if any; "alarm" enters
 * an Alarmed transaction dated yesterday; both leave with Back, which saves every store. "payee"
 * and "account" add one record and end the JVM without Back, as a closed emulator window does.
 */
public final class StoredData
{
  public static void main(String[] args) throws Exception
  {
    try
    {
      enter(args);
    }
    catch (Throwable e)
    {
      // the emulator's threads would keep a failed session alive
      e.printStackTrace();
      System.exit(1);
    }
    System.exit(0);
  }

  private static void enter(String[] args) throws Exception
  {
    Phone.start("file");
    Phone.menu();
    if (args[0].equals("payee")) Phone.payee("Cash");
    else if (args[0].equals("account")) Phone.account("Later", "5", null);
    else
    {
      if (args[0].equals("alarm")) alarm();
      else data(args);
      Phone.command("Back");
    }
  }

  private static void alarm()
  {
    Phone.currency("EUR", "1");
    Phone.account("Bills", "0", null);
    AccountTest.open("Bills");
    Phone.command("New");
    Phone.date(new java.util.Date(System.currentTimeMillis() - 86400000L));
    Phone.type("Amount EUR", "4");
    Phone.choose("Status", "Alarmed");
    Phone.command("OK");
    AccountTest.close();
  }

  private static void data(String[] args)
  {
    Phone.currency("EUR", "1");
    Phone.currency("USD", "2");
    Phone.currency("CHF", "1");
    Phone.payee("Shop");
    Phone.mainCategory("Living", "Food", "100");
    Phone.category("Wage", "Income", "50");
    Phone.account("Bank", "100", null);
    Phone.account("Dollars", "40", "USD");
    AccountTest.open("Bank");
    Phone.command("New");
    Phone.pick("Payee ", "Shop");
    Phone.type("Amount EUR", "10");
    Phone.pick("Category ", "Livi-Food");
    Phone.command("OK");
    AccountTest.close();
    // a void split of one cent in one line: as many lines as cents
    AccountTest.open("Dollars");
    Phone.command("New");
    Phone.type("Amount USD", "0,01");
    Phone.choose("Status", "Void");
    Phone.choose("Options", "Split");
    Phone.type("Category ", "x");
    Phone.command("New");
    Phone.pick("Category ", "Livi-Food");
    Phone.command("OK");
    Phone.command("Back");
    Phone.command("OK");
    AccountTest.close();
    if (args.length > 1)
    {
      Phone.select("Password");
      Phone.type("Password", args[1]);
      Phone.command("OK");
    }
  }

  // runs main in a new JVM on the same classpath and user.home
  public static void run(String... args) throws Exception
  {
    java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
      System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
      "-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"), "StoredData"));
    command.addAll(java.util.Arrays.asList(args));
    Process process = new ProcessBuilder(command).inheritIO().start();
    if (process.waitFor() != 0) throw new AssertionError("the first session failed");
  }
}
