/*
 * A dialog that either attaches replication source tables to a subscription as new members (Add
 * mode) or edits the target of one existing member (Change mode). The constructor stores the
 * shared objects and picks a help topic, then run builds the layout, packs, fills the controls and
 * shows the dialog. In Add mode each Add press turns every selected list entry into a DPSubMember,
 * appends it to the caller's member vector and the parent's subset definition, refreshes the
 * parent and drops the entry from the list. In Change mode OK rewrites iChangeItem in place and
 * closes. When the parent reports STD, extra options for authorizations, encryption, join filter
 * and constraints are shown, and their states are copied into each member's subscription table
 * record.
 */
package repl;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;

import common.GenericObjectVector;
import common.ListBox;

import calbefen.DSDataString;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import navigator.NavStringPool;
import navigator.NavTrace;
import navigator.ToolsSettingsObject;

public class DPSubSrcAddDialog extends CommonDialog
{
    /**
     * The caller's member vector, changed in place: buttonAdd_Action appends to it and then hands
     * the whole vector back to the parent's table list for display.
     */
    private GenericObjectVector  subMembersVector;

    /**
     * In Add mode this holds one "schema.name" entry per replication source; in Change mode it
     * holds only the edited member's source.
     */
    private ListBox              iAvailTables;
    private JLabel               iAvailLabel;
    private JLabel               iTgtTblLabel;
    /**
     * Target typed as "schema.name"; every handler splits it at the first dot.
     */
    private JTextField           iTgtTblName;
    private JCheckBox            iCrtTgtTbl;
    private JPanel               iPanelButton;
    private JButton              iButtonAdd;
    private JButton              iButtonClose;
    private JButton              iButtonOK;
    private JButton              iButtonCancel;
    private JButton              iButtonHelp;

    /**
     * Supplies the replication source list in Add mode and is set on each new member.
     */
    private ReplDBInterface      iDatabase;
    private DPSubscribeFrame     iParent;
    private boolean              iAddDialog;
    /**
     * The member edited in Change mode; makeLayout also reads it for STD pre-fill, but only after
     * a null check.
     */
    private DPSubMember          iChangeItem;

    /**
     * Longest target schema accepted; on OK or Add, a longer schema is cut to this many characters
     * and the press is not carried out.
     */
    private static final int     MAX_REPL_SCHEMA = 18;

    /*
     * STD Fields
     */
    private JCheckBox deleteAuthCB;
    private JCheckBox insertAuthCB;
    private JCheckBox selectAuthCB;
    private JCheckBox updateAuthCB;
    /**
     * Created in every mode but placed in the layout, and read, only when the parent is STD.
     */
    private JCheckBox loadDB2ConstraintsCB;
    private JCheckBox encryptCB;
    private JCheckBox useJoinfilterCB;
    /**
     * Its selected index, 0 or 1, is stored as the join filter value; 2 is kept for "no join
     * filter". It and the other STD checkboxes stay null unless the parent is STD, so every use
     * sits behind isSTD.
     */
    private JComboBox  joinfilterCB;

    // constructor
    public DPSubSrcAddDialog(ReplDBInterface db, GenericObjectVector subMembers, DPSubMember selectedMember,
            DPSubscribeFrame parent, boolean addchg)
    {
        // The title depends on the mode. The parent is cast to CommonDialog to reach its frame, so
        // the parent must be a CommonDialog or construction fails with a ClassCastException.
        super(((CommonDialog) parent).getParentFrame(), (addchg ? ReplStringPool.get(98)
                : NavStringPool.get(75)), true, (long) 0);

        iDatabase = db;
        iParent = parent;
        subMembersVector = subMembers; // reference of other objects
        iChangeItem = selectedMember; // set changing object
        iAddDialog = addchg; // true if Add, else Change

        if (iAddDialog)
        {
            setHelp("redw02", "");
        }
        else
        {
            setHelp("redw20", "");
        }

        // Called last, after every field is set, because makeLayout and initialize read iParent,
        // iChangeItem and iAddDialog.
        run();
    }

