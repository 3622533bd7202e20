/*
 * Immutable event carrying a show flag for promo content, set at construction.
 */
package com.torrira.melon.event;

public class PromoEvent {
    private boolean show;

    public PromoEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

}
