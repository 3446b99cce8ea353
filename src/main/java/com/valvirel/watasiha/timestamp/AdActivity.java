/*
 * Supplies a fixed ad unit id string by overriding the library base activity's getAdUnitId.
 */
package com.valvirel.watasiha.timestamp;

public abstract class AdActivity extends com.valvirel.watasiha.mylibrary.AdActivity {
    @Override
    protected String getAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }
}
