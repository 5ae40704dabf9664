/*
 * Records one amount against a Transaction3 held through a StoreRecordRef. Only the magnitude is
 * stored, and the sign comes from the transaction's kind. Entries compare by their transactions'
 * names. Both serialized forms write the base fields, then the reference, then the amount.
 * toString shows the signed amount, with no currency prefix, followed by the transaction.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Entry extends NamedRecord
{
  private StoreRecordRef reference = new StoreRecordRef();
  public int amount;

  public Entry()
  {
  }

  public NamedRecord createIn(RecordDatabase database)
    throws IOException
  {
    return new Entry();
  }

  public Entry(String name, Transaction3 transaction, int amount)
  {
    // The sign is dropped here, so -500 is stored as 500.
    amount = Math.abs(amount);
    super.setName(name);
    this.amount = amount;
    this.reference.setRecord(transaction);
  }

  public NamedRecord createFor(RecordDatabase database, int index)
  {
    return null;
  }

  public int compareByName(NamedRecord other)
  {
    // Both entries are compared through their transactions, and other must be an Entry for the
    // cast to succeed.
    return getReference().compareByName(((Entry)other).getReference());
  }

  public final Transaction3 getReference()
  {
    return this.reference.getCurrent();
  }

  public void copyFrom(NamedRecord other)
  {
    super.copyFrom(other);
    Entry entry = (Entry)other;
    this.amount = entry.amount;
    this.reference.copyFrom(entry.reference);
  }

  public void update()
  {
  }

  public void reset()
  {
  }

  public final int getSignedAmount()
  {
    // Kind 1 gives a positive amount, while kind 0, kind 2 and any other kind give a negative one.
    // So an amount of 500 on a kind 0 transaction yields -500.
    switch (this.reference.getCurrent().getKind())
    {
    case 1:
      return this.amount;
    case 0:
      return -this.amount;
    case 2:
    }
    return -this.amount;
  }

  public final String toString()
  {
    return Currency.formatInCurrency(getSignedAmount(), null).append(' ').append(this.reference.getCurrent()).toString();
  }

  public void readFrom(DataInputStream stream)
    throws IOException
  {
    super.readFrom(stream);
    this.reference.readState(stream);
    this.amount = stream.readInt();
  }

  public void writeTo(DataOutputStream stream)
    throws IOException
  {
    super.writeTo(stream);
    this.reference.writeState(stream);
    stream.writeInt(this.amount);
  }

  public void loadFrom(RecordReader reader)
    throws IOException
  {
    super.loadFrom(reader);
    this.reference.readFromText(reader);
    this.amount = reader.readAbsInt();
  }

  public void saveTo(TextWriter writer, boolean flag)
    throws IOException
  {
    super.saveTo(writer, flag);
    this.reference.writeText(writer, flag);
    writer.writeInt(this.amount);
  }
}
