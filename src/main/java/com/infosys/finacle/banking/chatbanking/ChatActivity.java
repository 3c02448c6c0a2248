/*
 * Chat screen for text banking. Each typed message is added to chatHistory as a "request" entry;
 * chatHistory is the same list the ChatAdapter draws from. The text is then sent to
 * VoiceCommandProcessor by the ChatBot AsyncTask. That task shows a "progress" placeholder and
 * disables send while the request runs, then removes the placeholder. Based on static session and
 * network flags in MBaasParamUtilityCreate, it then shows the reply, shows a logout notice and
 * redirects after five seconds, or shows a network snackbar. initControls must run before the
 * adapter is attached, and the snackbar must exist before any send click.
 */
package com.infosys.finacle.banking.chatbanking;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.infosys.finacle.banking.voicebanking.VoiceActivity;
import com.infosys.finacle.registration.UserRegistration;
import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;
import com.infosys.finacle.voicebanking.client.VoiceCommandProcessor;
import com.caltetra.FinacleMobileApp.R;

import java.util.ArrayList;

public class ChatActivity extends AppCompatActivity {

    private ListView messagesContainer;
    private ChatAdapter adapter;
    private EditText messageET;
    private FloatingActionButton sendBtn;

    private VoiceCommandProcessor voiceCommandProcessor;
    private ImageButton clearEditText;

    private Intent activityIntent;

    /**
     * Shared by reference with the adapter; every add or remove must be followed by
     * notifyDataSetChanged, which displayMessage does.
     */
    private ArrayList<ChatMessage> chatHistory;
    Snackbar snack;

    /**
     * Set once the user types "logout"; it then blocks back navigation and the home and voice menu
     * actions.
     */
    boolean LoggedOut = false;
    boolean voice_enable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitle(R.string.banking_name);

        // Created before the adapter so the adapter receives this exact list instance.
        chatHistory = new ArrayList<ChatMessage>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Manage Home button

        // The application context is handed to the static utility before the processor singleton
        // is fetched and used.
        MBaasParamUtilityCreate.SetContext(getApplicationContext());
        voiceCommandProcessor = VoiceCommandProcessor.getInstance();
        // messagesContainer and sendBtn are null until initControls assigns them, so this call
        // must come before setAdapter and the tint below.
        initControls();
        adapter = new ChatAdapter(this, voiceCommandProcessor, chatHistory);
        messagesContainer.setAdapter(adapter);

        sendBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#24A9FF")));

        // A single space carries the error icon as an ImageSpan over range 0..1, followed by a
        // space and the network error text.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(" ");
        builder.setSpan(new ImageSpan(this, R.drawable.error), builder.length() - 1, builder.length(), 0);
        builder.append(" ");
        builder.append(getResources().getString(R.string.NetworkError));

