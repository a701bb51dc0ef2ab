/*
 * Shows rows of a GenericObjectVector in a Swing table wrapped in a panel, with optional sort,
 * filter, customize-columns, find and select buttons and an info area whose icons show the current
 * sort, filter and column state. originalVector holds every row; filterTheContainer copies the
 * passing rows into tmpCopyVector, sortTheContainer sorts that copy (creating it from the full
 * list if needed), cnrVector points at whichever list is shown, and replaceDataInModel pushes it
 * into the sortable or plain model. Column order, sort order and filter are kept in
 * GenericObjectVectorSettings under the profile key in slots 0, 1 and 2, and every getter
 * refreshes the matching field from there. The container observes the list and each Observable
 * row, and rebuilds the view on the event thread unless the busy indicator is showing. The option
 * setters only store flags, so they must run before createContainer, which builds the toolbar and
 * info area.
 */
package common;

import com.ibm.db2.tools.common.AppearanceManager;
import com.ibm.db2.tools.common.CmStringPool;
import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.CommonImageRepository;
import com.ibm.db2.tools.common.CommonMessage;
import com.ibm.db2.tools.common.CommonPopupMenu;
import com.ibm.db2.tools.common.DB2StringPoolFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import navigator.CustomizeAction;
import navigator.NavStringPool;

/**
 * Acts as its own ActionListener for the select and deselect toolbar buttons, as an Observer of
 * the data list and its rows, and as the FindInterface target that the find action and find dialog
 * call back.
 */
