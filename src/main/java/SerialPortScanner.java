/**
 * For each port in the platform's comm port list, pushes a comm URL at 115200 baud with hardware
 * flow control, together with the port name.
 */
public final class SerialPortScanner extends BusyScope
{
  // registers one serial connection per port listed in microedition.commports
  public final void execute()
  {
    int i;
    String str = System.getProperty("microedition.commports");
    if (str == null)
    {
      end();
      return;
    }
    // Each comma splits off one port, and the remainder is pushed last, so "COM0,COM1" yields two
    // entries.
    for (i = str.indexOf(','); i > 0; i = str.indexOf(','))
    {
      push(new StringBuffer().append("comm:").append(str.substring(0, i)).append(";baudrate=115200;autocts=on;autorts=on").toString(), str.substring(0, i));
      str = str.substring(i + 1);
    }
    push(new StringBuffer().append("comm:").append(str).append(";baudrate=115200;autocts=on;autorts=on").toString(), str);
    end();
  }
}
