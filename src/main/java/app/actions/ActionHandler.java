/*
 * Routes chat actions, chosen by name, to handlers that each build a ChatResponse for the
 * conversation: bank deposit, activation key or pin, dictionary, games, maths solver, quiz, price,
 * card payment, sales outlets and school finder. Some handlers answer at once. Others start
 * network or background work, return a PROCESSING or pending reply marked complete, and later
 * deliver the real reply through the SelectionListener. extractFormFields turns free text into the
 * field map that dispatchAction later consumes. The quiz keeps its question cycler in a static
 * field, so a question must be requested before an answer can be graded.
 */
package app.actions;

import android.content.Context;

import app.recommend.CourseRequirement;
import app.recommend.School;
import app.recommend.SchoolCatalog;

import com.gallatec.qualera.AppController;

import app.subscription.ExamPaper;
import app.subscription.GameSession;
import app.subscription.Question;
import app.subscription.QuestionCycler;
import app.subscription.QuestionSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.util2.AppConfig;
import app.util2.FeedbackDialogs;
import app.util2.ListUtils;
import app.util2.NetworkUtils;
import app.util2.PathUtils;
import app.util2.SelectionListener;
import app.util2.ResponseListener;
import app.util2.ResultCallback;
import app.util2.SmsSharer;
import util.SolveCallback;

import app.license.ui.ActivationKeyRequest;
import app.license.ui.BankDepositRequest;
import app.license.ui.CommandRunner;
import app.license.ui.OnlinePayment;
import app.license.ui.PriceRequest;
import app.license.ui.StateLookupRequest;

import app.classify.EnsembleClassifier;
import app.classify.KeywordExtractor;

import app.quiz.ApiError;
import app.quiz.DataManager;

import algebra.SolverDispatcher;
import algebra.SubTopic;
import algebra.WorkingsBlock;

public class ActionHandler {
    /**
     * Set only by quizAnswer when no answer is in the fields; answer submissions read and advance
     * it, so its state lasts across calls.
     */
    static QuestionCycler quizGame;    //the running quiz

    //generate a list of valid options
    public static List<String> listOptions(String actionName, final ResponseListener listener)
    {
        // Returns the selectable choices for an action; any action name not listed falls through
        // to an empty list.
        switch (actionName)
        {
            case "game":
                return GameActions.getGameOptions();

            case "mathsolver":
                return SubTopic.getTopicNames();

            case "quiz":
                // Quiz choices are the subject ids of the first subject's objective section,
                // sorted by ListUtils.toSortedList.
                List<String> subs = ListUtils.asList(DataManager.getMasterData().getFirstSubject().objectiveSection.subjectIds);
                List<String> sortedList = ListUtils.toSortedList(subs);
                return sortedList;

            case "school_finder":
                // Course names come from the cached Degree catalog rather than from a network
                // call.
                SchoolCatalog catalog = DataManager.getCached(SchoolCatalog.SchoolType.Degree);
                return catalog.allCourseNames;

            case "dictionary":
                // A loaded repository returns its words at once; otherwise a refresh starts and
                // the words reach the listener later, under the same action name.
                if (DataManager.isRepositoryLoaded())
                    return DataManager.getRepository().getWords();

                //refresh
                DataManager.refreshRepository(new ResultCallback() {
                    @Override
                    public void onSuccess(SchoolCatalog data) {
                    }

                    @Override
                    public void onError(ApiError message) {
                        // The words are read and sent from the onError branch; the onSuccess
                        // branch above does nothing.
                        List<String> sortedList = DataManager.getRepository().getWords();
                        listener.onResponse(actionName,sortedList);
                    }
                });
                // Empty list now; the caller gets the real list only through the listener.
                return new ArrayList<>();
        }

        return new ArrayList<>();
    }

