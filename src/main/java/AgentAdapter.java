/*
 * Shows a modal dialog for entering a user name, a password typed twice, and extra option text,
 * and stores them as one semicolon-separated string through the inherited getOther and setOther.
 * showCustomizer builds the dialog and calls populateData, which splits the stored string and
 * decrypts the saved password into the fields. On OK, the handler appends
 * "username=...;password=...;" to the option text, with the password passed through encrypt.
 * encrypt and decrypt cut text into 8- or 12-character pieces and give each to CmnEncrypt.
 * CmnEncrypt packs a piece into two ints, runs the 16-round routine des with the fixed key field,
 * and unpacks the result into outStr. The cipher shares the fields bit, kns, icd and outStr across
 * calls.
 */
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.adapter.AdapterCustomizer;
import com.ibm.mobileservices.admin.adapter.AdapterCustomizerInterface;
import com.ibm.mobileservices.adapter.agent.*;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import navigator.NavStringPool;

/**
 * Registers itself as the KeyListener of all four text fields, so any key pressed in them enables
 * the OK button.
 */
public class AgentAdapter extends AdapterCustomizer implements AdapterCustomizerInterface,KeyListener  {

  /**
   * Marks where the credentials start in the stored string, and prefixes them when saving.
   * populateData finds the name's start through the "=" inside this marker.
   */
  private static String USER = "username=";
  private static String PWD = "password="; 
  private static String SEP_EQUAL = "=";
  private static String SEP_SEMICOLON = ";";

  /**
   * Scratch values shared by populateData and the OK handler: strPart1 holds the text before
   * "username=", strPart2 the credentials from that point on.
   */
  String strOther = new String();
  String strPart1 = new String();
  String strPart2 = new String();

  JDialog dialog; 

  JLabel lbTitle;
  JLabel lbName;
  JLabel lbPassword;
  JLabel lbVerify;
  JLabel lbOther;

  JTextField tfName; 
  JPasswordField tfPassword; 
  JPasswordField tfVerify;
  JTextField tfOther;

  JButton btOK;
  JButton btCancel;

  public AgentAdapter(){
    super();
  }

