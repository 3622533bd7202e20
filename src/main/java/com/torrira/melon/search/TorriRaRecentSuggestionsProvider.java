/*
 * Content provider that saves recent search queries under the given authority, which must match
 * the authority the search configuration uses.
 */
package com.torrira.melon.search;

import android.content.SearchRecentSuggestionsProvider;

public class TorriRaRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.torrira.melon.suggestion.authority";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public TorriRaRecentSuggestionsProvider() {
        super();
        setupSuggestions(AUTHORITY, MODE);
    }
}
