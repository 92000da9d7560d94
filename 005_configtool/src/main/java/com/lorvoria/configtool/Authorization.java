/*
 * Holds four credential strings, converts them to and from a four-element array in the order
 * realm, username, password, domain, and treats instances with matching realms as equal.
 */
package com.lorvoria.configtool;

/**
 * Contains authorization attributes
 */
public class Authorization {

    private String realm;
    private String username;
    private String password;
    private String domain;
    
    public Authorization(String realm, String username, String password, 
			 String domain) {
	this.realm = realm;
	this.username = username;
	this.password = password;
	this.domain = domain;
    }
    
    
    /**
     * data needs at least four non-null elements in the order getElements produces.
     */
    public Authorization(Object[] data) {
	this.realm = data[0].toString();
	this.username = data[1].toString();
	this.password = data[2].toString();
	this.domain = data[3].toString();
    }

    public Object[] getElements() {
	
	Object[] val = new Object[4];
	val[0] = realm;
	val[1] = username;
	val[2] = password;
	val[3] = domain;
	return val;
    }


    public String getRealm() {

	return realm;
    }


    public String getUsername() {

	return username;
    }


    public String getPassword() {
	
	return password;
    }


    public String getDomain() {
	
	return domain;
    }

    public boolean equals(Object o) {
	
	if(o instanceof Authorization) {
	    Authorization a = (Authorization)o;
	
	    // Only the realm is compared, and this object's realm must be non-null.
	    return getRealm().equals(a.getRealm());
	}
	else return false;
	    
    }

}
