import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts SiMoney in headless MicroEmulator and acts on its screens as a user would,
 * through the commands and items the current screen shows.
 */
public final class Phone
{
  public static MIDlet midlet;

  // rms is "memory" or "file"; a file RMS lives under user.home, which the tests point at target/
  // a home of its own for this JVM's files (file RMS, FileConnection roots), emptied first
  public static java.io.File home(String name) throws java.io.IOException
  {
    java.io.File home = new java.io.File("target", name).getAbsoluteFile();
    if (home.exists())
      java.nio.file.Files.walk(home.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    home.mkdirs();
    System.setProperty("user.home", home.getPath());
    return home;
  }

  public static void start(String rms)
  {
    Headless.main(new String[] { "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "--rms", rms, "SiMoney" });
    midlet = MIDletBridge.getCurrentMIDlet();
  }

  // the display changes screens on its own thread: what was asked before this call is done after
  public static final String RATE = "Exchange rate respect 1 unit of default currency";

  // the main menu, once the progress screen has gone
  public static void menu() throws InterruptedException
  {
    for (int i = 0; i < 200 && !(current() instanceof MainMenu); i++) Thread.sleep(50);
    if (!(current() instanceof MainMenu)) throw new AssertionError("main menu expected, " + title() + " shown");
  }

  // each of these starts and ends on the main menu
  public static void currency(String symbol, String rate)
  {
    select("Currency");
    command("New");
    type("Symbol", symbol);
    type(RATE, rate);
    command("OK");
    command("Back");
  }

  public static void category(String name, String type, String amount)
  {
    select("Category");
    command("New");
    type("Name", name);
    choose("Category Type", type);
    type("Amount ", amount);
    command("OK");
    command("Back");
  }

  // an expense main category with one category in it
  public static void mainCategory(String name, String category, String amount)
  {
    select("Category");
    command("Main Category");
    command("New");
    type("Name", name);
    command("OK");
    command("Back");
    command("New");
    type("Name", category);
    type("Amount ", amount);
    pick("Main Category ", name);
    command("OK");
    command("Back");
  }

  // deletes the row that starts with text through the Tools screen
  public static void delete(String text)
  {
    point(text);
    command("Tools");
    command("Delete");
  }

  public static void payee(String name)
  {
    select("Payee");
    command("New");
    type("Name", name);
    command("OK");
    command("Back");
  }

  public static void account(String name, String amount, String currency)
  {
    select("Account");
    command("New");
    type("Name", name);
    type("Initial Amount", amount);
    if (currency != null) pick("Currency  ", currency);
    command("OK");
    command("Back");
  }

  // typing into a picker field opens its list, where the record is selected
  public static void pick(String label, String row)
  {
    type(label, row);
    select(row);
  }

  // a new session in memory with EUR as its default currency, on the main menu
  public static void startInEuro() throws InterruptedException
  {
    start("memory");
    menu();
    currency("EUR", "1");
  }

  public static Displayable current()
  {
    press(() -> { });
    return Display.getDisplay(midlet).getCurrent();
  }

  // runs what a key press runs on the display's thread, after what the display was asked before,
  // and waits for it; what it threw is thrown here
  static void press(final Runnable key)
  {
    final Throwable[] thrown = new Throwable[1];
    final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    Display.getDisplay(midlet).callSerially(() -> {
      try
      {
        key.run();
      }
      catch (Throwable e)
      {
        thrown[0] = e;
      }
      done.countDown();
    });
    try
    {
      if (!done.await(10, java.util.concurrent.TimeUnit.SECONDS)) throw new AssertionError("the display did not answer");
    }
    catch (InterruptedException e)
    {
      throw new AssertionError(e);
    }
    if (thrown[0] instanceof RuntimeException) throw (RuntimeException) thrown[0];
    if (thrown[0] != null) throw (Error) thrown[0];
  }

  public static String title()
  {
    return current().getTitle();
  }

  // waits, up to ten seconds, for a screen with this title: some work runs in threads of its own
  public static Displayable await(String title) throws InterruptedException
  {
    for (int i = 0; i < 200 && !title.equals(current().getTitle()); i++) Thread.sleep(50);
    if (!title.equals(current().getTitle())) throw new AssertionError("screen " + title + " expected, " + current().getTitle() + " shown");
    return current();
  }

  public static void command(String label)
  {
    Displayable screen = current();
    for (Object c : (Vector<?>) call(screen, "getCommands"))
      if (((Command) c).getLabel().equals(label))
      {
        press(() -> ((CommandListener) call(screen, "getCommandListener")).commandAction((Command) c, screen));
        return;
      }
    throw new AssertionError("no command " + label + " on " + screen.getTitle());
  }

  // selects the row that starts with text on the current list
  public static void select(String text)
  {
    List list = (List) current();
    for (int i = 0; i < list.size(); i++)
      if (list.getString(i).startsWith(text))
      {
        final int row = i;
        press(() -> {
          list.setSelectedIndex(row, true);
          ((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
        });
        return;
      }
    throw new AssertionError("no row " + text + " on " + list.getTitle());
  }

  // the command is refused with the Error screen, which is closed again
  public static void refused(String label)
  {
    command(label);
    if (!"Error".equals(title())) throw new AssertionError("Error expected, " + title() + " shown");
    command("Close");
  }

  // moves the list's cursor to the row that starts with text
  public static void point(String text)
  {
    List list = (List) current();
    press(() -> {
      for (int i = 0; i < list.size(); i++)
        if (list.getString(i).startsWith(text)) list.setSelectedIndex(i, true);
    });
  }

  public static void mark(String text)
  {
    point(text);
    command("Mark");
  }

  public static Item item(String label)
  {
    Form form = (Form) current();
    for (int i = 0; i < form.size(); i++)
      if (label.equals(form.get(i).getLabel())) return form.get(i);
    return null;
  }

  // writes into a text field as a user would, the form being told of the change
  public static void type(String label, String text)
  {
    Form form = (Form) current();
    Item field = item(label);
    press(() -> {
      ((TextField) field).setString(text);
      if (form instanceof ItemStateListener) ((ItemStateListener) form).itemStateChanged(field);
    });
  }

  public static void choose(String label, String choice)
  {
    Form form = (Form) current();
    ChoiceGroup group = (ChoiceGroup) item(label);
    press(() -> {
      for (int i = 0; i < group.size(); i++)
        if (group.getString(i).startsWith(choice)) group.setSelectedIndex(i, true);
      if (form instanceof ItemStateListener) ((ItemStateListener) form).itemStateChanged(group);
    });
  }

  // MicroEmulator's date fields give no label back: the form's first one is taken
  public static void date(java.util.Date date)
  {
    Form form = (Form) current();
    DateField field = null;
    for (int i = form.size() - 1; i >= 0; i--)
      if (form.get(i) instanceof DateField) field = (DateField) form.get(i);
    final DateField picked = field;
    press(() -> {
      picked.setDate(date);
      ((ItemStateListener) form).itemStateChanged(picked);
    });
  }

  // the text a chart shows for its selected row
  public static String ticker()
  {
    return current().getTicker().getString();
  }

  public static int barWidth(String row)
  {
    return ((List) current()).getImage(rows().indexOf(row)).getWidth();
  }

  public static String choiceOf(String label)
  {
    ChoiceGroup group = (ChoiceGroup) item(label);
    return group.getString(group.getSelectedIndex());
  }

  // a date as lists show it, days from today
  public static String day(int days)
  {
    java.util.Calendar calendar = java.util.Calendar.getInstance();
    calendar.add(java.util.Calendar.DATE, days);
    return calendar.get(java.util.Calendar.DATE) + "/" + (calendar.get(java.util.Calendar.MONTH) + 1);
  }

  public static String today()
  {
    return day(0);
  }

  public static String text(String label)
  {
    Item item = item(label);
    return item instanceof TextField ? ((TextField) item).getString() : ((StringItem) item).getText();
  }

  public static java.util.List<String> rows()
  {
    List list = (List) current();
    java.util.List<String> rows = new java.util.ArrayList<String>();
    for (int i = 0; i < list.size(); i++) rows.add(list.getString(i));
    return rows;
  }

  // the text a message screen shows
  public static String message()
  {
    Form form = (Form) current();
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < form.size(); i++)
      if (form.get(i) instanceof StringItem) text.append(((StringItem) form.get(i)).getText());
    return text.toString();
  }

  // the screens keep their listener and commands out of reach of the MIDlet API
  private static Object call(Displayable screen, String name)
  {
    try
    {
      Method method = Displayable.class.getDeclaredMethod(name);
      method.setAccessible(true);
      return method.invoke(screen);
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }
}
