package algebra;

import java.util.ArrayList;
import java.util.List;

/**
 * A solver request read from a topic name of topics.xml: the topic's class is the solver
 * category, the subtopic's class the type within it, and its examples the extras.
 */
public class AnswerPanel {
    public String category = SolverDispatcher.Category.NONE.toString();
    public String type = "";
    public List<String> extras = new ArrayList<String>();

    /**
     * A name with no matching subtopic gives a panel with the NONE category, an empty type and no
     * extras.
     */
    public static AnswerPanel parse(String topicName) {
        AnswerPanel panel = new AnswerPanel();
        SubTopic subTopic = SubTopic.findByName(topicName);
        if (subTopic != null) {
            panel.category = subTopic.topicClass;
            panel.type = subTopic.subtopicClass;
            panel.extras.addAll(subTopic.examples);
        }
        return panel;
    }
}
