/*
 * Builds the identification page of the adapter dialog: on top of the name and description fields
 * from the common superclass, it adds class name, signature, a communication group (command,
 * server, queue manager suffix, input queue name) and a file group (library name, other). The
 * original values are read live from the parent dialog's adapter. refreshFields copies them into
 * the fields, the is*Changed methods compare the fields against them, and isPageValid requires the
 * mandatory ones to be non-empty. Every field reports keystrokes to this page, and checkPage hands
 * validation to the parent so that the whole dialog is rechecked together.
 */
package com.ibm.mobileservices.admin.adapter;

import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AdapterDialogIdentificationPage extends CommonIdentificationPage
{
	/**
	 * Initial text of the command field, restored again by resetFields; because of it, isEmpty
	 * sees a non-empty command right after construction or reset unless the user clears the field.
	 */
	private static final String DEFAULT_COMMAND = "/servlet/com.ibm.mobileservices.sml.SyncDriver";

	/**
	 * Owning dialog: it supplies the adapter whose values are the originals, answers isEdit, and
	 * receives checkPage's request to revalidate all pages.
	 */
	private AdapterDialog parent;

	private SmartField classnameTF;
	private SmartField signatureTF;
	private SmartField commandTF;
	private SmartField libnameTF;
	private SmartField serverTF;
	private SmartField queueManagerSuffixTF;
	private SmartField inputQueueNameTF;
	private SmartField otherTF;
	public final static String copyrightNotice = 
		"Licensed Materials -- Property of Acme\n" + 
		"(c) Copyright Acme Corporation, 2000-2003.\n" +
		"All Rights Reserved.\n" +
		"US Government Users Restricted Rights -\n" +
		"Use, duplication or disclosure restricted by\n" +
		"GSA ADP Schedule Contract with Acme Corp.";

	/**
	 * The parent is stored before init() so that page methods reading it, such as checkPage and
	 * the getOrig accessors, find it set if init reaches them.
	 */
	public AdapterDialogIdentificationPage(AdapterDialog aParent)
	{
		super(aParent);

		parent = aParent;
		init();
	}

	/**
	 * Adds class name and signature to the superclass's shared label and field columns. It then
	 * stacks the two titled grid panels in a BorderLayout panel, the first at center and the
	 * second at south, and places that panel at the center of the main panel. Each label takes its
	 * text and mnemonic from the same string pool index, and setLabelFor makes the mnemonic move
	 * focus to the matching field.
	 */
	public void makeMainPanel(JPanel p)
	{
		super.makeMainPanel(p);

		JLabel classnameLabel;
		JLabel signatureLabel;
		JLabel commandLabel;
		JLabel serverLabel;
		JLabel queueManagerSuffixLabel;
		JLabel inputQueueNameLabel;
		JLabel libnameLabel;
		JLabel otherLabel;

		classnameTF = new SmartField(4096, 512);
		classnameTF.addKeyListener(this);
		classnameTF.setRequired(true);
		classnameLabel = new JLabel(DSYStringPool.get(39));
		classnameLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(39));
		classnameLabel.setLabelFor(classnameTF);
		getMainPanelLabels().add(classnameLabel);
		getMainPanelFields().add(classnameTF);

		signatureTF = new SmartField(4096, 18);
		signatureTF.addKeyListener(this);
		signatureTF.setRequired(true);
		signatureLabel = new JLabel(DSYStringPool.get(322));
		signatureLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(322));
		signatureLabel.setLabelFor(signatureTF);
		getMainPanelLabels().add(signatureLabel);
		getMainPanelFields().add(signatureTF);

		// The communication group is a 4-by-2 grid with 5-pixel gaps, holding one label and field
		// pair per row for command, server, queue manager suffix and input queue name.
		JPanel p1 = getPanel();
		p1.setBorder(new TitledBorder(new EtchedBorder(), DSYStringPool.get(54)));
		p1.setLayout(new GridLayout(4, 2, 5, 5));

		commandTF = new SmartField(4096, 255);
		commandTF.addKeyListener(this);
		commandTF.setRequired(true);
		commandTF.setText(DEFAULT_COMMAND);
		commandLabel = new JLabel(DSYStringPool.get(55));
		commandLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(55));
		commandLabel.setLabelFor(commandTF);
		p1.add(commandLabel);
		p1.add(commandTF);

		serverTF = new SmartField(4096, 255);
		serverTF.addKeyListener(this);
		serverTF.setRequired(true);
		serverLabel = new JLabel(DSYStringPool.get(316));
		serverLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(316));
		serverLabel.setLabelFor(serverTF);
		p1.add(serverLabel);
		p1.add(serverTF);

		// Queue manager suffix and input queue name are not marked required, and isPageValid does
		// not check them.
		queueManagerSuffixTF = new SmartField(4096, 255);
		queueManagerSuffixTF.addKeyListener(this);
		queueManagerSuffixLabel = new JLabel(DSYStringPool.get(293));
		queueManagerSuffixLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(293));
		queueManagerSuffixLabel.setLabelFor(queueManagerSuffixTF);
		p1.add(queueManagerSuffixLabel);
		p1.add(queueManagerSuffixTF);

		inputQueueNameTF = new SmartField(4096, 255);
		inputQueueNameTF.addKeyListener(this);
		inputQueueNameLabel = new JLabel(DSYStringPool.get(220));
		inputQueueNameLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(220));
		inputQueueNameLabel.setLabelFor(inputQueueNameTF);
		p1.add(inputQueueNameLabel);
		p1.add(inputQueueNameTF);

		// The file group is a 2-by-2 grid: library name, which is required, then the optional
		// other field.
		JPanel p2 = getPanel();
		p2.setBorder(new TitledBorder(new EtchedBorder(), DSYStringPool.get(189)));
		p2.setLayout(new GridLayout(2, 2, 5, 5));

		libnameTF = new SmartField(4096, 255);
		libnameTF.addKeyListener(this);
		libnameTF.setRequired(true);
		libnameLabel = new JLabel(DSYStringPool.get(235));
		libnameLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(235));
		libnameLabel.setLabelFor(libnameTF);
		p2.add(libnameLabel);
		p2.add(libnameTF);

		otherTF = new SmartField(4096, 512);
		otherTF.addKeyListener(this);
		otherTF.setRequired(false);
		otherLabel = new JLabel(DSYStringPool.get(280));
		otherLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(280));
		otherLabel.setLabelFor(otherTF);
		p2.add(otherLabel);
		p2.add(otherTF);

		JPanel p3 = getPanel();
		p3.setLayout(new BorderLayout());
		p3.add(BorderLayout.CENTER, p1);
		p3.add(BorderLayout.SOUTH, p2);

		getMainPanel().add(BorderLayout.CENTER, p3);
	}

	/**
	 * Returns true only when the superclass fields and class name, signature, command, server,
	 * library name and other are all empty strings. The queue manager suffix and input queue name
	 * are not consulted, so text in only those still counts as empty.
	 */
	public boolean isEmpty()
	{
		if
		(
			super.isEmpty() &&
			getClassname().equals("") &&
			getSignature().equals("") &&
			getCommand().equals("") &&
			getServer().equals("") &&
			getLibname().equals("") &&
			getOther().equals("")
		)
			return true;

		return false;
	}

	/**
	 * Puts DEFAULT_COMMAND back instead of clearing the command, and lets the superclass reset its
	 * own fields after these.
	 */
	public void resetFields()
	{
		classnameTF.setText("");
		signatureTF.setText("");
		commandTF.setText(DEFAULT_COMMAND);
		serverTF.setText("");
		queueManagerSuffixTF.setText("");
		inputQueueNameTF.setText("");
		libnameTF.setText("");
		otherTF.setText("");

		super.resetFields();
	}

	/**
	 * Runs the superclass refresh first, then loads each field from the adapter through
	 * DSYUtilities.notNull. checkPage runs last so the dialog revalidates against the freshly
	 * loaded values.
	 */
	public void refreshFields()
	{
		super.refreshFields();

		classnameTF.setText(DSYUtilities.notNull(getOrigClassname()));
		signatureTF.setText(DSYUtilities.notNull(getOrigSignature()));
		commandTF.setText(DSYUtilities.notNull(getOrigCommand()));
		serverTF.setText(DSYUtilities.notNull(getOrigServer()));
		queueManagerSuffixTF.setText(DSYUtilities.notNull(getOrigQueueManagerSuffix()));
		inputQueueNameTF.setText(DSYUtilities.notNull(getOrigInputQueueName()));
		libnameTF.setText(DSYUtilities.notNull(getOrigLibname()));
		otherTF.setText(DSYUtilities.notNull(getOrigOther()));

		checkPage();
	}

	/**
	 * Needs the superclass checks, non-empty class name, signature, command, server and library
	 * name, and a name with no hyphen. For example, the name "sync-a" makes the page invalid even
	 * with every field filled; the queue fields and other may stay empty.
	 */
	public boolean isPageValid()
	{
		return
		(
			super.isPageValid() &&
			!getClassname().equals("") &&
			!getSignature().equals("") &&
			!getCommand().equals("") &&
			!getServer().equals("") &&
			!getLibname().equals("") &&
			getName().indexOf("-") < 0
		);
	}
	/**
	 * Each method compares the current field text with the adapter's value using String.equals.
	 * When the adapter value is null, equals returns false, so the field counts as changed even
	 * while it holds an empty string.
	 */
	public boolean isClassnameChanged()		{ return !getClassname().equals(getOrigClassname());  	}
	public boolean isSignatureChanged()		{ return !getSignature().equals(getOrigSignature());  	}
	public boolean isCommandChanged() 		{ return !getCommand().equals(getOrigCommand());      	}
	public boolean isServerChanged()		{ return !getServer().equals(getOrigServer());        	}
	public boolean isQueueManagerSuffixChanged()	{ return !getQueueManagerSuffix().equals(getOrigQueueManagerSuffix());        }
	public boolean isInputQueueNameChanged() { return !getInputQueueName().equals(getOrigInputQueueName());  }
	public boolean isLibnameChanged()		{ return !getLibname().equals(getOrigLibname());          	}
	public boolean isOtherChanged()			{ return !getOther().equals(getOrigOther());    }

	/**
	 * Combines the superclass check with class name, signature and the two attribute groups, which
	 * are also public so they can be queried on their own.
	 */
	public boolean isChanged()
	{
		return
		(
			 super.isChanged() ||
			 isClassnameChanged() ||
			 isSignatureChanged() ||
             isComm_attributesChanged() ||
			 isFile_attributesChanged()
		);
	}

	/**
	 * Communication group: true if any of command, server, queue manager suffix or input queue
	 * name differs from the adapter.
	 */
	public boolean isComm_attributesChanged()
	{
		return (isCommandChanged() || isServerChanged() || isQueueManagerSuffixChanged() || isInputQueueNameChanged());
	}

	public boolean isFile_attributesChanged()
	{
		return (isLibnameChanged() || isOtherChanged());
	}

	/**
	 * A keystroke in any field ends here, so the parent revalidates every page of the dialog and
	 * not just this one.
	 */
	public void checkPage()
	{
		parent.checkAllPages();
	}

	public String getClassname()		{ return classnameTF.getText();	}
	public String getSignature()		{ return signatureTF.getText(); }
	public String getCommand()			{ return commandTF.getText();		}
	public String getServer()			{ return serverTF.getText();   	}
	public String getQueueManagerSuffix()	{ return queueManagerSuffixTF.getText(); }
	public String getInputQueueName() { return inputQueueNameTF.getText(); }
	public String getLibname()	{ return libnameTF.getText();    }
	public String getOther()	{ return otherTF.getText();   }

	public boolean isEdit() 			{ return parent.isEdit();                }
	public int getMainPanelRowCount()	{ return 4;}

	/**
	 * Each accessor goes through parent.getAdapter() on every call without caching, so comparisons
	 * and refreshes reflect whatever adapter the dialog holds at that moment.
	 */
	public String getOrigName()					{ return parent.getAdapter().getName();							  }
	public String getOrigDescription()			{ return parent.getAdapter().getDescription();		  }
	public String getOrigClassname()			{ return parent.getAdapter().getClassname();	   					}
	public String getOrigSignature()			{ return parent.getAdapter().getSignature();	     	  			 	}
	public String getOrigCommand()				{ return parent.getAdapter().getCommand();	      		}
	public String getOrigServer()				{ return parent.getAdapter().getServer();      	}
	public String getOrigQueueManagerSuffix()	{ return parent.getAdapter().getQueueManagerSuffix(); }
	public String getOrigInputQueueName()  { return parent.getAdapter().getInputQueueName(); }
	public String getOrigLibname()				{ return parent.getAdapter().getLibname();       }
	public String getOrigOther()				{ return parent.getAdapter().getOther();   }

	public int getMaxNameLength()			{ return 18;      	 }
	public boolean getNameRequired()		{ return true;      	 }
	public int getMaxDescriptionLength()	{ return 128; }
	public boolean getDescriptionRequired()	{ return false;}
}
