import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class AccountList extends RecordListScreen
{ public ClearDataForm accountMenu;
	public AccountForm accountForm;
	
	public AccountList( Activatable parent, String strng )
	{ super( parent, LedgerController.getLedger(), null, strng );
	  accountForm = new AccountForm( getDisplay(), this );
	  setPageCommandEnabled( false );
	}
	
	public final void refresh(){
		// prefix the title with the formatted ledger value when a current name is set
	if ( Settings.getInstance().getCurrentName() != null )
		setTitle( Currency.formatDefault( LedgerController.getLedger().isNew ).append(' ').append("Accounts List ").toString() );
	else
	  setTitle( "Accounts List " );
	} 

	public final Activatable createSubScreen() { return accountForm; }

	public final Command getCommand( int position )
	{ switch( position )
		{ case 0:
				return Resources.selectCommand;
	  	case 1:
	  		return Resources.newCommand;
		  default:
		  	return null;
		}
	}	

  public final void onCommand( int borderIndex )
  { switch( borderIndex )
    { case 0: // select
    		int position;
    		// A negative index means nothing is selected.
    		if ( (position = getSelectedIndex()) < 0 )
    		{ showMessage( Resources.selectAccountFirst );
    			return;
    		}
	    	((DataForm) Services.getSettingsService()).setActive( position, LedgerController.getLedger().getRecordAt( position ), (byte) 5 );
    		return;
    	case 1: // new
    		// The new-account form is created on first use and reused afterwards.
    		if ( accountMenu == null )
    			accountMenu = new ClearDataForm( this );
    		((DataForm) accountMenu).setActive( 0, null, (byte) 0 );
    		break;
    }
  }
}
