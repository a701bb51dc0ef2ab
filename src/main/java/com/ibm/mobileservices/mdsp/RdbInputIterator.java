package com.ibm.mobileservices.mdsp;

import com.ibm.mobileservices.DomInputIterator;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.wbxml.OpaqueHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Walks RELATION_DATA_BLOCK elements under each document's SYNCHRONIZE element, across the
 * documents of one DomInputIterator. Consecutive blocks form one series when their verb, error and
 * relation name match and the earlier block's dataafter flag equals the later block's databefore
 * flag.
 */
public class RdbInputIterator {

	public static final String copyrightNotice = "Licensed Materials - Property of Acme " +
                                                 "(c) Copyright Acme Corp. 1999, 2003     All Rights Reserved.  " +
                                                 "US Government Users Restricted Rights - " +
                                                 "Use, duplication or disclosure restricted " +
                                                 "by GSA ADP Schedule Contract with Acme Corp.";  
	
	/**
	 * Dom iterator
	 */
	protected DomInputIterator fDoms;

	/**
	 * The verb for the current set of blocks
	 */
	protected String fVerbString;

	/**
	 * The error string for the set of blocks
	 */
	protected String fErrorString;

	/**
	 * The relation name for the current set of blocks
	 */
	protected String fRelationName;

	/**
	 * The before flag for the current set of blocks
	 */
	protected boolean fDataBefore;

	/**
	 * The after flag for the current set of blocks
	 */
	protected boolean fDataAfter;

	/**
	 * The flag indicating that current block is not the 
	 * next in the series
	 */
	protected boolean fJumpedSeries;

	/**
	 * The current synchronize element
	 */
	protected Element fSyncElement;

	/**
	 * The current RDB element
	 */
	protected Element fRdbElement;

	/**
	 * The current RDB stream
	 */
	protected ByteArrayInputStream fRdbStream;

	/**
	 * The DomInputIterator must already be positioned on a document. fRdbElement starts null, so
	 * the first search begins at the SYNCHRONIZE element's first child.
	 */
	public RdbInputIterator(DomInputIterator doms) {
		fDoms = doms;
		fJumpedSeries = false;
		switchedToNewDoc(fDoms.getCurrentDom());
	}

	/**
	 * Returns the first element, starting at n and following its siblings,
	 * whose name is one of the given names.
	 */
	protected Element findNamedSiblingElement(Node n, String[] names) {
		// Returns null when n is null or no sibling matches. A non-element node with a matching
		// name is skipped.
		while (n != null) {
			String name = n.getNodeName();
			for (int i = 0; i < names.length; i++)
				if (name.equals(names[i]) && (n instanceof Element)) {
					return (Element) n;
				}
			n = n.getNextSibling();
		}
		return null;
	}

	public InputStream getCurrentRdbInputStream() {
		return fRdbStream;
	}

	public String getCurrentRelationName() {
		return fRelationName;
	}

	public String getCurrentVerbString() {
		return fVerbString;
	}

	public String getCurrentErrorString() {
		return fErrorString;
	}

	/**
	 * Moves to the next RELATION_DATA_BLOCK, switching to the next document
	 * when needed, and records whether the new block starts a new series.
	 * 
	 * @return false if there are no more blocks
	 */
	protected boolean gotoNextBlock() {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry("RdbInputIterator", "gotoNextBlock", null);
		}
		// save the old verb string, error string, relation name, and data after
		// to detect whether the next block continues the current series
		String oldVerbString = fVerbString;
		String oldErrorString = fErrorString;
		String oldRelationName = fRelationName;
		boolean oldDataAfter = fDataAfter;

		Element oldRdbElement = null;
		Node start = null;
		while (true) {
			oldRdbElement = fRdbElement;
			// fRdbElement is null after a failed search, so after a document switch the search
			// restarts at the new SYNCHRONIZE element's children.
			if (fRdbElement == null)
				start = fSyncElement.getFirstChild();
			else
				start = fRdbElement.getNextSibling();
			fRdbElement =
				findNamedSiblingElement(start, new String[] { "RELATION_DATA_BLOCK" });

			if (fRdbElement != null)
				break;

			if (!fDoms.gotoNextDom()) {
				// Set fRdbElement back to what it was before
				if (DSYUtilities.tracingExit())
					DSYUtilities.traceExit("RdbInputIterator", "gotoNextBlock", null);
				// Restores the element held at the start of this pass instead of leaving it null,
				// which would make a later call rescan from the first child.
				fRdbElement = oldRdbElement;
				return false;
			}

			// Each document needs a SYNCHRONIZE element. Otherwise fSyncElement is null and the
			// next pass fails.
			switchedToNewDoc(fDoms.getCurrentDom());
		}

		fRelationName = fRdbElement.getAttribute("name");
		fVerbString = fRdbElement.getAttribute("verb");
		fErrorString = fRdbElement.getAttribute("error");
		// A flag is set whenever its attribute is non-empty, and the value itself is not examined.
		// A missing attribute reads as "".
		fDataBefore = fRdbElement.getAttribute("databefore").length() != 0;
		fDataAfter = fRdbElement.getAttribute("dataafter").length() != 0;

		// todo: we can create the stream over a Vector instead of a byte array
		byte[] data = OpaqueHelper.getOpaqueDataForElement(fRdbElement);
		fRdbStream = new ByteArrayInputStream(data);

		// The first block always starts a series because the old values are null. A block with
		// dataafter set, followed by one with databefore set and the same verb, error and name,
		// continues the series.
		if (oldVerbString != null
			&& oldVerbString.equals(fVerbString)
			&& oldErrorString != null
			&& oldErrorString.equals(fErrorString)
			&& oldRelationName != null
			&& oldRelationName.equals(fRelationName)
			&& oldDataAfter == fDataBefore) {
			fJumpedSeries = false;
		} else {
			fJumpedSeries = true;
		}

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit("RdbInputIterator", "gotoNextBlock", null);
		return true;
	}

	/**
	 * @return true if the next block continues the current series
	 */
	public boolean gotoNextBlockInRelationalData() {
		// Once a jump is seen, the new block stays current and this method returns false until
		// gotoNextRelationalData consumes the flag.
		if (fJumpedSeries)
			return false;
		if (!gotoNextBlock())
			return false;
		return !fJumpedSeries;
	}

	/**
	 * @return true if a block starting a new series was found
	 */
	public boolean gotoNextRelationalData() {
		// Skips any remaining blocks of the current series. On a jump it clears the flag and
		// returns with the new block current.
		while (true) {
			if (fJumpedSeries) {
				fJumpedSeries = false; // DOUBT: actually this may not be needed anymore
				return true;
			}

			if (!gotoNextBlock())
				return false;
		}
	}

	protected void switchedToNewDoc(Document doc) {
		Node message = doc.getFirstChild(); // DSY_MDSP_MESSAGE
		fSyncElement =
			findNamedSiblingElement(message.getFirstChild(), new String[] { "SYNCHRONIZE" });
	}
}
