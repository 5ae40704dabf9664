/*
 * Edits one transaction of the owning Transaction record held in model. The form holds options,
 * type, date, payee, amount, category, status and memo items, plus an exchange-rate group and
 * field present only when the owner's currency is not the default one. reload prepares a new entry
 * from the current selections, loadItem fills the form from a Transaction2, and findSelected
 * builds a Transaction2 back from the fields. The options index (0 none, 1 transfer, 2 split)
 * decides the pickers: transfers choose the payee from the ledger, and splits turn the category
 * item into a split list whose total tracks the signed amount. acceptChange vets edits and keeps
 * split totals and the fixed rate in step.
 */
import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

public final class TransactionForm extends DataForm
{ 	private TextField categoryField, payeeField;
	private DateField dateField;
	private TextField amountField;
	private ChoiceGroup typeGroup, statusGroup, optionsGroup;
	private Currency rate;
	private TextField exchangeRateField;
	private ChoiceGroup exchangeRateGroup;

	/**
	 * These arrays become a Field's extras, and reload and loadItem compare extras by identity
	 * against them to decide whether a picker item must be replaced.
	 */
	private static Object [] payeeChoices =
	  { ItemRecordRef.getInstance(),
	    Services.getExportService(),
	  };
  private static Object [] categoryChoices =
    { StoreRecordRef.getSharedStore(),
    		Services.getCategoryList(),
    };
  /**
   * Payee choices used for transfers, so the other side comes from the ledger and its account
   * list.
   */
  private static Object [] transferChoices =
   	{ LedgerController.getLedger(),
   		Services.getAccountList(),
	  };
  private static Object [] defaultRateArgs =
  { new Integer( 4 ) };

	public TransactionForm( Activatable parent, Transaction ref, String help )
	{ super( parent, ref, "Transaction", help );
	  // The base form's nameField is relabelled as the memo and limited to 20 characters.
	  nameField.setLabel ( "Memo" );
	  nameField.setMaxSize ( 20 );
	  dateField = new DateField( "Date", DateField.DATE );
	  // No label here; reload and loadItem set it to "Amount " followed by the currency.
	  amountField = new TextField( null, null, 200, TextField.ANY );
    payeeField = new TextField( "Payee ", null, 20, TextField.ANY );
    categoryField = new TextField( "Category ", null, 25, TextField.ANY );
    typeGroup = new ChoiceGroup( "Transaction Type", ChoiceGroup.POPUP );
		typeGroup.append( "Withdrawal", null );
		typeGroup.append( "Deposit", null );
    optionsGroup = new ChoiceGroup( "Options", ChoiceGroup.POPUP );
		optionsGroup.append( "None", null );
		optionsGroup.append( "Transfer", null );
		optionsGroup.append( "Split", null );
		statusGroup = new ChoiceGroup( "Status", ChoiceGroup.POPUP );
		statusGroup.append( "Reconciled", null );
		statusGroup.append( "Void", null );
		statusGroup.append( "Alarmed", null );
		statusGroup.append( "Recurrent Daily ", null );
		statusGroup.append( "Recurrent Bi-daily ", null );
		statusGroup.append( "Recurrent Weekly ", null );
		statusGroup.append( "Recurrent Bi-weekly ", null );
		statusGroup.append( "Recurrent Monthly Date", null );
		statusGroup.append( "Recurrent Monthly Day", null );
		statusGroup.append( "Recurrent Bi-monthly Date", null );
		statusGroup.append( "Recurrent Bi-monthly Day", null );
		statusGroup.append( "Recurrent Six-monthly", null );
		statusGroup.append( "Recurrent Annual", null );
		statusGroup.append( "Recurrent Bi-annual", null );
		exchangeRateField = new TextField( "Exchange rate respect 1 unit of default currency", null, 200, TextField.ANY );
		exchangeRateGroup = new ChoiceGroup( "Exchange Rate", ChoiceGroup.POPUP );
		exchangeRateGroup.append( "linked to currency DB", null );
		exchangeRateGroup.append( "fixed as follow", null );
		// Each insert goes to index 0, so the final order is options, type, date, payee, amount,
		// category, status, then the base form's items.
		insertItem( 0, statusGroup, new Field( (byte) 4 ) );
	  insertItem( 0, categoryField, new Field( (byte) 3, categoryChoices ) );
		insertItem( 0, amountField, new Field( (byte) 2 ) );
		insertItem( 0, payeeField, new Field( (byte) 3, payeeChoices ) );
		insertItem( 0, dateField, new Field( (byte) 6 ) );
		insertItem( 0, typeGroup, new Field( (byte) 4 ) );
	  insertItem( 0,  optionsGroup, new Field( (byte) 4 ) );
	}

