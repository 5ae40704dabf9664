// this classes encapsulates the application global state
public final class AppState extends RecordRef
{ private static RootNode root;
	
	/**
	 * Returns the shared static root as this instance's store.
	 */
	public final RecordDatabase getStore(){ return root; }
	
	/**
	 * Only the first call takes effect; later calls leave the root unchanged.
	 */
	public static void setRoot( RootNode r ){ if ( root == null ) root = r; }
	public static RootNode getRoot(){ return root; }
	public final MainCategory getCurrent(){ return (MainCategory) getRecord(); }
}
