import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * The categories store (Transaction3 records), reported as kind 1. Most chart options divide by
 * totals that getItemView stores first.
 */
public final class SpendingReport extends RecordDatabase{
	private int positiveSum, negativeSum, daySpan, transactionCount;
	
	public SpendingReport(String tag) throws RecordStoreException {
		super(tag, new Transaction3());
		// Registers this store with StoreRecordRef as its shared store.
		StoreRecordRef.setSharedStore( this);
	}

	private Transaction3 getEntry(int index) {
		return (Transaction3) getRecord( index );
	}

	public final byte getKind(){
		return 1;
	}
	
	/**
	 * Positive values add to positiveSum. Negative values add their magnitude to negativeSum, so
	 * addAmount(-50, 1) raises negativeSum by 50 and addAmount(-50, -1) takes it off again. Zero
	 * changes neither.
	 */
	public final void addAmount( int value, int count ){
		if( value > 0 )
			positiveSum += value * count;
		else
			negativeSum -= value * count;
	}
	
	/**
	 * Both sums are non-negative magnitudes, so 120 in and 50 out gives 70.
	 */
	public final int getNetTotal(){
		return positiveSum - negativeSum;
	}
	
	public final void updateTotals(){
		// A zero day span returns early, before the per-record division, and leaves headerChanged
		// untouched.
		daySpan = LedgerController.getLedger().getDaySpan();
		if( daySpan == 0 )
			return;
		/* spread total money over the elapsed days to obtain a monthly mean */
		for( int index = rangeStart ; index <= rangeEnd ; ++index ){
			Transaction3 tr = getEntry( index );
			// Monthly mean from the spent amount over the day span: 600 over 60 days gives 300.
			tr.setAmount( (tr.spent * 30) / daySpan );
		}
		/* notify stored parameters changed */
		headerChanged = true;
		modified = true;
	}

	/**
	 * Options 0 to 7 match the cases of getItemMenu; any other option has no label and returns
	 * null.
	 */
	public final String getItemLabel( int option ) {
		switch( option ){
			case 0x00:
				return "Total spent money for each record";
			case 0x01:
				return "Mean monthly spent money (spent money/elapsed months)";
			case 0x02:
				return "Monthly previewed amount ";
			case 0x03:
				return "Percentage of previewed monthly amount (monthly previewed money/spent money)%";
			case 0x04:
				return "Spent money vs. previewed ((spent money/elapsed months-monthly previewed money)/monthly previewed money)%";
			case 0x05:
				return "Number of transactions";
			case 0x06:
				return "Percentage number of transactions (transaction/total number of transactions)%";
			case 0x07:
				return "Main Category ";
		}
		return null;
	}

	/**
	 * Returns a help form when the option cannot be charted, or null when it can. It also stores
	 * the day span and transaction count that getItemMenu divides by, so it must run first for
	 * options 1, 4, 5 and 6.
	 */
	public final MessageForm getItemView( int option ) {
		if( getCount() == 0 )
			return Commands.noRecordsHelp;
		switch( option ) {
			case 0x01:
			case 0x03:
			case 0x04:
				daySpan = LedgerController.getLedger().getDaySpan();
				if( daySpan == 0 )
					return Commands.noDaySpanHelp;
			break;
			case 0x05:
			case 0x06:
				transactionCount = LedgerController.getLedger().countTransactions();
				if( transactionCount == 0 )
					return Commands.noRecordsHelp;
			break;
		}
		return null;
	}