    /**
     * The key field must be present, since its value is dereferenced directly. It is upper-cased
     * and trimmed before CommandRunner validates it. An invalid key is flagged as both confirm and
     * error; a valid one is prepared and a restart requested.
     */
    private static ChatResponse activateKey(Map<String, String> fields) {
        ChatResponse response = new ChatResponse("");

        String code = fields.get(ChatLabels.ACTIVATION_KEY).toUpperCase().trim();

        // This check comes before validation, so an already activated app reports its stored key
        // whatever was typed.
        if (AppConfig.isActivatedFlag())
        {
            response.setText(String.format(ChatLabels.ALREADY_ACTIVATED_FORMAT, AppConfig.activationKey));
            return response;
        }

        CommandRunner activationKeyRequest = new CommandRunner(code);

        if (!activationKeyRequest.isValid())
        {
            response.setText(ChatLabels.KEY_INVALID);
            response.setConfirm(true);
            response.setError(true);
            return response;
        }

        //the key is valid; remember it where the next start's loadConfig reads it
        activationKeyRequest.prepare();

        response.setText(ChatLabels.KEY_ACCEPTED);
        // Restart is requested only after the accepted key has been stored.
        response.setRestart(true);

        return response;
    }


    /*
        Check that the pin is valid.
        Then check the pin type specified by the user.
        If it is a local pin type, activate
        If it is an online pin type, submit for activation on the server
         */
    private static ChatResponse activationPin(Map<String, String> fields, Context context, final SelectionListener dao) {
        ChatResponse response = new ChatResponse("");

        // All three fields must be present. The pin is upper-cased while the type and phone are
        // lower-cased.
        String pin = fields.get(ChatLabels.PIN).toUpperCase().trim();
        String pinType = fields.get(ChatLabels.PIN_TYPE).trim().toLowerCase();
        String callerPhone = fields.get(ChatLabels.PHONE).trim().toLowerCase();


        if (AppConfig.isActivatedFlag())
        {
            response.setText(String.format(ChatLabels.ALREADY_ACTIVATED_FORMAT, AppConfig.activationKey));
            return response;
        }

        ActivationKeyRequest activationKeyRequest = new ActivationKeyRequest(pin, callerPhone);

        if (!activationKeyRequest.isValid())
        {
            response.setText(ChatLabels.PIN_INVALID);
            response.setConfirm(true);
            response.setError(true);
            return response;
        }

        // The comparison is exact after lower-casing, so any other value, including an empty one,
        // takes the online branch.
        if (pinType.equals(ChatLabels.LOCAL_PIN_TYPE)) //local pin was submitted. Activate locally
        {
            // Local activation finishes synchronously; the reply is marked enabled and finished
            // and shows the SMS number with the pin.
            activationKeyRequest.activateLocally(context);
            //return success response
            response.setText(String.format(ChatLabels.PIN_ACTIVATED_FORMAT, AppConfig.getSmsNumber(), activationKeyRequest.getPin()));
            response.setEnabled(true);
            response.setFinished(true);
            return response;
        }
        else //online pin was submitted. Activate on the server
        {

            // The server outcome arrives later through dao: an error comes back as confirm plus
            // notice, and success requests a restart, as activateKey does.
            activationKeyRequest.activateOnline(context, new NetworkUtils.ServerCallback() {
                @Override
                public void onError(String message) {
                    ChatResponse response = new ChatResponse(message);
                    response.setConfirm(true);
                    response.setNotice(true);
                    dao.onSelected(response);
                }

                @Override
                public void onSuccess(String message) {
                    ChatResponse response = new ChatResponse(message);
                    response.setRestart(true);
                    dao.onSelected(response);
                }
            });

            //return a processing message
            response.setComplete(true);
            // This placeholder is what the caller shows until the callback above delivers the real
            // reply.
            response.setText(ChatLabels.PROCESSING);
            return response;
        }
    }

    /**
     * Builds one list keyed "state", made from PathUtils.states lower-cased and split on commas;
     * for example "Abc,Def" gives ["abc","def"]. The lower-cased key and values are what
     * KeywordExtractor.matchKeywords matches against.
     */
    private static Map<String, String[]> buildStateLists()
    {
        Map<String,String[]> map = new HashMap<>();
        map.put("State".toLowerCase(), PathUtils.states.toLowerCase().split(","));
        return map;
    }

    /**
     * Makes no network call and returns at once. The request's validation message is the reply
     * text in both branches, and an SMS composer opens only when the deposit data is valid.
     */
    private static ChatResponse payByBank(Map<String, String> fields, Context context) {
        String name = fields.get(ChatLabels.DEPOSIT_NAME);
        String bank = fields.get(ChatLabels.DEPOSIT_BANK);
        String account = fields.get(ChatLabels.DEPOSIT_ACCOUNT);
        String amount = fields.get(ChatLabels.DEPOSIT_AMOUNT);

        ChatResponse response = new ChatResponse("");

        BankDepositRequest request = new BankDepositRequest(account,name,amount,bank);

        //ok now validate
        if (!request.isValid())
        {
            response.setText(request.message);

            response.setConfirm(true);
            response.setError(true);

        }
        else //the data is valid. Lets compose a sms
        {
            response.setText(request.message);

            String body = request.getSmsBody();

            String businessPhone = AppConfig.getIntlPhone();

            // The SMS is addressed to the international business number, not to the SMS number
            // used for price and pin flows.
            SmsSharer.composeSms(context,body,businessPhone);
        }

        return response;
    }

