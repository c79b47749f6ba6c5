/*
 * Turns newline-separated text of alternating question and answer lines into a shuffled deck of
 * pairs, then steps through it with wraparound. Each question stays paired with its answer; only
 * the order of the pairs is randomised.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.List;

import app.util2.ListUtils;
import app.util2.PathUtils;

public class QuestionDeck {
    List<String> questions= new ArrayList<>();
    List<String> answers= new ArrayList<>();
    int index =0;
    int count =0;
    public QuestionDeck(String deck){
        String[] lines = deck.split("\n");
        int lino= lines.length;
        // shuffled indices of the question lines; each answer is on the following line
        List<Integer> randomIndices = PathUtils.jumbleXs(ListUtils.toList(PathUtils.rangeWithStep(0, lino - 2, 2)), 0);
        // A trailing line without a partner is dropped, so 5 lines give 2 pairs.
        count =lino/2;
        for(int i=0;i<count;i++){
            int row = randomIndices.get(i);
            questions.add(lines[row]);
            answers.add(lines[row+1]);
        }
    }

    public void clear(){
        questions= null;
        answers= null;
    }
    public String[] current(){
        return new String[] {
            questions.get(index),
            answers.get(index)
        };
    }
    public String[] next(){
        index =   (index+1) % count;
        return current();
    }
    public String[] previous(){
        // Stepping back from 0 wraps to the last pair, count - 1.
        int tempindex = (index>0)?index:count;
        index =   (tempindex-1);
        return current();
    }

}
