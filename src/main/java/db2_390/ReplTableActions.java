/*
 * Builds the navigator actions for a replication table: one parent action, labelled from
 * D390StringPool entry 177, with three DPDefRepSource sub-actions that differ by label and by the
 * flags passed. makeActions ignores customFilter and creates new objects on each call.
 */
package db2_390;

import com.ibm.mobileservices.admin.DSYStringPool;

import common.ObjectAction;

import navigator.NavAction;
import navigator.NavActionFactory;

import repl.DPDefRepSource;

public class ReplTableActions implements NavActionFactory, D390StringPoolValues {

  private static final String copyright =
  "Licensed Materials -- Property of Sample Vendor\n" +
  "(c) Copyright Sample Vendor Ltd, 2000-2003.\n" +
  "All Rights Reserved.\n" +
  "US Government Users Restricted Rights -\n" +
  "Use, duplication or disclosure restricted by\n" +
  "GSA ADP Schedule Contract with Sample Vendor.";

//=======================================================================
// Public Methods:
//-----------------------------------------------------------------------

//-----------------------------------------------------------------------
    public NavAction[] makeActions(int customFilter) 
//-----------------------------------------------------------------------
    {
      NavAction defReplSource = new NavAction(D390StringPool.get(177));
      // The returned array holds only the parent action; the three sub-actions are reached through
      // it, since they are added to it through the ObjectAction cast below.
      NavAction[] ret = new NavAction[] {defReplSource};

      ((ObjectAction)defReplSource).add(new DPDefRepSource(D390StringPool.get(178), true));

      ((ObjectAction)defReplSource).add(new DPDefRepSource(D390StringPool.get(179), false));
      
      ((ObjectAction)defReplSource).add(new DPDefRepSource(DSYStringPool.get(393), true, true));

      return ret;
    }

}
