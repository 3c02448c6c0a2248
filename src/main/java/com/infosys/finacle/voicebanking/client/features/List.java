/*
 * Turns the key/value pairs of the current response's list into a spoken bill prompt, then sets
 * that text and the List_Action pointer on the same response. A JSONException is swallowed and
 * leaves both unset.
 */
package com.infosys.finacle.voicebanking.client.features;

import com.infosys.finacle.voicebanking.client.RequestBuilder;
import com.infosys.finacle.voicebanking.common.Constants;
import com.infosys.finacle.voicebanking.data.Response;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class List {

	public static void handleList() {
		JSONObject list;
		
		try {			
			Response response  = RequestBuilder.getRequestObj();
			
			list = response.getList();
			Iterator itr = list.keys(); 
			String listValues ="";
	        while(itr.hasNext()) {
	            String element = (String) itr.next(); 
	            // Each entry becomes key, two spaces, value, with ", " between entries; {A:10,
	            // B:20} gives "A  10, B  20" in iterator order.
	            listValues = listValues+element+"  "+list.get(element);
	            if(itr.hasNext()){
	            	listValues = listValues+", ";
	            }
	               
	          }
			String voiceResponse = "You have following bills ("+listValues+")."+"Which one do you want to pay?";			
			response.setVoiceResponse(voiceResponse);
			response.setClientPointer(Constants.List_Action);
		} catch (JSONException e) {			
		}				
	}

}
