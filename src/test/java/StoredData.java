/**
 * Test helper run in a JVM of its own: a first session that enters data through the MIDlet, sets
 * the password given as argument, if any, and leaves with Back, which saves every store.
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
    if (args.length > 0)
    {
      Phone.select("Password");
      Phone.type("Password", args[0]);
      Phone.command("OK");
    }
    Phone.command("Back");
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
