/*
 * Keeps the list of accounts, each a Transaction with its own record store, plus a running total
 * of their amounts in the default currency. Inserting an account links it to the shared store,
 * item and currency records and adds its amount to the total. Removing an account first mirrors
 * and removes each of its entries, then undoes those links and takes its balance back out. load
 * either calls restoreFromIni when all four shared records are new or opens each store whose name
 * starts with 'a'. getItemMenu turns the accounts in the current range into chart rows for seven
 * views.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public final class AccountList2 extends RecordDatabase {
  /**
   * Sum of account amounts, moved through addToBalance on each insert and removal;
   * recalculateBalance rebuilds it in the currency from Settings.
   */
  public int balance;
  
  public AccountList2(String id) throws RecordStoreException {
    super(id, new Transaction(), false);
    LedgerController.setLedger(this);
  }
  
  public final int insertRecord(NamedRecord record) {
    Transaction transaction;
    int index;
    // A -1 from the base insert means nothing was added, so none of the links or balance changes
    // below happen.
    if ((index = super.insertRecord(transaction = (Transaction)record)) == -1)
      return -1; 
    // an account read from text starts from its initial amount, as the ledger does
    transaction.restoreBalance();
    // The account becomes a linked source of the shared store, the item record and the currency
    // record, and also a dependent of the item record; removeRecord drops the store and item links
    // again.
    StoreRecordRef.getSharedStore().addLinkedSource(transaction);
    ItemRecordRef.getInstance().addLinkedSource(transaction);
    ItemRecordRef.getInstance().addDependent(transaction);
    Settings.getCurrencyRecord().addLinkedSource(transaction);
    addToBalance(Currency.convertToDefault(transaction.originalAmount, transaction.getCurrency()));
    return index;
  }
  
  public final boolean removeRecord(int index) {
    Transaction transaction;
    boolean canRemove = true;
    // Entries are handled from last to first; after the first failure the && stops calling
    // mirrorAndRemove, and the account is kept.
    for (int i = (transaction = getAccount(index)).getCount() - 1; i >= 0; i--)
      canRemove = (canRemove && transaction.mirrorAndRemove(i)); 
    if (!canRemove)
      return false; 
    // The store is deleted only after the list entry is gone; if deleting fails, false is returned
    // with the links and total left unchanged.
    if (!super.removeRecord(index))
      return false; 
    try {
      transaction.deleteStore();
    } catch (RecordStoreException e) {
      return false;
    } 
    StoreRecordRef.getSharedStore().removeLinkedSource(transaction);
    ItemRecordRef.getInstance().removeLinkedSource(transaction);
    ItemRecordRef.getInstance().removeDependent(transaction);
    addToBalance(Currency.convertToDefault(-transaction.balance, transaction.getCurrency()));
    return true;
  }
  
  public final boolean removeAll() {
    boolean r = true;
    // Removing from the last index down keeps lower indexes valid; after one failure the && skips
    // every remaining removal.
    for (int i = getCount() - 1; i >= 0; i--)
      r = (r && removeRecord(i)); 
    return r;
  }
  
  public final void load() throws RecordStoreException {
    String[] recordNames = RecordDatabase.listStores();
    int includeCount = RecordDatabase.countStores();
    // When the currency, shared store, root and item records are all new, restoreFromIni runs
    // instead of opening stores.
    if (Settings.getCurrencyRecord().isNew && StoreRecordRef.getSharedStore().isNew && AppState.getRoot().isNew && ItemRecordRef.getInstance().isNew) {
      restoreFromIni();
      return;
    } 
    int i;
    for (i = 0; i < includeCount; i++) {
      // Only store names starting with 'a' hold accounts; a store that fails to open or insert is
      // deleted rather than left behind.
      if (recordNames[i].charAt(0) == 'a')
        try {
          insertRecord(new Transaction(recordNames[i]));
        } catch (Throwable t) {
          Transaction.removeStore(recordNames[i]);
        }  
    } 
    int count = getCount();
    this.storeSize = 0;
    for (int j = 0; j < count; j++) {
      RecordDatabase line;
      (line = getAccount(j)).load();
      this.storeSize += line.storeSize;
    } 
    search("\000");
  }
  
  public final void save() throws RecordStoreException {
    // Every account is saved even after a failure; storeSize then counts only the ones that saved,
    // and a single exception is thrown at the end.
    boolean err = false;
    int count = getCount();
    this.storeSize = 0;
    for (int i = 0; i < count; i++) {
      try {
        RecordDatabase line;
        (line = getAccount(i)).save();
        this.storeSize += line.storeSize;
      } catch (RecordStoreException e) {
        err = true;
      } 
    } 
    if (err)
      throw new RecordStoreException(); 
  }
  
  public final void close() throws RecordStoreException {
    int count = getCount();
    boolean err = false;
    for (int i = 0; i < count; i++) {
      try {
        getAccount(i).close();
      } catch (RecordStoreException e) {
        err = true;
      } 
    } 
    if (err)
      throw new RecordStoreException(); 
  }
  
  public final void sync(TextWriter out, RecordReader in) throws IOException {
    super.sync(out, in);
    int total = getCount();
    Services.getSyncService().setActive(total, null, (byte)16);
    // With no writer, every account name is passed to Transaction.updateNextId before any account
    // syncs.
    if (out == null)
      for (int i = 0; i < total; i++)
        Transaction.updateNextId(getAccount(i).name);  
    for (int index = 0; index < total; index++)
      getAccount(index).sync(out, in); 
  }
  
  public final void updateDates(Date currentTime) {
    int total = getCount();
    for (int index = 0; index < total; index++)
      getAccount(index).settleBefore(currentTime); 
  }
  
  public final Transaction getAccount(int index) {
    return (Transaction)getRecord(index);
  }
  
  /**
   * The comparison ignores case. Stopping at the first greater name assumes the accounts are
   * ordered by account name.
   */
  public final boolean isNameTaken(Transaction except, String name) {
    int count = getCount();
    for (int i = 0; i < count; i++) {
      Transaction other;
      if (except != (other = getAccount(i))) {
        int diff;
        if ((diff = other.accountName.toLowerCase().compareTo(name.toLowerCase())) == 0)
          return true; 
        if (diff > 0)
          return false; 
      } 
    } 
    return false;
  }
  
  /**
   * Both bounds start at the current time, so the span always reaches today; entry 0 is taken as
   * an account's newest date and its last entry as its oldest.
   */
  public final int getDaySpan() {
    long latestDate;
    long earliestDate = latestDate = System.currentTimeMillis();
    int count = getCount();
    for (int i = 0; i < count; i++) {
      Transaction currentAnalysis;
      int currentAnalysisCount;
      if ((currentAnalysisCount = (currentAnalysis = getAccount(i)).getCount()) != 0) {
        long firstEntry;
        if ((firstEntry = currentAnalysis.getSplit(0).date.getTime()) > latestDate)
          latestDate = firstEntry; 
        long lastEntry;
        if ((lastEntry = currentAnalysis.getSplit(currentAnalysisCount - 1).date.getTime()) < earliestDate)
          earliestDate = lastEntry; 
      } 
    } 
    // Whole days only: an oldest entry 36 hours ago with none in the future gives 1.
    return (int)((latestDate - earliestDate) / 86400000L);
  }
  
  public final int countTransactions() {
    int total = 0;
    int count = getCount();
    for (int i = 0; i < count; i++)
      total += getAccount(i).getCount(); 
    return total;
  }
  
  /**
   * With no currency set the balance is left as it was; otherwise it is rebuilt from each account
   * converted to that currency.
   */
  public final void recalculateBalance() {
    Currency currency;
    if ((currency = Settings.getCurrencyRecord().getCurrency()) == null)
      return; 
    this.balance = 0;
    int count = getCount();
    for (int i = 0; i < count; i++) {
      Transaction anAccount = getAccount(i);
      this.balance += Currency.convert(anAccount.balance, anAccount.getCurrency(), currency);
    } 
  }
  
  public final void addToBalance(int amount) {
    this.balance += amount;
  }
  
  /**
   * Rows cover accounts rangeStart to rangeEnd inclusive; sortOrder picks the value named by
   * getItemLabel, and views 0 to 4 give one row per account.
   */
  public final Vector getItemMenu(int sortOrder) {
    int total = this.rangeEnd - this.rangeStart + 1;
    Vector result = new Vector(total);
    for (int i = this.rangeStart; i <= this.rangeEnd; i++) {
      Transaction currAnalysis = getAccount(i);
      int currentTrAccountCount;
      int currentTrAccountAmount;
      StringBuffer dateResult;
      switch (sortOrder) {
        case 0:
          currentTrAccountCount = currAnalysis.getCount();
          result.addElement(new ChartRow(currAnalysis.accountName, currentTrAccountCount, (new StringBuffer()).append(currentTrAccountCount).append(' ').append(currAnalysis).toString()));
          break;
        case 1:
          // Accounts with no entries are skipped, which also keeps the division from dividing by
          // zero; a mean that truncates to 0 is skipped too. Example: balance 1500, initial 1000
          // and 4 entries give 125.
          if ((currentTrAccountCount = currAnalysis.getCount()) == 0)
            break; 
          if ((currentTrAccountAmount = (currAnalysis.balance - currAnalysis.originalAmount) / currentTrAccountCount) == 0)
            break; 
          result.addElement(new ChartRow(currAnalysis.accountName, currentTrAccountAmount, 
                Currency.formatInCurrency(currentTrAccountAmount, currAnalysis.getCurrency()).append(' ').append(currAnalysis).toString()));
          break;
        case 2:
          currentTrAccountAmount = currAnalysis.originalAmount;
          result.addElement(new ChartRow(currAnalysis.accountName, currentTrAccountAmount, 
                Currency.formatInCurrency(currentTrAccountAmount, currAnalysis.getCurrency()).append(' ').append(currAnalysis).toString()));
          break;
        case 3:
          currentTrAccountAmount = currAnalysis.balance;
          result.addElement(new ChartRow(currAnalysis.accountName, currentTrAccountAmount, 
                Currency.formatInCurrency(currentTrAccountAmount, currAnalysis.getCurrency()).append(' ').append(currAnalysis).toString()));
          break;
        case 4:
          currentTrAccountAmount = currAnalysis.balance - currAnalysis.originalAmount;
          result.addElement(new ChartRow(currAnalysis.accountName, currentTrAccountAmount, 
                Currency.formatInCurrency(currentTrAccountAmount, currAnalysis.getCurrency()).append(' ').append(currAnalysis).toString()));
          break;
        case 5:
        case 6:
          // daily totals over all accounts in range, newest day first
          int firstIndex;
          // With no account in range holding any entry there are no dates, so null is returned.
          for (firstIndex = this.rangeStart; firstIndex <= this.rangeEnd && getAccount(firstIndex).getCount() == 0; firstIndex++);
          if (firstIndex > this.rangeEnd)
            return null; 
          // The first such account's newest and oldest dates seed the range, which the loop below
          // widens across every account in range.
          long currentDate = (currAnalysis = getAccount(firstIndex)).getSplit(0).date.getTime();
          long lastDate = currAnalysis.getSplit(currAnalysis.getCount() - 1).date.getTime();
          if (currentDate == 0L || lastDate == 0L)
            return null; 
          for (int j = this.rangeStart; j <= this.rangeEnd; j++) {
            // accounts without transactions have no dates
            if ((currAnalysis = getAccount(j)).getCount() == 0)
              continue;
            if (currentDate < currAnalysis.getSplit(0).date.getTime())
              currentDate = currAnalysis.getSplit(0).date.getTime(); 
            if (lastDate > currAnalysis.getSplit(currAnalysis.getCount() - 1).date.getTime())
              lastDate = currAnalysis.getSplit(currAnalysis.getCount() - 1).date.getTime(); 
          } 
          result = new Vector((int)((currentDate - lastDate) / 86400000L / 2L));
          // One cursor per account in range, moving forward through its entries as the days go
          // back.
          int[] currAnalysisIndexes = new int[total];
          StringBuffer strings = new StringBuffer();
          // Steps back a day at a time from the newest date to the oldest; each cursor passes
          // entries newer than the day, then sums and names those dated exactly on it.
          while (currentDate >= lastDate) {
            currentTrAccountAmount = 0;
            for (int k = 0; k < total; k++) {
              Transaction currentAnalysis;
              int currentAnalysisIndex = (currentAnalysis = getAccount(k + this.rangeStart)).getCount();
              // Entries whose time is not a whole number of days from the newest date never equal
              // currentDate and are passed over here.
              while (currAnalysisIndexes[k] < currentAnalysisIndex && currentAnalysis.getSplit(currAnalysisIndexes[k]).date.getTime() > currentDate)
                currAnalysisIndexes[k] = currAnalysisIndexes[k] + 1; 
              Transaction2 singleTr;
              while (currAnalysisIndexes[k] < currentAnalysisIndex && 
                (singleTr = currentAnalysis.getSplit(currAnalysisIndexes[k])).date.getTime() == currentDate) {
                currentTrAccountAmount += Currency.convertToDefault(singleTr.getBalanceEffect(), singleTr.getCurrency());
                strings.append((sortOrder == 5) ? singleTr.getPrimaryItem() : singleTr.getSecondaryItem()).append(' ');
                currAnalysisIndexes[k] = currAnalysisIndexes[k] + 1;
              } 
            } 
            // Only days with at least one entry get a row, holding the day's total; the name
            // buffer is then started afresh.
            if (strings.length() != 0) {
              dateResult = Transaction2.formatDate(new Date(currentDate));
              result.addElement(new ChartRow(dateResult.toString(), currentTrAccountAmount, dateResult
                    .append(' ').append(Currency.formatDefault(currentTrAccountAmount)).append(' ').append(Commands.toText(strings)).toString()));
              strings = new StringBuffer();
            } 
            currentDate -= 86400000L;
          } 
          // the daily rows cover every account in range at once
          return result;
      } 
    } 
    return result;
  }
  
  public final String getItemLabel(int index) {
    switch (index) {
      case 0:
        return "Number of transactions";
      case 1:
        return "Mean transaction ((current amount-initial amount)/number of transactions)";
      case 2:
        return "Initial Amount";
      case 3:
        return "Balance";
      case 4:
        return "Increment from beginning (current amount-initial amount)";
      case 5:
        return "Total daily amount showing payees";
      case 6:
        return "Total daily amount showing categories";
    } 
    return null;
  }
  
  public final MessageForm getItemView(int index) {
    if (getCount() == 0)
      return Commands.noRecordsHelp; 
    return null;
  }
  
  public final String toString() {
    return "Accounts List ";
  }
  
  public final byte getKind() {
    return 1;
  }
  
  public final void writeTo(DataOutputStream out) throws IOException {}
  
  public final void readFrom(DataInputStream in) throws IOException {}
}
