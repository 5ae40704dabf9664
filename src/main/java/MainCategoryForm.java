/*
 * Edits a main category: its name, a memo of up to 20 characters and an Expense or Income type at
 * indexes 0 and 1. reload clears the form, and loadItem copies a record in. findSelected builds a
 * new MainCategory from the fields, returning null while the name is empty; findItem gives the
 * same result.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

public final class MainCategoryForm extends DataForm
{ private TextField memoField = new TextField( "Memo", "", 20, TextField.ANY );
	private ChoiceGroup typeGroup = new ChoiceGroup( "Category Type", ChoiceGroup.POPUP );

	public MainCategoryForm( Activatable parent )
	{ super( parent, AppState.getRoot(), "Main Category ",
			"Main Category form. For every main category write its name and chose if it and all its categories are expenses or incomes." );
		typeGroup.append( "Expense", null );
		typeGroup.append( "Income", null );
		// The type group is placed first and the memo appended last.
		insertItem( 0, typeGroup, new Field( (byte) 4 ) );
		addItem( memoField, new Field( (byte) 0 ) );
	}

	public final void reload()
	{ setValueOf( nameField, "" );
		setValueOf( memoField, "" );
		setNumber( typeGroup, 0 );
	}

	public final void loadItem( NamedRecord ref )
	{ MainCategory rec = (MainCategory) ref;
		setValueOf( nameField, rec.toString() );
		setValueOf( memoField, rec.memo );
		// rec.type is used directly as the selected index, so 0 shows Expense and 1 Income.
		setNumber( typeGroup, rec.type );
	}

	public final NamedRecord findSelected()
	{ String s = getStringValue( nameField );
	  // An empty name means no record, so the caller gets null rather than a nameless category.
	  if ( s.equals( "" ) ) return null;
	  return new MainCategory( s, getStringValue( memoField ), getIntValue( typeGroup ) );
	}

	public final NamedRecord findItem( NamedRecord editedRef ) { return findSelected(); }
}
