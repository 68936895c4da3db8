package com.draranex.common;

/**
 * The actions native code asks of the web app; each is sent by its constant name.
 */
public enum JSActionType {
    /**
     * Sent by constant name, so renaming a constant changes what the web app receives.
     */
    JSCheckNotifications,
    JSDownloadComplete,
    JSDoDisplayNewWindow,
    JSResyncDevice,
    JSResetDevice,
    JSSetForegroundMode,
    JSRestoreStorage,
    JSRegisterUser,
    JSSetInStorage,
    JSRemoveFromStorage
}
