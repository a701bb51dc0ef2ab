/*
 * Lists the devices of the dialog's client in a multi-select table with Refresh and Reset buttons.
 * devices holds the Device objects and containerItems wraps each one, in the same order, in a
 * DeviceContainerItem, so a selected row index maps straight back to its device. Refresh reloads
 * devices from the database and rebuilds the rows. Reset calls resetDevice for every selected
 * device and then refreshes. checkPage enables Reset only while rows are selected and runs after
 * construction, after each button action and after each mouse release.
 */
package com.ibm.mobileservices.admin.client;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.device.DeviceContainerItem;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.util.UICache;

import common.CommonContainer;
import common.GenericObjectVector;
import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

public class ClientDialogDevicePage extends HotKeyPanel
  implements ListSelectionListener, ActionListener, MouseListener
{
  private ClientDialog          parent;
  private JButton               resetButton;
  private JButton               refreshButton;
  private CommonContainer       container;
  /**
   * Parallel to devices: element i is the row for device i. getSelectedDevices uses the row
   * indexes from the container to index into it.
   */
  private GenericObjectVector   containerItems = new GenericObjectVector();
  /**
   * This empty default is replaced in the constructor by the client's own device list.
   */
  private Vector                devices        = new Vector();

  public ClientDialogDevicePage(ClientDialog aParent)
  {
    super("", "");
    parent = aParent;
    // Must be assigned before init(), because initContainer reads devices to build the rows.
    devices = parent.getClient().getDevices();
    init();
  }

  private void initContainer()
  {
    // A new vector rather than a cleared one, so the container keeps showing the old rows until
    // replaceObjectList hands it this one.
    containerItems = new GenericObjectVector();
                
    for (int i = 0; i < devices.size(); i++)
    {
      Device device = (Device)devices.elementAt(i);
      containerItems.addElement(new DeviceContainerItem(device));                
    }
  }

  public void init()
  {
    initContainer();
    setLayout(new BorderLayout());
    setBorder(UICache.EmptyBorder_8_5_5_5);
    // makeMainPanel creates both container and resetButton, so it has to run before checkPage,
    // which uses both.
    add("North", makeMainPanel(getPanel()));
    checkPage();
  }

  private JPanel makeMainPanel(JPanel mainPanel)
  {
    container = new CommonContainer(new JFrame(), false, false, "");
        
    // Multiple selection lets one Reset act on several devices at once.
    container.setSingleSelection(false);
    container.updateContainer(containerItems, DeviceContainerItem.getContainerColumns(),
                              this.getClass().getName());
    container.addListSelectionListenerToContainer(this);
    // Mouse releases are what update the Reset button as the user changes the selection (see
    // mouseReleased).
    container.addMouseListenerToContainer(this);

    JScrollPane scroller = new JScrollPane(container);
    // Preferred size of the scroll area: 475 by 200 pixels.
    scroller.setPreferredSize(new Dimension(475, 200));
    mainPanel.setLayout(new BorderLayout(7, 7));
    mainPanel.add("Center", scroller);

    refreshButton = new JButton(DSYStringPool.get(294));    
    refreshButton.addActionListener(this);
    refreshButton.setMnemonic(DSYStringPool.getMnemonicCode(294));

    resetButton = new JButton(DSYStringPool.get(304));    
    resetButton.addActionListener(this);
    resetButton.setMnemonic(DSYStringPool.getMnemonicCode(304));    

    JPanel buttonPanel = getPanel();
    // One row and two columns of equal-width buttons, with 8 pixels between them horizontally and
    // 5 vertically.
    buttonPanel.setLayout(new GridLayout(1, 2, 8, 5));
    buttonPanel.add(refreshButton);        
    buttonPanel.add(resetButton);        

    JPanel southPanel = getPanel();
    southPanel.setLayout(new BorderLayout());
    // Placing the button panel East keeps the buttons at the bottom right, at their preferred
    // width.
    southPanel.add("East", buttonPanel);
    mainPanel.add("South", southPanel);

    return mainPanel;
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == resetButton)
    {
      processResetButton();
    }
    else if (e.getSource() == refreshButton)
    {
      processRefreshButton();
    }

    // Re-evaluated after either button, because both rebuild the rows the selection refers to.
    checkPage();
  }

  private void checkPage()
  {
    // Disabled first, then enabled only when there is a non-null, non-empty selection. For
    // example, two selected rows enable Reset, while no selection leaves it disabled.
    resetButton.setEnabled(false);
    if ((container.getSelectedObjects() != null) && (container.getSelectedObjects().length > 0))
    resetButton.setEnabled(true);
  }

  public boolean isPageValid()
  {
    // Always valid; this page has no input to check.
    return true;
  }

  private Vector getSelectedDevices()
  {
    Vector v = new Vector();
    // A null index array means nothing is selected. The empty vector then makes Reset skip
    // straight to the refresh.
    if (container.getSelectedObjectIndexes() == null)
    {
      return v;
    }

    int[] selectedIndexes = container.getSelectedObjectIndexes();
    for (int i = 0; i < selectedIndexes.length; i++)
    {
      // Only correct while containerItems matches the rows on screen. That holds because
      // processRefreshButton rebuilds containerItems and passes it to the container together.
      DeviceContainerItem dci = (DeviceContainerItem)containerItems.elementAt(selectedIndexes[i]);
      v.addElement(dci.getDevice());
    }
    return v;
  }
    
  private void processResetButton()
  {
    Vector v = getSelectedDevices();
    for (int i = 0; i < v.size(); i++)
    {
      Device device = (Device)v.elementAt(i);
      // One database reset per selected device, in selection order, all done before the single
      // refresh below.
      DSYDatabase.getSingleInstance().resetDevice(device);
    }
    // Reloads from the database so the table shows the devices as they are after the reset.
    processRefreshButton();
  }

  private void processRefreshButton()
  {
    // Reads the client's devices from the database singleton rather than from the client object,
    // so changes made by the reset are picked up.
    devices = DSYDatabase.getSingleInstance().getDevices(parent.getClient());
    initContainer();
    container.replaceObjectList(containerItems);
  }

  public void mouseReleased(MouseEvent e)
  {
    checkPage();
  }

  public static String getTabTitle()
  {
    // Static, so the tab title can be read without building the page.
    return DSYStringPool.get(120);
  }

  public static final String copyrightNotice = 
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
}
