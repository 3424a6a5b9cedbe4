/*
 * Interceptor that only observes. Outside a release build it logs connection details for each
 * request and, if the rest of the chain throws, logs the error together with server IP, client IP
 * and protocol. The request is passed on unchanged, and any exception is rethrown. In a release
 * build it does nothing but proceed.
 */
package sg.bigo.bigohttp.interceptor;

import java.io.IOException;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.BigoHttpHolder;
import sg.bigo.bigohttp.BigoHttpLog;
import sg.bigo.bigohttp.util.ClientIpResolver;

public class NetworkLogInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();

    String url = request.url().toString();

    String errorMsg = "";
    // Connection details are logged before proceeding only outside a release build.
    if (!BigoHttpHolder.isRelease()) {
      String serverIP = null;
      if (chain.connection() != null && chain.connection().route() != null) {
        serverIP = chain.connection().route().socketAddress() + "";
      }

      Connection connection = chain.connection();
      Protocol protocol = null;
      if (connection != null) {
        protocol = connection.protocol();
      }

      String localSocketAddr = "";
      // Each link is checked, so a missing connection, socket or local address leaves the field as
      // an empty string instead of throwing.
      if (connection != null && connection.socket() != null && connection.socket().getLocalSocketAddress() != null) {
        localSocketAddr = connection.socket().getLocalSocketAddress().toString();
      }

      BigoHttpLog.info("bigo-http", "--> networking " + url + " (host:" + serverIP + ") " + protocol + " - " + localSocketAddr);
    }

    try {
      return chain.proceed(request);
    } catch (Exception e) {
      if (!BigoHttpHolder.isRelease()) {
        errorMsg = e.getMessage();
        // The client IP is read from the holder only on the failure path.
        String clientIP = ClientIpResolver.getClientIp(BigoHttpHolder.getClientIp());

        String serverIP = null;
        String protocol = null;
        if (chain.connection() != null) {
          protocol = chain.connection().protocol().toString();

          if (chain.connection().route() != null) {
            // Only the IP address is logged here, without the port, unlike the full socket address
            // in the pre-request line.
            serverIP = chain.connection().route().socketAddress().getAddress() + "";
          }
        }

        BigoHttpLog.info("bigo-http", "--> "
          + ",ErrorMessage:" + errorMsg
          + ",url:" + url + ",(serIP:" + serverIP + ",clientIp:" + clientIP + ")"
          + ",protocol:" + protocol);
      }
      // The original exception is rethrown so that outer interceptors and the caller see it
      // unchanged.
      throw e;
    }
  }
}
