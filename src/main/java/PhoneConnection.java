/*
 * Finds a serial port and opens a read-write connection to it. startPortScan resets portIndex to
 * -1 and, on a new thread, runs a BackupTask and then a SerialPortScanner. openConnection uses
 * portIndex to look up the URL stored through BusyScope.
 */
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public final class PhoneConnection
{
  public int portIndex;

  public PhoneConnection(Activatable screen)
  {
    BusyScope.attach(screen);
  }

  public final void startPortScan()
  {
    // scanning runs off the UI thread
    new Thread()
    {
      public final void run()
      {
        PhoneConnection.this.portIndex = -1;
        BusyScope.clear();
        new BackupTask().begin(false);
        new SerialPortScanner().begin(true);
      }
    }
    .start();
  }

  public final Connection openConnection()
  {
    // -1 means no port has been chosen, so nothing is opened.
    if (this.portIndex == -1)
      return null;
    Services.getSyncService().setActive(0, "Connecting, plug in the phone now...", (byte) 15);
    try
    {
      // Any failure to open yields null.
      return ((BusyScope.getMessage(this.portIndex) == null) ? null : Connector.open(BusyScope.getMessage(this.portIndex), Connector.READ_WRITE));
    }
    catch (Exception e)
    {
    }
    return null;
  }
}
