/*
 * Keeps an in-memory list of records sorted by name, backed by an MIDP record store whose record 1
 * holds a header with the format version and selection. The constructor opens the store and reads
 * or reserves the header. load then reads the other records through the factory, and save writes
 * back queued deletions, modified records and the header. Edits go through insertRecord,
 * removeRecord and moveRecord, which keep the sort order, notify registered listeners, and check
 * linked-source and dependent databases for records that point here. sync exchanges records as
 * text for backup, restore and a command-driven session.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class RecordDatabase extends NamedRecord {
    /**
     * When false, the next removeRecord skips the link check, selection clearing and deleted-id
     * bookkeeping, then sets this back to true; moveRecord clears it before its own removal.
     */
    private boolean checkLinks = true;
    /**
     * Set by the constructor when the store had never held a record, so load fills the database
     * from the bundled .ini resource instead of reading the store.
     */
    public boolean isNew = false;
    private RecordStore store;
    /**
     * Creates new records through createIn, and in moveRecord holds a copy of a record's old
     * values so a rejected edit can be undone.
     */
    private NamedRecord factory;
    /**
     * Small lookup cache for findById; removeRecord replaces it with an empty one and load resizes
     * it.
     */
    private NamedRecord[] recentRecords;
    /**
     * Records kept in ascending compareByName order; insertRecord and moveRecord preserve this,
     * and indexOfRecord and findByPrefix rely on it.
     */
    private Vector records;
    /**
     * Store ids of removed records, held as Integer until save deletes them from the store.
     */
    private Vector deletedIds;
    public byte formatVersion = 0;
    private ItemReference selection;
    public boolean headerChanged;
    private Vector linkedSources;
    private Vector dependents;
    private Vector listeners;
    /**
     * Inclusive index range set by setRange.
     */
    public int rangeStart;
    public int rangeEnd;
    /**
     * Store size as reported after the last load or save.
     */
    public int storeSize;
// number of bytes still available in the record store, -1 until known
    private static int freeBytes = -1;



    public static final void navigate(int toDbId) {
        // Special ids become screen numbers derived from the store count: -2 and -3 map to
        // countStores() and -1 maps to twice that, so 3 stores give 3 and 6. 0 sends its own event
        // and returns, and any other id passes through unchanged.
        switch (toDbId) {
        case -3:
        case -2:
            toDbId = countStores();
            break;
        case -1:
            toDbId = 2 * countStores();
            break;
        case 0:
//navigating to main screen
            Services.getSyncService().setActive(0, null, (byte) 18);
            return;
        default:
            break;
        }
        Services.getSyncService().setActive(toDbId, null, (byte) 16);
    }



//each database must maintain a list of all dependent databases
//in order to find which records on them are linked to any
//on this

    public final void addDependent(RecordDatabase dependent) {
        dependents.addElement(dependent);
    }



    public final void removeDependent(RecordDatabase dependent) {
        dependents.removeElement(dependent);
    }



// databases whose records link to records of this one
// this info is used only to verify record removal for now

    public final void addLinkedSource(RecordDatabase source) {
        linkedSources.addElement(source);
    }



    public final void removeLinkedSource(RecordDatabase source) {
        linkedSources.removeElement(source);
    }



    public final NamedRecord getSelection() {
        return selection.getRecord();
    }



    public final void setSelection(NamedRecord selected) {
        // For a non-null record, listeners get event 23 for its index twice: first with null, then
        // with the selected icon once the reference is updated. headerChanged makes the next save
        // rewrite record 1.
        if (selected != null) {
            notifyListeners(records.indexOf(selected), null, (byte) 23);
        }
        selection.setRecord(selected);
        if (selected != null) {
            notifyListeners(records.indexOf(selected), Commands.selectedIcon, (byte) 23);
        }
        headerChanged = true;
    }



    private final void setFormatVersion(byte kind) {
        // Called from the constructor and save; both paths set headerChanged so the new version
        // reaches the header record.
        formatVersion = kind;
        headerChanged = true;
    }



    public abstract byte getKind();

//observer events
public final void addListener(Activatable listener) {
        if (listeners == null) {
            listeners = new Vector(2, 5);
        }
        listeners.addElement(listener);
    }



    public final void notifyListeners(int id, Object listener, byte changeTo) {
        // Nothing is sent until addListener has created the vector; the listener argument is
        // passed on as the event payload, not used as a recipient.
        if (listeners == null) {
            return;
        }
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ((Activatable)listeners.elementAt(i)).
                setActive(id, listener, changeTo);
        }
    }



