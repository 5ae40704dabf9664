/**
 * One bar of a report: its label, the value the bar is drawn from and the text shown when the row
 * is selected.
 */
public final class ChartRow
{
  public String label;
  public int value;
  public String text;

  public ChartRow(String label, int value, String text)
  {
    this.label = label;
    this.value = value;
    this.text = text;
  }
}
