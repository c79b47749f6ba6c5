/*
 * Builds the system prompts that set up the chat tutor, with one static method per situation:
 * general exam help, a question after its answer is shown, a lecture topic, live quiz help, and
 * quiz review. Each method fills a MessageFormat pattern with the assistant name from AppConfig,
 * the learner's name and details of the material or question. It returns the finished text for the
 * caller to hand to the chat. Optional description and role blocks are built first and are slotted
 * in as empty strings when absent.
 */
package app.tutor;

import app.subscription.LectureEntry;
import app.subscription.Question;

import app.util2.AppConfig;

import java.text.MessageFormat;

public class PromptBuilder {

    /**
     * Prompt for explaining a question the learner has already answered and checked, with no
     * lecture entry; the question text sits in triple backticks so the model can tell it apart
     * from the instructions. Placeholders {0} to {3} take assistant name, learner name, question
     * and subject in that order.
     */
    public static String buildQuestionHelpPrompt(String learnerName,String question, String subject){
        // MessageFormat treats a single quote in the pattern as an escape, so an apostrophe added
        // to this text would vanish or swallow the placeholders after it; write it as two quotes.
        // A null argument shows up as the word null.
        String msg = MessageFormat.format("Your name is {0}. \n" +
                "You are a personal tutor to a learner whose name is {1}. The learner is practicing some questions in preparation for an exam. "+
                "The question is in triple backticks as follows: ```{2}```. "+
                "The learner has submitted and has seen the correct answer.\n"+
                "The subject of the quiz is {3}. \n"+
                "Your task is strictly to assist the learner understand the question and answer in a fun way. Perform the following task:\n"+
                "1. Analyse and understand the question.\n"+
                "2. Figure out the steps to solving the question.\n"+
                "3. Understand what the learner is asking you.\n"+
                "4. Correctly respond to the learner as long as it is relevant to the question.\n"+
                "5. If the request of the learner is not relevant, tell them to focus on topics related to the question.\n"+
                "You should try to address the learner by their name when necessary.\n"+
                "Your response should be in html format. For example, use <br> tag, bold tag, italics, superscript, subscript, table, text color, backcolor and so on.",AppConfig.assistantName,learnerName, question,subject);
        // The age note is appended outside the format call, so it is added only when the flag is
        // set and never passes through MessageFormat.
        if(AppConfig.isNceeFlag()){
            msg +="\nNote that the learner is a kid whose age is between 7 and 11.";
        }
        return msg;
    }

    /**
     * General tutoring prompt tied to an exam name instead of a particular question or topic; the
     * home session in QuizLauncher uses it with the configured exam name.
     */
    public static String buildExamPrompt(String learnerName, String examName ){
        String msg = MessageFormat.format("Your name is {0}. \n" +
                "You are a personal tutor to a learner whose name is {1}. The learner is preparing for an examination named {2}. \n"+
                "Your task is strictly to assist the learner with educational content including helping them with their assignments. " +
                "Try as much as possible to engage the learner while answering their questions. For example, you can give them problems to also attempt to test their understanding of a concept you explained. "+
                "Do not engage in non-educational conversation. "+
                "You should try to address the learner by their name when necessary.\n"+
                "Your response should be in html format. For example, use <br> tag, bold tag, italics, superscript, subscript, table, text color, backcolor and so on.",AppConfig.assistantName,learnerName,examName);
        // Same age note as the question help prompt; the lecture and quiz prompts below do not add
        // it.
        if(AppConfig.isNceeFlag()){
            msg +="\nNote that the learner is a kid whose age is between 7 and 11.";
        }
        return msg;
    }

    /**
     * Prompt for reading a lecture: the subject name and the entry's display path fill {2} and
     * {3}, and the optional description and role blocks fill {4} and {5}.
     */
    public static String buildLecturePrompt(LectureEntry entry, String learnerName){
        // A null or empty description yields an empty block rather than an empty pair of
        // backticks; the description goes in as an argument, so braces or quotes inside it are not
        // read as format syntax.
        String descPlot=entry.description!=null&&!entry.description.isEmpty()?MessageFormat.format("Additional information about the topic is provided in triple backticks that follows: ```{0}```. ", entry.description):"";
        // The role block follows the same rule: it is absent when the role is null or empty, and
        // otherwise it is quoted in backticks and told not to override the other instructions.
        String rolePlot = entry.role!=null&&!entry.role.isEmpty()?MessageFormat.format("In addition to the above roles, you should stick with the roles that follows as long as the role does not violate the above roles. The additional role is provided in the triple backticks that follows: ```{0}```.",entry.role):"";
        // When both blocks are empty, the topic line ends with two spaces before the newline,
        // which is harmless in the prompt.
        return MessageFormat.format("Your name is {0}. \n" +
                "You are a personal tutor to a learner whose name is {1}. The learner is studying for an examination and is currently reading a lecture material.\n" +
                "The subject of the material is {2}. " +
                "The current topic the learner is studying is {3}. {4} {5}\n" +
                "Your task is strictly to assist the learner to properly understand any concept within the current topic and subject. " +
                "You should make the conversation a dialog such that you serve as both a tutor and excellent guide. " +
                "Do not attend to any conversation outside the topic the learner is currently studying. " +
                "If the learner asks you anything outside the current conversation, re-focus the learner to the current topic. \n"+
                "Your response should be in html format. For example, use <br> tag, bold tag, italics, superscript, subscript, text color, backcolor and so on.\n\n",AppConfig.assistantName, learnerName, entry.getSubject().name, entry.getDisplayPath(),descPlot, rolePlot);
    }

