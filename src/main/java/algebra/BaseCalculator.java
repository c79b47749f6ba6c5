/*
 * Performs arithmetic on numbers written in a given base and records each step as display rows for
 * a WorkingsBlock. solve is the entry point: it sets the shared operation, stores the raw inputs
 * in inputHistory, cleans them and dispatches to add/subtract, multiply, divide, base conversion
 * or unknown-base solving. Addition, subtraction and single-digit multiplication work directly on
 * digit strings by recursing from the rightmost digit. Division and conversion between two
 * non-decimal bases go through base 10 via convertToDecimal and convertFromDecimal. Intermediate
 * results pass between methods as maps with "answer" and "workings" keys.
 */
package algebra;

import static algebra.SolutionHtml.highlightMarker;
import static algebra.WorkingsFormatter.arrowRightHtml;
import static algebra.WorkingsFormatter.divideSign;
import static algebra.WorkingsFormatter.findAllMatches;
import static algebra.WorkingsFormatter.formatEquation;
import static algebra.WorkingsFormatter.formatOperation;
import static algebra.WorkingsFormatter.formatPower;
import static algebra.WorkingsFormatter.formatSum;
import static algebra.WorkingsFormatter.formatWithBase;
import static algebra.WorkingsFormatter.formatWithDefaultBase;
import static algebra.WorkingsFormatter.nbspEntity;
import static algebra.WorkingsFormatter.plusSign;
import static algebra.WorkingsFormatter.timesEntity;
import static algebra.WorkingsFormatter.wrapWithMarkers;
import static app.util2.ListUtils.toDouble;
import static app.util2.ListUtils.toInt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.util2.ListUtils;
import app.util2.PathUtils;

public class BaseCalculator {
    /**
     * Holds the latest raw input array for each operation. solve replaces the entry for the
     * current operation on every call, so there is at most one entry per OperationType, kept in
     * first-insertion order.
     */
    public static Map<OperationType, String[]> inputHistory = new LinkedHashMap<>();
    /**
     * Shared by all callers: setOperation writes it and solve reads it straight after to pick a
     * branch. It is NONE until the first call.
     */
    public static OperationType operation = OperationType.NONE;

    /**
     * Starts digit-string addition with no carry and a fresh carry pile. Each digit is read as a
     * single character with toInt, and the answer has no base marker.
     */
    private static Map<String, Object> addInBase(String number1, String number2, int base) {
        return addWithCarry(number1, number2, base, 0, null);
    }

    /**
     * Each call strips the last digit from both numbers, adds them to the incoming carry, recurses
     * on the prefixes with sum / base as the carry, then appends sum % base. Example in base 8,
     * "17" + "5": 7+5=12 gives digit 4 carry 1, then 1+0+1=2 gives digit 2 carry 0, then the empty
     * base case, so the answer is "24".
     */
    private static Map<String, Object> addWithCarry(String number1, String number2, int base, int carry,
            List<String> carryPile) {
        // Only the outermost call creates the pile, and deeper calls append to the same list.
        // After "17" + "5" in base 8 it holds "", "+1", "" in call order.
        if (carryPile == null) {
            carryPile = new ArrayList<>();
        }
        if (carry > 0) {
            carryPile.add("+" + carry);
        } else {
            carryPile.add("");
        }
        int len1 = number1.length();
        int len2 = number2.length();
        Map<String, Object> result = new LinkedHashMap();
        result.put("carryOverPile", carryPile);
        // Recursion stops only when both numbers are used up and no carry remains, so a final
        // carry still yields a leading digit: "1" + "1" in base 2 gives "10".
        if (len1 == 0 && len2 == 0 && carry == 0) {
            result.put("answer", "");
            return result;
        }
        int digit1 = 0;
        // Once a shorter number runs out of digits it contributes zero.
        if (len1 > 0) {
            int index1 = len1 - 1;
            digit1 = toInt("" + number1.charAt(index1));
            if (len1 == 1) {
                number1 = "";
            } else {
                number1 = number1.substring(0, index1);
            }
        }
        int digit2 = 0;
        if (len2 > 0) {
            int index2 = len2 - 1;
            digit2 = toInt("" + number2.charAt(index2));
            if (len2 == 1) {
                number2 = "";
            } else {
                number2 = number2.substring(0, index2);
            }
        }
        int sum = digit1 + digit2 + carry;
        int carryOut = sum / base;
        int currentDigit = sum % base;
        // Recursing before appending puts the higher digits to the left of currentDigit.
        Map<String, Object> inner = addWithCarry(number1, number2, base, carryOut, carryPile);
        inner.put("answer", (String) inner.get("answer") + currentDigit);
        return inner;
    }