  public void showCustomizer(){
    // The dialog is modal and owned by a new hidden JFrame, so setVisible(true) at the end blocks
    // until one of the buttons disposes that owner frame.
    dialog = new JDialog(new JFrame(), DSYStringPool.get(332),true);
    lbName = new JLabel(DSYStringPool.get(426), SwingConstants.LEFT);
    lbPassword = new JLabel(DSYStringPool.get(283), SwingConstants.LEFT);
    lbVerify = new JLabel(DSYStringPool.get(430), SwingConstants.LEFT);
    lbOther =  new JLabel(DSYStringPool.get(279), SwingConstants.LEFT);

    tfName       = new JTextField(16);
    tfPassword   = new JPasswordField(16);
    tfPassword.setEchoChar('*');
    tfVerify     = new JPasswordField(16);
    tfVerify.setEchoChar('*');
    tfOther      = new JTextField(32);

    btOK     = new JButton(NavStringPool.get(366));
    // OK starts disabled and is only enabled by keyPressed, so the user must press a key in a
    // field before saving; a password mismatch disables it again.
    btOK.setEnabled(false);
    btCancel = new JButton(NavStringPool.get( 69));

    JPanel fieldPanel = new JPanel();
    fieldPanel.setLayout(new GridBagLayout()); 

    /*********************************/
    /***** Row 1 Name          *******/
    /*********************************/
    AgentUtil.constrain(fieldPanel, lbName, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 10, 10, 10, 10,0,0);
    AgentUtil.constrain(fieldPanel, tfName, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 10, 10, 10,200,0,0);

    /*********************************/
    /***** Row 2 Password      *******/
    /*********************************/
    AgentUtil.constrain(fieldPanel, lbPassword, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 10, 10, 10, 10,0,0);
    AgentUtil.constrain(fieldPanel, tfPassword, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 10, 10, 10,200,0,0);

    /*********************************/
    /***** Row 3 Verify        *******/
    /*********************************/
    AgentUtil.constrain(fieldPanel, lbVerify, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 10, 10, 10, 10,0,0);
    AgentUtil.constrain(fieldPanel, tfVerify, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 10, 10, 10,200,0,0);

    /*********************************/
    /***** Row 4 Other         *******/
    /*********************************/
    AgentUtil.constrain(fieldPanel, lbOther, 0, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 10, 10, 10, 10,0,0);
    AgentUtil.constrain(fieldPanel, tfOther, 1, 3, 5, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 10, 10, 10, 10,0,0);

    dialog.getContentPane().add(fieldPanel,BorderLayout.CENTER);

    Panel butPanel = new Panel();
    // One row with any number of columns gives both buttons equal width, and the right-aligned
    // FlowLayout keeps that pair at its natural size.
    butPanel.setLayout(new GridLayout(1,0,10,20));
    butPanel.add(btOK);
    butPanel.add(btCancel);

    Panel flowPanel = new Panel();
    flowPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    flowPanel.add(butPanel);

    dialog.getContentPane().add(flowPanel,BorderLayout.SOUTH);

    tfName.addKeyListener(this);
    tfPassword.addKeyListener(this);
    tfVerify.addKeyListener(this);
    tfOther.addKeyListener(this);

    btCancel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
        dialog.getOwner().dispose(); // with the dialog it owns
      } 
    });

    btOK.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
        String strPWD = new String(tfPassword.getPassword());
        String strVerify = new String(tfVerify.getPassword());
        // Empty passwords also match: encrypt("") returns "", so the stored credentials end
        // "password=;" and populateData later reads back an empty password.
        if(strPWD.equals(strVerify) ){
          // For name "bob" and encrypted text E this yields "username=bob;password=E;". The
          // credentials always go last, which is what populateData's parsing expects.
          String strTemp = USER + tfName.getText() + ";" + PWD  + encrypt(strPWD) + ";";

          strPart1 = tfOther.getText();
          // For "a=1" this gives "a=1;username=...", and for "a=1;" no second ";" is added. An
          // empty field does not end with ";", so the result becomes ";username=...", and the next
          // load shows ";" as the option text.
          if(strPart1.endsWith(SEP_SEMICOLON) )
            strOther = strPart1+strTemp;
          else
            strOther = strPart1+";"+strTemp;

          // The value is only stored here; customizerSave does no work of its own.
          setOther(strOther);
          dialog.getOwner().dispose(); // with the dialog it owns
        }else{
          // On mismatch the dialog stays open and the password text is selected so the user can
          // retype it.
          btOK.setEnabled(false);
          tfPassword.selectAll();
          tfPassword.requestFocus();
        }
      } 
    });

    // Must run after the fields above exist, because it writes the loaded name, password and
    // option text into them.
    populateData();
      
    dialog.pack();    

    dialog.setVisible(true);
  }

  /**
   * Returns true without doing anything; the data was already handed to setOther by the OK
   * handler.
   */
  public boolean customizerSave(){
    
    return true;

  }
  public AdapterCustomizer getCustomizerInstance(){

    return this;

  }

  /**
   * Trace for "a=1;username=bob;password=XYZ;": nIndex is 4, strPart1 is "a=1;", and in strPart2
   * nOne is 8 and nTwo is 12, so the name is substring(9,12), "bob". The next "=" after nTwo is at
   * 21, so the password is substring(22,25), "XYZ", dropping the final ";".
   */
  private void populateData(){
    int nIndex,nOne,nTwo;
    String strName,strPassword,strDecrypted;
    
    strOther = getOther();    
    nIndex = strOther.indexOf(USER, 0);
    if(nIndex == -1){
      strPart1 = strOther;
    }else{
      strPart1 = strOther.substring(0, nIndex);
      strPart2 = strOther.substring(nIndex);

      nOne = strPart2.indexOf(SEP_EQUAL, 0);
      nTwo = strPart2.indexOf(SEP_SEMICOLON + PWD, 0);
      // strPart2 has the form "username=<name>;password=<encrypted>;"
      strName = strPart2.substring(nOne+1, nTwo);
      nOne = strPart2.indexOf(SEP_EQUAL, nTwo);
      strPassword = strPart2.substring(nOne+1,strPart2.length()-1);
      tfName.setText(strName);
      strDecrypted = decrypt(strPassword);
      tfPassword.setText(strDecrypted);
      tfVerify.setText(strDecrypted);
    }

    // Only the text before the credentials goes back into the option field, so saving again
    // replaces the credentials rather than appending a second copy.
    tfOther.setText(strPart1);

  }
  /**
   *  KeyListener methods
   */
  public void keyPressed(KeyEvent e) { btOK.setEnabled(true); }
  public void keyReleased(KeyEvent e) { }
  public void keyTyped(KeyEvent e) { }

  /**
   * Fixed key given to des by CmnEncrypt on every call; ks derives the round subkeys from it.
   */
  private DSYENimmenseFed key = new DSYENimmenseFed(1919512924,
      363);

  /**
   * bit[n] equals 1 << (n-1) for n from 1 to 32, filled once by des; bit[32] is the sign bit and
   * index 0 is unused.
   */
  private int[] bit = new int[33];
  /**
   * Seventeen subkey slots with index 0 unused; des reallocates them and ks fills slots 1 to 16 on
   * each call.
   */
  private DSYENgreatFed[] kns;
  private int initflag = 1;
  /**
   * Key state that ks carries from one round to the next. Only n == 1 reloads it from the key, so
   * ks must be called with n = 1, 2, ... 16 in order, as des does.
   */
  private DSYENimmenseFed icd = new DSYENimmenseFed();
  /**
   * Holds the result written by intToStrE or intToStrD; CmnEncrypt returns it, so concurrent calls
   * on one instance rely on the synchronized methods not to overwrite it mid-call.
   */
  private String outStr=new String();
  
  /**
   * Each 8-character piece becomes 12 characters. A 10-character password gives one full piece
   * plus a 2-character remainder (null-padded in strToIntE), so 24 characters. An 8-character
   * password gives 12, and an empty one gives "".
   */
  private synchronized String encrypt(String in){
		
		String strInput = in;
		StringBuffer sbEncrypted=new StringBuffer();
		String strEncrypted;
		
		int nInLength = strInput.length();
		int nLoop = nInLength/8;
		int i;
		String strTemp;
		for (i=0; i< nLoop; i++){
			strTemp=strInput.substring(8*i,8*(i+1));
			sbEncrypted.append(this.CmnEncrypt(strTemp,true));
		}
		// After the loop i equals nLoop, so this takes the leftover characters; an empty leftover
		// is skipped.
		strTemp=strInput.substring(8*i,nInLength);
		if (strTemp.length()>0)
			sbEncrypted.append(this.CmnEncrypt(strTemp,true));
		strEncrypted = sbEncrypted.toString();
		return strEncrypted;
    }
    
	/**
	 * Reverses encrypt by reading 12-character blocks, each turning back into at most 8 characters
	 * once intToStrD trims the null padding.
	 */
	private synchronized String decrypt(String in){
		String strInput = in;
		StringBuffer sbDecrypted=new StringBuffer();
		String strDecrypted;
		
		int nInLength = strInput.length();
		int nLoop = nInLength/12;
		int i;
		String strTemp;
		for (i=0; i< nLoop; i++){
			strTemp=strInput.substring(12*i,12*(i+1));
			sbDecrypted.append(this.CmnEncrypt(strTemp,false));
		}
		strTemp=strInput.substring(12*i,nInLength);
		if (strTemp.length()>0)
			sbDecrypted.append(this.CmnEncrypt(strTemp,false));			    	
		
		strDecrypted = sbDecrypted.toString();
		return strDecrypted;
	}

	/**
	 * A fresh iNewkey of 1 makes des rebuild the subkeys on each call, and iIws of 0 makes round i
	 * use kns[i].
	 */
	private synchronized String CmnEncrypt(String instr,boolean bEncrypt){

		DSYENimmenseFed datain=new DSYENimmenseFed();
		DSYENimmenseFed dataout=new DSYENimmenseFed();
		DSYENbyteblockFed Encin = new DSYENbyteblockFed();
		DSYENbyteblockFed Encout=new DSYENbyteblockFed();
		String rc=null;
		DSYENintclassFed iNewkey=new DSYENintclassFed(1);
		int iIws=0;
	
		// For non-null input strings only
		if( instr != null)  {
	
			// Convert input string to two ints
			if ( bEncrypt )
				strToIntE( Encin.BSTR, Encin.RL, instr, 8 );
	  		else
				strToIntD( Encin.BSTR, Encin.RL, instr, 8 );
			// The first four characters become the l half and the next four the r half.
			datain.l=Encin.RL[0];
			datain.r=Encin.RL[1];
	
			this.des(datain,this.key,iNewkey,iIws,dataout);
			Encout.RL[0]=dataout.l;
			Encout.RL[1]=dataout.r;
	
			// Convert result back to a string
			if ( bEncrypt )
				intToStrE(Encout.BSTR,Encout.RL,8);
			else
				intToStrD(Encout.BSTR,Encout.RL,8);
	  }
	  return(this.outStr);
	}
	/**
	 * Runs an initial bit permutation through ip, 16 rounds through cyfun and the subkeys, a swap
	 * of halves, and a final permutation through ipm. Bit positions 1 to 32 refer to the r half
	 * and 33 to 64 to the l half, as getbit reads them.
	 */
	private void des(DSYENimmenseFed inp,DSYENimmenseFed key,DSYENintclassFed newkey,int isw,DSYENimmenseFed out){

	//   Des encrypt/decrypt function.  inp & out are INT4 arr.
	DSYENlongclassFed ic=new DSYENlongclassFed();
	int i,k,j;
	DSYENimmenseFed itmp=new DSYENimmenseFed();
	this.kns=new DSYENgreatFed[17];
	for(i=0;i<17;i++) this.kns[i]=new DSYENgreatFed();
	// The bit table is built only on the first call for this instance.
	if(this.initflag == 1) {
		this.initflag=0;
		this.bit[1]=1;
		for(j=2;j<=32;j++)
			this.bit[j]=(this.bit[j-1] << 1);
	}

	// Builds the 16 subkeys in order and clears the flag; a new flag object per CmnEncrypt call
	// means this runs every time.
	if(newkey.i == 1) {
		newkey.i=0;
		for(i=1;i<=16;i++) this.ks(key,i,this.kns[i]);
	}
	itmp.l = 0;
	itmp.r = 0;

	//  first step (initial permutation).

	j = 32;
	k = 64;
	// j counts down while each step shifts left, so ip[32] ends in the top bit and ip[1] in bit 1:
	// output bit n takes input bit ip[n].
	while(j >=1) {
		itmp.r=(itmp.r << 1)|this.getbit(inp,this.ip[j],32);
		itmp.l=(itmp.l << 1)|this.getbit(inp,this.ip[k],32);
		j--;
		k--;
	}


	// encrypt & mangle input

	for (i = 1; i <= 16; i++) {
		int ii=(isw ==1)?16:i;
		// One round: the new left half is cyfun(L, K) XOR the old right half, and the old left
		// half becomes the right half.
		this.cyfun(itmp.l,this.kns[ii],ic);
		ic.l^=itmp.r;
		itmp.r=itmp.l;
		itmp.l=ic.l;
	}

	// swap l <-> r

	ic.l = itmp.r;
	itmp.r = itmp.l;
	itmp.l = ic.l;

	// inverse permutation (final)

	out.l = 0;
	out.r = 0;
	j = 32;
	k = 64;

	// Same bit order as the initial permutation: output bit n takes bit ipm[n] of the swapped
	// halves.
	while(j >=1 ) {
		out.r=(out.r <<1)|this.getbit(itmp,this.ipm[j],32);
		out.l=(out.l <<1)|this.getbit(itmp,this.ipm[k],32);
		j--;
		k--;
	}

	return;
}
/**
 * Positions up to nbits read r, and higher ones read l at bitno - nbits. With nbits 32, getbit(x,
 * 40, 32) tests 1 << 7 of x.l; ks passes 28 for its 56-bit key state.
 */
