package ch.jalrovex.snapshare.repository.api.model;

/**
 * One entry of the hub's translate answer: the text for one requested name.
 */
public class Translate {

    private String value;

    public String getValue() {
        return value;
    }
}