    // destructor
    public void finalize()
    {
        // Drops references before the base finalizer runs; any Throwable from super.finalize is
        // swallowed.
        subMembersVector = null;

        iAvailTables = null;
        iAvailLabel = null;
        iTgtTblLabel = null;
        iCrtTgtTbl = null;
        iPanelButton = null;
        iButtonAdd = null;
        iButtonClose = null;
        iButtonOK = null;
        iButtonCancel = null;
        iButtonHelp = null;

        iDatabase = null;
        iParent = null;
        iChangeItem = null;
        deleteAuthCB = insertAuthCB = selectAuthCB = updateAuthCB = loadDB2ConstraintsCB = encryptCB = null;

        // make sure super is called
        try
        {
            super.finalize();
        }
        catch (Throwable t)
        { }
    }

    public void run()
    {
        // The layout must exist before initialize, which writes into the list, the text field and
        // the create checkbox; the dialog is shown only once it is filled.
        makeLayout();
        pack();
        initialize();
        this.setVisible(true);
    }

    public void makeLayout()
    {
        // The grid has the label in row 0, the sources panel in row 1, the target label and field
        // in row 2, the create checkbox in row 3 and the buttons in row 4.
        JPanel mainPanel = getPanel();
        GridBagLayout gridBagLayout = new GridBagLayout();
        mainPanel.setLayout(gridBagLayout);

        // label Attach list
        iAvailLabel = new JLabel(ReplStringPool.get(142), JLabel.CENTER);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 100;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(8, 8, 0, 8);
        gridBagLayout.setConstraints(iAvailLabel, gridBagConstraints);
        mainPanel.add(iAvailLabel);

        // Attach list -include label, listbox, and options (for STD)
        JPanel sourcesPanel = getPanel();
        // The list takes the center and, in STD, the options panel goes south under it.
        sourcesPanel.setLayout(new BorderLayout(7, 7));

        // listbox Attach list
        iAvailTables = new ListBox(8, false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 100;
        gridBagConstraints.weighty = 100;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 8, 5, 8);
        sourcesPanel.add(BorderLayout.CENTER, iAvailTables);

        // The constraints built for the list are applied to the panel that wraps it, because the
        // panel, not the list, is the grid cell.
        gridBagLayout.setConstraints(sourcesPanel, gridBagConstraints);

        // STD options
        loadDB2ConstraintsCB = new JCheckBox(DSYStringPool.get(424));
        loadDB2ConstraintsCB.setSelected(false);

        // these options are for STD only
        if (iParent.isSTD())
        {
            deleteAuthCB = new JCheckBox(DSYStringPool.get(89));
            insertAuthCB = new JCheckBox(DSYStringPool.get(221));
            selectAuthCB = new JCheckBox(DSYStringPool.get(308));
            updateAuthCB = new JCheckBox(DSYStringPool.get(420));
            deleteAuthCB.addActionListener(this);
            insertAuthCB.addActionListener(this);
            selectAuthCB.addActionListener(this);
            updateAuthCB.addActionListener(this);

            encryptCB = new JCheckBox(DSYStringPool.get(178));
            encryptCB.addActionListener(this);

            useJoinfilterCB = new JCheckBox(DSYStringPool.get(281));
            useJoinfilterCB.addActionListener(this);
            joinfilterCB = new JComboBox(new Object[] { DSYStringPool.get(123),
                    DSYStringPool.get(176) });
            joinfilterCB.addActionListener(this);
            joinfilterCB.setEnabled(false);

            // For a member that already has a subscription table, the boxes show its stored Y/N
            // flags; otherwise delete, insert, select and update default to on and encryption to
            // off.
            if ((iChangeItem != null) && (iChangeItem.getSubscriptionRDbSubTable() != null))
            {
                deleteAuthCB.setSelected(DSYUtilities.isY(iChangeItem.getSubscriptionRDbSubTable().getDeleteauth()));
                insertAuthCB.setSelected(DSYUtilities.isY(iChangeItem.getSubscriptionRDbSubTable().getInsertauth()));
                selectAuthCB.setSelected(DSYUtilities.isY(iChangeItem.getSubscriptionRDbSubTable().getSelectauth()));
                updateAuthCB.setSelected(DSYUtilities.isY(iChangeItem.getSubscriptionRDbSubTable().getUpdateauth()));
                encryptCB.setSelected(DSYUtilities.isY(iChangeItem.getSubscriptionRDbSubTable().getEncrypt()));

                // 2 means no join filter
                if (iChangeItem.getSubscriptionRDbSubTable().getJoinfilter() != 2)
                {
                    useJoinfilterCB.setSelected(true);
                    joinfilterCB.setEnabled(true);
                    joinfilterCB.setSelectedIndex(iChangeItem.getSubscriptionRDbSubTable().getJoinfilter());
                }
            }
            else
            {
                deleteAuthCB.setSelected(DSYUtilities.isY("Y"));
                insertAuthCB.setSelected(DSYUtilities.isY("Y"));
                selectAuthCB.setSelected(DSYUtilities.isY("Y"));
                updateAuthCB.setSelected(DSYUtilities.isY("Y"));
                encryptCB.setSelected(DSYUtilities.isY("N"));
            }

            JPanel authPanel = getPanel();
            authPanel.setLayout(new GridLayout(1, 4, 5, 5));
            authPanel.setBorder(new TitledBorder(new EtchedBorder(), DSYStringPool
                    .get(0)));
            authPanel.add(deleteAuthCB);
            authPanel.add(insertAuthCB);
            authPanel.add(selectAuthCB);
            authPanel.add(updateAuthCB);

            JPanel checkboxfields = getPanel();
            checkboxfields.setLayout(new BorderLayout(5, 5));
            checkboxfields.add(BorderLayout.NORTH, encryptCB);

            JPanel joinfilterPanel = getPanel();
            joinfilterPanel.setLayout(new BorderLayout(5, 5));

            JPanel useJoinfilterPanel = getPanel();
            useJoinfilterPanel.setLayout(new BorderLayout(5, 5));
            useJoinfilterPanel.add(BorderLayout.CENTER, useJoinfilterCB);

            JPanel joinfilterComboPanel = getPanel();
            joinfilterComboPanel.setLayout(new BorderLayout(5, 5));
            // The blank label indents the combo under the join filter checkbox.
            joinfilterComboPanel.add(BorderLayout.WEST, new JLabel("     "));
            joinfilterComboPanel.add(BorderLayout.CENTER, joinfilterCB);

            joinfilterPanel.add(BorderLayout.CENTER, useJoinfilterPanel);
            joinfilterPanel.add(BorderLayout.SOUTH, joinfilterComboPanel);

            checkboxfields.add(BorderLayout.SOUTH, joinfilterPanel);
            // This re-adds the same panel without a constraint, which BorderLayout treats as
            // CENTER, so the panel ends up in the center region instead of south.
            checkboxfields.add(joinfilterPanel);

            // Encryption and join filter sit on top, the four authorizations in the middle and the
            // constraints box at the bottom.
            JPanel optionsPanel = getPanel();
            optionsPanel.setLayout(new BorderLayout(5, 5));
            optionsPanel.add(BorderLayout.NORTH, checkboxfields);
            optionsPanel.add(BorderLayout.CENTER, authPanel);
            optionsPanel.add(BorderLayout.SOUTH, loadDB2ConstraintsCB);

            sourcesPanel.add(BorderLayout.SOUTH, optionsPanel);
        }
        // Placed with the row 1 constraints set earlier.
        mainPanel.add(sourcesPanel);

        // label Table name
        iTgtTblLabel = new JLabel(ReplStringPool.get(86), JLabel.CENTER);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(5, 8, 5, 0);
        gridBagLayout.setConstraints(iTgtTblLabel, gridBagConstraints);
        mainPanel.add(iTgtTblLabel);

        // single line text field
        iTgtTblName = new JTextField();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 100;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 8);
        gridBagLayout.setConstraints(iTgtTblName, gridBagConstraints);
        mainPanel.add(iTgtTblName);

