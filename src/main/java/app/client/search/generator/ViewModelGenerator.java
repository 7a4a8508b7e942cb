package app.client.search.generator;

import java.util.ArrayList;
import java.util.List;

import app.push.subscription.Connection;

/**
 * Builds the view models of a connection, one per section in the connection's order, with the
 * factory given. They are built on first use and kept, so every caller gets the same ones.
 */
public class ViewModelGenerator<T> {

    /** Makes the view model of one section of a connection. */
    public interface Factory<T> {
        T create(Connection connection, int sectionIndex);
    }

    public final Connection connection;
    public final Factory<T> factory;
    public List<T> viewModels;

    public ViewModelGenerator(Connection connection, Factory<T> factory) {
        this.connection = connection;
        this.factory = factory;
    }

    public List<T> getViewModelsForConnection() {
        if (viewModels == null) {
            List<T> models = new ArrayList<>();
            for (int i = 0; i < connection.getSectionCount(); i++) {
                models.add(factory.create(connection, i));
            }
            viewModels = models;
        }
        return viewModels;
    }
}
