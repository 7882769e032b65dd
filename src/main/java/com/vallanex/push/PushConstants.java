/*
 * Shared string keys for push messages; GCM_MSG_JSON matches the extra name under which
 * UserPresentBroadcastReceiver puts a cached payload.
 */
package com.vallanex.push;

public interface PushConstants {
    public static final String GCM_MSG_JSON = "gcm_msg_json";
    public static final String GCM_ACTION_SIMPLE = "gcm_simple_message";
    public static final String GCM_POST_MESSAGE = "gcm_post_message" ;
    public static final String GCM_NORML_MESSAGE = "gcm_norml_message";
    public static final String GCM_VERSION_UPDATE = "gcm_version_update";
}
