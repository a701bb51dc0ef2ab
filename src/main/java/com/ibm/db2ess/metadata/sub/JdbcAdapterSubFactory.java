package com.ibm.db2ess.metadata.sub;

/** Creates instances of JdbcSub. */
class JdbcAdapterSubFactory implements SubCreator
{

	/**
	 * Each call returns a new JdbcSub.
	 */
	public Sub createSub() {
		return new JdbcSub();
	}

}
