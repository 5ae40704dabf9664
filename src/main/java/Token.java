public final class Token {
	/* operation code representing current operator */
	private int operator;
	// Operand value; for a token built from an operator alone, the operator's scale factor.
	public int value;

	/**
	 * A negative value marks an operator-only token. Its value becomes the operator's scale
	 * factor, so '*' acts as 1 in fixed point.
	 */
	public Token(int value, int operator, int scale) {
		this.operator = operator;
		this.value = value < 0 ? Operators.scaleFactor(operator, scale) : value;
	}

	public final boolean hasPrecedence(Token token) {
		char op = (char) this.operator;
		// An open parenthesis reduces only against its closing parenthesis, never against the
		// operators inside it.
		if (op == '(' && (char) token.operator != ')') {
			return false;
		} else {
			return Operators.getPrecedence(this.operator) >= Operators
					.getPrecedence(token.operator);
		}
	}

	public final void apply(Token token, int scale) {
		this.value = Operators.evaluate(this.operator, this.value, token.value,
				scale);
		// A folded '(' turns into 'n'. evaluate passes 'n' straight through, and
		// getPrecedence ranks it highest.
		this.operator = (char) this.operator == '(' ? 'n' : token.operator;
	}
}
