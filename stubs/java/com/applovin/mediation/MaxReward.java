package com.applovin.mediation;

/** Stand-in for a MAX reward (see AppLovinSdk). */
public class MaxReward {
}
