/*
 * Plain constants with no fields; LOGIN has ordinal 0 and FORCE has 1.
 */
package com.tt.ug.luckycat.game;

/**
 * What started an invite code upload (InviteCodeManager.uploadInviteCode): a sign-in, or
 * InviteCodeManager.forceUpload.
 */
public enum UploadTrigger {
    LOGIN,
    FORCE
}
