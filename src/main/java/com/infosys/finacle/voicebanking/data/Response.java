/*
 * Wraps one parsed JSON document that passes between services and carries conversation state, with
 * typed getters and setters for fixed paths inside it. The document is expected to hold a header
 * with generic, appSpecific and pagination sections, plus body, error and tempClient objects. Most
 * accessors walk to their path and read or write one key on the shared tree in place. Most string
 * getters return an empty string, and object getters return null, when a path is missing, after
 * printing the JSONException, so a missing key looks like an empty one to callers. Setters write
 * only into sections that already exist and never create a missing section.
 */
package com.infosys.finacle.voicebanking.data;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the Response data item to store all data relevant
 * to inter service communication and state management.
 */
public class Response {
	/**
	 *  Represents the entire response object
	 */
	JSONObject response = null;

	/**
	 * Constructor for this class
	 * @param jsonRequest represents the JSON data as request string
	 */
	
	public Response(String jsonRequest)
	{
		try
		{
			// The parsed tree in this field is the single state every accessor reads and mutates,
			// so changes made through one method are seen by all the others and by toString.
			response = new JSONObject(jsonRequest);
		} catch(JSONException jsEx)
		{
			// A parse failure is only printed and the field stays null, so construction never
			// throws and the caller still gets an instance that has no document behind it.
			jsEx.printStackTrace();
		}		
	}
	
	
	public static void main(String[] args) {
		
	}

	/**
	 * Obtains a copy of the entire response
	 * @return copy of the response, or null if it cannot be copied
	 */
	public JSONObject getResponse()
	{
		JSONObject object = null;
		try
		{
			// Serializing and re-parsing gives a deep copy, so edits to the returned object do not
			// reach this response, unlike getHeader, getBody and getList, which hand back live
			// references.
			object = new JSONObject(response.toString());
		} catch(Exception e)
		{
		}			
		// Every exception is swallowed here, including the one raised when parsing failed in the
		// constructor and the field is null, so the result is null in that case.
		return object;
	}	

