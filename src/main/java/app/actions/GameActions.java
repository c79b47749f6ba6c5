/*
 * Offers two word games and runs them one guess per call from the chat field map. Each game comes
 * from its getInstance accessor, so round state lasts between calls. A missing or empty answer
 * starts a new round; otherwise the guess is checked and the next prompt asked. When a round
 * finishes, the answer in the caller's map is cleared and the map is returned as extras with
 * keepInput set.
 */
package app.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import l4.LetterGame;
import l4.WordGame;

public class GameActions {

    /**
     * The letter game comes first; dispatchGame matches these same names, ignoring case.
     */
    public static List<String> getGameOptions() {
        List<String> options = new ArrayList<>();

        options.add(ChatLabels.LETTER_GAME_NAME);
        options.add(ChatLabels.WORD_GAME_NAME);

        return options;
    }

    private static ChatResponse letterGame(Map<String, String> fields) {
        LetterGame game = LetterGame.getInstance();

        ChatResponse response = new ChatResponse("");

        // A missing key and an empty value are treated alike; either starts a new round.
        if (!fields.containsKey(ChatLabels.ANSWER_KEY) || fields.get(ChatLabels.ANSWER_KEY).length() == 0) //no letter provided. Give new question
        {
            game.newRound();

            response.getInputs().add(game.getPuzzle());
            response.setText(game.getPrompt());

            response.setTopic(new InputField(ChatLabels.ANSWER_KEY,"Provide a letter","",
                    "", InputField.InputType.TEXT));
            return response;
        }

        String chars = fields.get(ChatLabels.ANSWER_KEY);

        response.getInputs().add(game.checkGuess(chars));
        // The error flag marks a wrong guess but does not end the round.
        response.setError(!game.isCorrect(chars));

        if (game.isFinished())
        {
            response.setText(game.getResult());

            // Mutates the caller's map in place. Sent again, the emptied answer would start a new
            // round.
            fields.put(ChatLabels.ANSWER_KEY,"");
            response.setExtras(fields);
            response.setKeepInput(true);
            return response;
        }

        response.setText(game.getPrompt());

        response.setTopic(new InputField(ChatLabels.ANSWER_KEY,"Provide a letter","",
                "", InputField.InputType.TEXT));
        return response;
    }


    public static ChatResponse dispatchGame(Map<String, String> fields) {
        // The game field must be present; it is lower-cased and trimmed before matching.
        String gameName = fields.get(ChatLabels.GAME_KEY).toLowerCase().trim();


        if (gameName.equals(ChatLabels.LETTER_GAME_NAME.toLowerCase()))
        {
            return letterGame(fields);
        }
        else if (gameName.equals(ChatLabels.WORD_GAME_NAME.toLowerCase()))
        {
            return wordGame(fields);
        }


        //game not found
        ChatResponse response = new ChatResponse("");
        response.setText(ChatLabels.UNKNOWN_GAME_MESSAGE);

        response.setConfirm(true);
        // An unknown game name is flagged as confirm plus error.
        response.setError(true);

        return response;
    }

    /**
     * Mirrors the letter game but reads the WORD key. getPrompt(true) is used for a new round and
     * false afterwards. A finished game's hint becomes the reply text; otherwise the hint goes
     * into inputs.
     */
    private static ChatResponse wordGame(Map<String, String> fields) {

        ChatResponse response = new ChatResponse("");
        WordGame game = WordGame.getInstance();

        if (!fields.containsKey(ChatLabels.WORD) || fields.get(ChatLabels.WORD).length() == 0) //no word provided. Give new question
        {
            game.newRound();

            response.getInputs().add(game.getPuzzle());
            response.setText(game.getPrompt(true));

            response.setTopic(new InputField(ChatLabels.WORD,"Word","",
                    "", InputField.InputType.TEXT));
            return response;
        }

        String chars = fields.get(ChatLabels.WORD);

        //provide feedback about the status. OK
        String hint = game.checkGuess(chars);
        response.setError(!game.isCorrect(chars));

        //success when isFinished == True
        if (game.isFinished())
        {
            response.setText(hint); //final message about game success

            fields.put(ChatLabels.WORD,"");
            response.setExtras(fields);
            response.setKeepInput(true);
            return response;
        }

        //continue prompting the user to guess the word
        response.getInputs().add(hint);

        response.setText(game.getPrompt(false));

        //check for finished again
        if (game.isFinished())
        {
            fields.put(ChatLabels.WORD,"");
            response.setExtras(fields);
            response.setKeepInput(true);
            return response;
        }

        response.setTopic(new InputField(ChatLabels.WORD,"Word","",
                "", InputField.InputType.TEXT));
        return response;
    }
}
