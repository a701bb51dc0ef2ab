/*
 * Provides the row-filter page of the subscription advanced dialog, where the user enters WHERE
 * clauses. When the parent dialog reports isSTD, the page shows two text areas, one for the local
 * clause and one for the client-side clause; otherwise only the local one. The example button
 * opens help topic redw11, and initialize fills both areas from the parent's subscription member.
 * Callers read the edits back through getWhereClause and getClientWhereClause.
 */
package repl;

import com.ibm.db2.tools.common.CommonPanel;
import com.ibm.db2.tools.common.uamanager.HelpManager;
import com.ibm.mobileservices.admin.DSYStringPool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import navigator.NavTrace;

public class DPSubAdvRows extends CommonPanel
{

    /**
     * Supplies the isSTD mode and the subscription member; the constructor's layout already reads
     * isSTD from it, so it must not be null.
     */
    private DPSubAdvancedDialog iParent;

    private JLabel             iRowInstructionLabel;
    private JLabel             iWhereLabel;
    private JTextArea          iWhereClause;
    private JButton            iWhereExamp;
    private JTextArea		   clientWhereClause;

  private static final String copyright =
  "Licensed Materials -- Property of Sample Vendor\n" +
  "(c) Copyright Sample Vendor Ltd, 2000-2003.\n" +
  "All Rights Reserved.\n" +
  "US Government Users Restricted Rights -\n" +
  "Use, duplication or disclosure restricted by\n" +
  "GSA ADP Schedule Contract with Sample Vendor.";

  public void finalize ()
  {
      iParent                   = null ;
      iRowInstructionLabel      = null ;
      iWhereLabel               = null ;
      iWhereClause              = null ;
      iWhereExamp               = null ;
	  clientWhereClause		    = null ;

    try
    {
      super.finalize();
    }
    catch( Throwable e )
    {
    }
  } // finalize

  /**
   * Constructor for DPSubAdvRows.
   * @param parent
   */
  DPSubAdvRows(DPSubAdvancedDialog parent)
  {
    super("redw10",null);

    /* The parent dialog */
    iParent=parent;

    // The layout reads iParent, so the field is assigned before this call.
    layoutRows();


  } // constructor

//-----------------------------------------------------------------------
public String getWhereClause()
//-----------------------------------------------------------------------
{
	return iWhereClause.getText();
}

//-----------------------------------------------------------------------
public String getClientWhereClause()
//-----------------------------------------------------------------------
{
	// In non-STD mode this area is created but never shown or filled, so it returns an empty
	// string.
	return clientWhereClause.getText();
}

//-----------------------------------------------------------------------------
  private void layoutRows()//-->--
//-----------------------------------------------------------------------------
  {
    JPanel wherePanel;

	// The instruction text comes from a different string pool depending on the mode.
	if (iParent.isSTD()){
		iRowInstructionLabel = new JLabel( DSYStringPool.get(129) );
	}
	else {
		iRowInstructionLabel = new JLabel( ReplStringPool.get(90) );
	}

	iWhereLabel      		= new JLabel   ( ReplStringPool.get(96));
	iWhereClause     		= new JTextArea( "", 6, 6 );
	iWhereExamp	        	= new JButton  ( ReplStringPool.get(109) );
	clientWhereClause 		= new JTextArea( "", 6, 6 );

    setLayout(new BorderLayout());
    setBorder(new javax.swing.border.EmptyBorder(5,5,5,5));

    // The where panel is added to the page before its contents are built; makeWherePanel fills it
    // in afterwards.
    wherePanel    = getPanel();

    add("North", iRowInstructionLabel);
    add("Center", wherePanel);

	makeWherePanel(wherePanel);

    // This panel handles the button itself; actionPerformed below checks for it as the event
    // source.
    iWhereExamp.addActionListener(this);

  } // layoutRows

//-----------------------------------------------------------------------------
  private Container makeWherePanel(Container c)//-->--
//-----------------------------------------------------------------------------
  {
    c.setLayout(new BorderLayout());

	if (iParent.isSTD()) {
		c.add( "North", new JLabel(" "));
		JPanel wp = this.getPanel();
		// Two rows of equal height: the local clause above the client-side clause, each with its
		// own label and scroll pane.
		wp.setLayout(new GridLayout(2,1,7,7));
		
		// local where clause
		JPanel wp1 = this.getPanel();
		wp1.setLayout(new BorderLayout());
		wp1.add("North",new JLabel(DSYStringPool.get(130)));
		wp1.add("Center",new JScrollPane(iWhereClause));
		wp.add(wp1);
		
		// client side where clause
		JPanel wp2 = this.getPanel();
		wp2.setLayout(new BorderLayout());
		wp2.add("North",new JLabel(DSYStringPool.get(131)));
		wp2.add("Center",new JScrollPane(clientWhereClause));
		wp.add(wp2);

		c.add( "Center", wp);
	} 
	else {
    	c.add("North", iWhereLabel);
    	c.add("Center", new JScrollPane(iWhereClause));
	}

    JPanel examplePanel = this.getPanel();
	c.add("South", examplePanel);
	makeExamplePanel(examplePanel);

    return c;
  } // makeWherePanel

//-----------------------------------------------------------------------------
  private Container makeExamplePanel(Container c)//-->--
//-----------------------------------------------------------------------------
  {
    c.setLayout(new BorderLayout());
    // The top border is only set when the container is a CommonPanel, since setBorder is called
    // through that type.
    if (c instanceof CommonPanel) {
      ((CommonPanel)c).setBorder(new javax.swing.border.EmptyBorder(5,0,0,0));
    }
	c.add("West",iWhereExamp);
	return c;
  } // makeExamplePanel


//-----------------------------------------------------------------------------
  public void actionPerformed (ActionEvent e)//-->--
//-----------------------------------------------------------------------------
  {
    NavTrace navTrace = new NavTrace(this,"actionPerformed");

  	// Only the example button opens help; every event, this one included, is still passed to
  	// CommonPanel afterwards.
  	if (e.getSource()==iWhereExamp) {
  	  	HelpManager.showHelp ("redw11","");
  	}

	super.actionPerformed ( e );

    navTrace.x( e.getSource().toString() );

  } // actionPerformed

//-----------------------------------------------------------------------

    void initialize()
    {
    	// The local clause is always loaded from the member definition; the client-side clause is
    	// loaded only in STD mode.
    	iWhereClause.setText   (iParent.getSubMember().getMemberDef().getWhereClause() );

    	if (iParent.isSTD()) {
    		String where_clause = iParent.getSubMember().getSubscriptionRDbSubTable().getWhere_clause();

    		// A missing client-side clause is shown as an empty area.
    		if (where_clause == null) {
    			where_clause = "";
    		}
    		
    		clientWhereClause.setText (where_clause);
    	}
    }
}