private int getbit(DSYENimmenseFed source,int bitno,int nbits){
	if(bitno <= nbits)
		return((this.bit[bitno]&source.r)!=0?1:0);
	else
		return((this.bit[bitno-nbits]&source.l)!=0?1:0);
}
/**
 * With n == 1 it loads 28 key bits into icd.r and 28 into icd.l through ipci. Each round then
 * shifts the state and picks 48 bits through ipc2 into the three 16-bit parts of kn.
 */
private synchronized void ks(DSYENimmenseFed key,int n,DSYENgreatFed kn){

	int i, j, k, it;

	// new set of keys, 64-bit key into 16-bit subkeys for fn.
	if (n == 1) {
		this.icd.l = 0;
		this.icd.r = 0;
		j = 28;
		k = 56;
		while (j >=1 ) {
			this.icd.r=(this.icd.r <<1)|this.getbit(key,this.ipci[j],32);
			this.icd.l=(this.icd.l <<1)|this.getbit(key,this.ipci[k],32);
			j--;
			k--;
		}
	}

	// Rounds 1, 2, 9 and 16 take one step and the other twelve take two, so the 16 rounds total 4
	// + 24 = 28 steps.
	it = (n == 1 || n == 2 || n == 9 || n == 16) ? 1 : 2;

	for (i = 1; i <= it; i++) {
		this.icd.r = ((this.icd.r | (this.icd.r & 1) <<28) >> 1);
		this.icd.r = ((this.icd.l | (this.icd.l & 1) <<28) >> 1);
	}

	kn.l = 0;
	kn.c = 0;
	kn.r = 0;
	j=16;
	k=32;
	int l=48;
	while (j >=1) {
		// Sixteen bits per part fit a short, and the cast keeps the low 16 bits of each shifted
		// value.
		kn.r=(short)((kn.r <<1)|(short)getbit(this.icd,this.ipc2[j],28));
		kn.c=(short)((kn.c <<1)|(short)getbit(this.icd,this.ipc2[k],28));
		kn.l=(short)((kn.l <<1)|(short)getbit(this.icd,this.ipc2[l],28));
		j--;
		k--;
		l--;
	}

	return;
}