    /**
     * Subtracts one from a digit string; subtractInBase calls it when a column has to borrow.
     */
    private static String borrowOne(String number, int base) {
        return borrowFrom(number, base, 1);
    }

    // Decrements the number by one, borrowing recursively through zero digits
    private static String borrowFrom(String number, int base, int requested) {
      int length=number.length() ;
        
        // Precondition: number is non-empty and not all zeros. If the recursion reaches an empty
        // string, substring with index -1 throws StringIndexOutOfBoundsException.
        int lastIndex = length - 1;
        int lastDigit = toInt(number.substring(lastIndex, length));
        String borrowFrom;
        if (length > 1) {
            borrowFrom = number.substring(0, lastIndex);
        } else {
            borrowFrom = "";
        }
        if (lastDigit > 0) {
            return borrowFrom + (lastDigit - 1);
        } else {
            // With requested = 1 each trailing zero becomes base - 1. Example in base 2, "100":
            // both zeros become 1 and the leading 1 becomes 0, giving "011" with the leading zero
            // kept.
            return borrowFrom(borrowFrom, base, requested) + (base - requested);
        }
    }

    public static void setOperation(String operationType) {
        // Locale.ROOT makes "mult" map to MULT whatever the default locale is. A name with no
        // matching constant makes valueOf throw IllegalArgumentException.
        operation = BaseCalculator.OperationType.valueOf(operationType.toUpperCase(Locale.ROOT));
    }

    /**
     * Parses the number and its base from input, and takes the first digit run in baseString as
     * the target base. Target 10 uses convertToDecimal, source 10 uses convertFromDecimal, and any
     * other pair converts to base 10 and then to the target, joining both sets of workings under
     * headings. When both bases are 10, the first path is taken.
     */
    public static WorkingsBlock convertBase(String input, String baseString) {
        Map<String, List<String>> parsed = WorkingsFormatter.parseWithNumberPattern(input,
                WorkingsFormatter.numberBeforeBaseRegex);
        String number = parsed.get("numbers").get(0);
        int inputBase = toInt(parsed.get("bases").get(0));
        String sign = parsed.get("signs").get(0);
        int targetBase = toInt(findAllMatches(baseString, "\\d+").get(0));

        Map<String, Object> outcome = new LinkedHashMap();
        if (targetBase == 10) {
            outcome = convertToDecimal(number, inputBase);
        } else if (inputBase == 10) {
            outcome = convertFromDecimal(number, targetBase);
        } else {
            List<String> steps = new ArrayList<>();
            String formatted = formatWithBase(number, inputBase);
            steps.add(MathFormat.fillPlaceholder("First convert " + formatted + " to base 10  and then to base " + targetBase, MathFormat.colorBlueAlt) + MathFormat.newlineMarker);
            steps.add(
                    MathFormat.fillPlaceholder("Converting " + formatted + " to base 10 ...", MathFormat.colorBlueAlt) + MathFormat.newlineMarker);
            Map<String, Object> decimalResult = convertToDecimal(number, inputBase);
            // The decimal answer is the double's plain form, such as "5.0". convertFromDecimal
            // finds a zero fraction after the point and converts only the whole part.
            String decimalNumber = (String) decimalResult.get("answer");
            steps.addAll((List) decimalResult.get("workings"));
            steps.add(MathFormat.newlineMarker + MathFormat.fillPlaceholder(
                    "Now " + formatWithDefaultBase(decimalNumber) + " to base " + targetBase + " ...", MathFormat.colorBlueAlt)
                    + MathFormat.newlineMarker);
            Map<String, Object> targetResult = convertFromDecimal(decimalNumber, targetBase);
            steps.addAll((List) targetResult.get("workings"));
            // Ties the original number to the result. Example: 101 in base 2 to base 3 goes
            // through 5.0 in base 10 and ends as 12 in base 3.
            steps.add(formatEquation(formatWithBase(number, inputBase),
                    formatWithBase(targetResult.get("answer"), targetBase)));
            outcome.put("answer", targetResult.get("answer"));
            outcome.put("workings", steps);
        }
        // Every path leaves "answer" and "workings" in outcome, and the answer is shown with the
        // target base.
        String answer = formatWithBase(outcome.get("answer"), targetBase);
        WorkingsBlock block = new WorkingsBlock((List<String>) outcome.get("workings"), answer);
        block.showLines = false;
        block.alignment = "left";
        return block;
    }

