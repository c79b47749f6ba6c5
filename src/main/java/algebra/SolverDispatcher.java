/*
 * Lets the app solve a maths request in one call. configure turns a category name into the shared
 * static Category, resets the angle unit and sets the mode of that category's solver; solveWith
 * then strips any angle setting from the inputs and hands them to that solver. solveRequest chains
 * the two and stores the Context that createEmptyView later uses for chart layouts, so charts
 * depend on it running first. SolveTask runs the same path off the main thread, and autoSolve
 * picks a solver from the shape of an expression alone.
 */
package algebra;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import functions.ExpressionNode;
import app.util2.ListUtils;
import app.util2.RegexReplacer;
import util.SolveCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 Convenience class to allow one line calling of mathematics solvers
 */
public class SolverDispatcher{
	public static Context appContext=null;//Used to create views for charts
	public static enum Category{
		NONE, MATH_OPERATION, NUMBER_BASES, ALGEBRA, POLYNOMIAL, INDICES_LOG_SURD, INEQUALITY, GRAPHS, MATRIX_DETERMINANT, CALCULUS, STATISTICS
	}
	/**
	 Use the following separator to separate multiple inputs in a single category solver. Individual solvers may use values
	 of their own
	 */
	public static String separator="=";
	/**
	 * Together with expression and extras, holds the last configuration; only category is read
	 * when dispatching.
	 */
	private static Category category=Category.NONE;
	private static String expression="";
	private static List<String> extras=new ArrayList<String>();
	public static void configure(String category1, String maths, List<String> extraStrings){
		category=Category.valueOf(category1.toUpperCase(Locale.ROOT));
		expression=maths;
		extras=extraStrings;
		// The unit is reset on every call so a choice from an earlier category does not carry
		// over; arithmetic then uses degrees and calculus radians.
		ExpressionNode.angleUnit=ExpressionNode.defaultAngleUnit;
		if(category==Category.MATH_OPERATION){
			CalculatorRouter.setMode(maths);
			ExpressionNode.angleUnit=ExpressionNode.AngleUnit.DEGREE;
		}
		else if(category==Category.NUMBER_BASES){
			BaseCalculator.setOperation(maths);
		}
		else if(category==Category.STATISTICS){
			StatisticsSolver.setMode(maths);
		}
		else if(category==Category.ALGEBRA){
			AlgebraSolver.setMode(maths);
		}
		else if(category==Category.INEQUALITY){
			InequalityCalculator.setType(maths);
		}
		else if(category==Category.POLYNOMIAL){
			MathSolver.setSolveType(maths);
		}
		else if(category==Category.CALCULUS){
			CalculusSolver.setMode(maths);
			ExpressionNode.angleUnit=ExpressionNode.AngleUnit.RADIAN;
		}
		else if(category==Category.GRAPHS){
			PlotCalculator.setType(maths);
		}
	}
	private static String[] stripAngleUnits(String[] data){
		List<String> filtered=new ArrayList<String>();
		for(String item:data){
			// Matches inputs such as "angle=deg" or "angle=r" at the start, allowing one leading
			// whitespace character. A value beginning with "d" selects degrees and any other
			// matching value selects radians; the entry is dropped from the returned inputs.
			Pattern p=Pattern.compile("^\\s?(angle)\\=([dr]\\w?)",Pattern.CASE_INSENSITIVE);
			Matcher m=p.matcher(item);
			if(m.find()){
				ExpressionNode.setAngleUnit(
					m.group(2).startsWith("d")?ExpressionNode.AngleUnit.DEGREE:ExpressionNode.AngleUnit.RADIAN
				);
			}
			else{
				filtered.add(item);
			}
		}
		return ListUtils.toArray(filtered);
	}	
	public static WorkingsBlock solveRequest(AnswerPanel input, String[] extraInput, Context context){
		appContext=context;//kept for creating chart views
		configure(input.category, input.type, input.extras);
		// input.type is passed as the mode text, which each category's solve reads again.
		return solveWith(extraInput, input.type);
	}
	/**
	 Dispatches the inputs to the solver of the configured category
	 */
	public static WorkingsBlock solveWith(String[] inputData, String expressionText){
		try{
			// Angle entries are stripped after configure has set the category default, so an
			// explicit entry overrides it.
			String[] data=stripAngleUnits(inputData);
			if(category==Category.MATH_OPERATION){
				return CalculatorRouter.process(expressionText, data);
			}
			else if(category==Category.NUMBER_BASES){
				return BaseCalculator.solve(expressionText, data);
			}
			else if(category==Category.STATISTICS){
				return StatisticsSolver.solve(expressionText, data);
			}
			else if(category==Category.ALGEBRA){
				return AlgebraSolver.solve(expressionText, data);
			}
			else if(category==Category.INEQUALITY){
				return InequalityCalculator.solve(expressionText, data);
			}
			else if(category==Category.POLYNOMIAL){
				return MathSolver.solveProblem(expressionText, data);
			}
			else if(category==Category.CALCULUS){
				return CalculusSolver.solve(expressionText, data);
			}
			else if(category==Category.GRAPHS){
				return PlotCalculator.plot(expressionText, data);
			}
		}catch(Exception e){
		}
		// Any exception thrown by a solver, and any category without a branch here (NONE,
		// INDICES_LOG_SURD, MATRIX_DETERMINANT), ends in null.
		return null;
	}
	public static class SolveTask extends AsyncTask<String, Void, WorkingsBlock>{
		SolveCallback callback;
		Context context;
		public SolveTask(Context context, SolveCallback callback){
			this.context=context;
			this.callback=callback;
		}
		@Override
		protected WorkingsBlock doInBackground(String... args){
			String category=args[0];
			// args[0] is the category name and args[1] the expression; exponents are wrapped
			// before the text is split into rows.
			String expression=wrapExponents(args[1]);
			AnswerPanel answerPanel=AnswerPanel.parse(category);
			// One or more semicolons separate rows, so "a;;b" gives the two rows "a" and "b".
			String[] singleRow=expression.split(";+");
			return solveRequest(answerPanel, singleRow, context);
		}
		@Override
		protected void onPostExecute(WorkingsBlock workings){
			// onPostExecute runs on the main thread, so the callback may update views; it receives
			// null when solving failed.
			callback.onSolved(workings);
		}
	}
	/**
	 Creates an empty vertical layout to host chart output
	 */
	public static View createEmptyView(){
		// Uses the Context stored by solveRequest.
		LinearLayout dummy=new LinearLayout(appContext);
		dummy.setOrientation(LinearLayout.VERTICAL);
		return dummy;
	}
	/**
	 Applies brackets around expressions in indices
	 */
	public static String wrapExponents(String expression){
		// Wraps the digits or letters after "^" or "_" in brackets: "x^2y" becomes "x^(2)y".
		RegexReplacer replacer=new RegexReplacer("(?<=[\\^_])\\s*(\\d+|[a-z]+)"){
			@Override
			public String replacement(){
				// group(1) is the digits or letters after the sign; whitespace between them is
				// dropped, so "x^ 2" becomes "x^(2)".
				return "("+group(1)+")";
			}
		};
		return replacer.replaceAll(expression);
	}
	/**
	 Picks a solver from the shape of the expression.
	 Returns null when no solver applies
	 */
	public static WorkingsBlock autoSolve(String wholeExpression){
		// Text made only of word characters and whitespace, such as "42" or "x y", is left
		// unsolved.
		if (Pattern.compile("^[\\w\\s]+$").matcher(wholeExpression).find()) return null;
		String expression=wrapExponents(wholeExpression);
		expression=WorkingsFormatter.removeSpaces(expression);
		// When no relation operator is found in the original text, the input is treated as a plain
		// expression. No variables sends it to the calculator in degrees, and one to three
		// variables to simplification. Four or more variables, or a parse error, give null.
		if(Equation.findOperator(wholeExpression).length()==0){
			try{
				Expression2 check=new Expression2(expression,true);
				int count=check.getVariables().size();
				if(count==0){
					ExpressionNode.setAngleUnit(ExpressionNode.AngleUnit.DEGREE);
					return CalculatorRouter.process(CalculatorRouter.Mode.CALCULATOR.toString(), new String[]{expression});
				}
				else if(count<4){
					return AlgebraSolver.solve(AlgebraSolver.AlgebraType.SIMPLIFY.toString(),new String[]{expression});
				}
			}catch(Exception e){}
			return null;
		}
		try{
			// Several semicolon-separated equations go to the simultaneous solver. A single
			// equation is routed by its highest degree, and degree 0 or above 2 gives null.
			String[] eqns=expression.split(";");
			if(eqns.length==1){
				int maxDeg=new Equation(eqns[0]).maxDegree();
				if(maxDeg==0){
					return null;
				}
				else if(maxDeg==1){
					return AlgebraSolver.solve(AlgebraSolver.AlgebraType.LINEAR.toString(),new String[]{eqns[0]});
				}
				else if(maxDeg==2){
					return AlgebraSolver.solve(AlgebraSolver.AlgebraType.QUADRATIC.toString(),new String[]{eqns[0]});
				}
			}
			else{
				return AlgebraSolver.solve(AlgebraSolver.AlgebraType.SIMULTANEOUS.toString(),eqns);
			}
		}catch(Exception e){}
		return null;
	}
}
