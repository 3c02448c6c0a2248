/*
 * Keeps a primary and a secondary token set in memory as TokenResponse objects. Every change
 * builds a new TokenResponse that copies the untouched fields instead of editing the old one.
 * Accessors return null when no set is held. The profile checks compare the primary set's profile
 * id with a given UserProfile. onRefreshTokenStored and onFingerprintTokenStored null out one
 * refresh slot and keep the rest.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.support.annotation.NonNull;

import com.nimbusds.jose.JOSEObject;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

@Internal
public final class TokenHolder {

  private  TokenResponse tokens;
  private  TokenResponse secondaryTokens;
  private static TokenHolder instance;
  private JOSEObject jwt;

  /**
   * Each construction overwrites the static instance, so getInstance returns the most recently
   * created holder, or null before any exists.
   */
  public TokenHolder() {

    instance = this;

  }

  @Deprecated
  public static TokenHolder getInstance() {
    return instance;
  }

  public final void setTokens(TokenResponse tokens) {
    this.tokens = tokens;
  }

  public final void setSecondaryTokens(TokenResponse tokens) {
    this.secondaryTokens = tokens;
  }

  public final void setJwt(JOSEObject jwt) {
    this.jwt = jwt;
  }

  /**
   * With no tokens held, this creates a set with only the refresh token, a null profile id and an
   * expiresIn of 0. hasRefreshToken then compares the profile's id against null and returns false.
   */
  public final void useRefreshToken(String refreshToken) {
    if(tokens==null){
      tokens = new TokenResponse(null, null, refreshToken, null, 0, null, null);
    } else {
      // The value goes into the third constructor slot, which getRefreshToken reads back.
      tokens = new TokenResponse(tokens.getTokenType(), tokens.getAccessToken(), refreshToken, tokens.getSecondaryRefreshToken(), tokens.getExpiresIn(), tokens.getIdToken(), tokens.getProfileId());
    }
  }

  public final TokenResponse getTokens() {
    return this.tokens;
  }

  public final String getAccessToken() {
    return tokens == null ? null : tokens.getAccessToken();
  }

  public final String getRefreshToken() {
    return tokens == null ? null : tokens.getRefreshToken();
  }

  /**
   * Reads the secondary refresh slot of the primary set, not of secondaryTokens.
   */
  public final String getFingerprintRefreshToken() {
    return tokens == null ? null : tokens.getSecondaryRefreshToken();
  }

  public final String getSecondaryAccessToken() {
    return secondaryTokens == null ? null : secondaryTokens.getAccessToken();
  }

  @Deprecated
  public final boolean hasAccessToken() {
    return tokens != null && tokens.getAccessToken() != null;
  }

  /**
   * Needs an access token and an equal profile id; once a token exists, userProfile.getProfileId()
   * must be non-null or equals throws.
   */
  public final boolean isProfileAuthenticated(@NonNull UserProfile userProfile) {
    return tokens != null && tokens.getAccessToken() != null ? userProfile.getProfileId().equals(tokens.getProfileId()) : false;
  }

  public final boolean hasRefreshToken(@NonNull UserProfile userProfile) {
    // Registration is judged from the getRefreshToken slot, which is the same slot useRefreshToken
    // writes.
    return tokens != null && tokens.getRefreshToken() != null ? userProfile.getProfileId().equals(tokens.getProfileId()) : false;
  }

  public final boolean hasSecondaryAccessToken() {
    return secondaryTokens != null && secondaryTokens.getAccessToken() != null;
  }

  /**
   * Does nothing when no tokens are held; afterwards getRefreshToken returns null.
   */
  public final void onRefreshTokenStored() {

    if(tokens!=null) {
      this.tokens = new TokenResponse(tokens.getTokenType(), tokens.getAccessToken(), null, tokens.getSecondaryRefreshToken(), tokens.getExpiresIn(), tokens.getIdToken(), tokens.getProfileId());
    }
  }

  public final void onFingerprintTokenStored() {
    if(tokens!=null) {

      this.tokens = new TokenResponse(tokens.getTokenType(), tokens.getAccessToken(), tokens.getRefreshToken(), null, tokens.getExpiresIn(), tokens.getIdToken(), tokens.getProfileId());
    }
  }

  /**
   * secondaryTokens stays non-null, so hasSecondaryAccessToken turns false while its refresh and
   * other fields survive.
   */
  public final void clearSecondaryAccessToken() {
    if(secondaryTokens!=null) {
      this.secondaryTokens = new TokenResponse(secondaryTokens.getTokenType(), null, secondaryTokens.getRefreshToken(), secondaryTokens.getSecondaryRefreshToken(), secondaryTokens.getExpiresIn(), secondaryTokens.getIdToken(), secondaryTokens.getProfileId());
    }
  }
}