// finds a record by its store id; a hit moves one step towards
// the front of the recent records cache

public final NamedRecord findById(int id) {
        // Negative ids return null at once. With a two-slot cache holding A, B, a hit on B swaps
        // them to B, A, so repeated lookups drift to slot 0.
        int recentLen = recentRecords.length;

        if (id < 0) {
            return null;
        }
        int count = 0;
        NamedRecord runRecord;
        for (; count < recentLen; count++) {
            runRecord = recentRecords[count];
            if (runRecord == null) {
                break;
            }
            if (runRecord.index == id) {
// most recent first in cache
                if(count > 0) {
                    recentRecords[count] = recentRecords[count - 1];
                    recentRecords[count - 1] = runRecord;
                }
                return runRecord;
            }
        }
//not cached, searching all records
        if (count == recentLen) {
            // On a miss the record found by the linear search goes into the first empty slot, or
            // into the last slot when the cache is full, replacing that entry.
            count--;
        }
        int cnt = records.size();
        for (int i = 0; i < cnt; i++) {
            //updating the cache
            if ((runRecord = getRecord(i)).index == id) {
                recentRecords[count] = runRecord;
                return runRecord;
            }
        }
        if (id == -1) {
            return null;
        }
        return null;
    }



//returns the record that starts with prefix, or null if not found
//there may be many records starting with this prefix but only the one
//with the lowest index is returned

    public final NamedRecord findByPrefix(String prefix) {
        // Only the first prefix-length characters of each name are compared, ignoring case.
        // Because records is name-sorted, the first hit is the lowest index. An empty prefix or
        // empty database gives null.
        int size = records.size();
        int length;
        if ((length = prefix.length()) == 0 || size == 0) {
            return null;
        }
        NamedRecord runRecord;
        for (int i = 0; i < size; i++) {
            runRecord = getRecord(i);
            if (runRecord.name.regionMatches(true, 0, prefix, 0, length)) {
                return runRecord;
            }
        }
        return null;
    }



//searches for a record from the first position and beyond

    public final NamedRecord search(String pattern) {
        return searchFrom(pattern, 0);
    }



//searches for a record from start position and beyond

    public final NamedRecord searchFrom(String pattern, int start) {
        return searchStepping(pattern, start, 1);
    }



//searches for a record from start position moving by step
//and notifies listeners of the position found
//returns the record found, or the nearest one in order

    public final NamedRecord searchStepping(String pattern, int start,
                                            int step) {
        // Runs three passes, each going from start by step while inside 0..size-1: a
        // case-insensitive prefix match on toString, then a substring match, then a walk while the
        // pattern sorts at or after each record.
        if (pattern == null || start >= records.size()) {
            return null;
        }
        int i;
        int size = records.size();
        int length;
        if ((length = pattern.length()) == 0 || size == 0) {
            return null;
        }
        pattern = pattern.toLowerCase();
        NamedRecord found = null;
//finds a record begining with given prefix and notifies listeners
        for (i = start; i < size && i >= 0; i += step) {
            found = getRecord(i);
            if (found.toString().toLowerCase().startsWith(pattern)) {
                notifyListeners(i, pattern, (byte) 2);
                return found;
            }
        }
        for (i = start; i < size && i >= 0; i += step) {
            found = getRecord(i);
            if (found.toString().toLowerCase().indexOf(pattern) != -1) {
                notifyListeners(i, pattern, (byte) 2);
                return found;
            }
        }

        // The walk stops at the first record sorting after the pattern. Example: with records ant,
        // bee, cow and pattern bz at step 1, nothing matches, the walk stops at cow and index 2 is
        // reported.
        for (i = start;
             i < size && i >= 0 &&
                 pattern.compareTo((found =
                                    getRecord(i)).toString().
                                    toLowerCase()) >= 0;
             i += step) { }
        // Running off either end leaves i one step outside the list, so it is moved back to report
        // a valid index; found then holds the last record visited.
        if (i >= size) {
            i--;
        }
        if (i < 0) {
            i++;
        }
        notifyListeners(i, pattern, (byte) 2);
        return found;
    }