	/**
	 * Builds one chart row per record from rangeStart to rangeEnd. Rows whose value works out to
	 * zero are dropped, except for options 2 and 7.
	 */
	public final Vector getItemMenu( int option ) {
		int count = rangeEnd - rangeStart + 1;
		Transaction3 tr;
		Vector bars = new Vector( count );
		for( int index = rangeStart ; index <= rangeEnd ; ++index ){
			tr = getEntry( index );
			switch( option ){
				case 0x00:
				{
					int v = tr.spent;
					if( v == 0 )
						continue;
					bars.addElement( new ChartRow(tr.name, v, 
						Currency.formatDefault(v).append( ' ').append( tr.name).toString() ));
				}
				break;
				case 0x01:
				{
					// Multiplies in long so large counts do not overflow: 900 over 90 days gives a
					// monthly mean of 300.
					int avg = tr.spent, v = (int) ((avg * 30L)/ daySpan);
					if( v == 0 )
						continue;
					bars.addElement( new ChartRow(tr.name, v,
						Currency.formatDefault(v).append( ' ').append( tr.name).toString() ));
				}
				break;
				case 0x02:{
					int v = tr.getSignedAmount();
					bars.addElement( new ChartRow(tr.name, v,
						Currency.formatDefault(v).append( ' ').append( tr.name).toString() ));
				}
				break;
				case 0x05:
				{
					int v = tr.transactions;
					if( v == 0 )
						continue;
					bars.addElement( new ChartRow(tr.name, v, 
						new StringBuffer().append( v).append(  ' ').append( tr.name).toString() ));
				}
				break;
				case 0x04:
				{
					// Percentage by which the monthly mean exceeds the previewed amount. With
					// spent 900, a 90-day span and previewed 200: (27000 - 18000) * 100 / 200 / 90
					// = 50.
					int avg = tr.spent,
							// monthly previewed amount
						risk = tr.getSignedAmount(),
							// entries without a previewed amount are skipped
						v = risk == 0 ? 0 : (int) ((((avg * 30L) - ((long)risk * daySpan)) * 100L) / risk / daySpan );
					if( v == 0 )
						continue;
					bars.addElement( new ChartRow(tr.name, v,
						new StringBuffer().append( v).append( "% ").append( tr.name).toString() ));
				}
				break;
				case 0x06:
				{
					// Share of all transactions, truncated: 5 of 20 gives 25.
					int sum = tr.transactions, v = (sum * 100)/ transactionCount;
					if( v == 0 )
						continue;
					bars.addElement( new ChartRow(tr.name, v,
						new StringBuffer().append( v).append( "% ").append(tr.name).toString() ));
				}
				break;
				case 0x03:
				{
					// Kind 0 is measured against negativeSum and kind 1 against positiveSum. Other
					// kinds add no row.
					switch( tr.getKind() ){
						case 0:
						{
							int invested = negativeSum;
							// If negative amount is zero or the percentage is zero, ignore item 
							if( invested == 0 )
								continue;
							// Truncated percentage: amount 30 against 120 gives 25.
							int v = ( tr.amount * 100 )/ invested;
							if( v == 0 )
								continue;
							bars.addElement( new ChartRow(tr.name, v,
								new StringBuffer().append( v).append( "% ").append( tr.name).toString() ));
						}
						break;
						case 1:
						{
							int invested = positiveSum;
							// If positive amount is zero or the percentage is zero, ignore item 
							if( invested == 0 )
								continue;
							int v = ( tr.amount * 100 )/ invested;
							if( v == 0 )
								continue;
							bars.addElement( new ChartRow(tr.name, v,
								new StringBuffer().append( v).append( "% ").append( tr.name).toString() ));
						}
					}
				}
				break;
				case 0x07:
				{
					switch( tr.getKind() ){
						case 0:
						{
							// Kind 0 is prefixed '<' and kind 1 '>'. The bar value is 0, so the
							// row only carries text.
							String name = new StringBuffer().append( '<').append( Commands.toText( tr.getMainCategory() ) )
																.append( '-').append( tr.name ).toString();
							bars.addElement( new ChartRow(name, 0, name) );
						}
						break;
						case 1:
						{
							String name = new StringBuffer().append( '>').append( Commands.toText( tr.getMainCategory() ) )
																.append( '-').append( tr.name ).toString();
							bars.addElement( new ChartRow(name, 0, name) );
						}
					}
				}
			}
		}
		return bars;
	}
}
