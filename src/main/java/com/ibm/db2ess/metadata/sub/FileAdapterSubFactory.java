package com.ibm.db2ess.metadata.sub;

/** Creates instances of FileSub.
 */
class FileAdapterSubFactory implements SubCreator
{

	/**
	 * Each call returns a new FileSub.
	 */
	public Sub createSub() {
		return new FileSub();
	}

}