    /**
     * Converts a base-10 string: the whole part by repeated division, and the fractional part by
     * repeated multiplication. The answer has no base marker. The workings hold the division
     * ladder and, when there is a fraction, the split, the multiplication rows and the adding-up
     * steps.
     */
    public static Map<String, Object> convertFromDecimal(String number, int base) {
        List<String> workings = new ArrayList<>();
        // Splits on one or more points. A number with no point gives one part. A trailing ".0"
        // gives a zero fraction, so every fraction row is skipped.
        String[] parts = number.split("\\.+");
        String wholePart = parts[0];
        int wholeNumber = toInt(wholePart);
        String formattedOriginal = formatWithDefaultBase(number);
        String decimalPart = "";
        double fractional = 0.0;
        if (parts.length == 2) {
            decimalPart = parts[1];
            fractional = toDouble("0." + decimalPart);
            if (fractional > 0) {
                workings.add(MathFormat.fillPlaceholder("First split up " + formattedOriginal + " as follows:", MathFormat.colorBlueAlt));
                workings.add(formatEquation(formattedOriginal, formatSum(formatWithDefaultBase(wholePart),
                        formatWithDefaultBase(fractional))));
                workings.add(MathFormat.fillPlaceholder("Converting " + formatWithDefaultBase(wholePart) + "  to base " + base, MathFormat.colorBlueAlt));
            }
        }
        int wholeLength = wholePart.length();
        int decimalLength = decimalPart.length();
        workings.add(base + " | " + wholeNumber);
        // Zero never enters the loop, so "0" is preset as its digits.
        String wholeResult = wholeNumber == 0 ? "0" : "";
        String fractionalResult = ".";
        // Repeated division: remainders give the digits from right to left
        while (wholeNumber > 0) {
            int quotient = wholeNumber / base;
            int remainder = wholeNumber % base;
            // Example 13 in base 2: remainders 1, 0, 1, 1 are prepended in turn, giving "1101".
            // The ladder rows pair each quotient with its remainder: 6 and 1, 3 and 0, 1 and 1, 0
            // and 1.
            wholeResult = remainder + wholeResult;
            workings.add(base + " | " + quotient + arrowRightHtml + remainder);
            wholeNumber = quotient;
        }
        double originalFractional = fractional;
        if (fractional > 0) {
            workings.add(formatEquation(formatWithDefaultBase(wholePart), formatWithBase(wholeResult, base)));
            workings.add(MathFormat.fillPlaceholder("Now convert the decimal part " + formatWithDefaultBase(originalFractional) + " to base "
                    + base, MathFormat.colorBlueAlt));
            workings.add(wrapWithMarkers("0.") + decimalPart);
            workings.add(timesEntity + "  " + base);
            workings.add(highlightMarker);
            int iterationCount = 0;
            // Repeated multiplication of the fraction, limited to 8 digits
            while (fractional > 0 && iterationCount < 8) {
                iterationCount++;
                // toPlainString keeps the product free of exponent notation, so the split at the
                // point sees plain digits; the part before the point is the next digit.
                String[] fracParts = BigDecimal.valueOf(fractional * base).toPlainString().split("\\.+");
                // Example 0.625 in base 2: 1.25 gives 1, 0.5 gives 0, and 1.0 gives 1 with
                // remainder "0". The fraction ends as ".101" after three passes.
                fractionalResult = fractionalResult + fracParts[0];
                String remainderPart = "";
                if (fracParts.length == 2) {
                    remainderPart = fracParts[1];
                    fractional = toDouble("0." + remainderPart);
                } else {
                    // The product's plain form has no point, so nothing is left to multiply and
                    // the loop ends.
                    remainderPart = "0";
                    fractional = 0;
                }
                workings.add(wrapWithMarkers(fracParts[0]) + "." + remainderPart);
                // A further times-base row is added only when another pass follows.
                if (fractional > 0) {
                    workings.add(timesEntity + "  " + base);
                }
                workings.add(highlightMarker);
            }
            // fractionalResult began as "." and so already holds the point. Prefixing "0" shows it
            // alone, e.g. "0.101", while combinedResult joins it to the whole digits, e.g.
            // "1101.101".
            String fractionalWithZero = "0" + fractionalResult;
            String combinedResult = wholeResult + fractionalResult;
            workings.add(formatEquation(formatWithDefaultBase(originalFractional), "0" + formatWithBase(fractionalResult, base)));
            workings.add(MathFormat.fillPlaceholder("Adding them up ...", MathFormat.colorBlueAlt));
            workings.add(formatEquation(formatSum(formatWithBase(wholeResult, base), formatWithBase(fractionalWithZero, base)),
                    formatWithBase(combinedResult, base)));
            // For inputs with a fraction, the combined string becomes the answer.
            wholeResult = combinedResult;
        }
        workings.add(formatEquation(formattedOriginal, formatWithBase(wholeResult, base)));
        Map<String, Object> results = new LinkedHashMap();
        results.put("answer", "" + wholeResult);
        results.put("workings", workings);
        return results;
    }

