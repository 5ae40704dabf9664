/*
 * Runs the application lifecycle. The constructor shows a main menu form, which also serves as the
 * sync service. The first startApp creates the data store and the MainMenu controller. Each later
 * startApp tells the controller how many seconds the app was paused and which screen was showing,
 * with action 21. pauseApp records that screen, notifies the sync service and closes the store.
 * destroyApp notifies the sync service and saves the store.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class SiMoney extends MIDlet implements Activatable
{
  private MainMenu controller;
  private DataStore store;
  private Display display;
  private Displayable lastScreen;
  private long pausedAt;

  public SiMoney()
  {
    display = Display.getDisplay(this);
    MainMenuForm menu = new MainMenuForm();
    Services.setSyncService(menu);
    RecordDatabase.navigate(-1);
    display.setCurrent(menu);
    Commands.init();
  }

  public void startApp()
  {
    // pauseApp closes the store but leaves the reference set, so every start after the first takes
    // the resume branch.
    if(store == null) 										// first start
    {
      store = new DataStore();
      controller = new MainMenu(display, this, store);
    }
    else
    {
      // Whole seconds, truncated: a pause of 90500 ms gives a delay of 90.
      int delay = (int)((System.currentTimeMillis() - pausedAt) / 1000);    // calculate time elapsed since app is paused
      controller.setActive(delay, lastScreen, (byte) 21);		// delay and the last screen before pause
    }
  }

  public void pauseApp()
  {
    lastScreen = display.getCurrent();										// get the last displayed item

    if(store != null)
    {
      Services.getSyncService().setActive(0, lastScreen, (byte) 0);
      store.close();
    }

    // While the log service is showing, pausedAt keeps its earlier value, so the next resume
    // measures from that earlier pause, or from 0 if none was recorded.
    if(lastScreen != Services.getLogService()) pausedAt = System.currentTimeMillis();       // save the time of stop usually
  }

  public void destroyApp(boolean unconditional)
  {
    Services.getSyncService().setActive(0, controller, (byte) 0);
    store.save(this);
  }

  public void setActive(int delay, Object caller, byte action)
  {
    switch(action)
    {
      // Action 1 saves the store, and any other action is ignored.
      case 1: store.save(this); break;
    }
  }
}
