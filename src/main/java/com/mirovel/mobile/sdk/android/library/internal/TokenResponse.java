/*
 * Carries the fields of a token response, mapped by Gson from snake_case JSON keys onto private
 * fields and read through getters. It also offers a static helper that joins strings with single
 * spaces.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

/**
 * Container for a successful token response.
 */
@SuppressWarnings("PMD.LongVariable")
public final class TokenResponse  {
  @SerializedName("token_type")
  private String tokenType;

  @SerializedName("access_token")
  private String accessToken;

  @SerializedName("refresh_token")
  private String refreshToken;

  @SerializedName("secondary_refresh_token")
  private String secondaryRefreshToken;

  /**
   * Because this is a primitive int, a missing expires_in key leaves 0 rather than null.
   */
  @SerializedName("expires_in")
  private int expiresIn;

  @SerializedName("id_token")
  private String idToken;

  @SerializedName("profile_id")
  private String profileId;

  public TokenResponse(final String tokenType, final String accessToken, final String refreshToken, final String secondaryRefreshToken, final int expiresIn, final String idToken, final String profileId)
  {
    super();
    this.tokenType = tokenType;
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    this.secondaryRefreshToken = secondaryRefreshToken;
    this.expiresIn = expiresIn;
    this.idToken = idToken;
    this.profileId = profileId;
  }

  public String getTokenType() {
    return tokenType;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public String getSecondaryRefreshToken() {
    return secondaryRefreshToken;
  }

  public int getExpiresIn() {
    return expiresIn;
  }

  public String getIdToken() {
    return idToken;
  }

  public String getProfileId() {
    return profileId;
  }

  /**
   * This no-argument constructor lets Gson create the object and then fill its fields by
   * reflection.
   */
  public TokenResponse() {
  }

  public static String joinWithSpaces(final String[] elements) {
    final StringBuilder result = new StringBuilder();
    // An empty array gives an empty string, and a null element is appended as the text null.
    for (final String element : elements) {
      // A space goes before an element only when text is already present, so leading empty strings
      // add no separator. For example, an empty string followed by a gives a, while a, an empty
      // string and b give a, two spaces, then b.
      if (result.length() > 0) {
        result.append(' ');
      }
      result.append(element);
    }
    return result.toString();
  }
}
