/*
 * Keeps a chat history and sends it to the tutor API. Callers add a user message and then call
 * sendRequest, which posts the system prompt plus the most recent contextSize messages. A reply is
 * appended and handed to replyListener, while a failure drops the last message and reports to
 * errorListener. Token counts that arrive with a response are saved to AiTutorSettings and flagged
 * through isTokenActive.
 */
package app.tutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiCallback;
import api.ApiClient;
import api.ApiResponse;
import app.util2.ListUtils;
import app.util2.ResultCallback2;

public class ChatSession
{
    public List<ChatMessage> messages= new ArrayList<>();
    public int contextSize = 6;
    private float temperature= 0.1f;
    public ResultCallback2<String> errorListener = null;
    public ResultCallback2<String> replyListener = null;
    private ApiClient client;
    private boolean tokenActive=false;
    public String systemPrompt=null;


    public ChatSession(String systemPrompt) {
        this.systemPrompt=systemPrompt;
        AiTutorSettings settings=new AiTutorSettings();
        // One more than the saved prior-message limit, so with maxContext 6 the payload holds the
        // 7 latest messages: the newest user message plus the 6 before it.
        contextSize=settings.maxContext+1;
        this.client = new ApiClient();
    }

    private List<Map<String,String>> buildPayload()
    {
        List<Map<String,String>>  payload= new ArrayList<>();
        Map<String,String> sysMsg = new HashMap<>();
        sysMsg.put("role", "system");
        sysMsg.put("content", systemPrompt);
        payload.add(sysMsg);
        // Keeps only the tail: with 10 messages and contextSize 7, start is 3 and messages 3 to 9
        // follow the system entry; a shorter history is sent in full.
        int start = Math.max(messages.size() - contextSize, 0);
        for(int i=start; i<messages.size(); i++) {
            payload.add(messages.get(i).toMap());
        }
        return payload;
    }


    public void addUserMessage(String userInput) {
        ChatMessage userMessage= new ChatMessage(userInput, false);
        messages.add(userMessage);
    }



    /**
     * Returns the last two messages in order, only one if the history holds one, or none when it
     * is empty.
     */
    public List<ChatMessage> lastExchange() {
        List<ChatMessage> exchanges= new ArrayList<>();
        if(messages.size()>1)exchanges.add(messages.get(messages.size()-2));
        if(messages.size()>0)exchanges.add(messages.get(messages.size()-1));
        return exchanges;
    }


    public void sendRequest() {
        List<Map<String, String>> payload = this.buildPayload();
        this.client.sendChat(payload, this.temperature, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Cleared on every response and set again only when this response carries
                // free_token.
                tokenActive=false;
                Map<String, String> data = new HashMap<>();
                if(response.has("data")) {
                    data= (Map<String, String>) response.get("data");
                    AiTutorSettings settings= new AiTutorSettings();
                    //server sent token info, let's update user token
                    if(data.containsKey("free_token")) {
                        settings.freeTokens= ListUtils.toInt(data.get("free_token"));
                        settings.paidTokens= ListUtils.toInt(data.get("paid_token"));
                        tokenActive=true;
                        settings.save();//save token
                    }
                }
                if (!response.isSuccess()) {
                    // Removes the user message added before sendRequest, so a failed turn leaves
                    // no unanswered entry in the history.
                    messages.remove(messages.size() - 1);
                    if(errorListener!=null)errorListener.onResult(response.getMessage());
                }
                else {
                    try {
                        String reply = data.get("content").toString() ;
                        messages.add(new ChatMessage(reply, true));
                        if (replyListener != null) replyListener.onResult(reply);
                    }
                    catch (Exception ex) {
                        // Reached when content is missing or a listener throws; the last message
                        // is removed, which is the reply itself if it had already been added.
                        messages.remove(messages.size() - 1);
                        if (errorListener != null)
                            errorListener.onResult("An error occurred while processing server response");
                    }
                }
            }
        });
    }

    public boolean isTokenActive(){return tokenActive;}
    /**
     * Clears the history and swaps the system prompt; contextSize, the listeners and the token
     * flag are kept.
     */
    public  void resetSession(String systemPrompt) {
        messages.clear();
        this.systemPrompt=systemPrompt;
    }

}
