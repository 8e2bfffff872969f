/*
 * Combines per-segment classifier results into one verdict. Each partial result votes for the
 * class with its highest score. getProblemProbability averages those highest scores, records the
 * most-voted class and caches the average until results are added. getFinalResult maps the average
 * onto thresholds. getFinalResultProblemClass returns "" until getProblemProbability has run.
 */
package org.synorel.audiodsp.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoiseClassifierResult {

    public static final int RES_OK = 1;
    public static final int RES_PROBLEM = -1;
    public static final int RES_ND = 0;
    public static final int RES_NA = -2;
    public static final String PROBLEM_CLASS_C1 = "C1";
    public static final String PROBLEM_CLASS_C2 = "C2";
    public static final String PROBLEM_CLASS_C3 = "C3";
    public static final String PROBLEM_CLASS_C4 = "C4";

    private List<NCPResult> partialResults;
    /**
     * A negative value means the cache is stale; the -100 result for an empty list is also
     * negative, so that case is recomputed on every call.
     */
    private double cachedProblemProbability = -1;
    private String finalProblemClass = "";

    public NoiseClassifierResult() {
        partialResults = new ArrayList<>();
    }

    public void addPartialResult(NCPResult partialResult) {
        partialResults.add(partialResult);
        cachedProblemProbability = -1;
    }

    /**
     * Returns the live list; changes made through it do not reset the cached probability.
     */
    public List<NCPResult> getPartialResults() {
        return partialResults;
    }

    public double getProblemProbability() {

        if (cachedProblemProbability >= 0) {
            return cachedProblemProbability;
        }

        double total = 0;
        int count = 0;
        Map<String, Integer> voteCounts = new HashMap<>();
        String verdict;
        for (NCPResult pr : partialResults) {
            verdict = "";
            // Because max starts at 0 and every comparison is strict, a result whose scores are
            // all at most 0 votes for "" and adds 0 to the total, and a tie keeps the earlier
            // class.
            double max = 0;
            if (pr.tonalityScore() > max) {
                max = pr.tonalityScore();
                verdict = PROBLEM_CLASS_C1;
            }
            if (pr.harmonicScore() > max) {
                max = pr.harmonicScore();
                verdict = PROBLEM_CLASS_C2;
            }
            if (pr.c3EventScore() > max) {
                max = pr.c3EventScore();
                verdict = PROBLEM_CLASS_C3;
            }
            if (pr.broadbandScore() > max) {
                max = pr.broadbandScore();
                verdict = PROBLEM_CLASS_C4;
            }
            // update vote count
            Integer voteCount = voteCounts.get(verdict);
            if (voteCount == null) {
                voteCount = 0;
            }
            voteCounts.put(verdict, ++voteCount);
            total += max;
            count++;
        }

        String winnerClass = "";
        int winCount = 0;
        Integer voteCount;
        // HashMap order is unspecified, so when two classes have equal votes, whichever is
        // iterated first wins.
        for (String problemClass : voteCounts.keySet()) {
            voteCount = voteCounts.get(problemClass);
            if ((voteCount == null) || (voteCount <= winCount)) {
                continue;
            }
            winCount = voteCount;
            winnerClass = problemClass;
        }
        finalProblemClass = winnerClass;

        // -100 marks the case with no partial results, which getFinalResult reports as RES_NA.
        double result = -100.0;
        if (count > 0) {
            result = (total / count);
        }

        cachedProblemProbability = result;
        return cachedProblemProbability;
    }

    public String getFinalResultMessage() {
        String res;
        switch (getFinalResult()) {
            case RES_PROBLEM:
                res = "!Problem!";
                break;
            case RES_ND:
                res = "Possible Problem";
                break;
            case RES_OK:
                res = "OK";
                break;
            case RES_NA:
            default:
                res = "N/A";
                break;
        }
        return res;
    }

    public String getFinalResultProblemClass() {
        return finalProblemClass;
    }

    public int getFinalResult() {
        int finalResult = RES_NA;
        double p = getProblemProbability();
        // For example, an average of 67.5 gives RES_ND, 70 gives RES_PROBLEM, 30 gives RES_OK and
        // -100 gives RES_NA.
        if (p > 67.5) {
            finalResult = RES_PROBLEM;
        } else if (p > 47.5) {
            finalResult = RES_ND;
        } else if (p >= 0) {
            finalResult = RES_OK;
        }
        return finalResult;
    }

    public void add(NoiseClassifierResult another) {
        if (another != null) {
            // The stored problem class stays unchanged until getProblemProbability runs again.
            partialResults.addAll(another.getPartialResults());
            cachedProblemProbability = -1;
        }
    }

}