    /**
     * Without a content file the lookup is refused outright. Otherwise the word is trimmed and
     * upper-cased. A loaded repository answers immediately; if not, a refresh is started, a
     * pending message is returned, and the final meaning is pushed through dao.
     */
    private static ChatResponse dictionaryLookup(Map<String, String> fields, final boolean continueInput, final SelectionListener dao) {
        ChatResponse response = new ChatResponse("");

        if (!AppConfig.hasContentFile)
        {
            response.setText("Dictionary is not available on this app.");
            return response;
        }

        final String word = fields.get(ChatLabels.WORD).trim().toUpperCase();
        String text;


        if (DataManager.isRepositoryLoaded())
        {
            text = DataManager.getRepository().getMeaning(word);
            return dictionaryResult(word, text, continueInput);
        }

        DataManager.refreshRepository(new ResultCallback() {
            @Override
            public void onSuccess(SchoolCatalog data) {
            }

            @Override
            public void onError(ApiError message) {
                // The meaning is looked up and delivered from onError; onSuccess does nothing.
                String text = DataManager.getRepository().getMeaning(word);
                ChatResponse cs = dictionaryResult(word, text, continueInput);
                dao.onSelected(cs);
            }
        });

        text =  String.format(ChatLabels.DICTIONARY_PENDING_FORMAT, word);
        response.setText(text);
        // Marked complete so the pending text stands as this turn's reply while the lookup
        // finishes.
        response.setComplete(true);

        return response;
    }

    /**
     * An empty meaning counts as not found: the text becomes ApiError.notFoundMessage(word) and
     * the error flag is set. keepInput is set only when continueInput is false.
     */
    private static ChatResponse dictionaryResult(String word, String text, boolean continueInput)
    {
        ChatResponse response = new ChatResponse("");

        if (text.length() == 0) {
            text = ApiError.notFoundMessage(word);
            response.setError(true);
        }

        response.setText(text);

        if (!continueInput)
            response.setKeepInput(true);

        return response;
    }
    /*
    Extracts the form fields of an action from the user's text.
     */
    public static Map<String, String> extractFormFields(String actionName, String text, EnsembleClassifier classifier) {
        // Runs two extraction passes over the same text, a keyword pass and a list match against
        // the known states. It then copies only the fields the named action needs. Action names
        // not listed return an empty map, and a field found by neither pass is simply absent.
        HashMap<String, String> map = new HashMap<>();

        //extract keywords from text
        Map<String,String> senseMap = KeywordExtractor.extractKeywords(classifier, text);

        //lists of known states to match against
        Map<String, String[]> list = buildStateLists();

        //match using the lists
        Map<String,String> matchMap = KeywordExtractor.matchKeywords(classifier, text,true, list);

        Object actionObj = actionName;

        switch (actionObj.toString())
        {
            case "activation_key":

                // The extractor's lowercase names are mapped onto ChatLabels keys, which the
                // handlers read.
                copyParam(senseMap,matchMap,map,"activation_key",ChatLabels.ACTIVATION_KEY);
                break;


            case "sales_outlets":
                copyParam(senseMap,matchMap,map,"state",ChatLabels.STATE_KEY);
                copyParam(senseMap,matchMap,map,"address",ChatLabels.ADDRESS_KEY);
                break;

            case "dictionary":
                copyParam(senseMap,matchMap,map,"meaning",ChatLabels.WORD);
                break;

            case "quiz":
                copyParam(senseMap,matchMap,map,"subject",ChatLabels.SUBJECT_KEY);
                break;

            case "school_finder":
                // School finder uses COURSE_KEY as both the source name and the destination key.
                String courseKey = ChatLabels.COURSE_KEY;
                copyParam(senseMap,matchMap,map,courseKey,courseKey);
                break;
        }


        return map;
    }