//returns the index of passed record, or -1

    public final int indexOfRecord(NamedRecord record) {
        // Compares by name, so it returns the position of any record with an equal name, not
        // necessarily the same object. Because the list is sorted, the scan returns -1 as soon as
        // record sorts before the current entry.
        if (record == null) {
            return -1;
        }
        int size = records.size();
        for (int i = 0; i < size; i++) {
            int compareValue;
            if ((compareValue = record.compareByName(getRecord(i))) == 0) {
                return i;
            }
            if (compareValue < 0) {
                return -1;
            }
        }
        return -1;
    }



    public final NamedRecord getRecord(int i) {
        if (i < 0 || i >= records.size()) {
            return null;
        }
        return(NamedRecord) records.elementAt(i);
    }



    public final int getCount() {
        return records.size();
    }



    public boolean removeRecord(int index) { //must be unlinked
        if (index >= records.size() || index < 0) {
            return false;
        }
        NamedRecord removed = getRecord(index);
        int size;
        if (checkLinks) {
            size = linkedSources.size();
            for (int i = 0; i < size; i++) {
                RecordDatabase source = (RecordDatabase)linkedSources.
                    elementAt(i);
                int sourceSize = source.getCount();
                for (int j = 0; j < sourceSize; j++) {
                    NamedRecord source_record = source.getRecord(j);
                    NamedRecord link;
                    // createFor is called with l = 0, 1, 2 and so on until it returns null. If any
                    // record of any linked source yields the record being removed, the removal is
                    // refused and nothing changes.
                    for (int l = 0; (link = source_record.createFor(this, l)) != null; l++) {
                        if (removed == link) {
                            return false;
                        }
                    }
                }
            }
        }
        // Only a checked removal clears the selection; moveRecord's unchecked removal keeps it
        // because the same record object is reinserted.
        if (checkLinks && removed == selection.getRecord()) {
            selection.setRecord(null);
        }
        int id = removed.index;
        // A record with index -1 was never written to the store, so there is nothing to delete on
        // save. moveRecord's unchecked removal queues nothing because the record keeps its store
        // id.
        if (checkLinks && id != -1) {
            deletedIds.addElement(new Integer(id));
        }
        records.removeElementAt(index);
        // the cache must not give a removed record back
        recentRecords = new NamedRecord[recentRecords.length];
        removed.update();
        modified = true;
        // Listeners get event 8 with the old index and the removed record.
        notifyListeners(index, removed, (byte) 8);
//link checking is skipped only for a single removal
        if (!checkLinks) {
            checkLinks = true;
        }
        return true;
    }



    public boolean removeAll() {
        // Removes from the last index down so the indexes still to visit stay valid. After the
        // first refusal, && skips the remaining calls, so later records stay and the result is
        // false.
        boolean result = true;
        for (int i = records.size() - 1; i >= 0; i--) {
            result = result && removeRecord(i);
        }
        return result;
    }



    public int moveRecord(NamedRecord edited, int recordsToModify) { //returns the new index or -1
        // recordsToModify must be the current index of the record being edited, otherwise -1 is
        // returned.
        if (recordsToModify < 0 || recordsToModify >= getCount()) {
            return -1;
        }
        int restored;
        NamedRecord runRecord = getRecord(recordsToModify);
        // When edited is the very object stored there, it is only repositioned. Example: with ant,
        // bee, cow and bee renamed to dog, removal leaves ant, cow; dog sorts after both, so it is
        // appended and 2 is returned.
        if (runRecord == edited) {
            records.removeElementAt(recordsToModify);
            notifyListeners(recordsToModify, null, (byte) 8);
            int where;
            int readerCount = records.size();
            for (where = 0; where < readerCount; where++) {
                if (edited.compareByName(getRecord(where)) < 0) {
                    records.insertElementAt(edited, where);
                    break;
                }
            }
            if (readerCount == where) {
                records.addElement(edited);
            }
            notifyListeners(where, edited, (byte) 11);
            if (selection.getRecord() == edited) {
                notifyListeners(where, Commands.selectedIcon, (byte) 23);
            }
            restored = where;
        } else {
            // Otherwise the stored record takes the edited values in place, keeping its store id
            // and identity. factory keeps the old values in case the new name clashes.
            checkLinks = false;
            removeRecord(recordsToModify);
            factory.copyFrom(runRecord);
            runRecord.copyFrom(edited);
            restored = insertRecord(runRecord);
            if (restored == -1) {
//the edit clashed with an existing record, putting back the old values
                runRecord.copyFrom(factory);
                int reinserted;
                // The selected icon is re-sent only when the old values were successfully
                // reinserted and the record is selected.
                if ((reinserted = insertRecord(runRecord)) != -1 && selection.getRecord() == runRecord) {
                    notifyListeners(reinserted, Commands.selectedIcon, (byte) 23);
                }
            }
            else if (selection.getRecord() == runRecord) {
                notifyListeners(restored, Commands.selectedIcon, (byte) 23);
            }
        }
        // After a successful move, each dependent database gets event 6 for every one of its
        // records that links to the moved record, and one event 7 afterwards if any did.
        if (restored != -1) {
            if (runRecord.modified) {
                modified = true;
            }
            int size = dependents.size();
//updating all records in all dependent databases that
//point to edited record
            for (int i = 0; i < size; i++) {
                boolean shouldUpdate = false;
                RecordDatabase depender = (RecordDatabase)dependents.
                    elementAt(i);
                int dependentRecordsCount = depender.getCount();
                for (int j = 0; j < dependentRecordsCount; j++) {
                    NamedRecord depend_record = depender.getRecord(j);
                    NamedRecord link;
                    for (int k = 0; (link = depend_record.createFor(this, k)) != null; k++) {
                        if (runRecord == link) {
                            shouldUpdate = true;
                            depender.notifyListeners(j, depend_record, (byte) 6);
                        }
                    }
                }
                if (shouldUpdate) {
                    depender.notifyListeners(0, null, (byte) 7);
                }
            }
        }
        return restored;
    }



