/*
 * Computes a chosen descriptive statistic, or builds a chart, from text data and returns the steps
 * and answer as a WorkingsBlock. solve stores the mode and raw inputs in shared static fields,
 * creates an empty chart view, cleans the inputs and branches on the mode. Each statistic method
 * picks one of three calculators by the shape of its inputs: a single list goes to DataStatistics,
 * a list plus a frequency list to FrequencyStatistics, and class ranges or extra inputs to
 * StatsCalculator. Chart modes skip that cleaning and pass the raw texts to buildChart with the
 * view.
 */
package algebra;

import android.view.View;

import app.quiz.ChartFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class StatisticsSolver{
	public enum StatisticType{
		NONE, MEAN, MEDIAN, MODE, RANGE, MAD, VARIANCE, STDEV, COF_VARIATION, BAR_CHART, COLUMN_CHART, PIE_CHART, LINE_GRAPH, SCATTER_GRAPH
	}
	public static StatisticType mode=StatisticType.NONE;
	
	public static void setMode(String text){
		mode=StatisticType.valueOf(text.toUpperCase(Locale.ROOT));
	}
	
	/**
	 * inputs[0] holds the data points and inputs[1] the colours; later entries are "key=value"
	 * settings that override the defaults, and entries without "=" are ignored.
	 */
	private static WorkingsBlock buildChart(String[] texts,ChartFactory.ChartType type,View graphView){
		String[] inputs=WorkingsFormatter.cleanStrings(texts,false);
		String pointsText=inputs[0];
		int count=inputs.length;
		Map<String,String> settings=new LinkedHashMap<String,String>();
		settings.put("xlabel","x");
		settings.put("ylabel","Frequency");
		settings.put("title","Chart");
		// With only one input the colours text is empty.
		String colorsText=(inputs.length>1)?inputs[1]:"";
		for(int i=2;i<count;i++){
			if(inputs[i].contains("=")){
				// The -1 limit keeps a trailing empty value, so "title=" gives an empty title
				// instead of a one-element array; for "a=b=c" only "b" is used.
				String[] pair=inputs[i].split(Pattern.quote("="),-1);
				// Keys are trimmed and lower-cased, so "Title = Marks" replaces the default title
				// with "Marks".
				settings.put(pair[0].trim().toLowerCase(),pair[1].trim());
			}
		}
		List<String> workings=DescriptiveFormulas.createChartOutput(pointsText,colorsText,type,graphView,settings);
		// The answer is empty; the result carries the view the chart output was built into.
		return new WorkingsBlock(workings,"",false,graphView);
	}
	
	public static WorkingsBlock solve(String typeText,String[] texts){
		setMode(typeText);
		// Created before the mode is checked, so every call, chart or not, relies on the context
		// stored in SolverDispatcher.
		View view=SolverDispatcher.createEmptyView();
		// Raw inputs are kept per mode; a later request for the same mode replaces them.
		inputHistory.put(mode,texts);
		// Cleaned inputs feed the statistic methods; the chart branches below use the raw texts
		// instead.
		String[] inputs=WorkingsFormatter.cleanArray(texts);
		int count=inputs.length;

		if(mode.equals(StatisticType.MEAN)){
			return mean(inputs);
		}
		else if(mode.equals(StatisticType.MEDIAN)){
			return median(inputs);
		}
		else if(mode.equals(StatisticType.MODE)){
			return findMode(inputs);
		}
		else if(mode.equals(StatisticType.RANGE)){
			return range(inputs);
		}
		else if(mode.equals(StatisticType.MAD)){
			return meanAbsoluteDeviation(inputs);
		}
		else if(mode.equals(StatisticType.VARIANCE)){
			return variance(inputs);
		}
		else if(mode.equals(StatisticType.STDEV)){
			return standardDeviation(inputs);
		}
		else if(mode.equals(StatisticType.COF_VARIATION)){
			return coefficientOfVariation(inputs);
		}
		else if(mode.equals(StatisticType.BAR_CHART)){
			return buildChart(texts,ChartFactory.ChartType.Bar,view);
		}
		else if(mode.equals(StatisticType.COLUMN_CHART)){
			return buildChart(texts,ChartFactory.ChartType.Column,view);
		}
		else if(mode.equals(StatisticType.PIE_CHART)){
			return buildChart(texts,ChartFactory.ChartType.Pie,view);
		}
		else if(mode.equals(StatisticType.LINE_GRAPH)){
			return buildChart(texts,ChartFactory.ChartType.Line,view);
		}
		else if(mode.equals(StatisticType.SCATTER_GRAPH)){
			return buildChart(texts,ChartFactory.ChartType.Scatter,view);
		}
		// NONE has no branch and returns null.
		return null;
	}
	
	public static Map<StatisticType,String[]> inputHistory=new LinkedHashMap<StatisticType,String[]>();
	
	/**
	 * Example of the routing: one input such as "2,4,6" uses the plain list, and "2,4,6" with
	 * "1,3,1" uses values and frequencies. Class ranges such as "10-19,20-29" with "5,7" go to
	 * StatsCalculator. The answer is each calculator's coefficient of variation as text.
	 */
	public static WorkingsBlock coefficientOfVariation(String[] inputs){
		int count=inputs.length;
		String points=inputs[0];
		List<String> steps=new ArrayList<String>();
		Map<String,String> table=new LinkedHashMap<String,String>();
		String answer="";
		// A class range is a "-" after a digit, as in 10-19; a minus sign of a negative value is not.
		boolean hasRange=Pattern.compile("\\d\\s*-").matcher(points).find();
		// A single input uses DataStatistics even when it contains a class range.
		if(count==1){
			DataStatistics stats=new DataStatistics(points);
			answer=stats.coefficientOfVariation().toString();
			steps=stats.steps;
		}
		else if(count==2 && !hasRange){
			FrequencyStatistics stats=new FrequencyStatistics(points,inputs[1]);
			answer=stats.coefficientOfVariation().toString();
			steps=stats.steps;
		}
		else{
			// Reached with two inputs whose points contain a class range, or with three or more
			// inputs; only the first two inputs are passed.
			StatsCalculator calculator=new StatsCalculator(points,inputs[1]);
			answer=calculator.coefficientOfVariation()+"";
			steps=calculator.steps;
		}		
		return new WorkingsBlock(steps,answer);
	}
	/**
	 * Same three-way choice as coefficientOfVariation; the chosen calculator's
	 * meanAbsoluteDeviation gives the answer and its steps list gives the workings.
	 */
	public static WorkingsBlock meanAbsoluteDeviation(String[] inputs){
		int count=inputs.length;
		String points=inputs[0];
		List<String> steps=new ArrayList<String>();
		Map<String,String> table=new LinkedHashMap<String,String>();
		String answer="";
		boolean hasRange=Pattern.compile("\\d\\s*-").matcher(points).find();
		if(count==1){
			DataStatistics stats=new DataStatistics(points);
			answer=stats.meanAbsoluteDeviation().toString();
			steps=stats.steps;
		}
		else if(count==2 && !hasRange){
			FrequencyStatistics stats=new FrequencyStatistics(points,inputs[1]);
			answer=stats.meanAbsoluteDeviation().toString();
			steps=stats.steps;
		}
		else{
			StatsCalculator calculator=new StatsCalculator(points,inputs[1]);
			answer=calculator.meanAbsoluteDeviation()+"";
			steps=calculator.steps;
		}		
		return new WorkingsBlock(steps,answer);
	}
	/**
	 * Same routing; the answer is the chosen calculator's mean as text, and the workings are the
	 * steps that calculator recorded while computing it.
	 */
	public static WorkingsBlock mean(String[] inputs){
		int count=inputs.length;
		String points=inputs[0];
		List<String> steps=new ArrayList<String>();
		Map<String,String> table=new LinkedHashMap<String,String>();
		String answer="";
		boolean hasRange=Pattern.compile("\\d\\s*-").matcher(points).find();
		if(count==1){
			DataStatistics stats=new DataStatistics(points);
			answer=stats.mean().toString();
			steps=stats.steps;
		}
		else if(count==2 && !hasRange){
			FrequencyStatistics stats=new FrequencyStatistics(points,inputs[1]);
			answer=stats.mean().toString();
			steps=stats.steps;
		}
		else{
			StatsCalculator calculator=new StatsCalculator(points,inputs[1]);
			answer=calculator.mean()+"";
			steps=calculator.steps;
		}		
		return new WorkingsBlock(steps,answer);
	}
	/**
	 * Same routing as mean; unlike mean, the result is built with the extra true flag, as are
	 * findMode and range.
	 */
	public static WorkingsBlock median(String[] inputs){
		int count=inputs.length;
		String points=inputs[0];
		List<String> steps=new ArrayList<String>();
		Map<String,String> table=new LinkedHashMap<String,String>();
		String answer="";
		boolean hasRange=Pattern.compile("\\d\\s*-").matcher(points).find();
		if(count==1){
			DataStatistics stats=new DataStatistics(points);
			answer=stats.median().toString();
			steps=stats.steps;
		}
		else if(count==2 && !hasRange){
			FrequencyStatistics stats=new FrequencyStatistics(points,inputs[1]);
			answer=stats.median().toString();
			steps=stats.steps;
		}
		else{
			StatsCalculator calculator=new StatsCalculator(points,inputs[1]);
			answer=calculator.median()+"";
			steps=calculator.steps;
		}
		return new WorkingsBlock(steps,answer,true);
	}
	/**
	 * Same routing; the StatsCalculator branch converts its mode with toString instead of string
	 * concatenation, so that branch needs a non-null result.
	 */
	public static WorkingsBlock findMode(String[] inputs){
		int count=inputs.length;
		String points=inputs[0];
		List<String> steps=new ArrayList<String>();
		Map<String,String> table=new LinkedHashMap<String,String>();
		String answer="";
		boolean hasRange=Pattern.compile("\\d\\s*-").matcher(points).find();
		if(count==1){
			DataStatistics stats=new DataStatistics(points);
			answer=stats.mode().toString();
			steps=stats.steps;
		}
		else if(count==2 && !hasRange){
			FrequencyStatistics stats=new FrequencyStatistics(points,inputs[1]);
			answer=stats.mode().toString();
			steps=stats.steps;
		}
		else{
			StatsCalculator calculator=new StatsCalculator(points,inputs[1]);
			answer=calculator.mode().toString();
			steps=calculator.steps;
		}
		return new WorkingsBlock(steps,answer,true);
	}
	/**
	 * Same routing; the answer comes from each calculator's range and the workings from its steps.
	 */
	public static WorkingsBlock range(String[] inputs){
		int count=inputs.length;
		String points=inputs[0];
		List<String> steps=new ArrayList<String>();
		Map<String,String> table=new LinkedHashMap<String,String>();
		String answer="";
		boolean hasRange=Pattern.compile("\\d\\s*-").matcher(points).find();
		if(count==1){
			DataStatistics stats=new DataStatistics(points);
			answer=stats.range().toString();
			steps=stats.steps;
		}
		else if(count==2 && !hasRange){
			FrequencyStatistics stats=new FrequencyStatistics(points,inputs[1]);
			answer=stats.range().toString();
			steps=stats.steps;
		}
		else{
			StatsCalculator calculator=new StatsCalculator(points,inputs[1]);
			answer=calculator.range()+"";
			steps=calculator.steps;
		}
		return new WorkingsBlock(steps,answer,true);
	}
	/**
	 * Same routing; the answer comes from each calculator's standardDeviation and the workings
	 * from its steps.
	 */
	public static WorkingsBlock standardDeviation(String[] inputs){
		int count=inputs.length;
		String points=inputs[0];
		List<String> steps=new ArrayList<String>();
		Map<String,String> table=new LinkedHashMap<String,String>();
		String answer="";
		boolean hasRange=Pattern.compile("\\d\\s*-").matcher(points).find();
		if(count==1){
			DataStatistics stats=new DataStatistics(points);
			answer=stats.standardDeviation().toString();
			steps=stats.steps;
		}
		else if(count==2 && !hasRange){
			FrequencyStatistics stats=new FrequencyStatistics(points,inputs[1]);
			answer=stats.standardDeviation().toString();
			steps=stats.steps;
		}
		else{
			StatsCalculator calculator=new StatsCalculator(points,inputs[1]);
			answer=calculator.standardDeviation()+"";
			steps=calculator.steps;
		}
		return new WorkingsBlock(steps,answer);
	}
	/**
	 * Same routing; the answer comes from each calculator's variance and the workings from its
	 * steps.
	 */
	public static WorkingsBlock variance(String[] inputs){
		int count=inputs.length;
		String points=inputs[0];
		List<String> steps=new ArrayList<String>();
		Map<String,String> table=new LinkedHashMap<String,String>();
		String answer="";
		boolean hasRange=Pattern.compile("\\d\\s*-").matcher(points).find();
		if(count==1){
			DataStatistics stats=new DataStatistics(points);
			answer=stats.variance().toString();
			steps=stats.steps;
		}
		else if(count==2 && !hasRange){
			FrequencyStatistics stats=new FrequencyStatistics(points,inputs[1]);
			answer=stats.variance().toString();
			steps=stats.steps;
		}
		else{
			StatsCalculator calculator=new StatsCalculator(points,inputs[1]);
			answer=calculator.variance()+"";
			steps=calculator.steps;
		}
		return new WorkingsBlock(steps,answer);
	}
}
