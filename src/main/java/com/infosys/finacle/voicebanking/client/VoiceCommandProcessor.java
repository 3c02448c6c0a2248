/*
 * Drives a multi-turn voice banking conversation one user sentence at a time, through a single
 * shared instance. All conversation state lives in RequestBuilder's static request object and in
 * static fields of MBaasParamUtilityCreate. When no request object exists, a new request is built
 * and posted to the server, and the reply replaces the request object. Otherwise the sentence is
 * treated as the answer to the pending prompt, and the client pointer decides whether it is
 * handled locally or sent on. After each server reply, the code chooses the next prompt, copies
 * session fields back for the next request, and clears the state once the reply marks the
 * transaction complete.
 */
package com.infosys.finacle.voicebanking.client;

import com.infosys.finacle.voicebanking.CLientUtility.HTTPMBaasRequest;
import com.infosys.finacle.voicebanking.CLientUtility.HTTPSMBaasRequest;
import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;
import com.infosys.finacle.voicebanking.client.features.List;
import com.infosys.finacle.voicebanking.client.translator.languageTranslator.TranslatorService;
import com.infosys.finacle.voicebanking.common.MultilingualManager;
import com.infosys.finacle.voicebanking.data.Response;

import org.json.JSONException;

public class VoiceCommandProcessor {
	/**
	 * Volatile so the double-checked locking in getInstance never publishes a partly constructed
	 * instance.
	 */
	private static volatile VoiceCommandProcessor instance = null;
	private static String response = "";
	/**
	 * Static and overwritten by translate, so it holds the language of the most recent translated
	 * command for all callers.
	 */
	public static String Language = "en";
	private VoiceCommandProcessor() {
	}

	public static VoiceCommandProcessor getInstance() {
		if (instance == null) {
			synchronized (VoiceCommandProcessor.class) {
				if (instance == null) {
					instance = new VoiceCommandProcessor();
				}
			}

		}

		return instance;
	}

	/**
	 * Keeps the untranslated command so the server receives the user's original wording next to
	 * the translated sentence.
	 */
	private String multiLingualVoiceCommand = "";

	/**
	 * The three calls share one conversation, so the second and third sentences are handled as
	 * answers to whatever prompt the first reply raised, unless that transaction already
	 * completed.
	 */
	public static void main(String[] args) {
		VoiceCommandProcessor vcs = VoiceCommandProcessor.getInstance();

		String response5 = vcs.processVoiceCommand("Show my pending bills","en");
		System.out.println("response5 " + response5);
		
		String response6 = vcs.processVoiceCommand("Airasd","en");
		System.out.println("response6 " + response6);
		
		String response7 = vcs.processVoiceCommand("Yes","en");
		System.out.println("response7 " + response7);
		
	
	}
	/**
	 * Sets the shared Language as a side effect before calling the translator service registered
	 * under "MICROSOFT".
	 */
	public String translate(String voiceCommand,String language){
		Language=language;
		// Translate the voice command
		return new TranslatorService().getTranslatonAPI("MICROSOFT").getTraslatedString(voiceCommand, "en", language);
	}
	/**
	 * Requires an existing request object; it only flags that object as the start of a new
	 * transaction.
	 */
	public void beginTransaction() {
		RequestBuilder.getRequestObj().setIsThisNewTransaction("true");
	}

	public void resetTransaction() {
		RequestBuilder.resetRequestObj();
	}

