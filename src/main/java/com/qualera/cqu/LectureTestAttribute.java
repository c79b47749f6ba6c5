package com.qualera.cqu;

import java.util.Map;

/**
 * The "test" part of a lecture entry: which subject and season its questions come from, how many,
 * the exam mode and time (seconds), the marks, shuffling and whether the tutor chat is on.
 */
public class LectureTestAttribute {
    public String Subject = "";
    public String Season = "";
    public String QuestionNumber = "";
    public String Mode = "";
    public int Duration;
    public int PassMark;
    public int ObtainableMark;
    public boolean IsObjective = true;
    public boolean ShuffleQuestion;
    public boolean ShuffleOption;
    public boolean EnableChatBot;
    public boolean Retake;

    public LectureTestAttribute() {
    }

    /**
     * A null map keeps the defaults, which leaves IsObjective true.
     */
    public LectureTestAttribute(Map<String, Object> map) {
        if (map == null) return;
        Subject = LectureFileAttribute.text(map, "Subject");
        Season = LectureFileAttribute.text(map, "Season");
        QuestionNumber = LectureFileAttribute.text(map, "QuestionNumber");
        Mode = LectureFileAttribute.text(map, "Mode");
        // Numbers pass through LectureFileAttribute.number. Text that is not numeric becomes 0,
        // and fractions are cut, so "90.7" becomes 90.
        Duration = (int) LectureFileAttribute.number(map, "Duration");
        PassMark = (int) LectureFileAttribute.number(map, "PassMark");
        ObtainableMark = (int) LectureFileAttribute.number(map, "ObtainableMark");
        // Objective unless the text is "false" in any case; a missing key counts as objective. The
        // flags below are the reverse and hold only for "true".
        IsObjective = !"false".equalsIgnoreCase(LectureFileAttribute.text(map, "IsObjective"));
        ShuffleQuestion = "true".equalsIgnoreCase(LectureFileAttribute.text(map, "ShuffleQuestion"));
        ShuffleOption = "true".equalsIgnoreCase(LectureFileAttribute.text(map, "ShuffleOption"));
        EnableChatBot = "true".equalsIgnoreCase(LectureFileAttribute.text(map, "EnableChatBot"));
        Retake = "true".equalsIgnoreCase(LectureFileAttribute.text(map, "Retake"));
    }

    /** The exam session's modes: Study, Practice, Pass (or Mock). */
    public boolean IsStudyMode() { return Mode.equalsIgnoreCase("STUDY"); }
    public boolean IsPracticeMode() { return Mode.equalsIgnoreCase("PRACTICE"); }
    public boolean IsPassMode() { return Mode.equalsIgnoreCase("PASS"); }
}
