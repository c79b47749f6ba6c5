/*
 * Holds a currency symbol, a code and a rate that multiplies amounts into that currency, and
 * formats the converted amount.
 */
package app.util2;

public class Currency {
        String symbol;
        String code;
        double rate;

        public Currency(String symbol, String code, double rate) {
            this.symbol = symbol;
            this.code = code;
            this.rate = rate;
        }

        /**
         * Example: with rate 0.5, an amount of 1000 becomes the symbol, a space and 500.00.
         */
        public String format(double nairaAmount) {
            double converted = convert(nairaAmount);
            return symbol+" "+String.format("%,.2f", converted);
        }

        public double convert(double value) {
            return value * rate;
        }
    }