/**
 * Spreads the 32-bit ir over 48 bits in three shorts using iet, XORs in the subkey, and cuts the
 * result into eight 6-bit groups. Each group is looked up in is and ibin, and the 4-bit results
 * are packed into 32 bits and permuted through ipp into iout.l.
 */
private void cyfun(int ir,DSYENgreatFed k,DSYENlongclassFed iout){

  // Given values for R & K, this function will expand R, XOR
  // the result with K, then compress this down to 32-bits and
  // permutate it in preparation for the final XOR back into L.

	DSYENgreatFed ie=new DSYENgreatFed();

  //DES expander function

	int ietmp1,ietmp2;
	int[] iec=new int[9];
	int irow,icol,itmp;

	ie.l = 0;
	ie.c = 0;
	ie.r = 0;
	int j,m,n;
	j=16;
	m=32;
	n=48;

	while (j >= 1) {
		// Entries of iet run from 1 to 32 and some repeat, so a bit of ir can appear in more than
		// one of the 48 output positions.
		int x=(this.bit[this.iet[j]] & ir) != 0 ? 1 : 0;
		int y=(this.bit[this.iet[m]] & ir) != 0 ? 1 : 0;
		int z=(this.bit[this.iet[n]] & ir) != 0 ? 1 : 0;
		ie.r=(short)((ie.r <<1)|x);
		ie.c=(short)((ie.c <<1)|y);
		ie.l=(short)((ie.l <<1)|z);
		j--;
		m--;
		n--;
	}

	// XOR with key
	ie.r = (short)(ie.r ^ k.r);
	ie.c = (short)(ie.c ^ k.c);
	ie.l = (short)(ie.l ^ k.l);

	// Split the result into 6-bit values
	ietmp1=(ie.c << 16) + ie.r;
	// The loop then takes iec[1..4] from ietmp1 in 6-bit steps and iec[5..8] from ietmp2 in 8-bit
	// steps, each masked to 6 bits.
	ietmp2=(ie.l << 8) + (ie.c >> 8);
	j=1;
	m=5;
	while (j <= 4){
		iec[j]=ietmp1&63;
		iec[m]=ietmp2&63;
		ietmp1=ietmp1>>6;
		ietmp2=ietmp2>>8;
		j++;
		m++;
	}
	// insert S boxes
	itmp=0;
	for (int jj=8;jj>=1;jj--) {
		j=iec[jj];
		// The row comes from the group's outer bits (1 gives 2, 32 gives 1) and the column from
		// its middle four in reversed order. For j = 6, irow is 0 and icol is 8 + 4 = 12.
		irow=((j &1) << 1)+((j & 32) >> 5);
		icol=((j & 2) << 2)+(j & 4) + ((j & 8) >> 2)+((j & 16) >> 4);
		int iss=this.is[icol][irow][jj];
		// jj runs from 8 down to 1, so the result for iec[8] ends in the top nibble of itmp.
		itmp=(itmp << 4)|this.ibin[iss];
	}

	// permutate itmp
	iout.l = 0;
	// Output bit n of iout.l takes bit ipp[n] of itmp.
	for (j=32;j>=1;j--)
		iout.l=(iout.l <<1)|((this.bit[this.ipp[j]]&itmp)!=0?1:0);

	return;
}
	/**
	 * Truncates to 8 characters, pads with '\000' up to 8, and packs each group of 4 bytes low
	 * byte first. If the input is longer than 8, strlen stays above 8, so the padding loop runs
	 * zero times.
	 */
	private void strToIntE(char[] BSTR,int[] RL,String instr,int len){

  int n0,n1,n2,n3;
  char[] b=new char[8];
  String str[]=new String[2];
  byte[] b0=new byte[4],b1=new byte[4];

  //Convert string to int values using the first byte as low order
  //(ie. "ABCD" => 0xDDCCBBAA)
  str[0]="";
  str[1]="";

  int strlen=instr.length();
  if(strlen > 8) instr=instr.substring(0,8);

/********************************************************************
*  Pad trailing null bytes up to 8 characters
********************************************************************/
  if(strlen != 8)
  {
     String buff=new String();

    buff="";
    int buffer=8-strlen;
    for(int i=0;i<buffer;i++){
      buff=buff+'\000';
    }
    instr += buff;
    strlen=instr.length();
  }

  // After padding the length is 8, so this branch fills RL whenever len is 8.
  if(instr.length() <= len) {
    b=instr.toCharArray();

    for(int i=0;i<4;i++)
        str[0]=str[0]+b[i];
    for(int i=4;i<8;i++)
        str[1]=str[1]+b[i];

    b0 = str[0].getBytes();
    b1 = str[1].getBytes();

    n0=b0[0];
    n1=b0[1] <<8;
    n2=b0[2] <<16;
    n3=b0[3] <<24;
    // Masking removes the sign extension of negative bytes: byte 0x80 gives n0 = -128, and & 0xff
    // makes it 0x80. n3 needs no mask because its extra bits shift out.
    n0=0xff & n0;
    n1=0xffff & n1;
    n2=0xffffff & n2;
    RL[0]=(n0 | n1 | n2 | n3);

    n0=b1[0];
    n1=b1[1] <<8;
    n2=b1[2] <<16;
    n3=b1[3] <<24;
    n0=0xff & n0;
    n1=0xffff & n1;
    n2=0xffffff & n2;
    RL[1]=(n0 | n1 | n2 | n3);
  }

  return;
}

