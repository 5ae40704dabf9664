/*
 * Links a record to an account in a ledger held in a static field. Every instance shares that
 * ledger, so setLedger must run before getStore or readFromText is used. Accounts are stored as
 * text by account name.
 */
import java.io.IOException;

public final class LedgerController extends RecordRef {
	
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
	
	public final Transaction getAccount(){
		return (Transaction) getRecord();
	}
	
	public final void readFromText(RecordReader reader) throws IOException {
		String textValue;
		// "Not Defined " must match writeText exactly, trailing space included, to read back as no
		// account.
		if ((textValue = reader.readString(20)).equals("Not Defined ")) {
			setRecord(null);
		} else {
			// The name read, up to 20 characters, is looked up in the shared ledger.
			setRecord(getStore().search(textValue));
		}
	}
	
	public final void writeText(TextWriter writer, boolean preview) throws IOException {
		Transaction account;
		writer.writeField((account = getAccount()) == null ? "Not Defined " : account.accountName);
	}
}