    /**
     * Expands each digit times base^position. Rows 0 to 3 of the workings hold the powers, the
     * place values, the products and the total. Example: "101" in base 2 gives 1×2^2 + 0×2^1 +
     * 1×2^0 = 4 + 0 + 1 = 5. The answer is the double's plain string form (no exponent), e.g. "5.0".
     */
    public static Map<String, Object> convertToDecimal(String number, int base) {
        List<String> workings = new ArrayList<>();
        // Rows 1 to 3 start as " = " and row 0 as the based number, so each loop only appends
        // terms to its own row.
        workings.add(formatWithBase(number, base) + " = ");
        workings.add(" = ");
        workings.add(" = ");
        workings.add(" = ");
        // String.split drops trailing empty strings, so "101." counts as having no fractional
        // digits.
        String[] parts = number.split("\\.+");
        String wholePart = parts[0];
        String decimalPart = "";
        double total = 0.0;
        if (parts.length == 2) {
            decimalPart = parts[1];
        }
        int wholeLength = wholePart.length();
        int decimalLength = decimalPart.length();
        String separator = "";
        for (int position = 0; position < wholeLength; position++) {
            int exponent = wholeLength - position - 1;
            int digit = toInt("" + wholePart.charAt(position));
            // Math.pow returns a double, which becomes the integer place value; base 2 with
            // exponent 2 gives 4.
            int placeValue = toInt(Math.pow(base, exponent));
            int contribution = digit * placeValue;
            total += contribution;
            String powerNotation = formatOperation(digit, formatPower(base, exponent), timesEntity);
            String valueNotation = formatOperation(digit, placeValue, timesEntity);
            powerNotation = separator + powerNotation;
            valueNotation = separator + valueNotation;
            workings.set(0, workings.get(0) + powerNotation);
            workings.set(1, workings.get(1) + valueNotation);
            workings.set(2, workings.get(2) + separator + contribution);
            // The separator is empty for the first term only, so no row starts with a plus.
            separator = " " + plusSign + " ";
        }
        // Digits after the point use negative exponents
        for (int position = 0; position < decimalLength; position++) {
            // Exponents run -1, -2 and so on. For example, "101.1" in base 2 adds 1×2^-1 = 0.5,
            // giving 5.5.
            int exponent = position * -1 - 1;
            int digit = toInt("" + decimalPart.charAt(position));
            double contribution = digit * Math.pow(base, exponent);
            double placeValue = Math.pow(base, exponent);
            total += contribution;
            String powerNotation = formatOperation(digit, formatPower(base, exponent), timesEntity);
            String valueNotation = formatOperation(digit, placeValue, timesEntity);
            powerNotation = separator + powerNotation;
            workings.set(0, workings.get(0) + powerNotation);
            workings.set(1, workings.get(1) + separator + valueNotation);
            workings.set(2, workings.get(2) + separator + contribution);
        }
        workings.set(3, workings.get(3) + formatWithDefaultBase(total));
        Map<String, Object> results = new LinkedHashMap();
        // The plain string form has no exponent, so callers such as divide can parse the value and
        // split it at the point.
        results.put("answer", BigDecimal.valueOf(total).toPlainString());
        results.put("workings", workings);
        return results;
    }

