package sg.bigo.kt;

public final class R
{
  public final static class string
  {
    public final static int app_name = 0x7f0e0021;
    private string() {}
  }

  private R(){}
}
