/*
 * Stand-in for AdColony 2.x (com.jirbo.adcolony): told when a rewarded video earns its reward.
 * See AdColony.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
