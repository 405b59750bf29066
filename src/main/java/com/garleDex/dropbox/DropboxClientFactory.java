package com.garleDex.dropbox;

import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Creates a new client instance, or returns an already-created client instance, of DbxClientV2 which
 * can then be used to make requests to the Dropbox API.
 */
public class DropboxClientFactory
{
  private static DbxClientV2 sDbxClient;

  public static void init(DbxCredential refreshToken) {
    // Rebuilds the credential with expiry -1, keeping its access token, refresh token and app key.
    refreshToken = new DbxCredential(refreshToken.getAccessToken(),
            Long.valueOf(-1L), refreshToken.getRefreshToken(), refreshToken.getAppKey());

    // Only the first call builds a client; later calls are ignored until clearClient resets it.
    if (sDbxClient == null) {
      sDbxClient = new DbxClientV2(DbxRequestConfigFactory.getRequestConfig(), refreshToken);
    }
  }

  public static DbxClientV2 getClient() {
    if (sDbxClient != null) {
      return sDbxClient;
    } else {
      throw new IllegalStateException("Client not initialized.");
    }
  }

  public static void clearClient() {
    sDbxClient = null;
  }

}
