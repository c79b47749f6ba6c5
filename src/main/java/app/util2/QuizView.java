/*
 * Callbacks a quiz screen provides for showing messages, status, images, results and files,
 * resetting and posting tasks; it also exposes its Context and ChatController.
 */
package app.util2;

import android.content.Context;

import app.actions.ChatController;
import app.actions.InputField;

import java.util.List;

public interface QuizView {

    void showMessage(String msg);

    void showStatus(String msg, boolean critical);

    void showImages(List<String> images);

    void reset();

    void showResults(List<InputField> fields);

    Context getContext();

    ChatController getSession();

    void postTask(Runnable task);

    void showFiles(List<String> files);

}