    /**
     * Multiplies a digit string by one digit, starting with no carry.
     */
    private static Map<String, Object> multiplyByDigit(String number, int digit, int base) {
        return multiplyDigitWithCarry(number, digit, base, 0);
    }

    /**
     * Uses the same right-to-left recursion as addWithCarry, with product = digit × multiplier +
     * carry. Example in base 8, "17" × 3: 21 gives digit 5 carry 2, then 1×3+2=5 gives digit 5, so
     * "55". Leading zeros are kept, so "12" × 0 gives "00".
     */
    private static Map<String, Object> multiplyDigitWithCarry(String number, int digit, int base, int carry) {
        int length = number.length();
        Map<String, Object> result = new LinkedHashMap();
        if (length == 0 && carry == 0) {
            result.put("answer", "");
            return result;
        }
        int numberDigit = 0;
        if (length > 0) {
            int index = length - 1;
            numberDigit = toInt("" + number.charAt(index));
            if (length == 1) {
                number = "";
            } else {
                number = number.substring(0, index);
            }
        }
        int product = numberDigit * digit + carry;
        int quotient = product / base;
        int currentDigit = product % base;
        Map<String, Object> inner = multiplyDigitWithCarry(number, digit, base, quotient);
        inner.put("answer", (String) inner.get("answer") + currentDigit);
        return inner;
    }

    /**
     * Folds the numbers left to right. signs.get(i) is the operator before numbers.get(i):
     * plusSign selects addInBase and any other sign selects subtractInBase. Each step adds rows
     * for the running value, the operator with the next number, and a marker.
     */
    public static WorkingsBlock addOrSubtract(String expression) {
        Map<String, List<String>> parsed = WorkingsFormatter.parseExpression(expression);
        List<String> numbers = parsed.get("numbers");
        List<String> bases = parsed.get("bases");
        List<String> signs = parsed.get("signs");
        String inputBase = bases.get(0);
        int count = numbers.size();
        List<String> workings = new ArrayList<>();
        String current = numbers.get(0);
        int base = toInt(bases.get(0));
        for (int i = 1; i < count; i++) {
            String nextNumber = numbers.get(i);
            // Each step uses the base of its right-hand number. The last base read also formats
            // the answer. With a single number the loop is skipped, and that number is returned in
            // its own base.
            base = toInt(bases.get(i));
            String op = signs.get(i);
            workings.add(formatWithBase(current, base));
            workings.add(op + "  " + formatWithBase(nextNumber, base));
            workings.add(highlightMarker);
            if (op.equals(plusSign)) {
                current = (String) addInBase(current, nextNumber, base).get("answer");
            } else {
                current = subtractInBase(current, nextNumber, base);
            }
        }
        String answer = formatWithBase(current, base);
        workings.add(answer);
        workings.add(highlightMarker);
        WorkingsBlock block = new WorkingsBlock(workings, answer);
        block.showLines = false;
        return block;
    }

    /**
     * Multiplies left to right by long multiplication in the first number's base, feeding each
     * product into the next step. isFirst makes the top number appear only in the first step.
     */
    public static WorkingsBlock multiply(String expression) {
        Map<String, List<String>> parsed = WorkingsFormatter.parseExpression(expression);
        List<String> numbers = parsed.get("numbers");
        List<String> bases = parsed.get("bases");
        List<String> signs = parsed.get("signs");
        String inputBase = bases.get(0);
        int count = numbers.size();
        String current = numbers.get(0);
        List<String> workings = new ArrayList<>();
        boolean isFirst = true;
        for (int i = 1; i < count; i++) {
            Map<String, Object> multiplicationResult = longMultiplyRow(current, numbers.get(i), toInt(inputBase), isFirst);
            current = (String) multiplicationResult.get("answer");
            workings.addAll((List<String>) multiplicationResult.get("workings"));
            isFirst = false;
        }
        String answer = formatWithBase(current, inputBase);
        workings.add(highlightMarker);
        WorkingsBlock block = new WorkingsBlock(workings, answer);
        block.showLines = false;
        return block;
    }