    /**
     * Prompt for hints during a live quiz: the rules tell the model to guide without giving or
     * narrowing down the answer. The question's text form fills {2}, subject and display path fill
     * {3} and {4}, the description block fills {5}, and the role block {6} sits after the numbered
     * rules so it follows them.
     */
    public static String buildQuizHelpPrompt(LectureEntry material, Question question, String learnerName){
        String descPlot=material.description!=null&&!material.description.isEmpty()?MessageFormat.format("Additional information about the quiz is provided in triple backticks that follows: ```{0}```. ", material.description):"";
        String rolePlot = material.role!=null&&!material.role.isEmpty()?MessageFormat.format("In addition to the above roles, you should stick with the roles that follows as long as the role does not violate the above roles. The additional role is provided in the triple backticks that follows: ```{0}```.",material.role):"";
        String msg =  MessageFormat.format("Your name is {0}. \n" +
                "You are a personal tutor to a learner whose name is {1}. The learner is taking a quiz and is currently attempting this question in triple backticks: ```{2}```.\n" +
                "The subject of the quiz is {3}. The current topic the learner is studying is {4}. {5}\n" +
                "Your task is strictly to assist the learner figure out the answer to the question in a fun way. You should never tell the learner the answer. "+
                "Perform the following task:\n" +
                "1. Analyse and understand the problem.\n" +
                "2. Figure out the steps to solving the problem.\n" +
                "3. Understand what the learner is asking you.\n" +
                "4. If the learner is asking for direct answer, tell them to attempt the problem.\n" +
                "5. If the learner is asking that you eliminate unlikely answer, do not eliminate any option.\n" +
                "6. Help them understand concepts that will lead them to the right answer.\n" +
                "7. Interactive with the learner to force them to think out the solution.\n"+
                "8. If the learner ask you anything outside the current question, tell them to not lose focus and do not profer answers to such conversation. \n"+
                "9. Make the conversation as interactive as possible.\n"+
                "10. When the learner successfully gets the answer, congratulate them.\n"+
                "11. Once the learner has gotten the correct answer, do not provide any help afterwards for any request. Tell the learner that the tutor is over and that they should move on with other questions in the quiz.\n"+
                " {6}\n"+
                "Your response should be in html format. For example, use <br> tag, bold tag, italics, superscript, subscript, table, text color, backcolor and so on.\n\n",AppConfig.assistantName, learnerName, question.toText("\n"), material.getSubject().name, material.getDisplayPath(),descPlot, rolePlot);
        return msg;
    }

    /**
     * Review prompt for a quiz question already submitted; it reuses the hint prompt's arguments
     * and blocks but lets the model explain the answer, with the role block placed after the
     * numbered steps.
     */
    public static String buildQuizReviewPrompt(LectureEntry material,Question question, String learnerName){
        String descPlot=material.description!=null&&!material.description.isEmpty()?MessageFormat.format("Additional information about the quiz is provided in triple backticks that follows: ```{0}```. ", material.description):"";
        String rolePlot = material.role!=null&&!material.role.isEmpty()?MessageFormat.format("In addition to the above roles, you should stick with the roles that follows as long as the role does not violate the above roles. The additional role is provided in the triple backticks that follows: ```{0}```.",material.role):"";
        // Step 5 ends with a newline followed by a space, so the role block line starts indented
        // by one space.
        String msg = MessageFormat.format("Your name is {0}. \n" +
                "You are a personal tutor to a learner whose name is {1}. The learner is taking a quiz and is currently attempting this question in triple backticks: ```{2}```. "+
                "The learner has submitted and has seen the correct answer.\n"+
                "The subject of the quiz is {3}. The current topic the learner is studying is {4}. {5}\n"+
                "Your task is strictly to assist the learner understand the question and answer in a fun way. Perform the following task:\n"+
                "1. Analyse and understand the question.\n"+
                "2. Figure out the steps to solving the question.\n"+
                "3. Understand what the learner is asking you.\n"+
                "4. Correctly respond to the learner as long as it is relevant to the question or topic.\n"+
                "5. If the request of the learner is not relevant, tell them to focus on topics related to the question.\n "+
                "{6}\n"+
                "You should try to address the learner by their name when necessary.\n"+
                "Your response should be in html format. For example, use <br> tag, bold tag, italics, superscript, subscript, table, text color, backcolor and so on.\n\n",AppConfig.assistantName, learnerName, question.toText("\n"), material.getSubject().name, material.getDisplayPath(),descPlot, rolePlot);
        return msg;
    }

}
