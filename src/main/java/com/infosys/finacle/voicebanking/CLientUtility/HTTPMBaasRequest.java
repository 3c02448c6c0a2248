/*
 * Sends a JSON request as a form-encoded POST and returns the response body as text, or null when
 * anything fails. Settings read through MBaasParamUtilityCreate decide whether the body is
 * encrypted and which endpoint receives it. The encryption pass runs first, and the endpoint and
 * body choice that follows reuses its result. The request also carries the shared device id, and a
 * failed connectivity check sets the shared NoNetwork flag.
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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HTTPMBaasRequest {

    /**
     * isMbaasLoginCall only matters outside Plugin mode, where it picks both the endpoint and
     * which part of obj gets encrypted; for a login call obj itself is changed in place.
     */
    public String SendPostRequestToMBaas(JSONObject obj, boolean isMbaasLoginCall) {
        HttpURLConnection con = null;
        String body = "";

        // Stays empty unless encryption succeeds, so when encryption throws, the encrypted
        // branches below send "{}" as the parameter value.
        JSONObject encryptedBodyObj = new JSONObject();


       if("Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE)) {
           if(MBaasParamUtilityCreate.getValuefromJsonFile("isEncryptionEnabled").equalsIgnoreCase("Y")) {
               //encrypt body of the request
               String encryptedBody = "";
               URLEncryptor encryptor = new URLEncryptor();

               try {
                   encryptedBody = encryptor.encryptURL(obj.toString());
                   // The encrypted text is split on ':' into two parts: "a:b" gives cdata "a" and
                   // hdata "b"; text with no colon throws on index 1, and that is caught below.
                   String[] encryptedStrArr = encryptedBody.split(":");
                   encryptedBodyObj.put("cdata", encryptedStrArr[0]);
                   encryptedBodyObj.put("hdata", encryptedStrArr[1]);
               } catch (Exception e) {
                   e.printStackTrace();
               }

           }

       }
        else {
           if (MBaasParamUtilityCreate.readConfigProperties("URLEncryptionEnabled").equalsIgnoreCase("true")) {
               //encrypt body of the request
               String encryptedBody = "";
               URLEncryptor encryptor = new URLEncryptor();

               try {
                   if (isMbaasLoginCall) {
                       // For login, only the first string of the parameters array is encrypted
                       // rather than the whole object.
                       encryptedBody = encryptor.encryptURL(obj.getJSONArray("parameters").getString(0));

                   } else {
                       encryptedBody = encryptor.encryptURL(obj.toString());
                   }
                   String[] encryptedStrArr = encryptedBody.split(":");
                   encryptedBodyObj.put("cdata", encryptedStrArr[0]);
                   encryptedBodyObj.put("hdata", encryptedStrArr[1]);

                   if (isMbaasLoginCall) {
                       // The encrypted pair takes the place of the plain first element, so the
                       // login body sends obj rather than encryptedBodyObj.
                       obj.getJSONArray("parameters").put(0, encryptedBodyObj.toString());
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }

           }
       }
        try {
            URL url;

            // Plugin mode takes its endpoint from VoiceUrl and ignores isMbaasLoginCall; otherwise
            // login calls go to MBAAS_URL and all other calls go to VOICE_COMMAND_URL.
            if("Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE)) {
                if(MBaasParamUtilityCreate.getValuefromJsonFile("isEncryptionEnabled").equalsIgnoreCase("Y")) {
                    url = new
                            URL(MBaasParamUtilityCreate.getValuefromJsonFile("VoiceUrl"));
                    // The body is a single form field whose value is the URL-encoded JSON text;
                    // for example {"a":1} becomes parameters=%7B%22a%22%3A1%7D.
                    body = "parameters=" + URLEncoder.encode(encryptedBodyObj.toString(), "UTF-8");


                }
                else {
                    url = new
                            URL(MBaasParamUtilityCreate.getValuefromJsonFile("VoiceUrl"));
                    body = "parameters=" + URLEncoder.encode(obj.toString(), "UTF-8");


                }

            }
            else {
                if (MBaasParamUtilityCreate.readConfigProperties("URLEncryptionEnabled").equalsIgnoreCase("true")) {
                    // the login call carries the encrypted data as the first element of its own parameters array
                    if (isMbaasLoginCall) {
                        url = new
                                URL(MBaasParamUtilityCreate.readConfigProperties("MBAAS_URL"));
                        body = "parameters=" + URLEncoder.encode(obj.toString(), "UTF-8");
                    } else {
                        url = new
                                URL(MBaasParamUtilityCreate.readConfigProperties("VOICE_COMMAND_URL"));
                        body = "parameters=" + URLEncoder.encode(encryptedBodyObj.toString(), "UTF-8");
                    }


                } else {

                    if (isMbaasLoginCall) {
                        url = new
                                URL(MBaasParamUtilityCreate.readConfigProperties("MBAAS_URL"));
                        body = "parameters=" + URLEncoder.encode(obj.toString(), "UTF-8");
                    } else {
                        url = new
                                URL(MBaasParamUtilityCreate.readConfigProperties("VOICE_COMMAND_URL"));
                        body = "parameters=" + URLEncoder.encode(obj.toString(), "UTF-8");
                    }

                }
            }


            con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDefaultUseCaches(false);
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Accept-Charset", "UTF8");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF8");
            // Sends whatever MBaasParamUtilityCreate.DEVICEID holds at the moment of the call.
            con.setRequestProperty("deviceId", MBaasParamUtilityCreate.DEVICEID);
            // Both timeouts are 300000 ms, which is five minutes.
            con.setReadTimeout(300000);
            con.setConnectTimeout(300000);
            con.setDoOutput(true);
            con.setDoInput(true);
            try {
                // Getting the output stream opens the connection. writeBytes keeps only the low
                // byte of each char, which is enough here because the URL-encoded body is plain
                // ASCII. A write failure is only logged, and the method still goes on to the
                // response check.
                DataOutputStream printout = new DataOutputStream(con.getOutputStream());
                printout.writeBytes(body);
                printout.flush();
                printout.close();
            }catch(Exception e){
                e.printStackTrace();
            }

            // The connectivity check runs after the body has been sent and uses the shared
            // appcontext; with no usable network it sets NoNetwork and returns null without
            // reading any response.
            ConnectivityManager cm = (ConnectivityManager)MBaasParamUtilityCreate.appcontext.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            if (!isConnected){
                MBaasParamUtilityCreate.NoNetwork = true;
                return null;
            }

            // Any status other than 200, including other 2xx codes, logs the status message and
            // yields null.
            if (con.getResponseCode() != 200) {

                Log.e("Receiving Response", con.getResponseMessage());
                return null;
            }


            BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));

            StringBuilder output = new StringBuilder();
            String line;

            // readLine drops line breaks, so a multi-line response comes back joined into one
            // line.
            while ((line = br.readLine()) != null) {
                output.append(line);
            }
            br.close();
            return output.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if (con != null){
                con.disconnect();
            }
        }
        return null;
    }
}