    private static ChatResponse gameResult(Map<String, String> fields) {
        return GameActions.dispatchGame(fields);
    }

    /**
     * Creates one Random on first use and reuses it on later calls.
     */
    private static Random getRandom() {
        if(random == null) {
            random = new Random();
        }

        return random;
    }
    private static Random random;

    /**
     * Matching on the action name is exact and case-sensitive. Each handler's return value is the
     * immediate reply, and asynchronous handlers also call dao later. continueFlag reaches only
     * the dictionary and school_finder handlers.
     */
    public static ChatResponse dispatchAction(Context context, String actionName, Map<String, String> fields,
                                              boolean continueFlag,final SelectionListener dao) {

        //process the response

        Object actionObj = actionName;

        switch (actionObj.toString())
        {
            case "bank_payment":
                return payByBank(fields, context);

            case "activation_key":
                return activateKey(fields);

            case "activation_pin":
                return activationPin(fields,context,dao);

            case "dictionary":
                return dictionaryLookup(fields, continueFlag,dao);

            case "game":
                return gameResult(fields);

            case "mathsolver":
                return mathSolverLookup(fields,context,dao);

             case "quiz":
                return quizAnswer(fields);

            case "price":
                return priceQuote(fields,dao);

            case "credit_card_payment":
                return creditCardPayment(fields,dao);

            case "sales_outlets":
                return salesOutletSearch(fields,dao);

            case "school_finder":
                return schoolFinderSearch(fields,continueFlag,dao);
        }

        // Any unmatched action name gets UNKNOWN_ACTION as a notice rather than an error.
        ChatResponse response = new ChatResponse(ChatLabels.UNKNOWN_ACTION);
        response.setNotice(true);
        return response;
    }

    /**
     * Works in two steps. A call with only a topic shows the subtopic with its first example and
     * asks for SOLUTION_KEY. A call that includes SOLUTION_KEY solves in the background and
     * answers through dao. An unknown topic gets error plus confirm so the user can retry.
     */
    private static ChatResponse mathSolverLookup(Map<String, String> fields, Context context, final SelectionListener dao) {
        ChatResponse response = new ChatResponse("");

        final String topic = fields.get(ChatLabels.TOPIC_KEY);

        String msg;

        SubTopic subTopic = SubTopic.findByName(topic);
        if (subTopic == null)
        {
           msg = ListUtils.format(ChatLabels.UNKNOWN_TOPIC_FORMAT, topic);
            response.setText(msg);
            response.setError(true);
            response.setConfirm(true);
            return response;
        }

        //no question provided yet: show the topic with an example
        if (!fields.containsKey(ChatLabels.SOLUTION_KEY))
        {
            // examples.get(0) needs the subtopic to have at least one example.
            msg = ListUtils.format(ChatLabels.SUBTOPIC_FORMAT, subTopic.subtopic, subTopic.topic, subTopic.examples.get(0));
            response.setText(msg);
            response.setTopic(new InputField(ChatLabels.SOLUTION_KEY,ChatLabels.SOLUTION_PROMPT,"","", InputField.InputType.TEXT));
            response.setSuggestions(subTopic.examples);
            return response;
        }

        //give a solver task to a worker
        final String solution = fields.get(ChatLabels.SOLUTION_KEY);

        //run in background
        SolverDispatcher.SolveTask task = new SolverDispatcher.SolveTask(context, new SolveCallback() {

            @Override
            public void onSolved(WorkingsBlock data) {
                // subTopic is captured from the lookup above, so the answer is judged against the
                // topic the user chose.
                ChatResponse cs = mathSolverAnswer(solution, subTopic,data);
                dao.onSelected(cs);
            }

        });
        // The task receives the topic name and the question text, in that order.
        task.execute(topic, solution);

        //show a temporary message
        int index = getRandom().nextInt(ChatLabels.SOLVING_MESSAGES.length);
        msg = ChatLabels.SOLVING_MESSAGES[index];

        response.setText(msg);
        response.setComplete(true);
        return response;
    }

