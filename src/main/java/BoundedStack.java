/**
 * Fixed-size stack of Tokens for reducing by precedence: push refuses a token when full, mergeTop
 * folds the top into the token below while that one has precedence, and finish folds everything
 * down to one value.
 */
public final class BoundedStack {
  private Token[] items;
  
  private final int capacity;
  
  private int size = 0;
  
  public BoundedStack(int capacity) {
    this.capacity = capacity;
    this.items = new Token[this.capacity];
    this.size = 0;
  }
  
  private Token peek(int offset) {
    int index;
    if ((index = this.size - offset - 1) < 0 || index >= this.capacity)
      return null; 
    return this.items[index];
  }
  
  private Token pop() {
    if (this.size == 0)
      return null; 
    return this.items[--this.size];
  }
  
  public final boolean push(Token token) {
    if (this.size == this.capacity)
      return false; 
    this.items[this.size++] = token;
    return true;
  }
  
  public final void clear() {
    this.size = 0;
  }
  
  public final void mergeTop(int target) {
    if (this.size == 1)
      return; 
    if (!peek(1).hasPrecedence(peek(0)))
      return; 
    peek(1).apply(pop(), target);
    mergeTop(target);
  }
  
  /**
   * Folds regardless of precedence; an empty stack yields 0.
   */
  public final int finish(int target) {
    while (this.size > 1)
      peek(1).apply(pop(), target); 
    if (this.size == 0)
      return 0; 
    return pop().value;
  }
}
