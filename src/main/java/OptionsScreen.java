/*
 * Lists the report names that a store gives and, on select, shows either a help form or the report
 * as a list of coloured bars. showReport narrows the store to reportRange, asks for a help form,
 * and falls back to noRecordsHelp when the rows are null or empty. The chart shares rows and ratio
 * with drawChart, which the zoom commands run again. Selecting a bar only sets a ticker with that
 * row's text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * The reports of a store, over the range set by ReportRangeForm or the whole store. A report that
 * cannot be drawn shows the store's help screen, the others a bar chart: one row a record, its bar
 * scaled with ratio to fit the screen.
 */
public final class OptionsScreen extends List implements Activatable, CommandListener
{
  /**
   * Bars are 8 pixels high and never wider than 1000 pixels, however far the chart is zoomed in.
   */
  private static final int BAR_HEIGHT = 8, MAX_BAR = 1000;
  public NamedRecord[] reportRange;
  private RecordListScreen owner;
  private RecordDatabase store;
  private List chart;
  private Vector rows;
  private Ratio ratio = new Ratio();

  public OptionsScreen(RecordListScreen owner, RecordDatabase store)
  {
    super("Options", List.IMPLICIT);
    this.owner = owner;
    this.store = store;
    // Labels are read until getItemLabel returns null. For example, the payees store gives two
    // labels and the main categories store gives three.
    for (int i = 0; store.getItemLabel(i) != null; i++) append(store.getItemLabel(i), null);
    addCommand(Commands.rangeCommand);
    addCommand(Commands.backCommand);
    setCommandListener(this);
  }

  public final void setActive(int index, Object data, byte event)
  {
    RecordListScreen.getDisplay().setCurrent(this);
  }

  private void showReport(int report)
  {
    store.setRange(reportRange);
    MessageForm help = store.getItemView(report);
    // The rows are fetched only when the store gives no help form, because the && stops the
    // evaluation first.
    if (help == null && ((rows = store.getItemMenu(report)) == null || rows.size() == 0)) help = Commands.noRecordsHelp;
    if (help != null)
    {
      help.setActive(0, this, (byte) 0);
      return;
    }
    chart = new List(getString(report), List.IMPLICIT);
    chart.addCommand(Commands.zoomInCommand);
    chart.addCommand(Commands.zoomOutCommand);
    chart.addCommand(Commands.backCommand);
    chart.setCommandListener(this);
    // the largest bar takes half the screen width
    int largest = 1;
    for (int i = 0; i < rows.size(); i++) largest = Math.max(largest, Math.abs(((ChartRow) rows.elementAt(i)).value));
    // For example, a 240-pixel list with a largest absolute value of 5000 gives a ratio of
    // 120/5000. largest starts at 1, so an all-zero report never divides by zero.
    ratio.numerator = Math.max(1, chart.getWidth() / 2);
    ratio.denominator = largest;
    drawChart();
    RecordListScreen.getDisplay().setCurrent(chart);
  }

  private void drawChart()
  {
    chart.deleteAll();
    for (int i = 0; i < rows.size(); i++)
    {
      ChartRow row = (ChartRow) rows.elementAt(i);
      // The width is kept between 1 and MAX_BAR, so a zero row still draws a one-pixel bar and a
      // deep zoom cannot ask for a huge image.
      int width = Math.min(MAX_BAR, Math.max(1, ratio.scale(Math.abs(row.value))));
      int[] pixels = new int[width * BAR_HEIGHT];
      // Negative values take one colour and all others another, so the sign stays visible after
      // the absolute value has set the width.
      for (int p = 0; p < pixels.length; p++) pixels[p] = row.value < 0 ? 0xFFCC0000 : 0xFF0066CC;
      chart.append(row.label, Image.createRGBImage(pixels, width, BAR_HEIGHT, false));
    }
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (displayable == chart)
    {
      // Zoom in doubles the numerator and zoom out doubles the denominator, so each step changes
      // every bar by the same factor.
      if (command == Commands.zoomInCommand) ratio.doubleNumerator();
      else if (command == Commands.zoomOutCommand) ratio.doubleDenominator();
      else if (command == List.SELECT_COMMAND && chart.getSelectedIndex() >= 0)
        chart.setTicker(new Ticker(((ChartRow) rows.elementAt(chart.getSelectedIndex())).text));
      // Back returns to the report list. Any command other than SELECT redraws with the current
      // ratio, and SELECT leaves the bars as they are.
      if (command == Commands.backCommand) setActive(0, null, (byte) 0);
      else if (command != List.SELECT_COMMAND) drawChart();
    }
    else if (command == Commands.backCommand) owner.setActive(0, null, (byte) 0);
    else if (command == Commands.rangeCommand) new ReportRangeForm(reportRange, this, owner, store).setActive(0, null, (byte) 0);
    else if (getSelectedIndex() >= 0) showReport(getSelectedIndex());
  }
}