  // Shows the exchange rate items only when the account currency differs
  // from the default currency
	private final void adjustItems()
	{ if ( Settings.getCurrencyRecord().getCurrency() != ((Transaction)model).getCurrency() )
		{ if ( size() == 8 )
			{ addItem( exchangeRateGroup, new Field( (byte) 4 ) );
				addItem( exchangeRateField, new Field( (byte) 2, defaultRateArgs ) );
			}
		}		
		else // delete exchange rate handling
		{ int count;
			while ((count = size()) > 8) delete( count - 1 );
		}
	}
	
	// Update transaction type with the one of the category
	// if the transaction amount is not set yet and the transaction is not a split
	private final void updateCategory()
	{ Transaction3 category = (Transaction3) getItemValue( categoryField );
		// Only for a non-split with zero amount and a picked category does the category's kind
		// become the type index (0 Withdrawal, 1 Deposit).
		if ( (getIntValue( optionsGroup ) != 2) && (getIntValue( amountField ) == 0) && (category != null) )
			setNumber( typeGroup, category.getKind() );
	}
	
	// Fill type, amount and (for plain transactions) category from the most recent
	// transaction of the selected payee while no amount is entered yet
	private final void updateAmountFromPayee()
	{ NamedRecord payee = getItemValue( payeeField );
		if ( payee != null )
		{ if ( (getIntValue( amountField ) == 0) &&
				   ((getIntValue( optionsGroup ) == 0 && getItemValue( categoryField ) == null) || getIntValue( optionsGroup ) == 2) )
			{ Transaction2 trn = findRecentTransaction( payee );
				if ( trn != null )
				{ setNumber( typeGroup, trn.getSide() );
					// The sign is kept for a split total while the field shows the absolute value,
					// e.g. -1500 sets the split total to -1500 and shows 1500.
					int tamount = trn.getSignedAmount();
					if ( getIntValue( optionsGroup ) == 2 ) // split
					{ BudgetRecordList budgetList = (BudgetRecordList) getItemValue( categoryField );
						// If the split list refuses the total, the amount shown becomes 0.
						if ( budgetList != null && !budgetList.setTotal( tamount ) ) tamount = 0;
					}
					else if ( getIntValue( optionsGroup ) == 0 && trn.getKind() == 0 )
					{ setValueOf( categoryField, trn.getSecondaryItem() );
						updateCategory();
					}
					setNumber( amountField, Math.abs( tamount ) );
				}
			}
		}
	}
	
	/**
	 * Searches this owner first, then every other ledger record in order, returning the first
	 * match or null.
	 */
	private Transaction2 findRecentTransaction( NamedRecord payee )
	{ Transaction owner = (Transaction) model;
		Transaction2 trn = owner.findSplit( payee );
		if ( trn == null )
		{ int tcount = LedgerController.getLedger().getCount();
			for ( int j = 0; j < tcount; j++ )	// scan all ledgers
			{ Transaction otherOwner = (Transaction) LedgerController.getLedger().getRecord( j );
				if ( otherOwner != owner ) // cannot repeat check for same ledger (we already checked)
				{ trn = otherOwner.findSplit( payee );
					if ( trn != null ) break;
				}
			}
		}
		return trn;
	}

	public final void reload()
	{ setNumber( typeGroup, 0 );
		setNumber( optionsGroup, 0 );
		setNumber( statusGroup, 0 );
		setValueOf( dateField, Calendar.getInstance().getTime() );
		// rate starts as the owner's Currency object, and later tests compare it by identity with
		// the default currency.
		rate = ((Transaction) model).getCurrency();
		adjustItems();
		Currency defaultCurrency = Settings.getCurrencyRecord().getCurrency();
		if ( defaultCurrency != rate )
		{ setNumber( exchangeRateGroup, 0 );
			// Shows the rate relative to the default scaled by 10000, in long arithmetic; e.g.
			// rates 3 and 2 give 3 * 10000 / 2 = 15000.
			setNumber( exchangeRateField, (int) ( rate.rate * 10000L / defaultCurrency.rate) );
		}
		amountField.setLabel( "Amount " + rate.toString() );
		setValueOf( amountField, null );
    // Starting amount text is a zero, the default decimal separator and another zero.
    amountField.setString( Commands.zeroDigit + Settings.getCurrencyRecord().getDecimalSeparator() + Commands.zeroDigit);
	 	setValueOf( nameField, "" );
		// An earlier loadItem or options change may have swapped the pickers, so they are restored
		// before the defaults are set.
		if ( getRecord( payeeField ).extras != payeeChoices )
		  replaceItem( payeeField, new Field( (byte) 3, payeeChoices ) );
	  // Payee and category default to the current selections of their shared stores.
	  setValueOf( payeeField, ItemRecordRef.getInstance().getSelection() );
	  updateAmountFromPayee();
	  if ( getRecord( categoryField ).extras != categoryChoices )
	    replaceItem( categoryField, new Field( (byte) 3, categoryChoices ) );
	  setValueOf( categoryField, StoreRecordRef.getSharedStore().getSelection() );
	  updateCategory();
	}

