/*
 * Encodes timestamps as text with the year zero-padded to four digits, leaving the rest of the
 * default string form as is. The result goes to the inherited length-prefixed string encoding. A
 * null timestamp becomes the single null marker.
 */
package com.ibm.db2ess.engines.mdsp.rdb;

import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;

import java.io.IOException;
import java.sql.Timestamp;

public class RelMdspEncoder_Cloudscape extends RelMdspEncoder
{
   public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   // add a timestamp as the next field to encode
   // [yyyy-mm-dd hh:mm:ss.fffffffff]
   public void addTimestamp(Timestamp ts, RDbColumnInfo colInfo) throws IOException {
      if(ts == null) {
         super.addNull();
      } else {
         StringBuffer sbTS = null;
         String tsString = ts.toString(); // get string
			int indexOf = tsString.indexOf('-');
			// The index of the first '-' is the number of year digits: year 999 gives index 3, so
			// one '0' is prepended to make "0999-...".
			if(indexOf < 4) {
				sbTS = new StringBuffer(26);
				// append extra zeros to indicate years less than 1000.
				if(indexOf == 3) {
					sbTS.append('0');
				} else if(indexOf == 2) {
					sbTS.append("00");
				} else if(indexOf == 1) {
					sbTS.append("000");
				} else if(indexOf == 0) {
					sbTS.append("0000");
				}
	         sbTS.append(tsString);
				tsString = sbTS.toString();
			}
         // Unlike the base class, this keeps the space, the colons and the full fraction.
         super.addString(tsString, colInfo);
      }
   }

}
