/*
 * Produces one-time passwords from a per-user license kept in local storage, encrypted under that
 * user's PIN. generateOTP loads the record by user id, decrypts it with the PIN and passes the
 * plain bytes to an OTPGenerator. It then has updateTokenLife encrypt the generator's updated
 * license info with the same PIN and write it back. The license, PIN and otpGenerator fields carry
 * state between those two methods. changePIN re-encrypts the stored license from the old PIN to
 * the new one, and the other methods wrap storage lookups, counts and writes.
 */
package com.infosys.dynaCred.android.service;

import android.content.Context;

import com.infosys.dynaCred.android.exception.OTPClientException;
import com.infosys.dynaCred.android.util.OTPGenerator;
import com.infosys.dynaCred.android.util.OTPStorageUtil;
import com.infosys.dynaCred.util.Encryptor;
import com.infosys.dynaCred.vo.LicenseVO;

import java.security.SecureRandom;
import java.util.Random;

import org.spongycastle.crypto.CryptoException;

/**
 * This class is the reference implementation of the OTPManager interface which
 * acts as exposed interface of the OTP Android Client.
 */
public class OTPManagerImpl implements IOTPManager {

	private OTPGenerator otpGenerator;

	private LicenseVO license;

	/**
	 * Set by each generateOTP call and reused by updateTokenLife to re-encrypt the updated
	 * license; it stays set after the call returns.
	 */
	private String PIN = null;
	
	private OTPStorageUtil dataUtil;				 
	
	/**
	 * Constructor to intialize the context for local storage
	 * 
	 * @param context
	 */
	public OTPManagerImpl(Context context) {
		dataUtil = new OTPStorageUtil(context);
	}

	/**
	 * On any failure a random number is returned in place of the OTP.
	 */
	@Override
	public String generateOTP(String userId, String PIN) {
		String otp;
		try{		
			this.PIN = PIN;
			Encryptor encryptor = new Encryptor(PIN);
			
			license = new LicenseVO();
			license.setUserId(userId);
			license = dataUtil.getData(license);
			
			byte[] encryptedLicense = license.getLicense();
			byte[] decryptedLicense = encryptor.decrypt(encryptedLicense);
			otpGenerator = new OTPGenerator();
			otp = otpGenerator.generateOTP(decryptedLicense);
			// Runs after the OTP is computed, so if writing the updated license fails, the catch
			// below discards that OTP and returns the random value instead.
			updateTokenLife();
		}catch(Exception e){
            Random random = new SecureRandom();
            otp = ""+ createRandomInteger(100000000, 999999999, random);
		}
		return otp;
	}

	/**
	 * Maps a double from [0,1) onto aStart..aEnd inclusive: with 100000000 and 999999999 the range
	 * is 900000000, so nextDouble 0.5 gives fraction 450000000 and result 550000000, and the
	 * largest fraction, 899999999, gives exactly 999999999, so the result always has nine digits.
	 */
	private long createRandomInteger(int aStart, long aEnd, Random aRandom) {
		if (aStart > aEnd) {
			throw new IllegalArgumentException("Start cannot exceed End.");
		}
		// get the range, casting to long to avoid overflow problems
		long range = aEnd - (long) aStart + 1;
		// compute a fraction of the range, 0 <= frac < range
		long fraction = (long) (range * aRandom.nextDouble());
		return fraction + aStart;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.infosys.dynaCred.android.service.IOTPManager#getClientId(java.lang.
	 * String)
	 */
	@Override
	public String getClientId(String userId) throws OTPClientException {
		String clientId;
		try{
			LicenseVO cLicense = new LicenseVO();
			cLicense.setUserId(userId);
			clientId = dataUtil.getData(cLicense).getClientId(); 
		}catch(Exception e){
			// An unknown user or a storage error is reported, as the interface declares.
			throw new OTPClientException(e.getMessage());
		}
		return clientId;
	}

	@Override
	public boolean isUserAlreadyPresent(String userId) {
		boolean isLoaded = false;
		try {
			LicenseVO cLicense = new LicenseVO();
			cLicense.setUserId(userId);
			dataUtil.getData(cLicense);			
			isLoaded = true;
		} catch (OTPClientException e) {

		}
		// True only when the lookup returned without an OTPClientException; that exception is
		// taken to mean the user is absent.
		return isLoaded;
	}

	@Override
	public boolean isTokenInitialized() {
		boolean tokenLoaded = false;
		int count = 0;
		try {
			count = dataUtil.getLicenseCount();
			// Any nonzero count means initialized; a storage error yields false rather than an
			// exception.
			if( count != 0)
				tokenLoaded = true;			
		} catch (OTPClientException e) {

		}
		return tokenLoaded;
	}

	@Override
	public boolean saveToken(LicenseVO license) throws OTPClientException {
		try {
			dataUtil.addData(license);
		} catch (Exception fex) {
			System.err.println("failed to save the seed file...");
			System.err.println(fex.toString());
			throw new OTPClientException(fex.getMessage());
		}
		return true;
	}

	@Override
	public boolean changePIN(String userId, String oldPIN, String newPIN)
			throws OTPClientException {
		try {	
			license = new LicenseVO();
			license.setUserId(userId);
			license = dataUtil.getData(license);
			
			// A CryptoException from decrypting with the old PIN or encrypting with the new one
			// becomes "Invalid MPIN!", and a storage OTPClientException is rethrown with a generic
			// message; storage is updated only after both crypto steps succeed.
			Encryptor encryptor = new Encryptor(oldPIN);
			byte[] encryptedLicense = license.getLicense();
			byte[] decryptedLicense = encryptor.decrypt(encryptedLicense);
			
			Encryptor newEncryptor = new Encryptor(newPIN);
			byte[] newEncryptedLicense = newEncryptor.encrypt(decryptedLicense);
			
			//Update the newlyEncrypted license
			license.setLicense(newEncryptedLicense);
			
			//update the license in storage
			dataUtil.updateData(license);
			return true;
		}
		catch (OTPClientException e) {
			throw new OTPClientException("OTP could not be generated!");
		} catch (CryptoException e) {
			throw new OTPClientException("Invalid MPIN!");
		}
	}

	@Override
	public boolean updateLicense(LicenseVO license) throws OTPClientException {
		try {
			dataUtil.updateData(license);
			return true;
		} catch (OTPClientException e) {
			throw new OTPClientException(
					"Could not update license data for the user. Please try again later.");
		}
	}

	/**
	 * Encrypts the generator's updated info with the PIN saved by generateOTP and stores it in the
	 * license record loaded there, so it must run after those fields are assigned in the same
	 * call.
	 */
	private boolean updateTokenLife() throws OTPClientException {
		try {
			String updatedTokenSeed = otpGenerator.getUpdatedLicenseInfo();
			Encryptor encryptor = new Encryptor(PIN);
			byte[] encryptedTokenLife = encryptor.encrypt(updatedTokenSeed
					.getBytes());
			license.setLicense(encryptedTokenLife);
			dataUtil.updateData(license);
			return true;

		} catch (OTPClientException e) {
			throw new OTPClientException("Invalid token state. Password generation failed");
		} catch (CryptoException e) {
			throw new OTPClientException("Invalid MPIN!");
		}
	}

	@Override
	public int getUserCount() throws OTPClientException{
		try{
		 return dataUtil.getLicenseCount();
		}catch(Exception e){
			throw new OTPClientException("Unable to retrieve user count.");
		}
		
	}

}
