/*
 * Models one question loaded from an XML element or from a stored map, together with the learner's
 * answer, view count, answer count and time spent. Objective questions keep options and an answer
 * given as a 1-based option number in text. With a single option the learner types the answer,
 * which is matched against that option. Subjective questions keep a grading mode taken from the
 * policy tag. getScore branches on these kinds, and isScored, getFeedback and toMap build on it.
 * Other helpers render HTML, text or prompts, trim options and strip markup, and a shared Random
 * serves feedback and option trimming.
 */
package app.subscription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.util2.AssetUtils;
import app.util2.BitmapUtils;
import app.util2.ListUtils;
import app.util2.MathSpeechConverter;
import app.util2.PathUtils;
import app.util2.RegexReplacer;

public class Question
{
	/**
	 * getFeedback picks from these pools at random, according to whether the question was scored,
	 * left unanswered or answered wrongly.
	 */
	private static String[] correctMessages = {"You got this right!", "You are absolutely correct!",
			"Yes! That is correct!", "Great! That is correct!", "You are correct! Smart you!",
			"This is amazing - you got this right!", "Splendid! You are not incorrect!"};
	private static String[] wrongMessages = {"You missed it!", "You got this wrong.", "What an incorrect option!.",
			"You missed this one.", "You chose a wrong option.", "What a miss!", "You couldn't spot the answer."};
	private static String[] unattemptedMessages = {"This question was not attempted.", "You could not crack this one.",
			"Unattempted! Trying do you no harm."};

	/**
	 * Created on first use by getRandom and shared by every instance.
	 */
	private static Random sharedRandom = null;
	public String id = "";
	public String notes = "";
	public String fileNumber = "";
	private String userAnswer = "";
	private int viewCount = 0;
	/**
	 * Counts setUserAnswer calls, not seconds.
	 */
	private int attemptTime = 0;
	/**
	 * Advanced one unit per ExamSession.tick while this question is current.
	 */
	private int timeSpent = 0;
	private String comment = "";
	public String questionText = "";
	public String topic = "";
	public String[] options = {};
	public int optionCount = 0;
	/**
	 * The option number as text for multiple choice, the option text itself for a single option,
	 * and the expected answer for subjective final mode.
	 */
	public String answer = "";
	public String solution = "";
	public String extraText = "";
	public int groupId = 0;
	public double mark = 1;
	public String gradingPolicy = "";
	/**
	 * 0 for no grading, 1 for exact final answer, 2 for matching against the solution.
	 */
	public int answerMode = 0;
	private boolean isObjective = false;
	public int number = 0;

	/**
	 * Fills only the keys toMap writes. mark, groupId, gradingPolicy and notes are not among them,
	 * so mark stays 1 and the other three keep their empty or zero defaults.
	 */
	public Question(Map<String, Object> map, boolean isobjective)
	{
		isObjective = isobjective;
		questionText = map.get("que").toString();
		options = ListUtils.toStringArray((List<String>) map.get("opt"));
		solution = map.get("sol").toString();
		topic = map.get("top").toString();
		answer = map.get("ans").toString();
		id = map.get("id").toString();
		isobjective = (Boolean) map.get("isobj");
		number = ListUtils.toInt(map.get("no"));
		userAnswer = map.get("uans").toString();
		viewCount = ListUtils.toInt(map.get("view"));
		attemptTime = ListUtils.toInt(map.get("attime"));
		timeSpent = ListUtils.toInt(map.get("time"));
		comment = map.get("comment").toString();
		answerMode = ListUtils.toInt(map.get("ansmode"));
		fileNumber = map.get("fno").toString();
		optionCount = options.length;
	}

