/*
 * Holds HTML font-tag fragments that style table names, operator symbols, conditions and
 * parentheses in an operator label, and change wraps every parenthesis of a label in its own font
 * tag.
 */
package dallera.ra2sql;

public class RAHtml {

	public final static String START = "<html>";

	public final static String TAB_OPEN = "<font face=\"Courier New\" size=3 " +
										  "color=#AA0000><i><b>";

	public final static String TAB_CLOSE = "</b></i></font>";

	public final static String OP_OPEN = "<font face=\"Courier New\" size=4 " +
										 "color=blue><b>";

	public final static String OP_CLOSE = "</b></font>";

	public final static String CONDS_OPEN = "<font face=\"Courier New\" " +
											"size=2 color=black>";

	public final static String CONDS_CLOSE = "</font>";

	public final static String PARENTHESIS_OPEN = "<font face=\"Courier New\"" +
												  " size=4 color=black>";

	public final static String PARENTHESIS_CLOSE = "</font>";

	public final static String P_O = "<font face=\"Courier New\" size=4 " +
									 "color=black>(" + PARENTHESIS_CLOSE;

	public final static String P_C = "<font face=\"Courier New\" size=4 " +
									 "color=black>)" + PARENTHESIS_CLOSE;

	/**
	 * Each "(" is replaced by P_O in a first pass and each ")" by P_C in a second; for example
	 * "a(b)" becomes "a" + P_O + "b" + P_C.
	 */
	public static String change(String s) {
		// Racchiude ogni parentesi in un tag font per la visualizzazione HTML
		int index = s.indexOf ("(");

		while (index >= 0) {
			s = s.substring (0, index) + P_O + s.substring (index + 1, s.length());
			// The search resumes after the inserted P_O because P_O itself contains "(", so
			// rescanning it would never end; P_O has no ")", so the second pass sees only the
			// original ones.
			index = s.indexOf ("(", index + P_O.length ());
		}

		index = s.indexOf (")");

		while (index >= 0) {
			s = s.substring (0, index) + P_C + s.substring (index + 1, s.length());
			// Same skip for P_C, which contains the ")" it was inserted for.
			index = s.indexOf (")", index + P_C.length ());
		}

		return s;
	}

}