    /**
     * Reads every operand as base 10, converting non-decimal ones with their own workings, then
     * divides the first by each one that follows. If the first number's base is not 10, the
     * quotient is converted back to that base; otherwise the answer is the double's string form.
     */
    public static WorkingsBlock divide(String expression) {
        Map<String, List<String>> parsed = WorkingsFormatter.parseWithNumberPattern(expression,
                WorkingsFormatter.numberBeforeBaseRegex);
        List<String> numbers = parsed.get("numbers");
        List<String> bases = parsed.get("bases");
        List<String> signs = parsed.get("signs");
        String inputBase = bases.get(0);
        int count = numbers.size();
        String current = numbers.get(0);
        List<String> workings = new ArrayList<>();
        double result = 1;
        for (int i = 0; i < count; i++) {
            String nextNumber = numbers.get(i);
            int base = toInt(bases.get(i));
            if (i > 0) {
                // The zero check reads the raw digit string, since zero is zero in any base. Any
                // zero divisor makes the method return null with no block.
                double divisor = toDouble(nextNumber);
                if (divisor == 0) {
                   return null;
                   }
            }
            Double currentValue = 0.0;
            if (base != 10) {
                workings.add(MathFormat.fillPlaceholder(MathFormat.newlineMarker + "Converting " + formatWithBase(nextNumber, base) + " to base 10", MathFormat.colorBlueAlt));
                Map<String, Object> converted = convertToDecimal(nextNumber, base);
                String convertedValue = (String) converted.get("answer");
                workings.addAll((List<String>) converted.get("workings"));
                currentValue = toDouble(convertedValue);
            } else {
                currentValue = toDouble(nextNumber);
            }
            if (i > 0) {
                workings.add(MathFormat.fillPlaceholder(MathFormat.newlineMarker + "Dividing " + formatWithDefaultBase(result) + " by " + formatWithDefaultBase(currentValue) + " ...", MathFormat.colorBlueAlt));
                String equation = formatOperation(formatWithDefaultBase(result), formatWithDefaultBase(currentValue), divideSign);
                result = result / currentValue;
                workings.add(formatEquation(equation, formatWithDefaultBase(result)));
            } else {
                // The first operand replaces the initial 1, so that 1 is never divided.
                result = currentValue;
            }
        }
        // Example: 11 in base 2 divided by 10 in base 2 reads 3 and 2, gives 1.5, and converts
        // back to "1.1" in base 2. convertFromDecimal keeps at most eight fractional digits.
        String answer = result + "";
        if (!bases.get(0).equals("10")) {
            workings.add(MathFormat.fillPlaceholder(MathFormat.newlineMarker + "Converting back to base " + bases.get(0), MathFormat.colorBlueAlt));
            // toPlainString hands convertFromDecimal a decimal string with no exponent to split at
            // the point.
            Map<String, Object> converted = convertFromDecimal(BigDecimal.valueOf(result).toPlainString(), toInt(bases.get(0)));
            answer = (String) converted.get("answer");
            workings.addAll((List<String>) converted.get("workings"));
        }
        answer = formatWithBase(answer, bases.get(0));
        WorkingsBlock block = new WorkingsBlock(workings, answer);
        block.alignment = "left";
        block.showLines = false;
        return block;
    }

