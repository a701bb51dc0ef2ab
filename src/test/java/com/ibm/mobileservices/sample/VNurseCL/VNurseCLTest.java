/*
 * For each custom logic type from 0 to MAX_TYPE_INDEX, builds a CustomLogic with that type and the
 * matching VNurse...Policy class name, and checks that the policy it loads is exactly that class.
 */
package com.ibm.mobileservices.sample.VNurseCL;

import static org.junit.Assert.assertEquals;

import com.ibm.db2ess.metadata.CustomLogic;

import org.junit.Test;

/** The VNurse custom-logic sample classes load as the policies of custom logic entries. */
public class VNurseCLTest {

	@Test
	public void samplePoliciesLoadThroughCustomLogic() throws Exception {
		// names is indexed by type, so its eight entries must follow the type numbering and reach
		// MAX_TYPE_INDEX.
		String[] names = {"BeforeDbReplicate", "AfterDbReplicate", "TableReplicate", "BeforeTableReplicate",
				"AfterTableReplicate", "TableSyncIn", "BeforeTableSyncIn", "AfterTableSyncIn"};
		for (int type = 0; type <= CustomLogic.MAX_TYPE_INDEX; type++) {
			CustomLogic cl = new CustomLogic();
			cl.setObjectId(new byte[] {42, 7});
			cl.setType(type);
			cl.setClassName(VNurseCLTest.class.getPackage().getName() + ".VNurse" + names[type] + "Policy");
			assertEquals(cl.getClassName(), cl.getCustomLogicPolicy().getClass().getName());
		}
	}
}
