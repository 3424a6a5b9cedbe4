/*
 * Interceptor that passes each request on unchanged and logs at debug level the failures it sees:
 * a null response, any status code other than 200, and any exception whose message lacks
 * "Canceled". The response or exception reaches the caller exactly as it arrived. The server
 * address comes from the chain's connection route when one exists.
 */
package sg.bigo.bigohttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.BigoHttpLog;

public class LoggingInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Response response = null;

    try {
      response = chain.proceed(request);

      String serverIp = null;
      if (chain.connection() != null && chain.connection().route() != null) {
        serverIp = chain.connection().route().socketAddress().toString();
      }

      if (response == null) {
        BigoHttpLog.debug("bigo-http", "url=" + request.url() + ", response=null,serverIP:"
          + serverIp);
      } else {
        int code = response.code();
        if (code != 200) {
          BigoHttpLog.debug("bigo-http", "url=" + response.request().url() + ", status code=" + code
            + ",serverIP:" + serverIp);
        }
      }
      return response;
    } catch (Exception e) {
      // A null message is treated as empty so that the contains check cannot throw.
      String error = e.getMessage() ==  null ? "" : e.getMessage();
      if (!error.contains("Canceled")) {
        BigoHttpLog.debug("bigo-http", "url=" + request.url() + ", error=" + e);
      }
      throw e;
    }
  }
}