        // checkbox Create target table
        iCrtTgtTbl = new JCheckBox(ReplStringPool.get(143));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 100;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(5, 8, 5, 8);
        gridBagLayout.setConstraints(iCrtTgtTbl, gridBagConstraints);
        mainPanel.add(iCrtTgtTbl);

        // fifth, panel with flowlayout for buttons
        iPanelButton = getPanel();
        iPanelButton.setSize(400, 30);
        iPanelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        if (iAddDialog == true)
        {
            iButtonAdd = new JButton(NavStringPool.get(74));
            iButtonAdd.setSize(50, 21);
            iPanelButton.add(iButtonAdd);
            iButtonClose = new JButton(NavStringPool.get(1));
            iButtonClose.setSize(50, 21);
            iPanelButton.add(iButtonClose);

            iButtonAdd.addActionListener(this);
            iButtonClose.addActionListener(this);
        }
        else
        {
            iButtonOK = new JButton(NavStringPool.get(366));
            iButtonOK.setSize(50, 21);
            iPanelButton.add(iButtonOK);
            iButtonCancel = new JButton(NavStringPool.get(69));
            iButtonCancel.setSize(50, 21);
            iPanelButton.add(iButtonCancel);

            iButtonOK.addActionListener(this);
            iButtonCancel.addActionListener(this);
        }

