package describe;

/**
 * Something that objects describe themselves to.
 */
public interface Description {

    /**
     * Set by initDescription when the interface is initialised, so it is always true once read.
     */
    final static boolean DESCRIPTION_INIT = initDescription();

    /**
     * Creates an empty description once, when this interface is initialised.
     */
    static boolean initDescription() {
        new EmptyDescription();
        return true;
    }


    /**
     * A description that records nothing.
     */
    public final static class EmptyDescription implements Description {
        @Override
        public String toString() {
            return "";
        }

        @Override
        public Description appendSelfDescribing(SelfDescribing selfDescribing) {
            return this;
        }

        @Override
        public Description appendValue(Object value) {
            return this;
        }

        @Override
        public Description appendText(String str) {
            return this;
        }
    }

    Description appendSelfDescribing(SelfDescribing selfDescribing);

    Description appendValue(Object value);

    Description appendText(String str);

}
