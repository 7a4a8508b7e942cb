package app.sot;

import android.view.View;

import app.connection.ConnectionRequest;
import app.core.AppComponents;
import app.push.subscription.ConnectionList;

/**
 * The hint shown over the alternatives of a search on a trip: it holds the list and its
 * request, and fills the hint's title, text and button.
 */
public abstract class SotHintHelper {
    public final AppComponents talnolorContext;
    public final View hintView;
    public ConnectionList connectionList;
    public ConnectionRequest request;

    public SotHintHelper(AppComponents talnolorContext, View hintView) {
        this.talnolorContext = talnolorContext;
        this.hintView = hintView;
    }

    public void setConnectionList(ConnectionList connectionList) {
        this.connectionList = connectionList;
        this.request = connectionList != null ? connectionList.getSortingInfo() : null;
    }

    public abstract void updateTitle();

    public abstract void updateText();

    public abstract void updateButton();
}
