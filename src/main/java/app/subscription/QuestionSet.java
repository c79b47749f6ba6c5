/*
 * Builds and holds the questions of one exam paper and the user's progress through them. For
 * objective papers, queset elements are filtered by the selected topics. They are then taken in
 * order, shuffled one by one, or drawn as whole shuffled groups, up to the paper's question count
 * unless showAll is set. Other papers are walked recursively from their qnodes elements. A set can
 * also be rebuilt from the map that toMap writes. Counters such as the answered and correct counts
 * are filled only by recalculate, so it must run before the getters or SubjectSummary read them.
 */
package app.subscription;

import android.util.Pair;

import app.util2.ListUtils;
import app.util2.PathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuestionSet {
    public  String subject;
    public  String season;
    public  String id;

    /**
     * Set when loading yields no questions; the list is then empty but not null.
     */
    public  boolean empty=false;

    private int notDoneCount;
    private int viewedCount  = 0;
    private int answeredCount   = 0;
    private int correctCount = 0;
    private double totalMark   = 0;
    private double availableMark   = 0;
    private int timeSpent  = 0;

    private boolean flagged     = false;
    private int currentIndex    = 0;
    private boolean objective   = true;

    /**
     * Package-private; getQuestions returns this same list.
     */
    List<Question> questions;

    public QuestionSet(ExamPaper subject,
                       boolean randomize,
                       boolean shuffled,
                       boolean showAll) {
        // The four-argument form keeps comments, because it passes false for ignoreComments.
        initialize(subject, randomize, shuffled, showAll, false);
    }

    public QuestionSet(ExamPaper subject,
                       boolean randomize,
                       boolean shuffled,
                       boolean showAll,
                       boolean ignoreComments) {
        this.initialize(subject, randomize, shuffled, showAll, ignoreComments);
    }

    public QuestionSet(Map<String, Object> map) {
        this.subject = map.get("name").toString();
        this.id      = map.get("id").toString();
        // The map shape matches toMap.
        this.season  = (String)map.get("season");
        this.currentIndex = ListUtils.toInt(map.get("curque"));
        // isobj must be a Boolean because the cast unboxes it. Each question map is rebuilt with
        // the set's objective flag.
        this.objective    = (boolean)map.get("isobj");
        List<Map<String,Object>> formattedQuestions = (List<Map<String,Object>>)map.get("ques");
        List<Question> qlist = new ArrayList<>();
        for(Map<String,Object> qu: formattedQuestions) {
            qlist.add(new Question(qu, this.objective));
        }
        this.questions = qlist;
    }

    private void loadFromNodes(ExamPaper  params, boolean showAll, boolean ignoreComments) {
        // totalsubque caps how many questions are kept unless showAll is set.
        Element paper = params.loadAll();
        List<String> topics = params.getSelectedTopics();
        String sid = params.name;

        // Total questions to be loaded
        int totalSubQuestions = ListUtils.toInt(PathUtils.getChildText(paper, "totalsubque"));

        // Add all nodes to question set
        Element el1;
        // Only the direct element children of each qnodes element start a walk, each with an empty
        // path and the paper name as group.
        NodeList elements = paper.getElementsByTagName("qnodes");

        for(int i=0; i<elements.getLength();i++) {
            Node node = elements.item(i);
            if (node.getNodeType()!=Node.ELEMENT_NODE)
                continue;

            el1 = (Element)node;
            NodeList list = el1.getChildNodes();
            for(int j=0; j < list.getLength(); j++) {
                Node node2 = list.item(j);
                if (node2.getNodeType()!=Node.ELEMENT_NODE)
                    continue;

                addNodeToProperty((Element) node2,topics,"", sid,
                        totalSubQuestions, showAll,ignoreComments);
            }
        }

        if (this.questions.size() == 0)
            this.empty = true;
    }

    // Add question nodes of the wanted topics to the question set
    private void addNodeToProperty(Element item,
                                   List<String> topics,
                                   String path, String group,
                                   int totalLimit,
                                   boolean showAll,
                                   boolean ignoreComments) {

        // The path grows with each element's ntxt attribute, separated by "/": an element with
        // ntxt "Part A" that holds a queset with ntxt "Q1" gives the path "Part A/Q1".
        path += path.length()>0 ? "/" : "";
        path += PathUtils.getAttribute(item,"ntxt");

        if (item.getTagName().equals("queset")) {
            // A null or empty topic list accepts every queset; otherwise the queset's top child
            // text must be in the list.
            if ((topics==null) || (topics.size()==0) || (topics.contains(PathUtils.getChildText(item, "top")))) {
                Question que = new Question(item, this.objective, false, group, path, ignoreComments);
                // The limit counts the questions already kept across the whole walk, so once it is
                // reached, later matches in document order are dropped.
                if (showAll || questions.size() < totalLimit) {
                    questions.add(que);
                }
            }
            // A queset is a leaf; its children are not searched for more questions.
            return;
        }

        NodeList list  = item.getChildNodes();
        for(int j=0; j < list.getLength(); j++) {
            Node node = list.item(j);
            if (node.getNodeType()!=Node.ELEMENT_NODE)
                continue;

            addNodeToProperty((Element) node,topics,path,group, totalLimit,showAll,ignoreComments);
        }
    }

    public void recalculate() {
        // Every counter is reset first, so repeated calls do not accumulate.
        this.viewedCount  = 0;
        this.timeSpent  = 0;
        this.correctCount = 0;
        this.answeredCount   = 0;
        this.notDoneCount = 0;
        double totalScore = 0;
        double totalMarks = 0;


        for (Question q: this.questions) {
            this.answeredCount   += q.isAnswered() ? 1 : 0;
            this.notDoneCount   += q.isAnswered() ? 0 : 1;
            double score        = q.getScore();
            totalScore          += score;
            totalMarks          += q.mark;

            // Any positive score counts as correct, so partial credit counts: scores 1, 0.5 and 0
            // give a correctCount of 2.
            if (score > 0) {
                this.correctCount += 1;
            }
            this.timeSpent  += q.getTimeSpent();
            this.viewedCount  += q.getViewCount() > 0 ? 1 : 0;
        }

        // Total scores
        this.totalMark = totalScore;

        // Total available marks
        this.availableMark = totalMarks;
    }

    public Question getCurrent() {
        // Assumes a non-empty set and an index within range.
        Question que =  this.questions.get(this.currentIndex);
        return que;
    }

    public int getCurrentIndex() { return this.currentIndex; }
    public void setCurrentIndex(int value) {
        // Values past the last question are ignored, and the index is left unchanged.
        if (value > (size() - 1)) return;
        this.currentIndex = value;
    }

    public Question  findQuestion(String id) {
        for (Question que : questions) {
            // Ids match case-insensitively; the first match is returned, or null if none match.
            if (id.equalsIgnoreCase(que.id)) return que;
        }
        return null;
    }


    public void initialize(ExamPaper samp, boolean randomize, boolean shuffled, boolean showAll, boolean ignoreComment) {
        Element subject = samp.loadAll();
        this.subject     = PathUtils.getChildText(subject, "subject");
        this.season      = PathUtils.getChildText(subject, "season");
        this.objective   = samp.isObjective();
        this.questions   = new ArrayList<>();
        this.id          = PathUtils.join(new String[]{this.subject, this.season});

        // Non-objective papers skip the topic filter and the random modes below and use the
        // recursive qnodes walk.
        if (objective==false) {
            loadFromNodes(samp, showAll,ignoreComment);
            return;
        }

        // totalgrp must be numeric or Integer.valueOf throws; only the grouped random mode uses
        // it.
        int totalGroups = Integer.valueOf(PathUtils.getChildText(subject,"totalgrp"));
        String[] ttindex = ListUtils.toStringArray(samp.getSelectedTopics());

        // No selected topics means no filtering, and topic text is read only when filtering.
        boolean useTopic = (ttindex == null)||(ttindex.length == 0) ? false : true;

        // Add all questions to question set
        Element elset;
        NodeList nodeList = subject.getElementsByTagName("queset");
        List<Element> nlist = new ArrayList<>();

        // Filter by selected topics
        for(int i=0; i<nodeList.getLength(); i++) {
            elset = (Element)nodeList.item(i);
            String topic = useTopic==true ? PathUtils.getChildText(elset,"top") : "";
            if ((useTopic==false) || PathUtils.contains(ttindex,topic)) {
                nlist.add(elset);
            }
        }
        // If show all is checked, show and ignore total limit
        int end = showAll ? nlist.size() : Math.min(samp.getQuestionCount(),nlist.size()) ;
        // end is the number of questions to take. With showAll it is every filtered queset;
        // otherwise it is the paper's question count capped at the filtered size, so a count of 20
        // with 12 matches gives 12. Zero marks the set empty.
        if (end==0) {
            this.empty = true;
            return;
        }

        String sid = samp.name;
        // Either flag selects a random mode, but which mode runs depends only on the paper's own
        // random flag.
        if (randomize || samp.isRandom()) {

            // Question are not grouped into clusters, therefore
            // just pick questions randomly
            if (samp.isRandom()==true) {
                // The filtered queset indices are shuffled and the first end of them are taken,
                // each question built with the shuffled flag.
                int[] grp = PathUtils.range(0,nlist.size()-1,1);
                List<Integer> idx  = ListUtils.shuffle(grp);
                Integer[] sgrp = PathUtils.toIntegerArray(idx,0);
                int count = 0;
                for(Integer gindex: sgrp) {
                    Element el = (Element)nlist.get(gindex);
                    questions.add(new Question(el, this.objective,shuffled,sid,"",ignoreComment));
                    count += 1;
                    if (count==end) return;
                }
                return;
            }

            // If questions are grouped into sub topics like 1,1; 2,5;2,7 etc
            // pick one sub topic randomly; then pick all questions belonging to
            // that chosen sub topic

            // Choose sub topics randomly
            int[] grp = PathUtils.groupRange(totalGroups);
            List<Integer> idx  = ListUtils.shuffle(grp);
            Integer[] sgrp = PathUtils.toIntegerArray(idx,0);
            String sgi;
            List<Element> items;

            int count = 0;
            for (Integer gi : sgrp) {
                sgi     = String.valueOf(gi.intValue());
                // Each shuffled group number is matched against the GROUP_ATTR attribute of the
                // filtered quesets, and the matches are added in document order. A group with no
                // matches adds nothing. The inner and outer checks together stop both loops once
                // end questions are in.
                items =  PathUtils.filterByAttribute(nlist,app.quiz.Question.GROUP_ATTR,sgi);
                for(Element el: items) {
                    questions.add(new Question(el, this.objective, shuffled,sid, "",ignoreComment));
                    count += 1;
                    if (count==end) break;
                }

                // All questions reached, job over
                if (count==end) break;
            }
            return;
        }

        // pick in series from top
        for(Node nd: nlist) {
            questions.add(new Question((Element) nd, this.objective, shuffled,sid,"",ignoreComment));
            // end is above zero here, so the pre-decrement stops after exactly end questions: with
            // end 3, three are added.
            if (--end == 0) break;
        }
    }

    /* Is first question of the set? */
    public boolean isFirst() {
        return currentIndex == 0;
    }
    /* Is last question of the set ? */
    public boolean isLast() {
        // Also true for an empty set, where size minus one is -1.
        return currentIndex >= (questions.size()-1);
    }

    public int size() {
        return questions.size();
    }


    public List<Question> getQuestions() {
        return questions;
    }

    /**
     * Consolidate question details into topic statistics
     * @return topic statistics sorted by score, highest first
     */
    public Map<String, Double[]> getTopicStats() {
        // Insertion order keeps topics in first-seen order until the sort below. Questions with an
        // empty topic are skipped.
        Map<String, Double[]> m = new LinkedHashMap<>();
        String topic;
        for(Question que: this.questions) {
            topic = que.topic;
            if (topic.length()==0) continue;
            if (m.containsKey(topic)) {
                Double[] trec = m.get(topic);
                // The array is updated in place, and putting the same key again does not move it.
                trec[0] += que.getScore();
                trec[1] += que.mark;
                trec[2] += 1;
                m.put(topic,trec);
            } else {

                // topic stats = ( Total Score(Marks Obtained), Out of (Total Marks), Total Questions)
                Double[] trec = new Double[]{que.getScore(), que.mark, 1.0};
                m.put(topic,trec);
            }
        }

        // Sort by score descending, then by total marks
        List<Pair<String,Double[]>> items  = ListUtils.toPairs(m);
        Collections.sort(items,new Comparator<Pair<String, Double[]>>(){
            @Override
            public int compare(Pair<String, Double[]> p1, Pair<String,Double[]> p2) {
                // Higher score comes first; on equal scores, lower total marks come first. Score
                // and marks pairs (3,5), (5,10) and (3,4) sort as (5,10), (3,4), (3,5).
                if (!p1.second[0].equals(p2.second[0])) {
                    return p1.second[0].compareTo(p2.second[0]) * -1;
                }
                else {
                    return (p1.second[1].compareTo(p2.second[1]));
                }
            }
        });

        // back to stats
        Map<String, Double[]> retmap = new LinkedHashMap<>();
        for(Pair<String,Double[]> item : items) {
            retmap.put(item.first,  item.second);
        }
        return retmap;
    }

    /**
     * includeAttribute is passed on to each question's toMap; the keys written here are the ones
     * the map constructor reads back.
     */
    public Map<String, Object> toMap(boolean includeAttribute) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Map<String,Object>> qlist = new ArrayList<>();
        for (Question q: this.questions)
            qlist.add(q.toMap(includeAttribute));

        m.put("ques",qlist);
        m.put("isobj",this.objective);
        m.put("name",this.subject);
        m.put("id",this.id);
        m.put("curque", this.currentIndex);
        m.put("season", this.season);
        return m;
    }

    public int getAnsweredCount() {
        return this.answeredCount;
    }
    public int getCorrectCount() { return this.correctCount; }

    public double getAvailableMark() { return availableMark; }


    public double getTotalMark() {
        return totalMark;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public int getViewedCount() {
        return viewedCount;
    }

}
