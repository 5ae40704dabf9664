/**
 * Supplies the character codes, precedence and arithmetic for the amount calculator. Values are
 * fixed-point integers with scale decimals. The ten memory slots are static, so they are shared by
 * every expression.
 */
public final class Operators {
	
	private static int[] memory = new int[10];

	public static boolean isOperator(int c) {
		switch ((char) c) {
		case '#':
		case '*':
		case '+':
		case '-':
		case '/':
		case '(':
		case ')':
		case 'A':
		case 'M':
		case 'S':
			return true;
		default:
			return false;
		}
	}

	public static int scaleFactor(int c, int scale) {
		switch ((char) c) {
		case '+':
		case '-':
		case '/':
		case 'A':
		case 'M':
		case 'S':
		case '(':
		case ')':
		case '#':
			return 0;
		case '*':
			int s = 1;
			// For '*' this is ten to the power scale, so scale 2 gives 100.
			while (scale-- > 0) {
				s *= 10;
			}
			return s;
		default:
			return 0;
		}
	}

	public static int getPrecedence(int c) {
		switch ((char) c) {
		case 'n':
			return 6;
		case '(':
			return 5;
		case '*':
			return 4;
		case '/':
			return 4;
		case '+':
			return 3;
		case '-':
			return 3;
		case 'A':
		case 'M':
		case 'S':
			return 2;
		case '#':
			return 1;
		case ')':
			return 0;
		default:
			return -1;
		}
	}
	
	/**
	 * The slot number is read as an amount, so with scale 2 slot 3 arrives as 300.
	 */
	private static int slot(int v2, int scale) {
		while (scale-- > 0) {
			v2 /= 10;
		}
		// Slot numbers outside 0 to 9 fall back to slot 9.
		if (v2 > 9 || v2 < 0) {
			v2 = 9;
		}
		return v2;
	}

	public static int evaluate(int op, int v1, int v2, int scale) {
		long i;
		switch (op) {
		case 'M':
			memory[slot(v2, scale)] = v1;
			return v1;
		case 'A':
			return v1 + memory[slot(v2, scale)];
		case 'S':
			return v1 - memory[slot(v2, scale)];
		case '*':
			// The product is widened to long before scaling down: 150 times 200 at scale 2 gives
			// 30000, then 300.
			i = (long) v1 * v2;
			while (scale-- > 0) {
				i /= 10;
			}
			return (int) i;
		case '+':
			return v1 + v2;
		case '-':
			return v1 - v2;
		case '(':
		case '#':
			return v2;
		case 'n':
		case ')':
			return v1;
		case '/':
			// Division by zero yields 0 instead of throwing.
			if (v2 == 0) {
				return 0;
			}
			i = v1;
			// The dividend is scaled up first, so 300 divided by 200 at scale 2 gives 150.
			while (scale-- > 0) {
				i *= 10;
			}
			return (int) (i / v2);
		}
		return 0;
	}
}
