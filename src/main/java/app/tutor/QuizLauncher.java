/*
 * Opens a tutor chat panel seeded with a prompt and fills it from a stored chat thread.
 * startSession shows the panel, resets it with the prompt, then loads the thread. saveItems turns
 * panel messages into TutorChat rows, and showItems turns loaded rows back into messages for the
 * panel.
 */
package app.tutor;

import android.app.Activity;
import android.os.Handler;

import app.db.dao.TutorChat;

import app.util2.AppConfig;
import app.util2.TimeFormatter;

import com.qualera.db.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class QuizLauncher {

    public static void startHomeSession(final Activity activity){
        String promptMsg = PromptBuilder.buildExamPrompt(UserProfile.getInstance().name, AppConfig.examName);
        startSession(activity,"GENERAL", "HOME", promptMsg);
    }

    public static void startSession(final Activity activity, final String threadCode, final String materialCode, String promptMsg){
        // The panel gets two callbacks: one stores new messages under this thread and material
        // code, and the other deletes the whole thread.
        final TutorPanel chatController = new TutorPanel(activity, items-> saveItems(threadCode,materialCode,items),()->TutorChat.deleteThread(threadCode,null));
        chatController.show(activity);

        chatController.resetChat(promptMsg);

        TutorChat.loadThread(threadCode,items-> showItems(activity,chatController,threadCode,items));
    }

    private static void saveItems(String threadCode, String materialCode, List items){

        List<TutorChat> chatEntries = new ArrayList<>();

        for(ChatMessage item:(List<ChatMessage>)items) {
            TutorChat chat = new TutorChat();
            chat.threadCode = threadCode;
            chat.materialCode = materialCode;
            chat.message = item.text;
            chat.isTutor = item.fromAssistant;
            // Each row is stamped with the save time in seconds, not the time the message was
            // written.
            chat.entryDate = TimeFormatter.nowSeconds();
            chatEntries.add(chat);
        }
        TutorChat.insertAll(chatEntries,null);

    }

    private static void showItems(Activity activity, final TutorPanel chatController, String threadCode, List items){
        final List<ChatMessage> ret = new ArrayList<>();
        for(TutorChat chat:(List<TutorChat>)items){
            ChatMessage item = new ChatMessage(chat.message,chat.isTutor);
            ret.add(item);
        }
        Handler pause = new Handler(activity.getMainLooper());
        // History reaches the panel half a second later on the main thread, after the reset
        // prompt.
        pause.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatController.loadHistory(ret,threadCode);
            }
        }, 500);

    }

}