	public String getClientPointer()
	{
		String clientPointer = "";
		try
		{
			// The client pointer lives in the top-level tempClient object rather than in body, so
			// it sits outside the sections that the body getters read.
			clientPointer = response.getJSONObject("tempClient").getString("clientPointer");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return clientPointer;
	}

	public void setClientPointer(String clientPointer)
	{
		try
		{
			// Needs tempClient to already be an object; if it is absent, getJSONObject throws, the
			// error is printed, and no pointer is stored.
			response.getJSONObject("tempClient").put("clientPointer",clientPointer);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getClientSubPointer()
	{
		String subPointer = "";
		try
		{
			subPointer = response.getJSONObject("tempClient").getString("clientSubPointer");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return subPointer;
	}

	public void setClientSubPointer(String clientSubPointer)
	{
		try
		{
			response.getJSONObject("tempClient").put("clientSubPointer",clientSubPointer);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	/**
	 * Returns the entire header object
	 */
	public JSONObject getHeader()
	{
		JSONObject header = null;
		try
		{
			// Returns the stored header object itself, not a copy, so puts on it change this
			// response directly.
			header = response.getJSONObject("header");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return header;
	}

	/**
	 * Returns the entire body object
	 */
	public JSONObject getBody()
	{
		JSONObject body = null;
		try
		{
			// Like getHeader, this is the live body object; returns null when body is missing or
			// is not a JSON object.
			body = response.getJSONObject("body");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return body;	
	}

	/**
	 * Returns the intent as string
	 */
	public String getIntent()
	{
		String intent = "";
		try
		{
			// Most body fields are read as strings at body level with no type conversion here; a
			// missing key yields the empty-string default.
			intent = response.getJSONObject("body").getString("intent");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return intent;
	}

	/**
	 * Returns the pointer as string
	 */
	public String getPointer()
	{
		String pointer = "";
		try
		{
			pointer = response.getJSONObject("body").getString("pointer");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return pointer;
	}

	public String isThisNewTransaction(){
	
		String isNewTransaction = "";
		try
		{
			// The flag is kept as a string, not a boolean, and callers compare its text; the
			// setter below stores whatever string it is given.
			isNewTransaction = response.getJSONObject("body").getString("isThisNewTransaction");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return isNewTransaction;
	
	}
	public void setIsThisNewTransaction(String newTransaction){
		
		try
		{
			response.getJSONObject("body").put("isThisNewTransaction",newTransaction);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}
	public String getTransactionComplete(){
		
		String transactionComplete = "";
		try
		{
			// Only this getter trims, so a stored value of " Y " is returned as "Y" while other
			// getters return raw text.
			transactionComplete = response.getJSONObject("body").getString("transactionComplete").trim();
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return transactionComplete;
	}
	
	
	public String getAction(){
		
		String action = "";
		try
		{
			action = response.getJSONObject("body").getString("action");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return action;
	}
	
	
	public void setAction(String action){
		
		try
		{
			response.getJSONObject("body").put("action",action);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}
	
	
	
	public void setTransactionComplete(String transactionComplete){
		
		try
		{
			response.getJSONObject("body").put("transactionComplete",transactionComplete);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	
	
	

	/**
	 * Returns the language
	 */
	public String getLanguage()
	{
		String language = "";
		try
		{
			// Language is stored as the locale key under header.generic, not in body; setLanguage
			// writes the same path.
			language = response.getJSONObject("header").getJSONObject("generic").getString("locale");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return language;

	}

	/**
	 * Returns the state
	 */
	public String getState()
	{
		String state = "";
		try
		{
			state = response.getJSONObject("body").getString("state");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return state;
	}

	/**
	 * Returns the sentence
	 */
	public String getSentence()
	{
		String sentence = "";
		try
		{
			sentence = response.getJSONObject("body").getString("sentence");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return sentence;
	}
	public String getmultiLingualSentence()
	{
		String multiLingualSentence = "";
		try
		{
			multiLingualSentence = response.getJSONObject("body").getString("multiLingualSentence");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return multiLingualSentence;
	}

	/**
	 * Returns the nodeProcessed
	 */
	public String getNodeProcessed()
	{
		String nodeProcessed = "";
		try
		{
			nodeProcessed = response.getJSONObject("body").getString("nodeProcessed");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return nodeProcessed;
	}
	
	
	/**
	 * Return the nextNode
	 */
	public String getNextNode()
	{
		String nextNode = "";
		try
		{
			nextNode = response.getJSONObject("body").getString("nextNode");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return nextNode;
	}

	/**
	 * Set the next node
	 */
	public void setNextNode(String nextNode)
	{
		try
		{
			response.getJSONObject("body").put("nextNode",nextNode);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	/**
	 * Returns the success message from the service
	 */
	public String getSuccessMessage()
	{
		String successMsg = "";
		try 
		{
			successMsg = response.getJSONObject("body").getString("successMessage");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return successMsg;
	}

	/**
	 * Returns the names of the parameters in body
	 */
	public JSONArray getParameters()
	{
		JSONArray parameters = new JSONArray(); 
		JSONObject obj = null;
		try
		{
			// Each element of body.parameters is expected to be a single-key object whose key is
			// the parameter name, e.g. [{"Amount":{"Value":"100"}}].
			JSONArray parameterstemp = response.getJSONObject("body").getJSONArray("parameters");
			for(int count=0;count<parameterstemp.length();count++)
			{
				obj = (JSONObject)parameterstemp.get(count);
				// Only the first name of each element is taken, so the result runs parallel to the
				// source array by index; getParameter relies on that alignment.
				parameters.put(obj.names().get(0));
			}
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return parameters;
	}

	 /**
	  * Returns the parameter JSON object based on the name
	  */
	public JSONObject getParameter(String parameterName)
	{
		JSONObject parameter = new JSONObject();
		try
		{
			// The raw array and the name list from getParameters are read together so that a name
			// found at index i can be used to fetch the element at the same index i.
			JSONArray parameterstemp = response.getJSONObject("body").getJSONArray("parameters");
			JSONArray parameters = getParameters();
			String strtemp="";
			for(int count=0;count<parameters.length();count++)
			{
				strtemp = (String)parameters.get(count);
				// Matching ignores case, so "amount" finds "Amount", and the first match wins
				// because of the break.
				if(strtemp.equalsIgnoreCase(parameterName))
				{
					parameter = (JSONObject)parameterstemp.get(count);
					// The inner object is fetched with the stored spelling of the name, not the
					// argument, so the case difference never matters here. It is the live object
					// inside the response, so puts on it mutate the document.
					parameter = (JSONObject)parameter.get(strtemp);
					break;
				}
			}
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		// When nothing matches, this is a fresh empty object that is not attached to the response,
		// so callers reading from it hit missing keys, and writes to it are not kept.
		return parameter;
	}

	/**
	 * Returns the list as JSON, if present
	 */
	public JSONObject getList()
	{
		JSONObject list = null;
		try
		{
			// Returns the live body.list object, or null after a printed error when there is no
			// list.
			list = response.getJSONObject("body").getJSONObject("list");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return list;
	}

	public void setList(JSONObject list)
	{
		try
		{
			// Replaces any existing list wholesale with the given object rather than merging keys.
			response.getJSONObject("body").put("list",list);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

  /**
   * Checks if the list has the value as string
   */
  public boolean listHas(String value)
  {
	 boolean hasValue = false;
	 try
	 {
		JSONObject list = getList();
		// Returning early on a null list keeps the keys() call below from ever running on an
		// absent list.
		if (list == null) return hasValue;
		String element = "";
		String listValue = "";
		Iterator itr = list.keys();
		while(itr.hasNext())
		{
			element = (String)itr.next();
			listValue = list.getString(element);
		    // Only the argument is trimmed, not the stored values, and case is ignored: with
		    // {"1":"Savings"}, the argument " savings " matches but a stored "Savings " would not.
		    // The loop keeps scanning after a hit, which leaves the result unchanged.
		    if(listValue.equalsIgnoreCase(value.trim())) {hasValue = true;}
		}
	 } catch(JSONException e)
	 {
	 }
	 // If reading any entry throws, the exception is swallowed silently and the result found so
	 // far is returned.
	 return hasValue;
  }
  public int listCount()
  {
	 int count = 0;
	 try
	 {
		JSONObject list = getList();
		// A missing list makes getList return null, so length() fails and the broad catch leaves
		// the count at 0.
		count = list.length();
	 } catch(Exception e)
	 {
	 }
	 return count;
  }

  public String getListValueByElement(String elementName)
  {
	String listValue = "";
	try
	{
	  JSONObject list = getList();
	  if (list == null) return listValue;
	  String element = "";
	  Iterator itr = list.keys();
	  while(itr.hasNext())
	  {
		element = (String)itr.next();
		// Here the stored key is trimmed and the argument is not, the opposite of listHas; if
		// several keys match ignoring case, the one iterated last supplies the value.
		if(element.trim().equalsIgnoreCase(elementName))
		{
			listValue = list.getString(element);
		}
	  }
	} catch(JSONException e)
	{
	}
	return listValue;
  }

  public Iterator getListIterator()
  {
	Iterator itr = null;
	try
	{
	  JSONObject list = getList();
	  // Returns null rather than an empty iterator when there is no list, because the null list
	  // fails here and the exception is swallowed.
	  itr = list.keys();
	} catch(Exception e)
	{
	}
	return itr;
  }

	/**
	 * Returns the value associated with a particular parameter
	 */
	public String getParameterValue(String parameterName)
	{
		String parameterValue = "";
		try
		{
			// Goes through getParameter, so an unknown name gives an empty object, getString
			// throws, and the empty-string default is returned.
			parameterValue = getParameter(parameterName).getString("Value");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return parameterValue;
	}

	/**
	 * Returns the validator of the parameter as string
	 */
	public String getParameterValidator(String parameterName)
	{
		String parameterValidator = "";
		try
		{
			// Same lookup as getParameterValue but reads the Validator key of the parameter's
			// inner object.
			parameterValidator = getParameter(parameterName).getString("Validator");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return parameterValidator;
	}

	public String getParameterFailure(String parameterName)
	{
		String parameterFailureValue = "";
		try
		{
			// Reads the Failure key; it shares the no-match behaviour of the other parameter
			// getters and returns an empty string.
			parameterFailureValue = getParameter(parameterName).getString("Failure");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return parameterFailureValue;
	}


	/**
	 * Returns the error code
	 */
	public String getErrorCode()
	{
		String errorCode = "";
		try
		{
			// Error fields live in a top-level error object separate from body; a response without
			// it yields empty strings from both error getters.
			errorCode = response.getJSONObject("error").getString("errorCode");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return errorCode;
	}

	/**
	 * Returns the error message
	 */
	public String getErrorMsg()
	{
		String errorMsg = "";
		try
		{
			errorMsg = response.getJSONObject("error").getString("errorMsg");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return errorMsg;
	}


	public void setIntent(String intent)
	{
		try
		{
			response.getJSONObject("body").put("intent",intent);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public void setPointer(String pointer)
	{
		try
		{
			response.getJSONObject("body").put("pointer",pointer);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public void setLanguage(String language)
	{

		 try
		{
			response.getJSONObject("header").getJSONObject("generic").put("locale",language);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public void setState(String state)
	{
		try
		{
			response.getJSONObject("body").put("state",state);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public void setSentence(String sentence)
	{
		try
		{
			response.getJSONObject("body").put("sentence",sentence);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}
	public void setmultiLingualSentence(String multiLingualSentence)
	{
		try
		{
			response.getJSONObject("body").put("multiLingualSentence",multiLingualSentence);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}
	

	public void setParameters(JSONArray parameters)
	{
		try
		{
			response.getJSONObject("body").put("parameters",parameters);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}
	
	public void removeParameters()
	{
		try
		{
			// Removing and then re-adding an empty array leaves body.parameters present, so a
			// later getParameters returns an empty array instead of failing on a missing key.
			response.getJSONObject("body").remove("parameters");
			JSONArray parameters = new JSONArray();
			response.getJSONObject("body").put("parameters",parameters);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}
	
	
	public void setParameterValue(String parameterName, String parameterValue)
	{
		try
		{
			// This writes through the live inner object, so it changes the response only when the
			// name matches; otherwise the value lands in the detached empty object and is lost.
			getParameter(parameterName).put("Value",parameterValue);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public void setConfirmation(String confirmation)
	{
		try
		{
			response.getJSONObject("body").put("confirmation",confirmation);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getConfirmation()
	{
		String confirmation = "";
		try
		{
			confirmation = response.getJSONObject("body").getString("confirmation");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return confirmation;
	}

	public void setVoiceResponse(String voiceResponse)
	{
		try
		{
			response.getJSONObject("body").put("voiceResponse",voiceResponse);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getVoiceResponse()
	{
		String voiceResponse = "";
		try
		{
			voiceResponse = response.getJSONObject("body").getString("voiceResponse");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return voiceResponse;
	}

	public void setDisplayResponse(String displayResponse)
	{
		try
		{
			response.getJSONObject("body").put("displayResponse",displayResponse);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getDisplayResponse()
	{
		String displayResponse = "";
		try
		{
			displayResponse = response.getJSONObject("body").getString("displayResponse");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return displayResponse;
	}

	public void setNodeProcessed(String nodeprocessed)
	{
		try
		{
			response.getJSONObject("body").put("nodeProcessed",nodeprocessed);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public void setSuccessMessage(String successMessage)
	{
		try
		{
			response.getJSONObject("body").put("successMessage",successMessage);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public void setErrorCode(String errorCode)
	{
		try
		{
			response.getJSONObject("error").put("errorCode",errorCode);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public void setErrorMsg(String errorMsg)
	{
		try
		{
			response.getJSONObject("error").put("errorMsg",errorMsg);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	

	public void setSessionId(String SessionId)
	{
		try
		{
			// A null or empty id is stored as an empty string rather than being skipped, so the
			// jsessionid key always exists afterwards as long as header.generic is present.
			if(SessionId!=null && !"".equalsIgnoreCase(SessionId)){
			response.getJSONObject("header").getJSONObject("generic").put("jsessionid",SessionId);
			}
			else 
			{
				response.getJSONObject("header").getJSONObject("generic").put("jsessionid","");
			}
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getSessionId()
	{
		String jsessionid = "";
		try
		{
			jsessionid = response.getJSONObject("header").getJSONObject("generic").getString("jsessionid");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return jsessionid;
	}

	


	public void setUSER_REQUEST_ID(String UserReqId)
	{
		try
		{
			response.getJSONObject("header").getJSONObject("generic").put("USER_REQUEST_ID",UserReqId);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getUSER_REQUEST_ID()
	{
		String USER_REQUEST_ID = "";
		try
		{
			USER_REQUEST_ID = response.getJSONObject("header").getJSONObject("generic").getString("USER_REQUEST_ID");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return USER_REQUEST_ID;
	}

	public void setIPADDRESS(String IPADDRESS)
	{
		try
		{
			response.getJSONObject("header").getJSONObject("generic").put("IPADDRESS",IPADDRESS);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getIPADDRESS()
	{
		String IPADDRESS = "";
		try
		{
			IPADDRESS = response.getJSONObject("header").getJSONObject("generic").getString("IPADDRESS");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return IPADDRESS;
	}

	public void setMachineFingerPrint(String FingerPrint)
	{
		try
		{
			response.getJSONObject("header").getJSONObject("generic").put("machineFingerPrint",FingerPrint);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getMachineFingerPrint()
	{
		String machineFingerPrint = "";
		try
		{
			machineFingerPrint = response.getJSONObject("header").getJSONObject("generic").getString("machineFingerPrint");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return machineFingerPrint;
	}

	public void setdeviceID(String deviceID)
	{
		try
		{
			response.getJSONObject("header").getJSONObject("generic").put("deviceID",deviceID);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getdeviceID()
	{
		String deviceID = "";
		try
		{
			deviceID = response.getJSONObject("header").getJSONObject("generic").getString("deviceID");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return deviceID;
	}

	public void setTouchpointID (String touchPoint)
	{
		try
		{
			response.getJSONObject("header").getJSONObject("generic").put("touchPoint",touchPoint);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getTouchpointID ()
	{
		String touchPoint = "";
		try
		{
			touchPoint = response.getJSONObject("header").getJSONObject("generic").getString("touchPoint");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return touchPoint;
	}
	
	public void setAPP_VERSION(String APP_VERSION)
	{
		try
		{
			response.getJSONObject("header").getJSONObject("generic").put("APP_VERSION",APP_VERSION);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getAPP_VERSION()
	{
		String APP_VERSION = "";
		try
		{
			APP_VERSION = response.getJSONObject("header").getJSONObject("generic").getString("APP_VERSION");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return APP_VERSION;
	}

	public void setmbparam(String Mbparam)
	{
		try
		{
			// Same normalisation as setSessionId: a null or empty argument becomes an empty
			// mbparam under header.appSpecific.
			if(Mbparam !=null && !"".equalsIgnoreCase(Mbparam)){
			response.getJSONObject("header").getJSONObject("appSpecific").put("mbparam",Mbparam);
			}else 
			{
				response.getJSONObject("header").getJSONObject("appSpecific").put("mbparam","");
			}
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getmbparam()
	{
		String mbparam = "";
		try
		{
			mbparam = response.getJSONObject("header").getJSONObject("appSpecific").getString("mbparam");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return mbparam;
	}

	public void setBUILDTYPE(String BUILDTYPE)
	{
		try
		{
			// BUILDTYPE and BUILD_TYPE below are two different keys in appSpecific, and each has
			// its own getter and setter, so writing one does not change the other.
			response.getJSONObject("header").getJSONObject("appSpecific").put("BUILDTYPE",BUILDTYPE);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String getBUILDTYPE()
	{
		String BUILDTYPE = "";
		try
		{
			BUILDTYPE = response.getJSONObject("header").getJSONObject("appSpecific").getString("BUILDTYPE");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return BUILDTYPE;
	}
public void setBUILD_TYPE(String BUILD_TYPE)
{
	try
	{
		response.getJSONObject("header").getJSONObject("appSpecific").put("BUILD_TYPE",BUILD_TYPE);
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
}
public void setBANKID(String BANKID)
{
	try
	{
		// The method name has no underscore but the stored key is BANK_ID; no getter for this key
		// is defined in this class.
		response.getJSONObject("header").getJSONObject("appSpecific").put("BANK_ID",BANKID);
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
}


public void setDEVICE_TYPE(String DEVICE_TYPE)
{
	try
	{
		// Unlike the other build and bank setters around it, DEVICE_TYPE goes into header.generic,
		// not appSpecific.
		response.getJSONObject("header").getJSONObject("generic").put("DEVICE_TYPE",DEVICE_TYPE);
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
}
	public String getBUILD_TYPE()
	{
		String BUILD_TYPE = "";
		try
		{
			BUILD_TYPE = response.getJSONObject("header").getJSONObject("appSpecific").getString("BUILD_TYPE");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return BUILD_TYPE;
	}


	public void sethasMoreRecords(String ishasMoreRecords)
	{
		try
		{
			// Pagination data sits in header.pagination; the record-count and last-index getters
			// below read the same section but have no setters here.
			response.getJSONObject("header").getJSONObject("pagination").put("ishasMoreRecords",ishasMoreRecords);
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
	}

	public String ishasMoreRecords()
	{
		String ishasMoreRecords = "";
		try
		{
			ishasMoreRecords = response.getJSONObject("header").getJSONObject("pagination").getString("ishasMoreRecords");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return ishasMoreRecords;
	}

	public String getnumRecReturned()
	{
		String numRecReturned = "";
		try
		{
			numRecReturned = response.getJSONObject("header").getJSONObject("pagination").getString("numRecReturned");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return numRecReturned;
	}

	public String getindexOfLastRecRecorded()
	{
		String indexOfLastRecRecorded = "";
		try
		{
			indexOfLastRecRecorded = response.getJSONObject("header").getJSONObject("pagination").getString("indexOfLastRecRecorded");			
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return indexOfLastRecRecorded;
	}
	public String getCHANNELID()
	{
		String CHANNEL_ID = "";
		try
		{
			// The method name has no underscore, while the key read and written is CHANNEL_ID in
			// appSpecific.
			CHANNEL_ID = response.getJSONObject("header").getJSONObject("appSpecific").getString("CHANNEL_ID");
		} catch(JSONException jsEx)
		{
			jsEx.printStackTrace();
		}
		return CHANNEL_ID;
	}
	
	
public void setCHANNELID(String CHANNEL_ID)
{
	try
	{
		response.getJSONObject("header").getJSONObject("appSpecific").put("CHANNEL_ID",CHANNEL_ID);
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
}


public String getPRIMARY_ACCOUNT_FLAG()
{
	String PRIMARY_ACCOUNT_FLAG = "";
	try
	{
		PRIMARY_ACCOUNT_FLAG = response.getJSONObject("header").getJSONObject("appSpecific").getString("PRIMARY_ACCOUNT_FLAG");
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
	return PRIMARY_ACCOUNT_FLAG;
}
public void setPRIMARY_ACCOUNT_FLAG(String PRIMARY_ACCOUNT_FLAG)
{
	try
	{
		response.getJSONObject("header").getJSONObject("appSpecific").put("PRIMARY_ACCOUNT_FLAG",PRIMARY_ACCOUNT_FLAG);
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
}
public String getPRIMARY_ACCOUNT()
{
	String PRIM_ACCNT = "";
	try
	{
		PRIM_ACCNT = response.getJSONObject("header").getJSONObject("appSpecific").getString("PRIMARY_ACCOUNT");
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
	return PRIM_ACCNT;
}
public void setPRIMARY_ACCOUNT(String PRIMARY_ACCOUNT)
{
	try
	{
		response.getJSONObject("header").getJSONObject("appSpecific").put("PRIMARY_ACCOUNT",PRIMARY_ACCOUNT);
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
}
public void setServiceID(String ServiceID)
{
	try
	{
		response.getJSONObject("header").getJSONObject("appSpecific").put("ServiceID",ServiceID);
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
}
public String getServiceID()
{
	String ServiceID = "";
	try
	{
		ServiceID = response.getJSONObject("header").getJSONObject("appSpecific").getString("ServiceID");
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
	return ServiceID;
}

public void setHomeCurrencyCode(String HomeCurrencyCode)
{
	try
	{
		response.getJSONObject("header").getJSONObject("appSpecific").put("HomeCurrencyCode",HomeCurrencyCode);
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
}
public String getHomeCurrencyCode()
{
	String HomeCurrencyCode = "";
	try
	{
		HomeCurrencyCode = response.getJSONObject("header").getJSONObject("appSpecific").getString("HomeCurrencyCode");
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
	return HomeCurrencyCode;
}

public void setMenuOptionList(String[] MenuOptionList)
{
	try
	{
		// Appends to the existing MenuOptionList array instead of replacing it: with ["A"] stored
		// and ["B","C"] passed, the result is ["A","B","C"]. The array must already exist, and an
		// empty argument adds nothing.
		for(int i=0;i<MenuOptionList.length;i++)
		{
		   response.getJSONObject("header").getJSONObject("appSpecific").getJSONArray("MenuOptionList").put(MenuOptionList[i]);
		}  
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
}

public String[] getMenuOptionList()
{
	String[] MenuOptionList=new String[0];
	try
	{
		
		JSONArray arrJson=response.getJSONObject("header").getJSONObject("appSpecific").getJSONArray("MenuOptionList");
		// The result is sized from the stored array before it is filled; if a getString call
		// throws partway through, the later slots stay null. If the lookup itself fails, the empty
		// default array is returned.
		MenuOptionList=new String[arrJson.length()];
		for(int i=0;i<arrJson.length();i++)
		{
			MenuOptionList[i]=arrJson.getString(i);
		}
	} catch(JSONException jsEx)
	{
		jsEx.printStackTrace();
	}
	return MenuOptionList;
}

	@Override
	public String toString()
	{
		// Serializes the current tree, including every change made by the setters.
		return response.toString();
	}
	
}