	public final void loadItem( NamedRecord ref )
	{ Transaction2 trn = (Transaction2) ref;
		setNumber( typeGroup, trn.getSide() );
		setNumber( optionsGroup, trn.getKind() );
		setNumber( statusGroup, trn.getPeriodCount() );
		setValueOf( dateField, trn.date );
		// A value of 1 means a fixed rate, so the form works on a private copy and rate edits
		// leave the stored Currency untouched.
		if ( trn.hasOwnCurrency() == 1 )
		{	rate = new Currency();
		  rate.copyFrom( trn.getCurrency() );
		}
		else
			rate = trn.getCurrency();
		adjustItems();
		Currency defaultCurrency = Settings.getCurrencyRecord().getCurrency();
		if ( defaultCurrency != rate )
		{ setNumber( exchangeRateGroup, trn.hasOwnCurrency() );
		  setNumber( exchangeRateField, (int) ( rate.rate * 10000L / defaultCurrency.rate) );
		}
		amountField.setLabel( "Amount " + rate.toString() );
		setNumber( amountField, trn.getSignedAmount() );
	 	setValueOf( nameField, trn.name );
	 	// Kind chooses the pickers: common and transfer entries set payee and category, while a
	 	// split turns the category into a list built from the stored one.
	 	switch( trn.getKind() )
		{ case 0: // common transaction
				if ( getRecord( payeeField ).extras != payeeChoices )
				  replaceItem( payeeField, new Field( (byte) 3, payeeChoices ) );
			  setValueOf( payeeField, trn.getPrimaryItem() );
			  if ( getRecord( categoryField ).extras != categoryChoices )
			    replaceItem( categoryField, new Field( (byte) 3, categoryChoices ) );
			  setValueOf( categoryField, trn.getSecondaryItem() );
			  updateCategory();
			  break;
			case 1: // transfer
				if ( getRecord( payeeField ).extras != transferChoices )
			  	replaceItem( payeeField, new Field( (byte) 3, transferChoices ) );
			  setValueOf( payeeField, trn.getPrimaryItem() );
			  if ( getRecord( categoryField ).extras != categoryChoices )
			    replaceItem( categoryField, new Field( (byte) 3, categoryChoices ) );
			  setValueOf( categoryField, trn.getSecondaryItem() );
			  updateCategory();
			  break;
			case 2: // split
	 			// The signed amount is passed so the split list total keeps the stored sign.
	 			editSplits( trn.getSignedAmount(), (BudgetRecordList) trn.getSecondaryItem() );
	 			if ( getRecord( payeeField ).extras != payeeChoices )
	 		  	replaceItem( payeeField, new Field( (byte) 3, payeeChoices ) );
	 			setValueOf( payeeField, trn.getPrimaryItem() );
				break;
		}
	}

	/**
	 * Only a split whose list is marked editable flags the form as modified.
	 */
	public final void refreshView()
	{ if ( getIntValue( optionsGroup ) == 2 && ((BudgetRecordList) getItemValue( categoryField )).editable )
			markModified();
  }
	
	/**
	 * Builds a split list in the current rate with the given total and attaches a SplitForm as its
	 * screen. An existing list is copied in when one is given, editable starts false, and the list
	 * then replaces the category item.
	 */
	private final void editSplits( int amount, BudgetRecordList categoryList )
	{ BudgetRecordList splitList = null;
		try
		{ splitList = new BudgetRecordList( rate, amount );
		}
		catch ( RecordStoreException e ){ }
		
		RecordListScreen subScreen = new SplitForm
			( this, splitList, "List of categories in which is split the current transaction. Add here all the transaction categories with their amounts. "
					+ "When everything is added UNASSIGNED amount should be zero." );
		subScreen.setPageCommandEnabled( false );
		if ( categoryList != null )
			splitList.copyFrom( categoryList );
		splitList.editable = false;
		// The category item's extras hold the list, its screen and a byte 0.
		Object [] selectArgs = { splitList, subScreen, new Byte ( (byte) 0 ) };
		replaceItem( categoryField, new Field( (byte) 3, selectArgs, splitList ) );
	}

