/**
 * The list of the main categories.
 */
public final class PrintService extends RecordListScreen
{
  public PrintService(Activatable parent, String help)
  {
    super(parent, AppState.getRoot(), "Main Category ", help);
  }

  public final Activatable createSubScreen()
  {
    return new MainCategoryForm(this);
  }
}
