package com.infosys.dynaCred.android.service;

import com.infosys.dynaCred.android.exception.OTPClientException;
import com.infosys.dynaCred.vo.LicenseVO;

/**
 * Exposes OTP generation and token storage operations of the OTP client.
 */
public interface IOTPManager {

	/**
	 * Generates OTP for the license of a user
	 * 
	 * @param userId
	 * @param pin
	 * @return
	 */
	public String generateOTP(String userId, String pin);

	/**
	 * Returns ClientId
	 * 
	 * @param UserId
	 * @return
	 * @throws OTPClientException
	 */
	public String getClientId(String UserId) throws OTPClientException;

	/**
	 * Returns true if token is saved in storage
	 * 
	 * @return
	 */
	public boolean isTokenInitialized();

	/**
	 * Saves the license to storage
	 * 
	 * @param license
	 * @return
	 * @throws OTPClientException
	 */
	public boolean saveToken(LicenseVO license) throws OTPClientException;

	/**
	 * Changes the PIN for a user
	 * 
	 * @param userId
	 * @param oldPIN
	 * @param newPIN
	 * @return
	 * @throws OTPClientException
	 */
	public boolean changePIN(String userId, String oldPIN, String newPIN)
			throws OTPClientException;

	/**
	 * Updates the stored license
	 * 
	 * @param license
	 * @return
	 * @throws OTPClientException
	 */
	public boolean updateLicense(LicenseVO license) throws OTPClientException;

	/**
	 * @return the count of the users who are using the client
	 * @throws OTPClientException
	 */
	public int getUserCount() throws OTPClientException;

	/**
	 * Checks if an user is already present on the client
	 * @param userName
	 * @return
	 */
	public boolean isUserAlreadyPresent(String userName);
}
