/*
 * Hosts a vector of transaction list views, one per position, and routes activation requests by
 * their change-mode code. Mode 11 inserts a view, reusing the one last removed by mode 8 when its
 * recordStore is the same object as the given reference, otherwise building a new one. Mode 5
 * activates the view at a position, mode 0 returns to the parent, and modes 10 and 12 reopen the
 * shared account edit form. The constructor registers that edit form with Services and adds this
 * form as a ledger listener.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class AccountForm implements Activatable
{ private AccountList accountsHolder;
	private CategoryList categoriesHolder;
	private PrintService typesHolder;
		
	// hosted views
	private Vector views = new Vector(4, 2);
	/**
	 * Last view taken out by mode 8, kept so a following mode 11 for the same store puts it back
	 * instead of building another.
	 */
	private TransactionListForm pendingView;

	// parent view
	private Activatable parent;

	/**
	 * Creates the account edit form with this as its parent and stores it in Services, so later
	 * Services.getAccountEditForm calls reach it.
	 */
	public AccountForm
		( Display display, Activatable parent )
	{ this.parent = parent;
	  this.categoriesHolder = categoriesHolder;
	  this.typesHolder = typesHolder;
	  this.accountsHolder = accountsHolder;
	  Services.setAccountEditForm(new AccountForm2(this, "Account form. "
		+ "Set account name, initial balance, currency and optionally a reference person and its phone number. "
		+ "If currency is different from default every amount will be showed in both that currency and default." ));
		LedgerController.getLedger().addListener( this );
	}
	
	/**
	 * position indexes views; each insert or removal shifts later views by one, e.g. with views A,
	 * B, C a mode 8 at 1 removes B and C moves to 1.
	 */
	public final void setActive( int position, Object projectRef, byte changeMode )
	{ switch( changeMode )
	  { case 5:
	  		TransactionListForm view = (TransactionListForm) views.elementAt( position );
	  		view.setActive( 0, null, (byte) 0 );
	  		return;
	  	case 11:
	  		if ( pendingView != null && pendingView.recordStore == projectRef )
		   		views.insertElementAt( pendingView, position );
	  		else
	  		  views.insertElementAt( new TransactionListForm( this, (Transaction) projectRef, "List of transactions for the selected account. Every transaction is "
	  		  		+ "shown with its date, amount and payee. The amount is Void, Reco(nciled), Alar(med) for those type of transactions. Use RECONCILE command to "
	  		  		+ "reconcile a void, alarmed or recurrent transaction. For recurrent ones a new one will be built as specified in the recurrent period." ), position );
		   	return;
	  	case 8:
	  		pendingView = (TransactionListForm) views.elementAt( position );
	  		views.removeElementAt( position );
		   	return;
	  	case 0:
	  		parent.setActive( 0, null, (byte) 0 );
	  		return;
	  	// Both codes share the same call, reopening the account edit form with mode 10.
	  	case 10:
	  	case 12:
	  		Services.getAccountEditForm().setActive( 0, null, (byte) 10 );
		}
	}
}
