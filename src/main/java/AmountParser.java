/**
 * Parser state is static, so only one expression can be parsed at a time, and reset must precede
 * each one. endMarker -1 and errorMarker -2 lie outside character codes.
 */
public final class AmountParser {

	/* current position on expression */
	private static int position, endMarker = -1, errorMarker = -2;

	public static void reset() {
		position = 0;
	}

	private static void rewind() {
		position--;
	}

	/**
	 * Once past the end, position goes negative. Later reads, even after rewind, keep returning
	 * endMarker.
	 */
	private static int nextChar(char[] expr) {
		if (position >= expr.length || position < 0) {
			position = -1;
			return endMarker;
		}
		return expr[position++];
	}

	/**
	 * Returns the amount in fixed point with `decimals` digits, converted to the default currency.
	 * With decimals 2, "12.5" gives 1250 and "1.235" rounds to 124.
	 */
	private static int parseNumber(char[] expr, int decimals, Currency defaultC,
			char groups, char decimalSep) {
		/* indicates that a decimal separator was found */
		boolean decimal = false, first = true;
		/* number of decimals found ,starts at zero decimals */
		int decimalCount = 0, c;
		long number = 0;
		c = nextChar(expr);
		do {
			/* ignore grouping separator */
			if ((char) c == groups) {
				c = nextChar(expr);
			/* current symbol is a first decimal separator ? a second one ends the number */
			} else if ((char) c == decimalSep && !decimal) {
			/* mark as gotten decimal separator */
			decimal = true;
			/* get next symbol */
			c = nextChar(expr);
			}
			/* not a digit */
			if (!Character.isDigit((char) c)) {
				// A non-digit before any digit: end of input gives endMarker. Any other character
				// is pushed back and errorMarker returned, so the caller can read it as an
				// operator.
				if (!first) {
					/* end of the number */
					break;
				} else if (c == endMarker) {
					/* expression ended before any digit */
					return endMarker;
				} else {
					rewind();
					return errorMarker;
				}
			}
			/* no longer first character */
			first = false;
			if (decimal && ++decimalCount > decimals) {
				/* round on the first extra digit and skip the rest */
				int lookAhead = c - '0';
				// Digits past the rounding digit are consumed without effect.
				while (Character.isDigit((char) (c = nextChar(expr)))) {
				}
				if (lookAhead > 4) {
					// rounds the new value
					++number;
				}
				break;
			}
			number = (number * 10) + c - '0';
		/* until the end of the expression */
		} while ((c = nextChar(expr)) != endMarker);

		/* convert fraction to decimals */
		if (c == 'd' || c == 'D') {
			while (decimalCount > 0) {
				number /= 10;
				decimalCount--;
			}
		} else {
			while (decimalCount < decimals) {
				number *= 10;
				decimalCount++;
			}
		}
		// an amount past what an int holds is no amount, as an input with no digit
		if (number > Integer.MAX_VALUE) {
			return endMarker;
		}
		Currency currency = null;
		// Text after the number is matched as a currency prefix, up to an operator, digit or end.
		if (!Operators.isOperator(c) && c != endMarker) {
			/* text following the number names a currency */
			StringBuffer sbText = new StringBuffer();
			do {
				/* buffer the currency name */
				sbText.append( ( char) c );
				c = nextChar(expr);
				/* currency name ends at an operator, a digit or the end */
			} while (!Operators.isOperator(c) && !Character.isDigit((char) c)
					&& c != endMarker);
			currency = (Currency) Settings.getCurrencyRecord()
					.findByPrefix(sbText.toString());
		}
		// Pushes back the character that ended the number, so peekOperator reads it.
		rewind();
		return Currency.convert((int) number, currency, defaultC);
	}

	/**
	 * End of input reads as '#', the terminator. A non-operator returns endMarker, which
	 * parseToken treats as failure.
	 */
	private static int peekOperator(char[] expr) {
		int c;
		if ((c = nextChar(expr)) == endMarker) {
			return '#';
		} else if (!Operators.isOperator((char) c)) {
			return endMarker;
		} else {
			return c;
		}
	}

	/**
	 * Returns null at end of input or on a malformed token. An operator with no number gets value
	 * -1, which Token replaces with the scale factor.
	 */
	public static Token parseToken(char[] expr, int decimals,
			Currency defaultC, char groups, char decimalSep) {
		int number, operator;
		if ((number = parseNumber(expr, decimals, defaultC, groups, decimalSep)) == endMarker) {
			return null;
		} else if (number == errorMarker) {
			if ((operator = peekOperator(expr)) == endMarker) {
				return null;
			} else if (Operators.isOperator(operator)) {
				return new Token(-1, operator, decimals);
			} else {
				return null;
			}
		}
		if ((operator = peekOperator(expr)) == endMarker) {
			return null;
		} else {
			return new Token(number, operator, decimals);
		}
	}

}
