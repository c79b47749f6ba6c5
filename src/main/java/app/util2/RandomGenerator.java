/*
 * Produces pseudo-random numbers from two 32-bit states. Each state advances by multiplying its
 * low 16 bits and adding its high 16 bits, and the two are then combined into one output.
 */
package app.util2;

/**
 * Generates random amounts with a given seed
 */
public class RandomGenerator{

    /**
     * These are static, so every instance shares and advances the same pair, and each constructor
     * call reseeds it for all instances.
     */
    public static long stateA = 45656L, stateB = 62568L;

    private static long modulus = (long) 0x100000000L;

    public RandomGenerator(long a, long b){

        stateA = a;
        stateB = b;
    }

    private long nextState(){
        stateA = 36969L * (stateA & 65535L) + (stateA >>> 16);
        if(stateA >= modulus){
            stateA = stateA - modulus;
        }

        stateB = 18000L * (stateB & 65535L) + (stateB >>> 16);
        if(stateB >= modulus){
            stateB = stateB - modulus;
        }

        long c = shiftRightUnsigned(stateA, 16) + stateB;

        if(c >= modulus){
            c = c - modulus;
        }

        return c;
    }

    public static String padString(String source, String paddingChar, int size, boolean paddLeft){
        int x = size - source.length();
        if(x <= 0){ return source; }
        for(int i=0; i < x; i++){
            if(paddLeft){
                source = paddingChar + source;
            }else{
                source = source + paddingChar;
            }
        }

        return source;
    }

    // Drops the first b bits of the 32-bit binary form and pads zeros on the right
    private static long shiftRightUnsigned(long a, int b){
        // Example: a = 1 and b = 16 pad to 31 zeros and a one, keep the last 16 characters and pad
        // 16 zeros on the right, which gives 65536.
        String bnry = Long.toBinaryString(a);

        bnry = padString(bnry, "0", 32, true);
        bnry = bnry.substring(b);
        bnry = padString(bnry, "0", 32, false);
        return Long.valueOf(bnry, 2);
    }

    public int nextIntInRange(int lowerLimit, int upperLimit){
        int diff = upperLimit - lowerLimit;
        double r = nextDouble();

        // Example: lowerLimit 1 and upperLimit 7 give diff 6. Multiplying by r, which lies
        // strictly between 0 and 1, and flooring gives 0 to 5. Results therefore run from 1 to 6,
        // and upperLimit is never returned.
        int nr = (int) (Math.floor(diff*r)) + lowerLimit;

        return nr;
    }

    public double nextDouble(){
        return (nextState() + 1.0) / (Math.pow(2, 32) + 2);
    }
}
