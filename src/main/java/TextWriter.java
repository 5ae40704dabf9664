/*
 * Writes text records to an OutputStream as semicolon-terminated fields, one byte per ASCII
 * character, with lines ending in CR LF. After close, out is null, so any further write throws
 * NullPointerException.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public final class TextWriter
{
  private OutputStream out;

  public TextWriter(OutputStream stream)
    throws IOException
  {
    if (stream == null)
      throw new IOException();
    this.out = stream;
  }

  // non-ASCII characters are written as \\uXXXX escapes
  private void writeChar(char c)
    throws IOException
  {
    if (c < 128)
    {
      this.out.write(c);
    }
    else
    {
      this.out.write('\\');
      this.out.write('u');
      // Each shift brings the next four bits down and hexDigit keeps only those. So 0xE9 is
      // written as the six characters backslash, u, 0, 0, E, 9.
      this.out.write(hexDigit(c >> 12));
      this.out.write(hexDigit(c >> 8));
      this.out.write(hexDigit(c >> 4));
      this.out.write(hexDigit(c));
    }
  }

  private static final char hexDigit(int value)
  {
    value &= 15;
    if (value < 10)
      return (char)('0' + value);
    return (char)('A' + value - 10);
  }

  private void writeRaw(String text)
    throws IOException
  {
    int i = text.length();
    for (int j = 0; j < i; ++j)
      writeChar(text.charAt(j));
  }

  public final void writeField(String text)
    throws IOException
  {
    writeRaw(text);
    writeChar(';');
  }

  private void writeBuffer(StringBuffer buffer)
    throws IOException
  {
    writeField(buffer.toString());
  }

  public final void writeDate(Date date)
    throws IOException
  {
    Calendar calendar;
    (calendar = Calendar.getInstance()).setTime(date);
    // Calendar months start at zero, hence the +1. The parts are unpadded, so day 5 of the third
    // month starts "5/3/".
    writeBuffer(new StringBuffer().append(calendar.get(Calendar.DAY_OF_MONTH)).append('/').append(calendar.get(Calendar.MONTH) + 1).append('/').append(calendar.get(Calendar.YEAR)));
  }

  public final void writeInt(int value)
    throws IOException
  {
    writeField(String.valueOf(value));
  }

  public final void writeBoolean(boolean value)
    throws IOException
  {
    writeField(String.valueOf(value));
  }

  public final void writeObject(Object value)
    throws IOException
  {
    writeField(String.valueOf(value));
  }

  public final void writeLine(String text)
    throws IOException
  {
    writeField(text);
    // The line break comes after the field's semicolon.
    writeRaw("\r\n");
  }

  public final void writeIntLine(int value)
    throws IOException
  {
    writeInt(value);
    writeRaw("\r\n");
  }

  public final void newLine()
    throws IOException
  {
    writeRaw("\r\n");
  }

  public final void close()
    throws IOException
  {
    this.out.close();
    this.out = null;
  }
}
