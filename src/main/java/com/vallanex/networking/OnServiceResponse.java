/*
 * Callback contract for a request: success with headers and body, failure with status and body, a
 * reload signal and progress counts.
 */
package com.vallanex.networking;

import cz.msebera.android.httpclient.Header;

public interface OnServiceResponse {
     void onSuccess(int statusCode,Header[] headers, byte[] response);

     void onFailure(int statusCode, byte[] errorResponse);

     void onReload(boolean reload);

     void onProgress(long progress, long total);
}
