package sg.bigo.kyiv;

import java.io.Serializable;

/**
 * What KyivManager.open hands to the container that shows the page: the page's identifier.
 */
public class PrepareOpenParams implements Serializable {
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
