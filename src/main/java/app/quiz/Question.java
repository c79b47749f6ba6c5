/*
 * Holds one multiple-choice question read from an XML element, together with the user's answer
 * state and score. The constructor reads id, option count and group from attributes, and question
 * text, answer, solution, marks and topic from child tags. It rewrites image paths and, when
 * asked, shuffles the option order while keeping answerIndex on the same option. selectOption
 * records a choice and awards full or zero marks; summarize, randomFeedback and buildText turn
 * this state into display text.
 */
package app.quiz;

import java.util.Arrays;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.util2.AppConfig;
import app.util2.ListUtils;
import app.util2.PathUtils;
import app.util2.RegexReplacer;

public class Question {
    public static String TOP_TAG ="top";
    public static String QUESTION_SET_TAG ="queset";
    public static String ID_ATTR ="id";
    public static String OPTION_COUNT_ATTR ="nopt";
    public static String GROUP_ATTR ="grp";
    public static String MARK_ATTR ="mrk";
    public static String QUESTION_TAG ="que";
    public static String OPTION_TAG ="opt";
    public static String ANSWER_TAG ="ans";
    public static String SOLUTION_TAG ="sol";
    public int number;
    public String id, topic, questionText, solution, hint;
    public String [] options;
    public int optionCount, group, answerIndex;
    public double maxMarks;
    /**
     * 0 means no option has been chosen; options are numbered from 1.
     */
    private int selectedOption=0;
    public boolean skipped=false, correct=false;
    public int attempts=0, marksAwarded=0, timeSpent=0;
    public double marksScored =0;
    private String remark ="";
    public Question(int number, Element cue, boolean random, String path){
        hint ="";
        maxMarks = 1.0;
        this.number=number;
        id = cue.getAttribute(ID_ATTR).trim();
        optionCount = Integer.valueOf(cue.getAttribute(OPTION_COUNT_ATTR).trim());
        group = Integer.valueOf(cue.getAttribute(GROUP_ATTR).trim());
        questionText=PathUtils.getTagText(cue,QUESTION_TAG);
        questionText=resolveImages(questionText,path);
        answerIndex=Integer.valueOf(PathUtils.getTagText(cue,ANSWER_TAG));
        solution=PathUtils.getTagText(cue,SOLUTION_TAG);
        solution=resolveImages(solution,path);
        // Marks come from the child tag named by MARK_ATTR, replacing the 1.0 default set above.
        maxMarks= Double.valueOf(PathUtils.getTagText(cue,MARK_ATTR).trim());
        topic =PathUtils.getTagText(cue,TOP_TAG).trim();
        options = new String[optionCount];
        // qi lists option numbers in display order; unshuffled, slot i holds number i+1.
        Integer[] qi = ListUtils.toIntegerArray(PathUtils.range(1,optionCount));
        //option map maps the option- the answer is decided accordingly
        if(random){
            //shuffle options
            qi = PathUtils.jumbleArray(qi,0);
            //get where the new index of answer index
            answerIndex = PathUtils.indexOf(qi,answerIndex)+1;
            //add 1 because option indexing starts from 1

        }
        NodeList tags = cue.getElementsByTagName(OPTION_TAG);
        for(int i=0;i < optionCount;i++){
            // Options are read in document order from the opt tags, so there must be at least
            // optionCount of them.
            String optText = tags.item(i).getTextContent();
            optText = resolveImages(optText,path);
            // Option number i+1 goes to the slot where qi holds it; e.g. if qi is [3,1,2], option
            // 1 lands in options[1], and an answer of 1 becomes answerIndex 2.
            options[PathUtils.indexOf(qi,i+1)] = optText;
            //if randomized, copy options according to the new set of indices
        }
    }

