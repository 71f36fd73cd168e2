package app.common.core.permission.model;

import vpn.flatvpn.proxy.unblock.free.R;

/**
 * The runtime permission groups the app can ask for: each holds every permission of its group (a
 * request for one is answered for the group), the label the guide shows and the key suffix its
 * "always denied" mark is kept under. Phone and call log split at Android 9 (PermissionRequester
 * picks the set by SDK level).
 */
public enum PermissionGroup {
    /**
     * Each constant lists its whole group, so a request for one permission is answered for all of
     * them.
     */
    Calendar("calendar", R.string.permission_group_calendar,
            "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"),
    Camera("camera", R.string.permission_group_camera,
            "android.permission.CAMERA"),
    Contacts("contacts", R.string.permission_group_contacts,
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"),
    Location("location", R.string.permission_group_location,
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
    Microphone("microphone", R.string.permission_group_microphone,
            "android.permission.RECORD_AUDIO"),
    Message("message", R.string.permission_group_message,
            "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH", "android.permission.RECEIVE_MMS"),
    Storage("storage", R.string.permission_group_storage,
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
    /**
     * Phone_V8 and Phone_V9 share the key suffix "phone", so one "always denied" mark serves both
     * sets.
     */
    Phone_V8("phone", R.string.permission_group_phone,
            "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG", "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP", "android.permission.PROCESS_OUTGOING_CALLS"),
    Phone_V9("phone", R.string.permission_group_phone,
            "android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS", "android.permission.CALL_PHONE",
            "android.permission.ANSWER_PHONE_CALLS", "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP"),
    /**
     * From Android 9 the call log permissions form their own group; on older releases they belong
     * to Phone_V8.
     */
    CallLog_V9("call_log", R.string.permission_group_call_log,
            "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG",
            "android.permission.PROCESS_OUTGOING_CALLS");

    public final String keySuffix;
    public final int nameResId;
    /**
     * Callers must not write into this array: it is the group's only copy, shared by every user of
     * the constant.
     */
    public final String[] completePermissions;

    PermissionGroup(String keySuffix, int nameResId, String... completePermissions) {
        this.keySuffix = keySuffix;
        this.nameResId = nameResId;
        this.completePermissions = completePermissions;
    }
}
