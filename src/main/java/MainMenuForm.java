import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

/**
 * The progress screen. Event 0 sets the screen to show when the work is done, 15 shows a message,
 * 16 shows this screen with a new count of steps, 17 counts one step and 18 shows the screen set
 * by 0.
 */
public final class MainMenuForm extends Form implements Activatable
{
  private StringItem message = new StringItem(null, "");
  private Gauge gauge = new Gauge(null, false, 1, 0);
  private Displayable next;

  public MainMenuForm()
  {
    super("SiMoney");
    append(message);
    append(gauge);
  }

  public final void setActive(int steps, Object data, byte event)
  {
    switch (event)
    {
      case 0:
        if (data != null) next = (Displayable) data;
        break;
      case 15:
        message.setText(Commands.toText(data));
        break;
      case 16:
        gauge.setMaxValue(Math.max(steps, 1));
        gauge.setValue(0);
        show(this);
        break;
      case 17:
        if (gauge.getValue() < gauge.getMaxValue()) gauge.setValue(gauge.getValue() + 1);
        break;
      case 18:
        show(next);
        break;
    }
  }

  // the display is known once the main menu has been built
  private static void show(Displayable screen)
  {
    Display display = DataForm.getDisplay();
    if (display != null && screen != null) display.setCurrent(screen);
  }
}
