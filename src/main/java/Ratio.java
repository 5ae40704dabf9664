/**
 * <p>A class that contains numerator/denominator relations.</p>
 */
public final class Ratio
{
  /** The numerator. */
  public int numerator;
  /** The denominator. */
  public int denominator;

  /**
   * <p>Scales a value.</p>
   * 
   * @param value to scale.
   * @return the value multiplied by the numerator and divided by the 
   *         denominator.
   */
  public final int scale
    (
    final int value
    )
  {
    if (this.denominator != 0)
    {
      // The product is taken in long so it cannot overflow int, e.g. 100000 * 50000 = 5000000000.
      // The quotient is truncated toward zero.
      return (int)( (long)value * this.numerator / this.denominator );
    } // if
    // A zero denominator yields 0 rather than throwing ArithmeticException.
    return 0;
  } // scale

  /**
   * <p>Makes the multiplier twice as big as it was.</p>
   */
  public final void doubleNumerator()
  {
    // 1073741823 is 2^30 - 1, so below it the shift stays positive. Otherwise the denominator is
    // halved instead, and a denominator of 1 leaves the ratio unchanged.
    if (this.numerator < 1073741823) this.numerator <<= 1;
    else if (this.denominator > 1)
    this.denominator >>= 1;
  } // doubleNumerator

  /**
   * <p>Makes the divisor twice as big as it was.</p>
   */
  public final void doubleDenominator()
  {
    // Mirrors doubleNumerator: at the limit the numerator is halved instead, and a numerator of 1
    // leaves the ratio unchanged.
    if (this.denominator < 1073741823) this.denominator <<= 1;
    else if (this.numerator > 1)
    this.numerator >>= 1;
  } // doubleDenominator
} // Ratio