    // rewrites src="..." image paths so that they point into the given path
    public static String resolveImages(String source , String path){
        // Matches the path between src=" and the closing quote; the path group is optional, so an
        // empty src="" also matches, with no group.
        RegexReplacer replacer = new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)?(?=\")") {
            @Override
            public String replacement() {
                //there is only one group
                String dir = group(1);
                // An empty src value stays empty.
                if (dir == null) return "";
                dir=dir.replace("\\","/");
                // Backslashes become forward slashes before the path is joined onto the base path,
                // e.g. img\a.png becomes img/a.png.
                return PathUtils.combinePath(path,dir);
            }
        };
        return replacer.replaceAll(source);
    }

    public String summarize(){
        String remark, score, time;
        if(correct){
            remark="Correct";
        }
        else if(getSelectedOption()==0){
            remark="Unattempted";
        }
        else{
            remark="Wrong";
        }
        score=String.format("%1$s/%2$s",
            ListUtils.formatNumber(marksScored),ListUtils.formatNumber(maxMarks)
        );
        time = ListUtils.formatDuration(timeSpent);
        // The local remark shadows the field: the field keeps this pipe-separated line, while the
        // caller gets AppConfig's summary built from the same parts.
        this.remark =String.format("Score: %1$s | Time: %2$s | Remark: %3$s",
                score,time, remark);
        return AppConfig.buildScoreSummary(score,time,remark);
    }
    public String getRelativePath(){
        //  C:\t\t\x\subject\relative\id\
        //  C:/t/t/x/subject/relative/id/
        String[] items = id.split("\\\\|/");
        // An id with fewer than three path parts gives an empty result.
        if(items.length < 3) return "";
        //from items[2] onwards, including the id
        String slice = ListUtils.join(Arrays.copyOfRange(items,2,items.length), "\\");
        return slice;
    }
    public String buildText(String sep){
//        returns the text to export in documents etc

        String ret = "Question"+ sep;
        ret+= questionText;
        int sz = options.length;
        // Options are written only when there are two or more, lettered from A.
        if(sz>1)for(int i=0;i<sz;i++){
            ret+=("Option "+ Character.toString((char)('A'+i)) + sep);
            ret+=(options[i]+sep);
        }
        return ret;
    }
    public String getSubject(){
        String[] items = id.split("\\\\|/");
        if(items.length < 3) return "";
        // For the same id x/sub/rel/q7, the subject is sub.
        String sub = items[1];
        return sub;
    }
    public String randomFeedback(){
        Random random = new Random();
        String front="";
        //correctRemarks,wrongRemarks, unattemptedRemarks
        if(correct){
            front=correctRemarks[random.nextInt(correctRemarks.length)];
        }
        else if(getSelectedOption()==0){
            front=unattemptedRemarks[random.nextInt(unattemptedRemarks.length)];
        }
        else{
            front=wrongRemarks[random.nextInt(wrongRemarks.length)];
        }
        front+=" The answer is option "
                +Character.toString((char)(answerIndex+64))+".";
        return front;
    }
    private String[] correctRemarks={
            "You got this right!",
            "You are absolutely correct!",
            "Yes! That is correct!",
            "You are correct! Smart you!",
            "This is amazing - you got this right!",
            "Splendid! You are not incorrect!"
    };
    private String[] wrongRemarks={
            "You missed it!",
            "Oops! You got it wrong.",
            "Ho hum! You got this wrong.",
            "Oh no! That is wrong.",
            "Sorry to say - you missed this one.",
            "You chose a wrong option.",
            "Oh! What a miss!"
    };
    private String[] unattemptedRemarks={
            "Oh! This question wasn't attempted.",
            "You couldn't crack this one.",
            "You lost some marks for not attempting this.",
            "Unattempted!"
    };
    public int getSelectedOption(){return selectedOption;}

    public void selectOption(int value){
        double scored=0.0;
        // Only an exact match scores; any other value, including 0, scores zero, with no negative
        // marking.
        if(value==answerIndex){
            correct=true;
            scored=maxMarks;
        }
        else{
            correct=false;
        }
        marksScored =scored;
        selectedOption =value;
    }
}
