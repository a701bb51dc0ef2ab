/*
 * Builds a Swing page for entering a password and its confirmation, optionally a userid, and
 * optionally a second identical set of fields under multi-authentication. Nearly every choice is a
 * public hook with a default here, so subclasses shape the page by overriding them: visibility,
 * lengths, required flags, extra rows, original values and edit mode. init() must run first,
 * because it creates the fields through the setters, lays them out and in edit mode loads the
 * original values. Key releases, resetFields() and refreshFields() all end in checkPage(), while
 * isPageValid() and isEmpty() read the current text.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.db2.tools.common.smart.SmartPassword;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.util.UICache;

import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class CommonAuthenticationPage extends HotKeyPanel implements KeyListener {

    private SmartField     useridTF;
    private SmartField     useridTF2;
    private SmartPassword  passwordTF;
    private SmartPassword  confirmPasswordTF;
    private SmartPassword  passwordTF2;
    private SmartPassword  confirmPasswordTF2;

    /**
     * Private and never assigned here, so it stays false. getDisplayUseridTF() can be overridden,
     * and isEmpty() reads it through that getter.
     */
    private boolean       displayUseridTF = false;

    public static final String copyrightNotice =
        "Licensed Materials -- Property of IBM" + '\n' +
        "(c) Copyright International Business Machines Corporation, 2000-2003." + '\n' +
        "All Rights Reserved." + '\n' +
        "US Government Users Restricted Rights -" + '\n' +
        "Use, duplication or disclosure restricted by" + '\n' +
        "GSA ADP Schedule Contract with IBM Corp.";

    /**
     * aParent is neither stored nor used, and the two empty strings go to the HotKeyPanel
     * constructor. No fields exist until init() runs.
     */
    public CommonAuthenticationPage(CommonDialog aParent) {
        super("", "");
    }

    public void  init() {

        // Format the pieces
        JPanel p = new JPanel();
        // The page has three stacked sections: instruction text on top, the credential fields in
        // the middle and an optional subclass panel at the bottom. All three are wrapped in one
        // panel that sits at the page's north edge.
        p.setLayout(new BorderLayout(7, 7));
        p.add("North", makeNorthPanel(getPanel()));
        p.add("Center", makeCenterPanel(getPanel()));
        JPanel lastPanel = makeLastPanel(getPanel());
        if (lastPanel != null){
            p.add("South", lastPanel);
        }

        // Format the whole page
        setLayout(new BorderLayout(7, 7));
        setBorder(UICache.EmptyBorder_8_5_5_5);
        add("North", p);


        // This must run after makeCenterPanel(), because refreshFields() writes into the fields
        // created there. With isEdit() false, the fields keep their empty initial text.
        if (isEdit()) {
            refreshFields();
        }

        // Focus goes to the password field even when a userid field is shown above it.
        getPasswordTF().requestFocus();
    }

    /**
     * Hook for a bottom section. Returning null, as here, leaves the south area out of the layout.
     */
    public JPanel makeLastPanel(JPanel p) {
        return null;
    }

    private JPanel makeNorthPanel(JPanel p) {
        p.setLayout(new BorderLayout());

        // The label is added even when the default null instruction text is used.
        MultiLineLabel note = new MultiLineLabel(getInstructionText());
        p.add("North", note);

        return p;
    }

    private JPanel makeCenterPanel(JPanel p) {
        // Fields are created through the setters, so subclasses that override the accessors see
        // them. Maximum lengths and required flags come from the hook methods, and the userid
        // field is built even when it is not displayed.
        setUseridTF(new SmartField(4096, getMaxUseridLength()));
        getUseridTF().setRequired(getUseridRequired());
        setPasswordTF(new SmartPassword(getPasswordRequired(), "", 4096, 16, getMaxPasswordLength()));
        setConfirmPasswordTF(new SmartPassword(getPasswordRequired(), "", 4096, 16, getMaxPasswordLength()));

        getUseridTF().addKeyListener(this);
        getPasswordTF().addKeyListener(this);
        getConfirmPasswordTF().addKeyListener(this);

        // Without multi-auth, the second-set fields stay null and the *2 getters throw.
        // isPageValid() catches this, but resetFields() and refreshFields() only touch them under
        // the same check.
        if (supportsMultiAuth()) {
            setUseridTF2(new SmartField(4096, getMaxUseridLength2()));
            getUseridTF2().setRequired(getUseridRequired2());
            setPasswordTF2(new SmartPassword(getPasswordRequired2(), "", 4096, 16, getMaxPasswordLength2()));
            setConfirmPasswordTF2(new SmartPassword(getPasswordRequired2(), "", 4096, 16, getMaxPasswordLength2()));
            getUseridTF2().addKeyListener(this);
            getPasswordTF2().addKeyListener(this);
            getConfirmPasswordTF2().addKeyListener(this);
        }

    // first panel
        Object[][] preObjects = getMainPanelPreObjects();
        Object[][] postObjects = getMainPanelPostObjects();

        // Both grid columns share one row count so that each label lines up with its field. There
        // are two rows for password and confirmation, one for a shown userid, plus one per pre and
        // post row. Example: a shown userid, one pre row and no post rows give 2 + 1 + 1 = 4.
        int rows = 2;
        if (getDisplayUseridTF()) rows += 1;
        if (preObjects != null) rows += preObjects.length;
        if (postObjects != null) rows += postObjects.length;

        JPanel p1a = getPanel();
        p1a.setLayout(new GridLayout(rows, 1, 7, 7));

        JPanel p1b = getPanel();
        p1b.setLayout(new GridLayout(rows, 1, 7, 7));


        // Each entry is a pair: [0] goes to the label column and [1] to the field column. Both
        // must be JPanels, or the casts throw ClassCastException.
        if (preObjects != null) {
            for (int i = 0; i < preObjects.length; i++){
               p1a.add((JPanel)preObjects[i][0]);
               p1b.add((JPanel)preObjects[i][1]);
            } // end for
        } // end if


        // The userid label is added only when the field is shown, mirroring the field column below
        // so the rows stay paired.
        if (getDisplayUseridTF()) {
            JLabel useridLabel = new JLabel(DSYStringPool.get(426));
            useridLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(426));
            useridLabel.setLabelFor(getUseridTF());
            p1a.add(useridLabel);
        }

        JLabel passwordLabel = new JLabel(DSYStringPool.get(283));
        passwordLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(283));
        passwordLabel.setLabelFor(getPasswordTF());
        p1a.add(passwordLabel);

        JLabel verifypasswordLabel = new JLabel(DSYStringPool.get(430));
        verifypasswordLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(430));
        verifypasswordLabel.setLabelFor(getConfirmPasswordTF());
        p1a.add(verifypasswordLabel);

        if (getDisplayUseridTF()) {
            p1b.add(getUseridTF());
        }
        p1b.add(getPasswordTF());
        p1b.add(getConfirmPasswordTF());

        if (postObjects != null) {
            for (int i = 0; i < postObjects.length; i++){
               p1a.add((JPanel)postObjects[i][0]);
               p1b.add((JPanel)postObjects[i][1]);
            } // end for
        } // end if

    // second panel
        JPanel p1a2 = getPanel();
        JPanel p1b2 = getPanel();
        if (supportsMultiAuth()){
            p1a2.setLayout(new GridLayout(rows, 1, 7, 7));
            if (getDisplayUseridTF()) {
                JLabel useridLabel2 = new JLabel(DSYStringPool.get(427));
                useridLabel2.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(427));
                useridLabel2.setLabelFor(getUseridTF2());
                p1a2.add(useridLabel2);
            }
            JLabel passwordLabel2 = new JLabel(DSYStringPool.get(284));
            passwordLabel2.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(284));
            passwordLabel2.setLabelFor(getPasswordTF2());
            p1a2.add(passwordLabel2);

            JLabel verifypasswordLabel2 = new JLabel(DSYStringPool.get(431));
            verifypasswordLabel2.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(431));
            verifypasswordLabel2.setLabelFor(getConfirmPasswordTF2());
            p1a2.add(verifypasswordLabel2);

            p1b2.setLayout(new GridLayout(rows, 1, 7, 7));
            if (getDisplayUseridTF()) {
                p1b2.add(getUseridTF2());
            }
            p1b2.add(getPasswordTF2());
            p1b2.add(getConfirmPasswordTF2());
        }

        // final panel
        JPanel p1 = getPanel();
        // Titled borders separate the two sets only in multi-auth mode, and their titles come from
        // hooks that return null here.
        if (supportsMultiAuth()){
            p1.setBorder(new TitledBorder(new EtchedBorder(), getMultiAuthBorderTitle1()));
        }
        p1.setLayout(new BorderLayout(7, 7));
        p1.add("West", p1a);
        p1.add("Center", p1b);

        // second final panel
        JPanel p12 = getPanel();
        if (supportsMultiAuth()){
            p12.setBorder(new TitledBorder(new EtchedBorder(), getMultiAuthBorderTitle2()));
            p12.setLayout(new BorderLayout(7, 7));
            p12.add("West", p1a2);
            p12.add("Center", p1b2);
        }

        // Under multi-auth, the two sets are stacked in a two-row grid of equal height. Otherwise
        // the single set sits at the north of a BorderLayout, so it keeps its preferred height
        // instead of stretching.
        JPanel f1 = getPanel();
        if (supportsMultiAuth()){
            f1.setLayout(new GridLayout(2, 1, 7, 7));
            f1.add(p1);
            f1.add(p12);
        } else {
            f1.setLayout(new BorderLayout());
            f1.add("North", p1);

        }

        // Pinning f1 to the north of f2 keeps the fields at the top when the page is taller than
        // they need.
        JPanel f2 = getPanel();
        f2.setLayout(new BorderLayout());
        f2.add("North", f1);

        p.setLayout(new BorderLayout(7, 7));
        p.add("Center", f2);

        return p;
    }

    public void keyReleased(KeyEvent e) {

        // The page is re-checked on every key release in any of the fields, before the event goes
        // on to HotKeyPanel's handling.
        checkPage();

        super.keyReleased(e);
    }

    /**
     * With the userid shown, the page is empty only when the first set's userid, password and
     * confirmation are all blank, and under multi-auth the second set's three are blank too.
     * Without the userid, only the first password and confirmation are checked, even when a second
     * set exists.
     */
    public boolean  isEmpty() {
        if (getDisplayUseridTF()) {
            boolean sw = false;
            // This starts true when there is no multi-auth, so the absent second set never blocks
            // an empty result.
            boolean sw2 = !supportsMultiAuth();

            if (getUserid().equals("")) {
                if (getPassword().equals("")) {
                    if  (getConfirmPassword().equals("")) {
                        sw = true;
                    }
                }
            }

            if (supportsMultiAuth()) {
                if (getUserid2().equals("")) {
                    if (getPassword2().equals("")) {
                        if (getConfirmPassword2().equals("")) {
                            sw2 = true;
                        }
                    }
                }
            }// end supportsMultiAuth

            if (sw && sw2) {
                return true;
            } else {
                return false;
            }
        } else {
            if (getPassword().equals("")) {
                if  (getConfirmPassword().equals("")) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The fields must already exist from init(), or the first call throws NullPointerException.
     */
    public void  resetFields() {
        getUseridTF().setText("");
        setPassword("");
        setConfirmPassword("");

        if (supportsMultiAuth()) {
            getUseridTF2().setText("");
            setPassword2("");
            setConfirmPassword2("");
        }

        checkPage();
    }

    /**
     * The confirmation gets the original password too, so an unedited page passes the pairing
     * checks in isPageValid().
     */
    public void  refreshFields() {
        resetFields();
        getUseridTF().setText(getOrigUserid());
        setPassword(getOrigPassword());
        setConfirmPassword(getOrigPassword());

        if (supportsMultiAuth()) {
            getUseridTF2().setText(getOrigUserid2());
            setPassword2(getOrigPassword2());
            setConfirmPassword2(getOrigPassword2());
        }


        checkPage();
    }

    /**
     * Each getter is guarded because the second-set getters throw when those fields were never
     * created. A failed read leaves the value blank.
     */
    public boolean  isPageValid() {
        String aUserid = "";
        String aUserid2 = "";
        String aPassword = "";
        String aConfirmPassword = "";
        String aPassword2 = "";
        String aConfirmPassword2 = "";

        try {
            aUserid = getUserid(); }
        catch(Exception e) {}

        try {
            aUserid2 = getUserid2(); }
        catch(Exception e) {}

        try {
            aPassword = getPassword(); }
        catch(Exception e) {}

        try {
            aConfirmPassword = getConfirmPassword(); }
        catch(Exception e) {}

        try {
            aPassword2 = getPassword2(); }
        catch(Exception e) {}

        try {
            aConfirmPassword2 = getConfirmPassword2(); }
        catch(Exception e) {}

        // A blank userid counts only when the field is shown, and then it fails the page whatever
        // getUseridRequired() returns.
        boolean sw = true;

        if (getDisplayUseridTF()) {
            if (supportsMultiAuth()) {
                sw = !aUserid.equals("") && !aUserid2.equals("");
            } else {
                sw = !aUserid.equals("");
            }
        }

        // Password and confirmation must be both blank or both filled. Their contents are not
        // compared here, so "abc" with "xyz" passes.
        if (aPassword.equals("") && !aConfirmPassword.equals("")) return false;
        if (!aPassword.equals("") && aConfirmPassword.equals("")) return false;

        if (supportsMultiAuth()) {
            if (aPassword2.equals("") && !aConfirmPassword2.equals("")) return false;
            if (!aPassword2.equals("") && aConfirmPassword2.equals("")) return false;
        }

        // getPasswordRequired() covers both sets, and getPasswordRequired2() the second set too.
        boolean required2 = supportsMultiAuth() && (getPasswordRequired() || getPasswordRequired2());
        // With both required flags at their false defaults, a blank password is accepted, and the
        // result rests on the userid check in sw.
        if (getPasswordRequired() && aPassword.equals("")) return false;
        if (required2 && aPassword2.equals("")) return false;
        return sw;
    }

    /**
     * Each of these changed checks returns true, so isChanged() is always true unless a subclass
     * overrides them.
     */
    public boolean isUseridChanged() {
        return true;
    }
    public boolean isUseridChanged2() {
        return true;
    }

    public boolean isPasswordChanged() {
        return true;
    }
    public boolean isPasswordChanged2() {
        return true;
    }

    /**
     * Only the flags for fields that are shown are combined: password alone, userid and password,
     * or both for both sets under multi-auth.
     */
    public boolean  isChanged() {
        if (getDisplayUseridTF()) {
            if (supportsMultiAuth()) {
                return isUseridChanged() || isPasswordChanged() || isUseridChanged2() || isPasswordChanged2();
            } else {
                return isUseridChanged() || isPasswordChanged();
            }
        } else {
            return isPasswordChanged();
        }
    }

    public boolean enableSync() {
        return true;
    }

    public String getUserid() {
        return getUseridTF().getText();
    }

    public String getUserid2() {
        return getUseridTF2().getText();
    }

    /**
     * The password field hands back a char array, which is turned into a String here. The *2
     * getters throw NullPointerException when the second set was never built.
     */
    public String getPassword() {
        return new String(getPasswordTF().getPassword());
    }

    public String getPassword2() {
        return new String(getPasswordTF2().getPassword());
    }

    public String getConfirmPassword() {
        return new String(getConfirmPasswordTF().getPassword());
    }

    public String getConfirmPassword2() {
        return new String(getConfirmPasswordTF2().getPassword());
    }

    public void setUserid(String s) {
        getUseridTF().setText(s);
    }

    public void setUserid2(String s) {
        getUseridTF2().setText(s);
    }

    public void setPassword(String s) {
        getPasswordTF().setText(s);
    }

    public void setPassword2(String s) {
        getPasswordTF2().setText(s);
    }

    public void setConfirmPassword(String s) {
        getConfirmPasswordTF().setText(s);
    }

    public void setConfirmPassword2(String s) {
        getConfirmPasswordTF2().setText(s);
    }

    public static String getTabTitle() {
        return DSYStringPool.get(27);
    }


    public String getInstructionText() {
        return null;
    }

    // overriden
    public boolean isEdit() {
        // False keeps init() from calling refreshFields().
        return false;
    }

    /**
     * The original values default to blank, so refreshFields() leaves the fields empty unless a
     * subclass supplies data.
     */
    public String getOrigUserid() {
        return "";
    }

    public String getOrigUserid2() {
        return "";
    }

    public String getOrigPassword() {
        return "";
    }

    public String getOrigPassword2() {
        return "";
    }

    /**
     * Empty hook run after each key release, reset and refresh. An override here sees every such
     * change.
     */
    public void checkPage(){
    }

    // other values
    public int getMaxPasswordLength() {
        // Used as the last SmartPassword constructor argument for the first set's password and
        // confirmation fields.
        return 254;
    }

    public int getMaxPasswordLength2() {
        return 254;
    }

    /**
     * False by default, so isPageValid() accepts a blank first password.
     */
    public boolean getPasswordRequired() {
        return false;
    }

    public boolean getPasswordRequired2() {
        return false;
    }

    public boolean getDisplayUseridTF() {
        return displayUseridTF;
    }

    /**
     * Used as the second SmartField constructor argument when the userid field is built.
     */
    public int getMaxUseridLength(){
        return 13;
    }

    public int getMaxUseridLength2(){
        return 13;
    }

    /**
     * Applied to the userid field through setRequired(). isPageValid() itself checks the userid
     * only when it is shown.
     */
    public boolean getUseridRequired() {
        return true;
    }

    public boolean getUseridRequired2() {
        return true;
    }

    /**
     * Decides whether the second set of fields, its labels, the titled borders and the second-set
     * checks exist at all. It is read again at each step, so it must return the same value
     * throughout.
     */
    public boolean supportsMultiAuth(){
        return false;
    }

    public String getMultiAuthBorderTitle1(){
        return null;
    }

    public String getMultiAuthBorderTitle2() {
        return null;
    }


    /**
     * Null adds no rows. Otherwise it returns an array of label-side and field-side JPanel pairs
     * placed above the password rows.
     */
    public Object[][] getMainPanelPreObjects() {
        return null;
    }

    /**
     * Same shape as the pre rows, placed below the confirmation rows.
     */
    public Object[][] getMainPanelPostObjects() {
        return null;
    }

    /**
     * makeCenterPanel() fills the private fields through these setters. Every other method reaches
     * the fields only through the getters, so an override changes which component is read and
     * validated.
     */
    public SmartField getUseridTF() {
        return useridTF;
    }

    public void setUseridTF(SmartField param) {
        useridTF = param;
    }

    public SmartField getUseridTF2() {
        return useridTF2;
    }

    public void setUseridTF2(SmartField param) {
        useridTF2 = param;
    }

    public SmartPassword getPasswordTF() {
        return passwordTF;
    }

    public void setPasswordTF(SmartPassword param) {
        passwordTF = param;
    }

    public SmartPassword getConfirmPasswordTF() {
        return confirmPasswordTF;
    }

    public void setConfirmPasswordTF(SmartPassword param) {
        confirmPasswordTF = param;
    }

    public SmartPassword getPasswordTF2() {
        return passwordTF2;
    }

    public void setPasswordTF2(SmartPassword param) {
        passwordTF2 = param;
    }

    public SmartPassword getConfirmPasswordTF2() {
        return confirmPasswordTF2;
    }

    public void setConfirmPasswordTF2(SmartPassword param) {
        confirmPasswordTF2 = param;
    }

}
