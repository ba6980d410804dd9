package ch.jalrovex.snapshare.repository.api.model;

import java.util.List;

/**
 * Holds the translations the hub returned for one request.
 */
public class TranslateResponse {

    private List<Translate> translateList;

    public List<Translate> getTranslateList() {
        return translateList;
    }

    public void setTranslateList(List<Translate> translateList) {
        this.translateList = translateList;
    }
}
