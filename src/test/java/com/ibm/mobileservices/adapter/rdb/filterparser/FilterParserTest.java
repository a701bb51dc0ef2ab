/*
 * These tests pass FilterParser a filter and a default schema, call filter(), and read its parsed
 * lookup tables, correlation names and column vectors. In the first test, the unqualified mgr
 * takes the upper-cased schema and becomes DB2INST1.MGR. Its correlation m assigns m.dept and
 * m.pid to it, while emp.dept goes to the data-column list. A filter with an unclosed parenthesis
 * throws IllegalArgumentException.
 */
package com.ibm.mobileservices.adapter.rdb.filterparser;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class FilterParserTest
{
	@Test
	public void findsLookupTablesAndTheirColumns()
	{
		FilterParser p = new FilterParser(
			"EXISTS (SELECT 1 FROM mgr AS m, HR.PROJ WHERE m.dept = emp.dept AND HR.PROJ.id = m.pid)", "db2inst1");
		p.filter();
		// The raw names keep their case, as in mgr, and HR.PROJ gets an empty correlation name
		// because it has none.
		assertEquals(Arrays.asList("DB2INST1.MGR", "HR.PROJ"), p.parsedLookupTableVect_);
		assertEquals(Arrays.asList("mgr", "HR.PROJ"), p.parsedRawLookupTableNameVect_);
		assertEquals(Arrays.asList("m", ""), p.parsedRawLookupTableCorrelationVect_);
		assertEquals(Arrays.asList("DEPT", "PID"), p.parsedLColumnVectHash_.get("DB2INST1.MGR"));
		assertEquals(Arrays.asList("ID"), p.parsedLColumnVectHash_.get("HR.PROJ"));
		assertEquals(Arrays.asList("DEPT"), p.parsedDColumnVect_);
	}

	@Test
	public void unqualifiedColumnBeforeFromBelongsToTheLookupTable()
	{
		// DEPT appears both before IN and inside the subquery; only the one inside the subquery
		// counts for HR.MGR, and the outer one becomes the data column.
		FilterParser p = new FilterParser("DEPT IN (SELECT DEPT FROM HR.MGR WHERE USERID = 'X')", "u");
		p.filter();
		assertEquals(Arrays.asList("DEPT", "USERID"), p.parsedLColumnVectHash_.get("HR.MGR"));
		assertEquals(Arrays.asList("DEPT"), p.parsedDColumnVect_);
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsUnbalancedFilter()
	{
		new FilterParser("DEPT IN (SELECT DEPT FROM MGR", "u").filter();
	}
}
