/*
 * Carries out MediaDrm provisioning and key requests over HTTP for one video. Provisioning appends
 * the request data, decoded as a string, to the default URL the platform supplies. Key requests
 * send the key data to the request's default URL, or to a proxy URL built from the video id when
 * that default is empty.
 */
package app.core;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

@TargetApi(18)
public class ProxyDrmCallback implements MediaDrmCallback
{
  private final String url;

  public ProxyDrmCallback(final String videoId) {
    this.url = proxyUrlWithVideoId(videoId);
  }

  private static String proxyUrlWithVideoId(final String videoId) {
    return "http://wv-staging-proxy.appspot.com/proxy?provider=YouTube&video_id=" + videoId;
  }

  @Override
  public byte[] executeProvision(final UUID uuid, final MediaDrm.ProvisionRequest provisionRequest) throws IOException {

    final String defaultUrl = provisionRequest.getDefaultUrl();
    final String data = new String(provisionRequest.getData());

    final String urlStringBuilder = defaultUrl + "&signedRequest=" + data;
    return Util.executeRequest(urlStringBuilder, null, null);
  }

  @Override
  public byte[] executeKeyRequest(final UUID uuid, final MediaDrm.KeyRequest keyRequest) throws IOException {
    return Util.executeRequest(getDefaultUrlWithPossibleVideoIdInBackup(keyRequest), keyRequest.getData(), null);
  }

  private String getDefaultUrlWithPossibleVideoIdInBackup(final MediaDrm.KeyRequest keyRequest) {
    final String defaultUrl = keyRequest.getDefaultUrl();
    // TextUtils.isEmpty treats null and an empty string alike, so either one falls back to the
    // video-id URL.
    return (!TextUtils.isEmpty(defaultUrl)) ? defaultUrl : this.url;
  }
}
