/*
 * Form that picks a From and To record for a report range and keeps From no later than To by
 * case-insensitive name. When a command other than clear is accepted, the pair is written into the
 * parent screen's reportRange field.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class ReportRangeForm extends DataForm {
	private TextField fromField, toField;
	private OptionsScreen parent;
	
	public ReportRangeForm( NamedRecord[] range, OptionsScreen parent, Activatable nextScreen, RecordDatabase store ) {
		super( parent, "Report Range" );
		this.parent = parent;
		fromField = new TextField( "From", "", 60, TextField.ANY );
		toField = new TextField( "To", "", 60, TextField.ANY );
		Object[] item = new Object[]{store, nextScreen};
		this.addItem( fromField, new Field( (byte) 3, item ) );
		this.addItem( toField, new Field( (byte) 3, item ) );
		if( range != null ){
			setValueOf(fromField, range[0]);
			setValueOf(toField, range[1]);
		}
		this.addCommand( Commands.clearRangeCommand );
	}

	public final void loadItem( NamedRecord item ) { }
	
	public final void reload() {  }
	
	public final NamedRecord findSelected() { return null; }
	
	public final NamedRecord findItem( NamedRecord item ) { return null;	}

	/**
	 * Id 0 is the From field and id 1 is the To field. An empty opposite field is filled with the
	 * same item.
	 */
	public final void onItemPicked(int id, NamedRecord item) {
		NamedRecord value;
		switch(id){
			case 0:
				setValueOf(fromField, item);
				if ( getItemValue(toField) == null ){
					setValueOf(toField, item);
					setValueOf(fromField, item);
					return;
				} else if( (item.compareByName((value = getItemValue(toField)))) > 0){
					setValueOf(fromField, value);
					setValueOf(toField, item);
					return;
				}
				setValueOf(fromField, item);
			break;
			case 1:
				if ( getItemValue(fromField) == null ){
					setValueOf(toField, item);
					setValueOf(fromField, item);
				} else if(item.compareByName((value = getItemValue(fromField))) < 0){
					setValueOf(toField, value);
					setValueOf(fromField, item);
				} else {
					setValueOf(toField, item);
				}
			break;
		}
	}

	public final boolean acceptCommand( Command cmd ) {
		// Clearing drops the range without reading either field.
		if( cmd == Commands.clearRangeCommand ){
			parent.reportRange = null;
			return true;
		}
		NamedRecord v1 = getItemValue(fromField),
									v2 = getItemValue(toField);
		// A range needs both ends; if either field is empty, the range is cleared.
		if( v1 == null || v2 == null )
			parent.reportRange = null;
		else
			parent.reportRange = new NamedRecord[]{ v1, v2,  };
		return true;
	}
}
