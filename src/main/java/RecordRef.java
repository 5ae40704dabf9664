import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>Implements non-pointer reference to record in database.
 * It encapsulates details relating with the identification
 * of records inside a referencing entity and caching of the 
 * referenced record.</p>
 */
public abstract class RecordRef
{
  /** Referenced record. */
  private NamedRecord record = null;
  /** Identification of the referenced record in the referencing entity. */
  private int recordId = -1;

  /** 
   * <p>Reads the reference from a DataInputStream made of a
   * coherent read/write method set.</p>
   *
   * @param input data input stream.
   * @throws IOException input/output error.
   */
  public void readState
    (
    final DataInputStream input
    )
  throws IOException
  {
    // Dropping the cached record makes the next getRecord look the record up by the new id.
    recordId = input.readInt();
    this.record = null;
  } // readState

  /** 
   * <p>Writes the reference to a DataOutputStream made of a
   * coherent read/write method set.</p>
   *
   * @param output data output stream.
   * @throws IOException input/output error.
   */
  public void writeState
    (
    final DataOutputStream output
    )
  throws IOException
  {
    // A cached record's own id takes precedence, because setRecord with a non-null record leaves
    // recordId unchanged.
    if (this.record == null)
    {
      output.writeInt(recordId);
    } else output.writeInt(this.record.index);
  } // writeState

  /** 
   * <p>Reads ASCII text from a Reader.</p>
   *
   * @param reader input reader.
   * @throws IOException input/output error.
   */
  public void readFromText(RecordReader reader) throws IOException
  {
    String value = reader.readString(20);
    try 
    { 
      // Numeric text is taken as an id; any other text is treated as a name.
      recordId = Integer.parseInt(value); 
      this.record = null;
    }
    catch (NumberFormatException e)
    {
      // The trailing space matches the text writeText emits for an undefined reference.
      if (value.equals("Not Defined "))
      {
        this.setRecord(null);
      } else
      this.setRecord(this.getStore().findByPrefix(value));
    } // catch
  } // readFromText

  /**
   * <p>Generates a human-displayable text of the record reference.</p>
   * 
   * @param output output writer. 
   * @param compactForm if true, generate a short form, if false a full form. 
   * @throws IOException input/output error.
   */
  public void writeText
    (
    TextWriter output,
    final boolean compactForm
    ) 
  throws IOException
  {
    if (compactForm)
    {
      // The compact form holds only the name, which readFromText resolves through findByPrefix.
      output.writeField((this.record == null ? "Not Defined " : this.record.name));
    } else
    {
      if (this.record == null)
      {
        output.writeObject(this.getStore());
        output.writeField("Not Defined ");
        output.writeInt(recordId);
      } else
      {
        output.writeObject(this.getStore());
        output.writeField(this.record.name);
        output.writeInt(this.record.index); 
      } // if
    } // if
  } // writeText

  /**
   * <p>Gets the database of the record.</p>
   * @return the store.
   */
  public abstract RecordDatabase getStore();

  /**
   * <p>Gets the referenced record.</p>
   * <p>First looks in the cache and if the record is not cached, it
   * looks in the global database and then returns and caches the 
   * record.</p>
   * 
   * @return the record.
   */
  public final NamedRecord getRecord()
  {
    // The lookup result is cached only when it is non-null, so a missing record is looked up again
    // on every call.
    if (this.record == null)
    this.record = this.getStore().findById(recordId);
    return this.record;
  } // getRecord

  /**
   * <p>Sets the referenced record.</p>
   * <p>It also caches the record.</p>
   */
  public final void setRecord(NamedRecord record)
  {
    this.record = record;
    // Clearing the record resets the id to -1; a non-null record keeps the old recordId.
    if (record == null) recordId = -1;
  } // setRecord

  /**
   * <p>Copies the reference from another instance.</p>
   * 
   * @param source source instance.
   */
  public void copyFrom(RecordRef source)
  {
    this.recordId = source.recordId;
    // The cached record object is shared with the source, not looked up again.
    this.record = source.record;
  } // copyFrom
} // RecordRef
