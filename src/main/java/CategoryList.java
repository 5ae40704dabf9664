/*
 * Lists categories from the shared store and offers two commands. Position 0 opens the print
 * service with this list as the reference, and position 1 clears the range of the store and
 * recomputes its totals. Each call to createSubScreen builds a new CategoryForm carrying the help
 * text.
 */
import javax.microedition.lcdui.Command;

public final class CategoryList extends RecordListScreen
{
	public CategoryList( Activatable parent, String help )
	{ super( parent, StoreRecordRef.getSharedStore(), "Category ", help );
	}

	public final Command getCommand( int position )
	{ switch( position )
		{ case 0:
	  		return Commands.mainCategoryCommand;
	  	case 1:
	  		return Commands.refreshCommand;
	  	default:
	  		return null;
		}
	}

	public final void onCommand( int position )
	{ switch( position )
		{ case 0:
		    Services.getPrintService().setActive( 0, this, (byte) 0 );
		    return;
	  	case 1:
	    	// recordStore must be a SpendingReport here; any other type makes the cast throw
	    	// ClassCastException.
	    	SpendingReport lib = (SpendingReport) recordStore;
	    	lib.setRange(null);
	    	lib.updateTotals();
	    	return;
	  	default:
	  	  // Reached only for positions other than 0 and 1, which getCommand never offers.
	  	  System.out.println("Errore in activeSpecialCommandScreen in CategoryList");
		  	return;
		}
	}
	
	public final Activatable createSubScreen()
	{ return new CategoryForm( this,
			"Category form. Set category name and its previewed monthly amount. It is possible to specify different frequency for the previewed amount; "
		+ "it will be converted automatically in monthly. The previewed amount is compared with actual expenses in some report. Subcategories are linked "
		+ "to a set (preferably small to get simpler report) of main category. Main categories previewed amount are the sum of their subcategories. "
		+ "The residual previewed amount (income - debit) is showed in this form." ); }
}
