package com.vallanex.usernotverified;

/**
 * The "account not verified" prompt offered to members whose documents are not verified yet. The
 * prompt itself is shown by Utility.showUserNotVerifiedYet; callers decide what its two choices
 * do through UserNotificationDialogListener (upload usually opens UserVerficationDocumentUpload).
 */
public final class UserNotVerifiedDialog {

    public interface UserNotificationDialogListener {
        void onUploadDocumentClick();

        void onCancelButtonClick();
    }

    private UserNotVerifiedDialog() {
    }
}
