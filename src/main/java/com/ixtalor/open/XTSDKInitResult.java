/*
 * Bare result holder whose single public int field is written directly.
 */
package com.ixtalor.open;

/**
 * Passed to XTSDKInitObsv.onInitFinish; mInitErrCode 1 means the SDK is initialised.
 */
public class XTSDKInitResult {
    public int mInitErrCode;
}
