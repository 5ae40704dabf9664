/*
 * Holds an account's currency, reference contact and notes on top of the base named record, and
 * moves them through copy, binary and text channels. copyFrom, readFrom/writeTo (UTF strings) and
 * loadFrom/saveTo (fixed-width text in, delimited fields out) each call the base class first. Then
 * they handle the four strings in one order: currency, reference name, reference phone, notes.
 * balance and initialBalance change only through addAmounts and are not read, written or copied by
 * those channels.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Account extends NamedRecord
{
	/**
	 * Empty defaults mean writeUTF and writeField receive non-null text even for an account built
	 * with the no-argument constructor.
	 */
	public String currency = "";
	public String referenceName = "";
	public String referencePhone = "";
	public String notes = "";
	/**
	 * Running totals that start at zero and only grow by the amounts passed to addAmounts.
	 */
	public int balance, initialBalance;
	
	/**
	 * Used by createIn; every string field keeps its empty default until one of the read paths
	 * fills it.
	 */
	public Account(){}
	
	public Account( String name, String currency, String referenceName, String referencePhone, String notes )
	{ setName( name );
	  this.currency = currency;
	  this.referenceName = referenceName;
	  this.referencePhone = referencePhone;
	  this.notes = notes;
	}
	
	/**
	 * Both are empty, so resetting or updating an account changes nothing here.
	 */
	public final void reset(){}
	public final void update(){}
  
  /**
   * ref must be an Account or the cast throws ClassCastException; the base part is copied before
   * the four strings.
   */
  public final void copyFrom( NamedRecord ref )
	{ super.copyFrom( ref );
		Account acc = (Account) ref;
	  // new String gives this record its own String objects instead of sharing the source's
	  // references.
	  currency = new String( acc.currency );
	  referenceName = new String( acc.referenceName );
	  referencePhone = new String( acc.referencePhone );
	  notes = new String( acc.notes );
	}

	/**
	 * Must read in exactly the order writeTo writes, base fields first; a mismatch would shift
	 * every later value into the wrong field.
	 */
	public final void readFrom( DataInputStream instrm ) throws IOException 
	{ super.readFrom( instrm );
		currency = instrm.readUTF();
		referenceName = instrm.readUTF();
		referencePhone = instrm.readUTF();
		notes = instrm.readUTF();
	}

	public final void writeTo( DataOutputStream outstrm ) throws IOException 
	{ super.writeTo( outstrm );
		outstrm.writeUTF( currency );
		outstrm.writeUTF( referenceName );
		outstrm.writeUTF( referencePhone );
		outstrm.writeUTF( notes );
	}

	/**
	 * Text counterpart of readFrom, reading fields after the base record in the same order saveTo
	 * writes them.
	 */
	public final void loadFrom( RecordReader instrm  ) throws IOException 
	{ super.loadFrom( instrm );
		// Fixed text widths: 35 for currency, 25 for reference name, 10 for phone, 20 for notes.
		currency = instrm.readString( 35 );
		referenceName = instrm.readString( 25 );
		referencePhone = instrm.readString( 10 );
	  notes = instrm.readString( 20 );
	}

	/**
	 * markFlag only reaches the base class; the four account strings are written whatever its
	 * value.
	 */
	public final void saveTo( TextWriter outstrm, boolean markFlag ) throws IOException 
	{ super.saveTo( outstrm, markFlag );
		outstrm.writeField( currency );
		outstrm.writeField( referenceName );
		outstrm.writeField( referencePhone );
	  outstrm.writeField( notes );
	}

	/**
	 * createFor always yields null, while createIn gives a fresh empty Account for the caller to
	 * fill.
	 */
	public final NamedRecord createFor( RecordDatabase store, int type ){ return null; }
	public final NamedRecord createIn( RecordDatabase store ) throws IOException { return new Account(); }
	
	public final void addAmounts( int newInitialBalance, int newAmount )
	{ balance += newAmount;
	  this.initialBalance += newInitialBalance;
  }
}