        // Indefinite duration, so it stays up until the next send click dismisses it; only
        // Show_NetworkOutageSnack shows it.
        snack = Snackbar.make(findViewById(android.R.id.content), builder, Snackbar.LENGTH_INDEFINITE);// No SnackBarAction
        // In "Plugin" mode the greeting uses CUSTOMER_NAME; in any other mode it uses first and
        // last name. addResponse also enables the send button.
        if ((!"Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE)))
            addResponse(getResources().getString(R.string.WELCOME_TXT) + " " + MBaasParamUtilityCreate.FIRST_NAME + " " +
                    MBaasParamUtilityCreate.LAST_NAME + ".\n" + getResources().getString(R.string.HELP_TXT));
        else
            addResponse(getResources().getString(R.string.WELCOME_TXT) + " " + MBaasParamUtilityCreate.CUSTOMER_NAME + ".\n" +
                    getResources().getString(R.string.HELP_TXT));
        //TODO if customer name not available display "Welcome!"
    }

    private void initControls() {
        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        messageET = (EditText) findViewById(R.id.messageEdit);
        sendBtn = (FloatingActionButton) findViewById(R.id.chatSendButton);
        clearEditText = (ImageButton) findViewById(R.id.clearTextBox);
        clearEditText.setVisibility(View.GONE);

        messageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear button visible only while the field has text.
                if (messageET.getText().toString().length() > 0)
                    clearEditText.setVisibility(View.VISIBLE);
                else
                    clearEditText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageET.getText().toString().length() > 0) {
                    messageET.setText("");
                    clearEditText.setVisibility(View.GONE);
                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending network notice is cleared on every click, even when the field is
                // empty.
                snack.dismiss();
                String messageText = messageET.getText().toString();
                // Empty input adds nothing and sends nothing.
                if (!TextUtils.isEmpty(messageText)) {
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setMessage(messageText);
                    chatMessage.setUserType("request");
                    messageET.setText("");
                    chatHistory.add(chatMessage);
                    displayMessage(chatMessage);

                    // Handle log out from chat window.
                    if (messageText.equalsIgnoreCase("logout")) {
                        LoggedOut = true;
                    }
                    // Marks the request as coming from chat before each call.
                    MBaasParamUtilityCreate.TOUCH_POINT = "Chat";
                    new ChatBot().execute(messageText);

                    View view = getCurrentFocus();
                    // getCurrentFocus can be null, so the keyboard call runs only when some view
                    // has focus.
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                }
            }
        });
    }

    private void scroll() {
        // Jumps to the last row. The welcome message is added in onCreate, so the list is
        // non-empty here.
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    /**
     * Redraws from chatHistory, so callers must add the message to the list before calling this.
     */
    public void displayMessage(ChatMessage message) {
        adapter.notifyDataSetChanged();
        scroll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Case-insensitive search of the menu options for VOICE_ACCESS. voice_enable is only ever
        // set to true here and reset in onDestroy, so it picks the menu with the voice action.
        for (int menu_index = 0; menu_index < MBaasParamUtilityCreate.MENU_OPT_LIST.length; menu_index++) {
            if (MBaasParamUtilityCreate.MENU_OPT_LIST[menu_index].equalsIgnoreCase(MBaasParamUtilityCreate.VOICE_ACCESS)) {
                voice_enable = true;
                break;
            }
        }
        if (voice_enable)
            getMenuInflater().inflate(R.menu.chat_banking_menu, menu);
        else if (!voice_enable)
            getMenuInflater().inflate(R.menu.chat_banking_menu_disable_voice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionItemSelectedHandled = true;
        // Home resets the processor's transaction. Outside "Plugin" mode it then opens
        // VoiceActivity before finishing; after logout it reports the item as unhandled.
        if (item.getItemId() == android.R.id.home) {
            if (!LoggedOut) {
                voiceCommandProcessor.resetTransaction();
                if (!"Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE)) {
                    activityIntent = new Intent(this, VoiceActivity.class);
                    startActivity(activityIntent);
                }
                finish();
            } else {
                isOptionItemSelectedHandled = false;
            }
        } else if (item.getItemId() == R.id.action_voice) {
            if (!LoggedOut) {
                voiceCommandProcessor.resetTransaction();
                activityIntent = new Intent(this, VoiceActivity.class);
                startActivity(activityIntent);
                // Set after startActivity but before finish, so the flag is in place when this
                // screen closes.
                MBaasParamUtilityCreate.FromChat = true;
                finish();
            } else {
                isOptionItemSelectedHandled = false;
            }
        } else if (item.getItemId() == R.id.action_help) {
            //TODO display help section
        } else {
            isOptionItemSelectedHandled = super.onOptionsItemSelected(item);
        }

        return isOptionItemSelectedHandled;
    }

    private class ChatBot extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... request) {
            // Runs off the UI thread; only the first argument is used, with the current static
            // LOCALE.
            return voiceCommandProcessor.processVoiceCommand(request[0], MBaasParamUtilityCreate.LOCALE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Placeholder with no text. It must remain the last entry, because onPostExecute
            // removes the last index. Disabling send below stops a second request from adding
            // entries after it.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setUserType("progress");
            chatHistory.add(chatMessage);
            displayMessage(chatMessage);
            sendBtn.setEnabled(false);
            sendBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E0E0E0")));
        }

        @Override
        protected void onPostExecute(String result) {
            // Remove the progress entry added in onPreExecute
            chatHistory.remove(chatHistory.size() - 1);
            adapter.notifyDataSetChanged();
            // A null or empty JSESSIONID is treated as an ended session. The notice word order
            // differs for "en" and "hi"; any other locale gets no message. Send stays disabled.
            if (MBaasParamUtilityCreate.JSESSIONID == null || "".equalsIgnoreCase(MBaasParamUtilityCreate.JSESSIONID)) {

                if (MBaasParamUtilityCreate.LOCALE.equalsIgnoreCase("en")) {
                    addResponse(getResources().getString(R.string.LOGOUT_TXT) + " " + getResources().getString(R.string.app_name));

                } else if (MBaasParamUtilityCreate.LOCALE.equalsIgnoreCase("hi")) {
                    addResponse(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.LOGOUT_TXT));
                }
                sendBtn.setEnabled(false);
                sendBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E0E0E0")));
                // 5000 ms total with ticks every 1000 ms that do nothing. On finish it opens
                // UserRegistration outside "Plugin" mode, and always finishes this screen.
                new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // display time left if required:
                    }

                    @Override
                    public void onFinish() {
                        if ((!"Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE))) {
                            activityIntent = new Intent(ChatActivity.this, UserRegistration.class);
                            startActivity(activityIntent);
                        }
                        finish();
                    }
                }.start();
            } else if (result != null) {
                addResponse(result);
            } else {
                // A null result with NoNetwork set means the request failed for network reasons.
                // The flag is reset so the next failure is judged afresh. A null result without
                // the flag shows the server error text.
                if (MBaasParamUtilityCreate.NoNetwork) {
                    MBaasParamUtilityCreate.NoNetwork = false;
                    // This path skips addResponse, so the snack method itself re-enables
                    // send.
                    Show_NetworkOutageSnack();
                } else {
                    addResponse(getResources().getString(R.string.SERVER_ERROR));
                }
            }

            // A redirect to login is scheduled only when a reply was shown. Outside "Plugin" mode,
            // the flag is cleared when the timer fires.
            if (MBaasParamUtilityCreate.MovetoLoginPage && result != null) {
                new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // display time left if required:
                    }

                    @Override
                    public void onFinish() {
                        if ((!"Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE))) {
                            MBaasParamUtilityCreate.MovetoLoginPage = false;
                            activityIntent = new Intent(ChatActivity.this, UserRegistration.class);
                            startActivity(activityIntent);
                        }
                        finish();
                    }
                }.start();
            } else {
                // Every other case clears the flag so it cannot carry over to a later request.
                MBaasParamUtilityCreate.MovetoLoginPage = false;
            }
        }
    }

    /**
     * The single place, besides Show_NetworkOutageSnack, that re-enables send and restores the
     * blue tint after a request.
     */
    private void addResponse(String result) {
        ChatMessage msg = new ChatMessage();
        msg.setMessage(result);
        msg.setUserType("response");
        chatHistory.add(msg);
        displayMessage(msg);
        sendBtn.setEnabled(true);
        sendBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#24A9FF")));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed after logout, leaving the pending timer to close the screen.
        if (!LoggedOut)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cleared so the flag does not carry over to anything still holding this instance.
        voice_enable = false;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Restyles the snackbar before each show: blue background, one bold line, pinned top-centre.
     * The cast assumes the snackbar view sits in FrameLayout layout params.
     */
    void Show_NetworkOutageSnack() {
        View view = snack.getView();
        view.setBackgroundColor(Color.parseColor("#1976D2"));
        TextView txt = (TextView) view.findViewById(R.id.snackbar_text);
        txt.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        txt.setTypeface(null, Typeface.BOLD);
        txt.setLines(1);
        txt.setTextSize(getResources().getDimensionPixelSize(R.dimen.snack_dimen));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        view.setLayoutParams(params);
        snack.show();

        // Needed because the network path never calls addResponse, which would otherwise re-enable
        // send.
        sendBtn.setEnabled(true);
        sendBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#24A9FF")));
    }
}
