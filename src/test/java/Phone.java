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
  public static void start(String rms)
  {
    Headless.main(new String[] { "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "--rms", rms, "SiMoney" });
    midlet = MIDletBridge.getCurrentMIDlet();
  }

  // the display changes screens on its own thread: what was asked before this call is done after
  public static Displayable current()
  {
    final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    Display.getDisplay(midlet).callSerially(new Runnable()
    {
      public void run()
      {
        done.countDown();
      }
    });
    try
    {
      done.await(10, java.util.concurrent.TimeUnit.SECONDS);
    }
    catch (InterruptedException e)
    {
      throw new AssertionError(e);
    }
    return Display.getDisplay(midlet).getCurrent();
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
        ((CommandListener) call(screen, "getCommandListener")).commandAction((Command) c, screen);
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
        list.setSelectedIndex(i, true);
        ((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
        return;
      }
    throw new AssertionError("no row " + text + " on " + list.getTitle());
  }

  public static void mark(String text)
  {
    List list = (List) current();
    for (int i = 0; i < list.size(); i++)
      if (list.getString(i).startsWith(text)) list.setSelectedIndex(i, true);
    command("Mark");
  }

  public static Item item(String label)
  {
    Form form = (Form) current();
    for (int i = 0; i < form.size(); i++)
      if (label.equals(form.get(i).getLabel())) return form.get(i);
    throw new AssertionError("no item " + label + " on " + form.getTitle());
  }

  // writes into a text field as a user would, the form being told of the change
  public static void type(String label, String text)
  {
    Form form = (Form) current();
    Item field = item(label);
    ((TextField) field).setString(text);
    ((ItemStateListener) form).itemStateChanged(field);
  }

  public static void choose(String label, String choice)
  {
    Form form = (Form) current();
    ChoiceGroup group = (ChoiceGroup) item(label);
    for (int i = 0; i < group.size(); i++)
      if (group.getString(i).startsWith(choice)) group.setSelectedIndex(i, true);
    ((ItemStateListener) form).itemStateChanged(group);
  }

  public static void date(String label, java.util.Date date)
  {
    DateField field = (DateField) item(label);
    field.setDate(date);
    ((ItemStateListener) current()).itemStateChanged(field);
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
