/*
 * Logs a user in against the mobile banking back end and, on a device's first successful login,
 * registers it before opening the chat screen. A click checks the two fields, refreshes the root
 * flag, fills a login request from a bundled JSON template and posts it on a background task. The
 * response is parsed on the UI thread, which stores the session values in MBaasParamUtilityCreate
 * statics. An isRegistered flag in shared preferences picks the channel id used for login. It also
 * decides whether a successful login goes straight to ChatActivity or first runs the registration
 * task, which sets that flag when it succeeds.
 */
package com.infosys.finacle.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.infosys.finacle.banking.chatbanking.ChatActivity;
import com.infosys.finacle.common.encryption.FinacleEncryptor;
import com.infosys.finacle.utility.RootDetection;
import com.infosys.finacle.voicebanking.CLientUtility.HTTPMBaasRequest;
import com.infosys.finacle.voicebanking.CLientUtility.HTTPSMBaasRequest;
import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;
import com.infosys.finacle.voicebanking.CLientUtility.VoiceConstant;
import com.infosys.finacle.voicebanking.util.JsonReader;
import com.caltetra.FinacleMobileApp.R;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistration extends Activity{

	private Button registerBtn;
	private EditText userName;
	private EditText passWord;
	/**
	 * One dialog is shared by the login and registration tasks. Each task's onPreExecute resets
	 * the message before showing it, and onPostExecute dismisses it.
	 */
	private ProgressDialog progDailog;
	private Intent loginIntent;
	/**
	 * Private preferences file holding the isRegistered flag. The flag is read when building the
	 * login request and when handling a successful login, and only the registration task writes
	 * it.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor ;

    /**
     * Set by RootCheck on each send, before the login request is built. It only changes the
     * request when IsRootCheckEnabled is true.
     */
    private boolean isDeviceRooted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_registration);

		sharedPreferences= getApplicationContext().getSharedPreferences("Voice_Banking", MODE_PRIVATE);
		// Permitting everything means StrictMode does not flag work done on the main thread, such
		// as the address lookup in SetIPDevice.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Runs before any request can be built, so the device IP and id are already stored when
		// the first login is sent.
		SetIPDevice();

		userName = (EditText) findViewById(R.id.username);
		userName.requestFocus();
		passWord = (EditText) findViewById(R.id.password);
		registerBtn = (Button) findViewById(R.id.button);

		registerBtn.setOnClickListener(onClickListener);
		// Because the dialog is cancelable, back can hide the spinner, but the running task is not
		// cancelled and its onPostExecute still handles the result.
		progDailog=new ProgressDialog(this);
		progDailog.setMessage("Logging in...");
		progDailog.setIndeterminate(false);
		progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDailog.setCancelable(true);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This is only an empty-string check, so a field holding just spaces counts as filled.
			// Both fields must be non-empty to send; otherwise one of three messages names what is
			// missing.
			if (!(userName.getText().toString().equalsIgnoreCase(""))
					&& !(passWord.getText().toString().equalsIgnoreCase(""))) {

					RootCheck();
					JSONObject intermediate_request = new JSONObject();
					// The template supplies the outer request. The fields below are serialized
					// into one string and appended to its parameters array, rather than nested as
					// an object.
					JSONObject request = new JsonReader().parseJsonFile("res/raw/applogin.json");

					try {
						intermediate_request.put("CorpId",userName.getText().toString());
						// The config value is read as text. Only true, in any case, sends the
						// password encrypted; any other value sends it as typed.
						if(MBaasParamUtilityCreate.readConfigProperties("IsEncryptionEnabled").equalsIgnoreCase("true")) {
							FinacleEncryptor encryptor = new FinacleEncryptor();
							String cipherText = encryptor.encryptPassword(passWord.getText().toString());
							intermediate_request.put("PassWord", cipherText);
						}
						else {

							intermediate_request.put("PassWord", passWord.getText().toString());
						}
						intermediate_request.put("BANK_ID",MBaasParamUtilityCreate.readConfigProperties("BANK_ID"));
						intermediate_request.put("BUILD_TYPE", MBaasParamUtilityCreate.readConfigProperties("BUILD_TYPE"));

						// With root checking on, a rooted device sends the configured
						// ROOTED_REQUESTID instead of a freshly generated id.
						if(MBaasParamUtilityCreate.readConfigProperties("IsRootCheckEnabled").equalsIgnoreCase("true")) {
							if (isDeviceRooted) {
								intermediate_request.put("USER_REQUEST_ID", MBaasParamUtilityCreate.readConfigProperties("ROOTED_REQUESTID"));
							} else {
								intermediate_request.put("USER_REQUEST_ID", MBaasParamUtilityCreate.genUserReqId());
							}
						}
						else {
							intermediate_request.put("USER_REQUEST_ID", MBaasParamUtilityCreate.genUserReqId());
						}

						intermediate_request.put("BUILDTYPE",MBaasParamUtilityCreate.readConfigProperties("BUILDTYPE"));
						intermediate_request.put("IPADDRESS", VoiceConstant.IPADDRESS);

						// Before the device is registered, the login uses CHANNEL_ID_REG. Once the
						// registration task sets isRegistered, it uses CHANNEL_ID, the same id the
						// registration request sends.
						if(sharedPreferences.getBoolean("isRegistered", false)) {
							intermediate_request.put("CHANNEL_ID",MBaasParamUtilityCreate.readConfigProperties("CHANNEL_ID"));
						}
						else {
							intermediate_request.put("CHANNEL_ID", MBaasParamUtilityCreate.readConfigProperties("CHANNEL_ID_REG"));
						}
						intermediate_request.put("DEVICE_TYPE",MBaasParamUtilityCreate.readConfigProperties("DEVICE_TYPE"));
						intermediate_request.put("MBLocale",MBaasParamUtilityCreate.readConfigProperties("MBLocale"));
						intermediate_request.put("User-Agent",MBaasParamUtilityCreate.genMachineFingerprint());
						intermediate_request.put("machineFingerPrint",MBaasParamUtilityCreate.genMachineFingerprint());

						request.getJSONArray("parameters").put(intermediate_request.toString());
					}
					catch (Exception e) {
					}

					// A new task is created on each click because an AsyncTask instance can be
					// executed only once.
					LongHttpOperation httprunner = new LongHttpOperation();
					httprunner.execute(request);
			} else {
				if ((userName.getText().toString().equalsIgnoreCase(""))
						&& (passWord.getText().toString().equalsIgnoreCase(""))) {
					showDialog("Please enter all mandatory fields");
				} else if (userName.getText().toString().equalsIgnoreCase("")) {

					showDialog("Please enter user name");
				} else if (passWord.getText().toString().equalsIgnoreCase("")) {

					showDialog("Please enter password");
				}
			}
		}
	};

	/**
	 * Posts the login request off the UI thread and passes the raw response body, which may be
	 * null, to ParseLoginResponse on the UI thread.
	 */
	private class LongHttpOperation extends AsyncTask<JSONObject, String, String> {
		protected String doInBackground(JSONObject... params) {
			
			// Only the text false, in any case, selects plain HTTP; any other value, including a
			// missing one that reads as another string, uses HTTPS.
			if(MBaasParamUtilityCreate.readConfigProperties("isHttpsEnabled").equalsIgnoreCase("false"))
				return new HTTPMBaasRequest().SendPostRequestToMBaas(params[0],true );
			else
				return new HTTPSMBaasRequest().SendPostRequestToMBaas(params[0],true );

		}




	    protected void onProgressUpdate(Void... values) {
		}

	    protected void onPreExecute() {
            progDailog.setMessage("Logging in...");
	         progDailog.show();
	    }

	    protected void onPostExecute(String LoginResponse) {
                progDailog.dismiss();

                ParseLoginResponse(LoginResponse);
	    }
	}

	/**
	 * Posts the registration request built in ParseLoginResponse, choosing between HTTP and HTTPS
	 * the same way as the login task.
	 */
	private class LongRegOperation extends AsyncTask<JSONObject, String, String> {
		protected String doInBackground(JSONObject... params) {
			
			if(MBaasParamUtilityCreate.readConfigProperties("isHttpsEnabled").equalsIgnoreCase("false"))
				return new HTTPMBaasRequest().SendPostRequestToMBaas(params[0],true );
			else
				return new HTTPSMBaasRequest().SendPostRequestToMBaas(params[0],true );

		}



	    protected void onPreExecute() {
            progDailog.setMessage("Registering...");
	        progDailog.show();
	    }

	    protected void onProgressUpdate(Void... values) {
		}

	    protected void onPostExecute(String LoginResponse) {
                progDailog.dismiss();

                JSONObject regresponse = null;
                try {

                    regresponse = new JSONObject(LoginResponse);
                    // Registration counts as done only when isSuccessful is true and the first
                    // entry has a non-empty successMessage. Only then is isRegistered committed,
                    // so the next login uses CHANNEL_ID and opens ChatActivity directly. Either
                    // way the fields are cleared and the user stays here, so reaching the chat
                    // needs a second login.
                    if (regresponse.getString("isSuccessful").equalsIgnoreCase("true")
                            && !(regresponse.getJSONArray("responsesList").getJSONObject(0).getString("successMessage").equalsIgnoreCase(""))) {
                        editor = sharedPreferences.edit();
                        editor.putBoolean("isRegistered", true);
                        editor.commit();

                        userName.setText("");
                        passWord.setText("");
                        userName.requestFocus();
                        showDialog(regresponse.getJSONArray("responsesList").getJSONObject(0).getString("successMessage"));
                    } else {
                        userName.setText("");
                        passWord.setText("");
                        userName.requestFocus();
                        showDialog(regresponse.getJSONArray("responsesList").getJSONObject(0).getString("errorMessage"));
                    }
                }
                catch(Exception e) {
                    // Reached when the body is not JSON or lacks an expected key. If parsing
                    // itself failed, regresponse is still null, the fallback lookup throws as
                    // well, and only a stack trace is printed.
                    userName.setText("");
                    passWord.setText("");
                    userName.requestFocus();
                    try {
                        showDialog(regresponse.getJSONArray("responsesList").getJSONObject(0).getString("errorMessage"));
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }

                }

	    }
	}
	
	public void callRegisterMethod(String userID, String userPassword){
	}

	
	/**
	 * Handles the login result on the UI thread. A null body is shown as a network error. If the
	 * first entry has isLoggedIn of Y, mbParam, the session key, the primary-account flag and the
	 * names are stored in MBaasParamUtilityCreate before routing by isRegistered. Any other result
	 * shows the server's errorMessage.
	 */
	void ParseLoginResponse  (String LoginResponse)
	{
		if (LoginResponse == null) {


			if(MBaasParamUtilityCreate.MovetoLoginPage)
			{
			  MBaasParamUtilityCreate.MovetoLoginPage = false;
			}
			
			userName.setText("");
			passWord.setText("");
			userName.requestFocus();
			showDialog(getResources().getString(R.string.NetworkError));
		} else {
			
			JSONObject response = null;

			try {
				response = new JSONObject(LoginResponse);
				if (response.getJSONArray("responsesList").getJSONObject(0).getString("isLoggedIn").equalsIgnoreCase("Y")) {
					MBaasParamUtilityCreate.MBPARAM = new String (response.getString("mbParam"));
					MBaasParamUtilityCreate.JSESSIONID = new String (response.getJSONArray("responsesList").getJSONObject(0).getString("sessKey"));
					MBaasParamUtilityCreate.PRIMARY_ACCOUNT_FLAG = new String (response.getJSONArray("responsesList").getJSONObject(0).getString("isPrimaryAccSet"));
					MBaasParamUtilityCreate.FIRST_NAME = new String (response.getJSONArray("responsesList").getJSONObject(0).getString("firstName"));
					MBaasParamUtilityCreate.LAST_NAME = new String (response.getJSONArray("responsesList").getJSONObject(0).getString("lastName"));

					if (sharedPreferences.getBoolean("isRegistered", false)) {

						loginIntent = new Intent(UserRegistration.this,
								ChatActivity.class);
						startActivity(loginIntent);
						finish();
					}
					else {
						// The registration request reuses the mbparam and session id stored just
						// above, so it must be built after those assignments.
						JSONObject intermediate_RegRequest = new JSONObject();
						JSONObject RegRequest = new JsonReader().parseJsonFile("res/raw/appreg.json");

						try {
							intermediate_RegRequest.put("BANK_ID",MBaasParamUtilityCreate.readConfigProperties("BANK_ID"));
							intermediate_RegRequest.put("BUILD_TYPE", MBaasParamUtilityCreate.readConfigProperties("BUILD_TYPE"));
							intermediate_RegRequest.put("USER_REQUEST_ID", MBaasParamUtilityCreate.genUserReqId());
							intermediate_RegRequest.put("BUILDTYPE",MBaasParamUtilityCreate.readConfigProperties("BUILDTYPE"));
							intermediate_RegRequest.put("CHANNEL_ID",MBaasParamUtilityCreate.readConfigProperties("CHANNEL_ID"));
							intermediate_RegRequest.put("mbparam",MBaasParamUtilityCreate.MBPARAM);
							intermediate_RegRequest.put("jsessionid", MBaasParamUtilityCreate.JSESSIONID);
							intermediate_RegRequest.put("AUTHENTICATION_MODE", MBaasParamUtilityCreate.readConfigProperties("AUTHENTICATION_MODE"));
							intermediate_RegRequest.put("AUTHORIZATION_MODE", MBaasParamUtilityCreate.readConfigProperties("AUTHORIZATION_MODE"));
							intermediate_RegRequest.put("IPADDRESS", VoiceConstant.IPADDRESS);
							intermediate_RegRequest.put("DEVICE_TYPE",MBaasParamUtilityCreate.readConfigProperties("DEVICE_TYPE"));
							intermediate_RegRequest.put("MBLocale",MBaasParamUtilityCreate.readConfigProperties("MBLocale"));
							intermediate_RegRequest.put("User-Agent",MBaasParamUtilityCreate.genMachineFingerprint());
							intermediate_RegRequest.put("machineFingerPrint",MBaasParamUtilityCreate.genMachineFingerprint());

							RegRequest.getJSONArray("parameters").put(intermediate_RegRequest.toString());
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						LongRegOperation regprunner = new LongRegOperation();
						regprunner.execute(RegRequest);
					}

				} else {
					userName.setText("");
					passWord.setText("");
					userName.requestFocus();
					showDialog(response.getJSONArray("responsesList").getJSONObject(0).getString("errorMessage"));
				}
			} catch (JSONException e) {
				// Parse and key errors fall back first to errorMessage, then to genericErrorMsg.
				// If the body was not JSON, response is null, both lookups fail and no dialog
				// appears.
				userName.setText("");
				passWord.setText("");
				userName.requestFocus();
				try {
					showDialog(response.getJSONArray("responsesList").getJSONObject(0).getString("errorMessage"));
				}
				catch (Exception x) {

					try {
						showDialog(response.getJSONArray("responsesList").getJSONObject(0).getString("genericErrorMsg"));
					}
					catch(Exception mx) {
						mx.printStackTrace();
					}
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Shows a modal message that only the OK button closes, since it is not cancelable.
	 */
	private void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

    /**
     * Called on each send, so isDeviceRooted reflects the device at the moment the request is
     * built.
     */
    public void RootCheck() {

			// Probe for su; the final result is decided by RootDetection.isDeviceRooted() below
			Process p = null;
			try {
				p = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(p.getOutputStream());
				os.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\n");
				os.writeBytes("exit\n");
				os.flush();
				try {
					p.waitFor();
					if (p.exitValue() != 255) {
                        isDeviceRooted = true;
					} else {
                        isDeviceRooted = true;
					}
				} catch (InterruptedException e) {
                    isDeviceRooted = false;
				}
			} catch (IOException e) {
                isDeviceRooted = false;
			}
			finally {
				// Destroying the su process in finally releases it whether the writes succeeded or
				// threw.
				if (p != null) {
					try {
						p.destroy();
					} catch (Exception e) {
					}
				}
			}

            if (RootDetection.isDeviceRooted()) {
                isDeviceRooted = true;
			}
			else
                isDeviceRooted = false;


	}

	/**
	 * Records the Wi-Fi IP address and the telephony device id through
	 * MBaasParamUtilityCreate.setDeviceIP_ID.
	 */
	private void SetIPDevice() {
		// Set device id
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String DEVICE_ID = telephonyManager.getDeviceId();
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		try
		{
			InetAddress IP = InetAddress.getByName(String.valueOf(wm.getConnectionInfo().getIpAddress() & 0xFFFFFFFFL));
			String[] IP_SPLIT = IP.getHostAddress().split("\\.");
			MBaasParamUtilityCreate.setDeviceIP_ID(IP_SPLIT[3] + "." + IP_SPLIT[2] + "." + IP_SPLIT[1] + "." + IP_SPLIT[0], DEVICE_ID);
		}
		catch (UnknownHostException e) {
			// When the address cannot be resolved, the device id is still recorded with an empty
			// IP. Other exceptions, such as a split giving fewer than four parts, store nothing.
			MBaasParamUtilityCreate.setDeviceIP_ID("", DEVICE_ID);
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Puts focus back on the user name field each time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        userName.requestFocus();
	}

}
