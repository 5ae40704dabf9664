/**
 * Describes one item of a DataForm: how it is edited (type), its value and the extra data its type
 * needs (decimals and currency of an amount, the store and list of a record picker).
 */
public final class Field
{
  public byte type;
  public Object value;
  public Object[] extras;

  public Field(byte type)
  {
    this(type, null, null);
  }

  public Field(byte type, Object[] extras)
  {
    this(type, extras, null);
  }

  public Field(byte type, Object[] extras, Object value)
  {
    this.type = type;
    this.extras = extras;
    this.value = value;
  }
}
