public final class ItemReference extends RecordRef
{
  private RecordDatabase target;					// Database containing linked data

  public final RecordDatabase getStore()
  {
    return target;
  }

  public final void setTarget(RecordDatabase target)
  {
    // Once a non-null target is set, later calls leave it unchanged.
    if(this.target == null) this.target = target; // the target can be set only once
  }
}
