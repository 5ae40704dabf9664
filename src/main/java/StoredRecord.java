/*
 * A RecordRef whose target is a BudgetRecordList, to which each binary and text read or write is
 * delegated after a cast. The constructor taking a currency and id builds a new list; if that
 * throws RecordStoreException, the exception is swallowed and setRecord is never called. copyFrom
 * points this reference at the same target object as other, and getStore returns null.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class StoredRecord extends RecordRef
{
  public StoredRecord()
  {
  }

  public StoredRecord(Currency currency, int id)
  {
    try
    {
      setRecord(new BudgetRecordList(currency, id));
    }
    catch (RecordStoreException e)
    {
    }
  }

  public final void readState(DataInputStream stream)
    throws IOException
  {
    ((BudgetRecordList)getRecord()).readFrom(stream);
  }

  public final void writeState(DataOutputStream stream)
    throws IOException
  {
    ((BudgetRecordList)getRecord()).writeTo(stream);
  }

  public final void readFromText(RecordReader reader)
    throws IOException
  {
    ((BudgetRecordList)getRecord()).loadFrom(reader);
  }

  public final void writeText(TextWriter writer, boolean flag)
    throws IOException
  {
    ((BudgetRecordList)getRecord()).saveTo(writer, flag);
  }

  public final void copyFrom(RecordRef other)
  {
    setRecord(other.getRecord());
  }

  public final RecordDatabase getStore()
  {
    return null;
  }
}
