import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Transaction3 extends NamedRecord {
  /**
   * Links this transaction to its payee; copying, reading, writing and text export all go through
   * it.
   */
  private AppState payeeRef = new AppState();
  public String description = "";
  private byte sign;
  public int amount;
  public int count;
  public int total;
  
  public Transaction3() {}
  
  public Transaction3(MainCategory payee, String payeeName, int amount, String description, int typeIndex) {
    this.payeeRef.setRecord(payee);
    setName(payeeName);
    this.amount = Math.abs(amount);
    this.description = description;
    this.sign = (byte)(typeIndex & 0x1);
  }
  
  public final void copyFrom(NamedRecord other) {
    super.copyFrom(other);
    Transaction3 source = (Transaction3)other;
    this.amount = source.amount;
    this.description = source.description;
    this.payeeRef.copyFrom(source.payeeRef);
    this.sign = source.sign;
  }
  
  /**
   * The payee's kind wins when a payee is linked; the stored sign is used only without one.
   */
  public final int getKind() {
    MainCategory payee;
    if ((payee = this.payeeRef.getCurrent()) != null)
      return payee.type; 
    return this.sign;
  }
  
  /**
   * Takes this transaction's effect back out of the payee and the shared store balance. It must
   * run while the old amount is still in place.
   */
  public final void update() {
    MainCategory payee = this.payeeRef.getCurrent();
    int signedAmount = -getSignedAmount();
    if (payee != null)
      payee.addCounts(signedAmount, -1); 
    StoreRecordRef.getSharedStore().addAmount(getSignedAmount(), -1);
  }
  
  /**
   * Applies this transaction's effect to the payee and the shared store balance; the opposite of
   * update().
   */
  public final void reset() {
    MainCategory payee = this.payeeRef.getCurrent();
    int signedAmount = getSignedAmount();
    if (payee != null)
      payee.addCounts(signedAmount, 1); 
    StoreRecordRef.getSharedStore().addAmount(signedAmount, 1);
  }
  
  public final void readFrom(DataInputStream in) throws IOException {
    super.readFrom(in);
    this.payeeRef.readState(in);
    this.amount = in.readInt();
    if (this.amount < 0) {
      this.sign = 0;
      this.amount = -this.amount; 
    } else {
      // writeTo stores an unlinked income (sign 1) as a positive amount
      this.sign = 1;
    } 
    this.description = in.readUTF();
  }
  
  public final void writeTo(DataOutputStream out) throws IOException {
    super.writeTo(out);
    this.payeeRef.writeState(out);
    // Only an unlinked transaction with sign 0 is written with a negative amount; every other case
    // writes it as stored.
    if (this.payeeRef.getRecord() == null && this.sign == 0) {
      out.writeInt(-this.amount);
    } else {
      out.writeInt(this.amount);
    } 
    out.writeUTF(this.description);
  }
  
  public final void saveTo(TextWriter out, boolean ignored) throws IOException {
    super.saveTo(out, ignored);
    out.writeInt(getKind());
    out.writeInt(getSignedAmount());
    out.writeField(this.description);
    this.payeeRef.writeText(out, ignored);
  }
  
  public final void loadFrom(RecordReader in) throws IOException {
    super.loadFrom(in);
    // Sign values in the text are clamped to 0 or 1.
    this.sign = in.readByte(0, 1);
    // Any minus sign in the text is dropped, so amount stays non-negative.
    this.amount = in.readAbsInt();
    this.description = in.readString(20);
    this.payeeRef.readFromText(in);
  }
  
  public final NamedRecord createIn(RecordDatabase list) throws IOException {
    return new Transaction3();
  }
  
  /**
   * Transactions with a payee sort before those without. Those with a payee sort by payee, and
   * only then by their own name.
   */
  public final int compareByName(NamedRecord other) {
    Transaction3 otherTransfer = (Transaction3)other;
    MainCategory otherPayee = otherTransfer.getPayee();
    MainCategory myPayee;
    if ((myPayee = getPayee()) != null) {
      if (otherPayee != null) {
        if (myPayee.compareByName(otherPayee) < 0)
          return -1; 
        if (otherPayee == myPayee)
          return super.compareByName(other); 
        return 1;
      } 
      return -1;
    } 
    if (otherPayee != null)
      return 1; 
    return super.compareByName(other);
  }
  
  /**
   * Kind 0 counts as outgoing: amount 500 gives -500, any other kind gives +500.
   */
  public final int getSignedAmount() {
    if (getKind() == 0)
      return -this.amount; 
    return this.amount;
  }
  
  /**
   * The old effect is removed before the amount changes and the new one applied after. This keeps
   * payee counts and the shared balance consistent.
   */
  public final void setAmount(int value) {
    update();
    this.amount = Math.abs(value);
    reset();
    this.modified = true;
  }
  
  public final MainCategory getPayee() {
    return this.payeeRef.getCurrent();
  }
  
  /**
   * Only field 0 links to another record, the payee.
   */
  public final NamedRecord createFor(RecordDatabase database, int field) {
    if (field > 0)
      return null; 
    return getPayee();
  }
  
  public final String toString() {
    StringBuffer result = new StringBuffer();
    if (this.payeeRef.getCurrent() == null) {
      // Keeps the first four characters, the same width as a payee prefix.
      result.append("Not Defined ".substring(0, 4));
    } else {
      String payeeName;
      // MainCategory names longer than four characters are cut to four; the result is "prefix-name".
      if ((payeeName = this.payeeRef.getCurrent().toString()).length() > 4) {
        result.append(payeeName.substring(0, 4));
      } else {
        result.append(payeeName);
      } 
    } 
    return result.append('-').append(this.name).toString();
  }
  
  /**
   * Counts and totals are also passed on to the payee, so both stay in step.
   */
  public final void adjustCounts(int countDelta, int amountDelta) {
    this.count += countDelta;
    this.total += amountDelta;
    MainCategory payee;
    if ((payee = getPayee()) != null)
      payee.adjustCounts(countDelta, amountDelta); 
  }
}