	/**
	 * Objective questions read an option count, a group and the options; subjective ones read a
	 * grading policy and notes instead. Question text, solution and options pass through
	 * resolveImages.
	 */
	public Question(Element element, boolean isobjective, boolean shuffleOptions, String assetFolder, String fileno, boolean resourcesAsDataUri)
	{
		isObjective = isobjective;
		this.id = PathUtils.getTagText(element, "id").trim();
		this.questionText = resolveImages(PathUtils.getTagValue(element, "que"), assetFolder, resourcesAsDataUri);
		this.answer = PathUtils.getTagValue(element, "ans");
		this.solution = resolveImages(PathUtils.getTagValue(element, "sol").trim(), assetFolder, resourcesAsDataUri);
		this.mark = Double.valueOf(PathUtils.getTagValue(element, "mrk").trim());
		this.topic = PathUtils.getTagValue(element, "top").trim();
		// Subjective questions return before any option is read, so their options stay empty.
		if (!isobjective)
		{
			this.gradingPolicy = PathUtils.getTagValue(element, "gpn");
			// "FINAL" gives mode 1, "CLOSENESS" gives mode 2, and any other policy gives 0, which
			// computeScore never scores.
			if (this.gradingPolicy.equals("FINAL"))
			{
				this.answerMode = 1;
			}
			else if (this.gradingPolicy.equals("CLOSENESS"))
			{
				this.answerMode = 2;
			}
			else
			{
				this.answerMode = 0;
			}
			this.notes = PathUtils.getTagText(element, "ntxt").trim();
			this.fileNumber = fileno;
			this.userAnswer = "";
			return;
		}
		else
		{
			this.optionCount = Integer.valueOf(PathUtils.getTagText(element, "nopt").trim());
			this.groupId = Integer.valueOf(PathUtils.getTagText(element, "grp").trim());
			this.options = new String[this.optionCount];
			// optionOrder starts as 1 to n; after shuffling, slot k shows the original option
			// numbered optionOrder[k].
			Integer[] optionOrder = ListUtils.toIntegerArray(PathUtils.rangeInclusive(1, this.optionCount));
			if (shuffleOptions && this.optionCount > 1)
			{
				optionOrder = PathUtils.randomizeFront(optionOrder, 0);
				// The answer is remapped to the slot that now holds the original answer; for
				// example, with order [3,1,2], answer "1" becomes "2".
				this.answer = "" + (PathUtils.indexOfValue(optionOrder, Integer.valueOf(this.answer)) + 1);
			}
			NodeList optionNodes = element.getElementsByTagName("opt");
			// A single option is the expected typed answer, so its text becomes the answer and is
			// put in front of the solution.
			if (this.optionCount == 1)
			{
				this.options[0] = optionNodes.item(0).getTextContent();
				this.userAnswer = "";
				//prepare an option for this answer
				this.answer = this.options[0];
				this.solution = "Answer: " + this.answer + "<br>" + this.solution;
			}
			else
			{
				for (int o = 0; o < this.optionCount; o++)
				{
					String text = optionNodes.item(o).getTextContent();
					// Original option o+1 goes to the slot where its number sits; with order
					// [3,1,2], option 1 fills slot 1 and option 3 fills slot 0.
					int position = PathUtils.indexOfValue(optionOrder, o + 1);
					this.options[position] = resolveImages(text, assetFolder, resourcesAsDataUri);
				}
			}
		}
	}

	/**
	 * Scores only subjective questions: final mode compares the user's answer with answer, and
	 * closeness mode compares it with solution.
	 */
	private double computeScore()
	{
		if (!isSubjective())
		{
			return 0;
		}
		if (isFinalMode())
		{
			return (matchesAnswer(answer, userAnswer)) ? mark : 0.0d;
		}
		else if (isClosenessMode())
		{
			return (matchesAnswer(solution, userAnswer)) ? mark : 0.0d;
		}
		return 0.0d;
	}

	/**
	 * Lower-cases both strings, turns every run of non-word characters into one space and trims,
	 * so "The Answer!" matches "the   answer".
	 */
	private static boolean matchesAnswer(String correctAnswer, String userAnswer)
	{
		correctAnswer = correctAnswer.toLowerCase();
		userAnswer = userAnswer.toLowerCase().trim();
		correctAnswer = correctAnswer.replaceAll("\\W+", " ").trim();
		userAnswer = userAnswer.replaceAll("\\W+", " ").trim();
		return userAnswer.equals(correctAnswer);
	}

	private static Random getRandom()
	{
		if (sharedRandom == null)
		{
			sharedRandom = new Random();
		}
		return sharedRandom;
	}

	/**
	 * Returns true when a styled div holds markup of its own; plain text has no styled block.
	 */
	private boolean hasStyledBlock(String body)
	{
		// The greedy pattern captures everything from the first styled div up to the last closing
		// div. The content counts as styled when stripping HTML shortens it.
		String pattern = "<div\\s+style\\=\".+\"\\s*>(.+)</div>";
		Pattern pat = Pattern.compile(pattern);
		Matcher mat = pat.matcher(body);
		if (!mat.find())
		{
			return false;
		}
		String found = mat.group(1);
		String unstyled = MathSpeechConverter.stripHtml(found);
		//if original equals the unstyled, then there is no style
		return !(found.trim().length() == unstyled.trim().length());
	}

