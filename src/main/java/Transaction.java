/*
 * Keeps one account as its own record database, named "a" followed by a numeric id. The database
 * holds Transaction2 records ordered newest first. The header holds the currency settings, the
 * opening amount, the name, the date, the contact and the phone; a running balance is kept beside
 * it. The static nextId counter hands out ids that don't collide with existing names. Transfers,
 * which are records of kind 1, are mirrored in the linked account through insertBase and
 * removeBase, which skip the mirroring step. Every change to an amount is also added to the ledger
 * total after conversion to the default currency. The header is read and written both in binary
 * form and as text, and getItemMenu turns a range of records into chart rows.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Transaction extends RecordDatabase
{
  /**
   * Starts equal to originalAmount on every binary read and on restoreBalance, and is then
   * adjusted through addToBalance, update and settleBefore. Only originalAmount is persisted.
   */
  public int balance;
  public int originalAmount;
  public String accountName;
  public String contactName;
  public String telephone;
  private Settings currency;									// settings of this account
  private Date date;
  /**
   * Next unused numeric suffix. Each constructor that parses a name, and updateNextId, raises it
   * past any id it sees.
   */
  private static int nextId;

  public Transaction() throws RecordStoreException {super(null, new Transaction2(), false);}

  public Transaction(String name) throws RecordStoreException
  {
    super(name, new Transaction2());
    // For the name "a12", substring(1) gives "12", so index becomes 12 and nextId becomes at least
    // 13. A suffix that isn't a number throws NumberFormatException.
    int index = Integer.parseInt(name.substring(1));
    this.index = index;
    if(index >= nextId) nextId = index + 1;
    // Keeps a Settings object that is already assigned, and otherwise starts a fresh one.
    if(currency == null) currency = new Settings();
  }

  /**
   * The boolean only gives this constructor its own signature. It takes the next id and today's
   * date and is used by createIn.
   */
  private Transaction(boolean ignore) throws RecordStoreException
  {
    super(new StringBuffer("a").append(Integer.toString(nextId)).toString(), new Transaction2());
    date = new Date(System.currentTimeMillis());
    index = nextId++;
    currency = new Settings();
  }

  public Transaction(String accountName, int amount, Currency currency, String contactName, String telephone) throws RecordStoreException
  {
    super(new StringBuffer("a").append(Integer.toString(nextId)).toString(), new Transaction2());
    date = new Date(System.currentTimeMillis());
    index = nextId++;
    this.currency = new Settings();
    this.currency.setCurrency(currency);
    this.accountName = accountName;
    balance = amount;
    originalAmount = amount;
    this.contactName = contactName;
    this.telephone = telephone;
    headerChanged = true;
    load();
  }

  public final void update(String accountName, int originalAmount, Currency newCurrency, String contactName, String telephone)
  {
    // Compared by reference.
    boolean currencyChanged = currency.getCurrency() != newCurrency;
    this.accountName = accountName;
    AccountList2 counters = LedgerController.getLedger();
    // Removes the old balance from the ledger in the old currency, applies the change in amount,
    // then adds the new balance back in the new currency. For example, with balance 500 and
    // originalAmount moving from 400 to 600, the balance becomes 700.
    counters.addToBalance(Currency.convertToDefault(-balance, currency.getCurrency()));
    currency.setCurrency(newCurrency);

    balance += originalAmount - this.originalAmount;
    this.originalAmount = originalAmount;
    this.contactName = contactName;
    this.telephone = telephone;
    counters.addToBalance(Currency.convertToDefault(balance, currency.getCurrency()));
    // After a change of currency, every record is passed to the listeners with action 6.
    if(currencyChanged)
    {
      int count = getCount();
      for(int i = 0; i < count; i++)
        notifyListeners(i, getSplit(i), (byte) 6);
    }
    headerChanged = true;
  }

  public final Transaction2 getSplit(int index)
  {
    return (Transaction2)getRecord(index);
  }

  public final int insertRecord(NamedRecord record)
  {
    Transaction2 split = (Transaction2)record;
    Transaction t2 = null;
    int index2 = -1;
    int kind = split.getKind();

    // The linked copy is inserted first, through insertBase so that it isn't mirrored again. If
    // that fails, nothing is inserted and -1 is returned. If the local insert then fails, the copy
    // is removed so that the two accounts stay matched.
    if(kind == 1)
      if((t2 = (Transaction)split.getPrimaryItem()) != null)		// a transfer is also stored in the linked account
        if((index2 = t2.insertBase(split.createLinkedCopy())) == -1) return -1;

    int index = super.insertRecord(record);
    if((index == -1) && (t2 != null)) t2.removeBase(index2);

    return index;
  }

  public static void updateNextId(String prefix)
  {
    // Same rule as the constructor: "a7" raises nextId to at least 8.
    int count = Integer.parseInt(prefix.substring(1));
    if(count >= nextId) nextId = count + 1;
  }

  // deletes the named record store, if there is one
  public static void removeStore(String name)
  {
    try
    {
      RecordStore.deleteRecordStore(name);
    }
    catch(RecordStoreException e)
    {
    }
  }

  /**
   * Inserts without the transfer mirroring done in insertRecord.
   */
  private int insertBase(NamedRecord record)
  {
    return super.insertRecord(record);
  }

  /**
   * Walks from the oldest record, at the last index, toward newer ones. Each record dated before
   * the cutoff is removed and its effect is added into the opening amount, and the walk stops at
   * the first record on or after the cutoff. For example, old records of +100 and -30 give a diff
   * of 70, so an originalAmount of 400 becomes 470.
   */
  public final void settleBefore(Date date)
  {
    Transaction2 trx = null;
    int diff = 0;
    int count = getCount();
    int i = count -1;

    while(i >= 0)
    {
      trx = getSplit(i);
      if(trx.date.getTime() >= date.getTime()) break;

      diff += trx.getBalanceEffect();
      // For a transfer, the linked account's amounts, in its currency, and the ledger receive the
      // opposite effect.
      if(trx.getKind() == 1)
      {
        Transaction t2 = (Transaction)trx.getPrimaryItem();
        if(t2 != null)
        {
          // The counterpart's effect is converted into the linked account's currency before it is
          // applied there.
          int value = Currency.convert(-trx.getBalanceEffect(), trx.getCurrency(), t2.getCurrency());
          t2.originalAmount += value;
          t2.balance += value;
          LedgerController.getLedger().addToBalance(Currency.convertToDefault(value, t2.getCurrency()));
        }
      }
      // This is the overriding removeRecord, so the counterpart of a transfer is removed from the
      // linked account as well.
      removeRecord(i);
      i--;
    }
    originalAmount += diff;
    balance += diff;
    LedgerController.getLedger().addToBalance(Currency.convertToDefault(diff, currency.getCurrency()));
    // Changes the header date object in place, so it must already exist.
    this.date.setTime(date.getTime());
    headerChanged = true;
  }

  /**
   * For a transfer, the counterpart is found by identity in the linked account and removed there
   * first. If it isn't found or can't be removed, false is returned and this record stays.
   */
  public final boolean removeRecord(int index)
  {
    Transaction2 trx1 = getSplit(index);
    if(trx1.getKind() == 1)
    {
      Transaction t2 = (Transaction)trx1.getPrimaryItem();
      if(t2 != null)
      {
        int i = t2.indexOfRecord(trx1.counterpart);
        if(i == -1) return false;
        boolean result = t2.removeBase(i);
        if(!result) return false;
      }
    }
    return super.removeRecord(index);
  }

  /**
   * Before a transfer is removed, a new record is added to the linked account. It is built from
   * the counterpart's side, date, note, period count and secondary item, with the amount converted
   * to that account's currency. If that insert fails, false is returned and nothing is removed.
   */
  public final boolean mirrorAndRemove(int index)
  {
    Transaction2 trx1 = getSplit(index);
    if(trx1.getKind() == 1)
    {
      Transaction t2 = (Transaction)trx1.getPrimaryItem();
      if(t2 != null)
      {
        Transaction2 trx2 = trx1.counterpart;
        if(t2.insertRecord(new Transaction2(trx2.getSide(), 0, trx2.date,
                                            Currency.convert(trx2.amount, trx2.getCurrency(), t2.getCurrency()),
                                            trx2.getSecondaryItem(), null, t2, trx2.getNote(), trx2.getPeriodCount(), null)) == -1)
          return false;
      }
    }
    return removeRecord(index);
  }

  /**
   * Removes without touching any linked account.
   */
  private boolean removeBase(int index)
  {
    return super.removeRecord(index);
  }

  public final void addToBalance(int value)
  {
    balance += value;
  }

  public final Currency getCurrency()
  {
    return currency.getCurrency();
  }

  public final String toString()
  {
    return accountName;
  }

  /**
   * Field order must match writeTo: currency, originalAmount, accountName, date, contactName, telephone.
   */
  public final void readFrom(DataInputStream in) throws IOException
  {
    super.readFrom(in);
    currency = new Settings();
    currency.readState(in);
    originalAmount = in.readInt();
    // After a binary read the balance starts from the opening amount.
    balance = originalAmount;
    accountName = in.readUTF();
    date = new Date();
    // The date is stored as whole days since the epoch, so the time of day is lost: 1.5 days in
    // milliseconds is written as 1 and read back as 86400000.
    date.setTime(in.readInt() * 86400000L);
    contactName = in.readUTF();
    telephone = in.readUTF();
  }

  public final void writeTo(DataOutputStream out) throws IOException
  {
    super.writeTo(out);
    currency.writeState(out);
    out.writeInt(originalAmount);
    out.writeUTF(accountName);
    out.writeInt((int)(date.getTime() / 86400000L));
    out.writeUTF(contactName);
    out.writeUTF(telephone);
  }

  public final NamedRecord createIn(RecordDatabase db)
  {
    try
    {
      // The db argument is ignored. Returns a new empty account with the next id, or null if its
      // record store can't be created.
      return new Transaction(true);
    }
    catch(RecordStoreException e)
    {
      return null;
    }
  }

  public final void loadFrom(RecordReader rr) throws IOException
  {
    try
    {
      // Text order: currency, name of up to 20 characters, amount, contact of up to 20, phone of
      // up to 15, then date. This is the same order saveTo writes.
      currency.readFromText(rr);
      accountName = rr.readString(20);
      originalAmount = rr.readInt();
      contactName = rr.readString(20);
      telephone = rr.readString(15);
      date = rr.readDate();
    }
    catch(IOException ioe)
    {
      // On a read error, this account's store is deleted and the original exception is rethrown.
      // If the deletion itself fails, an IOException carrying that failure's message is thrown
      // instead.
      try
      {
        deleteStore();
      }
      catch(RecordStoreException e)
      {
        throw new IOException(e.getMessage());
      }
      throw ioe;
    }
  }

  public final void saveTo(TextWriter tw, boolean deep) throws IOException
  {
    currency.writeText(tw, deep);
    tw.writeField(accountName);
    tw.writeInt(originalAmount);
    tw.writeField(contactName);
    tw.writeField(telephone);
    tw.writeDate(date);
  }

  public final void restoreBalance()
  {
    balance = originalAmount;
  }

  /**
   * Returns the first record whose primary item is the given record, compared by identity, or null
   * if there is none.
   */
  public final Transaction2 findSplit(NamedRecord record)
  {
    Transaction2 trx2;
    int count = getCount();

    for(int i = 0; i < count; i++)
      if((trx2 = getSplit(i)).getPrimaryItem() == record) return trx2;

    return null;
  }

  /**
   * Case-insensitive order by account name.
   */
  public final int compareByName(NamedRecord other)
  {
    String name1 = accountName.toLowerCase();
    String name2 = ((Transaction)other).accountName.toLowerCase();
    return name1.compareTo(name2);
  }

  /**
   * @param id: 0 income for payees; 1 income for categories; 2 percent income for payees; 3 percent income for categories;
   * 4 daily amount for payees; 5 daily amount for categories; 6 standard list showing categories
   */
  public final Vector getItemMenu(int id)
  {
    // Records run newest first from rangeStart to rangeEnd. Each row shows the balance before that
    // record, for example balance 1000 with a +200 record gives 800. The first row shows the
    // balance after the range's newest record.
    int last = balance;
    // Takes off the effects of the newer records before rangeStart. With a balance of 1000,
    // records of +50 and -20 at indexes 0 and 1, and rangeStart 2, last becomes 970.
    for(int i = 0; i < rangeStart; i++) last -= getSplit(i).getBalanceEffect();
    int start = rangeStart;
    int end = rangeEnd;
    Vector result = null;
    ChartRow item;

    if(id < 4)
    {
      Transaction2 trx2;
      String label;
      int length = (end - start) + 1;
      int value;
      StringBuffer sb;
      // One header row plus one row per record in the range.
      result = new Vector(length + 1);

      if(id < 2)  item = new ChartRow("", last, Currency.formatInCurrency(last, getCurrency()).append(";").toString());
      else
      {
        // Percent of the opening amount, computed in long: last 250 with originalAmount 1000 gives
        // 25. getItemView keeps ids 2 and 3 away from a zero opening amount.
        value = (int)(((long)last * 100L) / originalAmount);
        item = new ChartRow("", value, new StringBuffer().append(value).append("%;").toString());
      }
      result.addElement(item);
      switch(id)
      {
        case 0:
          for(int i = start; i <= end; i++)
          {
            trx2 = getSplit(i);
            last = last - trx2.getBalanceEffect();
            // Ids 0 and 2 label each row with the date and the primary item, while ids 1 and 3 use
            // the secondary item.
            label = Transaction2.formatDate(trx2.date).append(' ').append(Commands.toText(trx2.getPrimaryItem())).toString();
            sb = new StringBuffer(Commands.toText(trx2));
            sb.append(";").append('\n').append(Currency.formatInCurrency(last, getCurrency()));
            item = new ChartRow(label, last,sb.toString());
            result.addElement(item);
          }
          break;
        case 1:
          for(int i = start; i <= end; i++)
          {
            trx2 = getSplit(i);
            last = last - trx2.getBalanceEffect();
            label = Transaction2.formatDate(trx2.date).append(' ').append(Commands.toText(trx2.getSecondaryItem())).toString();
            sb = new StringBuffer(Commands.toText(trx2.describeSecondary()));
            sb.append(";").append('\n').append(Currency.formatInCurrency(last, getCurrency()));
            item = new ChartRow(label, last, sb.toString());
            result.addElement(item);
          }
          break;
        case 2:
          for(int i = start; i <= end; i++)
          {
            trx2 = getSplit(i);
            last = last - trx2.getBalanceEffect();
            value = (int)(((long)last * 100L) / originalAmount);
            label = Transaction2.formatDate(trx2.date).append(' ').append(Commands.toText(trx2.getPrimaryItem())).toString();
            sb = new StringBuffer(Commands.toText(trx2));
            sb.append(";").append('\n').append(value).append("%");
            item = new ChartRow(label, value, sb.toString());
            result.addElement(item);
          }
          break;
        case 3:
          for(int i = start; i <= end; i++)
          {
            trx2 = getSplit(i);
            last = last - trx2.getBalanceEffect();
            value = (int)(((long)last * 100L) / originalAmount);
            label = Transaction2.formatDate(trx2.date).append(' ').append(Commands.toText(trx2.getSecondaryItem())).toString();
            sb = new StringBuffer(Commands.toText(trx2.describeSecondary()));
            sb.append(";").append('\n').append(value).append("%");
            item = new ChartRow(label, value, sb.toString());
            result.addElement(item);
          }
          break;
      }
    }
    else
    {
      if(id < 6)
      {
        int value;
        long day;
        // start is the newest record and end the oldest. Days are walked backward from the newest
        // date in steps of 86400000 ms, and a record joins a day only when its time equals that
        // day exactly. Days with no records add no row. The capacity is half the day span.
        long dayEnd = getSplit(start).date.getTime();
        long dayStart = getSplit(end).date.getTime();
        int length = (int)(((dayEnd - dayStart) / 86400000L) / 2);
        result = new Vector(length);
        int index = start;
        String label;
        StringBuffer sb = new StringBuffer();
        Transaction2 trx2;

        for(day = dayEnd; day >= dayStart; day -= 86400000L)
        {
          value = 0;
          while((index <= end) && (getSplit(index).date.getTime() > day)) index++; // skip records later than this day
          while((index <= end) && ((trx2 = getSplit(index)).date.getTime() == day)) // collect the records of this day
          {
            value += trx2.getBalanceEffect();
            if(id == 4) sb.append(trx2.getPrimaryItem());
            else sb.append(trx2.getSecondaryItem());
            sb.append(' ');
            index++;
          }
          if(sb.length() != 0)
          {
            StringBuffer buffer = Transaction2.formatDate(new Date(day));
            label = buffer.toString();
            buffer.append(' ').append(Currency.formatInCurrency(value, getCurrency())).append(' ');
            buffer.append(Commands.toText(sb));
            item = new ChartRow(label, value, buffer.toString());
            result.addElement(item);
            sb = new StringBuffer();
          }
        }
      }
      else
      {
        if(id == 6)
        {
          Transaction2 trx2;
          int length = getCount();
          // Id 6 lists each record in the range with its own effect. Ids above 6 return null.
          result = new Vector(length, 1);
          for(int i = start; i <= end; i++)
          {
            trx2 = getSplit(i);
            String label = Transaction2.formatDate(trx2.date).append(' ').append(trx2.getSecondaryItem()).toString();
            item = new ChartRow(label, trx2.getBalanceEffect(), trx2.describeSecondary());
            result.addElement(item);
          }
        }
      }
    }
    return result;
  }

  public final String getItemLabel(int id)
  {
    switch(id)
    {
      case 0: return "Balance variation with payees (total amount at every date plus delta showing payee income or debit)";
      case 1: return "Balance variation with categories (total amount at every date plus delta showing category income or debit)";
      case 2: return "Balance variation percentage with payees (like before)%";
      case 3: return "Balance variation percentage with categories(like before)%";
      case 4: return "Total daily amount showing payees";
      case 5: return "Total daily amount showing categories";
      case 6: return "Standard transaction list showing categories";
    }
    return null;
  }

  public final MessageForm getItemView(int id)
  {
    // Returns a help form when the chart can't be drawn, and null when it can.
    if(getCount() == 0) return Commands.noRecordsHelp;
    if((id >= 2) && (id <= 3) && (originalAmount == 0)) return Commands.noAmountHelp;
    if((id >= 4) && (id <= 5) && (getCount() < 1)) return Commands.noRecordsHelp;
    return null;
  }

  public final NamedRecord createFor(RecordDatabase db, int index)
  {
    // Only index 0 yields an item, the account's currency.
    if(index > 0) return null;
    return getCurrency();
  }

  public final byte getKind()
  {
    return 2;
  }
}
