// Stand-in for the portal's member base class com.ibm.wps.puma.Principal: one entry (user or group) of the in-memory registry.
package com.ibm.wps.puma;

import com.ibm.portal.WpsException;
import com.ibm.websphere.wmm.datatype.Member;
import com.ibm.ws.wmm.datatype.impl.BaseMemberIdentifierData;
import com.ibm.wps.services.ServiceManager;
import com.ibm.wps.services.puma.PumaService;

import java.util.Hashtable;
import java.util.UUID;

public abstract class Principal {
	private static long nextOid = 1;
	final Hashtable attributes = new Hashtable();
	private String id;
	private long oid;
	private String uniqueId;

	/** The DN, set when the entry is stored in the registry. */
	public String getId() {
		return id;
	}

	public String getObjectID() {
		return String.valueOf(oid);
	}

	public Member getMember() {
		return new Member(new BaseMemberIdentifierData(id, uniqueId));
	}

	public void setCommonName(String commonName) throws WpsException {
		attributes.put("cn", commonName);
	}

	/** Gives a new entry its DN, numeric id and unique id. */
	void register(String dn) {
		synchronized (Principal.class) {
			oid = nextOid++;
		}
		id = dn;
		uniqueId = UUID.randomUUID().toString();
	}

	/** An entry is found by its DN (any case), its numeric id or its unique id. */
	boolean hasId(String anyId) {
		return anyId != null && (anyId.equalsIgnoreCase(id) || anyId.equals(getObjectID()) || anyId.equals(uniqueId));
	}

	static PumaService puma() {
		return (PumaService) ServiceManager.getService(PumaService.class, true);
	}
}