        iButtonHelp = new JButton(NavStringPool.get(66));
        iButtonHelp.setSize(50, 21);
        iPanelButton.add(iButtonHelp);
        iButtonHelp.addActionListener(this);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 100;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagLayout.setConstraints(iPanelButton, gridBagConstraints);
        mainPanel.add(iPanelButton);

        // In STD mode the grid is wrapped with an instruction text above it before it becomes the
        // client area.
        if (iParent.isSTD())
        {
            // First, initial instruction (for STD)
            JPanel instructPanel = getPanel();
            instructPanel.setLayout(new BorderLayout(5, 5));
            instructPanel.setBorder(new EmptyBorder(8, 5, 5, 5));
            instructPanel.add(BorderLayout.CENTER, new MultiLineLabel(
                    DSYStringPool.get(126)));

            JPanel clientPanel = getPanel();
            clientPanel.setLayout(new BorderLayout(5, 5));

            clientPanel.add(BorderLayout.NORTH, instructPanel);
            clientPanel.add(BorderLayout.CENTER, mainPanel);
            setClient(clientPanel);
        }
        else
        {
            setClient(mainPanel);
        }

        // The dialog is its own window listener, so closing the window runs windowClosing below.
        this.addWindowListener(this);
    }

    public void initialize()
    {
        if (iAddDialog) // Add dialog
        {
            // list all replication sources
            GenericObjectVector srcList = iDatabase.getChildren("repl.ReplicationSources");

            if (srcList != null)
            {
                for (int i = 0; i < srcList.size(); i++)
                {
                    ReplicationSource obj = (ReplicationSource) srcList.elementAt(i);
                    String tableName = new StringBuffer().append(obj.getSchemaName()).append(".").append(
                            obj.getName()).toString();
                    iAvailTables.addItem(tableName);
                }
            }

            // The create-target box starts checked only when tool setting 6 is exactly "1".
            iCrtTgtTbl.setSelected((ToolsSettingsObject.getToolSetting(6))
                    .equals("1"));
        }
        else
        // Change dialog
        {
            // The list gets the single source entry and the field is pre-filled with the current
            // target, so OK without edits keeps the same names.
            iAvailTables.addItem(new StringBuffer().append(iChangeItem.getSourceSchema()).append(".").append(
                    iChangeItem.getSourceName()).toString());
            iTgtTblName.setText(new StringBuffer().append(iChangeItem.getTargetSchema()).append(".").append(
                    iChangeItem.getTargetName()).toString());
            iCrtTgtTbl.setSelected(iChangeItem.getCreateTable());
        }

        if (iParent.isSTD())
        {
            // In STD this overrides both branches above: the target table is always created and
            // the box cannot be changed.
            iCrtTgtTbl.setSelected(true);
            iCrtTgtTbl.setEnabled(false);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        NavTrace trace;

        trace = new NavTrace(this, "actionPerformed");

        // Before makeLayout has run the field is null, and events are ignored.
        if (iTgtTblName == null || iTgtTblName.getText() == null)
            return;

        String tgtQualName = iTgtTblName.getText().trim();
        int dotTgtIndex = tgtQualName.indexOf(".");
        String tgtTblSchema = "";
        String tgtTblName = "";

        // A schema is split off only when a dot exists past position 0; otherwise the schema stays
        // empty and always passes the length check.
        if (tgtQualName != null && tgtQualName.length() > 0 && dotTgtIndex > 0)
        {
            tgtTblSchema = tgtQualName.substring(0, dotTgtIndex);
            tgtTblName = tgtQualName.substring(dotTgtIndex + 1);
        }

        // check the schema length if @OK@ or @Add@ pressed
        if (tgtTblSchema.length() > MAX_REPL_SCHEMA
                && (e.getSource() == iButtonOK || e.getSource() == iButtonAdd))
        {
            String[] vars = new String[3];
            vars[0] = ReplStringPool.get(86);
            vars[1] = String.valueOf(MAX_REPL_SCHEMA);
            vars[2] = String.valueOf(MAX_REPL_SCHEMA);
            new common.MessageDialog(getParentFrame(), "DBA6125", vars, 0, null, true);

            // truncate schema length
            iTgtTblName.setText(new StringBuffer().append(tgtTblSchema.substring(0, MAX_REPL_SCHEMA)).append(".")
                    .append(tgtTblName).toString());
        }
        else
        {
            // Add target name
            if (e.getSource() == iButtonAdd)
            {
                this.buttonAdd_Action(e);
            }
            else if (e.getSource() == iButtonClose)
            {
                this.dispose();
            }
            else if (e.getSource() == iButtonOK)
            {
                this.buttonOK_Action(e);
            }
            else if (e.getSource() == iButtonCancel)
            {
                this.dispose();
            }
            else if (e.getSource() == iButtonHelp)
            {
                this.showHelp();
            }
            else if (iParent.isSTD() && e.getSource().equals(encryptCB))
            {
                processEncryptCB();
            }
            else if (iParent.isSTD() && e.getSource().equals(useJoinfilterCB))
            {
                processUseJoinfilterCB();
            }

            // After any handled event, including button presses, the authorization boxes are
            // brought back into line.
            if (iParent.isSTD())
                checkPage();

            // The event is also passed to the base dialog's handler.
            super.actionPerformed(e);
        }

        trace.x();
    }

    private void checkPage()
    {
        // If select is unchecked, insert is forced on, update and delete are forced off, and all
        // three are locked. Checking select again only unlocks them and leaves their values as
        // they are.
        selectAuthCB.setEnabled(true);

        boolean enabled = true;
        if (!selectAuthCB.isSelected())
        {
            enabled = false;
            insertAuthCB.setSelected(true);
            updateAuthCB.setSelected(false);
            deleteAuthCB.setSelected(false);
        }

        insertAuthCB.setEnabled(enabled);
        deleteAuthCB.setEnabled(enabled);
        updateAuthCB.setEnabled(enabled);

    }

    private void processEncryptCB()
    {
        // This only warns; the encryption choice stays selected even when some installed device
        // types cannot encrypt.
        if (encryptCB.isSelected() && !Device.allInstalledDeviceTypesSupportEncryption()) DSYUtilGUI
                .displayDSYMessage(Messages.DSYM162W);
    }

    private void processUseJoinfilterCB()
    {
        // The combo is usable only while the join filter checkbox is checked; its last index is
        // kept while disabled.
        joinfilterCB.setEnabled(useJoinfilterCB.isSelected());
    }

    public void windowClosing(WindowEvent e)
    {
        NavTrace trace;

        trace = new NavTrace(this, "windowClosing");

        // Base handling runs first, then the dialog is hidden and released.
        super.windowClosing(e);

        this.setVisible(false);
        this.dispose();

        trace.x();
    }

    void buttonAdd_Action(ActionEvent event)
    {
        // add all selected tables to the attach list

        String[] tables = iAvailTables.getSelectedItems();

        // Each selected entry is handled in turn. A validation failure returns at once, so members
        // added earlier in the same press stay added.
        for (int i = 0; i < tables.length; i++)
        {
            String addTable = tables[i];

            DPSubMember newItem = new DPSubMember(iParent.getSubSetDef());
            newItem.setDatabase(iDatabase);

            // List entries are always built as "schema.name" in initialize, so the first dot
            // separates the source schema from the name.
            int dotIndex = addTable.indexOf(".");
            String srcTblSchema = addTable.substring(0, dotIndex);
            String srcTblName = addTable.substring(dotIndex + 1);

            newItem.setSourceSchema(srcTblSchema);
            newItem.setSourceName(srcTblName);

            // test if target name is filled
            String tgtQualName = iTgtTblName.getText().trim();
            if (tgtQualName != null && tgtQualName.length() > 0)
            {
                // has Table
                int dotTgtIndex = tgtQualName.indexOf(".");
                // A dot is required at position 1 or later, with at least one character after it.
                // For example, "S." has the dot at 1 and length 2, which is less than 3, so it is
                // rejected; ".T" has the dot at 0 and is rejected too.
                if (dotTgtIndex < 1 || tgtQualName.length() < (dotTgtIndex + 2))
                {
                    String[] vars =
                    { ReplStringPool.get(86) };
                    new common.MessageDialog(getParentFrame(), "DBA1117", vars, 0, null, this, true);
                    return;
                }
                String tgtTblSchema = tgtQualName.substring(0, dotTgtIndex);
                String tgtTblName = tgtQualName.substring(dotTgtIndex + 1);

                // data string is checking for length and illegal chars
                // for upper case and '' string

                DSDataString dataString = new DSDataString(tgtTblSchema);
                newItem.setTargetSchema(dataString.getString());

                dataString = new DSDataString(tgtTblName);
                newItem.setTargetName(dataString.getString());
            }
            else
            {
                // no target target name yet, copy from source
                newItem.setTargetSchema(srcTblSchema);
                newItem.setTargetName(srcTblName);
            }

            newItem.setCreateTable(iCrtTgtTbl.isSelected());

            if (iParent.isSTD())
            {
                // The subscription table record is set up first, with the credentials from the STD
                // authentication page, because setAuthorizations and the checks below read and
                // write that record.
                newItem.initSubscriptionRDbSubTable(true, loadDB2ConstraintsCB.isSelected(),
                        ((CommonAuthenticationPage) iParent.getSTD().getAuthPage()).getUserid(),
                        ((CommonAuthenticationPage) iParent.getSTD().getAuthPage()).getPassword());

                setAuthorizations(newItem);

                // The target name checked is the one on the newly set-up record. If it is already
                // used on this mirror, the member is not added and the loop stops.
                if (!isTargetTableUniqueForMirror(iParent.getSTD().getIdPage().getTableMirror(), newItem
                        .getSubscriptionRDbSubTable().getTargetName()))
                {
                    DSYUtilGUI.displayDSYMessage(Messages.DSYM174E, new String[] {
                            newItem.getSubscriptionRDbSubTable().getTargetName(),
                            iParent.getSTD().getIdPage().getTableMirror() });
                    return;
                }

                // Unsupported columns alone produce only an informational message; the member is
                // rejected only when unsupportedColumnsValid is false.
                if (newItem.unsupportedColumnText != null)
                {
                    DSYUtilGUI.displayDSYMessage(Messages.DSYM177I, new String[] {
                            new StringBuffer().append(newItem.getSourceSchema()).append(".").append(
                                    newItem.getSourceName()).toString(), newItem.unsupportedColumnText });
                }

                if (!newItem.unsupportedColumnsValid)
                {
                    DSYUtilGUI.displayDSYMessage(Messages.DSYM180E, new String[] {
                            new StringBuffer().append(newItem.getSourceSchema()).append(".").append(
                                    newItem.getSourceName()).toString(), });
                    return;
                }
            }

            // The member is recorded in both the shared vector and the subset definition before
            // the parent refreshes its list, buttons and OK state.
            subMembersVector.addElement(newItem); // no sort for ADD
            iParent.getSubSetDef().addMember(newItem);

            iParent.getIdcTables().replaceObjectList(subMembersVector); // change objects in list (sorting)

            // enable/disable FS buttons @Change@, @Remove@, etc..
            iParent.checkButtons();
            // if first table, enable OK,
            iParent.updateOK();

            // the added table is no longer available
            iAvailTables.remove(addTable);
        }

        // if availList empty, disable Add button of multiples
        if (iAvailTables.getItemCount() < 1)
        {
            iButtonAdd.setEnabled(false); // dont need button any more
        }
    }


    /**
     * A linear scan of the subscription's tables returns the first whose full target name equals
     * tname exactly, or null if none match.
     */
    private RDbTableInfo getRDbTableInfoByFullTargetTableName(Subscription sub, String tname)
    {
        RDbInfo rdbinfo = sub.getRDbInfo();

        Vector tableInfos = rdbinfo.getTables();

        for (int i = 0; i < tableInfos.size(); i++)
        {
            RDbTableInfo tableInfo = (RDbTableInfo) tableInfos.elementAt(i);
            if (tableInfo.getFullTargetTableName().equals(tname)) return tableInfo;
        }

        return null;
    }

    private boolean isTargetTableUniqueForMirror(String mirrorName, String tablename)
    {
        // Only DPropr-type subscriptions on the mirror are compared, and any one holding a table
        // with this full target name makes the result false; an empty vector gives true.
        Vector allRDbSubscriptionsForMirror = DSYDatabase.getSingleInstance()
                .getSubscriptionRDbAllByMirrorName(mirrorName);

        for (int i = 0; i < allRDbSubscriptionsForMirror.size(); i++)
        {
            Subscription sub = (Subscription) allRDbSubscriptionsForMirror.elementAt(i);

            if (sub.isTypeDPropr())
            {
                // when editing, the subscription itself does not count
                if (!iParent.getSTD().isEdit()
                        || iParent.getSTD().getSubscription().getId().equals(sub.getId()) == false)
                {
                    RDbTableInfo tableInfo = getRDbTableInfoByFullTargetTableName(sub, tablename);
                    if (tableInfo != null) return false;
                }
            }
        }

        return true;
    }

    private void setAuthorizations(DPSubMember newItem)
    {
        // Each checkbox state is stored as a Y/N flag on the member's subscription table record,
        // which must already have been set up.
        newItem.getSubscriptionRDbSubTable().setDeleteauth(DSYUtilities.toYN(deleteAuthCB.isSelected()));
        newItem.getSubscriptionRDbSubTable().setInsertauth(DSYUtilities.toYN(insertAuthCB.isSelected()));
        newItem.getSubscriptionRDbSubTable().setSelectauth(DSYUtilities.toYN(selectAuthCB.isSelected()));
        newItem.getSubscriptionRDbSubTable().setUpdateauth(DSYUtilities.toYN(updateAuthCB.isSelected()));
        newItem.getSubscriptionRDbSubTable().setEncrypt(DSYUtilities.toYN(encryptCB.isSelected()));

        // An unchecked join filter box stores 2 whatever the combo shows; a checked one stores the
        // combo index, 0 or 1.
        if (!useJoinfilterCB.isSelected())
        {
            // 2 means no join filter
            newItem.getSubscriptionRDbSubTable().setJoinfilter(2);
        }
        else
        {
            newItem.getSubscriptionRDbSubTable().setJoinfilter(joinfilterCB.getSelectedIndex());
        }
    }

    /**
     * The target is validated with the same rules as Add. An invalid target shows DBA1117 and
     * leaves the dialog open with iChangeItem unchanged.
     */
    void buttonOK_Action(ActionEvent event)
    {
        // change single item from Change-Source-Dialog

        String tgtQualName = iTgtTblName.getText().trim();
        if (tgtQualName != null && tgtQualName.length() > 0)
        {
            // has Table
            int dotTgtIndex = tgtQualName.indexOf(".");
            if (dotTgtIndex < 1 || tgtQualName.length() < (dotTgtIndex + 2))
            {
                String[] vars =
                { ReplStringPool.get(86) };
                new common.MessageDialog(getParentFrame(), "DBA1117", vars, 0, null, this, true);
                return;
            }

            String tgtTblSchema = tgtQualName.substring(0, dotTgtIndex);
            String tgtTblName = tgtQualName.substring(dotTgtIndex + 1);

            // use extra object for query and upper status
            DSDataString dataString = new DSDataString(tgtTblSchema);

            iChangeItem.setTargetSchema(dataString.getString());

            dataString = new DSDataString(tgtTblName);
            iChangeItem.setTargetName(dataString.getString());
        }
        else
        {
            // no target target name yet, copy from source
            iChangeItem.setTargetSchema(iChangeItem.getSourceSchema());
            iChangeItem.setTargetName(iChangeItem.getSourceName());
        }

        iChangeItem.setCreateTable(iCrtTgtTbl.isSelected());

        if (iParent.isSTD())
        {
            // The record is set up again before the checkbox states are copied in, in the same
            // order as in buttonAdd_Action.
            iChangeItem.initSubscriptionRDbSubTable(true, loadDB2ConstraintsCB.isSelected(),
                    ((CommonAuthenticationPage) iParent.getSTD().getAuthPage()).getUserid(),
                    ((CommonAuthenticationPage) iParent.getSTD().getAuthPage()).getPassword());

            setAuthorizations(iChangeItem);
        }

        // dialog done (caller has sourcetable object for info)
        this.dispose();
    }
}
