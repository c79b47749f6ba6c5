/*
 * Simulates an audience vote. The correct option gets a clamped Gaussian share, the wrong options
 * split the rest in random chunks, and the option with the most votes becomes the leader. toSvg
 * then draws the stored percentages as a bar chart. All instances draw from one lazily created
 * Random.
 */
package app.lifeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AudiencePoll {

    static Random random;
    List<Integer> options;
    int correctOption = 0;

    /**
     * These are defaults only; the constructor recomputes both from the option count.
     */
    int spread = 20;
    int mean = 200/4;

    /**
     * Indexed by position in options, not by option value; with at least two options the entries
     * sum to 100.
     */
    public int[] percentages;
    public int leadingIndex = 0;
    public int leadingOption = 0;

    private static Random sharedRandom() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    public AudiencePoll(List<Integer> options, int correctOption) {
        Random rand = sharedRandom();
        int choiceCount = options.size();
        int wrongCount = choiceCount - 1;

        // Mean depends on number of choices: 50 for 4 options
        mean = 200 / choiceCount;
        // With 4 options mean is 50 and spread 12; with 3 options they are 66 and 16.
        spread = mean / 4;

        this.options = options;
        this.correctOption = correctOption;
        percentages = new int[choiceCount];

        int correctVotes = sampleValue();
        percentages[options.indexOf(correctOption)] = correctVotes;

        int remaining = 100 - correctVotes;
        List<Integer> wrongChoices = new ArrayList<>();

        for (int i = 0; i < choiceCount; i++) {
            if (options.get(i) != correctOption) {
                wrongChoices.add(options.get(i));
            }
        }

        // The last wrong option takes whatever remains, so the total is exactly 100. For example,
        // correct 58 leaves 42, a 45% draw gives 18 and leaves 24 for the next.
        for (int i = 0; i < wrongCount; i++) {
            int wrong = wrongChoices.get(i);

            if (i == wrongCount - 1) {
                percentages[options.indexOf(wrong)] = remaining;
            } else {
                // Take a random share of remaining (between 20%-70% to avoid extremes)
                int chunk = (int)(remaining * (0.2 + rand.nextDouble() * (0.7 - 0.2)));
                percentages[options.indexOf(wrong)] = chunk;
                remaining -= chunk;
            }
        }

        // Find the leader
        int maxVotes = 0;
        // The strict comparison keeps the earliest index on ties.
        for (int i = 0; i < percentages.length; i++) {
            if(percentages[i]>maxVotes)
            {
                maxVotes = percentages[i];
                leadingIndex = i;
                leadingOption = options.get(i);
            }
        }
    }

    // Random share for the correct option
    private int sampleValue() {
        // For example, a draw of 1.5 with spread 12 and mean 50 gives 68.
        int val = (int)(sharedRandom().nextGaussian() * spread + mean);
        val = Math.max(30, Math.min(80, val)); // clamp between 30% and 80%
        return val;
    }

    public String toSvg() {
        int n = percentages.length;
        float totalWidth = 200;
        float totalHeight = 200;
        float barSpacing = 20;
        // With 4 bars barWidth is (200 - 20) / 4 - 20 = 25, and bars start at x 20, 65, 110 and
        // 155.
        float barWidth = (totalWidth - barSpacing) / n - barSpacing;
        float maxHeight = totalHeight*0.8f;

        StringBuilder builder = new StringBuilder();
        String barColor = "#FFC107";

        // Scale: the leading bar fills 1/1.2 of the chart height
        float vMax = percentages[leadingIndex];

        for (int i = 0; i < n; i++) {
            // Heights are relative to the leader, so the leading bar is about 133 of the 160
            // units; y puts every bar's bottom at 160, with its label 16 below.
            float barHeight = (percentages[i] * maxHeight) / (vMax*1.2f);
            float x = i * (barWidth + barSpacing) + barSpacing;
            float y = maxHeight - barHeight;

            // Option value 1 becomes A, 3 becomes C.
            String label = String.valueOf((char)('A' + options.get(i) - 1));
             builder.append(
                    String.format(Locale.ROOT,
                            "<rect fill=\"%s\" x=\"%f\" y=\"%f\" width=\"%f\" height=\"%f\" />",
                            barColor, x, y, barWidth, barHeight
                    )
            );
            builder.append(
                    String.format(Locale.ROOT,
                            "<text fill=\"%s\" x=\"%f\" y=\"%f\" font-size=\"12px\">%s</text>",
                            "#FFFFFF", x+barWidth/3, y+barHeight+16, label
                    )
            );
        }

        String rect =
                String.format(Locale.ROOT,
                        "<rect fill=\"%s\" x=\"%f\" y=\"%f\" width=\"%f\" height=\"%f\" stroke=\"#FFFFFF\" stroke-width=\"4\" rx=\"10\" ry=\"10\" />",
                        "#0D1435", 0f, 0f, totalWidth, totalHeight);


        // Return full SVG string
        return
                String.format(Locale.ROOT,
                        "<svg width=\"%f\" height=\"%f\">%s %s</svg>",
                        totalWidth, totalHeight, rect, builder.toString()
                );
    }


}
