package sg.bigo.alive.awake.assemble;

public final class R {

private R() {
      super();
   }

}
