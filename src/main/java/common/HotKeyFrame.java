/*
 * Provides a base Swing frame that wires hot-key handling, help, a status line, a progress window
 * and saved window geometry into every window built on it. The widest constructor creates the
 * hot-key registry and the container key manager, then adds itself as its own window, key and
 * container listener, so each child added later is handed to the key manager. Showing the frame
 * restores saved geometry or packs and centres it on an owner window, while hiding or closing
 * stores the geometry. Close requests first pass through the navigator registry in
 * processWindowEvent, and dispose releases the shared state once, guarded by a synchronized flag.
 * A static field shared by all instances tracks the frame most recently activated.
 */
package common;

import com.ibm.db2.tools.common.AppearanceManager;
import com.ibm.db2.tools.common.CommonWindowInterface;
import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.db2.tools.common.ResultProcessor;
import com.ibm.db2.tools.common.StatusLine;
import com.ibm.db2.tools.common.uamanager.HelpManager;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import navigator.NavTrace;
import navigator.NavigatorRegistry;
import navigator.WindowSettingData;
import navigator.WindowSettings;

/**
 * Implements many listener interfaces, but only keyReleased, componentAdded, windowActivated,
 * windowClosed and windowClosing have bodies; the rest are empty hooks that subclasses can
 * override.
 */