	public final NamedRecord findSelected()
	{ if ( getIntValue( optionsGroup ) == 1 && getItemValue( payeeField ) == this.model ) return null;
	  return new Transaction2
			( getIntValue( typeGroup ),
			  getIntValue( optionsGroup ),
			  getDateValue( dateField ),
			  getIntValue( amountField ),
			  getItemValue( categoryField ),
			  getItemValue( payeeField ),
			  this.model,
			  getStringValue( nameField ),
			  getIntValue( statusGroup ),
			  rate == Settings.getCurrencyRecord().getCurrency() ? null : getIntValue( exchangeRateGroup ) == 0 ? null : rate );
	}

	public final NamedRecord findItem( NamedRecord editedRef ) { return findSelected(); }

	public final void onItemPicked( int position, NamedRecord projectRef )
	{ switch( position )
	  { case 0: // pick payee
	  		setValueOf( payeeField, projectRef );
	      updateAmountFromPayee();
	      break;
	  	case 1: // pick category
	  		setValueOf( categoryField, projectRef );
	      updateCategory();
	      break;
	  	default:
	  	  break;
    }
	}

	/**
	 * Returning false refuses the edit. For options changes changeValue holds the new index while
	 * getIntValue still reads the old one, which tells each case what it is leaving.
	 */
	public final boolean acceptChange( Item changeField, Object changeValue )
	{ if ( changeField == optionsGroup )
	  { switch( ((Integer) changeValue).intValue() )
		  { case 0:
			  	// from a transfer/split to a common options=none transaction
			  	// we need to update payee/source choice list and delete split budget view
			    if ( getIntValue( optionsGroup ) == 2 )
			    	replaceItem( categoryField, new Field( (byte) 3, categoryChoices ) );
			    if ( getIntValue( optionsGroup ) == 1 )
			    	replaceItem( payeeField, new Field( (byte) 3, payeeChoices ) );
			    break;
		  	case 1:
			    replaceItem( payeeField, new Field( (byte) 3, transferChoices ) );
		  		if ( getIntValue( optionsGroup ) == 2 )
		  			replaceItem( categoryField, new Field( (byte) 3, categoryChoices ) );
		  		break;
		  	case 2:
		  		// A withdrawal (type 0) becomes a negative split total, e.g. amount 2000 gives
		  		// -2000.
		  		int amount = getIntValue( amountField );
		  		if ( getIntValue( typeGroup ) == 0 ) amount = -amount;
		  		editSplits( amount, null );
		  		// restore payee choice list when changing from transfer options=1 to split options=2
		  		if ( getIntValue( optionsGroup ) == 1 )
		  		  replaceItem( payeeField, new Field( (byte) 3, payeeChoices ) );
		  		break;
		  }
		} // change amount with a budget-split pending
		else if ( changeField == amountField && getIntValue( optionsGroup ) == 2 && getItemValue( categoryField ) != null )
		{ int amount = ((Integer) changeValue).intValue();
  		if ( getIntValue( typeGroup ) == 0 ) amount = -amount;
  		BudgetRecordList categoryList = (BudgetRecordList) getItemValue( categoryField );
  		if ( !categoryList.setTotal( amount ) ) 
  		{ showHelp( Commands.invalidAmount );
  		  return false;
  		}
  	}
		// change of withdrawal/deposit when a budget-split is pending
  	else if ( changeField == typeGroup && getIntValue( optionsGroup ) == 2 && getItemValue( categoryField ) != null )
		{ int amount = getIntValue( amountField );
  		// Here the new type gives the sign, since typeGroup still holds the old value.
  		if ( ((Integer) changeValue).intValue() == 0 ) amount = -amount;
  		BudgetRecordList categoryList = (BudgetRecordList) getItemValue( categoryField );
  		if ( !categoryList.setTotal( amount ) )
  		{ showHelp( Commands.invalidAmount );
  			return false;
  		}
  	}
  	else if ( changeField == exchangeRateGroup )
  	{ if ( ((Integer) changeValue).intValue() == 1 )
  		{ Currency r = new Currency();
  			r.copyFrom( this.rate );
  			rate = r;
  		}
  		else
  			rate = ((Transaction) model).getCurrency();
  	}
  	else if ( changeField == exchangeRateField )
		{ if ( getIntValue( exchangeRateGroup ) != 1 ) return false;
			// Converts the scaled value back as entered * default rate / 10000 in long arithmetic;
			// e.g. 15000 with default rate 2 gives 3.
			rate.rate = (int) ( ((long)((Integer) changeValue).intValue()) * Settings.getCurrencyRecord().getCurrency().rate / 10000L );
			// A pending split list takes the new rate as its currency so its amounts follow the
			// edit.
			if ( getIntValue( optionsGroup ) == 2 )
				((BudgetRecordList) getItemValue( categoryField )).currency = rate;
		}
  	return true;
	}
}