/**
 * Undoes intToStrE. The first 8 characters are data bytes and the last 4 are flag bytes, each
 * covering two data bytes: 0x20 and 0x04 mean the byte was zero, and 0x10 and 0x02 mean its high
 * bit was set. Input that is not exactly 12 characters returns without writing RL.
 */
private void strToIntD(char[] BSTR,int[] RL,String instr,int len){
  String strB,strC,strB1,strB2;
  byte[] cs,bb0,bb1;
  int sPos,cPos;

  byte[] supportR = { (byte)(1 << 4), (byte)(1 << 1)  };
  byte[] supportS = { (byte)(1 << 5), (byte)(1 << 2)  };
  if(instr.length() != 12)
     return;

  strB=instr.substring(0,8);
  strC=instr.substring(8,12);

  strB1=strB.substring(0,4);
  strB2=strB.substring(4,8);

  /* ---- Check for special support case ---- */
  cs=strC.getBytes();
  bb0=strB1.getBytes();
  bb1=strB2.getBytes();

  for(int i=0; i<4; i++) {
      cPos = i/2;
      sPos = i%2;
      if((cs[cPos] & supportS[sPos]) >0)
                 bb0[i] = 0;
      if((cs[cPos] & supportR[sPos]) >0)
         bb0[i] |= (byte)128;
  }

  for (int i=0; i<4; i++ ) {
       cPos = i/2+2;
       sPos = i%2;
       if((cs[cPos] & supportS[sPos]) >0)
                  bb1[i] = 0;

       if((cs[cPos] & supportR[sPos]) >0)
           bb1[i] |= (byte)128;
  }

  int n0,n1,n2,n3;
  n0=bb0[0];
  n1=bb0[1] <<8;
  n2=bb0[2] <<16;
  n3=bb0[3] <<24;
  n0=0xff & n0;
  n1=0xffff & n1;
  n2=0xffffff & n2;
  RL[0]=(n0 | n1 | n2 | n3);

  n0=bb1[0];
  n1=bb1[1] <<8;
  n2=bb1[2] <<16;
  n3=bb1[3] <<24;
  n0=0xff & n0;
  n1=0xffff & n1;
  n2=0xffffff & n2;
  RL[1]=(n0 | n1 | n2 | n3);
}

