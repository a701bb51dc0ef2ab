/*
 * Shows sync user status rows in a Swing table whose column 0 is a row-number header, and lets the
 * user sort and copy them. Header clicks on data columns step the SyncMonitorTableModel through
 * ascending, descending and unsorted, then push the sort state into the header renderer. Selected
 * rows can be written as comma-separated text to the clipboard (Ctrl+C or the popup menu) or to a
 * file chosen through exportToFile. The table assumes its model is a SyncMonitorTableModel and its
 * column model a RowHeaderColumnModel, and casts to both.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import com.ibm.mobileservices.util.StrUtil;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/*
 * The table that shows the sync-ed clients' information
 */
class SyncMonitorTable extends JTable implements MouseListener, ClipboardOwner, KeyListener, ActionListener {
	/**
	 * Used for every cell of column 0; other columns get the default renderer.
	 */
	TableCellRenderer rowHeaderRenderer = new RowHeaderRenderer(this);
	JFrame parentFrame;
	JPopupMenu popupMenu = new JPopupMenu();
	JMenuItem copyMenu = new JMenuItem(StrUtil.getTextMessage("SM_Copy"));
	/**
	 * The table is registered as its own mouse, key and action listener, so header clicks, table
	 * clicks, Ctrl+C and the popup Copy item all end up in methods of this class.
	 */
	public SyncMonitorTable() {
		setTableHeader(new SyncMonitorTableHeader());
		getTableHeader().setReorderingAllowed(false);
		setColumnModel(new RowHeaderColumnModel());
		getTableHeader().addMouseListener(this);
		addMouseListener(this);
		addKeyListener(this);
		popupMenu.add(copyMenu);
		copyMenu.addActionListener(this);
		KeyStroke aKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK);
		copyMenu.setAccelerator(aKeyStroke);
	}
	public TableCellRenderer getCellRenderer(int row, int col) {
		if(col == 0) {		
			return rowHeaderRenderer;
		}
		return super.getCellRenderer(row, col);
	}
	/**
	 * For column 0 the rendered component is given the row's status object, which assumes the
	 * row-header renderer hands back a RowHeaderRenderer.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component comp = super.prepareRenderer(renderer, row, column);
		if(column == 0) {
			((RowHeaderRenderer) comp).userStatus = ((SyncMonitorTableModel) getModel()).userStatusInfo[row];
		}
		return comp;
	}
	/**
	 * Pixel width of the row-number text, before the 6 pixels of padding added when it is passed
	 * to the column model.
	 */
	int rowHeaderLen = 0;
	/**
	 * Folder of the last chosen export file; null lets JFileChooser open in its default folder.
	 */
	String currentDir = null;
	/* 
	 * Resizes the row-number column to fit the current number of rows.
	 */
	public void updateRowHeader() {
		SyncMonitorTableModel model = (SyncMonitorTableModel) getModel();
		FontMetrics metrics = getFontMetrics(getFont());
		// Width is measured on the row count plus 5; with 97 rows the text "102" is measured.
		rowHeaderLen = metrics.stringWidth(String.valueOf(model.userStatusInfo.length + 5));
		int colTextLen;
		// The column must also be wide enough for its header text
		if((colTextLen = (metrics.stringWidth(SyncMonitorTableModel.colNoStr) + 2)) > rowHeaderLen) {
			rowHeaderLen = colTextLen;
		}
		RowHeaderColumnModel colModel = (RowHeaderColumnModel) getColumnModel();
		colModel.rowHeaderLen = rowHeaderLen + 6;
		// Guard for the case where the column model has no columns yet.
		if(colModel.getColumnCount() > 0) {
			TableColumn col = colModel.getColumn(0);
			col.setMaxWidth(colModel.rowHeaderLen);
			col.setMinWidth(colModel.rowHeaderLen);
		}
	}
	/* 
	 * Computes the row-number column width for the new model before installing it.
	 */
	public void setModel(TableModel m) {
		// The width is stored in the column model before super.setModel, so it already holds the
		// new value when the new model is installed.
		if(m instanceof SyncMonitorTableModel) {
			SyncMonitorTableModel newModel = (SyncMonitorTableModel) m;
			FontMetrics metrics = getFontMetrics(getFont());
			rowHeaderLen = metrics.stringWidth(String.valueOf(newModel.userStatusInfo.length + 5));
			int colTextLen;
			// The column must also be wide enough for its header text
			if((colTextLen = (metrics.stringWidth(SyncMonitorTableModel.colNoStr) + 2)) > rowHeaderLen) {
				rowHeaderLen = colTextLen;
			}
			RowHeaderColumnModel colModel = (RowHeaderColumnModel) getColumnModel();
			colModel.rowHeaderLen = rowHeaderLen + 6;
		}
		super.setModel(m);
	}
	public void mouseClicked(MouseEvent e) {
		// Swing reports a right-button click as meta-down, so a right click anywhere opens the
		// Copy popup instead of sorting.
		if(!e.isMetaDown()) {
			SyncMonitorTableHeader header = (SyncMonitorTableHeader) getTableHeader();
			if(header == e.getSource()) {
				int index;
				// Column 0 holds row numbers and is never sorted.
				if((index = header.columnAtPoint(new Point(e.getX(), e.getY()))) > 0) {
					SyncMonitorTableModel model = (SyncMonitorTableModel) getModel();
					// From the start state (-1, descending) a click sorts ascending, a second
					// click on the same column sorts descending, and a third restores the original
					// order; clicking a different column keeps the current direction.
					if(model.sortByColumn >= 1 && !model.isAscending && model.sortByColumn == index) {
						// restore the original row order - no column is highlighted
						model.cancelSortByColumn();
					} else {
						if(model.sortByColumn != index && model.sortByColumn != -1) {
							model.sort(index, model.isAscending);
						} else {
							model.sort(index, !model.isAscending);
						}
					}
					// Without this the header would keep drawing the old sort arrow and highlight.
					updateColumnHeader();
					repaint();
				}
			}
		} else {
			popupMenu.show(this, e.getX(), e.getY());
		}
	}
	public void updateColumnHeader() {
		SyncMonitorTableHeader header = (SyncMonitorTableHeader) getTableHeader();
		SyncMonitorTableModel model = (SyncMonitorTableModel) getModel();
		header.renderer.sortByColumn = model.sortByColumn;
		header.renderer.ascending = model.isAscending;
		header.repaint();
	}
	public void mousePressed(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	/**
	 * Nothing is exported without a selection; the user is told and no dialog opens.
	 */
	void exportToFile() {
		int[] selectedRows = getSelectedRows();
		if(selectedRows.length <= 0) {
			JOptionPane.showMessageDialog(parentFrame, StrUtil.getTextMessage("SM_NoSelect"), StrUtil.getTextMessage("SM_Expt"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		JFileChooser chooser = new JFileChooser(currentDir);
		// The loop runs again only when the user declines to replace an existing file, which
		// reopens the chooser; every other path leaves after one pass.
		while(true) {
			if(chooser.showSaveDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
				File selected = chooser.getSelectedFile();
				if(selected == null) {
					JOptionPane.showMessageDialog(parentFrame, StrUtil.getTextMessage("SM_NoFlSel"), StrUtil.getTextMessage("SM_Expt"), JOptionPane.INFORMATION_MESSAGE);
					break;
				}
				currentDir = selected.getParent();
				boolean go = false;
				if(selected.exists()) {
					int result = JOptionPane.showConfirmDialog(parentFrame, StrUtil.getTextMessage("SM_Repl"), StrUtil.getTextMessage("SM_FileExists"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if(result != JOptionPane.YES_OPTION) {
						continue;
					}
				}
				if(saveToFile(selected)) {
					JOptionPane.showMessageDialog(parentFrame, StrUtil.getTextMessage("SM_FlSvd"), StrUtil.getTextMessage("SM_Svd"), JOptionPane.INFORMATION_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(parentFrame, StrUtil.getTextMessage("SM_CdntSv"), StrUtil.getTextMessage("SM_NtSvd"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
			break;
		}
	}
	/*
	 * Return true if successfully saved to file in CSV format
	 */
	boolean saveToFile(File file) {
		// Any IOException while opening, writing or closing after the write gives false.
		FileWriter writer = null;
		try {
			try {
				// FileWriter truncates an existing file, so a confirmed replace overwrites its
				// contents.
				writer = new FileWriter(file);
				writeToStream(writer);
				writer.close();
			} catch(IOException ex) {
				return false;
			}
			return true;
		} finally {
			try {
				if(writer != null) {
					writer.close();
				}
			} catch(IOException e) {
				
			}
		}
	}
	/**
	 * Writes each selected row as one line: the values of columns 1 to the last, joined by commas
	 * and ended with CRLF; column 0 is left out.
	 */
	void writeToStream(Writer writer) throws IOException {
		int[] selectedRows = getSelectedRows();
		int rowCount = selectedRows.length;
		int colCount = getColumnCount();
		for(int i = 0; i < rowCount; i++) {
			for(int j = 1; j < colCount; j++) {
				writer.write(getValueAt(selectedRows[i], j).toString());
				if(j != (colCount - 1)) {
					writer.write(",");
				}
			}
			writer.write("\r\n");
		}
	}
	/*
	 * Copy selected rows into the system clipboard (in CSV format).
	 */
	void copyToClipboard() {
		// Uses the same row writer as the file export, so the clipboard gets the same text as an
		// export file would.
		String text = "";
		StringWriter writer = null;
		
		try {
			try {
				writer = new StringWriter();
				writeToStream(writer);
			} catch(IOException ex) {
				return;
			}
		} finally {
			try {
				if(writer != null) {
					writer.close();
				}
			} catch(Exception e) {
				
			}
		}
		StringSelection selection = new StringSelection(writer.toString());
		// The table is passed as clipboard owner; losing ownership later is ignored.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, this);
	}
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
	public void keyTyped(KeyEvent e) {
	}
	public void keyPressed(KeyEvent e) {
		// Handles Ctrl+C typed while the table has keyboard focus.
		if(e.isControlDown() && e.getKeyCode() == KeyEvent.VK_C) {
			copyToClipboard();
		}
	}
	public void keyReleased(KeyEvent e) {
	}
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == copyMenu) {
			copyToClipboard();
		}
	}
	
}
