/*
 * A plain holder of public fields: one flag for each login type and, for most types, the bound
 * account's name, with getters only for some of the flags. bind94Hi, bindPPID and bindPhone have
 * no getter, no name field has one, and bind94Hi has no name field.
 */
package com.torrora.android.sdk.bean;

/** Which login types the user has bound, and the bound account's name for each. */
public class QGUserBindInfo {
    /**
     * Java defaults each flag to false, so a type never set reads as unbound.
     */
    public boolean bindFacebook, bindGoogle, bindEmail, bindVk, bindPlay, bindLine, bindTwitter,
            bindNaver, bind94Hi, bindTapTap, bindPPID, bindApple, bindTikTok, bindKaKao, bindPhone;
    /**
     * A name that is never set stays null.
     */
    public String fbAccountName, googleAccountName, emailAccountName, vkAccountName,
            playAccountName, lineAccountName, twitterAccountName, naverAccountName,
            tapTapAccountName, ppidAccountName, appleAccountName, tiktokAccountName,
            kakaoAccountName, phoneNum;

    public boolean isBindFacebook() { return bindFacebook; }
    public boolean isBindGoogle() { return bindGoogle; }
    public boolean isBindEmail() { return bindEmail; }
    public boolean isBindVk() { return bindVk; }
    public boolean isBindPlay() { return bindPlay; }
    public boolean isBindLine() { return bindLine; }
    public boolean isBindTwitter() { return bindTwitter; }
    public boolean isBindNaver() { return bindNaver; }
    public boolean isBindTapTap() { return bindTapTap; }
    public boolean isBindApple() { return bindApple; }
    public boolean isBindTikTok() { return bindTikTok; }
    public boolean isBindKaKao() { return bindKaKao; }
}