/**
 * Every data byte is kept in 1 to 127: zero becomes 1 with a zero flag, and a negative byte loses
 * its high bit with a high-bit flag. The flag bytes start at 1, so the 12-character output holds
 * no null character.
 */
private void intToStrE(char[] BSTR,int[] RL,int len){

  int i, sPos, cPos;

  byte[] b0=new byte[4],b1=new byte[4],cs={1,1,1,1};
  byte[] supportR = { (byte)(1 << 4), (byte)(1 << 1)  };
  byte[] supportS = { (byte)(1 << 5), (byte)(1 << 2)  };

  b0[0] = (byte)(RL[0]&255);
  b0[1] = (byte)((RL[0]&0xff00) >>8);
  b0[2] = (byte)((RL[0]&0xff0000) >>16);
  b0[3] = (byte)((RL[0]&0xff000000) >>24);

  b1[0] = (byte)(RL[1]&255);
  b1[1] = (byte)((RL[1]&0xff00) >>8);
  b1[2] = (byte)((RL[1]&0xff0000) >>16);
  b1[3] = (byte)((RL[1]&0xff000000) >>24);

/* check if any null characters */
  for( i=0; i<4; i++ ) {
      cPos = i/2;
      sPos = i % 2;
      if( b0[i] == 0 ) {
            b0[i] = 1;
            cs[cPos] |= supportS[sPos];
      }
      else { /* check for invert */
            // Example: 0x80 masks to 0, so it is stored as 1 with both its high-bit and zero flags
            // set.
            if(b0[i]<0) {
                    b0[i] &= (byte)0x7f;
                    cs[cPos] |= supportR[sPos];
                    if( b0[i] == 0 ) {
                         b0[i] = 1;
                         cs[cPos] |= supportS[sPos];
                    }
            }
      }
  }

  for( i=0; i<4; i++ ) {
       cPos = i/2+2;
       sPos = i % 2;

           if(b1[i] == 0) {
               b1[i] = 1;
               cs[cPos] |= supportS[sPos];
          }
          else { /* check for invert */
             if(b1[i]<0)  {
                 b1[i] &= (byte)0x7f;
                 cs[cPos] |= supportR[sPos];
                 if( b1[i] == 0 ) {
                     b1[i] = 1;
                     cs[cPos] |= supportS[sPos];
                 }
             }
          }

   }

/* Create the output string of 12 characters. */
    String s1=new String(b0);
    String s2=new String(b1);
    String strTemp=s1+s2+new String(cs);
    this.outStr=strTemp;
    return;
}

