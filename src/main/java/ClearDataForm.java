/*
 * Shows heap and record-storage usage as percentage gauges, plus a cutoff date that defaults to
 * one week ago. OK opens a confirmation form. The clear command then removes ledger transactions
 * older than the cutoff through updateDates. Back returns to the master screen.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

public final class ClearDataForm extends DataForm
{
  private DateField cutoffDate;
  private Gauge heapGauge, storageGauge;

  public ClearDataForm(Activatable master)
  {
    super(master, "Clear", "This is to delete the transactions older then the given date from all the accounts to save memory. Use this feature if the one of the gauges below is full for more than half. Note all the transactions balances will be preserved updating the initial amount.");
    cutoffDate = new DateField("All transactions older then the following date will be deleted", DateField.DATE);
    cutoffDate.setLayout(Item.LAYOUT_EXPAND);
    heapGauge = new Gauge("Heap Memory Used", false, 100, 100);
    storageGauge = new Gauge("Storage Data Used", false, 100, 100);
    addItem(cutoffDate, new Field((byte) 6));
    addItem(heapGauge, new Field((byte) -1));
    addItem(storageGauge, new Field((byte) -1));
  }

  public void refreshView()
  {
    Runtime runtime = Runtime.getRuntime();
    // Garbage collection runs first so the heap gauge reflects live data rather than collectable
    // objects.
    runtime.gc();
    // Used heap as a percentage of total heap, computed in long arithmetic before the cast.
    heapGauge.setValue((int) ((runtime.totalMemory() - runtime.freeMemory()) * 100
     / runtime.totalMemory()));
    // Adds up the stored sizes of every store the application keeps, including the log.
    int used = Settings.getCurrencyRecord().storeSize + StoreRecordRef.getSharedStore().storeSize
     + AppState.getRoot().storeSize + ItemRecordRef.getInstance().storeSize
     + LedgerController.getLedger().storeSize + LogService.getSize();
    int free = RecordDatabase.getFreeBytes();
    // Used storage as a percentage of used plus free bytes; for example 300 used and 900 free show
    // 25.
    storageGauge.setValue(used * 100 / (free + used));
    // Default cutoff is one week ago
    setValueOf(cutoffDate, new Date(System.currentTimeMillis() - 604800000L));
  }

  public boolean acceptCommand(Command command)
  {
    // OK does not clear yet: it activates the confirmation form with this form as parameter and
    // event 24.
    if(command == Commands.okCommand) {Commands.confirmForm.setActive(0, this, (byte) 24);return false;}
    // Runs the deletion for the chosen date.
    if(command == Commands.clearCommand) {LedgerController.getLedger().updateDates(cutoffDate.getDate());return true;}
    if(command == Commands.backCommand) {setActive(0, null, (byte) 0);return false;}
    return false;
  }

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
  {
  }

}
