package com.infosys.finacle.banking.chatbanking;

/**
 * One row of the chat list: its text and its user type ("request", "response", "progress" or
 * "fundtransfer"), which picks the row's layout in ChatAdapter.
 */
public class ChatMessage {
    private String message;
    private String userType;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
