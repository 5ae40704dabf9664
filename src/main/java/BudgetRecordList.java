import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * remaining is total minus the signed amounts of all entries. Entries and remaining keep the sign
 * of total.
 */
public final class BudgetRecordList extends RecordDatabase {
	
	private int total;
	
	public int remaining;
	
	public Currency currency;

	/** Set by the split list screen once its lines change. */
	public boolean editable;

	public BudgetRecordList( Currency defaultCurrency, int total) throws RecordStoreException {
		super("Modify this to split", new Entry(), false );
		this.remaining = this.total = total;
		this.currency = defaultCurrency;
	}

	public final Entry getItem( int index ) {
		return (Entry) getRecord(index);
	}

	/**
	 * Rejects a total that would flip the sign of remaining. Total 100 with 60 allocated:
	 * setTotal(50) fails (remaining -10), setTotal(80) leaves 20.
	 */
	public final boolean setTotal( int number) {
		int available = remaining - total + number;
		if( number < 0 ) {
			if( available > 0 )
				return false;
		} else if( available < 0 ){
			return false;
		}
		remaining = available;
		total = number;
		return true;
	}

	/**
	 * Subtracts each entry, converted to the default currency, from its referenced record. reset
	 * adds the same amounts back, so the two must stay paired.
	 */
	public final void update() {
		for (int a = 0, l = getCount(); a < l; ++a) {
			Entry e = getItem(a);
			// Remove from the referenced record, convert if required
			e.getReference().adjustCounts( -Currency.convertToDefault(e
					.getSignedAmount(), this.currency) , -1);
		}
	}

	public final void reset() {
		for (int a = 0, l = getCount(); a < l; ++a) {
			Entry e = getItem(a);
			// Add to the referenced record, convert if required
			e.getReference().adjustCounts( Currency.convertToDefault(e
					.getSignedAmount(), this.currency), 1 );
		}
	}

	public final int insertRecord( NamedRecord item ) {
		// The sign-bit test counts zero as positive, so a zero amount is rejected when the total
		// is negative.
		int difference = ((Entry)item).getSignedAmount();
		// if not of the same sign as the budget total
		if( (( difference & 0x80000000) ^ ( total & 0x80000000)) != 0 )
			return -1;
		// Total 100 with remaining 30: inserting 40 would leave -10 and is rejected.
		int amount = remaining - difference;
		// remaining amount must keep the sign of the total
		if( total < 0 ){
			if( amount > 0 )
				return -1;
		} else if( amount < 0 ){
			return -1;
		}
		// remaining changes only when the insert succeeds.
		int result = super.insertRecord(item);
		// if insert succeed then update budget
		if( result != -1 )
			remaining = amount;
		return result;
	}

	public final boolean removeRecord( int index ) {
		// The entry is fetched before removal because its amount is needed afterwards.
		Entry e = getItem( index );
		boolean removed = super.removeRecord( index );
		if( removed )
			remaining += e.getSignedAmount();
		return removed;
	}
	
	public final void readFrom( DataInputStream dis ) throws IOException {
		// writeTo writes the count first. Entries go through insertRecord, so ones breaking the
		// sign or remaining rules are dropped.
		int c = dis.readInt();
		for( int a = 0 ; a < c ; ++a ){
			Entry rb = new Entry();
			rb.readFrom( dis );
			insertRecord( rb );
		}
	}
	
	public final void writeTo( DataOutputStream dos ) throws IOException {
		// Only the count and entries are written, not the total.
		int c = getCount();
		dos.writeInt( c );
		for( int a = 0 ; a < c ; ++a )
			getItem(a).writeTo( dos );
	}

	public final void saveTo(TextWriter writer, boolean preview) throws IOException {
		int count = getCount();
		writer.writeInt(count);
		for (int a = 0; a < count; ++a)
			getItem(a).saveTo(writer, preview);
	}

	public final void loadFrom(RecordReader reader) throws IOException {
		int count;
		if ((count = reader.readAbsInt()) < 0) {
			throw new IOException();
		}
		for (int a = 0; a < count; ++a) {
			Entry rb = new Entry();
			rb.loadFrom(reader);
			insertRecord(rb);
		}
	}

	public final byte getKind(){
		return 2;
	}
	
	public final String getItemLabel( int idx ) {
		switch( idx ){
			case 0:
				return "Percentage spent money";
		}
		return null;
	}
	
	public final MessageForm getItemView( int idx ) {
		// Zero is refused because getItemMenu divides by total.
		if( total == 0 )
			return Commands.noSplitAmountHelp;
		else
			return null;
	}

	public final Vector getItemMenu( int options ) {
		if( options != 0 )
			return null;
		int count = rangeEnd - rangeStart + 1;
		Vector bars = new Vector( count );
		Entry rb;
		for( int index = rangeStart ; index <= rangeEnd ; ++index ){
			rb = getItem( index );
			// Truncated share of total: 25 of 200 gives 12. Shares that round to 0 get no row.
			int v = ( rb.getSignedAmount() * 100 )/ total;
			if( v == 0 )
				continue;
			bars.addElement( new ChartRow(rb.getReference().name, v,
					new StringBuffer().append( v).append( "% ").append( rb.getReference().name).toString() ));
		}
		return bars;
	}
}
