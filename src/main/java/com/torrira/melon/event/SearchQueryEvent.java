package com.torrira.melon.event;

public class SearchQueryEvent {
	private final String query;

	public SearchQueryEvent(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}
}
