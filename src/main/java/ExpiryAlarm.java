/**
 * Background thread that starts itself at minimum priority when it is constructed. It collects the
 * due periodic splits from the shared ledger, waits until requestStop is called, and then shows
 * them in an alarm form.
 */
public final class ExpiryAlarm extends Thread {
	
	private volatile boolean stopRequested = false;
	
	public ExpiryAlarm() {
		// set lowest priority
		super.setPriority( Thread.MIN_PRIORITY );
		// start alarm
		this.start();
	}
	
	public final void requestStop(){
		stopRequested = true;
	}
	
	public final void run() {
		StringBuffer sbTransactions = new StringBuffer();
		Transaction transaction;
		Transaction2 entry;
		AccountList2 ledger = LedgerController.getLedger();
		long time = System.currentTimeMillis();
		boolean first;
		for (int a = 0, l = ledger.getCount(); a < l; ++a ) {
			/* a transaction is showed once */
			first = true;
			for (int b = 0, k = (transaction = ledger.getAccount(a))
					.getCount(); b < k; ++b) {
				// Only splits with period type 2 or 3 whose date is not after the start time are
				// reported.
				if ((entry = transaction.getSplit(b)).getPeriodType() == 2 || entry.getPeriodType() == 3){
					if (time >= entry.date.getTime()) {
						// The transaction's own line is written once, before its first due split.
						if (first) {
							first = false;
							sbTransactions.append(transaction).append("\n");
						}
						sbTransactions.append(entry).append(
								"\n");
					}
				}
			}
		}
		// The alarm stays hidden until a stop is requested, polling the flag every four seconds.
		while( !stopRequested ) {
			try {
				/* check every 4 seconds */
				sleep( 4000L );
			} catch( Throwable ex ){
			}
		}
		if (sbTransactions.length() > 0) {
			// Show alarm
			MessageForm helpScreen = new MessageForm(
					(Activatable) RecordListScreen.getDisplay()
							.getCurrent(), "Alarm",
					"The following transactions are expired:\n"
							+ sbTransactions.toString());
			helpScreen.setActive(0, null, (byte) 0);
		}
	}
	
}
