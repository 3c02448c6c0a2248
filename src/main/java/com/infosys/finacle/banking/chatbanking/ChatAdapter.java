/*
 * Renders a chat transcript where each ChatMessage becomes a request bubble, a response bubble, an
 * animated progress row or a fund-transfer prompt with OK and Cancel buttons, chosen from the
 * message's user type. getView stores the message it is drawing in a shared field that
 * getItemViewType then reads, so the type follows the row most recently fetched. Response messages
 * with title markers are first split by ProcessResponse into a caption and numbered text, left in
 * two shared fields for getView to show. Fund-transfer clicks send yes or no to the voice command
 * processor and append its reply to the same list the adapter displays.
 */
package com.infosys.finacle.banking.chatbanking;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.infosys.finacle.voicebanking.client.VoiceCommandProcessor;
import com.caltetra.FinacleMobileApp.R;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {

    /**
     * The adapter holds the caller's list reference, so rows added by the click handlers appear
     * after notifyDataSetChanged.
     */
    private final List<ChatMessage> chatMessages;
    private Context context;
    /**
     * Message of the row being built; set at the top of getView and read by getItemViewType, which
     * ignores its position argument.
     */
    private ChatMessage chatMessage;
    private VoiceCommandProcessor voiceCommandProcessor;
    /**
     * Shared by every fund-transfer row. It is set again when the latest row is a fund-transfer
     * row, and that row's OK or Cancel click clears it; an older row's buttons send nothing.
     */
    private Boolean BUTTON_FLAG = true;


    /**
     * View type codes returned by getItemViewType. A user type other than request, response,
     * progress or fundtransfer yields -1.
     */
    private int REQUEST    = 0;
    private int RESPONSE   = 1;
    private int FUNDTRANSFER   = 2;
    private int RESPONSE_WAITING = 3;

    /**
     * Filled by ProcessResponse from a titled response and read straight after by getView for the
     * same row; ScrollableText holds the text after the end marker, replaced by the formatted list
     * when it parses as JSON.
     */
    String Caption = null;
    String ScrollableText = null;


    public ChatAdapter(Context context, VoiceCommandProcessor voiceCommandProcessor, List<ChatMessage> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
        this.voiceCommandProcessor = voiceCommandProcessor;
    }


    @Override
    public int getCount() {
        // A null list behaves as empty: no rows, and getItem returns null.
        return chatMessages != null ? chatMessages.size() : 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        return chatMessages != null ? chatMessages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //Get the current ChatMessage
        chatMessage = getItem(position);
        //This will be used to inflate the layout
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must follow the assignment of chatMessage above, because getItemViewType reads that
        // field rather than the position.
        int viewType = getItemViewType(position);

        if(viewType == REQUEST){
            // Each known type inflates a fresh view and ignores convertView, so a recycled row of
            // another type cannot carry over its buttons or progress bar.
            convertView = vi.inflate(R.layout.chat_request_layout_item, null);
            ViewHolder holder = createViewHolder(convertView);
            convertView.setTag(holder);
            // false puts the bubble on the right with the outgoing background.
            setAlignment(holder, false);
            holder.txtMessage.setText(chatMessage.getMessage());
        } else if(viewType == RESPONSE){
               // Runs before the marker check so Caption and ScrollableText hold this message's
               // parts; a message without the marker leaves both untouched and shows its raw text.
               ProcessResponse(chatMessage.getMessage());
               convertView = vi.inflate(R.layout.chat_response_layout_item, null);
               ViewHolder holder = createViewHolder(convertView);
               convertView.setTag(holder);
               setAlignment(holder, true);
               // Titled responses reveal the caption view, which createViewHolder hides by
               // default.
               if(chatMessage.getMessage().contains("||TitleStart||")) {
                   holder.caption.setVisibility(View.VISIBLE);
                   holder.txtMessage.setText(ScrollableText);
                   holder.caption.setText(Caption);
               }
               else
               {
                   holder.txtMessage.setText(chatMessage.getMessage());
               }
        } else if(viewType == RESPONSE_WAITING){
            convertView = vi.inflate(R.layout.chat_progress_response, null);
            ViewHolder holder = createProgressViewHolder(convertView);
            convertView.setTag(holder);
            setAlignment(holder, true);
            holder.txtMessage.setText("");
            // Empty text with the animated dots marks a reply that is still pending.
            holder.mDilatingDotsProgressBar.showNow();
        }else if(viewType == FUNDTRANSFER){
            convertView = vi.inflate(R.layout.chat_response_fundtransfer, null);
            final ViewHolder holder = createViewHolderFund(convertView);
            convertView.setTag(holder);
            setAlignment(holder, true);
            holder.txtMessage.setText(chatMessage.getMessage());
            // Only the last row re-arms the shared flag, so a fund-transfer prompt at the bottom
            // of the list can be answered.
            if (position == getCount() - 1) BUTTON_FLAG = true;

            // OK sends "yes" to the voice processor and appends its reply (the server error text
            // when there is none) to the list as a response message.
            holder.OKbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A row that is no longer last ignores clicks, since a later message already
                    // follows this prompt.
                    if (position != getCount() - 1) return;
                    if (BUTTON_FLAG) {
                        // Runs on the UI thread and returns the reply text directly; a null reply
                        // is replaced by the server error string below.
                        String transferConfirm = voiceCommandProcessor.processVoiceCommand("yes", "en");
                        ChatMessage msg = new ChatMessage();
                        msg.setMessage(transferConfirm != null ? transferConfirm : context.getString(R.string.SERVER_ERROR));
                        msg.setUserType("response");
                        chatMessages.add(msg);
                        // Adding a row makes this one no longer last, so both of its buttons stop
                        // acting on later clicks.
                        notifyDataSetChanged();
                        holder.OKbtn.setEnabled(false);
                        InputMethodManager imm = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (imm != null) {
                            // Toggles the soft keyboard with HIDE_NOT_ALWAYS to get it out of the
                            // way of the new reply.
                            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    }
                    // Disarms the shared flag so this row's Cancel button sends nothing after OK.
                    BUTTON_FLAG = false;
                }
             }
            });


            // Cancel mirrors OK but sends "no", with the same last-row and shared-flag checks.
            holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (position != getCount() - 1) return;
                    if (BUTTON_FLAG) {
                        String cancelTransaction = voiceCommandProcessor.processVoiceCommand("no", "en");
                        ChatMessage msg = new ChatMessage();
                        msg.setMessage(cancelTransaction != null ? cancelTransaction : context.getString(R.string.SERVER_ERROR));
                        msg.setUserType("response");
                        chatMessages.add(msg);
                        notifyDataSetChanged();
                        holder.cancelBtn.setEnabled(false);
                        InputMethodManager imm = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (imm != null) {
                            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                        }

                    }
                    // Cleared after any click that passes the last-row check, whether or not a
                    // reply was sent.
                    BUTTON_FLAG = false;
                }
            });

        }
        else{
            // A user type with no layout of its own gets an empty row.
            if (convertView == null) convertView = new View(context);
        }

        return convertView;
    }

    /**
     * Maps the user type of the message last set by getView, case-insensitively, to a row type; a
     * null current message or an unknown type gives -1. Every message needs a non-null user type,
     * since it is compared directly.
     */
    public int getItemViewType(int position) {
        if(chatMessage != null)
        {
            if(chatMessage.getUserType().equalsIgnoreCase("request"))return REQUEST;
            else if(chatMessage.getUserType().equalsIgnoreCase("response"))return RESPONSE;
            else if(chatMessage.getUserType().equalsIgnoreCase("progress"))return RESPONSE_WAITING;
            else if(chatMessage.getUserType().equalsIgnoreCase("fundtransfer"))return FUNDTRANSFER;
            else return -1;
        }
        else return -1;
    }


    /**
     * isMe true draws the incoming bubble on the left for responses, progress and fund-transfer
     * rows; false draws the outgoing bubble on the right for requests. Each branch removes the
     * opposite parent-alignment rule with a zero argument before adding its own, so the two rules
     * do not both apply.
     */
    private void setAlignment(ViewHolder holder, boolean isMe) {
        if (!isMe) {
            holder.contentWithBG.setBackgroundResource(R.drawable.chat_out_msg_box);

            // The casts require contentWithBackground and txtMessage to sit in a LinearLayout and
            // content in a RelativeLayout in every inflated layout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.content.setLayoutParams(lp);
            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtMessage.setLayoutParams(layoutParams);

        } else {
            holder.contentWithBG.setBackgroundResource(R.drawable.chat_in_msg_box);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.content.setLayoutParams(lp);
            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtMessage.setLayoutParams(layoutParams);
        }
    }

    /**
     * The null check allows layouts without a caption view; where present, the caption starts
     * hidden until getView shows it for a titled response.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.caption = (TextView) v.findViewById(R.id.caption);
        if(holder.caption!=null) holder.caption.setVisibility(View.GONE);
        holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        holder.content = (LinearLayout)v.findViewById(R.id.content);
        holder.contentWithBG = (LinearLayout)v.findViewById(R.id.contentWithBackground);
        return holder;
    }

    /**
     * Progress layouts also carry the dots bar that getView starts.
     */
    private ViewHolder createProgressViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        holder.content = (LinearLayout)v.findViewById(R.id.content);
        holder.contentWithBG = (LinearLayout)v.findViewById(R.id.contentWithBackground);
        holder.mDilatingDotsProgressBar = (DilatingDotsProgressBar) v.findViewById(R.id.progress);
        return holder;
    }

    /**
     * Fund-transfer rows also need the two buttons that getView wires to the voice processor.
     */
    private ViewHolder createViewHolderFund(View v) {
        ViewHolder holder = new ViewHolder();
        holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        holder.content = (LinearLayout)v.findViewById(R.id.content);
        holder.contentWithBG = (LinearLayout)v.findViewById(R.id.contentWithBackground);
        holder.OKbtn = (Button) v.findViewById(R.id.okbtn);
        holder.cancelBtn = (Button) v.findViewById(R.id.cancelBtn);
        return holder;
    }

    /**
     * Splits a response of the form start marker, caption, end marker, JSON, and rewrites the JSON
     * as numbered lines. With GroupList, element i must hold key Group(i+1) with a Header and a
     * Data array, and numbering runs on across groups. For example, Group1 with Header Savings and
     * Data [{"1":"A"}] then Group2 with Header Current and Data [{"2":"B"}] gives "Savings\n1.
     * A\n\nCurrent\n2. B".
     */
    void ProcessResponse(String message)
    {
        JSONObject scrolled_text;
        JSONArray parameters;
        JSONArray parametersdata;
        JSONObject objdata;
        JSONObject obj;
        StringBuilder AccountsBuilder=new StringBuilder();
        if(message.contains("||TitleStart||")){
            // The end marker must come after the start marker, or substring throws.
            Caption=message.substring(message.indexOf("||TitleStart||")+"||TitleStart||".length(),message.indexOf("||TitleEnd||"));
            ScrollableText=message.substring(message.indexOf("||TitleEnd||")+"||TitleEnd||".length());
            try {
                scrolled_text=new JSONObject(ScrollableText);

                if(scrolled_text.has("GroupList")) {
                    parameters=scrolled_text.getJSONArray("GroupList");
                    int index = 0;
                    int dataindex = 0;
                    for (int count = 0; count < parameters.length(); count++) {
                        obj = (JSONObject) parameters.get(count);
                        index++;
                        objdata = (JSONObject) obj.get("Group" + index);
                        parametersdata = objdata.getJSONArray("Data");
                        // A group with empty Data adds nothing, not even its header.
                        if(parametersdata.length()!=0) {
                            AccountsBuilder.append(objdata.getString("Header"));
                            AccountsBuilder.append("\n");
                            for (int j = 0; j < parametersdata.length(); j++) {
                                dataindex++;
                                String strdata = String.valueOf(dataindex);
                                // Prints the item's first key, then the value stored under the
                                // running number; an item without that number throws and leaves
                                // the text unformatted.
                                AccountsBuilder.append(((JSONObject) parametersdata.get(j)).names().getString(0) + ". ");
                                AccountsBuilder.append(((JSONObject) parametersdata.get(j)).get(strdata));
                                AccountsBuilder.append("\n");
                            }
                            // A blank line goes only between groups, not after the last one.
                            if (count < parameters.length() - 1)
                                AccountsBuilder.append("\n");
                        }
                    }
                }else{
                    // Without GroupList a flat List array is required, numbered from 1 in the same
                    // way; if it is absent the lookup throws.
                    int dataindex = 0;
                    parametersdata=scrolled_text.getJSONArray("List");
                    for(int j=0;j<parametersdata.length();j++) {
                        dataindex++;
                        String strdata=String.valueOf(dataindex);
                        AccountsBuilder.append(((JSONObject)parametersdata.get(j)).names().getString(0)+". ");
                        AccountsBuilder.append(((JSONObject) parametersdata.get(j)).get(strdata));
                        if(j < parametersdata.length())
                            AccountsBuilder.append("\n");
                    }
                }

                // Trailing newlines are trimmed so the bubble ends on its last item.
                ScrollableText=AccountsBuilder.toString().replaceFirst("\\s+$", "");
            }catch(JSONException jsEx)
            {
                // On any JSON failure the row shows the caption and the raw text after the end
                // marker, since ScrollableText is replaced only on success.
                jsEx.printStackTrace();
            }
        }

    }

    /**
     * Caches one row's child views; fields a layout lacks stay null, so each row type uses only
     * the fields its create method fills.
     */
    private static class ViewHolder {
        public TextView caption;
        public TextView txtMessage;
        public LinearLayout content;
        public Button OKbtn;
        public Button cancelBtn;
        public LinearLayout contentWithBG;
        private DilatingDotsProgressBar mDilatingDotsProgressBar;
    }

}
