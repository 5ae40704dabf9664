/**
 * The list of the payees.
 */
public final class ExportService extends RecordListScreen
{
  public ExportService(Activatable parent, String help)
  {
    super(parent, ItemRecordRef.getInstance(), "Payee ", help);
  }

  /**
   * Each payee opened or added from this list is edited in a PayeeForm that has this list as its
   * parent.
   */
  public final Activatable createSubScreen()
  {
    return new PayeeForm(this);
  }
}
