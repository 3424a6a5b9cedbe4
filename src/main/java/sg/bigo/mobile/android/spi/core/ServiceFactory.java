/*
 * Abstract factory keyed by the implementation class it produces; equality and hash use only that
 * class, so a set of factories keeps at most one factory per implementation class.
 */
package sg.bigo.mobile.android.spi.core;

public abstract class ServiceFactory<T> {
    private Class<? extends T> type;

    public abstract T create();

    protected ServiceFactory(Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ServiceFactory) {
            return this.type.equals(((ServiceFactory) obj).type);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return this.type.hashCode();
    }
}
