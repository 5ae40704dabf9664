/**
 * <p>Reference to a record in the global transactions database.</p>
 */
public final class StoreRecordRef extends RecordRef
{
  /** Global transactions database. */
  static private SpendingReport sharedStore;

  /**
   * <p>Included to satisfy abstract base class.</p>
   *
   * @return the global database.
   */
  public final RecordDatabase getStore()
  {
    // All instances share one static store, which stays null until setSharedStore is called.
    return sharedStore;
  } // getStore

  /**
   * <p>Sets the global database.</p>
   *
   * @param sharedStore database to set.
   */
  public static void setSharedStore
    (
    final SpendingReport sharedStore
    )
  {
    // The first store set wins; later calls are ignored.
    if (StoreRecordRef.sharedStore == null)
    StoreRecordRef.sharedStore = sharedStore;
  } // setSharedStore

  /**
   * <p>Gets the global database.</p>
   *
   * @return the database.
   */
  public static SpendingReport getSharedStore()
  {
    return sharedStore;
  } // getSharedStore

  /**
   * <p>Gets the record from the global database.</p>
   * 
   * @return the transaction.
   */
  public final Transaction3 getCurrent()
  {
    // The cast assumes the shared store holds Transaction3 records; anything else throws
    // ClassCastException.
    return (Transaction3)this.getRecord();
  } // getCurrent
} // StoreRecordRef