    //display the workings, or treat the input as a new topic when it could not be solved
    private static ChatResponse mathSolverAnswer(String solution, SubTopic subTopic, WorkingsBlock workings) {
        // When the workings are null or empty, the input is retried as a topic name. If it names a
        // subtopic, the reply switches to that topic and puts its name in extras under TOPIC_KEY.
        // Otherwise an error reply keeps the current topic. Solved workings are listed after a
        // header, with a random example of the same topic suggested.
        ChatResponse response = new ChatResponse("");

        if (workings == null || !workings.hasContent()) //not solvable
        {
            SubTopic subTopic1 = SubTopic.findByName(solution);
            if (subTopic1 == null)
            {
              String text = ListUtils.format(ChatLabels.SUBTOPIC_NOT_FOUND_FORMAT, subTopic.subtopic);
                response.setText(text);
                response.setTopic(new InputField(ChatLabels.SOLUTION_KEY,ChatLabels.SOLUTION_PROMPT,"","", InputField.InputType.TEXT));
                response.setSuggestions(subTopic.examples);
                response.setError(true);
                return response;
            }

            response.getExtras().put(ChatLabels.TOPIC_KEY,solution);
            String msg = ListUtils.format(ChatLabels.SUBTOPIC_FORMAT,
                subTopic1.subtopic,subTopic1.topic,subTopic1.randomExample());

            response.setText(msg);

            response.setTopic(new InputField(ChatLabels.SOLUTION_KEY,ChatLabels.SOLUTION_PROMPT,"","", InputField.InputType.TEXT));
            response.setSuggestions(subTopic1.getSearchTerms());
            return response;
        }

        //this is the result of a calculation
        response.getInputs().add(ChatLabels.WORKING_HEADER);
        // The workings lines go into inputs, so they appear above the reply text.
        response.getInputs().addAll(workings.getLines());

        //suggest another example of the same topic
        String msg = ListUtils.format(ChatLabels.WORKING_FORMAT,
            subTopic.randomExample());

        response.setText(msg);
        response.setTopic(new InputField(ChatLabels.SOLUTION_KEY,ChatLabels.SOLUTION_PROMPT,"","", InputField.InputType.TEXT));
        response.setSuggestions(subTopic.getSearchTerms());
        // Reset is set only on a solved result, never on the retry paths above.
        response.setReset(true);
        return response;
    }

    public static void handleFeedback(String action, Context context) {
        // Only "feedback" has an effect; every other action is ignored.
        switch (action)
        {
            case "feedback":
                FeedbackDialogs.showFeedbackDialog(context);
                break;
        }
    }

    private static ChatResponse creditCardPayment(Map<String, String> fields, final SelectionListener dao) {
        ChatResponse response = new ChatResponse("");

        // Both fields must be present; the phone is upper-cased and the email lower-cased.
        String callerPhone = fields.get(ChatLabels.PHONE).toUpperCase().trim();
        String email = fields.get(ChatLabels.EMAIL_KEY).toLowerCase().trim();

        final OnlinePayment payment = new OnlinePayment(callerPhone, email);


        // The payment is refused when already activated, even before its inputs are validated.
        if (AppConfig.isActivatedFlag())
        {
            response.setText(String.format(ChatLabels.ALREADY_ACTIVATED_FORMAT, AppConfig.activationKey));
            return response;
        }

        if (!payment.isValid()) //bad inputs
        {
            response.setText(payment.message);
            response.setConfirm(true);
            response.setError(true);
            return response;
        }

        NetworkUtils.ServerCallback callback = new NetworkUtils.ServerCallback() {
            @Override
            public void onError(String message) {
                ChatResponse response = new ChatResponse(message);
                response.setConfirm(true);
                dao.onSelected(response);
            }

            @Override
            public void onSuccess(String message) {
                //launch the payment screen
                ChatResponse response = new ChatResponse(message);
                dao.onSelected(response);
                // The payment page opens only after the success message has been delivered to dao.
                NetworkUtils.openUrl(payment.paymentUrl);
            }
        };

        // The application context is used instead of any activity context, since the caller passes
        // none here.
        payment.startOnlinePayment(AppController.getInstance().getApplicationContext(), callback, true);

        response.setComplete(true);
        response.setText(ChatLabels.PROCESSING);

        return response;
    }

