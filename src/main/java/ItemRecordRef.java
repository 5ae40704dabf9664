/**
 * Reference to a payee of the payees store, the one store all instances share.
 */
public final class ItemRecordRef extends RecordRef
{
  private static RootNode payees;

  public final RecordDatabase getStore()
  {
    return payees;
  }

  public static void setInstance(RootNode store)
  {
    if (payees == null) payees = store;
  }

  public static RootNode getInstance()
  {
    return payees;
  }
}
