/*
 * Pairs a language with a list of names to send as one mutable request bean.
 */
package ch.jalrovex.snapshare.repository.api.model;

import java.util.ArrayList;

public class TranslateRequest {

    private String language;
    private ArrayList<String> names;

    public TranslateRequest(String language, ArrayList<String> names) {
        this.language = language;
        // Stores the caller's list reference, not a copy, so later changes to that list show up in
        // this request.
        this.names = names;
    }

    public String getLanguage() {
        return language;
    }

    public ArrayList<String> getNames() {
        return names;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    public void setNames(ArrayList<String> names) {
        this.names = names;
    }

}
