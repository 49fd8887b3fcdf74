// Stand-in for the GameAnalytics SDK (com.gameanalytics.sdk), which no registry serves: the progression statuses.
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start, Complete, Fail
}
