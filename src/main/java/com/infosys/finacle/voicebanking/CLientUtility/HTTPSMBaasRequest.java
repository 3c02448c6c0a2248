/*
 * Sends a JSON body as a form-encoded POST over HTTPS and returns the response text, or null on
 * any failure. Depending on MODE and a configuration flag, the body may first be encrypted with
 * URLEncryptor into a cdata/hdata pair. The connection trusts only a certificate loaded from an
 * app asset into a fresh key store. The code relies on MBaasParamUtilityCreate for the app
 * context, mode, device id and settings, so SetContext must be called before use. When no active
 * network is found, the code sets that class's NoNetwork flag.
 */
package com.infosys.finacle.voicebanking.CLientUtility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.infosys.finacle.common.encryption.URLEncryptor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class HTTPSMBaasRequest {

	/**
	 * Returns the response body with its line breaks removed. It returns null when the network is
	 * down, the status is not 200, or any exception is thrown. LOGIN_REQUEST selects the login URL
	 * and, outside plugin mode, changes which part of the body is encrypted and sent.
	 */
	public String SendPostRequestToMBaas(JSONObject postBody,boolean LOGIN_REQUEST) {

		HttpsURLConnection conn = null;
		String responseString = null;
		JSONObject encrypted_payload = new JSONObject();

		try {

			// Plugin mode reads its flag from the JSON props file and expects "Y"; other modes
			// read voice.properties and expect "true". The same branching is repeated below for
			// the URL and for the body, so the three blocks must stay in step.
			if ("Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE)) {
				if (MBaasParamUtilityCreate.getValuefromJsonFile("isEncryptionEnabled").equalsIgnoreCase("Y")) {
					URLEncryptor encryptor = new URLEncryptor();
					try {
						String encryption = encryptor.encryptURL(postBody.toString());
						// The encryptor's result is split at ':' into two parts. If there is no
						// ':', reading index 1 throws after cdata has already been put, and the
						// catch only logs the error, so the send goes ahead.
						String[] encryptedbody = encryption.split(":");

						encrypted_payload.put("cdata", encryptedbody[0]);
						encrypted_payload.put("hdata", encryptedbody[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// If the key is missing, readConfigProperties returns null and this call throws
				// NullPointerException. The outer catch then returns null.
				if (MBaasParamUtilityCreate.readConfigProperties("URLEncryptionEnabled").equalsIgnoreCase("true")) {
					URLEncryptor encryptor = new URLEncryptor();
					try {
						String encryption;
						if (LOGIN_REQUEST) {
							// A login request encrypts only the first entry of its parameters
							// array (the login's JSON text), then puts the encrypted payload in
							// its place.
							encryption = encryptor.encryptURL(postBody.getJSONArray("parameters").getString(0));
						} else {
							encryption = encryptor.encryptURL(postBody.toString());
						}
						String[] encryptedbody = encryption.split(":");

						encrypted_payload.put("cdata", encryptedbody[0]);
						encrypted_payload.put("hdata", encryptedbody[1]);
						if(LOGIN_REQUEST)
							postBody.getJSONArray("parameters").put(0, encrypted_payload.toString());
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// The trust store holds only the certificate from the asset, so only server chains
			// that lead to it are accepted.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			InputStream caInput = MBaasParamUtilityCreate.appcontext.getAssets().open("certssl.der_bkp");
			Certificate ca;

			try {
				ca = cf.generateCertificate(caInput);
				System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());

			} finally {
				caInput.close();
			}
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with null creates an empty key store, which must exist before
			// setCertificateEntry can add to it.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);
			// Create an SSLContext that uses our TrustManager
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);

			URL httpsUrl = null;

			// Both plugin branches read the same VoiceUrl key. Outside plugin mode, the URL
			// depends only on LOGIN_REQUEST and not on the encryption flag.
			if ("Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE)) {
				if (MBaasParamUtilityCreate.getValuefromJsonFile("isEncryptionEnabled").equalsIgnoreCase("Y")) {
					httpsUrl = new URL(MBaasParamUtilityCreate.getValuefromJsonFile("VoiceUrl"));
				} else {
					httpsUrl = new URL(MBaasParamUtilityCreate.getValuefromJsonFile("VoiceUrl"));
				}
			} else {
				if (MBaasParamUtilityCreate.readConfigProperties("URLEncryptionEnabled").equalsIgnoreCase("true")) {
					if (LOGIN_REQUEST) {
						httpsUrl = new URL(MBaasParamUtilityCreate.readConfigProperties("HTTPS_MBAAS_URL")); // LOGIN
					} else {
						httpsUrl = new URL(MBaasParamUtilityCreate.readConfigProperties("HTTPS_VOICE_COMMAND_URL")); // ALL
					}
				} else {
					if (LOGIN_REQUEST) {
						httpsUrl = new URL(MBaasParamUtilityCreate.readConfigProperties("HTTPS_MBAAS_URL"));
					} else {
						httpsUrl = new URL(MBaasParamUtilityCreate.readConfigProperties("HTTPS_VOICE_COMMAND_URL"));
					}
				}
			}

			// The body is one form field named parameters that holds URL-encoded JSON. For
			// example, {"a":1} becomes parameters=%7B%22a%22%3A1%7D.
			String requestBody = "";
			if ("Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE)) {
				if (MBaasParamUtilityCreate.getValuefromJsonFile("isEncryptionEnabled").equalsIgnoreCase("Y")) { //Plugin
					requestBody = "parameters=" + URLEncoder.encode(encrypted_payload.toString(), "UTF-8");
				} else {
					requestBody = "parameters=" + URLEncoder.encode(postBody.toString(), "UTF-8");
				}
			} else {
				if (MBaasParamUtilityCreate.readConfigProperties("URLEncryptionEnabled").equalsIgnoreCase("true")) {
					// a login request carries the encrypted data as the first entry of its parameters array
					if (LOGIN_REQUEST) {
						requestBody = "parameters=" + URLEncoder.encode(postBody.toString(), "UTF-8");
					} else {
						requestBody = "parameters=" + URLEncoder.encode(encrypted_payload.toString(), "UTF-8");
					}
				} else {
					requestBody = "parameters=" + URLEncoder.encode(postBody.toString(), "UTF-8");
				}
			}

			conn = (HttpsURLConnection) httpsUrl.openConnection();
			// The pinned SSLContext is applied to this connection only, not as the process
			// default.
			conn.setSSLSocketFactory(context.getSocketFactory());

			conn.setRequestMethod("POST");

			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Accept-Charset", "UTF8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF8");
			conn.setRequestProperty("deviceId", MBaasParamUtilityCreate.DEVICEID);
			// Both the read and connect timeouts are 300000 ms, which is five minutes.
			conn.setReadTimeout(300000);
			conn.setConnectTimeout(300000);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			// Send request
			DataOutputStream wr = null;
			// A failure while writing is only logged. The code then continues to the network and
			// response-code checks.
			try {
				wr = new DataOutputStream(conn.getOutputStream());
				wr.writeBytes(requestBody);
				wr.flush();
				wr.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Connectivity is checked only after the body has been sent. With no active network,
			// NoNetwork is set and null is returned, and the finally block still disconnects.
			ConnectivityManager conMgr;
			conMgr = (ConnectivityManager) MBaasParamUtilityCreate.appcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isConnected = false;
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
				isConnected = true;
			if (!isConnected) {
				MBaasParamUtilityCreate.NoNetwork = true;
				return null;
			}// HTTP response code to check correspond response you want.

			// Any status other than 200 logs the reason phrase and returns null without reading a
			// body.
			if (conn.getResponseCode() != 200) {
				Log.e("Receiving Response", conn.getResponseMessage());
				return null;
			}

			// If everything OK, read from the connection
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			StringBuilder sb = new StringBuilder();
			String line;
			// readLine strips line terminators, so a multi-line response is returned as one joined
			// string.
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}

			rd.close();
			responseString = sb.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return responseString;
	}
}
