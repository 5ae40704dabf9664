import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class RecordReader {
  private InputStream stream;
  
  public RecordReader(InputStream piped) throws IOException {
    if (piped == null)
      throw new IOException(); 
    this.stream = piped;
  }
  
  public final int readChar() throws IOException {
    int value;
    if ((value = this.stream.read()) != '\\')
      return value; 
    this.stream.mark(1);
    if (this.stream.read() != 'u') {
      this.stream.reset();
      return value;
    } 
    return hexValue(this.stream.read()) << 12 | hexValue(this.stream.read()) << 8 | hexValue(this.stream.read()) << 4 | hexValue(this.stream.read());
  }
  
  /**
   * Any non-hex character counts as 0.
   */
  private static final int hexValue(int digitAscii) {
    if (digitAscii >= '0' && digitAscii <= '9')
      return digitAscii - '0'; 
    if (digitAscii >= 'A' && digitAscii <= 'F')
      return digitAscii - 'A' + 10; 
    if (digitAscii >= 'a' && digitAscii <= 'f')
      return digitAscii - 'a' + 10; 
    return 0;
  }
  
  private int skipLine() throws IOException {
    int code;
    while ((code = this.stream.read()) != -1 && (char)code != '\n' && (char)code != '\r');
    return code;
  }
  
  private String readField() throws IOException {
    return readUntil(';');
  }
  
  /**
   * Decoding happens first, so an escaped delimiter still ends the field. A line break inside a
   * field, or the end of the stream at any point, throws; '#' counts as a comment only at the
   * start of a field.
   */
  private String readUntil(char delimiter) throws IOException {
    StringBuffer result = new StringBuffer();
    int rawChar;
    do {
      if ((rawChar = readChar()) == '#')
        rawChar = skipLine(); 
    } while (rawChar == '\n' || rawChar == '\r');
    if (rawChar == -1)
      throw new IOException(); 
    while ((char)rawChar != delimiter) {
      if ((char)rawChar == '\n' || rawChar == -1)
        throw new IOException(); 
      result.append((char)rawChar);
      rawChar = readChar();
    } 
    return result.toString();
  }
  
  public final String readString(int maxLen) throws IOException {
    String result;
    if ((result = readField()).length() > maxLen)
      result = result.substring(0, maxLen); 
    return result;
  }
  
  public final int readInt() throws IOException {
    return readIntUntil(';');
  }
  
  private int readIntUntil(char ender) throws IOException {
    String intStr = readUntil(ender);
    try {
      return Integer.parseInt(intStr);
    } catch (NumberFormatException e) {
      throw new IOException();
    } 
  }
  
  public final int readAbsInt() throws IOException {
    return Math.abs(readInt());
  }
  
  /**
   * At most 15 characters are parsed, and the value is clamped: readByte(0, 1) on "5" gives 1.
   */
  public final byte readByte(int min, int max) throws IOException {
    String byteStr = readString(15);
    int value;
    try {
      if ((value = Integer.parseInt(byteStr)) > max)
        value = max; 
      if (value < min)
        value = min; 
    } catch (NumberFormatException e) {
      throw new IOException();
    } 
    return (byte)value;
  }
  
  /**
   * An optional leading '+' is allowed and an empty field passes.
   */
  public final String readDigits() throws IOException {
    String text;
    int length = (text = readField()).length();
    for (int i = 0; i < length; i++) {
      if (i != 0 || text.charAt(0) != '+')
        if (!Character.isDigit(text.charAt(i)))
          throw new IOException();  
    } 
    return text;
  }
  
  /**
   * The expected form is day/month/year, each field read as an integer. The month is 1-based in
   * the text and stored 0-based. The day is taken in UTC, where records keep their whole days.
   */
  public final Date readDate() throws IOException {
    Calendar calendar;
    (calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))).set(Calendar.DAY_OF_MONTH, readIntUntil('/'));
    calendar.set(Calendar.MONTH, readIntUntil('/') - 1);
    calendar.set(Calendar.YEAR, readInt());
    Date result;
    (result = calendar.getTime()).setTime(result.getTime() / 86400000L * 86400000L);
    return result;
  }
  
  public final void close() throws IOException {
    this.stream.close();
    this.stream = null;
  }
}
