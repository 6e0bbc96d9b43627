package unnamed;

/**
 * Clase para obtener las secuencias de escape Unicode de un string.
 * 
 */
public class UnicodeEscaper {

	private static String unicodePrefix = decode("");

	/**
	 * Descifra un literal ofuscado.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 112;
				break;
			case 1:
				key = 22;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 14;
				break;
			default:
				key = 101;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}

	/**
	 * Dado un string regular, este metodo cambiará todos los caracteres No-ASCII por sus
	 * secuencias de escape Unicode. Los pares surrogate se juntan en un solo código.
	 * 
	 * @param regString
	 *            The string to escape.
	 * @return The string as a unicode escape string.
	 */
	public static String escape(String regString) {
		StringBuffer soFar = new StringBuffer();
		StringBuffer buffer = new StringBuffer(2);
		char[] chars = regString.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			if (chars[i] <= 127) {
				soFar.append(chars[i]);
				continue;
			}

			int codePoint = Integer.MIN_VALUE;

			// only a high surrogate followed by a low one is buffered; a lone surrogate is escaped by itself
			if (buffer.length() == 1 || isHighSurrogate(chars[i]) && i + 1 < chars.length && isLowSurrogate(chars[i + 1]))
				buffer.append(chars[i]);
			else
				codePoint = chars[i];

			if (buffer.length() == 2) {
				codePoint = toCodePoint(buffer.charAt(0), buffer.charAt(1));
				buffer.setLength(0);
			}

			if (buffer.length() == 0)
				soFar.append(toHexEscape(codePoint));
		}
		return soFar.toString();
	}

	/**
	 * Obtiene el string escape de un código Unicode dado. 
	 * 
	 * @param code
	 *            The symbolic code for the unicode character.
	 * @return The string escape of the unicode code.
	 */
	public static String toHexEscape(int code) {
		StringBuffer soFar = new StringBuffer(10);
		soFar.append(Integer.toHexString(code));
				
		while (soFar.length() < 4) {
			soFar.insert(0, '0');
		}
		
		soFar.insert(0, unicodePrefix);
		
		return soFar.toString();
	}

	/**
	 * Comprueba si un caracter concreto es un surrogate alto.
	 * 
	 * @param c
	 *            The check character to check.
	 * @return If the character is a high surrogate unicode character code
	 *         module.
	 */
	private static boolean isHighSurrogate(char c) {
		return c >= Character.MIN_HIGH_SURROGATE && c <= Character.MAX_HIGH_SURROGATE;
	}

	/**
	 * Comprueba si un caracter concreto es un surrogate bajo.
	 * 
	 * @param c
	 *            The check character to check.
	 * @return If the character is a low surrogate unicode character code
	 *         module.
	 */
	private static boolean isLowSurrogate(char c) {
		return c >= Character.MIN_LOW_SURROGATE && c <= Character.MAX_LOW_SURROGATE;
	}

	/**
	 * Converts a surrogate pair to its integer code point.
	 * 
	 * @param high
	 *            The high surrogate of the pair.
	 * @param low
	 *            The low surrogate of the pair.
	 * @return The integer code point represented by the pair.
	 */
	private static int toCodePoint(char high, char low) {
		return ((high - Character.MIN_HIGH_SURROGATE) << 10) + (low - Character.MIN_LOW_SURROGATE) + Character.MIN_SUPPLEMENTARY_CODE_POINT;
	}

}