// -1 if already exists
    public int insertRecord(NamedRecord toInsert) {
        // Inserts before the first record that sorts after toInsert, or appends. An equal name
        // returns -1 at once: nothing is inserted, reset is not called and no event is sent.
        // Example: inserting bee into ant, cow places it at index 1 and returns 1.
        int i;
        int size = records.size();
        for (i = 0; i < size; i++) {
            int cmpResult;
            if ((cmpResult = toInsert.compareByName(getRecord(i))) < 0) {
                records.insertElementAt(toInsert, i);
                break;
            }
            if (cmpResult == 0) {
                return -1;
            }
        }
        if (size == i) {
            records.addElement(toInsert);
        }
        // reset runs on every inserted record, and the database becomes modified only if the
        // record's own modified flag is set.
        toInsert.reset();
        if (toInsert.modified) {
            modified = true;
        }
        notifyListeners(i, toInsert, (byte) 11);
        return i;
    }



//constructor opens store, and copies main settings region

    public RecordDatabase(String storeName, NamedRecord factory) throws RecordStoreException {
        this(storeName, factory, true);
    }



//constructor opens store, and copies main settings region
//a new store takes the current kind as formatVersion

    public RecordDatabase(String storeName, NamedRecord factory, boolean inStore) throws RecordStoreException {
        // The start event with a message is paired with the event 17 call at the end.
        Services.getSyncService().setActive(0,"Initializing", (byte) 15);
        deletedIds = new Vector(10, 20);
        linkedSources = new Vector(2, 2);
        dependents = new Vector(2, 2);
        recentRecords = new NamedRecord[2];
        this.factory = factory;
        setName(storeName);
        selection = new ItemReference();
        selection.setTarget(this);
        // Without a store the database lives only in memory; store stays null until load or save
        // opens it.
        if (!inStore) {
            records = new Vector(10, 20);
            return;
        }
        try {
            store = RecordStore.openRecordStore(name, true);
            // A next id of 1 means no record was ever added, so the store is new. The empty record
            // added takes id 1 for the header, leaving data records at ids 2 and up.
            if (store.getNextRecordID() == 1) {
                isNew = true;
                store.addRecord(null, 0, 0); //reserves the header record
                setFormatVersion(getKind());
//also waits for save to write settings
                headerChanged = true;
            } else {
                // A header never saved is an empty record, which getRecord gives as null.
                if (store.getRecord(1) == null) {
                    throw new IOException();
                }
                // Reading the header sets formatVersion and the selection state.
                readFrom(new DataInputStream(new ByteArrayInputStream(store.getRecord(1)) //settings
                    ));
            }
            // Capacity is the current record count plus slack, so loading does not regrow the
            // vector.
            records = new Vector(store.getNumRecords() + 10, 20);
        } catch (IOException caughtException) {
//rewriting an unreadable header
            try {
                // The header is written from the current field values. records is still null here
                // and is created after the try blocks.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                writeTo(new DataOutputStream(os));
                byte[] record = os.toByteArray();
                store.setRecord(1, record, 0, record.length);
            } catch (Throwable exception) {
                // closed, so that a store that cannot be read can be deleted
                close();
                throw new RecordStoreException("DataBase not readable");
            }
        } catch (Throwable unexpected) {
            close();
            throw new RecordStoreException("Internal error adding main record");
        }
        if (records == null) {
            records = new Vector(10, 20);
        }
        Services.getSyncService().setActive(0, null, (byte) 17);
    }



    public void load() throws RecordStoreException {
        if (isNew) {
            restoreFromIni();
        } else {
            Services.getSyncService().setActive(0, "Loading "+this, (byte) 15);

            if (store == null) {
                store = RecordStore.openRecordStore(name, true);
            }
            DataInputStream input = null;
            RecordEnumeration ite;
            boolean changesMade = false;
            ite = store.enumerateRecords(null, null, false);
            // The enumeration is unordered; insertRecord places each record by name, and id 1 is
            // the header, so it is skipped.
            for (int currentId; ite.hasNextElement();) {
if ((currentId = ite.nextRecordId()) == 1) {
                    continue;
                }
                    NamedRecord rec;
                try {
                    byte[] recordData = null;
                    // Empty records and records that fail to parse are deleted from the store
                    // instead of being loaded.
                    if ((recordData = store.getRecord(currentId)) == null) {
                        store.deleteRecord(currentId);
                        continue;
                    }
                    input = new DataInputStream(new ByteArrayInputStream(recordData));
                    (rec = factory.createIn(this)).readFrom(input);
                    if (input.available() > 0) {
//unread data left, the record must be rewritten
                        changesMade = true;
                        rec.modified = true;
                    } else {
                        rec.modified = false;
                    }
                } catch (IOException caughtException) {
                    store.deleteRecord(currentId);
                    continue;
                }

                // Keeping the store id lets save overwrite this record rather than add a new one.
                rec.index = currentId;
                // A record whose name duplicates one already loaded is deleted from the store.
                if (insertRecord(rec) == -1) {
                    store.deleteRecord(currentId);
                }
            }
            ite.destroy();
            if (changesMade || getKind() > formatVersion) {
//getKind is higher in case any field was added or name as well
                modified = true;
            } else {
                modified = false;
            }
            storeSize = store.getSize();
            freeBytes = store.getSizeAvailable();
        }
        NamedRecord rec = selection.getRecord();
        if (rec != null) {
            notifyListeners(records.indexOf(rec), Commands.selectedIcon, (byte) 23);
        }
        if(records.size() > 0) notifyListeners(0,null,(byte) 2);
//cache grows with the number of records
        recentRecords = new NamedRecord[2 + records.size() / 5];
        Services.getSyncService().setActive(0,null,(byte) 17);
    }



    public void save() throws RecordStoreException {
        Services.getSyncService().setActive(0, "Saving "+this, (byte) 15);

        if (modified) {
            // The store may have been closed, or never opened for an in-memory database.
            if (store == null) {
                store = RecordStore.openRecordStore(name, true);
            }
            // A store made here reserves record 1 for the header, as the constructor does.
            if (store.getNextRecordID() == 1) {
                store.addRecord(null, 0, 0);
                headerChanged = true;
            }
            int diID;
//before writing deletes ids if any
            int removedSize = deletedIds.size();
            for (int i = 0; i < removedSize; i++) {
                if ((diID = ((Integer)deletedIds.elementAt(i)).intValue()) != -1) {
                    store.deleteRecord(diID);
                }
            }
            deletedIds.removeAllElements();
// getKind is higher in case any field was added or name as well
// then all records get rewritten
            boolean updateAll = false;
            if (getKind() > formatVersion) {
                setFormatVersion(getKind());
                updateAll = true;
            }
// otherwise saves only the modified records
            int cnt = records.size();
            for (int i = 0; i < cnt; i++) {
                NamedRecord run_rec = getRecord(i);
                if (updateAll || run_rec.modified) {
                    int id = run_rec.index;
                    byte[] buf;
                    try {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        run_rec.writeTo(new DataOutputStream(os));
                        buf = os.toByteArray();
                    } catch (IOException e) {
                        throw new RecordStoreException();
                    }
                    run_rec.modified = false;
                    // A negative index means the record was never stored. addRecord returns its
                    // new id, which is kept so later saves overwrite it.
                    if (id < 0) {
                        run_rec.index = store.addRecord(buf, 0, buf.length);
                    } else {
                        store.setRecord(id, buf, 0, buf.length);
                    }
                }
            }
            modified = false;
        }
        if (headerChanged) {
//refreshing header; setSelection set it to true
            if (store == null) {
                store = RecordStore.openRecordStore(name, true);
            }
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                writeTo(new DataOutputStream(os));
                byte[] buf = os.toByteArray();
                // A store that still has no records gets the header added as record 1; otherwise
                // record 1 is overwritten.
                if (store.getNextRecordID() == 1) {
                    store.addRecord(buf, 0, buf.length);
                } else {
                    store.setRecord(1, buf, 0, buf.length);
                }
            } catch (IOException e) {
            }
            headerChanged = false;
        }
        // freeBytes is static, so getFreeBytes reports the value from whichever database loaded or
        // saved last.
        if (store != null) {
            storeSize = store.getSize();
            freeBytes = store.getSizeAvailable();
        }
        Services.getSyncService().setActive(0, null, (byte) 17);
    }



    public void close() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }



    public final void restoreFromIni() {
//reading the initial records from the jar resource
        RecordReader re;
        try {
            re = new RecordReader(
                getClass().
                getResourceAsStream("/" + name + ".ini")
                );
        } catch (IOException errorOnOpen) {
            return;
        }
        try {
            sync(null, re);
        } catch (IOException errorOnRead) {
            return;
        }
    }



