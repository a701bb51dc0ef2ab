/*
 * Loads the message strings for the default locale and prints each "key : value" pair to standard
 * output. It then lists the same pairs in a scrollable text area inside a window. Closing the
 * window disposes the frame.
 */
package com.ibm.mobileservices.xmlscripting;

import com.ibm.mobileservices.util.StrUtil;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TestMessagesGUI {
  private TestMessagesGUI() {
  }

  /**
   * Static so the anonymous window listener created in main can reach it and dispose it.
   */
  static JFrame frame = new JFrame();

  public static void main(String[] args) {

    // load the message strings for the default locale
    StrUtil.init(Locale.getDefault(),"/com/ibm/mobileservices/xmlscripting/messages/xmlscripting");

    Properties props = StrUtil.getStringPool();
    Enumeration enumeration = props.keys();
    while (enumeration.hasMoreElements()) {
      String key = (String) enumeration.nextElement();
      System.out.println(key + " : " + props.getProperty(key));
    }

    frame.addWindowListener(
        new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        frame.dispose();
      }
    });
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    JTextArea text = new JTextArea();
    JScrollPane scroll = new JScrollPane(text);
    // A new enumeration is needed because the console loop above has used up the first one.
    enumeration = props.keys();
    while (enumeration.hasMoreElements()) {
      String key = (String) enumeration.nextElement();
      text.append(key + " : " + props.getProperty(key) + "\n");
    }
    panel.add(scroll,BorderLayout.CENTER);
    frame.getContentPane().add(panel);
    // The pack() call that follows resizes the frame to its contents' preferred size, replacing
    // this 200 by 200 size.
    frame.setSize(200,200);
    frame.pack();
    frame.show();
  }

}
