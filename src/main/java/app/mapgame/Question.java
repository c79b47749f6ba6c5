/*
 * Runs one quiz question at a time for a chosen mode of an ItemGroup. The category decides the
 * kind of question: the plural item name asks for items by name, Facts asks by fact text, a Group
 * of label asks by group, and anything else asks by that attribute's value. initQuestions builds a
 * map from each prompt key to the items that answer it, plus an ordered key list. nextQuestion
 * takes the key at position, fills the HTML template and sets the expected names. Guesses are
 * collected upper-cased through addGuess and removeGuess and judged by isComplete and isCorrect.
 */
package app.mapgame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ListUtils;
import app.util2.PathUtils;

// A Question is answerable either by a single-option or
// a multi-option selection

public class Question {
    // A question consists of the question text, the expected answers as a list of strings
    public String questionText = "";
    public String imageName = "";
    private Map<String, List<QuizItem>> itemsByAttribute = new HashMap<>();
    private List<String> keys = new ArrayList<>();
    public List<String> expected = new ArrayList<>();
    public List<String> selected = new ArrayList<>();
    boolean fileMode = false;
    int position = 0;
    String template = "";
    String mapName;
    private String attribute;
    boolean isItemsQuestion;
    boolean isFactsQuestion;
    boolean isGroupQuestion;
    private ItemGroup group;
    
    /**
     * mapName is the prefix joined with a key to form imageName in file mode.
     */
    public Question(ItemGroup group, String category, String mapName) {
        this.mapName = mapName;
        this.attribute = category;
        this.isItemsQuestion = this.attribute.equalsIgnoreCase(group.itemPluralName.toLowerCase());
        this.isFactsQuestion = this.attribute.equalsIgnoreCase("facts");
        this.isGroupQuestion = this.attribute.toLowerCase().contains("group of");
        this.group = group;
        
        // File mode applies only to attribute questions whose lower-cased category names an
        // attribute typed FILE, ignoring case. In that mode the prompt value is blanked and an
        // image name is derived from the key.
        if (this.isStandardQuestion() && group.attributes.containsKey(category.toLowerCase())) {
            if (group.attributes.get(category.toLowerCase()).equalsIgnoreCase(ItemGroup.AttributeType.FILE.toString())) {
                this.fileMode = true;
            }
        }
        // The order matters: keys must exist before nextQuestion reads the first one, so the
        // question is ready when the constructor returns.
        this.initQuestions();
        this.nextQuestion();
    }
    
    private void initQuestions() {
        String questionTemplate;
        this.itemsByAttribute = new HashMap<>();
        this.keys = new ArrayList<>();
    
        if (this.isItemsQuestion) {
            for (QuizItem item : group.items){
                List<QuizItem> val = new ArrayList<>();
                val.add(item);
                this.itemsByAttribute.put(item.name, val);
                this.keys.add(item.name);
            }
            questionTemplate =  "<b>Question</b><br>Click on [name]";
        }
        else if (isStandardQuestion()) {
            for (QuizItem item : group.items){
                List<QuizItem> val = new ArrayList<>();
                val.add(item);
                String  attributeValue= item.getAttributeValue(attribute);;
                // Keys are attribute values. If two items share a value, the later put wins in the
                // map while the key list holds the value twice, so both turns expect the later
                // item.
                this.itemsByAttribute.put(attributeValue, val);
                this.keys.add(attributeValue);
            }
            questionTemplate =  "<b>Question</b><br>Click the [item_name] whose [attribute_name] is [attribute_value]";
        } else if (isFactsQuestion) {
            for (QuizItem item : group.items){
                List<QuizItem> val = new ArrayList<>();
                val.add(item);
                // Every fact of an item becomes its own key, mapping to that item.
                for (String fact : item.facts){
                    this.itemsByAttribute.put(fact, val);
                    this.keys.add(fact);
                }
                
            }
    
            questionTemplate =  "<b>Question</b><br>Click the [item_name] which [attribute_value]";
       
        } else {
            // Group of..
            this.itemsByAttribute = group.getItemsByAttribute();
            // Each group name is a key whose answer is all the items listed under it, so one
            // question may expect several picks.
            this.keys = ListUtils.toList(itemsByAttribute.keySet());
            questionTemplate = "<b>Question</b><br>Click [count] [item_plural_name] [attribute_value]";
        }
    
        this.template = questionTemplate;
        // The same PathUtils.rotate call runs again in nextQuestion each time the cycle wraps.
        this.keys = PathUtils.rotate(keys, 0);
    }
    
