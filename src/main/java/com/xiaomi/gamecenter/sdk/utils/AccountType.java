package com.xiaomi.gamecenter.sdk.utils;

/**
 * The account a player signs in with. Its ordinal is the account type number that the SDK's
 * servers, the stored sign-in and the login result carry.
 */
public enum AccountType {
    AccountType_MI, AccountType_QQ, AccountType_WX
}
