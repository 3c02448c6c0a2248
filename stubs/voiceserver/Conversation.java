/*
 * Part of the voice server stand-in (see VoiceServer): answers one turn of a voice banking
 * conversation from the request it is sent: the balance, the pending bills and their payment, a
 * fund transfer, logout. The answer is the request updated: body.action Execute/List/Question,
 * body.transactionComplete, parameters with Question/Failure/Validator/Processed, a confirmation with
 * <<Name>> placeholders, body.list, body.successMessage or error.errorCode/errorMsg.
 */
package voiceserver;

import com.infosys.finacle.voicebanking.validator.IValidator;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Conversation {

	private static final Pattern AMOUNT = Pattern.compile("(\\d+(\\.\\d{1,2})?)");
	private static final Pattern PAYEE = Pattern.compile("\\bto ([a-z][a-z ]*)$");

	private final Bank bank;

	Conversation(Bank bank) {
		this.bank = bank;
	}

	JSONObject answer(JSONObject request) throws JSONException {
		JSONObject generic = request.getJSONObject("header").getJSONObject("generic");
		JSONObject app = request.getJSONObject("header").getJSONObject("appSpecific");
		JSONObject body = request.getJSONObject("body");
		JSONObject client = request.getJSONObject("tempClient");
		request.put("error", new JSONObject().put("errorCode", "").put("errorMsg", ""));
		body.put("isThisNewTransaction", "false").put("successMessage", "").put("displayResponse", "");

		String session = generic.optString("jsessionid");
		if (session.isEmpty()) {
			return fail(request, "101", "Your session has ended. Please log in again.");
		}
		if (app.optString("mbparam").isEmpty()) {
			app.put("mbparam", Integer.toHexString(session.hashCode()));
		}
		Bank.Account account = bank.account(session, app.optString("PRIMARY_ACCOUNT"));
		String currency = app.optString("HomeCurrencyCode").isEmpty() ? "INR" : app.getString("HomeCurrencyCode");
		String sentence = body.optString("sentence").trim();
		String action = body.optString("action");
		String pointer = client.optString("clientPointer");

		if ("Execute".equalsIgnoreCase(action) && body.optJSONArray("parameters") != null
				&& body.getJSONArray("parameters").length() > 0) {
			return execute(request, account, currency, sentence, "Confirm_Processed".equalsIgnoreCase(pointer));
		}
		if ("List".equalsIgnoreCase(action) && "List_Action".equalsIgnoreCase(pointer)) {
			return chooseBill(request, account, currency, sentence);
		}
		return newCommand(request, session, account, currency, sentence.toLowerCase());
	}

	private JSONObject newCommand(JSONObject request, String session, Bank.Account account, String currency, String sentence)
			throws JSONException {
		JSONObject body = request.getJSONObject("body");
		body.put("parameters", new JSONArray()).put("confirmation", "").remove("list");
		request.getJSONObject("tempClient").put("clientPointer", "").put("clientSubPointer", "");
		if (sentence.contains("log out") || sentence.contains("logout")) {
			bank.end(session);
			request.getJSONObject("header").getJSONObject("generic").put("jsessionid", "");
			request.getJSONObject("header").getJSONObject("appSpecific").put("mbparam", "");
			return done(request, "LOGOUT", "You have been logged out.");
		}
		if (sentence.contains("balance")) {
			return done(request, "BALANCE", "The balance of account " + account.number + " is " + currency + " " + account.balance + ".");
		}
		if (sentence.contains("bill")) {
			if (account.bills.isEmpty()) return done(request, "BILLPAY", "You have no pending bills.");
			return listBills(request, account, currency, "");
		}
		if (sentence.contains("transfer") || sentence.contains("send")) {
			service(request, "TRANSFER").put("action", "Execute").put("transactionComplete", "false");
			Matcher payee = PAYEE.matcher(sentence);
			Matcher amount = AMOUNT.matcher(sentence);
			body.put("parameters", new JSONArray()
					.put(parameter("Payee", payee.find() ? capitalise(payee.group(1).trim()) : "", "Whom do you want to send money to?",
							"Please say the payee's name.", NameValidator.class))
					.put(parameter("Amount", amount.find() ? amount.group(1) : "", "How much do you want to transfer?",
							"Please say a valid amount.", AmountValidator.class)));
			body.put("confirmation", "Shall I transfer " + currency + " <<Amount>> to <<Payee>>?");
			return validate(request);
		}
		body.put("action", "Question").put("transactionComplete", "false");
		return request;
	}

	/** Marks each given value Processed by its validator; once all hold, acts on the confirmation. */
	private JSONObject execute(JSONObject request, Bank.Account account, String currency, String answer, boolean confirmed)
			throws JSONException {
		JSONObject body = validate(request).getJSONObject("body");
		JSONArray parameters = body.getJSONArray("parameters");
		for (int i = 0; i < parameters.length(); i++) {
			if (!"true".equals(parameterAt(parameters, i).getString("Processed"))) return request;
		}
		if (!confirmed && !body.optString("confirmation").trim().isEmpty()) return request;
		if (confirmed && !answer.toLowerCase().matches("(yes|y|ok|okay|confirm|sure).*")) {
			return done(request, null, "Transaction Cancelled");
		}
		BigDecimal amount = new BigDecimal(find(parameters, "Amount"));
		if (amount.compareTo(account.balance) > 0) {
			return fail(request, "201", "Insufficient balance: your balance is " + currency + " " + account.balance + ".");
		}
		String service = request.getJSONObject("header").getJSONObject("appSpecific").optString("ServiceID");
		String message;
		if ("BILLPAY".equals(service)) {
			String biller = find(parameters, "Biller");
			if (account.bills.remove(biller) == null) return fail(request, "202", "There is no pending " + biller + " bill.");
			message = "Your " + biller + " bill of " + currency + " " + amount + " is paid.";
		} else {
			message = currency + " " + amount + " has been transferred to " + find(parameters, "Payee") + ".";
		}
		account.balance = account.balance.subtract(amount);
		return done(request, null, message + " Your balance is " + currency + " " + account.balance + ".");
	}

	private JSONObject chooseBill(JSONObject request, Bank.Account account, String currency, String answer) throws JSONException {
		for (Map.Entry<String, BigDecimal> bill : account.bills.entrySet()) {
			if (answer.toLowerCase().contains(bill.getKey().toLowerCase())) {
				JSONObject body = request.getJSONObject("body");
				body.put("action", "Execute").put("transactionComplete", "false");
				body.put("parameters", new JSONArray()
						.put(parameter("Biller", bill.getKey(), "Which bill do you want to pay?", "Please say a bill from the list.", NameValidator.class))
						.put(parameter("Amount", bill.getValue().toPlainString(), "How much do you want to pay?", "Please say a valid amount.", AmountValidator.class)));
				body.put("confirmation", "Shall I pay " + currency + " <<Amount>> for your <<Biller>> bill?");
				return validate(request);
			}
		}
		return listBills(request, account, currency, "There is no pending bill called " + answer + ". ");
	}

	private JSONObject listBills(JSONObject request, Bank.Account account, String currency, String prefix) throws JSONException {
		JSONObject list = new JSONObject();
		StringBuilder shown = new StringBuilder();
		for (Map.Entry<String, BigDecimal> bill : account.bills.entrySet()) {
			list.put(bill.getKey(), currency + " " + bill.getValue());
			shown.append(shown.length() == 0 ? "" : ", ").append(bill.getKey()).append(" ").append(currency).append(" ").append(bill.getValue());
		}
		service(request, "BILLPAY").put("action", "List").put("transactionComplete", "false").put("list", list)
				.put("parameters", new JSONArray()).put("confirmation", "")
				.put("displayResponse", prefix + "Your pending bills: " + shown + ". Which one do you want to pay?");
		return request;
	}

	/** Sets each parameter's Processed from its validator, for the values present. */
	private static JSONObject validate(JSONObject request) throws JSONException {
		JSONArray parameters = request.getJSONObject("body").getJSONArray("parameters");
		for (int i = 0; i < parameters.length(); i++) {
			JSONObject parameter = parameterAt(parameters, i);
			String value = parameter.optString("Value");
			boolean valid = false;
			try {
				valid = !value.isEmpty() && ((IValidator) Class.forName(parameter.getString("Validator")).newInstance()).validate(value);
			} catch (ReflectiveOperationException e) {
				valid = false;
			}
			parameter.put("Processed", valid ? "true" : "false");
		}
		return request;
	}

	private static JSONObject parameterAt(JSONArray parameters, int index) throws JSONException {
		JSONObject entry = parameters.getJSONObject(index);
		return entry.getJSONObject(entry.keys().next());
	}

	private static String find(JSONArray parameters, String name) throws JSONException {
		for (int i = 0; i < parameters.length(); i++) {
			if (parameters.getJSONObject(i).has(name)) return parameterAt(parameters, i).getString("Value").trim();
		}
		return "";
	}

	private static JSONObject parameter(String name, String value, String question, String failure, Class<?> validator)
			throws JSONException {
		return new JSONObject().put(name, new JSONObject().put("Value", value).put("Question", question).put("Failure", failure)
				.put("Validator", validator.getName()).put("Processed", "false"));
	}

	private static JSONObject service(JSONObject request, String service) throws JSONException {
		request.getJSONObject("header").getJSONObject("appSpecific").put("ServiceID", service);
		return request.getJSONObject("body");
	}

	private static JSONObject done(JSONObject request, String service, String message) throws JSONException {
		if (service != null) service(request, service);
		request.getJSONObject("body").put("action", "Execute").put("transactionComplete", "true").put("successMessage", message);
		return request;
	}

	private static JSONObject fail(JSONObject request, String code, String message) throws JSONException {
		request.getJSONObject("body").put("action", "Execute").put("transactionComplete", "true");
		request.put("error", new JSONObject().put("errorCode", code).put("errorMsg", message));
		return request;
	}

	private static String capitalise(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
