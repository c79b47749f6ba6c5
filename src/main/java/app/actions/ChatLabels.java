package app.actions;

/**
 * The assistant's form keys, commands and reply texts. Texts ending in _FORMAT are String.format patterns, except
 * UNKNOWN_TOPIC, SUBTOPIC, SUBTOPIC_NOT_FOUND and WORKING, which go through ListUtils.format ({0}, {1}, ...).
 */
public class ChatLabels {
    // form field keys (the topics asset names its fields with these)
    public static final String ACTIVATION_KEY = "activation_key";
    /**
     * Same value as ACTIVATION_KEY, so both names address one form field.
     */
    public static final String ACTIVATION_KEY_PARAM = ACTIVATION_KEY;
    public static final String PIN = "pin";
    public static final String PIN_TYPE = "pin_type";
    public static final String PHONE = "phone";
    public static final String EMAIL_KEY = "email";
    public static final String DEPOSIT_NAME = "depositor";
    public static final String DEPOSIT_BANK = "bank";
    public static final String DEPOSIT_ACCOUNT = "account";
    public static final String DEPOSIT_AMOUNT = "amount";
    public static final String PRICE_CODE_KEY = "price_code";
    public static final String STATE_KEY = "state";
    public static final String ADDRESS_KEY = "address";
    public static final String SUBJECT_KEY = "subject";
    public static final String ANSWER_KEY = "answer";
    public static final String WORD = "word";
    public static final String GAME_KEY = "game";
    public static final String TOPIC_KEY = "topic";
    /**
     * The value is "question", not "solution". Form fields are matched by this value.
     */
    public static final String SOLUTION_KEY = "question";
    public static final String COURSE_KEY = "course";
    public static final String SCHOOL_KEY = "school";
    public static final String LOCAL_PIN_TYPE = "local";

    // commands and titles
    public static final String HOME_COMMAND = "Home";
    public static final String MENU_COMMAND = "Menu";
    public static final String START_LABEL = "What else can I do for you?";
    public static final String SINGULAR_TITLE = "Suggestion";
    public static final String PLURAL_TITLE = "Suggestions";
    public static final String LETTER_GAME_NAME = "Guess the Letter";
    public static final String WORD_GAME_NAME = "Guess the Word";

    // replies
    public static final String PROCESSING = "Processing, please wait...";
    public static final String UNKNOWN_ACTION = "Sorry, I cannot do that yet.";
    public static final String UNKNOWN_GAME_MESSAGE = "I do not know that game. Pick one of the games listed.";
    public static final String RESTART_MESSAGE = "The app must restart to finish the activation.";
    /**
     * One %s argument, the activation key.
     */
    public static final String ALREADY_ACTIVATED_FORMAT = "This app is already activated with the key %s.";
    public static final String KEY_INVALID = "That activation key is not valid.";
    public static final String KEY_ACCEPTED = "Your activation key has been accepted.";
    public static final String PIN_INVALID = "That activation PIN is not valid.";
    /**
     * Two %s arguments in this order: the SMS number first, then the PIN.
     */
    public static final String PIN_ACTIVATED_FORMAT = "Your app is activated. Send an SMS to %s with the PIN %s to confirm it.";
    public static final String SALES_OUTLET_LABEL = "Sales outlets";
    public static final String DICTIONARY_PENDING_FORMAT = "Looking up %s...";
    public static final String QUIZ_SUBJECT_MISSING_FORMAT = "There is no quiz for %s. Pick one of the subjects listed.";
    public static final String CHOOSE_FORMAT = "Please choose one of %s.";
    /**
     * %c needs a char or Character. A String argument makes String.format throw
     * IllegalFormatConversionException. The same holds for WRONG_FORMAT.
     */
    public static final String CORRECT_FORMAT = "Correct! The answer is %c.";
    public static final String WRONG_FORMAT = "Wrong. The answer is %c.";
    public static final String SOLUTION_LABEL = "Solution:";
    public static final String SCHOOL_FINDER_ACTIVATION_MSG = "Activate the app to use the school finder.";
    /**
     * Ends in a newline so that the text appended after it starts on its own line.
     */
    public static final String COURSE_SUGGESTION_FORMAT = "Did you mean %s?\n";
    public static final String COURSE_NOT_FOUND_FORMAT = "I could not find the course %s.";
    /**
     * Five %s arguments. The first two are joined with no separator, so any space or line break
     * must come from the arguments.
     */
    public static final String COURSE_DETAIL_FORMAT = "%s%s\nUTME subjects: %s\nO level: %s\nDirect entry: %s";
    /**
     * %d needs an integer count first, then the course as %s.
     */
    public static final String MULTIPLE_SCHOOLS_FORMAT = "%d schools offer %s. Which school?";
    public static final String SCHOOL_NOT_FOUND_FORMAT = "I could not find the school %s.";
    public static final String SCHOOL_COURSE_NOT_FOUND_FORMAT = "%s does not offer %s.";

    // maths solver (ListUtils.format)
    public static final String UNKNOWN_TOPIC_FORMAT = "I do not know the topic {0}. Pick one of the topics listed.";
    /**
     * These use {0}, {1} and {2} markers. Passed to String.format, the braces come out unchanged,
     * so they must go through ListUtils.format.
     */
    public static final String SUBTOPIC_FORMAT = "{0} ({1}). Type your question, for example: {2}";
    public static final String SUBTOPIC_NOT_FOUND_FORMAT = "I could not solve that as {0}. Check the question and try again.";
    public static final String WORKING_FORMAT = "Type another question, for example: {0}";
    public static final String SOLUTION_PROMPT = "Question";
    public static final String WORKING_HEADER = "Here is the working:";
    /**
     * Three variants of the wait text. Which one is shown is left to the caller.
     */
    public static final String[] SOLVING_MESSAGES = {"Solving, please wait...", "Working it out...", "Let me work that out..."};
}
