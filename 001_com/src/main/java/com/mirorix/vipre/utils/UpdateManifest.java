/*
 * Parses the update server's JSON manifest into immutable fields, requiring all five keys before
 * reading any of them. The version, url and sha1 fields have getters; released_at and size are
 * stored but not exposed.
 */
package com.mirorix.vipre.utils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an update manifest from the update server
 */
public class UpdateManifest {

  private final Version2 version;
  private final String url;
  private final String sha1;
  private final String releasedAt;
  private final long size;

  public UpdateManifest(JSONObject manifest) throws ParseException, JSONException {
    // A missing key throws JSONException, and so does a key of the wrong type in getString or
    // getLong; a malformed version throws ParseException from Version2.parse.
    if (manifest.has("version")
        && manifest.has("url")
        && manifest.has("released_at")
        && manifest.has("sha1")
        && manifest.has("size")) {

      this.version = Version2.parse(manifest.getString("version"));
      this.url = manifest.getString("url");
      this.releasedAt = manifest.getString("released_at");
      this.sha1 = manifest.getString("sha1");
      this.size = manifest.getLong("size");
    } else {
      throw new JSONException("invalid response received");
    }
  }

  public Version2 getVersion() {
    return version;
  }

  public String getUrl() {
    return url;
  }

  public String getSha1() {
    return sha1;
  }
}
