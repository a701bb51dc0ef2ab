package com.ibm.mobileservices.adapter.rdb.filterparser;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the WHERE clause of a lookup (join) filter of a domain table, e.g.
 * "DEPT IN (SELECT L.DEPT FROM HR.MGR L WHERE L.USERID = 'X')". It finds the lookup tables named
 * in FROM clauses (raw name, correlation and full name; an unqualified name is in the schema of
 * the user), the columns of each lookup table and the columns of the domain table that the filter
 * uses. Names are folded to upper case unless quoted.
 */
public class FilterParser
{
	private static final Pattern TOKEN = Pattern.compile(
		"'(?:[^']|'')*'|\"[^\"]*\"(?:\\.\"[^\"]*\"|\\.[A-Za-z_$#@][\\w$#@]*)*|[A-Za-z_$#@][\\w$#@]*(?:\\.(?:\"[^\"]*\"|[A-Za-z_$#@][\\w$#@]*))*|\\d+(?:\\.\\d*)?|\\S");
	private static final String KEYWORDS = " SELECT FROM WHERE AND OR NOT IN EXISTS AS IS NULL LIKE BETWEEN ESCAPE DISTINCT ALL ANY SOME UNION EXCEPT INTERSECT GROUP BY HAVING ORDER ASC DESC CURRENT USER DATE TIME TIMESTAMP CASE WHEN THEN ELSE END WITH FETCH FIRST ROWS ONLY ";

	protected String filter_;
	protected String userid_;

	/** Columns of the domain table used in the filter. */
	protected Vector parsedDColumnVect_ = new Vector();
	/** Full names (SCHEMA.TABLE) of the lookup tables, in the order of the filter. */
	protected Vector parsedLookupTableVect_ = new Vector();
	/** Lookup table names as written in the filter, and their correlations ("" when none). */
	protected Vector parsedRawLookupTableNameVect_ = new Vector();
	protected Vector parsedRawLookupTableCorrelationVect_ = new Vector();
	/** Vector of the columns of each lookup table, by its full name. */
	protected Hashtable parsedLColumnVectHash_ = new Hashtable();
	/** The filter to apply for changes of each lookup table, by raw lookup table name. */
	protected Hashtable parsedCustomizedWhereClauseForInsertHash_ = new Hashtable();
	protected Hashtable parsedCustomizedWhereClauseForDeleteHash_ = new Hashtable();

	public FilterParser(String iFilter, String iUserid)
	{
		filter_ = iFilter;
		userid_ = iUserid;
	}

