/*
 * Models one money entry: a day-resolution date, an unsigned amount, a packed flags byte, an
 * optional own currency and two record references whose concrete classes depend on the kind. The
 * flags decide which optional fields follow in both the binary form (readFrom/writeTo) and the
 * text form (loadFrom/saveTo), so each pair must keep the same field order. reset applies the
 * entry's effect to the ledger, owner, payee and counts, and update takes it back out. Only period
 * type 0 affects totals. createLinkedCopy builds the mirrored entry for a transfer and links the
 * two through counterpart. advanceDate steps a recurring entry's date by its periodUnit.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

final public class Transaction2 extends NamedRecord {
    /**
     * Binary storage keeps only whole days, so any time of day is lost on writeTo.
     */
    public Date date = new Date();
    /**
     * Held non-negative by the constructor; the sign comes from the side bit through
     * getSignedAmount and getBalanceEffect.
     */
    public int amount;
    public byte flags; // bit 0: side, bits 1-2: kind, bits 3-4: period type, bit 5: own currency
    private byte periodUnit;  // recurrence step used by advanceDate()
    /**
     * Read only when the own-currency bit is set; otherwise getCurrency uses the owner's currency.
     */
    private Currency currency; 
    private RecordRef primaryItem;
    private RecordRef secondaryItem;
    /**
     * Receives the balance changes in update and reset, and supplies the fallback currency.
     */
    private Transaction owner;
    /**
     * Set by createLinkedCopy; update uses it to find and unlink the matching split in the
     * transfer's other record.
     */
    public Transaction2 counterpart; 

    /**
     * primaryItem and secondaryItem stay null until readFrom, loadFrom or copyFrom creates them.
     */
    public Transaction2() {
    }
    
    public Transaction2(Transaction owner) {
        this.owner = owner;
    }

    public Transaction2(int type, 
                       int operation, 
                       Date date, 
                       int amount,
                       NamedRecord s, 
                       NamedRecord p, 
                       NamedRecord owner, 
                       String note, 
                       int periodType,
                       Currency currency) {
        setSide(type);
        setKind(operation);
        // keep the day only, dropping the time of day
        this.date.setTime((date.getTime()/86400000l)*86400000l);
        // Without a currency the own-currency bit stays clear, and getCurrency falls back to the
        // owner's currency.
        if (currency != null) { 
            setOwnCurrency(1);
            this.currency = currency;
        }
        this.amount = Math.abs(amount);
        this.owner = (Transaction)owner;
        // The kind picks the reference classes; only SIMPLE, TRANSFER and SPLIT create them.
        switch (getKind()) {
        case Transaction2.SIMPLE:
            primaryItem = new ItemRecordRef();
            secondaryItem = new StoreRecordRef();
            break;
        case Transaction2.TRANSFER:
            primaryItem = new LedgerController();
            secondaryItem = new StoreRecordRef();
            break;
        case Transaction2.SPLIT:
            primaryItem = new ItemRecordRef();
            secondaryItem = new StoredRecord();
            break;
        }
        // Argument s goes to the secondary reference and p to the primary one.
        secondaryItem.setRecord(s);
        primaryItem.setRecord(p);
        
        setName(note);
        // Done last because values of 3 or more also set periodUnit; 7, for example, stores type 3
        // and unit 4.
        setPeriodType(periodType);
    }
    
    /**
     * The Date object itself is shared with o, not copied.
     */
    public final void copyFrom(NamedRecord o) {
        super.copyFrom(o);
        Transaction2 t = (Transaction2)o;
        flags = t.flags;
        date = t.date;
        amount = t.amount;
        currency = t.currency;
        periodUnit = t.periodUnit;
        // flags now holds o's value, so the reference classes are chosen for o's kind. An existing
        // reference is reused when its class already fits; otherwise it is replaced before its
        // state is copied.
        switch (getKind()) {
        case Transaction2.SIMPLE:
            if (!(primaryItem instanceof ItemRecordRef))
                primaryItem = new ItemRecordRef();
            if (!(secondaryItem instanceof StoreRecordRef)) 
                secondaryItem = new StoreRecordRef();
            break;
        case Transaction2.TRANSFER:
            if (!(primaryItem instanceof LedgerController))
                primaryItem = new LedgerController();
            if (!(secondaryItem instanceof StoreRecordRef)) 
                secondaryItem = new StoreRecordRef();
            break;
        case Transaction2.SPLIT:
            if (!(primaryItem instanceof ItemRecordRef))
                primaryItem = new ItemRecordRef();
            if (!(secondaryItem instanceof StoredRecord)) 
                secondaryItem = new StoredRecord();
            break;
        }
        
        primaryItem.copyFrom(t.primaryItem);
        secondaryItem.copyFrom(t.secondaryItem);
    }
    
    /**
     * Only transfers get a mirror entry: it has the opposite side, the amount converted into the
     * linked account's currency, and the linked record as its owner. getPeriodCount passes type
     * and unit as one value, so type 3 with unit 4 travels as 7 and is split again.
     */
    public final Transaction2 createLinkedCopy() {
        if (getKind() != Transaction2.TRANSFER) 
            return null;
        
        // Arguments are swapped for the mirror: side 0 becomes 1, this owner becomes the copy's
        // primary record, and the linked record becomes its owner. A null currency makes the copy
        // use its new owner's currency, which the converted amount is already in.
        counterpart = new Transaction2(getSide() == 0 ? 1 : 0,
                                       getKind(), 
                                       date, 
                                       Currency.convert(amount, 
                                                        getCurrency(), 
                                                        ((LedgerController)primaryItem).getAccount().getCurrency()),
                                       secondaryItem.getRecord(), 
                                       owner, 
                                       primaryItem.getRecord(), 
                                       name, 
                                       getPeriodCount(), 
                                       null);
        counterpart.modified = false;
        // Both entries now refer to each other.
        counterpart.counterpart = this;
        return counterpart;
    }
    
    /**
     * Takes this transaction's effect back out of the ledger total (default currency), the owner
     * (its own currency), the payee and the counts. For transfers it also clears the mirrored
     * split's link and marks that split modified.
     */
    public final void update() {
        Account payee = null;
        Transaction3 category = null;
        Currency currency = getCurrency();
        
        // getBalanceEffect is 0 for any period type other than 0. For side 0, amount 500 and
        // period 0 it is -500, so negating it adds 500 back to the ledger total.
        LedgerController.getLedger().addToBalance(Currency.convertToDefault(-getBalanceEffect(), currency));
        this.owner.addToBalance(-getBalanceEffect());
        switch (getKind()) {
        case Transaction2.SIMPLE:
            payee = (Account)primaryItem.getRecord();
            category = (Transaction3)secondaryItem.getRecord();
            break;
        case Transaction2.TRANSFER:
            int transactionIndex;
            Transaction out = (Transaction)getPrimaryItem();
            // indexOfRecord gives -1 when the counterpart is not in the other record, and then
            // nothing is unlinked.
            if ( (out != null) && (transactionIndex = out.indexOfRecord(counterpart)) != -1) {
                out.getSplit(transactionIndex).primaryItem.setRecord(null);
                out.getSplit(transactionIndex).modified = true;
            }
            category = (Transaction3)secondaryItem.getRecord();
            break;
        case Transaction2.SPLIT:
            ((BudgetRecordList)secondaryItem.getRecord()).update();
            payee = (Account)primaryItem.getRecord();
            break;
        }
        if (payee != null) 
            payee.addAmounts(Currency.convertToDefault(-getBalanceEffect(), currency), -1);
        if (category != null) 
            category.adjustCounts(Currency.convertToDefault(-getBalanceEffect(), currency), -1);
    }
    
    /**
     * Applies this transaction's effect to the ledger, the owner, the counts and the payee; the
     * opposite of update.
     */
    public final void reset() {
        Account payee = null;
        Transaction3 category = null;
        Currency currency = getCurrency();
        
        LedgerController.getLedger().addToBalance(Currency.convertToDefault(getBalanceEffect(), currency));
        this.owner.addToBalance(getBalanceEffect());
        switch(getKind()) {
        case Transaction2.SIMPLE: 
            payee = (Account)primaryItem.getRecord();
            category = (Transaction3)secondaryItem.getRecord();
            break;
        case Transaction2.TRANSFER:
            category = (Transaction3)secondaryItem.getRecord();
            break;
        case Transaction2.SPLIT: 
            ((BudgetRecordList)secondaryItem.getRecord()).reset();
            payee = (Account)primaryItem.getRecord();
            break;
        }
        if (category != null) 
            category.adjustCounts(Currency.convertToDefault(getBalanceEffect(), currency), 1);
        if (payee != null) 
            payee.addAmounts(Currency.convertToDefault(getBalanceEffect(),currency), 1);
    }

    public final void readFrom(DataInputStream recordInput) throws IOException {
        super.readFrom(recordInput);
        flags = recordInput.readByte();
        // flags must be read first because the period type and own-currency bit decide which
        // optional fields follow.
        if (getPeriodType() == 3)
            periodUnit = recordInput.readByte();
        // The stored int is a day number, turned back into milliseconds.
        date.setTime(((long)(recordInput.readInt())) * 86400000l);
        if (hasOwnCurrency() == 1) {
            currency = new Currency();
            currency.readFrom(recordInput);
        }
        amount = recordInput.readInt();
        switch (getKind()) {
        case Transaction2.SIMPLE:
            primaryItem = new ItemRecordRef();
            secondaryItem = new StoreRecordRef();
            break;
        case Transaction2.TRANSFER:
            primaryItem = new LedgerController();
            secondaryItem = new StoreRecordRef();
            break;
        case Transaction2.SPLIT:
            primaryItem = new ItemRecordRef();            
            // The own currency has already been read, so getCurrency returns the stored currency here
            // and not the owner's.
            secondaryItem = new StoredRecord(getCurrency(), getSignedAmount());
            break;
        }
        // Secondary before primary, the same order writeTo uses.
        secondaryItem.readState(recordInput);
        primaryItem.readState(recordInput);
    }

    public final void writeTo(DataOutputStream recordOutput) throws IOException {
        super.writeTo(recordOutput);
        recordOutput.writeByte(flags);
        if (getPeriodType() == 3)
            recordOutput.writeByte(periodUnit);
        // Whole days since the epoch, the inverse of the multiplication in readFrom.
        recordOutput.writeInt( (int)(date.getTime()/86400000l) );
        if (hasOwnCurrency() == 1) 
            currency.writeTo(recordOutput);
        recordOutput.writeInt(amount);
        secondaryItem.writeState(recordOutput);
        primaryItem.writeState(recordOutput);
    }

    /**
     * The text form holds each flag field separately and range-checks it, with kind 0-3, period
     * type 0-3 and unit 0-10. The order must match saveTo.
     */
    public final void loadFrom(RecordReader input) throws IOException {
        super.loadFrom(input);
        setSide(input.readByte(0, 1));
        setKind(input.readByte(0, 3));
        setPeriodType(input.readByte(0, 3));
        if (getPeriodType() == 3)
            periodUnit = input.readByte(0, 10);
        setOwnCurrency(input.readByte(0, 1));
        date = input.readDate();
        if (hasOwnCurrency() == 1) {
            currency = new Currency();
            currency.loadFrom(input);
        }
        amount = input.readAbsInt();
        switch (getKind()) {
        case Transaction2.SIMPLE:
            primaryItem = new ItemRecordRef();
            secondaryItem = new StoreRecordRef();
            break;
        case Transaction2.TRANSFER:
            primaryItem = new LedgerController();
            secondaryItem = new StoreRecordRef();
            break;
        case Transaction2.SPLIT:
            primaryItem = new ItemRecordRef();
            // As in readFrom, the split's budget list gets the currency and signed amount.
            secondaryItem = new StoredRecord(getCurrency(), getSignedAmount());
            break;
        }
        secondaryItem.readFromText(input);
        primaryItem.readFromText(input);
    }
    
    /**
     * Each flag field is written as its own int, in the order loadFrom reads them, and periodUnit
     * only for period type 3.
     */
    public final void saveTo(TextWriter output, boolean expanded) throws IOException {
        super.saveTo(output, expanded);
        output.writeInt(getSide());
        output.writeInt(getKind());
        output.writeInt(getPeriodType());
        if (getPeriodType() == 3) 
            output.writeInt(periodUnit);
        output.writeInt(hasOwnCurrency());
        output.writeDate(date);
        if (hasOwnCurrency() == 1)
            currency.saveTo(output, expanded);
        output.writeInt(amount);
        secondaryItem.writeText(output, expanded);
        primaryItem.writeText(output, expanded);
    }

    public final NamedRecord createIn(RecordDatabase database) throws IOException {
        // The database this entry is created in becomes its owner, so getCurrency can fall back to
        // it.
        return new Transaction2((Transaction)database);
    }
    
    /**
     * Orders by later date first, then flags, amount, primary and secondary items, and finally
     * name. If this is on day 10 and t on day 5, delta is negative and -1 puts this first. Item
     * comparisons are skipped when either side is null.
     */
    public final int compareByName(NamedRecord o) {
        long delta;
        Transaction2 t = (Transaction2)o;
        int code;
        
        if ((delta = t.date.getTime() - date.getTime()) < 0) 
            return -1;
        else 
            if (delta > 0) 
                return 1;
        if ((code = flags - t.flags) != 0) 
            return code;
        if ((code = amount - t.amount) != 0) 
            return code;
        NamedRecord myItem = getPrimaryItem();
        NamedRecord copyItem = t.getPrimaryItem();
        
        if (myItem != null && copyItem != null)
            if ((code = myItem.compareByName(copyItem)) != 0) return code;
        myItem = getSecondaryItem();
        copyItem = t.getSecondaryItem();
        
        if (myItem != null && copyItem != null)
            if ((code = myItem.compareByName(copyItem)) != 0) return code;
            
        if ((code = super.compareByName(t)) != 0) return code;
        return 0;
    }

    public final String getNote() {
        return name;
    }
    
    public final int getSignedAmount() {
        // Side 1 counts as positive, side 0 as negative.
        return getSide() == 1 ? amount : -amount;
    }
    
    public final int getBalanceEffect() {
        // Only period type 0 counts; void, alarmed and recurrent entries contribute 0 to every
        // total.
        if (getPeriodType() != 0) 
            return 0;
        return getSide() == 1 ? amount : -amount;
    }
    
    public final NamedRecord getPrimaryItem() {
        return primaryItem.getRecord();
    }

    public final NamedRecord getSecondaryItem() {
        return secondaryItem.getRecord();
    }

    public final String toString() {
        NamedRecord p = getPrimaryItem();
        String mainLabel;
        if (p != null) {
            mainLabel = p.toString();
        }
        else
            mainLabel = "";
        Currency currency = getCurrency();
        // Identity comparison: an amount already in the default currency is formatted with a null
        // currency.
        if (currency == Settings.getCurrencyRecord().getCurrency())
            return Transaction2.formatDate(date)
                               .append(' ')
                               .append(describeAmount(null))
                               .append(' ')
                               .append(mainLabel)
                               .toString();
        else
            return Transaction2.formatDate(date)
                               .append(' ')
                               .append(describeAmount(currency))
                               .append(' ')
                               .append(mainLabel)
                               .toString();
    }
    
    private String describeAmount(Currency currency) {
        // Period types 1 to 3 show a four-letter label instead of an amount.
        switch (getPeriodType()) {
        case 1:
            return "Void".substring(0, 4);
        case 2:
            return "Alarmed".substring(0, 4);
        case 3:
            return "Recurrent ".substring(0, 4);
        default:
            return Currency.formatInCurrency(getBalanceEffect(), currency).toString();
        }
    }

    public final String describeSecondary() {
        NamedRecord s = getSecondaryItem(); 
        String mainLabel;
        if (s != null) {
            mainLabel = s.toString();
        } 
        else
            mainLabel = "";
        Currency currency = getCurrency();
        if (currency == Settings.getCurrencyRecord().getCurrency())
            return Transaction2.formatDate(date)
                               .append(' ')
                               .append(Currency.formatInCurrency(getBalanceEffect(),
                                                                  null))
                               .append(' ')
                               .append(mainLabel)
                               .toString();
        else
            return Transaction2.formatDate(date)
                               .append(' ')
                               .append(Currency.formatInCurrency(getBalanceEffect(),
                                                                  currency))
                               .append(' ')
                               .append(mainLabel)
                               .toString();
    }

    public static StringBuffer formatDate(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Calendar.MONTH starts at 0, hence the +1; the fifth of March prints as "5/3", with no
        // year.
        return new StringBuffer().append(cal.get(Calendar.DATE))
                                 .append('/')
                                 .append(cal.get(Calendar.MONTH) + 1);
    }
        
    public static final int SIMPLE = 0;
    public static final int TRANSFER = 1;
    public static final int SPLIT = 2;

    public final int getSide() {
        // Bit 0 holds the side, 0 or 1.
        return flags & 0x01;
    }
     
    private void setSide(int flag) {
        flag &= 0x01;
        flags &= ~0x01;
        flags |= flag;
    }
     
    public final int getKind() {
        // Bits 1 and 2 hold the kind. For flags 0x0B, (0x0B & 0x06) >> 1 gives 1 (TRANSFER), and
        // bits 3 and 4 give period type 1.
        return (flags & 0x06) >> 1;
    }
     
    private void setKind(int flag) {
        // Shifting before masking keeps only the two low bits of larger inputs.
        flag = flag << 1;
        flag &= 0x06;
        flags &= ~0x06;
        flags |= flag;
    }

    public final void resetPeriod() {
        // Period type 0 makes the entry count in balances; periodUnit is left unchanged but is not
        // written while the type is below 3.
        setPeriodType(0);
        modified = true;
    }
    
    public final int getPeriodType() {
        return (flags & 0x18) >> 3;
    }
     
    public final int getPeriodCount() {
        int type = getPeriodType();
        if (type < 3)
            return type;
        // Packs type 3 and unit into one value, for example unit 4 gives 7; setPeriodType splits
        // it again.
        return type + periodUnit;
    }
    
    private void setPeriodType(int flag) {
        // Types 0 to 2 leave periodUnit untouched.
        if (flag >= 3) {
            periodUnit = (byte)(flag - 3);
            flag = 3;
        }
        flag = flag << 3;
        flag &= 0x18;
        flags &= ~0x18;
        flags |= flag;
    }
    
    public final int hasOwnCurrency() {
        return (flags & 0x20) >> 5;
    }
     
    private void setOwnCurrency(int flag) {
        flag = flag << 5;
        flag = flag & 0x20;
        flags &= ~0x20;
        flags |= flag;
    }
    
    public final Currency getCurrency() {
        // When the bit is clear the owner must be set, since the owner's currency is returned.
        if (hasOwnCurrency() == 1) 
            return currency;
        else 
            return owner.getCurrency();
    }

    /**
     * Returns the record linked to this transaction in the given database. The store side gives
     * one entry, or one linked copy per budget item for SPLIT. The item and settings sides give
     * index 0 only and nothing for transfers.
     */
    public final NamedRecord createFor(RecordDatabase s, int index) {
        // isInstance is true when the shared store object belongs to s's class, so s is tested
        // against that shared instance rather than compared by identity.
        if (s.getClass().isInstance(StoreRecordRef.getSharedStore())) {
            if (getKind() != Transaction2.SPLIT) {
                if (index > 0) return null;
                return getSecondaryItem();
            }
            else {
                BudgetRecordList budgetList = (BudgetRecordList)secondaryItem.getRecord();
                // An index past the budget list's end yields null.
                if (index >= budgetList.getCount())
                    return null;
                return budgetList.getItem(index).getReference();
            }
        }
        else {
            if (index > 0) return null;
            if (s.getClass().isInstance(ItemRecordRef.getInstance())) {
                if (getKind() != Transaction2.TRANSFER)
                    return getPrimaryItem();
            }
            else 
                if (s.getClass().isInstance(Settings.getCurrencyRecord())) {
                    // A transfer has no currency entry here, so it falls through to null.
                    if (getKind() != Transaction2.TRANSFER)
                        return getCurrency();
                }
        }
        
        return null;
    }

    private static int monthDays(int month) {
        // month % 12 wraps, so month 13 counts as 1 (28 days). Month 0 is January, and February is
        // always counted as 28 days.
        switch(month % 12) {
        case 0:
        case 2:
        case 4:
        case 6:
        case 7:
        case 9:
        case 11:
            return 31;
        case 1:
            return 28;
        default:
            return 30;
        }
    }

    // 35 days when the relevant month has 31 days, otherwise 28
    private int monthSpan(int month, int day) {
        int currentMonth;
        // After the 15th, the following month's length decides the span: 20 January uses February
        // (28), while 10 January uses January (31, so 35).
        if (day > 15)
            currentMonth = monthDays(month + 1);
        else 
            currentMonth = monthDays(month);
        if (currentMonth == 31) return 35;
        return 28;
    }

    // moves the date forward by the number of days given by periodUnit
    public final void advanceDate() {
        int daysToAdd;

        // Units 0 to 3 give 1, 2, 7 and 14 days, unit 9 gives 365 and unit 10 gives 730. Units 4
        // to 8 are derived from the current month.
        switch(periodUnit) {
        case 0: 
            daysToAdd = 1;
            break;
        case 1:
            daysToAdd = 2;
            break;
        case 2:
            daysToAdd = 7;
            break;
        case 3:
            daysToAdd = 14;
            break;
        case 4: {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The length of the current month; a date in April (3) moves 30 days.
            daysToAdd = monthDays(cal.get(Calendar.MONTH));
            break; }
        case 5: {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            daysToAdd = monthSpan(cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            break; }
        case 6: {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            daysToAdd = 0;
            for(int i = 0; i < 2; i++) 
                daysToAdd += monthDays(cal.get(Calendar.MONTH) + i);
            break; }
        case 7: {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int current = monthSpan(cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            // The second span uses the next month and the mirrored day 31 - day. For 20 January,
            // monthSpan(0, 20) = 28 and monthSpan(1, 11) = 28, so 56 days in total.
            daysToAdd = current + monthSpan(cal.get(Calendar.MONTH) + 1, 31 - cal.get(Calendar.DATE));
            break; }
        case 8: {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            daysToAdd = 0;
            for(int i = 0; i < 6; i++) 
                daysToAdd += monthDays(cal.get(Calendar.MONTH) + i);
            break; }
        case 9: 
            daysToAdd = 365;
            break;
        case 10:
            daysToAdd = 730;
            break;
        default: 
            // An unknown unit leaves both the date and the modified flag unchanged.
            return;
        }
        modified = true;
        // The long cast matters because 730 days in milliseconds exceeds the int range.
        date = new Date(date.getTime() + (long)daysToAdd * 86400000l);
    }
}