    /**
     * Works through bottomNumber's digits from the right; each digit's partial product becomes a
     * shifted row and is added to a running sum in base with trailing zeros. Example in base 4,
     * "12" × "13": digit 3 gives "102", digit 1 gives "12" summed as "120", and "102" + "120"
     * gives "222".
     */
    private static Map<String, Object> longMultiplyRow(String topNumber, String bottomNumber, int base,
            boolean firstStep) {
        Map<String, Object> result = new LinkedHashMap();
        List<String> workings = new ArrayList<>();
        if (firstStep) {
            workings.add(formatWithBase(topNumber, base));
        }
        workings.add(formatWithBase(timesEntity + "  " + bottomNumber, base));
        workings.add(highlightMarker);
        int bottomLength = bottomNumber.length();
        String total = "0";
        String shift = "";
        String addZeros = "";
        for (int i = 1; i <= bottomLength; i++) {
            int multiplier = toInt("" + bottomNumber.charAt(bottomLength - i));
            String partialResult = (String) multiplyByDigit(topNumber, multiplier, base).get("answer");
            // Displayed rows are indented with spaces, the sum uses trailing zeros
            String shiftedResult = partialResult + shift;
            // Only the last partial row carries the plus sign, and only when there is more than
            // one row.
            if (i == bottomLength && bottomLength > 1) {
                workings.add(plusSign + "  " + shiftedResult);
            } else {
                workings.add(shiftedResult);
            }
            total = (String) addInBase(total, partialResult + addZeros, base).get("answer");
            addZeros = addZeros + "0";
            shift = shift + nbspEntity + nbspEntity;
        }
        // A single-digit multiplier has one partial row, which is already the product, so no sum
        // row is added.
        if (bottomLength > 1) {
            workings.add(highlightMarker);
            workings.add(formatWithBase(total, base));
        }
        result.put("answer", total);
        result.put("workings", workings);
        return result;
    }

    /**
     * Every branch reads the first cleaned input, and CONVERSION also reads a second one holding
     * the target base. NONE matches no branch and returns null.
     */
    public static WorkingsBlock solve(String operationName, String[] inputs) {
        setOperation(operationName);
        inputHistory.put(operation, inputs);
        String[] cleanInput = WorkingsFormatter.cleanArray(inputs);
        int inputCount = cleanInput.length;
        if (operation.equals(BaseCalculator.OperationType.ADD_SUB)) {
            return addOrSubtract(cleanInput[0]);
         } 
         else if (operation.equals(BaseCalculator.OperationType.MULT)) {
            return multiply(cleanInput[0]);
          } 
          else if (operation.equals(BaseCalculator.OperationType.DIV)) {
            return divide(cleanInput[0]);
         } 
         else if (operation.equals(BaseCalculator.OperationType.CONVERSION)) {
            return convertBase(cleanInput[0], cleanInput[1]);
        } 
        else if (operation.equals(BaseCalculator.OperationType.UNKNOWN_BASE)) {
            return solveUnknownBase(cleanInput[0]);
        }
        return null;
    }

    /**
     * Subtracts number2 from number1 column by column from the right. Here digit1 is the
     * subtrahend's digit and digit2 the minuend's. When the minuend's digit is smaller and digits
     * remain to its left, borrowOne lowers that prefix and base is added to the digit. Example in
     * base 8, "42" − "5": 2 < 5, so "4" becomes "3" and 10 − 5 = 5, giving "35".
     */
    private static String subtractInBase(String number1, String number2, int base) {
        int len1 = number1.length();
        int len2 = number2.length();
        // Once the subtrahend runs out, the rest of the minuend is returned unchanged, which also
        // ends the recursion.
        if (len2 == 0) {
            return number1;
        }
        int digit1 = 0;
        if (len2 > 0) {
            int index2 = len2 - 1;
            digit1 = toInt("" + number2.charAt(index2));
            if (len2 == 1) {
                number2 = "";
            } else {
                number2 = number2.substring(0, index2);
            }
        }
        int digit2 = 0;
        if (len1 > 0) {
            int index1 = len1 - 1;
            digit2 = toInt("" + number1.charAt(index1));
            if (len1 == 1) {
                number1 = "";
            } else {
                number1 = number1.substring(0, index1);
                if (digit2 < digit1) {
                    number1 = borrowOne(number1, base);
                    digit2 = digit2 + base;
                }
            }
        }
        // Leading zeros stay, e.g. base 2 "10" − "1" gives "01".
        return subtractInBase(number1, number2, base) + (digit2 - digit1);
   }

