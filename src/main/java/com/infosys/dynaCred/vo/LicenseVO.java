/*
 * Plain value object holding a client id, a user id and raw license bytes. Only the user id is
 * transformed on the way in: the setter digests and Base64-encodes it, so the getter returns that
 * encoded form and never the id that was passed.
 */
package com.infosys.dynaCred.vo;

import com.infosys.dynaCred.android.util.OTPDigestUtil;
import com.infosys.dynaCred.util.Base64Coder;

public class LicenseVO {

	private String clientId;
	private String userId;
	private byte[] license;
	
	public byte[] getLicense() {
		return license;
	}
	public void setLicense(byte[] license) {
		this.license = license;
	}
	public String getUserId() {
		return userId;
	}
	/**
	 * Stores the Base64-encoded digest of the given user id instead of the id itself.
	 */
	public void setUserId(String userId) {
		// A fresh digest helper is made on each call. Feeding getUserId() back into this setter
		// would digest the already encoded value a second time.
		OTPDigestUtil digestUtil= new OTPDigestUtil();
    	byte[] userDigest = digestUtil.createDigest(userId);
    	String encodedUserId= new String( Base64Coder.encode(userDigest) );
		
		this.userId = encodedUserId;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}	
	
}//LicenseVO
