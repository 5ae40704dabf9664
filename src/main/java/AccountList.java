/*
 * Lists the ledger's accounts with a setup command at position 0 and a clear command at position
 * 1. Selecting an entry opens the shared account edit form for that index with mode 5, while clear
 * opens a ClearDataForm kept by this list. refresh builds the title, adding the formatted ledger
 * balance when a default currency is set.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class AccountList extends RecordListScreen
{ public ClearDataForm accountMenu;
	public AccountForm accountForm;
	
	/**
	 * Builds the account form with this list as its parent and turns off the page command.
	 */
	public AccountList( Activatable parent, String help )
	{ super( parent, LedgerController.getLedger(), null, help );
	  accountForm = new AccountForm( getDisplay(), this );
	  setPageCommandEnabled( false );
	}
	
	public final void refresh(){
		// prefix the title with the formatted ledger value when a current name is set
	if ( Settings.getCurrencyRecord().getCurrency() != null )
		setTitle( Currency.formatDefault( LedgerController.getLedger().balance ).append(' ').append("Accounts List ").toString() );
	else
	  setTitle( "Accounts List " );
	} 

	public final Activatable createSubScreen() { return accountForm; }

	/**
	 * Any position other than 0 and 1 returns null.
	 */
	public final Command getCommand( int position )
	{ switch( position )
		{ case 0:
				return Commands.setupCommand;
	  	case 1:
	  		return Commands.clearCommand;
		  default:
		  	return null;
		}
	}	

  public final void onCommand( int borderIndex )
  { switch( borderIndex )
    { case 0: // select
    		int position;
    		// A negative index means nothing is selected; the alert is shown and no form opens.
    		if ( (position = getSelectedIndex()) < 0 )
    		{ showHelp( Commands.noSelectionAlert );
    			return;
    		}
	    	// The same index is used as the view position and to fetch the ledger account, so list
	    	// order and ledger order must agree.
	    	Services.getAccountEditForm().setActive( position, LedgerController.getLedger().getAccount( position ), (byte) 5 );
    		return;
    	case 1: // clear
    		// The Clear form is created on first use and reused afterwards.
    		if ( accountMenu == null )
    			accountMenu = new ClearDataForm( this );
    		accountMenu.setActive( 0, null, (byte) 0 );
    		break;
    }
  }
}