public class HotKeyFrame extends javax.swing.JFrame
        implements HotKeyWindowInterface, CommonWindowInterface, ActionListener,
        AdjustmentListener, ComponentListener, ContainerListener, FocusListener,
        ItemListener, KeyListener, MouseListener, MouseMotionListener,
        TextListener, ChangeListener, WindowListener, ListSelectionListener {

    /**
     * Shared by every instance; windowActivated sets it to the activated frame, and dispose does
     * not reset it.
     */
    private static javax.swing.JFrame currentActiveFrame = null;

    public static javax.swing.JFrame getCurrentActiveFrame() {
        return currentActiveFrame;
    }

    public static void setCurrentActiveFrame(javax.swing.JFrame f) {
        currentActiveFrame = f;
    }

    /**
     * Created in the constructor and set to null by dispose, so getHotKeyRegistry returns null
     * afterwards.
     */
    private HotKeyRegistry hotKeys;
    /**
     * Both help fields feed showHelp, and keyReleased shows help on F1 only while at least one of
     * them is non-null.
     */
    private String helpIndex;
    private String helpName;
    private ResultProcessor rp;

    // Relative autopositioning
    private boolean autoPosition = false;
    /**
     * Owner window that setVisible centres on when autoPosition is true and no valid saved
     * geometry exists.
     */
    private java.awt.Window relativeTo;

    /**
     * Read and written only through the synchronized isDisposed and setDisposed, so dispose calls
     * on different threads see a consistent value.
     */
    private boolean disposed = false;
    /**
     * Created in the constructor, used by componentAdded, and terminated then set to null by
     * dispose.
     */
    public HotKeyContainerManager keyManager;
    /**
     * Holds the current progress window, or null when none is showing or after it was stopped.
     */
    private ProgressWindow pw = null;

    /**
     * Built at field initialisation, so it already exists when the constructor body places it in
     * the South of the content pane.
     */
    private StatusLine statusLine = new StatusLine(false);

    public HotKeyFrame(String title) {
        this(title, null);
    }

    public HotKeyFrame(String title, java.awt.Window relativeToWindow) {
        // Passes empty help strings rather than null, so the F1 null check in keyReleased still
        // lets showHelp run.
        this(title, "", "", null, relativeToWindow);
    }

    public HotKeyFrame(String title, String helpName, String helpIndex,
                                         ResultProcessor rp) {
        this(title, helpName, helpIndex, rp, null);
    }

    /**
     * Every other constructor chains here; the steps below run in a fixed order because later ones
     * depend on objects that earlier ones create.
     */
    public HotKeyFrame(String title, String helpName, String helpIndex,
                                         ResultProcessor rp,
                                         java.awt.Window relativeToWindow) {
        super(title);
        // Lets JFrame's own close handling dispose the frame once processWindowEvent lets a close
        // request through.
        setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
        this.helpName = helpName;
        this.helpIndex = helpIndex;
        this.rp = rp;
        hotKeys = new HotKeyRegistry(this);
        keyManager = new HotKeyContainerManager(this);

        // Goes through the overridden add methods below, which set isWindowL and isKeyL so adding
        // this again later is ignored.
        addWindowListener(this);
        addKeyListener(this);
        relativeTo = relativeToWindow;
        // The registry may be absent, in which case the frame simply stays unregistered.
        NavigatorRegistry nav = NavigatorRegistry.getSingleInstance();
        if (nav != null) {
            nav.register(this);
        }
        // Autopositioning is switched on only when an owner window was supplied.
        setAutoposition(relativeToWindow != null);
        // From now on every child added to the frame reaches componentAdded and gets the key
        // manager's listener.
        addContainerListener(this);
        // Covers the frame itself, which is not reported through componentAdded.
        keyManager.addKeyListenerToComponent(this);

        // Status line along the bottom of the frame
        getRootPane().getContentPane().add("South", statusLine);
    }

    /**
     * The first call with on=true creates the window with messageText; a further call while one
     * exists only makes it visible again and ignores the new text. With on=false the window is
     * stopped and dropped, so the next on=true builds a fresh one.
     */
    public void showProgressIndicator(String messageText, boolean on) {
        if (on == true) {
            if (pw == null) {
                pw = new ProgressWindow(this, messageText);
            } else {
                pw.setVisible(true);
            }
        } else {
            if (pw != null) {
                pw.stop();
                pw = null;
            }
        }
    }

    /**
     * Same life cycle as the overload above, but it creates the window without a message.
     */
    public void showProgressIndicator(boolean on) {
        if (on == true) {
            if (pw == null) {
                pw = new ProgressWindow(this);
            } else {
                pw.setVisible(true);
            }
        } else {
            if (pw != null) {
                pw.stop();
                pw = null;
            }
        }
    }

    /**
     * Drops the reference without calling stop, so the next showProgressIndicator(true) creates a
     * new window instead of reusing the old one.
     */
    public void progressWindowStop() {
        pw = null;
    }

    public synchronized boolean isDisposed() {
        return disposed;
    }

    private synchronized void setDisposed(boolean v) {
        disposed = v;
    }

    /**
     * Can run several times, for example from windowClosed and finalize; only the first pass
     * releases anything, and later passes only log that they were suppressed.
     */
    public void dispose() {
        NavTrace nt = new NavTrace(this, "dispose()");
        boolean ignore = false;

        long when = System.currentTimeMillis();
        // Dispatches a synthetic MOUSE_EXITED to this frame before any state is cleared, so mouse
        // listeners still see an exit for the frame being closed.
        MouseEvent me = new MouseEvent(this, MouseEvent.MOUSE_EXITED, when, 0,
                                       0, 0, 0, false);
        this.dispatchEvent(me);

        if (!isDisposed()) {
            hotKeys = null;
            helpIndex = null;
            helpName = null;
            rp = null;
            relativeTo = null;
            // terminate must run before the field is cleared, because afterwards nothing holds the
            // manager.
            keyManager.terminate();
            keyManager = null;
            pw = null;
            // Dispose listeners
            removeContainerListener(this);
            // Also resets isWindowL through the override below, so the frame could be re-added as
            // its own listener.
            removeWindowListener(this);
            // The flag is set before super.dispose, so a dispose call re-entered from
            // super.dispose takes the suppressed branch.
            setDisposed(true);
            super.dispose();
        } else {
            setDisposed(true);
            ignore = true;
        }

        nt.x("Dispose supressed=" + ignore);
    }

    public void setHelp(String helpName, String helpIndex) {
        this.helpName = helpName;
        this.helpIndex = helpIndex;
    }

    public String getHelpName() {
        return helpName;
    }

    public String getHelpIndex() {
        return helpIndex;
    }

    public JFrame getFrame() {
        return this;
    }

    public JFrame getParentFrame() {
        return this;
    }

    /**
     * Synchronized like the disposed flag; it returns null once dispose has run.
     */
    synchronized public ResultProcessor getResultProcessor() {
        return rp;
    }

    public HotKeyRegistry getHotKeyRegistry() {
        return hotKeys;
    }

    /**
     * Only a real change of visibility restores or saves geometry: showing an already visible
     * frame skips the restore, and hiding a hidden one saves nothing.
     */
    public synchronized void setVisible(boolean b) {
        NavTrace nt = new NavTrace(this, "setVisible");

        if (b && !isVisible()) {
            WindowSettings WS = WindowSettings.getSingleInstance();
            WindowSettingData wd = null;

            if (WS != null) {
                wd = WS.getData(this);
            }
            // If there is no saved data, or it does not fit the current screen size, the frame is
            // packed and then positioned relative to its owner window (if any), so the centring
            // uses its packed size.
            if ((wd == null) ||
                    !wd.isValid(getToolkit().getScreenSize())) {
                // Packing first gives the frame its preferred size, which moveRelative then uses
                // to centre it.
                pack();

                if (autoPosition) {
                    moveRelative(this, relativeTo);
                }
            } else {
                // Restore the saved location and size unless they already
                // match the current ones
                if (!wd.equals(new WindowSettingData(this))) {
                    setLocation(wd.getLocation());
                    setSize(wd.getSize());
                }
            }
        } else if (!b && isVisible()) {
            // Save the window layout when hiding
            WindowSettings WS = WindowSettings.getSingleInstance();

            // Without a WindowSettings instance the layout is not saved.
            if (WS != null) {
                WS.add(this);
            }
        }

        if (b) {
            // The font is refreshed on every show request, including one for a frame that is
            // already visible, and it is refreshed before super.setVisible.
            AppearanceManager.updateFont(this);
        }

        super.setVisible(b);

        nt.x(b);
    }

    /**
     * Takes effect only on the next show that finds no valid saved geometry.
     */
    public void setAutoposition(boolean on) {
        autoPosition = on;
    }

    public void showHelp() {
        HelpManager.showHelp(helpName, helpIndex);
    }

    /**
     * Returns a new HotKeyPanel on each call, tied to this frame and given empty help strings.
     */
    public JPanel getPanel() {
        return new HotKeyPanel(this, "", "");
    }

    /**
     * Returns false here; subclasses may override it to handle Enter.
     */
    public boolean processEnterKey() {
        return false;
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Reacts on key release, not on press, and only to F1; after dispose both help fields are
     * null, so F1 does nothing.
     */
    public void keyReleased(KeyEvent e) {
        int id = e.getKeyCode();

        switch (id) {
            case KeyEvent.VK_F1: {
                if (helpIndex != null || helpName != null) {
                    showHelp();
                }
                break;
            }
        }

    }

    public void keyTyped(KeyEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    /**
     * Hands each child reported by the container event to the key manager so hot keys also work
     * while that child has focus.
     */
    public void componentAdded(ContainerEvent e) {
        keyManager.addKeyListenerToComponent(e.getChild());
    }

    public void componentRemoved(ContainerEvent e) {
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }

    public void itemStateChanged(ItemEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void textValueChanged(TextEvent e) {
    }

    public void stateChanged(ChangeEvent e) {
    }

    public void valueChanged(ListSelectionEvent e) {
    }

    private boolean firstActivation = true;

    /**
     * Whichever frame was activated last becomes the shared current frame.
     */
    public void windowActivated(WindowEvent e) {
        setCurrentActiveFrame(this);

        if (firstActivation) {
            firstActivation = false;
        }

    }

    /**
     * Calls dispose again after the window has closed; the disposed flag turns this second pass
     * into a logged no-op.
     */
    public void windowClosed(WindowEvent e) {
        dispose();
    }

    /**
     * Saves the layout when a close request reaches the listeners; processWindowEvent can block
     * that, and then this method is not called.
     */
    public void windowClosing(WindowEvent e) {
        WindowSettings WS = WindowSettings.getSingleInstance();

        if (WS != null) {
            WS.add(this);
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    // Track whether this frame is already registered as its own listener
    private boolean isComponentL = false;
    /**
     * Each flag is true while this frame is registered as its own listener of that kind.
     */
    private boolean isContainerL = false;
    private boolean isFocusL = false;
    private boolean isKeyL = false;
    private boolean isMouseL = false;
    private boolean isMouseMotionL = false;
    private boolean isWindowL = false;

    /**
     * All add overrides share this pattern: adding this twice results in one registration, for
     * example two addComponentListener(this) calls register once, while any other listener is
     * passed on every time.
     */
    public synchronized void addComponentListener(ComponentListener listener) {
        if (listener == this && isComponentL == false) {
            // Only listen to ourself once
            isComponentL = true;
            super.addComponentListener(listener);
        }

        if (listener != this) {
            // Other listeners are always added
            super.addComponentListener(listener);
        }
    }

    public synchronized void addContainerListener(ContainerListener listener) {
        if (listener == this && isContainerL == false) {
            // Only listen to ourself once
            isContainerL = true;
            super.addContainerListener(listener);
        }

        if (listener != this) {
            // Other listeners are always added
            super.addContainerListener(listener);
        }
    }

    public synchronized void addFocusListener(FocusListener listener) {
        if (listener == this && isFocusL == false) {
            // Only listen to ourself once
            isFocusL = true;
            super.addFocusListener(listener);
        }

        if (listener != this) {
            // Other listeners are always added
            super.addFocusListener(listener);
        }
    }

    public synchronized void addKeyListener(KeyListener listener) {
        if (listener == this && isKeyL == false) {
            // Only listen to ourself once
            isKeyL = true;
            super.addKeyListener(listener);
        }

        if (listener != this) {
            // Other listeners are always added
            super.addKeyListener(listener);
        }
    }

    public synchronized void addMouseListener(MouseListener listener) {
        if (listener == this && isMouseL == false) {
            // Only listen to ourself once
            isMouseL = true;
            super.addMouseListener(listener);
        }

        if (listener != this) {
            // Other listeners are always added
            super.addMouseListener(listener);
        }
    }

    public synchronized void addMouseMotionListener(MouseMotionListener
            listener) {
        if (listener == this && isMouseMotionL == false) {
            // Only listen to ourself once
            isMouseMotionL = true;
            super.addMouseMotionListener(listener);
        }

        if (listener != this) {
            // Other listeners are always added
            super.addMouseMotionListener(listener);
        }
    }

    public synchronized void addWindowListener(WindowListener listener) {
        if (listener == this && isWindowL == false) {
            // Only listen to ourself once
            isWindowL = true;
            super.addWindowListener(listener);
        }

        if (listener != this) {
            // Other listeners are always added
            super.addWindowListener(listener);
        }
    }

    /**
     * All remove overrides clear the matching flag when this is removed, so it can be added again
     * later, and they always call super.
     */
    public synchronized void removeContainerListener(ContainerListener
            listener) {
        if (listener == this) {
            isContainerL = false;
        }
        super.removeContainerListener(listener);
    }

    public synchronized void removeComponentListener(ComponentListener
            listener) {
        if (listener == this) {
            isComponentL = false;
        }
        super.removeComponentListener(listener);
    }

    public synchronized void removeFocusListener(FocusListener listener) {
        if (listener == this) {
            isFocusL = false;
        }

        super.removeFocusListener(listener);
    }

    public synchronized void removeKeyListener(KeyListener listener) {
        if (listener == this) {
            isKeyL = false;
        }

        super.removeKeyListener(listener);
    }

    public synchronized void removeMouseListener(MouseListener listener) {
        if (listener == this) {
            isMouseL = false;
        }

        super.removeMouseListener(listener);
    }

    public synchronized void removeMouseMotionListener(MouseMotionListener
            listener) {
        if (listener == this) {
            isMouseMotionL = false;
        }

        super.removeMouseMotionListener(listener);
    }

    public synchronized void removeWindowListener(WindowListener listener) {
        if (listener == this) {
            isWindowL = false;
        }
        super.removeWindowListener(listener);
    }

    /**
     * Runs dispose from finalization; any Throwable thrown by super.finalize is caught and
     * dropped.
     */
    public void finalize() {
        dispose();

        try {
            super.finalize();
        } catch (Throwable t) {
            ;
        }
    }


    /**
     * Writes the text to the status line along the bottom of the frame, with trace entry and exit
     * around it.
     */
    public void showStatusInfo(String text) {
        NavTrace nt = new NavTrace(this, "showStatusInfo(text)");
        statusLine.setStatus(text);
        nt.x();
    }

    /**
     * Empties that status line, again traced on entry and exit.
     */
    public void clearStatusInfo() {
        NavTrace nt = new NavTrace(this, "clearStatusInfo()");
        statusLine.clear();
        nt.x();
    }

    /**
     * Horizontal placement accepts CENTER, LEFT or RIGHT, and vertical placement accepts CENTER,
     * TOP or BOTTOM; any other value leaves that coordinate at 0.
     */
    public static final int CENTER = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int TOP = 4;
    public static final int BOTTOM = 5;

    /**
     * moveRelative - move a window to a position relative to another window
     *
     * @param child the window being moved
     * @param relativeTo the window the child is positioned against
     * @param inside set true to place the child inside the parent's edges
     * @param horizontalPosition CENTER, LEFT or RIGHT
     * @param verticalPosition CENTER, TOP or BOTTOM
     * @param adjustToFitVisibleScreen set true to keep the child
     *  within the screen bounds
     */
    public static void moveRelative(java.awt.Window child,
                                                         java.awt.Window
                                                         relativeTo, boolean
                                                         inside,
                                                         int horizontalPosition,
                                                         int verticalPosition,
                                                         boolean
                                                         adjustToFitVisibleScreen) {
        // Both coordinates start at 0, and when relativeTo is null the child is not moved at all.
        int cx = 0;
        int cy = 0;
        if (relativeTo != null) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            // Clamping uses the default toolkit's screen size.
            int screenWidth = tk.getScreenSize().width;
            int screenHeight = tk.getScreenSize().height;
            Point pPoint = relativeTo.getLocation();
            int px = pPoint.x;
            int py = pPoint.y;


            // Example: parent at (100,50) sized 800x600 and child sized 200x100, both centred,
            // give cx = 100+400-100 = 400 and cy = 50+300-50 = 300.
            Dimension pDim = relativeTo.getSize();
            int pH = pDim.height;
            int pW = pDim.width;
            Dimension cDim = child.getSize();
            int cH = cDim.height;
            int cW = cDim.width;

            // Compute horizontal position
            if (horizontalPosition == CENTER) {
                // center it from left to right
                cx = px + (pW / 2) - (cW / 2);
            } else if (horizontalPosition == LEFT) {
                if (inside == false) {
                    // Outside on the left, the child's right edge touches the parent's left edge;
                    // with px = 100 and cW = 200, cx = -100 before any clamping.
                    cx = px - cW;
                } else if (inside == true) {
                    cx = px;
                }
            } else if (horizontalPosition == RIGHT) {
                if (inside == true) {
                    // Inside on the right, the child's right edge lines up with the parent's right
                    // edge.
                    cx = px + pW - cW;
                } else if (inside == false) {
                    cx = px + pW;
                }
            } // end of horizontal positioning

            // Compute vertical position
            if (verticalPosition == CENTER) {
                // center it from top to bottom
                cy = py + (pH / 2) - (cH / 2);
            } else if (verticalPosition == TOP) {
                if (inside == false) {
                    // Outside at the top, the child sits just above the parent.
                    cy = py - cH;
                } else if (inside == true) {
                    cy = py;
                }
            } else if (verticalPosition == BOTTOM) {
                if (inside == true) {
                    // Inside at the bottom, the child's bottom edge lines up with the parent's
                    // bottom edge.
                    cy = py + pH - cH;
                } else if (inside == false) {
                    cy = py + pH;
                }
            } // end of vertical positioning

            // Forcibly adjust to visible screen
            if (adjustToFitVisibleScreen) {
                // Right and bottom edges are clamped before left and top, so a child larger than
                // the screen ends at 0. Example: screen width 1024, cx = 900 and cW = 300 gives cx
                // = 724.
                if (cx + cW > screenWidth) {
                    cx = screenWidth - cW;
                }
                if (cy + cH > screenHeight) {
                    cy = screenHeight - cH;
                }
                if (cx < 0) {
                    cx = 0;
                }
                if (cy < 0) {
                    cy = 0;
                }
            }

            child.setLocation(new Point(cx, cy));
        }
    }

    public static void moveRelative(java.awt.Window child,
                                                         java.awt.Window
                                                         relativeTo) {
        // Defaults to inside placement, centred on both axes and kept on screen, which is what
        // setVisible uses for autopositioning.
        moveRelative(child, relativeTo, true, CENTER, CENTER, true);
    }


     /**
      * Lets the navigator registry decide whether closing continues
      */
    protected void processWindowEvent(WindowEvent e) {
        // Only WINDOW_CLOSING with a registry present is checked; every other event goes straight
        // to the superclass.
        boolean result = true;
        if (e.getID() == WindowEvent.WINDOW_CLOSING &&
            NavigatorRegistry.getSingleInstance() != null) {
            // The registry's answer decides whether the close goes ahead: 0 hides the frame and
            // blocks the close, 2 only blocks it, 3 to 6 let it proceed, and 1 and any other value
            // force a shutdown through the registry and then let it proceed.
            switch (NavigatorRegistry.getSingleInstance().continueClosingFrame(this)) {
                case 0: {
                    result = false;
                    // Hiding runs the hide branch of setVisible, so the layout is still saved even
                    // though the close is blocked.
                    setVisible(false);
                    break;
                }
                case 1: {
                    result = true;
                    NavigatorRegistry.getSingleInstance().shutdownDB2ToolsForce();
                    break;
                }
                case 2: {
                    result = false;
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 6: {
                    result = true;
                    break;
                }
                default: {
                    result = true;
                    NavigatorRegistry.getSingleInstance().shutdownDB2ToolsForce();
                    break;
                }
            }
        }
        if (result) {
            // When the close is blocked, window listeners, including windowClosing here, never see
            // the event and the DISPOSE_ON_CLOSE handling does not run.
            super.processWindowEvent(e);
        }
    }
}
