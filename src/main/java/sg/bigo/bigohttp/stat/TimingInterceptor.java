/*
 * Brackets each request for HttpStatManager: it starts a stat, records the client IP, and then
 * reports either the response code or the IOException.
 */
package sg.bigo.bigohttp.stat;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.BigoHttpHolder;

public class TimingInterceptor implements Interceptor {
 public TimingInterceptor() {}

 @Override
 public Response intercept(Chain chain) throws IOException {
  Request request = chain.request();
  HttpStatManager.getInstance().onStart(request.url());
  RequestStat stat = HttpStatManager.getInstance().getCurrentStat();
  if (stat != null) {
   try {
    stat.clientIp = BigoHttpHolder.getClientIp();
   } catch (Exception e) {
    stat.clientIp = 0;
   }
  }

  Response response;
  try {
   response = chain.proceed(request);
  } catch (IOException e) {
   HttpStatManager.getInstance().onFailure(e);
   // Rethrows after recording so the caller still sees the failure; onResponse is then skipped.
   throw e;
  }

  HttpStatManager.getInstance().onResponse(response.code());
  return response;
 }
}
