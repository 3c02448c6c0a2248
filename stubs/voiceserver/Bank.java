/*
 * Part of the voice server stand-in (see VoiceServer): the accounts and pending bills it keeps per
 * session, in memory.
 */
package voiceserver;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Bank {

	public static class Account {
		public final String number;
		public BigDecimal balance = new BigDecimal("50000.00");
		public final Map<String, BigDecimal> bills = new LinkedHashMap<>();

		Account(String number) {
			this.number = number;
			bills.put("Electricity", new BigDecimal("1200.00"));
			bills.put("Water", new BigDecimal("350.00"));
			bills.put("Mobile", new BigDecimal("499.00"));
		}
	}

	private final Map<String, Account> sessions = new HashMap<>();

	/** The session's account, opened on its first request. */
	public synchronized Account account(String session, String number) {
		Account account = sessions.get(session);
		if (account == null) {
			account = new Account(number);
			sessions.put(session, account);
		}
		return account;
	}

	public synchronized void end(String session) {
		sessions.remove(session);
	}
}
