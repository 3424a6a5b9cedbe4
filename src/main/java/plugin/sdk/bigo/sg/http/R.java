package plugin.sdk.bigo.sg.http;

public final class R {

private R() {
      super();
   }

   public static final class string {
      public static final int app_name = 2131623969;

private string() {
         super();
      }

   }
}
