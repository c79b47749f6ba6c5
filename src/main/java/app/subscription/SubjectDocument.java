/*
 * Parses an XML catalog of exam papers into ExamPaper objects and their quiz ids, and builds quiz
 * sessions from chosen question ids. For each paper id, createQuiz takes a list of question ids
 * and loads each topic's XML once through getElement. It puts the matching queset elements back
 * into the order of that list, renumbers their groups with assignGroups and appends them under a
 * new xml root. The roots are wrapped in a QuizSession and then in an ExamSession, which carries
 * the listener and the content name of the stored GameSession.
 */
package app.subscription;

import app.quiz.ContentConfig.ExamMode;
import app.quiz.ExamSession;
import app.quiz.QuizSession;
import app.util2.AppConfig;
import app.util2.PathUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubjectDocument {
    public     String tabName;
    public     String fullName="";
    public     String[] subjectIds;
    public     ExamPaper[] subjects;
    public     String source;
    public     int subjectCount;
    public     GameSession mode;
    String folderName;
    private boolean objective;

    public SubjectDocument(String xml, String path, GameSession mode,  boolean objective, String source) {
        this.mode      = mode;
        this.objective = objective;
        this.source    = source;

        Document doc   = PathUtils.parseXml(xml);
        String scount = PathUtils.getTagText(doc, "subjectcount");
        String tname   = PathUtils.getTagText(doc, "tabname");

        this.subjectCount = Integer.valueOf(scount);
        this.tabName   = tname;
        this.folderName = PathUtils.getTagText(doc, "foldername");
        // fullName joins the given path with the catalog's foldername.
        this.fullName   = PathUtils.join(new String[]{path, folderName});

        NodeList nodes = doc.getDocumentElement().getElementsByTagName("subject");
        // The declared subjectcount is capped at the number of subject elements found, and both
        // arrays are sized by that value.
        this.subjectCount = Math.min(this.subjectCount, nodes.getLength());
        this.subjects = new ExamPaper[this.subjectCount];
        this.subjectIds = new String[this.subjectCount];


        for(int i=0; i<nodes.getLength();i++) {
            Element el = (Element)nodes.item(i);
            this.subjects[i] = new ExamPaper(el, this);
            // Every paper in a folder named "obj" is marked objective.
            if (folderName.equals("obj")) {
                this.subjects[i].objective = true;
            }
            this.subjectIds[i] = this.subjects[i].quizId;
        }
    }

    private int assignGroups(Element[] list) {
        // Elements are expected in group order; renumber the groups
        // sequentially, starting a new group whenever the group or topic changes
        int i = 0;
        String previd    = "";
        int prevGroup = 0;
        int group = 1;

        for (Element item: list) {
            int grp        = Integer.valueOf(PathUtils.getAttribute(item,"grp").trim());
            // Question ids are backslash-separated and segment 1 serves as the topic key, so each
            // id needs at least two segments.
            String qid     = PathUtils.getAttribute(item,"id").split(Pattern.quote("\\"))[1];
            // A new group starts whenever the topic or the original grp differs from the previous
            // element. grp values 4, 4, 9 within one topic become 1, 1, 2, and a topic change
            // between two grp 4 elements also starts a new group. The return value is the number
            // of groups used.
            if ((i!=0)&&((qid.equals(previd)==false)||(grp!=prevGroup))) {
                group++;
            }
            item.setAttribute("grp",String.valueOf(group));
            i++;
            previd= qid;
            prevGroup = grp;
        }
        return group;
    }

    public Element getElement(String subId, String topic) {
        // subId must be known; an unknown id gives index -1 and the array access throws.
        Element inst = subjects[PathUtils.indexOf(subjectIds, subId)].loadXml(topic);
        return inst;
    }


    public ExamPaper getSubject(String subId) {
        int idx = indexOfSubject(subId);
        if (idx < 0) return null;
        return subjects[idx];
    }

    public boolean hasSubject(String name) {
        return indexOfSubject(name) >= 0;
    }

    public String[] mapToNames(String[] subIds) {
        List<String> list = new ArrayList<>();
        for(String id: subIds) {
         // Each id must be known, as in getElement; names come back in input order.
         list.add(this.subjects[indexOfSubject(id)].name);
        }
        return list.toArray(new String[list.size()]);
    }

    public boolean isObjective() {
        return this.objective;
    }

    public ExamSession createQuiz(
            Map<String, List<String>> map,
            String comment, int usage, ExamSession.SessionListener listener,
            ExamMode mode
    )
    {

        // Arrays are filled in the map's key iteration order, which mapToNames also follows, so
        // roots, counts and names line up by position.
        Element[] roots = new Element[map.size()];
        Integer[] counts = new Integer[map.size()];
        List<String[]> exts = new ArrayList<>();

        // Elements to be returned for each entry in map
        Element[] retList;

        int index = 0;
        for(String id: map.keySet()) {
            // Groups the ids by topic so each topic's XML is loaded only once per paper.
            Map<String,List<String>> topicCache = new LinkedHashMap<>();

            // List of topic and question ids
            List<String> qids = map.get(id);

            // Number of questions in the root
            counts[index] = qids.size();

            // No extension segments currently
            exts.add(null);

            Element root = PathUtils.createElement("xml","");
            PathUtils.addChild(root,"subject", id);
            PathUtils.addChild(root,"season","rndc");
            PathUtils.addChild(root,"totalque",String.valueOf(qids.size())); // Total questions

            // Group qids list by topic so that we dont have to search
            // subject too many times
            for(String uid : qids) {
                String topic = uid.split(Pattern.quote("\\"))[1];
                if (topicCache.containsKey(topic)==false) {
                    topicCache.put(topic,new ArrayList<>());
                }
                List<String> tuid = topicCache.get(topic);
                tuid.add(uid);
            }

            retList = new Element[qids.size()];
            String topic;
            for(String key : topicCache.keySet()) {
                topic = key;

                List<String> topicUids = topicCache.get(key);
                Element subj  = getElement(id,topic);
                NodeList nodes = subj.getElementsByTagName("queset");
                List<Element> items = PathUtils.selectByAttribute(nodes,"id",topicUids);
                for(Element item: items) {

                    // Each element is placed at its id's position in qids, so the appended order
                    // follows the caller's list and not the document order.
                    retList[qids.indexOf(PathUtils.getAttribute(item,"id").trim())] = item;
                }
            }

            // Group numbers are rewritten on the selected elements, and the returned count is
            // stored as totalgrp.
            int ngrp = assignGroups(retList);
            PathUtils.addChild(root, "totalgrp", String.valueOf(ngrp));
            PathUtils.appendChildren(root, retList);
            roots[index++] = root;
        }

        String[] names = mapToNames(map.keySet().toArray(new String[map.keySet().size()]));

        // Answers and hints are shown in every mode except Study.
        boolean showAnswer = !mode.equals(ExamMode.Study);
        boolean showHints  = showAnswer;
        QuizSession session = new QuizSession(
                roots, counts, names, showAnswer, showHints, mode, exts, null               );

        session.premium = AppConfig.isActivatedFlag();
        session.usage = 5;

        // mode here is the ExamMode parameter, while this.mode is the GameSession field that
        // supplies the content name.
        ExamSession sess = new ExamSession(
                comment,
                usage,
                session,null,
                mode, this.mode.contentName);

        sess.listener = listener;
        return sess;
    }

    public int indexOfSubject(String id) {
        // The requested id is trimmed and case is ignored on both sides; stored ids are not
        // trimmed.
        id = id.toLowerCase().trim();
        for (int i=0; i<this.subjectIds.length;i++) {
            if (subjectIds[i].toLowerCase().equals(id)) return i;
        }
        return -1;
    }
}
