/*
 * Holds one license as eleven strings, all set by the constructor and each changeable through its
 * own setter. getProps renders every field as a "NAME = value" line. toString joins domain, type
 * and licensee, the same three fields LicenseList matches on when it finds or removes a license.
 */
package com.lorvoria.configtool;

/** 
  * Class to store the data form the configuration tools drop down, Magma license selection fields.
  */
public class License
{
	private String product;
	private String domain;
	private String type;
	private String licensee;
	private String release;
	private String expiration;
	private String seats;
	private String activationURL;
	private String forceActive;
	private String accId;
	private String key;
		
	/**
	 * Parameters come in a different order from the fields: domain, type and licensee first, then
	 * product. Callers must follow this order, because every argument is a String and a swap would
	 * still compile. Values are stored as given, nulls included.
	 */
	public License(String domain, String type, String licensee, String prod, String release,
		String expiration, String seat, String actURL, String forceAct, String accID, String key)
	{
		this.domain = domain;
		this.type = type;
		this.licensee = licensee;
		this.product = prod;
		this.release = release;
		this.expiration = expiration;
		this.seats = seat;
		this.activationURL = actURL;
		this.forceActive = forceAct;
		this.accId = accID;
		this.key = key;
	}
	
	public void setDomain(String s)
	{
		domain = s;
	}
	
	public String getDomain()
	{
		return domain;
	}
	
	/**
	 * Emits one line per field, each ended by "\n", in the order product, release, domain,
	 * expiration, type, seats, licensee, activation URL, force active, account id, key. A null
	 * field appends as the text "null".
	 */
	public String getProps()
	{
		return new StringBuffer().append("PRODUCT = ").append(product).append("\n").
						append("RELEASE = ").append(release).append("\n").
						append("DOMAIN = ").append(domain).append("\n").
						append("EXPIRATION = ").append(expiration).append("\n").
						append("TYPE = ").append(type).append("\n").
						append("SEATS = ").append(seats).append("\n").
						append("LICENSEE = ").append(licensee).append("\n").
						append("ACTIVATION URL = ").append(activationURL).append("\n").
						append("FORCE ACTIVE = ").append(forceActive).append("\n").
						append("ACCOUNT ID = ").append(accId).append("\n").
						append("KEY = ").append(key).append("\n").
						toString();
	}
	
	public void setType(String s)
	{
		type = s;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setLicensee(String s)
	{
		licensee = s;
	}
	
	public String getLicensee()
	{
		return licensee;
	}
	
	public void setproduct(String s)
	{
		product = s;
	}
	
	public String getproduct()
	{
		return product;
	}
	
	public void setrelease(String s)
	{
		release = s;
	}
	
	public String getrelease()
	{
		return release;
	}
	
	public void setexpiration(String s)
	{
		expiration = s;
	}
	
	public String getexpiration()
	{
		return expiration;
	}
	
	public void setseats(String s)
	{
		seats = s;
	}
	
	public String getseats()
	{
		return seats;
	}
	
	public void setactivationURL(String s)
	{
		activationURL = s;
	}
	
	public String getactivationURL()
	{
		return activationURL;
	}
	
	/**
	 * These accessors read and write the forceActive field, which the constructor fills from its
	 * forceAct argument.
	 */
	public void setforceActivation(String s)
	{
		forceActive = s;
	}
	
	public String getforceActivation()
	{
		return forceActive;
	}
	
	public void setaccId(String s)
	{
		accId = s;
	}
	
	public String getaccId()
	{
		return accId;
	}
	
	public void setkey(String s)
	{
		key = s;
	}
	
	public String getkey()
	{
		return key;
	}
	
	/**
	 * For domain "d", type "t" and licensee "x" this gives "d  -  t  -  x  -  ", including the
	 * trailing separator.
	 */
	public String toString()
	{
		return new StringBuffer().append(domain).append("  -  ").
								  append(type).append("  -  ").
							 	  append(licensee).append("  -  ").
							 	  toString();		
	}
}