    private static String italicize(String piece) {
        return String.format("<i>%s</i>", piece.toUpperCase());
    }
    
    public void addGuess(String selectedText) {
        // A guess is stored only while fewer names are selected than expected and only if it is
        // not already chosen. The selection therefore never outgrows expected and holds no
        // repeats.
        if ((this.selected.size() != this.expected.size()) && !this.isGuessed(selectedText)) {
            this.selected.add(selectedText.toUpperCase());
        }
    }
    
    public boolean isGuessed(String selectedText) {
        return this.selected.contains(selectedText.toUpperCase());
    }
    
    public boolean isStandardQuestion() {
        return !this.isItemsQuestion && !this.isGroupQuestion && !this.isFactsQuestion;
    }
    
    public boolean isFileMode() {
        return this.fileMode;
    }
    
    public boolean isCorrect() {
        // Incomplete answers are incorrect; not all expected answers selected.
        if (this.isComplete()) {
            // Check if all selected answers are expected
            for (String s : this.selected) {
                // With no repeats and equal sizes, this check means each pick is an expected name.
                if (!this.expected.contains(s)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    public boolean isComplete() {
        return this.selected.size() == this.expected.size();
    }
    
    public void nextQuestion() {
        // keys must be non-empty. position is a valid index here because it wraps to 0 after the
        // last key.
        String key = this.keys.get(this.position);
        List<QuizItem> quizItems = this.itemsByAttribute.get(key);
        // Expected names are upper-cased to match how guesses are stored.
        this.expected = new ArrayList<>();
    
        for (QuizItem item : quizItems) {
            this.expected.add(item.name.toUpperCase());
        }
        this.selected.clear();
        
    
        // Each placeholder is replaced wherever it appears, and the template decides which ones
        // occur. For a group question that expects one item, the singular item name is used, so a
        // count of 1 reads with a singular noun.
        this.questionText = this.template
            .replace("[name]", italicize(quizItems.get(0).name))
            .replace("[item_name]", italicize(group.itemName))
            .replace("[item_plural_name]", italicize(
                this.isGroupQuestion && this.expected.size() == 1 ? group.itemName : group.itemPluralName))
            .replace("[count]", italicize(this.expected.size() + ""))
            .replace("[attribute_name]", italicize(this.attribute));
        
        // In file mode the image name comes from the key: it is lower-cased and its spaces and
        // hyphens become underscores, so Red Sea-North becomes red_sea_north, joined under
        // mapName.
        if (this.isFileMode()) {
            this.questionText = this.questionText.replace("[attribute_value]", " ");
            this.imageName = PathUtils
                .join(mapName, key.toLowerCase().replace(" ", "_").replace("-", "_"));
        }
        else {
            // Attribute values are shown upper-cased, while fact and group text keep their case.
            this.questionText = this.questionText.replace("[attribute_value]", !this.isFactsQuestion && !this.isGroupQuestion ? key.toUpperCase() : key);
        }
        
        // Position advances after use; with three keys it serves 0, 1 and 2, then wraps to 0.
        if (++this.position >= this.keys.size()) {
            this.position = 0;
            this.keys = PathUtils.rotate(this.keys, 0);
        }
    }
    
    public int getOptionCount() {
        // Counts distinct keys in the map, which can be fewer than the key list when values
        // repeat.
        return itemsByAttribute.size();
    }
    
    /**
     * The argument is upper-cased here too, and only its first stored occurrence is removed.
     */
    public void removeGuess(String toUpperCase) {
        String currValue = toUpperCase.toUpperCase();
        if (this.selected.contains(currValue)) {
            this.selected.remove(currValue);
        }
    }
    
    /**
     * Rebuilds the keys from the group and serves the first question again; nextQuestion clears
     * the selection.
     */
    public void reset() {
        this.position = 0;
        this.initQuestions();
        this.nextQuestion();
        
    }
    
    
    
}