	/**
	 * Returns the display text for this turn. For invalid input that is the error command text,
	 * and it is null when no request object remains after the server exchange, for example when
	 * the server returned null. The language must be non-null, because it is compared with "en".
	 */
	public String processVoiceCommand(String voiceCommand,String language) {
		// Assign original voice command to multiLingualVoiceCommand variable, this
		// will be send to the server
		multiLingualVoiceCommand = voiceCommand;
		String result;

		// check if voice command is valid
		if (!RequestValidator.validate(voiceCommand)) {
			// Invalid input is answered locally and leaves every piece of conversation state
			// untouched.
			result = MultilingualManager.getMultilingualClass(language).getERR_COMMAND();
		} else {
			// Translate the voice command if the language is not English
			if(!language.equalsIgnoreCase("en")){
				voiceCommand = translate(voiceCommand,language);
			}	
			if (isItANewTransaction()) {
				// Cleared so a new request does not carry the service id of the previous
				// transaction.
				MBaasParamUtilityCreate.SERVICE_ID="";
				RequestBuilder.buildRequest(voiceCommand, multiLingualVoiceCommand,language);
				executeService();
				// as its new transaction display error or success or parameter if required
				prepareNextVoiceResponseAfterServerReply();
			} else {

				// The answer overwrites the sentence, and handleUserResponseForParameter later
				// reads it back as the parameter value.
				RequestBuilder.getRequestObj().setSentence(voiceCommand);
				// process any parameter processing
				if (processUserResponse()) {
					// if client processing is successful then send request to the server

					// if client processing has done parameter prompting save the parameter
					if (prepareNextVoiceResponseAfterUserAnswer()) {
						// no more parameter then send request to server
						executeService();
						// since got response from the server check if next parameter required to prompt
						// the user
						prepareNextVoiceResponseAfterServerReply();
					}
				} else {
					// not able to process on client side send request to server to be on safe side
					executeService();
					// since got response from server check if next parameter required to prompt the
					// user
					prepareNextVoiceResponseAfterServerReply();
				}
			}
			// Reads the request object again, because executeService may have replaced it with the
			// server's reply.
			Response res = RequestBuilder.getRequestObj();
			result = null;
			if (res != null) {
				MBaasParamUtilityCreate.MBPARAM = res.getmbparam();
				MBaasParamUtilityCreate.JSESSIONID = res.getSessionId();
				
				// Writes back to the same field that RequestBuilder reads in this mode, so the
				// flag carries into the next request.
				if (!("Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE))) {
					MBaasParamUtilityCreate.PRIMARY_ACCOUNT_FLAG=res.getPRIMARY_ACCOUNT_FLAG();
				} else {
					MBaasParamUtilityCreate.PRIMARYACCOUNT =res.getPRIMARY_ACCOUNT_FLAG();
				}
				MBaasParamUtilityCreate.PRIMARY_ACCNT=res.getPRIMARY_ACCOUNT();
				MBaasParamUtilityCreate.SERVICE_ID = res.getServiceID();
				MBaasParamUtilityCreate.MENU_OPT_LIST = res.getMenuOptionList();
				MBaasParamUtilityCreate.HOME_CURRENCY = res.getHomeCurrencyCode();
				result = res.getDisplayResponse();
				// The result is taken before the state is cleared, so the completion message is
				// still returned.
				if (isTransactionCompleted()) {
					// transaction completed, flag it and reset the request object
					MBaasParamUtilityCreate.TransComplete=true;
					endTransaction();
				}
			}
		}

		return result;
	}

	/**
	 * After a reply, an Execute action shows the outcome if complete, or extends the response with
	 * the confirmation. It also raises a confirmation once every parameter has a value. A List
	 * action shows the list once parameters are satisfied. Any other action yields a generic error
	 * unless the transaction is complete. When handleParameters returns false, ParameterHandler
	 * has already set the parameter question.
	 */
	private void prepareNextVoiceResponseAfterServerReply() {
		Response res = RequestBuilder.getRequestObj();
		if (res != null) {
			// check if backend returned execute action
			if (res.getAction().equalsIgnoreCase("Execute")) {
				// check if transaction is completed
				if (isTransactionCompleted()) {
					setSuccessOrErrorMsg();
				}
				// else if confirmation check response
				else if (res.getClientPointer().equalsIgnoreCase("Confirm_Processed")) {
					handleConfirm();
				} else if (handleParameters() && isConfirmationRequired()) {
					handleConfirm();
				}
			} else if (res.getAction().equalsIgnoreCase("List")) {

				if (isTransactionCompleted()) {
					setSuccessOrErrorMsg();
				} else if (handleParameters()) {

					List.handleList();
				}

			} else {
				if (isTransactionCompleted()) {
					setSuccessOrErrorMsg();
				} else {
					setGenericErrorMsg();
				}
			}
		}

	}

	/**
	 * Returns true only when the request should now go to the server. For Execute, that means all
	 * parameters are filled with no confirmation pending, or the confirmation was already handled.
	 * For List, it means parameters are filled or the pointer is List_Action; any Question action
	 * also returns true. A pending confirmation instead sets the confirmation prompt and returns
	 * false.
	 */
	private boolean prepareNextVoiceResponseAfterUserAnswer() {
		Response res = RequestBuilder.getRequestObj();
		if (res == null) {
			return false;
		}

		boolean processed = false;
		// check if backend returned execute action
		if (res.getAction().equalsIgnoreCase("Execute")) {
			if (res.getClientPointer().equalsIgnoreCase("Parameters")) {
				if (handleParameters()) {
					// if confirmation is required
					if (isConfirmationRequired()) {
						handleConfirm();
					} else {
						processed = true;
					}

				}
			} else if (res.getClientPointer().equalsIgnoreCase("Confirm")) {
				if (isConfirmationRequired()) {
					handleConfirm();
				} else {
					processed = true;
				}
			} else if (res.getClientPointer().equalsIgnoreCase("Confirm_Processed")) {

				processed = true;
			}
		} else if (res.getAction().equalsIgnoreCase("List")) {
			if (res.getClientPointer().equalsIgnoreCase("Parameters")) {
				if (handleParameters()) {
					processed = true;
				}

			} else if (res.getClientPointer().equalsIgnoreCase("List_Action")) {
				processed = true;
			}

		} else if (res.getAction().equalsIgnoreCase("Question")) {
			processed = true;
		}

		return processed;
	}

	/**
	 * Returns true when the answer was accepted on the client side. Confirming moves the pointer
	 * to Confirm_Processed, so the next step treats the confirmation as done. A false result,
	 * including a rejected parameter value, makes the caller send the request to the server.
	 */
	private boolean processUserResponse() {
		Response res = RequestBuilder.getRequestObj();
		if (res == null) {
			return false;
		}

		boolean isValid = false;
		// check if backend returned execute action
		if (res.getAction().equalsIgnoreCase("Execute")) {
			if (res.getClientPointer().equalsIgnoreCase("Parameters")) {
				isValid = handleUserResponseForParameter();
			} else if (res.getClientPointer().equalsIgnoreCase("Confirm")) {
				res.setClientPointer("Confirm_Processed");
				isValid = true;
			}
		} else if (res.getAction().equalsIgnoreCase("List")) {
			if (res.getClientPointer().equalsIgnoreCase("Parameters")) {
				isValid = handleUserResponseForParameter();
			} else if (res.getClientPointer().equalsIgnoreCase("List_Action")) {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Requires a request object whose transaction-complete value is non-null; only "true",
	 * ignoring case and surrounding spaces, counts.
	 */
	private boolean isTransactionCompleted() {

		boolean isComplete = false;

		if (RequestBuilder.getRequestObj().getTransactionComplete().trim().equalsIgnoreCase("true")) {
			isComplete = true;
		}

		return isComplete;
	}

	private boolean isConfirmationRequired() {
		boolean isConfirmation = false;
		String confirmationMessage = RequestBuilder.getRequestObj().getConfirmation();

		// confirmation is required only if the confirmation message is not null or empty
		if (confirmationMessage != null && (confirmationMessage.trim().length() != 0)) {
			isConfirmation = true;
		}

		return isConfirmation;
	}

	/**
	 * A non-empty error message takes precedence over a success message. Error codes 101 to 104
	 * also set the flag to move to the login page; for example, code "102" with a message sets
	 * both MBAAS_ERROR and MovetoLoginPage. If both messages are empty, the existing responses are
	 * left unchanged.
	 */
	private void setSuccessOrErrorMsg() {
		// response is error message then send out error message
		if ((RequestBuilder.getRequestObj().getErrorMsg().length() != 0)) {
			RequestBuilder.getRequestObj().setVoiceResponse(RequestBuilder.getRequestObj().getErrorMsg());
			RequestBuilder.getRequestObj().setDisplayResponse(RequestBuilder.getRequestObj().getErrorMsg());
			MBaasParamUtilityCreate.MBAAS_ERROR=true;
			if(RequestBuilder.getRequestObj().getErrorCode().equalsIgnoreCase("101")||
					RequestBuilder.getRequestObj().getErrorCode().equalsIgnoreCase("102")||
					RequestBuilder.getRequestObj().getErrorCode().equalsIgnoreCase("103")||
					RequestBuilder.getRequestObj().getErrorCode().equalsIgnoreCase("104")
			){
				MBaasParamUtilityCreate.MovetoLoginPage=true;
			}
		} else
			// response is success message then send out success message
			if ((RequestBuilder.getRequestObj().getSuccessMessage().length() != 0)) {
				RequestBuilder.getRequestObj().setVoiceResponse(RequestBuilder.getRequestObj().getSuccessMessage());
				RequestBuilder.getRequestObj().setDisplayResponse(RequestBuilder.getRequestObj().getSuccessMessage());
			}

	}

	private void setGenericErrorMsg() {
		RequestBuilder.getRequestObj().setVoiceResponse(
				MultilingualManager.getMultilingualClass(RequestBuilder.getRequestObj().getLanguage()).getERR_COMMAND());
		RequestBuilder.getRequestObj().setDisplayResponse(
				MultilingualManager.getMultilingualClass(RequestBuilder.getRequestObj().getLanguage()).getERR_COMMAND());
	}

	/**
	 * The typed local variable selects the Response overload of setRequestObj; a bare null literal
	 * would be ambiguous between the two overloads.
	 */
	private void endTransaction() {
		// reset request object to be ready for next time
		Response res = null;
		RequestBuilder.setRequestObj(res);
	}

	/**
	 * In Plugin mode, plain HTTP is used only when isSSLEnabled is "N" in the JSON settings.
	 * Otherwise it is used only when isHttpsEnabled is "false" in the config properties. The reply
	 * string then replaces the request object, and a null reply clears it.
	 */
	private void executeService() {
		String response = null;

		// send the request object to the server
		
		System.out.println(" request "+ RequestBuilder.getRequestObj().toString());
		
		if ("Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE)) {
			if (MBaasParamUtilityCreate.getValuefromJsonFile("isSSLEnabled").equalsIgnoreCase("N")) {
				response = new HTTPMBaasRequest().SendPostRequestToMBaas(RequestBuilder.getRequestObj().getResponse(),
						false);
			} else {
				response = new HTTPSMBaasRequest().SendPostRequestToMBaas(RequestBuilder.getRequestObj().getResponse(),
						false);
			}

		}else{
			if (MBaasParamUtilityCreate.readConfigProperties("isHttpsEnabled").equalsIgnoreCase("false")) {
			response = new HTTPMBaasRequest().SendPostRequestToMBaas(RequestBuilder.getRequestObj().getResponse(), false);
			}else{
				response = new HTTPSMBaasRequest().SendPostRequestToMBaas(RequestBuilder.getRequestObj().getResponse(),
						false);	
			}
		}

	

		// set the response in request object which will create a new request object
		RequestBuilder.setRequestObj(response);

	}

	/**
	 * A missing request object, or one whose string form is blank, starts a new transaction.
	 */
	private boolean isItANewTransaction() {

		boolean returnValue = false;

		if ((RequestBuilder.getRequestObj() == null) || (RequestBuilder.getRequestObj().toString().trim().length() == 0)) {
			returnValue = true;
		}

		return returnValue;
	}
	 

	/**
	 * The pointer is set to Parameters before the scan, so a raised prompt routes the user's next
	 * answer to handleUserResponseForParameter. It becomes Parameters_Processed only when no
	 * prompt was needed.
	 */
	private boolean handleParameters() {
		ParameterHandler ph = new ParameterHandler();
		RequestBuilder.getRequestObj().setClientPointer("Parameters");
		boolean processed = ph.processResponseParameters();
		if (processed) {
			RequestBuilder.getRequestObj().setClientPointer("Parameters_Processed");
		}

		return processed;
	}

	/**
	 * The parameter name is the one ParameterHandler stored when it asked the question. The value
	 * is saved even when validation fails, but Processed is set only for a valid value, so an
	 * invalid value is rejected on the next scan.
	 */
	private boolean handleUserResponseForParameter() {
		ParameterHandler ph = new ParameterHandler();
		String parameterName = RequestBuilder.getRequestObj().getClientSubPointer();
		String userParameterValue = RequestBuilder.getRequestObj().getSentence();

		// validate parameter
		boolean isValidInput = true;
		if (!ph.validateParameter(parameterName, userParameterValue)) {
			isValidInput = false;
		} else {
			try {
				RequestBuilder.getRequestObj().getParameter(parameterName).put("Processed", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		RequestBuilder.getRequestObj().setParameterValue(parameterName, userParameterValue);

		return isValidInput;
	}

	/**
	 * After the confirmation has been processed, the resolved message is appended to the current
	 * responses. Otherwise it becomes the prompt, is stored back as the confirmation text, and
	 * sets the pointer to Confirm so the user's reply is taken as the confirmation.
	 */
	private void handleConfirm() {
		String confirmationMessage = getConfirmationMessage();
		if (RequestBuilder.getRequestObj().getClientPointer().equalsIgnoreCase("Confirm_Processed")) {
			RequestBuilder.getRequestObj()
					.setVoiceResponse(RequestBuilder.getRequestObj().getVoiceResponse() + " " + confirmationMessage);
			RequestBuilder.getRequestObj().setDisplayResponse(
					RequestBuilder.getRequestObj().getDisplayResponse() + " " + confirmationMessage);
		} else {
			RequestBuilder.getRequestObj().setConfirmation(confirmationMessage);
			RequestBuilder.getRequestObj().setVoiceResponse(confirmationMessage);
			RequestBuilder.getRequestObj().setDisplayResponse(confirmationMessage);
			RequestBuilder.getRequestObj().setClientPointer("Confirm");
		}
	}

	/**
	 * Each "<<name>>" placeholder is replaced with that parameter's value. For "Pay <<Amount>> to
	 * <<Payee>>?" with Amount "100", the first pass gives "Pay 100 to <<Payee>>?", and the next
	 * search starts at 4+3=7, finding index 11. Starting the search after the inserted value keeps
	 * any "<<" inside a value from being treated as a placeholder. Every "<<" needs a closing
	 * ">>", otherwise substring throws.
	 */
	public String getConfirmationMessage() {
		String confirmationMessage = RequestBuilder.getRequestObj().getConfirmation();
		if (confirmationMessage == null || (confirmationMessage.trim().length() == 0)) {
			return confirmationMessage;
		}
		// replace each <<parameterName>> placeholder with the parameter's value
		int startIndex = confirmationMessage.indexOf("<<");

		while (startIndex >= 0) {
			int endIndex = confirmationMessage.indexOf(">>", startIndex + 2);
			String parameterName = confirmationMessage.substring(startIndex + 2, endIndex);
			String value = RequestBuilder.getRequestObj().getParameterValue(parameterName);
			confirmationMessage = confirmationMessage.substring(0, startIndex) + value
					+ confirmationMessage.substring(endIndex + 2);
			startIndex = confirmationMessage.indexOf("<<", startIndex + value.length());
		}
		return confirmationMessage;
	}

}
