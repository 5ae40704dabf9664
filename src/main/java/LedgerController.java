import java.io.IOException;

public final class LedgerController extends RecordRef {
	
	/**
	 * One ledger shared by all instances. setLedger must run before any lookup or report uses it.
	 */
	private static AccountList2 currentLedger;
	
	public final RecordDatabase getStore() {
		return currentLedger;
	}
	
	public static void setLedger(AccountList2 ledger) {
		LedgerController.currentLedger = ledger;
	}
	
	public static AccountList2 getLedger() {
		return currentLedger;
	}
	
	public final Transaction getCategory(){
		return (Transaction) getRecord();
	}
	
	public final void readFromText(RecordReader reader) throws IOException {
		String textValue;
		// "Not Defined " must match writeText exactly, trailing space included, to read back as no
		// category.
		if ((textValue = reader.readString(20)).equals("Not Defined ")) {
			setRecord(null);
		} else {
			setRecord(getStore().search(textValue));
		}
	}
	
	public final void writeText(TextWriter writer, boolean preview) throws IOException {
		Transaction category;
		writer.writeField((category = getCategory()) == null ? "Not Defined " : category.payee);
	}
}
