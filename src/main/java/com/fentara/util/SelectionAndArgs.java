package com.fentara.util;

/**
 * A WHERE clause built up piece by piece, with its arguments. Each piece is wrapped in parentheses
 * and joined with AND, so a piece holding an OR list keeps its meaning.
 */
public class SelectionAndArgs {
	public String selection = "";
	public String[] selectionArgs = null;
	public int nArgs = 0;

	public void clear() {
		selection = "";
		selectionArgs = null;
		nArgs = 0;
	}

	/**
	 * Appends "(clause)" and the first n entries of args. E.g. "a = ?" then "b = ? OR c = ?" gives
	 * "(a = ?) AND (b = ? OR c = ?)" with three arguments.
	 */
	public void addSelection(String clause, String[] args, int n) {
		if (selection.length() > 0) {
			selection += " AND ";
		}
		selection += "(" + clause + ")";

		String[] newArgs = new String[nArgs + n];
		if (nArgs > 0) {
			System.arraycopy(selectionArgs, 0, newArgs, 0, nArgs);
		}
		if (n > 0) {
			System.arraycopy(args, 0, newArgs, nArgs, n);
		}
		selectionArgs = newArgs;
		nArgs += n;
	}
}
