package com.fenrelia.koocan.bean.event;

/**
 * Sticky EventBus notice from a favourites page to its host about the edit button: state 0 the
 * list is empty (hide it), 1 the list has items (show it), 2 a deletion left items (leave edit
 * mode).
 */
public class FavDeleteBtnHideEvent {

    private String type;
    private int state;

    public FavDeleteBtnHideEvent(String type, int state) {
        this.type = type;
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public int getState() {
        return state;
    }
}
