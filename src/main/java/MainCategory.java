import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A main category: a set of categories sharing one type, 0 expense or 1 income. It adds up the
 * previewed amounts of its categories and the amounts spent by their transactions.
 */
public final class MainCategory extends NamedRecord
{
  public String memo = "";
  public byte type;
  public int previewed, spent, transactions;

  public MainCategory()
  {
  }

  public MainCategory(String name, String memo, int type)
  {
    setName(name);
    this.memo = memo;
    this.type = (byte) type;
  }

  // from its categories' previewed amounts; their count is not kept
  public final void addCounts(int amount, int count)
  {
    previewed += amount;
  }

  // from the transactions charged on its categories
  public final void adjustCounts(int amount, int count)
  {
    spent += amount;
    transactions += count;
  }

  public final void copyFrom(NamedRecord other)
  {
    super.copyFrom(other);
    memo = ((MainCategory) other).memo;
    type = ((MainCategory) other).type;
  }

  public final void readFrom(DataInputStream in) throws IOException
  {
    super.readFrom(in);
    memo = in.readUTF();
    type = in.readByte();
  }

  public final void writeTo(DataOutputStream out) throws IOException
  {
    super.writeTo(out);
    out.writeUTF(memo);
    out.writeByte(type);
  }

  public final void loadFrom(RecordReader in) throws IOException
  {
    super.loadFrom(in);
    memo = in.readString(20);
    type = in.readByte(0, 1);
  }

  public final void saveTo(TextWriter out, boolean preview) throws IOException
  {
    super.saveTo(out, preview);
    out.writeField(memo);
    out.writeInt(type);
  }

  public final NamedRecord createIn(RecordDatabase store) throws IOException
  {
    return new MainCategory();
  }

  public final NamedRecord createFor(RecordDatabase store, int index)
  {
    return null;
  }

  public final void update()
  {
  }

  public final void reset()
  {
  }
}
