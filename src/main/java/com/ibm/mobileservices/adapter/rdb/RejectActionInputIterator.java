package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.mdsp.RelationalAction;
import com.ibm.mobileservices.mdsp.RelationalActionInputIterator;

/**
 * RejectActionInputIterator is a RelationalActionInputIterator that holds a list of RejectAction
 * objects and returns them in the order they were added.
 */

public class RejectActionInputIterator implements RelationalActionInputIterator {
    public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

/**
 * Construct a RejectActionInputIterator
 */
public RejectActionInputIterator() {
	actions_ = new java.util.Vector();
}

/**
 * This is intentionally empty, because DOM numbers are not tracked for rejected actions.
 */
public void actionWasPutInDomNumber(int domNumber) {
}

public void add(RejectAction rejectAction) {
	actions_.addElement(rejectAction);
}

/**
 * Returns any resources used, before the iterator is destroyed.
 */
public void close() {
}

/**
 * Returns the current rejectaction
 * @return rejection action
 */
public RelationalAction getCurrentAction() {
	// The index starts at -1, so gotoNextAction must succeed first, or Vector.elementAt throws
	// ArrayIndexOutOfBoundsException.
	return (RelationalAction) actions_.elementAt(currentIndex_);
}

/**
 * Moves back one rejectaction
 */
public void gobackOneAction() {
	// The index stops at -1, the position before the first element, so the next gotoNextAction
	// returns to element 0.
	if (currentIndex_ > -1)
		currentIndex_--;
}

/**
 * Moves to the next rejectaction.
 * @return true if there was a next RejectAction to move to.
 */
public boolean gotoNextAction() {
	// On an empty list size() - 1 is -1, so this returns false and the index stays at -1.
	if (currentIndex_ < (actions_.size() - 1)) {
		currentIndex_++;
		return true;
	} else {
		return false;
	}
}

/** List of rejected actions. */
protected java.util.Vector actions_ = null;

/** Current location in the list of actions, when in the beginning, it will be -1 */
protected int currentIndex_ = -1;
}
