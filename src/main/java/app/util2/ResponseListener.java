/*
 * Receives the text of a response together with a list of image paths.
 */
package app.util2;

import java.util.List;

public interface ResponseListener {
    void onResponse(String text, List<String> imagePaths);
}
