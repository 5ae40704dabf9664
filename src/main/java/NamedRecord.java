import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A basic database element. */
public abstract class NamedRecord {
	/** record index */
	public int index = -1;
	
	/** item name,  any language */
	public String name = "";
	
	/** this item was modified, requires saving */
	public boolean modified = false;
	
	/**
	 * Marks the record modified. Assigning name directly does not.
	 */
	public final void setName(String name) {
		this.name = name;
		this.modified = true;
	}

	public String toString() {
		return name;
	}
	
	/**
	 * Creates a copy of this record for the given database.
	 */
	public abstract NamedRecord createIn(RecordDatabase database) throws IOException;
	
	/**
	 * Reads the binary serialization of this record.
	 */
	public void readFrom(DataInputStream input) throws IOException {
		// Does not set modified, unlike loadFrom, which goes through setName.
		name = input.readUTF();
	}

	/**
	 * Writes the binary serialization of this record.
	 */
	public void writeTo(DataOutputStream output) throws IOException {
		output.writeUTF(name);
	}
	
	/**
	 * Reads the text representation of this record.
	 */
	public void loadFrom(RecordReader reader) throws IOException {
		// Reads at most 20 characters and marks the record modified.
		setName(reader.readString(20));
	}

	/**
	 * Write text representation of this object; the index is left out in preview mode.
	 */
	public void saveTo(TextWriter writer, boolean preview) throws IOException {
		// Preview text leaves out the index, so it has one field fewer than the full form.
		if( preview ){
			writer.writeField(name);
			return;
		}
		writer.writeInt(index);
		writer.writeField(name);
	}
	
	/**
	 * Creates a record of this kind for the given database and position.
	 */
	public abstract NamedRecord createFor( RecordDatabase storage, int position );

	/**
	 * Compares if this entry name is alphabetically after or before another entry name
	 * or if is the same one, case insensitively 
	 * @param local to be compared with this one
	 * @return a positive number if this entry is after;
	 *         a zero if the entries has same content;
	 *         otherwise, if local goes after, then is a negative                 
	 */
	public int compareByName( NamedRecord local ){
		// Compares lower-cased copies, so "Food" and "food" compare equal.
		return this.name.toLowerCase().compareTo( local.name.toLowerCase() );
	}
	
	/**
	 * Updates the records this entry refers to.
	 */
	public abstract void update();	
	
	/**
	 * Reverts the changes made by update on the referenced records.
	 */
	public abstract void reset();
	
	/**
	 * Copies name and modified flag, but not index.
	 */
	public void copyFrom(NamedRecord parent){
		this.name = parent.name;
		this.modified = parent.modified;
	}
}
