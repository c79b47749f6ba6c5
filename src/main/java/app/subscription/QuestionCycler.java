/*
 * Serves questions from a list in an endless cycle, stepping an index through an order array of
 * list positions. Each time a pass ends, the order is reshuffled when the app flag is set and
 * reset to sequential otherwise. count tallies questions served and starts at 1 for the first one.
 */
package app.subscription;

import java.util.List;

import app.util2.AppConfig;
import app.util2.ListUtils;
import app.util2.PathUtils;

public class QuestionCycler
{
	int index = 0;
	Integer[] order = null;
	List<Question> questions;
	int count = 0;

	public QuestionCycler(List<Question> list)
	{
		questions = list;
		reshuffle();
		count = 1;
	}

	private void reshuffle()
	{
		if (AppConfig.isActivatedFlag())
		{
			order = PathUtils.randomizeFront(ListUtils.toIntegerArray(PathUtils.rangeStep(0, questions.size() - 1, 1)), 0);
		}
		else
		{
			order = ListUtils.toIntegerArray(PathUtils.rangeStep(0, questions.size() - 1, 1));
		}
		index = 0;
	}

	public Question getCurrent()
	{
		return questions.get(order[index]);
	}

	public Question next()
	{
		// Wrapping starts a new pass at index 0, so count keeps rising across passes.
		if (index == questions.size() - 1)
		{
			reshuffle();
		}
		else
		{
			index += 1;
		}
		count += 1;
		return questions.get(order[index]);
	}

	public int getCount()
	{
		return count;
	}
}
