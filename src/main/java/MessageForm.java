/*
 * A simple message screen with a title, text and an optional centred PNG image, which returns to a
 * previous screen when closed. The image and text are appended on the first setActive and then
 * cleared, so later activations do not add them again. Event codes on setActive can replace the
 * return target or the command listener.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public final class MessageForm extends Form implements Activatable, CommandListener
{
  private Activatable previous;
  private String pendingText, imageName;

  public MessageForm(Activatable previous, String title, String msg)
 {
  this(previous, title, msg, null);
 }
 
  public MessageForm(Activatable previous, String title, String msg, String img)
 {
  super(title);
  this.previous = previous;
  imageName = img;
  pendingText = msg;
  addCommand(Commands.closeCommand);
  setCommandListener(this);
 }

  public void setActive(int type, Object param, byte event)
 {
  // Event 0 with another screen as parameter makes that screen the return target.
  if(event == 0 && param != null && param != this)previous = (Activatable) param;
  // Event 24 hands command handling to the caller, as ClearDataForm does for its confirmation.
  if(event == 24 && param != null) setCommandListener((CommandListener) param);
  // The image loads from the jar root as "/name.png". A failed load leaves imageName set, so the
  // next activation tries again.
  if(imageName != null) try
  {
    append(Image.createImage("/" + imageName + ".png"));
    Item lastItem = get(size() - 1);
    lastItem.setLabel(imageName);
    lastItem.setLayout(Item.LAYOUT_CENTER);
    imageName = null;
  }
  catch(IOException e) {}
  if(pendingText != null)
  {
    append(pendingText);
    pendingText = null;
  }
  DataForm.getDisplay().setCurrent(this);
 }
 
  public void commandAction(Command c, Displayable d)
 {
    // Any command, including Close, reactivates the previous screen with event 0.
    previous.setActive(0 , null, (byte) 0);
 }
}