    private static ChatResponse priceQuote(Map<String, String> fields, final SelectionListener dao)
    {
        ChatResponse response = new ChatResponse("");

        // The code is passed to PriceRequest without trimming or case change.
        String code = fields.get(ChatLabels.PRICE_CODE_KEY);

        final PriceRequest request = new PriceRequest(code);

        if (!request.isValid()) //price code not valid
        {
            response.setText(request.message);
            response.setError(true);
            response.setConfirm(true);
            return response;
        }

        request.requestPrice(new NetworkUtils.ServerCallback() {
            @Override
            public void onSuccess(String message) {
                //send price
                ChatResponse response = new ChatResponse(message);
                dao.onSelected(response);
            }

            // A failed remote request falls back to an SMS with the request's body, sent to the
            // SMS number. The error text still reaches dao as a notice.
            @Override
            public void onError(String message) {
                //if remote failed, send sms
                ChatResponse response = new ChatResponse(message);
                response.setNotice(true);

                SmsSharer.composeSms(AppController.getInstance().getApplicationContext(),request.getSmsBody(), AppConfig.getSmsNumber());
                dao.onSelected(response);
            }
        });

        response.setComplete(true);
        response.setText(ChatLabels.PROCESSING);

        return response;
    }
    /*
    If no answer is provided, we show the question and present a list of suggestions.
     */
    private static ChatResponse quizAnswer(Map<String, String> fields){
        String subject = fields.get(ChatLabels.SUBJECT_KEY);

        ChatResponse response = new ChatResponse("");

        Question currentQuestion;
        List<String> options;

        //if the question has not been generated yet
        if (!fields.containsKey(ChatLabels.ANSWER_KEY)) //no answer submitted yet
        {
            //  ---- Get question ---

            GameSession session = DataManager.getMasterData().getFirstSubject();

            // An unknown subject is an error that keeps the user's input.
            if (!session.objectiveSection.hasSubject(subject))
            {
                String text = String.format(ChatLabels.QUIZ_SUBJECT_MISSING_FORMAT, subject);
                response.setText(text);
                response.setError(true);
                response.setKeepInput(true);
                return response;
            }

            ExamPaper paper = session.objectiveSection.getSubject(subject);
            // "ALL" covers every topic. The question count is 200 when activated and 5 otherwise,
            // so a user who has not activated gets five questions.
            paper.setOverrideMode("ALL");//all topics
            int qcount = AppConfig.isActivatedFlag() ? 200 : 5;
            paper.setOverrideQuestion(qcount);

            QuestionSet set = new QuestionSet(paper,AppConfig.isActivatedFlag(),false, AppConfig.isActivatedFlag());

            // Replaces any earlier cycler, so asking for a question restarts the quiz state.
            quizGame = new QuestionCycler(set.getQuestions()); //keep track
            currentQuestion = quizGame.getCurrent();

            //format the question for chat
            String text = currentQuestion.toPrompt(quizGame.getCount());
            response.setText(text);
            response.setReset(true);

            options = currentQuestion.getOptionLabels();
            response.setSuggestions(options);

            // This is a combo input whose choices are the option labels joined by commas, for
            // example "A,B,C,D".
            response.setTopic(new InputField(ChatLabels.ANSWER_KEY,ChatLabels.ANSWER_KEY,
                    ListUtils.join(currentQuestion.getOptionLabels(),","),"", InputField.InputType.COMBO));
            return response;
        }

        //submit the answer for the current question
        currentQuestion = quizGame.getCurrent();

        //we have an answer. compare with known answer and move ahead
        String answer = fields.get(ChatLabels.ANSWER_KEY).trim().toUpperCase();
        options = currentQuestion.getOptionLabels();

        // An answer that is not a label re-shows the same question without advancing the cycler.
        if (!options.contains(answer)) //not one of the options. Show the question again
        {
            response.setError(true);
            String text = String.format(ChatLabels.CHOOSE_FORMAT, ListUtils.join(options,", "));
            response.getInputs().add(text);

            text = currentQuestion.toPrompt(quizGame.getCount());
            response.setText(text);
            response.setReset(true);

            response.setSuggestions(options);

            response.setTopic(new InputField(ChatLabels.ANSWER_KEY,ChatLabels.ANSWER_KEY,
                    ListUtils.join(options,","),"", InputField.InputType.COMBO));
            return response;
        }

        // Converts the letter to a 1-based index: 'B' - 'A' = 1, then 2. The reply converts back
        // with +64: 2 + 64 = 66, which is 'B'.
        int index = answer.charAt(0) - 'A';
        index++;

        //this is the result of last question
        Question nextQuestion = quizGame.next();

        // Both branches name the correct letter; only the format differs.
        if(currentQuestion.getAnswerIndex() == index)
            response.getInputs().add(String.format(ChatLabels.CORRECT_FORMAT, (char) (currentQuestion.getAnswerIndex() + 64)));
        else
            response.getInputs().add(String.format(ChatLabels.WRONG_FORMAT, (char) (currentQuestion.getAnswerIndex() + 64)));

        //show the soln if any
        if (currentQuestion.hasSolution())
        {
            response.getInputs().add(ChatLabels.SOLUTION_LABEL);
            response.getInputs().add(currentQuestion.solution);
        }

        //Ok this is the next question
        String text = nextQuestion.toPrompt(quizGame.getCount());
        response.setText(text);
        response.setReset(true);

        options = nextQuestion.getOptionLabels();
        response.setSuggestions(options);

        response.setTopic(new InputField(ChatLabels.ANSWER_KEY,ChatLabels.ANSWER_KEY,
                ListUtils.join(nextQuestion.getOptionLabels(),","),"", InputField.InputType.COMBO));
        return response;
    }