	/** Parses the filter; throws IllegalArgumentException for an unbalanced or empty clause. */
	public void filter()
	{
		if (filter_ == null || filter_.trim().length() == 0)
			throw new IllegalArgumentException("The filter is empty.");
		Vector tokens = new Vector();
		Matcher m = TOKEN.matcher(filter_);
		while (m.find())
			tokens.addElement(m.group());
		// depth of parentheses, the scope open at each depth, and the lookup table (index) whose SELECT is open in each scope
		int depth = 0;
		int scopes = 0;
		int[] scopeAt = new int[tokens.size() + 1];
		int[] selectAt = new int[tokens.size() + 1];
		selectAt[0] = -1;
		Vector pending = new Vector(); // qualified names seen before their FROM: {token, depth}
		for (int i = 0; i < tokens.size(); i++) {
			String t = (String) tokens.elementAt(i);
			String u = t.toUpperCase();
			if (t.equals("(")) {
				depth++;
				scopeAt[depth] = ++scopes;
				selectAt[scopes] = -1;
			} else if (t.equals(")")) {
				if (--depth < 0)
					throw new IllegalArgumentException("Unbalanced parentheses in filter: " + filter_);
			} else if (u.equals("FROM")) {
				// FROM t1 [AS] c1, t2 [AS] c2 ...
				while (i + 1 < tokens.size()) {
					String name = (String) tokens.elementAt(++i);
					String corr = "";
					if (i + 1 < tokens.size()) {
						String next = (String) tokens.elementAt(i + 1);
						if (next.equalsIgnoreCase("AS") && i + 2 < tokens.size()) {
							corr = (String) tokens.elementAt(i + 2);
							i += 2;
						} else if (isIdentifier(next) && KEYWORDS.indexOf(" " + next.toUpperCase() + " ") < 0) {
							corr = next;
							i++;
						}
					}
					addLookupTable(name, corr);
					if (selectAt[scopeAt[depth]] < 0)
						selectAt[scopeAt[depth]] = parsedLookupTableVect_.size() - 1;
					if (i + 1 < tokens.size() && tokens.elementAt(i + 1).equals(","))
						i++;
					else
						break;
				}
			} else if (isIdentifier(t) && KEYWORDS.indexOf(" " + u + " ") < 0
			           && !(i + 1 < tokens.size() && tokens.elementAt(i + 1).equals("("))) {
				pending.addElement(new Object[] { t, Integer.valueOf(depth), Integer.valueOf(scopeAt[depth]) });
			}
		}
		if (depth != 0)
			throw new IllegalArgumentException("Unbalanced parentheses in filter: " + filter_);
		for (int i = 0; i < pending.size(); i++) {
			Object[] p = (Object[]) pending.elementAt(i);
			String t = (String) p[0];
			int lookup = selectAt[((Integer) p[2]).intValue()];
			int dot = t.lastIndexOf('.');
			if (dot > 0) {
				int idx = findLookupTable(t.substring(0, dot));
				if (idx >= 0)
					addLColumn(idx, fold(t.substring(dot + 1)));
				else if (findLookupTable(t) < 0)
					parsedDColumnVect_.addElement(fold(t.substring(dot + 1)));
			} else if (findLookupTable(t) < 0 && !parsedRawLookupTableCorrelationVect_.contains(t)) {
				if (lookup >= 0)
					addLColumn(lookup, fold(t));
				else
					parsedDColumnVect_.addElement(fold(t));
			}
		}
	}

	private static boolean isIdentifier(String t)
	{
		char c = t.charAt(0);
		return c == '"' || Character.isLetter(c) || c == '_' || c == '$' || c == '#' || c == '@';
	}

	private static String fold(String name)
	{
		return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
	}

	private void addLookupTable(String iRawName, String iCorrelation)
	{
		int dot = iRawName.lastIndexOf('.');
		String full = (dot > 0 ? fold(iRawName.substring(0, dot)) : fold(userid_)) + "."
			+ fold(iRawName.substring(dot + 1));
		parsedRawLookupTableNameVect_.addElement(iRawName);
		parsedRawLookupTableCorrelationVect_.addElement(iCorrelation);
		parsedLookupTableVect_.addElement(full);
		if (!parsedLColumnVectHash_.containsKey(full))
			parsedLColumnVectHash_.put(full, new Vector());
		parsedCustomizedWhereClauseForInsertHash_.put(iRawName, filter_);
		parsedCustomizedWhereClauseForDeleteHash_.put(iRawName, filter_);
	}

	/** The lookup table that a qualifier (correlation or table name) stands for, or -1. */
	private int findLookupTable(String iQualifier)
	{
		for (int i = 0; i < parsedLookupTableVect_.size(); i++) {
			if (iQualifier.equalsIgnoreCase((String) parsedRawLookupTableCorrelationVect_.elementAt(i))
			    || iQualifier.equalsIgnoreCase((String) parsedRawLookupTableNameVect_.elementAt(i))
			    || iQualifier.equalsIgnoreCase((String) parsedLookupTableVect_.elementAt(i)))
				return i;
		}
		return -1;
	}

	private void addLColumn(int iLookup, String iColumn)
	{
		((Vector) parsedLColumnVectHash_.get(parsedLookupTableVect_.elementAt(iLookup))).addElement(iColumn);
	}
}
