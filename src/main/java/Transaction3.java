import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Transaction3 extends NamedRecord {
  /**
   * Links this category to its main category; copying, reading, writing and text export all go through
   * it.
   */
  private AppState mainCategoryRef = new AppState();
  public String description = "";
  private byte sign;
  public int amount;
  public int spent;
  public int transactions;
  
  public Transaction3() {}
  
  public Transaction3(MainCategory mainCategory, String name, int amount, String description, int typeIndex) {
    this.mainCategoryRef.setRecord(mainCategory);
    setName(name);
    this.amount = Math.abs(amount);
    this.description = description;
    this.sign = (byte)(typeIndex & 0x1);
  }
  
  public final void copyFrom(NamedRecord other) {
    super.copyFrom(other);
    Transaction3 source = (Transaction3)other;
    this.amount = source.amount;
    this.description = source.description;
    this.mainCategoryRef.copyFrom(source.mainCategoryRef);
    this.sign = source.sign;
  }
  
  /**
   * The main category's type wins when one is linked; the stored sign is used only without one.
   */
  public final int getKind() {
    MainCategory mainCategory;
    if ((mainCategory = this.mainCategoryRef.getCurrent()) != null)
      return mainCategory.type; 
    return this.sign;
  }
  
  /**
   * Takes this category's effect back out of the main category and the shared store balance. It must
   * run while the old amount is still in place.
   */
  public final void update() {
    MainCategory mainCategory = this.mainCategoryRef.getCurrent();
    int signedAmount = -getSignedAmount();
    if (mainCategory != null)
      mainCategory.addCounts(signedAmount, -1); 
    StoreRecordRef.getSharedStore().addAmount(getSignedAmount(), -1);
  }
  
  /**
   * Applies this category's effect to the main category and the shared store balance; the opposite of
   * update().
   */
  public final void reset() {
    MainCategory mainCategory = this.mainCategoryRef.getCurrent();
    int signedAmount = getSignedAmount();
    if (mainCategory != null)
      mainCategory.addCounts(signedAmount, 1); 
    StoreRecordRef.getSharedStore().addAmount(signedAmount, 1);
  }
  
  public final void readFrom(DataInputStream in) throws IOException {
    super.readFrom(in);
    this.mainCategoryRef.readState(in);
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
    this.mainCategoryRef.writeState(out);
    // Only an unlinked category with sign 0 is written with a negative amount; every other case
    // writes it as stored.
    if (this.mainCategoryRef.getRecord() == null && this.sign == 0) {
      out.writeInt(-this.amount);
    } else {
      out.writeInt(this.amount);
    } 
    out.writeUTF(this.description);
  }
  
  public final void saveTo(TextWriter out, boolean preview) throws IOException {
    super.saveTo(out, preview);
    out.writeInt(getKind());
    out.writeInt(getSignedAmount());
    out.writeField(this.description);
    this.mainCategoryRef.writeText(out, preview);
  }
  
  public final void loadFrom(RecordReader in) throws IOException {
    super.loadFrom(in);
    // Sign values in the text are clamped to 0 or 1.
    this.sign = in.readByte(0, 1);
    // Any minus sign in the text is dropped, so amount stays non-negative.
    this.amount = in.readAbsInt();
    this.description = in.readString(20);
    this.mainCategoryRef.readFromText(in);
  }
  
  public final NamedRecord createIn(RecordDatabase list) throws IOException {
    return new Transaction3();
  }
  
  /**
   * Categories with a main category sort before those without. Those with one sort by it, and
   * only then by their own name.
   */
  public final int compareByName(NamedRecord other) {
    Transaction3 otherCategory = (Transaction3)other;
    MainCategory otherMainCategory = otherCategory.getMainCategory();
    MainCategory myMainCategory;
    if ((myMainCategory = getMainCategory()) != null) {
      if (otherMainCategory != null) {
        if (myMainCategory.compareByName(otherMainCategory) < 0)
          return -1; 
        if (otherMainCategory == myMainCategory)
          return super.compareByName(other); 
        return 1;
      } 
      return -1;
    } 
    if (otherMainCategory != null)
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
   * main category totals and the shared balance consistent.
   */
  public final void setAmount(int value) {
    update();
    this.amount = Math.abs(value);
    reset();
    this.modified = true;
  }
  
  public final MainCategory getMainCategory() {
    return this.mainCategoryRef.getCurrent();
  }
  
  /**
   * Only field 0 links to another record, the main category.
   */
  public final NamedRecord createFor(RecordDatabase database, int field) {
    if (field > 0)
      return null; 
    return getMainCategory();
  }
  
  public final String toString() {
    StringBuffer result = new StringBuffer();
    if (this.mainCategoryRef.getCurrent() == null) {
      // Keeps the first four characters, the same width as a main category prefix.
      result.append("Not Defined ".substring(0, 4));
    } else {
      String mainCategoryName;
      // MainCategory names longer than four characters are cut to four; the result is "prefix-name".
      if ((mainCategoryName = this.mainCategoryRef.getCurrent().toString()).length() > 4) {
        result.append(mainCategoryName.substring(0, 4));
      } else {
        result.append(mainCategoryName);
      } 
    } 
    return result.append('-').append(this.name).toString();
  }
  
  /**
   * The spent amount and the count are also passed on to the main category, so both stay in step.
   */
  public final void adjustCounts(int amount, int count) {
    this.spent += amount;
    this.transactions += count;
    MainCategory mainCategory;
    if ((mainCategory = getMainCategory()) != null)
      mainCategory.adjustCounts(amount, count); 
  }
}
