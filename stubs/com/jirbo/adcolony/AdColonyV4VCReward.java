/*
 * Stand-in for AdColony 2.x (com.jirbo.adcolony): the outcome of a rewarded video. See AdColony.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

    private final boolean success;

    AdColonyV4VCReward(boolean success) {
        this.success = success;
    }

    /** Whether the video was watched to the end, which earns the reward. */
    public boolean success() {
        return success;
    }
}
