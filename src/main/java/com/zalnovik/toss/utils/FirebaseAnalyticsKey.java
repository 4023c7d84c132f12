/*
 * Event names passed to Utility.logFirebaseAnalytic when a toss lands heads or tails.
 */
package com.zalnovik.toss.utils;

public class FirebaseAnalyticsKey {
    public static final String TOSS_HEAD ="toss_head";
    public static final String TOSS_TAIL ="toss_tail";
}