    private static ChatResponse salesOutletSearch(Map<String, String> fields, final SelectionListener dao) {
        ChatResponse response = new ChatResponse("");

        // Both fields must be present and are trimmed and upper-cased.
        String stateName = fields.get(ChatLabels.STATE_KEY).toUpperCase().trim();
        String address = fields.get(ChatLabels.ADDRESS_KEY).toUpperCase().trim();

        final StateLookupRequest request = new StateLookupRequest(stateName,address);
        // The label is set before validation, so any validation message can use it.
        request.label = ChatLabels.SALES_OUTLET_LABEL;

        // When sales points are disabled, a plain message is returned without confirm or error
        // flags. This happens before any validation.
        if (!AppConfig.allowSalesPointPay) {
            response.setText("We do not have sales outlets at the moment.");
            response.setConfirm(false);
            response.setError(false);
            return response;
        }


        if (!request.isValid()) //address not valid
        {
            response.setText(request.message);
            response.setConfirm(true);
            response.setError(true);
            return response;
        }

        // Both outcomes come back as confirm replies; only an error adds the notice flag.
        NetworkUtils.ServerCallback callback = new NetworkUtils.ServerCallback() {
            @Override
            public void onError(String message) {
                ChatResponse response = new ChatResponse(message);
                response.setConfirm(true);
                response.setNotice(true);
                dao.onSelected(response);
            }

            @Override
            public void onSuccess(String message) {
                ChatResponse response = new ChatResponse(message);
                response.setConfirm(true);
                //request finished...
                dao.onSelected(response);
            }
        };

        request.submit(AppController.getInstance().getApplicationContext(), callback);

        response.setComplete(true);
        response.setText(ChatLabels.PROCESSING);

        return response;
    }

    /*if the app is licensed and activated, look up the course in the degree catalog.
     */
    private static ChatResponse schoolFinderSearch(Map<String, String> fields, boolean continueFlag, SelectionListener dao) {
        ChatResponse response = new ChatResponse("");
        String text;

        // The license check comes first, then activation, so an unlicensed app never shows the
        // activation message.
        if (!AppConfig.licenseValid)
        {
            text = "School Finder is not available on this app.";
            response.setText(text);
            return response;
        }

        //it isn't activated yet
        if (!AppConfig.isActivatedFlag())
        {
            text = ChatLabels.SCHOOL_FINDER_ACTIVATION_MSG;
            response.setText(text);
            return response;
        }

        // Uses the cached Degree catalog, the same one listOptions offers course names from.
        SchoolCatalog catalog = DataManager.getCached(SchoolCatalog.SchoolType.Degree);
        return schoolFinderLookup(fields, catalog);
    }

