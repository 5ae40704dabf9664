/*
 * Lets the user pick a connection and start a synchronization. On first display, setActive with
 * action 0 builds the form and has a PhoneConnection scan for connections; that scan calls back
 * with action 11 to add each connection name at its index. Refresh clears the list and scans
 * again. OK records the selected index on the same PhoneConnection and runs the store's sync with
 * it on a new thread.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SynchronizeForm extends Form implements Activatable, CommandListener {
  private Activatable listener;
  
  private DataStore connectionManager;
  
  private ChoiceGroup connectionGroup;
  
  private MessageForm helpForm;
  
  private PhoneConnection syncTask;
  
  public SynchronizeForm(Activatable prev, DataStore dstore) {
    super("Synchronize");
    this.listener = prev;
    this.connectionManager = dstore;
  }
  
  /**
   * An empty form means first use, so the items and commands are built and the scan started; later
   * calls only show the form again.
   */
  private void setupForm() {
    if (size() == 0) {
      // exactly one connection can be selected
      this.connectionGroup = new ChoiceGroup("Connections", Choice.EXCLUSIVE);
      append("In order to synchronize select a connection and push OK.");
      append(this.connectionGroup);
      addCommand(Commands.okCommand);
      addCommand(Commands.backCommand);
      addCommand(Commands.helpCommand);
      addCommand(Commands.refreshCommand);
      setCommandListener(this);
      this.syncTask = new PhoneConnection(this);
      this.syncTask.startPortScan();
    } else {
      DataForm.getDisplay().setCurrent(this);
    } 
  }
  
  /**
   * Action 0 first reports a search with a step count of 3 to the sync service; action 11 expects
   * the name as a String.
   */
  public final void setActive(int index, Object state, byte action) {
    switch (action) {
      case 0:
        Services.getSyncService().setActive(0, this, (byte)0);
        Services.getSyncService().setActive(0, "Looking for available connections.", (byte)15);
        Services.getSyncService().setActive(3, null, (byte)16);
        setupForm();
        break;
      case 11:
        this.connectionGroup.insert(index, (String)state, null);
        break;
    } 
  }
  
  public final void commandAction(Command command, Displayable displayable) {
    if (command == Commands.backCommand) {
      this.listener.setActive(0, null, (byte)0);
      return;
    } 
    if (command == Commands.helpCommand) {
      if (this.helpForm == null)
        this.helpForm = new MessageForm(this, "Help", "Synchronization form. The first time this form is opened SiMoney looks for serial, USB, infrared, Bluetooth connections and file system. All connections found are showed, to look again select CONNECTIONS. Select the required one and push OK, you will be asked to connect the phone to the PC after a saving session, then start a terminal program on PC using standard settings."); 
      this.helpForm.setActive(0, null, (byte)0);
      return;
    } 
    if (command == Commands.refreshCommand) {
      Services.getSyncService().setActive(0, this, (byte)0);
      Services.getSyncService().setActive(0, "Looking for available connections.", (byte)15);
      Services.getSyncService().setActive(3, null, (byte)16);
      this.connectionGroup.deleteAll();
      this.syncTask.startPortScan();
      return;
    } 
    // Any command other than back, help and refresh is taken as OK; with an empty list the
    // selected index is -1.
    Services.getSyncService().setActive(0, this.listener, (byte)0);
    this.syncTask.portIndex = this.connectionGroup.getSelectedIndex();
    (new Thread() {
        public final void run() {
          connectionManager.startSync(syncTask);
        }
      }).start();
  }
}
