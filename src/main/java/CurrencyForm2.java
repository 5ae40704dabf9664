/*
 * Edits a currency record through a symbol field of up to three characters and an exchange-rate
 * field. The rate is shown relative to the default currency, and findSelected converts the entered
 * value back before building a new Currency.
 */
import javax.microedition.lcdui.TextField;

public final class CurrencyForm2 extends DataForm {
	/* form fields */
	private TextField rateField;

	public CurrencyForm2( Activatable previous, String header ) {
		super( previous, Settings.getCurrencyRecord(), "Currency  ", header );
		nameField.setLabel("Symbol");
		nameField.setMaxSize(3);
		// The 200-character limit leaves room for the rate text, which getIntValue parses later.
		rateField = new TextField("Exchange rate respect 1 unit of default currency", "", 200, TextField.ANY);
		Object[] extras = { new Integer( 4 ) };
		addItem( rateField, new Field( (byte) 2, extras ));
	}

	public final void reload() {
		setValueOf( nameField, "" );
		setValueOf( rateField, null );
	}

	public final void loadItem( NamedRecord item ) {
		Currency currency = (Currency) item;
		setValueOf( nameField, currency.toString() );
		// express the rate relative to the default currency, if any
		int rate = currency.rate;
		Currency c = Settings.getCurrencyRecord().getCurrency();
		if( c != null ){
			// Scaled by 10000 against the default currency's rate. A rate of 5000 with a default
			// rate of 20000 shows as 2500.
			rate = (int) ((rate * 10000L) / c.rate);
		}
		setNumber( rateField, rate );
	}

	public final NamedRecord findItem(NamedRecord item) {
		return findSelected();
	}

	public final NamedRecord findSelected() {
		String name = nameField.getString();
		// A zero from getIntValue means no record is returned.
		int rate;
		// no exchange rate, invalid formatting?
		if (( rate = getIntValue( rateField )) == 0 )
			return null;
		// convert the entered rate back from the default currency, if any
		Currency c = Settings.getCurrencyRecord().getCurrency();
		if( c != null ){
			// Reverses the scaling in loadItem: 2500 times 20000, divided by 10000, gives back
			// 5000.
			rate = (int) (((long) rate * c.rate) / 10000L );
		}
		return new Currency( name, rate );
	}
}
