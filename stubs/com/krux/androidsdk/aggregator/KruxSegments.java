// Stand-in for the Krux SDK (com.krux.androidsdk.aggregator), which no registry serves: the callback
// that receives the user's segments.
package com.krux.androidsdk.aggregator;

public interface KruxSegments {
    void getSegments(String segments);
}