    //if the course is more than 1 school, hint at them
    private static ChatResponse schoolFinderLookup(Map<String, String> fields, SchoolCatalog catalog) {
        ChatResponse response = new ChatResponse("");

        String text;

        String courseKey = ChatLabels.COURSE_KEY;

        // The course field must be present. Later lookups use the catalog's closest match,
        // suggest, not the raw input.
        final String courseName = fields.get(courseKey).trim();

        //Return a suggestion if the course is different from input
        String suggest = catalog.matchCourseName(courseName);
        String didYouMean;

        // The comparison ignores case: "computer science" against "Computer Science" gives no
        // hint, while any other difference adds a prefix to the reply.
        if (!suggest.toLowerCase().equals(courseName.toLowerCase()))
            didYouMean = String.format(ChatLabels.COURSE_SUGGESTION_FORMAT,suggest);
        else
            didYouMean = "";


        // Without a school, the course requirements are shown. With more than one offering school,
        // those details move into inputs and the reply asks the user to pick, offering school
        // names as suggestions. One or no school returns the details alone.
        if (!fields.containsKey(ChatLabels.SCHOOL_KEY)) //no school specified
        {
            //the suggested course turned out to be invalid
            CourseRequirement requirement = catalog.findCourse(suggest);
            if (requirement == null)
            {
                text = String.format(ChatLabels.COURSE_NOT_FOUND_FORMAT, suggest);
                response.setText(text);
                response.setError(true);
                response.setConfirm(true);
                return response;
            }

            text = "";

            final List<School> schools = catalog.findSchoolsOffering(suggest);

            // text is empty here, so the format's first argument is always an empty string.
            text = didYouMean + String.format(ChatLabels.COURSE_DETAIL_FORMAT, text, suggest,requirement.utmeSubjects,requirement.oLevelRequirement,requirement.directEntryRequirement);

            if (schools.size() > 1) //multiple
            {
                response.getInputs().add(text);

                // With three offering schools, for example, the prompt reports 3 for the suggested
                // course.
                text = String.format(ChatLabels.MULTIPLE_SCHOOLS_FORMAT,schools.size(),suggest);
                response.setText(text);

                response.setTopic(new InputField(ChatLabels.SCHOOL_KEY,ChatLabels.SCHOOL_KEY,"","", InputField.InputType.TEXT));

                List<String> names = new ArrayList<>();
                for (School school : schools)
                {
                    names.add(school.name);
                }
                response.setSuggestions(names);

                return response;
            }
            else
            {
                response.setText(text);
                return response;
            }
        }

        //a school was specified. Get the course in that school
        String school_name = fields.get(ChatLabels.SCHOOL_KEY);
        // The school name is used as given, without trimming, both for lookup and in messages.
        School school = catalog.findSchool(school_name);

        if (school == null)
        {
            text = String.format(ChatLabels.SCHOOL_NOT_FOUND_FORMAT, school_name);
            response.setText(text);
            response.setError(true);
            response.setConfirm(true);
            return response;
        }

        CourseRequirement requirement = school.findCourse(suggest);
        if (requirement != null)
        {
            String direct = requirement.directEntryConsideration.length() > 0 ?
                    requirement.directEntryConsideration : requirement.directEntryRequirement;
            String utme = requirement.utmeConsideration.length() > 0 ?
                    requirement.utmeConsideration : requirement.utmeSubjects;

            // The reply is the requirement's own detailed text, prefixed by any did-you-mean hint.
            text = requirement.buildDetailedText(true,false);
            response.setText(didYouMean + text);

            response.setConfirm(true);
            return response;
        }

        // The school exists but has no entry for the suggested course.
        text = String.format(ChatLabels.SCHOOL_COURSE_NOT_FOUND_FORMAT, school_name, suggest);
        response.setText(text);
        response.setError(true);
        response.setConfirm(true);
        return response;
    }

    /*copies the value of keyA into dest under keyB.
    senseMap is checked first, then matchMap.
     */
    private static void copyParam( Map<String, String> senseMap,  Map<String, String> matchMap,  Map<String, String> dest, String keyA, String keyB)
    {
        // The keyword map wins when both maps hold keyA. If neither does, dest is left unchanged,
        // so the field stays absent rather than empty.
        if (senseMap.containsKey(keyA))
            dest.put(keyB, senseMap.get(keyA));
        else if (matchMap.containsKey(keyA))
            dest.put(keyB, matchMap.get(keyA));
    }

    public static ChatResponse loadSubjectInfo(String subject){
        // Solves the subject text directly, with no topic lookup and no background task.
        WorkingsBlock block = SolverDispatcher.autoSolve(subject);

        ChatResponse response = new ChatResponse("");
        
        // A null block returns null, not an empty response, so callers must check for it.
        if (block == null)
            return null;

        response.getInputs().add(ChatLabels.WORKING_HEADER);
        response.getInputs().addAll(block.getLines());


        // Reset is set as on a solved chat result, with the workings placed in inputs after the
        // header.
        response.setReset(true);

        return response;
    }
}
