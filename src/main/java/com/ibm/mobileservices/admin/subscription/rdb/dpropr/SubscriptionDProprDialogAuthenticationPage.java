/*
 * Authentication page of the subscription dialog, holding two credential sets: the first for the
 * master data source and the second, with the 2 suffix, for the mirror. The original values come
 * from the dialog's subscription, and checkPage copies newly entered ones back into it.
 */
package com.ibm.mobileservices.admin.subscription.rdb.dpropr;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;

public class SubscriptionDProprDialogAuthenticationPage extends CommonAuthenticationPage
{
	private SubscriptionDProprDialog parent;
	public static final String copyrightNotice =
		"Licensed Materials -- Property of Northwind Software\n" +
		"(c) Copyright Northwind Software, 2000-2003.\n" +
		"All Rights Reserved.\n" +
		"US Government Users Restricted Rights -\n" +
		"Use, duplication or disclosure restricted by\n" +
		"GSA ADP Schedule Contract with Northwind Software.";

	public SubscriptionDProprDialogAuthenticationPage(SubscriptionDProprDialog aParent)
	{
		super(aParent);
		parent = aParent;
		init();
	}
	public String getInstructionText()                  {return DSYStringPool.get(378);}
	public boolean isEdit()                             {return parent.isEdit();}
	public String getOrigUserid()                       {return parent.getSubscriptionDPropr().getMasterAs().getUserid();}
	public String getOrigUserid2()                      {return parent.getSubscriptionDPropr().getMirrorAs().getUserid();}
	public String getOrigPassword()                     {return parent.getSubscriptionDPropr().getMasterAs().getPassword();}
	public String getOrigPassword2()                    {return parent.getSubscriptionDPropr().getMirrorAs().getPassword();}

	/**
	 * Credentials are copied only when both the user id and the password of a set are non-null and
	 * non-empty, so a half-filled set leaves the stored values unchanged. Any exception while
	 * copying is caught and ignored.
	 */
	public void checkPage()
	{
		parent.checkAllPages();
		try
		{
			SubscriptionDPropr st = parent.getSubscriptionDPropr();
			if ((getUserid() != null) && (getPassword() != null) && !getUserid().equals("") && !getPassword().equals(""))
			{
				st.getMasterAs().setUserid(getUserid());
				st.getMasterAs().setPassword(getPassword());
			}
			if ((getUserid2() != null) && (getPassword2() != null) && !getUserid2().equals("") && !getPassword2().equals(""))
			{
				st.getMirrorAs().setUserid(getUserid2());
				st.getMirrorAs().setPassword(getPassword2());
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Both credential sets allow user ids and passwords of up to 128 characters, and both fields
	 * are required in each set.
	 */
	public int getMaxPasswordLength()                   {return 128;}
	public int getMaxPasswordLength2()                  {return 128;}
	public boolean getPasswordRequired()                {return true;}
	public boolean getPasswordRequired2()               {return true;}
	public boolean getDisplayUseridTF()                 {return true;}
	public int getMaxUseridLength()                     {return 128;}
	public int getMaxUseridLength2()                    {return 128;}
	public boolean getUseridRequired()                  {return true;}
	public boolean getUseridRequired2()                 {return true;}
	public boolean supportsMultiAuth()                  {return true;}
	/**
	 * Title 1 labels the first (master) credential set and title 2 the second (mirror) set.
	 */
	public String getMultiAuthBorderTitle1()   {return DSYStringPool.get(332);}
	public String getMultiAuthBorderTitle2()   {return DSYStringPool.get(247);}
}
