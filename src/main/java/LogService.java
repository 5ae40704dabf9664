import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The password screen. Event 0 sets the password, or clears it when left empty; event 21 asks for
 * it at start and on a resume after a pause longer than TIMEOUT seconds. The password lives in a
 * record store of its own.
 */
public final class LogService extends Form implements Activatable, CommandListener
{
  private static final int TIMEOUT = 60;
  private static final String STORE = "Password";
  private static int size;
  private Activatable menu;
  private TextField passwordField = new TextField("Password", "", 20, TextField.PASSWORD);
  private StringItem message = new StringItem(null, "");
  private String password = "";
  private boolean asking;
  private Displayable next;
  private ExpiryAlarm alarm;

  public LogService(Activatable menu)
  {
    super("Password");
    this.menu = menu;
    append(passwordField);
    append(message);
    addCommand(Commands.okCommand);
    setCommandListener(this);
    try
    {
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      if (store.getNumRecords() > 0) password = new String(store.getRecord(1), "UTF-8");
      size = store.getSize();
      store.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  public static int getSize()
  {
    return size;
  }

  public final void setActive(int delay, Object screen, byte event)
  {
    switch (event)
    {
      case 0:
        // a screen shown over the asking one comes back to it still asking
        if (asking) show("Write the password.");
        else
        {
          addCommand(Commands.back);
          show("Write the new password, or leave it empty to have none.");
        }
        break;
      case 21:
        // a pause that began while this screen asked keeps the screen to return to
        if (screen != this)
        {
          next = (Displayable) screen;
          alarm = new ExpiryAlarm();
        }
        if (password.length() == 0 || (screen != null && screen != this && delay <= TIMEOUT)) enter();
        else
        {
          asking = true;
          removeCommand(Commands.back);
          show("Write the password.");
        }
        break;
    }
  }

  private void show(String text)
  {
    passwordField.setString("");
    message.setText(text);
    DataForm.getDisplay().setCurrent(this);
  }

  // the user is in: the screen to come back to is shown, then the alarm shows what expired over it
  private void enter()
  {
    asking = false;
    final ExpiryAlarm shown = alarm;
    if (next == null) Services.getSyncService().setActive(0, null, (byte) 18);
    else DataForm.getDisplay().setCurrent(next);
    DataForm.getDisplay().callSerially(new Runnable()
    {
      public void run()
      {
        shown.requestStop();
      }
    });
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == Commands.back) menu.setActive(0, null, (byte) 0);
    else if (asking)
    {
      if (passwordField.getString().equals(password)) enter();
      else show("Wrong password, write it again.");
    }
    else
    {
      password = passwordField.getString();
      try
      {
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        byte[] data = password.getBytes("UTF-8");
        if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
        else store.setRecord(1, data, 0, data.length);
        size = store.getSize();
        store.closeRecordStore();
      }
      catch (Exception e)
      {
      }
      menu.setActive(0, null, (byte) 0);
    }
  }
}
