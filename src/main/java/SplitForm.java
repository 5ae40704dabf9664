/**
 * The lines of a split transaction; the title shows the amount still unassigned.
 */
public final class SplitForm extends RecordListScreen
{
  private BudgetRecordList lines;

  public SplitForm(Activatable parent, BudgetRecordList splitLines, String help)
  {
    super(parent, splitLines, "Split", help);
    lines = splitLines;
    // once its lines change, the transaction has to be saved with them
    lines.addListener(new Activatable()
    {
      public void setActive(int index, Object data, byte event)
      {
        if (event == 11 || event == 8) lines.editable = true;
      }
    });
  }

  public final void refresh()
  {
    if (lines != null)
      setTitle(Currency.formatInCurrency(lines.remaining, lines.currency).insert(0, "Unassigned ").toString());
  }

  public final Activatable createSubScreen()
  {
    return new EntryForm(this, lines);
  }
}