/**
 * Unpacks the two ints low byte first into 8 characters, then drops trailing null characters,
 * which removes the padding strToIntE added. "abc" round-trips back to "abc", and a block that is
 * all nulls gives "".
 */
private void intToStrD(char[] BSTR,int[] RL,int len){

  int i;

  byte[] b0 =new byte[4],b1=new byte[4];
  b0[0] = (byte)(RL[0]&255);
  b0[1] = (byte)((RL[0]&0xff00) >>8);
  b0[2] = (byte)((RL[0]&0xff0000) >>16);
  b0[3] = (byte)((RL[0]&0xff000000) >>24);

  b1[0] = (byte)(RL[1]&255);
  b1[1] = (byte)((RL[1]&0xff00) >>8);
  b1[2] = (byte)((RL[1]&0xff0000) >>16);
  b1[3] = (byte)((RL[1]&0xff000000) >>24);

  String s1=new String(b0);
  String s2=new String(b1);
  String strTemp=s1+s2;
/********************************************************************
*  Trim trailing null bytes for "variable" width encryption method
********************************************************************/
  byte[] bT2=new byte[8];
  bT2=strTemp.getBytes();
  for(i=7; i>=0 && strTemp.charAt(i) == 0 ; i--);
  this.outStr =  strTemp.substring(0,i+1);
  return;
}

	void printKey(){
	    return;
	}
	
	
	/**************CONSTANTS*****************/
	private final int[] ip={0,58,50,42,34,26,18,10,2,60,52,44,36,28,20,12,4,62,54
					,46,38,30,22,14,6,64,56,48,40,32,24,16,8,57,49,41,33,25,
					17,9,1,59,51,43,35,27,19,11,3,61,53,45,37,29,21,13,5,63,
					55,47,39,31,23,15,7};

	/**
	 * Like ip above, index 0 is a placeholder so that entry n names the source bit of output bit
	 * n; des uses this one for its final permutation.
	 */
	private final int[] ipm= {0,40,8,48,16,56,24,64,32,39,7,47,15,55,23,63,31
					,38,6,46,14,54,22,62,30,37,5,45,13,53,21,61,29,36,4,44,
					12,52,20,60,28,35,3,43,11,51,19,59,27,34,2,42,10,50,18,
					58,26,33,1,41,9,49,17,57,25};
	
	/**
	 * Used by ks on round 1: entries 1 to 28 fill icd.r and entries 29 to 56 fill icd.l.
	 */
	private final int[] ipci={0,57,49,41,33,25,17,9,1,58,50,42,34,26,18,10,2,59
					,51,43,35,27,19,11,3,60,52,44,36,63,55,47,39,31,23,15,7
					,62,54,46,38,30,22,14,6,61,53,45,37,29,21,13,5,28,20,12
					,4};

	/**
	 * Forty-eight positions into the 56-bit icd state, read by ks into kn.r, kn.c and kn.l, 16
	 * each.
	 */
	private final int[] ipc2={0,14,17,11,24,1,5,3,28,15,6,21,10,23,19,12,4,26,8
					,16,7,27,20,13,2,41,52,31,37,47,55,30,40,51,45,33,48,44
					,49,39,56,34,53,46,42,50,36,29,32};

	/**
	 * Forty-eight positions of ir, with values 1 to 32, used by cyfun's expansion.
	 */
	private final int[] iet={0,32,1,2,3,4,5,4,5,6,7,8,9,8,9,10,11,12,13,12,13,14
					,15,16,17,16,17,18,19,20,21,20,21,22,23,24,25,24,25,26,27
					,28,29,28,29,30,31,32,1};

	/**
	 * Indexed as [column 0..15][row 0..3][group 1..8]; slot 0 of each innermost array is padding
	 * because groups start at 1.
	 */
	private final int[][][] is={{{0,14,15,10,7,2,12,4,13},{0,0,3,13,13,14,10,13,1}
			   ,{0,4,0,13,10,4,9,1,7},{0,15,13,1,3,11,4,6,2}},
			  {{0,4,1,0,13,12,1,11,2},{0,15,13,7,8,11,15,0,15},{0,1,14,6,6
					,2,14,4,11},{0,12,8,10,15,8,3,11,1}},{{0,13,8,9,14,4,10
					,2,8},{0,7,4,0,11,2,4,11,13},{0,14,7,4,9,1,15,11,4}
					,{0,8,10,13,0,12,2,13,14}},{{0,1,14,14,3,1,15,14,4},{0,4
					,7,9,5,12,2,7,8},{0,8,11,9,0,11,5,13,1},{0,2,1,0,6,7,12
					,8,7}},{{0,2,6,6,0,7,9,15,6},{0,14,15,3,6,4,7,4,10}
					,{0,13,10,8,12,10,2,12,9},{0,4,3,6,10,1,9,1,4}}
					,{{0,15,11,3,6,10,2,0,15},{0,2,2,4,15,7,12,9,3}
					,{0,6,4,15,11,13,8,3,12},{0,9,15,9,1,14,5,4,10}}
					,{{0,11,3,15,9,11,6,8,11},{0,13,8,6,0,13,9,1,7},{0,2,13,3,7
					,7,12,7,14},{0,1,4,8,13,2,15,10,8}},{{0,8,4,5,10,6,8,13,1}
					,{0,1,14,10,3,1,5,10,4},{0,11,1,0,13,8,3,14,2},{0,7,2,7,8
					,13,10,7,13}},{{0,3,9,1,1,8,0,3,10},{0,10,12,2,4,5,6,14,12}
					,{0,15,5,11,15,15,7,10,0},{0,5,11,4,9,6,11,9,15}}
					,{{0,10,7,13,2,5,13,12,9},{0,6,0,8,7,0,1,3,5},{0,12,8,1,1,9
					,0,15,6},{0,11,6,15,4,15,14,5,12}},{{0,6,2,12,8,3,3,9,3}
					,{0,12,1,5,2,15,13,5,6},{0,9,12,2,3,12,4,6,10},{0,3,7,14,5
					,0,1,0,9}},{{0,12,13,7,5,15,4,7,14},{0,11,10,14,12,10,14,12
					,11},{0,7,6,12,14,5,10,8,13},{0,14,12,3,11,9,7,15,0}}
					,{{0,5,12,11,11,13,14,5,5},{0,9,6,12,1,3,0,2,0},{0,3,9,5,5
					,6,1,0,15},{0,10,0,11,12,10,6,14,3}},{{0,9,0,4,12,0,7,10,0}
					,{0,5,9,11,10,9,11,15,14},{0,10,3,10,2,3,13,5,3}
					,{0,0,5,5,7,4,0,2,5}},{{0,0,5,2,4,14,5,6,12},{0,3,11,15,14
					,8,3,8,9},{0,5,2,14,8,0,11,9,5},{0,6,14,2,2,5,8,3,6}}
					,{{0,7,10,8,15,9,11,1,7},{0,8,5,1,9,6,8,6,2},{0,0,15,7,4,14
					,6,2,8},{0,13,9,12,14,3,13,12,11}}};

	/**
	 * Thirty-two source positions for the permutation at the end of cyfun.
	 */
	private final int[] ipp={0,16,7,20,21,29,12,28,17,1,15,23,26,5,18,31,10,2,
					8,24,14,32,27,3,9,19,13,30,6,22,11,4,25};
	/**
	 * Maps each 4-bit value from is before cyfun packs it into itmp.
	 */
	private final int[]ibin={0,8,4,12,2,10,6,14,1,9,5,13,3,11,7,15};
}
