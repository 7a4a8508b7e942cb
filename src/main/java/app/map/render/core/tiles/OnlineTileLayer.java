package app.map.render.core.tiles;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import app.map.render.core.model.TileKey;
import app.map.render.core.tiles.cache.TileCache;
import app.map.render.core.tiles.cache.TileCacheConfig;
import app.map.render.core.tiles.provider.TileTask;

import de.talnolor.haconmap.view.MapView;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A tile layer that loads missing tiles through its tasks in order (archive or files first, then
 * the download), each on its own threads, while it is attached to a map.
 */
public class OnlineTileLayer extends TileLayer {
    public final List<TileTask> tasks = new CopyOnWriteArrayList<>();
    public final Map<ProviderType, TileTask> tasksByType = new EnumMap<>(ProviderType.class);
    public final TileTask defaultTask;
    public final Set<TileKey> pending = Collections.synchronizedSet(new HashSet<>());
    public volatile boolean attached;
    /**
     * Changes with each attachment; loads of an earlier attachment are not kept.
     */
    public volatile Object session = new Object();

    public OnlineTileLayer(Context context, TileCacheConfig config, MapView mapView) {
        super(context, new TileCache(config), mapView);
        this.defaultTask = new TileTask(this, ProviderType.FILESYSTEM);
    }

    /**
     * Adds a way to load tiles (once per way), started at once when the layer is attached.
     */
    public synchronized void addTask(ProviderType type) {
        TileTask task = tasksByType.get(type);
        if (task == null) {
            task = new TileTask(this, type);
            tasksByType.put(type, task);
            tasks.add(task);
        }
        if (attached) {
            task.start();
        }
    }

    public void addTaskType(ProviderType type) {
        addTask(type);
    }

    @Override
    public void requestTile(TileKey key) {
        if (!attached || tasks.isEmpty() || !pending.add(key)) {
            return;
        }
        load(key, 0, session);
    }

    /**
     * Tries the task at the index; when it has no image, the next one.
     */
    public void load(TileKey key, int index, Object requestSession) {
        if (index >= tasks.size()) {
            pending.remove(key);
            return;
        }
        TileTask task = tasks.get(index);
        boolean submitted = task.submit(() -> {
            BitmapDrawable drawable = null;
            try {
                drawable = task.load(key);
            } catch (Exception ignored) {
                // this way failed; the next one is tried
            }
            if (requestSession != session) {
                pending.remove(key);
                return;
            }
            if (drawable != null) {
                tileCache.put(key, drawable);
                pending.remove(key);
                onTileLoaded(key);
            } else {
                load(key, index + 1, requestSession);
            }
        });
        if (!submitted) {
            load(key, index + 1, requestSession);
        }
    }

    @Override
    public void clear(boolean all) {
        super.clear(all);
        if (all) {
            pending.clear();
            session = new Object();
        }
    }
}
