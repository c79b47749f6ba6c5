/*
 * Holds one chat turn's text and whether the assistant wrote it; toMap turns it into the role and
 * content map that ChatSession sends.
 */
package app.tutor;

import java.util.HashMap;
import java.util.Map;

public class ChatMessage {
    public String text;
    public boolean fromAssistant;

    public ChatMessage(String text, boolean fromAssistant) {
        this.text = text;
        this.fromAssistant = fromAssistant;
    }


    public Map<String,String> toMap() {
        Map<String,String>map= new HashMap<>();
        map.put("content",text);
        map.put("role",fromAssistant?"assistant":"user");
        return map;
    }

}