    /**
     * Solves for a base written as a letter on the left of "=", as in "13_(b) = 7". The left
     * side's first digit run becomes a polynomial in that letter and is set equal to the
     * right-hand value, converted to base 10 first if it carries a base other than 10. Two digits
     * give a linear equation and three are factorised; any other count leaves the answer empty.
     */
    public static WorkingsBlock solveUnknownBase(String equation) {
        String[] sides = equation.split(Pattern.quote("="));
        Pattern digitPattern = Pattern.compile("[a-zA-Z]");
        Matcher digitMatcher = digitPattern.matcher(sides[0]);
        digitMatcher.find();
        String variable = digitMatcher.group(0);
        Pattern basePattern = Pattern.compile("[0-9]+");
        digitMatcher = basePattern.matcher(sides[0]);
        digitMatcher.find();
        String base = digitMatcher.group(0);
        int baseValue = toInt(base);
        // Going through int drops leading zeros, so the digit count matches the polynomial's
        // degree plus one.
        base = baseValue + "";
        int baseLength = base.length();
        String answer = "";
        String equationBase = "";
        // Expand the digits into a polynomial in the unknown base
        for (int i = 0; i < baseLength; i++) {
            if (i == 0) {
                // Example: "13" with variable b gives "1*b^(1)+3*b^(0)".
                equationBase = base.charAt(i) + "*" + variable + "^(" + (baseLength - i - 1) + ")";
            } else {
                equationBase = equationBase + "+" + base.charAt(i) + "*" + variable + "^(" + (baseLength - i - 1) + ")";
            }
        }
        Expression2 exp = new Expression2(equationBase, true);
        Map<String, Object> params = new LinkedHashMap<>();
        List<String> workings = new ArrayList<>();
        workings.add(equation);
        String value2String = sides[1];
        // Takes the digits inside a "_(...)" suffix on the right side as its base, and the first
        // digit run as the value, so "21_(3)" gives value 21 in base 3.
        Pattern subbasePattern = Pattern.compile("(?<=_\\()[0-9]+(?=\\))");
        digitPattern = Pattern.compile("[0-9]+(?=\\()|[0-9]+");
        Matcher subbaseMatcher = subbasePattern.matcher(value2String);
        digitMatcher = digitPattern.matcher(value2String);
        digitMatcher.find();
        String answer2 = digitMatcher.group(0);
        if (subbaseMatcher.find()) {
            String subBase2 = subbaseMatcher.group(0);
            if (!subBase2.equals("")) {
                int subBase2Value = toInt(subBase2);
                if (subBase2Value != 10) {
                    Map<String, Object> baseTo10 = BaseCalculator.convertToDecimal(answer2, subBase2Value);
                    workings.add(MathFormat.fillPlaceholder("Converting " + value2String + " to base 10 ...", MathFormat.colorBlueAlt));
                    workings.addAll((List<String>) baseTo10.get("workings"));
                    // The converted value is the double's plain form, e.g. 7 becomes "7.0".
                    answer2 = baseTo10.get("answer").toString();
                }
            }
        }
        workings.add(sides[0] + " = " + equationBase + " = " + answer2);
        if (baseLength == 2) {
            // Example "13_(b) = 7" becomes 1*b + 3 = 7, and the solver's own answer is used.
            Map<String, Object> result = EquationSolver.solveLinearEquation(equationBase, answer2, "=");
            workings.addAll((List<String>) result.get("workings"));
            answer = (String) result.get("answer");
        } else if (baseLength == 3) {
            // Example "121_(b) = 49": b^2 + 2b + 1 = 49 has roots 6 and -8, and only 6 passes the
            // positive-integer test below.
            Map<String, Object> solution = EquationSolver.solveByFactorization(equationBase + "=" + answer2);
            workings.addAll((List<String>) solution.get("workings"));
            workings.add(MathFormat.fillPlaceholder("Since a base must be a positive integer, ", MathFormat.colorBlueAlt));
            String root1 = ListUtils.trimNumber(solution.get("value1").toString());
            String root2 = ListUtils.trimNumber(solution.get("value2").toString());
            if (PathUtils.isInteger(root1) && toInt(root1) > 0) {
                answer = variable + " = " + root1;
                workings.add(variable + " = " + root1);
            } else if (PathUtils.isInteger(root2) && toInt(root2) > 0) {
                answer = variable + " = " + root2;
                workings.add(variable + " = " + root2);
            } else {
                workings.add(variable + MathFormat.fillPlaceholder(" has no correct answer", MathFormat.colorBlueAlt));
                answer = "No correct answer";
            }
        }
        return new WorkingsBlock(workings, answer, true);
    }

    /**
     * NONE is the starting value of operation and has no branch in solve, so solving with it
     * returns null.
     */
    public enum OperationType {
        NONE,
        ADD_SUB,
        MULT,
        DIV,
        CONVERSION,
        UNKNOWN_BASE
    }
}
