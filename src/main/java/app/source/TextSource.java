package app.source;

import java.util.Optional;

/**
* A text source is very generic thing that can return some text along with it's meta-information.
*/
public interface TextSource {

    /** Returns the text of the current text source. */
    Optional<String> getValues();

    /**
     * Registers a listener for this text source.
     */
    void subscribe(Listener listener);

    /** Returns the kind of text source type. */
    String getName();

    /**
     * Marker type with no callbacks of its own.
     */
    public static interface Listener {}

}
