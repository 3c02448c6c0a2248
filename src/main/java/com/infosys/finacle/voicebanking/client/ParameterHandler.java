/*
 * Decides, from the shared request object, whether the user still has to be asked for a parameter
 * value, and writes the question or failure text into that object's voice and display responses.
 * processResponseParameters walks the parameter names in order and stops at the first one for
 * which processResponseParameter sets a prompt. validateParameter checks a user's answer with a
 * validator class named by the request object. Every method reads and writes the Response that
 * RequestBuilder held when this handler was constructed.
 */
package com.infosys.finacle.voicebanking.client;

import com.infosys.finacle.voicebanking.data.Response;
import com.infosys.finacle.voicebanking.validator.IValidator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterHandler {
	/**
	 * Captured once at construction. A handler built before RequestBuilder swaps in a new request
	 * object keeps working on the old one, so callers create a fresh handler for each use.
	 */
	Response responseObj = RequestBuilder.getRequestObj();

	public static void main(String[] args) {
	}

	/**
	 * Returns true when the list is missing or empty, or when every named parameter already has a
	 * usable value. It returns false as soon as one parameter needs a prompt, leaving that prompt
	 * in the response. A JSONException while reading a name also ends with false, because the flag
	 * is reset at the start of each pass.
	 */
	public boolean processResponseParameters() {
		boolean isCompleted = false;
		try {
			JSONArray parameters = responseObj.getParameters();
			if (parameters == null || parameters.length() == 0) {
				isCompleted = true;
				return isCompleted;
			}

			for (int count = 0; count < parameters.length(); count++) {
				isCompleted = false;
				String parameterName = (String) parameters.get(count);

				// A true result means a question or failure message was just written, so the scan
				// stops there and later parameters are left for a later turn.
				if (processResponseParameter(responseObj.getState(), parameterName)) {
					return isCompleted;
				}
				isCompleted = true;
			}
		} catch (JSONException je) {

		}
		return isCompleted;
	}

	/**
	 * Returns true when the user must be prompted. A missing or empty parameter object returns
	 * false, so it counts as satisfied. A blank Value produces the parameter's Question, or the
	 * ListDisplay message when a list has not yet been processed. A present Value that is still
	 * marked not processed produces a failure message. Parameter JSON errors are printed and leave
	 * the current result.
	 */
	public boolean processResponseParameter(String intent, String parameterName) {
		boolean isValueNotAvailable = false;
		try {
			JSONObject parameterObj = responseObj.getParameter(parameterName);
			if ((parameterObj == null) || (parameterObj.length() == 0)) {
				return isValueNotAvailable;
			}
			String parameterValue = parameterObj.getString("Value");
			if ((parameterValue == null) || (parameterValue.trim().length() == 0)) {
				responseObj.setVoiceResponse(parameterObj.getString("Question"));
				responseObj.setDisplayResponse(parameterObj.getString("Question"));
				// Records which parameter was asked, so the user's next sentence can be matched to
				// it as the answer.
				responseObj.setClientSubPointer(parameterName);
				isValueNotAvailable = true;

				// check if ListDisplay available
				if (parameterObj.has("ListDisplay")) {
					if ((parameterObj.getString("ListDisplay") != null
							&& !"".equalsIgnoreCase(parameterObj.getString("ListDisplay")))
							&& "false".equalsIgnoreCase(parameterObj.getString("Processed"))) {
						JSONObject display = new JSONObject(parameterObj.getString("ListDisplay"));
						responseObj.setDisplayResponse(display.getString("message") + display.getString("Value"));
						// Voice output keeps only the text between the two title markers, while
						// the display keeps the whole message plus the list. For example, a
						// message "||TitleStart||Pick one||TitleEnd||..." is spoken as "Pick one".
						// Both markers must be present, otherwise substring throws an exception
						// that the JSONException handler does not catch.
						responseObj.setVoiceResponse(display.getString("message").substring(
								display.getString("message").indexOf("||TitleStart||") + "||TitleStart||".length(),
								display.getString("message").indexOf("||TitleEnd||")));
					}
				}

			} else {
				// if ListDisplay available (an empty one counts as none)
				if (parameterObj.has("ListDisplay") && !"".equals(parameterObj.getString("ListDisplay"))) {
					if ((parameterObj.getString("ListDisplay") != null
							&& !"".equalsIgnoreCase(parameterObj.getString("ListDisplay")))
							&& "false".equalsIgnoreCase(parameterObj.getString("Processed"))) {
						JSONObject valuedisplay = new JSONObject(parameterObj.getString("ListDisplay"));
						responseObj.setDisplayResponse(valuedisplay.getString("failure") + valuedisplay.getString("Value"));
						responseObj.setVoiceResponse(valuedisplay.getString("failure").substring(
								valuedisplay.getString("failure").indexOf("||TitleStart||") + "||TitleStart||".length(),
								valuedisplay.getString("failure").indexOf("||TitleEnd||")));
						isValueNotAvailable = true;
					}
				} else {
					// Without a list, a value that has not been marked processed is treated as
					// rejected, and the Failure text is shown so the user answers again.
					if ("false".equalsIgnoreCase(parameterObj.getString("Processed"))) {

						responseObj.setDisplayResponse(parameterObj.getString("Failure"));
						responseObj.setVoiceResponse(parameterObj.getString("Failure"));
						isValueNotAvailable = true;
					}
				}
			}
		} catch (JSONException jsEx) {
			jsEx.printStackTrace();
		}

		return isValueNotAvailable;

	}

	/**
	 * Returns false when the validator class cannot be loaded or instantiated, or when it rejects
	 * the value. Any exception, including a null class name, is printed and turned into false.
	 */
	public boolean validateParameter(String parameterName, String parameterValue) {
		String validator = responseObj.getParameterValidator(parameterName);

		boolean valid = false;
		try {
			// The validator is loaded by fully qualified class name and built with its no-argument
			// constructor, so each named class must implement IValidator and have one.
			IValidator val = (IValidator) Class.forName(validator).newInstance();
			valid = val.validate(parameterValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return valid;
	}
}