public class CommonContainer
        extends JPanel
        implements Observer, ActionListener, FindInterface {
    /**
     * These constants are the action commands for the select and deselect buttons. actionPerformed
     * compares them by identity, which holds because createContainer passes the same string
     * literals and the language interns equal literals into one object.
     */
    public static final String SELECT_ALL = "SELECT_ALL";
    public static final String DESELECT_ALL = "DESELCT_ALL";
    /**
     * createContainer compares the location only with INFOAREA_ON_TOP, so any other value places
     * the info area at the bottom when there is no toolbar.
     */
    public static final int INFOAREA_ON_TOP = 0;
    public static final int INFOAREA_ON_BOTTOM = 1;

    /**
     * Shared by every instance and read only when a table is built, so a change affects only
     * containers created afterwards. The static initializer sets it from the locale and the font
     * height, and setRowHeight can only raise it.
     */
    public static int ROW_HEIGHT = 20;
    /**
     * Only stored and returned by the setter and getter; find and findNext take the case flag as a
     * parameter instead.
     */
    private boolean caseSensitive = false;
    /**
     * Remembers the last MultiStatePopupAdapter passed to addMouseListenerToContainer, for
     * getSelectedMenu and removePopupAdapter.
     */
    private MultiStatePopupAdapter popupAdapter = null;
    /**
     * The table itself; the code casts it to JTable for Swing calls and to BasicContainer for the
     * profile key, column map and selection policies.
     */
    private ObjectDataContainer rollupContainer;
    /**
     * After the data constructor or updateContainer, exactly one of these two models is set,
     * chosen by containerHasSort. The no-data constructor leaves both null, so replaceDataInModel
     * then does nothing. A set sortable model also makes replaceObjectList re-sort and makes
     * searchForString translate row indexes.
     */
    private ObjectDataContainerModel cnrModel = null;
    private ObjectDataSortableContainerModel cnrSortModel = null;
    private JFrame ownerWindow;
    /**
     * Passed to getVectorColumns and to the model's setScope; the no-data constructor leaves it
     * null.
     */
    private Object cnrScope = null;
    /**
     * When set, the find button and findNextString use this dialog instead of the frame as owner,
     * so it must be set before createContainer.
     */
    private CommonDialog parentDialog = null;
    private JScrollPane scrollPane;
    private JPanel containerPanel; // holds scroll pane and gear button panel
    private JPanel gearPanel; // holds gear button
    private CardLayout containerLayout; // cardlayout for panel
    private CommonToolbar toolbar;
    private JLabel infoArea;
    private JLabel sortLabel;
    private JLabel filterLabel;
    private JLabel customLabel;
    private String infoAreaText = "";
    private String profileKey = "";
    /**
     * Begins as the empty literal, which lets find tell the first search from later ones; after a
     * search it holds that search's non-empty token.
     */
    private String lastFindString = "";
    /**
     * Remembered so findNextString can repeat the last search with the same case rule.
     */
    private boolean wasCaseSensitive = false;
    // the busy indicator button
    private AnimatedGearsButton gearButton = null;
    // container options
    // toolbar attributes
    private boolean addToolbar = false; // Toolbar
    private boolean addSortButton = false; // Toolbar
    private boolean addFilterButton = false; // Toolbar
    private boolean addCustomizeColumnsButton = false; // Toolbar
    private boolean addFindButton = false; // Toolbar
    private boolean addSelectAllButton = false; // Toolbar
    private boolean addDeselectAllButton = false; // Toolbar
    private boolean showVerticalLines = false;
    /**
     * Like the vertical-lines flag, this is applied to the table only inside createContainer.
     */
    private boolean singleSelection = false; // Only allow single selection
    private boolean addInfoArea = false;
    private boolean containerHasSort = false;
    /**
     * Cleared while the busy indicator shows; update then drops change notifications rather than
     * queueing them, so a refresh must be requested after the busy period if one is needed.
     */
    private boolean refreshContainerOK = true;
    /**
     * Collects the JButtons returned by the toolbar so disableToolbar can enable or disable them
     * together.
     */
    private Vector toolbarButtons = new Vector();
    /**
     * One-shot flag: setFilterInfo sets it when a non-empty filter is cleared, and
     * filterTheContainer consumes it to push the full list back into the model, which it otherwise
     * does not do for an empty filter.
     */
    private boolean turnFilterOff = false;
    // 0 = north, 1 = south, 2 = east, 3 = west
    private int toolbarLocation = 1;
    private int infoAreaLocation = 0;
    /**
     * Columns as reported for the current vector or table; filterTheContainer and searchForString
     * size their row buffers by this length and index it by model column.
     */
    private ContainerColumn[] cnrColumns;
    private int[] columnMap;
    private ColumnSortOrder[] columnSortOrder = null;
    private FilterInfo[] filterInfo = null;
    /**
     * originalVector is the full list, tmpCopyVector a filtered or sorted copy of it (or null),
     * and cnrVector whichever of the two is currently shown.
     */
    protected GenericObjectVector originalVector = null;
    private GenericObjectVector tmpCopyVector = null;
    private GenericObjectVector cnrVector = null;

    /**
     * Same as the scoped constructor with a null scope.
     */
    public CommonContainer(JFrame owner, GenericObjectVector vector, boolean defaultContainer, boolean hasSort, String prfKey, String infoAreaStr) {
        this(owner, vector, defaultContainer, hasSort, prfKey, infoAreaStr, null);
    }

    /**
     * Order matters here: cnrColumns must be known before filterTheContainer, which sizes its
     * buffer by it. In the sorted branch the model is built from the full list and the filter and
     * sort then push their result into it. In the plain branch the filter runs while cnrModel is
     * still null, so nothing is pushed, and the model is built from the already filtered cnrVector
     * instead.
     */
    public CommonContainer(JFrame owner, GenericObjectVector vector, boolean defaultContainer, boolean hasSort, String prfKey, String infoAreaStr, Object scope) {
        ownerWindow = owner;
        cnrScope = scope;
        // Get the columns for the container
        cnrColumns = vector.getVectorColumns(cnrScope);
        // Set the profile key
        profileKey = prfKey;
        originalVector = vector;
        // sort/filter setup
        cnrVector = vector;
        // Passing the empty literal leaves the info area off; other text turns it on and is shown
        // once createContainer builds the label.
        if (infoAreaStr != "") {
            addInfoArea(true);
            infoAreaText = infoAreaStr;
        }
        containerHasSort = hasSort;
        // container setup
        if (containerHasSort) {
            cnrSortModel = new ObjectDataSortableContainerModel(cnrVector.getVectorContents(), cnrColumns);
            cnrSortModel.setScope(cnrScope);
            rollupContainer = new ObjectDataContainer(cnrSortModel, profileKey);
            ((JTable) rollupContainer).setRowHeight(ROW_HEIGHT);
            // Filtering comes first because sorting works on the copy the filter leaves in
            // tmpCopyVector; with no filter the sort copies the full list itself. The info area
            // labels do not exist yet, so neither call sets an icon.
            filterTheContainer(getFilterInfo());
            sortTheContainer(getColumnSortOrder());
        } else {
            filterTheContainer(getFilterInfo());
            cnrModel = new ObjectDataContainerModel(cnrVector.getVectorContents(), cnrColumns);
            cnrModel.setScope(cnrScope);
            rollupContainer = new ObjectDataContainer(cnrModel, profileKey);
            ((JTable) rollupContainer).setRowHeight(ROW_HEIGHT);
        }
        // Applies the saved column order from slot 0 to the table; customLabel is still null, so
        // no icon is set here.
        runCustomizeColumns(getColumnOrder());
        // Set up the scroll pane and panel
        scrollPane = new JScrollPane(rollupContainer);
        // A CardLayout shows its first card, so the scroll pane is visible until setBusyContainer
        // switches to the gear card.
        containerPanel = new JPanel(containerLayout = new CardLayout());
        containerPanel.add(scrollPane, "scrollpane");
        // Matching the panel and viewport background to the table keeps the area below the last
        // row the same color as the rows.
        containerPanel.setBackground(((JTable) rollupContainer).getBackground());
        scrollPane.getViewport().setBackground(((JTable) rollupContainer).getBackground());
        // Puts the card panel in the center; toolbar and info area are added later by
        // createContainer.
        setLayout();
        // Add the default toolbar buttons and info area
        if (defaultContainer) {
            this.setupDefaultContainer();
        }
        // Registration comes last, so a change notification can only arrive after the model
        // exists.
        addObjectsToObserverList();
    }

    /**
     * Builds an empty table with no model, list, scope or observer registration; updateContainer
     * later supplies the data, and refreshContainer meanwhile finds a null list and changes
     * nothing.
     */
    public CommonContainer(JFrame owner, boolean defaultContainer, boolean hasSort, String infoAreaStr) {
        ownerWindow = owner;
        if (infoAreaStr != "") {
            addInfoArea(true);
            infoAreaText = infoAreaStr;
        }
        containerHasSort = hasSort;
        rollupContainer = new ObjectDataContainer();
        ((JTable) rollupContainer).setRowHeight(ROW_HEIGHT);
        scrollPane = new JScrollPane(rollupContainer);
        containerPanel = new JPanel(containerLayout = new CardLayout());
        containerPanel.add(scrollPane, "scrollpane");
        containerPanel.setBackground(((JTable) rollupContainer).getBackground());
        setLayout();
        // Add the default toolbar buttons and info area
        if (defaultContainer) {
            this.setupDefaultContainer();
        }
    }

    /**
     * Private overload used by the constructors and again by createContainer; it replaces the
     * layout with a fresh BorderLayout and adds the card panel in the center each time.
     */
    private void setLayout() {
        // Set the layout of this object
        LayoutManager layout = new BorderLayout();
        this.setLayout(layout);
        // A zero minimum size lets the BorderLayout shrink the table area below its preferred
        // size.
        scrollPane.setMinimumSize(new Dimension(0, 0));
        scrollPane.setBackground(rollupContainer.getBackground());
        this.add("Center", containerPanel); // place it the center and fill
        this.setBorder(new EtchedBorder());
    }

    private void setupDefaultContainer() {
        addSortButton(true);
        addFilterButton(true);
        addCustomizeColumnsButton(true);
        addFindButton(true);
        addSelectAllButton(true);
        addDeselectAllButton(true);
        addInfoArea(true);
        this.createContainer();
    }

    public void setParentDialog(CommonDialog dlg) {
        parentDialog = dlg;
    }

    /**
     * Detaches from the old list and its rows before switching, and drops tmpCopyVector so a copy
     * of the old data is never sorted or shown. A new model of the kind chosen at construction is
     * built. When no columns are given, the vector's own columns for the current scope are used.
     * Saved filter, sort and column order are then read under the new profile key.
     */
    public void updateContainer(GenericObjectVector vector, ContainerColumn[] columns, String prfKey) {
        removeObserversFromContainer();
        originalVector = vector;
        cnrVector = originalVector;
        tmpCopyVector = null;
        profileKey = prfKey;
        if (containerHasSort) {
            cnrModel = null;
            if (columns != null) {
                cnrSortModel = new ObjectDataSortableContainerModel(cnrVector.getVectorContents(), columns);
            } else {
                cnrSortModel = new ObjectDataSortableContainerModel(cnrVector.getVectorContents(), vector.getVectorColumns(cnrScope));
            }
            cnrSortModel.setScope(cnrScope);
            ((BasicContainer) rollupContainer).setProfileKey(profileKey);
            rollupContainer.setModel(cnrSortModel);
            // cnrColumns is read back from the table after the switch, so filtering and searching
            // use the columns the table reports rather than the argument.
            cnrColumns = ((BasicContainer) rollupContainer).getColumns();
            filterTheContainer(getFilterInfo());
            sortTheContainer(getColumnSortOrder());
        } else {
            cnrSortModel = null;
            if (columns != null) {
                cnrModel = new ObjectDataContainerModel(cnrVector.getVectorContents(), columns);
            } else {
                cnrModel = new ObjectDataContainerModel(cnrVector.getVectorContents(), vector.getVectorColumns(cnrScope));
            }
            cnrModel.setScope(cnrScope);
            ((BasicContainer) rollupContainer).setProfileKey(profileKey);
            rollupContainer.setModel(cnrModel);
            cnrColumns = ((BasicContainer) rollupContainer).getColumns();
            filterTheContainer(getFilterInfo());
        }
        runCustomizeColumns(getColumnOrder());
        addObjectsToObserverList();
    }

    /**
     * Starting the indicator blocks refreshes, builds the gear panel and button on first use,
     * restarts the animation and shows the gear card. Stopping halts the animation, allows
     * refreshes again, clears the row selection and shows the table card.
     */
    public void setBusyContainer(boolean start) {
        if (start) {
            refreshContainerOK = false;
            if (gearPanel == null) {
                gearPanel = new JPanel();
                gearPanel.setBackground(rollupContainer.getBackground());
                if (gearButton == null) {
                    gearButton = new AnimatedGearsButton();
                    gearPanel.add("Center", gearButton);
                    gearButton.setBackground(rollupContainer.getBackground());
                }
                containerPanel.add(gearPanel, "gearbutton");
            }
            // Stopping before starting restarts the animation when the indicator is already
            // running.
            gearButton.stopTurning();
            gearButton.startTurning();
            containerLayout.last(containerPanel);
        } else {
            if (gearButton != null) {
                gearButton.stopTurning();
            }
            refreshContainerOK = true;
            ((JTable) rollupContainer).clearSelection();
            containerLayout.first(containerPanel);
        }
    }

    /**
     * Uses the saved filter from the settings rather than a new one.
     */
    public void replaceObjectList(GenericObjectVector objectList) {
        this.replaceObjectList(objectList, null);
    }

    /**
     * Observers move from the old list to the new one before the swap, so change notifications
     * from the old list no longer reach this container. When a filter is given or a saved filter
     * or sort is present, filtering and sorting are treated as having pushed the new data, unless
     * the new list is empty.
     * Otherwise replaceDataInModel does it here.
     */
    public void replaceObjectList(GenericObjectVector objectList, FilterInfo[] filterOrder) {
        removeObserversFromContainer();
        originalVector = objectList;
        addObjectsToObserverList();
        cnrVector = originalVector;
        // Dropping the copy makes the sort below build a new copy from the new list.
        tmpCopyVector = null;
        boolean dataReplaced = false;
        if (filterOrder != null) {
            filterInfo = filterOrder;
            this.filterTheContainer(filterOrder);
            dataReplaced = true;
        } else {
            filterInfo = getFilterInfo();
            // A non-empty saved filter pushes new data only if the new list has rows, because
            // filterTheContainer skips empty lists; that case is caught again below.
            if ((filterInfo != null) && (filterInfo.length > 0)) { //Do filter to get a new filter list even the input is null for filterOder.
                dataReplaced = true;
            }
            this.filterTheContainer(filterInfo);
        }
        // Only the sortable model re-sorts after a replace; the plain model keeps the list order.
        if (cnrSortModel != null) { //For Table sorting
            columnSortOrder = getColumnSortOrder();
            if ((columnSortOrder != null) && (columnSortOrder.length > 0)) {
                dataReplaced = true;
            }
            this.sortTheContainer(columnSortOrder);
        }
        // Example: a new empty list with a saved filter skips both the filter and the sort, so
        // without this call the table would keep the old rows; here the empty list is pushed and
        // the table is cleared.
        if (!dataReplaced || (originalVector != null && originalVector.size() == 0)) { //If not updated above, we need call replaceDataInModel
            replaceDataInModel(cnrVector);
        }
    }

    /**
     * A null list is ignored; the sortable model takes precedence, and with neither model set
     * nothing happens.
     */
    private void replaceDataInModel(GenericObjectVector objList) {
        if (objList != null) {
            if (cnrSortModel != null) { // sortable model
                cnrSortModel.replaceData(objList.getVectorContents());
            } else { // plain model
                if (cnrModel != null) {
                    cnrModel.replaceData(objList.getVectorContents());
                }
            }
        }
    }

    /**
     * Requires the toolbar to exist, which createContainer ensures only when the toolbar flag is
     * on. Each new button is recorded for disableToolbar.
     */
    public void addToolbarButton(ImageIcon icon, ActionListener actionListener, String hoverHelp, String actionCommand) {
        toolbarButtons.addElement(toolbar.addButton(icon, actionListener, hoverHelp, actionCommand, null));
    }

    public void addToolbarButton(ImageIcon icon, ActionListener actionListener, String hoverHelp, String actionCommand, KeyStroke accelerator) {
        toolbarButtons.addElement(toolbar.addButton(icon, actionListener, hoverHelp, actionCommand, accelerator));
    }

    /**
     * Reapplies the base layout, then adds the toolbar on the side chosen by toolbarLocation (0
     * north, 1 south, 2 east, 3 west) with a button for each enabled flag, applies the table
     * options, and builds the info area.
     */
    public void createContainer() {
        this.setLayout();
        if (addToolbar) {
            toolbar = new CommonToolbar(toolbarLocation);
            if (toolbarLocation == 1) {
                this.add("South", toolbar);
            } else if (toolbarLocation == 0) {
                this.add("North", toolbar);
            } else if (toolbarLocation == 2) {
                this.add("East", toolbar);
            } else if (toolbarLocation == 3) {
                this.add("West", toolbar);
            }
            toolbar.setFloatable(false);
            if (addSortButton) {
                this.addToolbarButton(CommonImageRepository.getCommonIcon(9),
                        new SortAction(ownerWindow, this),
                        NavStringPool.get(257),
                        "");
            }
            if (addFilterButton) {
                this.addToolbarButton(CommonImageRepository.getCommonIcon(12),
                        new FilterAction(ownerWindow, this),
                        NavStringPool.get(258),
                        "");
            }
            if (addCustomizeColumnsButton) {
                this.addToolbarButton(CommonImageRepository.getCommonIcon(13),
                        new CustomizeAction(ownerWindow, this),
                        NavStringPool.get(273),
                        "");
            }
            // The find action gets the parent dialog as owner when one was set, else the frame.
            if (addFindButton) {
                if (parentDialog != null) {
                    this.addToolbarButton(CommonImageRepository.getCommonIcon(6),
                            new FindAction(parentDialog, this),
                            NavStringPool.get(259),
                            "");
                } else {
                    this.addToolbarButton(CommonImageRepository.getCommonIcon(6),
                            new FindAction(ownerWindow, this),
                            NavStringPool.get(259),
                            "");
                }
            }
            // The select and deselect buttons are handled by this container's actionPerformed,
            // matched by these command strings.
            if (addSelectAllButton) {
                this.addToolbarButton(CommonImageRepository.getCommonIcon(7),
                        this,
                        NavStringPool.get(260),
                        "SELECT_ALL");
            }
            if (addDeselectAllButton) {
                this.addToolbarButton(CommonImageRepository.getCommonIcon(8),
                        this,
                        NavStringPool.get(261),
                        "DESELCT_ALL");
            }
        }
        // These options reach the table only here, so setting them after createContainer has no
        // effect until it runs again.
        if (showVerticalLines) {
            ((JTable) rollupContainer).setShowVerticalLines(true);
        }
        if (singleSelection) {
            ((JTable) rollupContainer).setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        // The info area shows the text in the center and three icon labels on the right. The sort,
        // filter and customize code set those icons only once the labels exist, so they start
        // blank even when saved settings are active, until the next sort, filter or column change.
        if (addInfoArea) {
            JPanel infoAreaPanel = new JPanel();
            infoAreaPanel.setLayout(new BorderLayout());
            infoAreaPanel.setBorder(new javax.swing.border.BevelBorder(BevelBorder.LOWERED));
            JPanel iconPanel = new JPanel(new FlowLayout());
            iconPanel.setBorder(null);
            infoArea = new javax.swing.JLabel();
            infoArea.setBackground(getBackground());
            infoArea.setBorder(null);
            infoArea.setText(infoAreaText);
            sortLabel = new javax.swing.JLabel();
            sortLabel.setBorder(null);
            sortLabel.setIcon(null);
            filterLabel = new javax.swing.JLabel();
            filterLabel.setBorder(null);
            filterLabel.setIcon(null);
            customLabel = new javax.swing.JLabel();
            customLabel.setBorder(null);
            customLabel.setIcon(null);
            iconPanel.add(sortLabel);
            iconPanel.add(filterLabel);
            iconPanel.add(customLabel);
            infoAreaPanel.add("Center", infoArea);
            infoAreaPanel.add("East", iconPanel);

            // With a toolbar, the info area is added only if the toolbar does not already occupy
            // that edge. Example: toolbar at location 1 (south) with the info area at the bottom
            // leaves the info area out; toolbar at 2 (east) with the info area on top puts it
            // north.
            if (!this.addToolbar) {
                if (infoAreaLocation == INFOAREA_ON_TOP) {
                    this.add("North", infoAreaPanel);
                } else { // INFOAREA_ON_BOTTOM
                    this.add("South", infoAreaPanel);
                }
            } else { // addToolbar
                if (infoAreaLocation == INFOAREA_ON_TOP && toolbarLocation != 0) {
                    this.add("North", infoAreaPanel);
                } else if (infoAreaLocation == INFOAREA_ON_BOTTOM && toolbarLocation != 1) {
                    this.add("South", infoAreaPanel);
                }
            }
        }
    }

    /**
     * Like the other option setters below, this only stores a flag that createContainer reads.
     */
    public void addInfoArea(boolean add) {
        addInfoArea = add;
    }

    public void addSortButton(boolean add) {
        addSortButton = add;
    }

    public void addFilterButton(boolean add) {
        addFilterButton = add;
    }

    public void addCustomizeColumnsButton(boolean add) {
        addCustomizeColumnsButton = add;
    }

    public void addFindButton(boolean add) {
        addFindButton = add;
    }

    public void addSelectAllButton(boolean add) {
        addSelectAllButton = add;
    }

    public void addDeselectAllButton(boolean add) {
        addDeselectAllButton = add;
    }

    public void setToolbarLocation(int location) {
        toolbarLocation = location;
    }

    public void setInfoAreaLocation(int location) {
        infoAreaLocation = location;
    }

    public void setShowVerticalLines(boolean on) {
        showVerticalLines = on;
    }

    public void setSingleSelection(boolean on) {
        singleSelection = on;
    }

    /**
     * Requires the info area label, which createContainer creates only when the info area flag was
     * on at that time.
     */
    public void setInfoAreaText(String str) {
        infoArea.setText(str);
        infoAreaText = str;
        addInfoArea = true;
    }

    public void setSelectionRequired(boolean requireSelection) {
        if (rollupContainer != null) {
            ((BasicContainer) rollupContainer).setSelectionRequired(requireSelection);
        }
    }

    public void setRequired(boolean requireValue) {
        if (rollupContainer != null) {
            ((BasicContainer) rollupContainer).setRequired(requireValue);
        }
    }

    /**
     * Returns false when there is no table.
     */
    public boolean getRequired() {
        if (rollupContainer != null) {
            return ((BasicContainer) rollupContainer).getRequired();
        }
        return false;
    }

    /**
     * Commands are matched by identity, so a command string built at run time with the same text
     * is not treated as select or deselect.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == SELECT_ALL) {
            this.selectAll();
        }
        if (e.getActionCommand() == DESELECT_ALL) {
            this.deselectAll();
        }
    }

    public int getColumnIndexAtX(int x) {
        return ((JTable) rollupContainer).getColumnModel().getColumnIndexAtX(x);
    }

    public int getRowAtPoint(Point p) {
        return ((JTable) rollupContainer).rowAtPoint(p);
    }

    /**
     * Converts a view column index, which can differ after the user drags columns, into the model
     * column index.
     */
    public int convertColumnIndexToModel(int x) {
        return ((JTable) rollupContainer).convertColumnIndexToModel(x);
    }

    public ObjectDataContainer getTable() {
        return rollupContainer;
    }

    /**
     * Reads slot 1 for this profile key and also caches it in columnSortOrder; the result is null
     * when nothing was saved.
     */
    public ColumnSortOrder[] getColumnSortOrder() {
        GenericObjectVectorSettings settings = GenericObjectVectorSettings.getSingleInstance();
        columnSortOrder = (ColumnSortOrder[]) settings.get(getProfileKey(), 1);
        return columnSortOrder;
    }

    /**
     * Saves the order, then sorts. An empty order first reapplies the saved filter so that
     * cnrVector points at an unsorted list again. The array must not be null, since its length is
     * read.
     */
    public void setColumnSortOrder(ColumnSortOrder[] sortOrder) {
        columnSortOrder = sortOrder;
        GenericObjectVectorSettings.getSingleInstance().put(getProfileKey(), 1, sortOrder);
        if (columnSortOrder.length == 0) {
            this.filterTheContainer(getFilterInfo());
        }
        this.sortTheContainer(columnSortOrder);
    }

    /**
     * Reads slot 2 and caches it in filterInfo, the field that test checks rows against.
     */
    public FilterInfo[] getFilterInfo() {
        GenericObjectVectorSettings settings = GenericObjectVectorSettings.getSingleInstance();
        filterInfo = (FilterInfo[]) settings.get(getProfileKey(), 2);
        return filterInfo;
    }

    /**
     * Clearing a filter that was active sets turnFilterOff so the full list is pushed back into
     * the model. Sorting runs again afterwards because filtering builds a fresh, unsorted copy.
     */
    public void setFilterInfo(FilterInfo[] filterInfo) {
        if ((filterInfo == null || filterInfo.length == 0) && (this.filterInfo != null && this.filterInfo.length > 0)) {
            turnFilterOff = true;
        }
        this.filterInfo = filterInfo;
        GenericObjectVectorSettings.getSingleInstance().put(getProfileKey(), 2, filterInfo);
        this.filterTheContainer(this.filterInfo);
        this.sortTheContainer(getColumnSortOrder());
    }

    /**
     * Reads slot 0, the saved column order, and caches it in columnMap.
     */
    public int[] getColumnOrder() {
        GenericObjectVectorSettings settings = GenericObjectVectorSettings.getSingleInstance();
        columnMap = (int[]) settings.get(getProfileKey(), 0);
        return columnMap;
    }

    /**
     * Saves the new order under the profile key and applies it to the table and the customize
     * icon.
     */
    public void setColumnOrder(int[] newOrder) {
        columnMap = newOrder;
        GenericObjectVectorSettings.getSingleInstance().put(getProfileKey(), 0, newOrder);
        this.runCustomizeColumns(columnMap);
    }

    public ContainerColumn[] getColumns() {
        return cnrColumns;
    }

    /**
     * Only adds the row to the full list; it neither touches the model nor registers as the row's
     * observer.
     */
    public void addRowToContainer(ObjectDataInterface obj) {
        if (originalVector != null) {
            originalVector.addElement(obj);
        }
    }

    /**
     * The plain model only adds the row to the full list. With the sortable model, automatic
     * resorting is turned off and the row is observed. With no active sort the row goes straight
     * into the table, and is also added to the full list when a filter is active. With an active
     * sort the row is added to the full list, and then either the whole list is re-sorted into a
     * new copy or the row is inserted by sort order into the shown copy, before the shown list is
     * pushed again.
     */
    public void insertRow(ObjectDataInterface obj) {
        if (cnrSortModel == null) {
            addRowToContainer(obj);
        } else {
            this.setAutoResort(false);
            // If the newly added object is an Observable then add self as observer
            if (obj instanceof Observable) {
                ((Observable) obj).addObserver(this);
            }
            // Without an active sort, insert straight into the table
            if (columnSortOrder == null || columnSortOrder.length == 0) {
                rollupContainer.insertToSortedList(obj);
                if (filterInfo != null && filterInfo.length != 0) {
                    originalVector.addElement(obj, false);
                }
            } else { // With an active sort, rebuild the model data
                originalVector.addElement(obj, false);
                if (cnrVector == originalVector)
                    sortTheContainer(columnSortOrder);
                else if (columnSortOrder != null)
                    cnrVector.insertElement(obj, columnSortOrder, false);
                replaceDataInModel(cnrVector);
            }

        }
    }

    /**
     * Mirrors insertRow: the plain model only removes the row from the full list and stops
     * observing it. The sortable model stops observing, then removes the row either from the table
     * directly or from both lists before pushing the shown list again.
     */
    public void removeRow(ObjectDataInterface obj) {
        if (cnrSortModel == null) {
            this.removeRowFromContainer(obj);
        } else {
            this.setAutoResort(false);
            // If the object is an Observable then remove self as observer
            if (obj instanceof Observable) {
                ((Observable) obj).deleteObserver(this);
            }
            if (columnSortOrder == null || columnSortOrder.length == 0) {
                rollupContainer.removeRow(obj, null, null);
                if (filterInfo != null && filterInfo.length != 0) {
                    originalVector.removeElement(obj, false);
                }
            } else {
                // With an active sort, rebuild the model data
                originalVector.removeElement(obj, false);
                if (columnSortOrder != null)
                    cnrVector.removeElement(obj, false);
                replaceDataInModel(cnrVector);
            }
        }
    }

    public void objectUpdated(ObjectDataInterface obj) {
        // Automatic resorting is turned off before the table is told of the change.
        this.setAutoResort(false);
        rollupContainer.objectUpdated(obj);
    }

    /**
     * Only applies to the sortable model; otherwise the call does nothing.
     */
    public void setAutoResort(boolean yesNo) {
        if (cnrSortModel != null) {
            ((BasicContainerSorter) cnrSortModel).setAutoResort(yesNo);
        }
    }

    public void chgRowInContainer(ObjectDataInterface obj) {
        rollupContainer.chgRow(obj);
    }

    public void removeRowFromContainer(ObjectDataInterface obj) {
        if (originalVector != null) {
            originalVector.removeElement(obj, false);
        }
        // If the object is an Observable then remove self as observer
        if (obj instanceof Observable) {
            ((Observable) obj).deleteObserver(this);
        }
    }

    public ObjectDataInterface[] getSelectedObjects() {
        return rollupContainer.getSelectedObjects();
    }

    public int[] getSelectedObjectIndexes() {
        return ((JTable) rollupContainer).getSelectedRows();
    }

    /**
     * The table's current model must be an ObjectDataContainerModel, or the cast fails.
     */
    public void setScopeForContainer(Object scope) {
        ((ObjectDataContainerModel) ((JTable) rollupContainer).getModel()).setScope(scope);
    }

    public void addListSelectionListenerToContainer(ListSelectionListener listener) {
        ((JTable) rollupContainer).getSelectionModel().addListSelectionListener(listener);
    }

    public void removeListSelectionListenerFromContainer(ListSelectionListener listener) {
        ((JTable) rollupContainer).getSelectionModel().removeListSelectionListener(listener);
    }

    /**
     * The listener goes on both the table and the scroll pane, so clicks in the empty area below
     * the rows also reach it. A popup adapter also gets the table and the scroll pane for its
     * search and selection policies, and becomes the adapter used by getSelectedMenu.
     */
    public void addMouseListenerToContainer(MouseListener listener) {
        ((JTable) rollupContainer).addMouseListener(listener);
        scrollPane.addMouseListener(listener);
        if (listener instanceof MultiStatePopupAdapter) { // Allow for the popup search and selection policies
            ((MultiStatePopupAdapter) listener).setContainer(rollupContainer);
            popupAdapter = (MultiStatePopupAdapter) listener;
            ((MultiStatePopupAdapter) listener).setWhiteSpaceContainer(scrollPane);
        }
    }

    /**
     * popupAdapter is left as it is.
     */
    public void removeMouseListenerFromContainer(MouseListener listener) {
        ((JTable) rollupContainer).removeMouseListener(listener);
        scrollPane.removeMouseListener(listener);
    }

    /**
     * Removes the adapter from the table only; its scroll pane registration and the popupAdapter
     * field remain.
     */
    public void removePopupAdapter() {
        if (popupAdapter != null) {
            ((JTable) rollupContainer).removeMouseListener(popupAdapter);
        }
    }

    public MultiStatePopupAdapter getPopupAdapter() {
        return popupAdapter;
    }

    public void addKeyListenerToContainer(KeyListener listener) {
        ((JTable) rollupContainer).addKeyListener(listener);
    }

    public void removeKeyListenerFromContainer(java.awt.event.KeyListener listener) {
        ((JTable) rollupContainer).removeKeyListener(listener);
    }

    /**
     * The view is reset to the top first. The selection is made only when both ends are below the
     * row count; otherwise only the scroll reset happens. The start row is then scrolled into
     * view.
     */
    public void setSelectionInterval(int start, int end) {
        scrollPane.getViewport().setViewPosition(new Point(0, 0));
        if (start < ((JTable) rollupContainer).getRowCount() && end < ((JTable) rollupContainer).getRowCount()) {
            ((JTable) rollupContainer).setRowSelectionInterval(start, end);
            setSelectionIntervalVisible(start);
        }
    }

    public void addSelectionInterval(int start, int end) {
        ((JTable) rollupContainer).addRowSelectionInterval(start, end);
    }

    /**
     * Uses the first column's cell rectangle, including spacing, as the area to scroll into view.
     */
    public void setSelectionIntervalVisible(int row) {
        Rectangle cellRectangle = (((JTable) rollupContainer).getCellRect(row, 0, true));
        scrollPane.getViewport().scrollRectToVisible(cellRectangle);
    }

    public void clearSelection() {
        ((JTable) rollupContainer).clearSelection();
    }

    public boolean isRowSelected(int index) {
        return ((JTable) rollupContainer).isRowSelected(index);
    }

    public ListSelectionModel getSelectionModel() {
        return ((JTable) rollupContainer).getSelectionModel();
    }

    /**
     * Reruns replaceObjectList on the same list, which re-registers the observers and reapplies
     * the saved filter and sort.
     */
    public void refreshContainer() {
        replaceObjectList(originalVector, null);
    }

    /**
     * Registers as observer of each Observable row and of the list itself; a null contents vector
     * skips both.
     */
    private void addObjectsToObserverList() {
        if (originalVector != null) {
            Vector tmpVector = originalVector.getVectorContents();
            if (tmpVector == null) {
                return;
            }
            for (int x = 0; x < tmpVector.size(); x++) {
                ObjectDataInterface obj = (ObjectDataInterface) tmpVector.elementAt(x);
                if (obj instanceof Observable) {
                    ((Observable) obj).addObserver(this);
                }
            }
            originalVector.addObserver(this);
        }
    }

    /**
     * The refresh is queued on the Swing event thread, and each notification queues its own, so a
     * burst of five changes refreshes five times.
     */
    public void update(Observable o, Object arg) {
        // Check to see if container is OK to refresh
        if (refreshContainerOK) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    CommonContainer.this.refreshContainer();
                }
            });
        }
    }

    /**
     * Returns what the table reports, which may be the filtered and sorted rows rather than the
     * full list.
     */
    public java.util.Vector getAllObjects() {
        return rollupContainer.getObjects();
    }

    /**
     * The flag goes straight to setEnabled, so true enables the buttons and false disables them.
     */
    public void disableToolbar(boolean disable) {
        for (int x = 0; x < toolbarButtons.size(); x++) {
            ((JButton) toolbarButtons.elementAt(x)).setEnabled(disable);
        }
    }

    /**
     * As with disableToolbar, true enables. The check-box renderers are matched by exact class, so
     * a subclass of CheckBoxCellRenderer is not changed.
     */
    public void disableContainer(boolean disable) {
        ((JComponent) rollupContainer).setEnabled(disable);
        if (toolbar != null) {
            ((JComponent) toolbar).setEnabled(disable);
        }
        // Check to see if there is a checkbox in the container to be disabled
        // This could be done at the time a checkbox cell renderer would be added
        // perhaps keeping a flag if one was added...
        java.util.Enumeration columns = ((JTable) rollupContainer).getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            TableColumn col = (TableColumn) columns.nextElement();
            TableCellRenderer tcr = col.getCellRenderer();
            if (tcr != null && tcr.getClass() == (checkBoxCellRendererClass == null ? checkBoxCellRendererClass = classForName("common.CheckBoxCellRenderer") : checkBoxCellRendererClass)) {
                ((CheckBoxCellRenderer) tcr).setEnabled(disable);
            }
        }
    }

    public ObjectDataContainer getMouseModel() {
        return rollupContainer;
    }

    /**
     * The header is repainted explicitly after the new heading is set.
     */
    public void setColumnHeadingAt(String headingStr, int colIndex) {
        TableColumn colAtIndex = rollupContainer.getColumn(colIndex);
        colAtIndex.setHeaderValue(headingStr);
        // Force a Repaint
        ((JTable) rollupContainer).getTableHeader().repaint();
    }

    /**
     * A null or empty order only clears the sort icon and leaves the rows as they are. Otherwise
     * the shown list is sorted through the copy, which is created from the full list when absent,
     * so the full list's own order is not changed. An empty shown list is not sorted or pushed.
     */
    private void sortTheContainer(ColumnSortOrder[] sortOrder) {
        if (sortOrder == null || sortOrder.length == 0) {
            if (sortLabel != null) {
                sortLabel.setIcon(null);
            }
        } else {
            if (sortLabel != null) {
                sortLabel.setIcon(ImageRepository.getIcon(371));
            }
            if (cnrVector != null && cnrVector.size() > 0) {
                if (tmpCopyVector == null) {
                    setupTmpCopyVector();
                }
                tmpCopyVector.sort(sortOrder);
                cnrVector = tmpCopyVector;
                replaceDataInModel(cnrVector);
            }
        }
    }

    /**
     * An empty or null full list is left alone, icons included. An empty filter shows the full
     * list and pushes it only when turnFilterOff is set. Otherwise a new copy holds the rows that
     * pass test, which reads the filterInfo field rather than this parameter; each caller stores
     * the same array in the field first.
     */
    private void filterTheContainer(FilterInfo[] filterInfo) {
        if (originalVector != null && originalVector.size() > 0) {
            if (filterInfo == null || filterInfo.length == 0) {
                if (filterLabel != null) {
                    filterLabel.setIcon(null);
                }
                cnrVector = originalVector;
                tmpCopyVector = null;
                if (turnFilterOff) {
                    turnFilterOff = false;
                    replaceDataInModel(cnrVector);
                }
            } else {
                if (filterLabel != null) {
                    filterLabel.setIcon(ImageRepository.getIcon(372));
                }
                tmpCopyVector = null;
                tmpCopyVector = new GenericObjectVector(originalVector.getClassName());
                // One buffer sized by the column count is reused for every row, and getData fills
                // it with that row's values by model column.
                Object[] data = new Object[cnrColumns.length];
                for (int i = 0; i < originalVector.size(); i++) {
                    originalVector.elementAt(i).getData(data, null);
                    if (this.test(data)) {
                        tmpCopyVector.addElement(originalVector.elementAt(i));
                    }
                }
                cnrVector = tmpCopyVector;
                replaceDataInModel(cnrVector);
            }
        }
    }

    /**
     * The icon shows when the order's length differs from the column count or any position i holds
     * a value other than i. Example with three columns: {0, 2, 1} shows it and {0, 1, 2} clears
     * it. The map goes to the table whether or not the label exists, and a null order only clears
     * the icon.
     */
    private void runCustomizeColumns(int[] columnOrder) {
        if (columnOrder != null) {
            // check to see if we need to display the customize column icon in our label
            if (customLabel != null && cnrColumns.length != columnOrder.length) {
                customLabel.setIcon(ImageRepository.getIcon(373));
            } else if (customLabel != null) {
                // check for elements that are not where they should be
                boolean test = false;
                for (int i = 0; i < columnOrder.length; i++) {
                    if (i != columnOrder[i]) {
                        test = true;
                        break;
                    }
                }
                if (test) {
                    customLabel.setIcon(ImageRepository.getIcon(373));
                } else {
                    customLabel.setIcon(null);
                }
            }
            ((BasicContainer) rollupContainer).setColumnMap(columnOrder);
        } else if (customLabel != null) {
            customLabel.setIcon(null);
        }
    }

    /**
     * Copies row references only, so the copy can be sorted without reordering the full list.
     */
    private void setupTmpCopyVector() {
        if (originalVector != null) {
            tmpCopyVector = new GenericObjectVector(originalVector.getClassName());
            for (int i = 0; i < originalVector.size(); i++) {
                tmpCopyVector.addElement(originalVector.elementAt(i));
            }
        }
    }

    private String getProfileKey() {
        return profileKey;
    }

    /**
     * Decides whether one row, already unpacked into details by model column, passes every filter.
     * A disabled filter is skipped; the filters after it are still checked. Comparisons 0 and 2
     * require a mask match, 1 and 3 require no match, and any other value has no effect.
     */
    private boolean test(Object[] details) {
        String compareString;
        if (filterInfo != null) {
            for (int i = 0; i < filterInfo.length; i++) {
                FilterInfo f = filterInfo[i];
                // A disabled filter is skipped
                if (! f.enabled()) {
                    continue;
                }
                // The filter's column number indexes both the row buffer and cnrColumns, so it is
                // a model column index.
                int columnNumber = f.columnNumber;
                // Column classes are compared by identity. Name-object columns are matched on
                // their getName text, and numeric and date columns on their text form.
                if (cnrColumns[columnNumber].getColumnClass() == (navNumberObjectClass == null ? navNumberObjectClass = classForName("navigator.NavNumberObject") : navNumberObjectClass) || cnrColumns[columnNumber].getColumnClass() == (navObjectClass == null ? navObjectClass = classForName("navigator.NavObject") : navObjectClass)) {
                    // For these classes, the filtering is based on the name
                    ObjectNameInterface nameObject = (ObjectNameInterface) details[columnNumber];
                    compareString = nameObject.getName();
                } else if (cnrColumns[columnNumber].getColumnClass() == (stringClass == null ? stringClass = classForName("java.lang.String") : stringClass)) {
                    compareString = (String) details[columnNumber];
                } else if (cnrColumns[columnNumber].getColumnClass() == (integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass)) {
                    if (details[columnNumber] instanceof Integer) {
                        Integer i2 = (Integer) details[columnNumber];
                        compareString = i2.toString();
                    } else {
                        compareString = (String) details[columnNumber];
                    }
                } else if (cnrColumns[columnNumber].getColumnClass() == (shortClass == null ? shortClass = classForName("java.lang.Short") : shortClass)) {
                    if (details[columnNumber] instanceof Short) {
                        Short i2 = (Short) details[columnNumber];
                        compareString = i2.toString();
                    } else {
                        compareString = (String) details[columnNumber];
                    }
                } else if (cnrColumns[columnNumber].getColumnClass() == (floatClass == null ? floatClass = classForName("java.lang.Float") : floatClass)) {
                    if (details[columnNumber] instanceof Float) {
                        Float i2 = (Float) details[columnNumber];
                        compareString = i2.toString();
                    } else {
                        compareString = (String) details[columnNumber];
                    }
                } else if (cnrColumns[columnNumber].getColumnClass() == (longClass == null ? longClass = classForName("java.lang.Long") : longClass)) {
                    if (details[columnNumber] instanceof Long) {
                        Long i2 = (Long) details[columnNumber];
                        compareString = i2.toString();
                    } else {
                        compareString = (String) details[columnNumber];
                    }
                } else if (cnrColumns[columnNumber].getColumnClass() == (dateFormatClass == null ? dateFormatClass = classForName("java.text.DateFormat") : dateFormatClass)) {
                    if (details[columnNumber] instanceof Date) {
                        DateFormat formatter = DateFormat.getDateTimeInstance();
                        compareString = formatter.format((Date) details[columnNumber]);
                    } else {
                        compareString = (String) details[columnNumber];
                    }
                } else {
                    // Any other column class compares as the empty string, which only an empty
                    // mask or one made of wildcards, such as "*", matches.
                    compareString = "";
                }
                if (compareString == null) {
                    compareString = "";
                }
                // Any of the enabled filters can reject the row, and the first rejection returns
                // at once; a row that no filter rejects passes.
                switch (f.comparison) {
                    case 0:
                    case 2:
                        // if it is NOT "found()" then return false
                        if (!found(f.values, compareString)) {
                            return false;
                        }
                        break;
                    case 1:
                    case 3:
                        // if it is "found()" then return false
                        if (found(f.values, compareString)) {
                            return false;
                        }
                        break;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * True when any mask matches; an empty value array matches nothing. Matching is
     * case-sensitive.
     */
    private boolean found(String[] values, String compareString) {
        boolean found = false;
        for (int i = 0; i < values.length; i++) {
            if (sourceMatchesMask(compareString, values[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * An exact match passes first. A mask with neither '*' nor '%' must then match exactly, and
     * this check also keeps an empty mask away from charAt below.
     */
    private boolean sourceMatchesMask(String src, String mask) {
        if (src.equals(mask)) {
            return true;
        }
        if (mask.indexOf('*') < 0 && mask.indexOf('%') < 0) {
            return false;
        }
        // '*' and '%' are both wildcards
        boolean wildBegin = mask.charAt(0) == '*' || mask.charAt(0) == '%';
        boolean wildEnd = mask.charAt(mask.length() - 1) == '*' || mask.charAt(mask.length() - 1) == '%';
        // Splits the mask into its literal segments. Example: "ab*cd" gives "ab" and "cd", and
        // "a**b" gives "a" and "b", since adjacent wildcards add no empty segment.
        Vector v = new Vector();
        int stop = -1;
        for (int i = 0; i < mask.length(); i++) {
            char ch = mask.charAt(i);
            if (ch == '*' || ch == '%') {
                if (i - stop > 1) {
                    v.addElement(mask.substring(stop + 1, i));
                }
                stop = i;
            }
        }
        // Without a trailing wildcard, the text after the last wildcard is the final segment that
        // the source must end with.
        if (!wildEnd) {
            v.addElement(mask.substring(stop + 1));
        }

        if (!wildBegin) {
            if (!src.startsWith((String) v.firstElement())) {
                return false;
            }
        }

        if (!wildEnd) {
            if (!src.endsWith((String) v.lastElement())) {
                return false;
            }
        }

        // Segments must appear in order without overlapping. Example: "abXcd" matches "ab*cd" (ab
        // at 0, cd found from 2 at 3), but "aba" fails "ab*ba" because "ba" is not found from
        // position 2.
        int cursor = 0;
        for (int j = 0; j < v.size(); j++) {
            String substring = (String) v.elementAt(j);
            cursor = src.indexOf(substring, cursor);
            if (cursor == -1) {
                return false;
            } else {
                cursor += substring.length();
            }
        }
        return true;
    }

    /**
     * An empty token returns 0 without searching. The first search ever starts at the last
     * selected row itself, and later ones start just after it, so repeating the same search moves
     * on. A miss shows a message with the token filled in and returns -1; a hit selects the row
     * and returns its index.
     */
    public int find(String token, boolean caseSensitive) {
        int rc = 0;
        wasCaseSensitive = caseSensitive;
        int start = 0;
        if (token.length() > 0) {
            int[] selectedObj = getSelectedObjectIndexes();
            if (lastFindString != "") {
                if (selectedObj != null && selectedObj.length > 0) {
                    start = selectedObj[selectedObj.length - 1] + 1;
                }
            } else {
                if (selectedObj != null && selectedObj.length > 0) {
                    start = selectedObj[selectedObj.length - 1];
                }
            }
            lastFindString = token;
            rc = findFrom(token, caseSensitive, start);
            if (rc == -1) {
                String[] args = new String[1];
                args[0] = token;
                String messageText = CommonMessage.fillParms(CmStringPool.get(72), args);
                new CommonMessage(ownerWindow,
                        NavStringPool.get(486),
                        messageText,
                        0,
                        "DBA1200",
                        "",
                        512,
                        null,
                        true);
            }
        }
        return rc;
    }

    /**
     * With no earlier search, a find dialog is opened instead, owned by the parent dialog when one
     * is set.
     */
    public void findNextString() {
        if (lastFindString.length() == 0) {
            if (parentDialog != null) {
                new FindDialog(parentDialog, this);
            } else {
                new FindDialog(ownerWindow, this);
            }
        } else {
            findNext(lastFindString, wasCaseSensitive);
        }
    }

    /**
     * Starts after the first selected row rather than the last. Example: rows 3 and 7 selected
     * start the search at 4. A miss shows the not-found message and returns -1.
     */
    public int findNext(String token, boolean caseSensitive) {
        int rc = 0;
        int[] selectedObj = getSelectedObjectIndexes();
        int start = 0;
        if (selectedObj != null && selectedObj.length > 0) {
            start = selectedObj[0] + 1;
        }
        rc = findFrom(token, caseSensitive, start);
        if (rc == -1) {
            String[] args = new String[1];
            args[0] = token;
            String messageText = CommonMessage.fillParms(CmStringPool.get(72), args);
            new CommonMessage(ownerWindow,
                    NavStringPool.get(486),
                    messageText,
                    0,
                    "DBA1200",
                    "",
                    512,
                    null,
                    false);
        }
        return rc;
    }

    /**
     * Searches from the start row to the end, then wraps to the rows before it. Example with 10
     * rows from 4: rows 4 to 9, then 0 to 3. When the start equals the row count, the first range
     * is empty and the wrap covers every row.
     */
    private int findFrom(String token, boolean caseSensitive, int fromIndex) {
        int stringFound = 0;
        // From the start index to the end of the vector
        stringFound = searchForString(token, caseSensitive, fromIndex, cnrVector.size());
        // Then wrap around from 0 to the start index
        if (stringFound == -1) {
            stringFound = searchForString(token, caseSensitive, 0, fromIndex);
        }
        return stringFound;
    }

    /**
     * Without case sensitivity both the token and each cell text are uppercased before the
     * substring test. With the sortable model, view row i is mapped through getTrueRowIndex to its
     * index in the shown list. The first cell containing the token selects row i and returns it.
     */
    private int searchForString(String token, boolean caseSensitive, int start, int end) {
        String findString = caseSensitive ? token : token.toUpperCase();
        for (int i = start; i < end; i++) {
            // get the details to compare
            Object[] details = new Object[cnrColumns.length];
            if (cnrSortModel != null) {
                cnrVector.elementAt(((BasicContainerSorter) cnrSortModel).getTrueRowIndex(i)).getData(details, null);
            } else {
                cnrVector.elementAt(i).getData(details, null);
            }
            // put the details into the test string
            for (int j = 0; j < cnrColumns.length; j++) {
                String testString = "";
                // Unlike test, this also treats ObjectNameInterface columns as name objects.
                if (cnrColumns[j].getColumnClass() == (objectNameInterfaceClass == null ? objectNameInterfaceClass = classForName("common.ObjectNameInterface") : objectNameInterfaceClass) || cnrColumns[j].getColumnClass() == (navObjectClass == null ? navObjectClass = classForName("navigator.NavObject") : navObjectClass) || cnrColumns[j].getColumnClass() == (navNumberObjectClass == null ? navNumberObjectClass = classForName("navigator.NavNumberObject") : navNumberObjectClass)) {
                    ObjectNameInterface nameObject = (ObjectNameInterface) details[j];
                    testString = nameObject.getName();
                } else {
                    if (cnrColumns[j].getColumnClass() == (stringClass == null ? stringClass = classForName("java.lang.String") : stringClass)) {
                        testString = (String) details[j];
                    } else if (cnrColumns[j].getColumnClass() == (integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass)) {
                        if (details[j] instanceof Integer) {
                            Integer i2 = (Integer) details[j];
                            testString = i2.toString();
                        } else {
                            testString = (String) details[j];
                        }
                    } else if (cnrColumns[j].getColumnClass() == (shortClass == null ? shortClass = classForName("java.lang.Short") : shortClass)) {
                        if (details[j] instanceof Short) {
                            Short i2 = (Short) details[j];
                            testString = i2.toString();
                        } else {
                            testString = (String) details[j];
                        }
                    } else if (cnrColumns[j].getColumnClass() == (floatClass == null ? floatClass = classForName("java.lang.Float") : floatClass)) {
                        if (details[j] instanceof Float) {
                            Float i2 = (Float) details[j];
                            testString = i2.toString();
                        } else {
                            testString = (String) details[j];
                        }
                    } else if (cnrColumns[j].getColumnClass() == (longClass == null ? longClass = classForName("java.lang.Long") : longClass)) {
                        if (details[j] instanceof Long) {
                            Long i2 = (Long) details[j];
                            testString = i2.toString();
                        } else {
                            testString = (String) details[j];
                        }
                    } else if (cnrColumns[j].getColumnClass() == (dateFormatClass == null ? dateFormatClass = classForName("java.text.DateFormat") : dateFormatClass)) {
                        if (details[j] instanceof Date) {
                            DateFormat formatter = DateFormat.getDateTimeInstance();
                            testString = formatter.format((Date) details[j]);
                        } else {
                            testString = (String) details[j];
                        }
                    } else {
                        testString = "";
                    }
                }
                // Null cell text is skipped rather than matched.
                if (testString != null) {
                    if (!caseSensitive) {
                        testString = testString.toUpperCase();
                    }
                    if (testString.indexOf(findString, 0) != -1) {
                        setSelectionInterval(i, i);
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public String getFindString() {
        return lastFindString;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean getCaseSensitive() {
        return caseSensitive;
    }

    public void selectAll() {
        if (((JTable) rollupContainer).getRowCount() > 0) {
            ((JTable) rollupContainer).addRowSelectionInterval(0, 0);
        }
        ((JTable) rollupContainer).selectAll();
    }

    public void deselectAll() {
        ((JTable) rollupContainer).clearSelection();
    }

    public GenericObjectVector getOriginalVector() {
        return originalVector;
    }

    /**
     * Returns null when there is no popup adapter or nothing is selected; the adapter is told
     * whether more than one object is selected.
     */
    public CommonPopupMenu getSelectedMenu() {
        CommonPopupMenu popup = null;
        if (popupAdapter != null) {
            ObjectDataInterface[] objects = getSelectedObjects();
            if (objects != null && objects.length > 0) {
                popup = popupAdapter.buildPopup(objects, objects.length > 1);
            }
        }
        return popup;
    }

    /**
     * Mirror of addObjectsToObserverList; when the list has no contents vector it returns without
     * detaching from the list itself.
     */
    public void removeObserversFromContainer() {
        if (originalVector != null) {
            Vector tmpVector = originalVector.getVectorContents();
            if (tmpVector == null) {
                return;
            }
            for (int x = 0; x < tmpVector.size(); x++) {
                ObjectDataInterface obj = (ObjectDataInterface) tmpVector.elementAt(x);
                if (obj instanceof Observable) {
                    ((Observable) obj).deleteObserver(this);
                }
            }
            originalVector.deleteObserver(this);
        }
    }

    public void doPopupSelectionPolicy(int row) {
        ((BasicContainer) rollupContainer).doPopupSelectionPolicy(row);
    }

    /**
     * Clears the references held by this container, and any Throwable from the superclass finalize
     * is ignored.
     */
    synchronized public void finalize() {
        toolbarButtons = null;
        scrollPane = null;
        containerPanel = null;
        gearPanel = null;
        containerLayout = null;
        cnrColumns = null;
        columnMap = null;
        columnSortOrder = null;
        filterInfo = null;
        originalVector = null;
        tmpCopyVector = null;
        cnrVector = null;
        try {
            super.finalize();
        } catch (Throwable t) {
        }
    }

    /**
     * Only raises the shared height. Example: at 20, a value of 16 leaves 20 and a value of 26
     * sets 26. Only tables built afterwards use the new value.
     */
    public static void setRowHeight(int h) {
        if (h > ROW_HEIGHT) {
            ROW_HEIGHT = h;
        }
    }

    /*
     * Construct a Class object for a given class name.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Lazily resolved classes used for column type checks
    static Class checkBoxCellRendererClass;
    static Class navNumberObjectClass;
    static Class navObjectClass;
    static Class stringClass;
    static Class integerClass;
    static Class shortClass;
    static Class floatClass;
    static Class longClass;
    static Class dateFormatClass;
    static Class objectNameInterfaceClass;

    static {
        String locale = DB2StringPoolFactory.getLocale().toString();
        if (locale.equals("zh_CN")) {
            ROW_HEIGHT = 24;
        }
        setRowHeight(AppearanceManager.getTextFontHeight());
    }
}