//backs up to output when input is null, restores from input when
//output is null, otherwise answers the commands read from input

    public void sync(TextWriter output, RecordReader input) throws IOException {
        NamedRecord rec;
        if (input == null) {
            Services.getSyncService().setActive(0, "Backing up "+this, (byte) 15);
//backing up
            int num = records.size();
            output.newLine();
            output.writeIntLine(num);
            for (int i = 0; i < num; i++) {
                rec = getRecord(i);
                rec.saveTo(output, true);
                output.newLine();
            }
            saveTo(output, true);
            output.newLine();
        } else if (output == null) {
            Services.getSyncService().setActive(0, "Restoring "+this, (byte) 15);
//restoring all
            int num = input.readAbsInt();
            for (int i = 0; i < num; i++) {
                (rec = factory.createIn(this)).loadFrom(input);
                insertRecord(rec);
            }
            loadFrom(input); //this accesses header state
            rec = selection.getRecord();
            if (rec != null) {
                notifyListeners(records.indexOf(rec), Commands.selectedIcon, (byte) 23);
            }
        } else {
            Services.getSyncService().setActive(0, "Synchronizing "+this, (byte) 15);
//synchronizing
            output.newLine();
            saveTo(output, false);
            output.newLine();
            int command;
            // Each command character is handled until 'n', and every reply ends with a new line.
            while ((command = input.readChar()) != 'n') { //synch command delimiter 'n'ext database
                switch (command) {
                case 'A':
                    int num = input.readAbsInt();
                    for (int i = 0; i < num; i++) {
                        (rec = factory.createIn(this)).loadFrom(input);
                        // Each insert result is written followed by ';', and -1 marks a duplicate
                        // name.
                        output.writeField(insertRecord(rec) + ";");
                    }
                    break;
                case 'a':
                    (rec = factory.createIn(this)).loadFrom(input);
                    output.writeInt(insertRecord(rec));
                    break;

                case 'd':
                    {
                        int position;
                        // The record is looked up by store id and then by name position; an
                        // unknown id raises IOException, which ends the session.
                        if ((position = indexOfRecord(findById(input.readInt()))) != -1) {
                            output.writeBoolean(removeRecord(position));
                        } else {
                            throw new IOException();
                        }
                    }
                    break;
                case 'D':
                    output.writeBoolean(removeAll());
                    break;

                case 'm':
                    int id = input.readInt();
                    (rec = factory.createIn(this)).loadFrom(input);
                    // An unknown id gives index -1, so moveRecord changes nothing and -1 is
                    // written back.
                    output.writeInt(moveRecord(rec, indexOfRecord(findById(id))));
                    break;

                case 's':
                    rec = selection.getRecord();
                    if (rec != null) {
                        // The old selection loses its icon before the header is read and the new
                        // one gains it.
                        notifyListeners(records.indexOf(rec), null, (byte) 23);
                    }
                    loadFrom(input);
                    rec = selection.getRecord();
                    if (rec != null) {
                        notifyListeners(records.indexOf(rec), Commands.selectedIcon, (byte) 23);
                    }
                    headerChanged = true;
                    break;

                case 'L':
                case 'l':
                    {
                        boolean detailed = command == 'l';
                        int ns = records.size();
                        for (int i = 0; i < ns; i++) {
                            rec = getRecord(i);
                            rec.saveTo(output, detailed);
                            output.newLine();
                        }
                    }
                    break;

                // readChar gives -1 at the end of input, which ends the session with an
                // IOException.
                case -1:
                    throw new IOException();

                default:
                    output.writeField("Commands available: " +
                                      "l gives a non detailed list records, " +
                                      "L gives a detailed list of records, " +
                                      "n goes to the next database, " +
                                      "a adds a new record, " +
                                      "A adds a set of records ending with one more new line, " +
                                      "d deletes a record, " +
                                      "D deletes all records, " +
                                      "m modifies an existing record, " +
                                      "s sets a default record, " + "" +
                                      "o at the end of the databases starts one more sync cycle"
                        );
                }
                output.newLine();
            }
        }
        Services.getSyncService().setActive(0, null, (byte) 17);
    }



    /**
     * The header layout is one format version byte followed by the selection state; readFrom reads
     * in the same order writeTo writes.
     */
    public void readFrom(DataInputStream source) throws IOException {
        formatVersion = source.readByte();
        selection.readState(source);
    }



    public void writeTo(DataOutputStream source) throws IOException {
        source.writeByte(formatVersion);
        selection.writeState(source);
    }



    /**
     * The text header holds only the selection, and headerChanged makes save store it.
     */
    public void loadFrom(RecordReader source) throws IOException {
        selection.readFromText(source);
        headerChanged = true;
    }



    /**
     * Only the non-detailed form writes the inherited fields first, ahead of the selection.
     */
    public void saveTo(TextWriter source, boolean detailed) throws IOException {
        if (!detailed) {
            super.saveTo(source, false);
        }
        selection.writeText(source, detailed);
    }



    public void update() { //doing nothing for this kind
    }



    public void reset() { //doing nothing for this kind
    }



    /**
     * src must be a RecordDatabase. Each of its records, from last to first, is copied into a new
     * factory record and inserted; names already present are skipped, and a factory failure stops
     * the copy.
     */
    public final void copyFrom(NamedRecord src) {
        RecordDatabase from = (RecordDatabase)src;
        NamedRecord temp;
        int count = from.getCount();
        NamedRecord possible;
        for (int i = count - 1; i >= 0; i--) {
            possible = from.getRecord(i);
            try {
                temp = factory.createIn(this);
            } catch (IOException e) {
                return;
            }
            temp.copyFrom(possible);
            insertRecord(temp);
        }
    }



    public static String[] listStores() {
        return RecordStore.listRecordStores();
    }



    public static int countStores() {
        // Gives 4 when the platform lists no stores, otherwise the number of stores.
        if (listStores() == null) {
            return 4;
        }
        return listStores().length;
    }



    public final boolean deleteStore() throws RecordStoreException {
        // The store is closed first, because MIDP refuses to delete an open record store.
        close();
        RecordStore.deleteRecordStore(name);
        return true;
    }



    public static final int getFreeBytes() {
        return freeBytes;
    }



//subclasses create the records stored in this database

    public NamedRecord createIn(RecordDatabase owner) throws IOException {
        return null;
    }



    public abstract MessageForm getItemView(int id);



    public abstract String getItemLabel(int id);



    public abstract Vector getItemMenu(int id);



    /**
     * With null the range covers every record: 5 records give 0..4, and an empty database gives
     * 0..-1. Otherwise the two records' indexes are ordered so rangeStart is not above rangeEnd.
     */
    public final void setRange(NamedRecord[] range) {
        if (range == null) {
            rangeStart = 0;
            rangeEnd = getCount() - 1;
        } else {
            rangeStart = records.indexOf(range[0]);
            rangeEnd = records.indexOf(range[1]);
            if (rangeStart > rangeEnd) {
                int toSwap = rangeEnd;
                rangeEnd = rangeStart;
                rangeStart = toSwap;
            }
        }
    }


    /**
     * Returning null ends the link loops in removeRecord and moveRecord at once, so by default a
     * database record links to nothing.
     */
    public NamedRecord createFor(RecordDatabase owner, int i) {
        return null;
    }
}
