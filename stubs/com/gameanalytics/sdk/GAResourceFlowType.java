// Stand-in for the GameAnalytics SDK (com.gameanalytics.sdk), which no registry serves: the resource flow types.
package com.gameanalytics.sdk;

public enum GAResourceFlowType {
    Source, Sink
}
