/*
 * Provides a calculator screen with one expression input and a result line in the default
 * currency. The help text describes the expression syntax the numeric fields accept. Evaluation
 * happens outside this form, which only receives the resulting value through acceptChange. The
 * form never produces or loads a record.
 */
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class CalculatorForm extends DataForm
{
  private TextField expressionField;
  private StringItem resultItem;

  public CalculatorForm(Activatable master)
  {
    super(master, "Calculator", "Calculator form to make simple computations. Note the following functions are available in ALL the numeric fields (like the amounts). It is possible to use expressions with numbers and - + * / () operators. Writing d or D after an amount means it is written in cents. A currency symbol after an amount will convert it into current currency. There are 10 numeric memories slots available used with operators rMx (store result r in memory x (0..9)), rAx (add result r in memory x (0..9)), rSx (subtract result r in memory x (0..9)) and # to start a new computation.");
    expressionField = new TextField("Insert input expression", "", 200, TextField.ANY);
    resultItem = new StringItem("Result", Currency.formatDefault(0).toString());
    addItem(expressionField, new Field((byte) 1));
    addItem(resultItem, new Field((byte) -1));
    // Removes the info command that the base form adds.
    removeCommand(Commands.infoCommand);
  }

  public boolean acceptChange(Item item, Object value)
  {
    // The value arrives as an Integer amount and is formatted in the default currency.
    resultItem.setText(Currency.formatDefault((Integer) value).toString());
    return true;
  }

  /**
   * Returns null because the calculator never creates a record.
   */
  public NamedRecord findSelected()
  {
    return null;
  }

  public NamedRecord findItem(NamedRecord rec)
  {
    return null;
  }

  public void loadItem(NamedRecord rec)
    {
    }

  public void reload()
  { // Nothing to do here
  }

}
