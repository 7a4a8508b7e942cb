package de.talnolor.widget.services;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.departures.RemoteDeparturesFactory;

/**
 * Gives the nearby departures widget's list its rows: the departures of the widget's station.
 */
public class GroupedDepartureListService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        return new RemoteDeparturesFactory(getApplicationContext(), appWidgetId);
    }
}