	/**
	 * Rewrites each src attribute value that is a file name made of word characters, slashes,
	 * backslashes and spaces with an extension. An empty value gives a null group and becomes
	 * empty. Backslashes become slashes before the path is resolved against assetFolder. In blob
	 * mode the image is inlined as a data URI, and a load failure empties the src.
	 */
	public static String resolveImages(String str, final String assetFolder, final boolean resourcesAsBlob)
	{
		RegexReplacer rep = new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)?(?=\")")
		{
			@Override
			public String replacement()
			{
				String imageName = group(1);
				if (imageName == null)
				{
					return "";
				}
				imageName = imageName.replace("\\", "/");
				String path = PathUtils.resolvePath(assetFolder, imageName);
				if (resourcesAsBlob)
				{
					try
					{
						return BitmapUtils.toDataUri(AssetUtils.loadAssetBitmap(path), true);
					}
					catch (Exception ex)
					{
						return "";
					}
				}
				return path;
			}
		};
		return rep.replaceAll(str);
	}


	public int getTimeSpent()
	{
		return timeSpent;
	}

	/**
	 * Without detail, the solution, answer, correctness and score are hidden, and a
	 * multiple-choice answer is written as "0".
	 */
	public Map<String, Object> toMap(boolean detail)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("que", questionText);
		map.put("opt", options);
		map.put("sol", detail ? solution : "");
		map.put("top", topic);
		map.put("ans", detail ? answer : isMultipleChoice() ? "0" : "");
		map.put("id", id);
		map.put("isobj", isObjective);
		map.put("no", number);
		map.put("fno", fileNumber);
		map.put("uans", userAnswer);
		map.put("gotit", detail ? isScored() : false);
		map.put("view", viewCount);
		map.put("attime", attemptTime);
		map.put("time", getTimeSpent());
		map.put("score", detail ? getScore() : 0);
		map.put("comment", comment);
		map.put("ansmode", getAnswerMode());
		return map;
	}

	public void addTimeSpent()
	{
		timeSpent += 1;
	}


	public void incrementViews()
	{
		viewCount += 1;
	}

	public String getUserAnswer()
	{
		return userAnswer;
	}

	/**
	 * Every call counts as another attempt, even when it repeats the same answer.
	 */
	public void setUserAnswer(String value)
	{
		userAnswer = value;
		attemptTime += 1;
	}

	public int getViewCount()
	{
		return viewCount;
	}

	public String getFirstOption()
	{
		return MathSpeechConverter.stripHtml(options[0]);
	}

	public int getAnswerMode()
	{
		return answerMode;
	}

	/**
	 * For multiple choice, "0" or a non-positive value counts as unanswered.
	 */
	public boolean isAnswered()
	{
		if (userAnswer == null || userAnswer.length() == 0) return false;
		if (isMultipleChoice())
		{
			return (ListUtils.toInt(userAnswer) > 0);
		}
		else
		{
			return userAnswer.length() > 0;
		}
	}

	public String getComment()
	{
		return comment;
	}

	public String toHtml()
	{
		String que = "QUESTION <hr/>" + questionText;
		que += "<br>";
		int i = 0;
		for (String o : options)
		{
			que += "<h3>" + (char) ('A' + i) + "</h3>";
			que += o;
			i++;
		}
		if (!isSubjective())
			que += "<br>ANSWER: " + (char) (ListUtils.toInt(answer) + 64) + "<br>";
		que += "<br>EXPLANATION <hr/>" + solution;
		if (topic != null && topic.length() > 0)
			que += "<br>TOPIC: " + topic;
		return que;
	}

	public String toText(String divider)
	{
		String prompt = "Question" + divider;
		prompt += questionText;
		// A single-option question lists no options, since its only option is the answer.
		if (options.length > 1)
		{
			for (int i = 0; i < options.length; i++)
			{
				prompt += "Option " + Character.toString((char) ('A' + i)) + divider;
				prompt += options[i] + divider;
			}
		}
		return prompt;
	}

	public boolean isScored()
	{
		return getScore() > 0;
	}

	/**
	 * Strips markup first and treats the placeholder phrase as no solution.
	 */
	public boolean hasSolution()
	{
		String sol = MathSpeechConverter.stripHtml(solution).trim();
		return (sol.length() > 0 && !sol.contains("No explanation is provided"));
	}

	public int getAnswerIndex()
	{
		return ListUtils.toInt(answer);
	}

	/**
	 * Falls back to 0, the value getFeedback treats as unattempted, if parsing throws.
	 */
	public int getUserAnswerIndex()
	{
		try
		{
			return ListUtils.toInt(getUserAnswer());
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	public boolean isClosenessMode()
	{
		return (answerMode == 2);
	}

	public boolean isFinalMode()
	{
		return (answerMode == 1);
	}

	/**
	 * The kind rests on isObjective and the option count; an objective question with no options is
	 * neither single-answer nor multiple choice.
	 */
	public boolean isSingleAnswer()
	{
		return (isObjective && options.length == 1);
	}

	public boolean isMultipleChoice()
	{
		return (isObjective && options.length > 1);
	}

	/**
	 * Rejects introduction topics, styled blocks, questions with fewer than four options, and
	 * plain question or option text longer than the given limits.
	 */
	public boolean isValid(int question_length, int option_length)
	{
		if (topic.toLowerCase().equals("introduction"))
			return false;
		if (hasStyledBlock(questionText))
		{
			//give up on questionText such so as not mess it up
			return false;
		}
		if (options.length < 4)
		{
			return false;
		}
		if (MathSpeechConverter.stripHtml(questionText).length() > question_length)
		{
			return false;
		}
		for (String o : options)
		{
			if (hasStyledBlock(o))
			{
				return false;
			}
			if (MathSpeechConverter.stripHtml(o).length() > option_length)
			{
				return false;
			}
		}
		return true;
	}

	public boolean isSubjective()
	{
		return !isObjective;
	}

	public List<String> getOptionLabels()
	{
		List<String> list = new ArrayList<String>();
		int i = 0;
		for (String o : options)
		{
			list.add(String.valueOf((char) ('A' + i)));
			i++;
		}
		return list;
	}

	public String toPrompt(int number)
	{
		String prompt = "QUESTION " + number + "<hr/>" + questionText;
		prompt += "<hr/>";
		int i = 0;
		for (String o : options)
		{
			prompt += "<h3>" + String.valueOf((char) ('A' + i)) + "</h3>";
			prompt += o;
			i++;
		}
		prompt += "<hr/> Provide your answer by typing any of " + ListUtils.join(getOptionLabels(), ", ");
		return prompt;
	}

	/**
	 * Keeps the correct option at a random slot and fills the others with the earlier wrong
	 * options in order. For example, options A–E with answer "4", 3 slots and random slot 2 give
	 * [A, D, B] and answer "2". Returns false and changes nothing when no trimming is needed.
	 */
	public boolean reduceOptions(int maxAnswers)
	{
		if (maxAnswers >= options.length) return false;
		String correct = options[getAnswerIndex() - 1];
		String[] output = new String[maxAnswers];
		//step  1 - select a random position to which the correct answer will be written to
		int startIndex = getRandom().nextInt(maxAnswers) + 1;
		output[startIndex - 1] = correct;
		int correctIndex = getAnswerIndex();
		int iw = -1;
		int ir = 0;
		while (ir < options.length)
		{
			if (ir == correctIndex - 1)
			{
				if (ir == maxAnswers - 1)
				{
					break; // ensures an extra is not added
				}
				ir++;
				continue;
			}
			iw++;
			if (iw == startIndex - 1)
			{
				iw++;
			}
			if (iw >= maxAnswers) break;
			output[iw] = options[ir];
			ir++;
		}
		options = output;
		this.answer = "" + startIndex;
		return true;
	}

	/**
	 * Multiple choice needs the exact option number, a single option is matched loosely against
	 * its markup-free text, and every other case goes to computeScore.
	 */
	public double getScore()
	{
		if (isMultipleChoice())
		{
			return (userAnswer.equals(answer)) ? mark : 0;
		}
		else if (isSingleAnswer())
		{
			return (matchesAnswer(getFirstOption(), userAnswer)) ? mark : 0.0d;
		}
		else
		{
			return computeScore();
		}
	}

	public String getFeedback()
	{
		String text = "";
		Random r = getRandom();
		if (this.isSubjective())
		{
			return text;
		}
		if (isScored())
		{
			text = correctMessages[r.nextInt(correctMessages.length)];
		}
		else
		{
			if (getUserAnswerIndex() == 0)
			{
				text = unattemptedMessages[r.nextInt(unattemptedMessages.length)];
			}
			else
			{
				text = wrongMessages[r.nextInt(wrongMessages.length)];
			}
		}
		if (isSingleAnswer())
		{
			text += " The answer is " + options[0] + ".";
		}
		else
		{
			// Needs answer to be an option number; the letter is that number plus 64.
			text += " The answer is option " + Character.toString((char) (getAnswerIndex() + 64)) + ".";
		}
		return text;
	}

	/**
	 * Question text and options are always stripped, and the solution only when asked.
	 */
	public void stripMarkup(boolean stripSolution)
	{
		questionText = MathSpeechConverter.stripHtml(questionText);
		for (int i = 0; i < options.length; i++)
		{
			options[i] = MathSpeechConverter.stripHtml(options[i]);
		}
		if (stripSolution)
		{
			solution = MathSpeechConverter.stripHtml(solution);
		}
	}

}
