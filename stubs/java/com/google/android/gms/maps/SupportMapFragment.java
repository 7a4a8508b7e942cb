// Stand-in for play-services-maps' SupportMapFragment (same name, so the build's class replaces the library's): Google's
// map needs Play services, which Robolectric lacks. This fragment shows a stubs.maps.StandInMapView and hands out a real
// GoogleMap whose delegate (stubs.maps.StandInMapDelegate) keeps the markers, lines, circles and camera the app sets.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import stubs.maps.StandInMapDelegate;
import stubs.maps.StandInMapView;

public class SupportMapFragment extends Fragment {
    static {
        StandInMapDelegate.installFactories();
    }

    private final StandInMapDelegate delegate = new StandInMapDelegate();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        StandInMapView view = new StandInMapView(inflater.getContext(), delegate);
        delegate.attach(view);
        return view;
    }

    /**
     * Like the real fragment, the map is handed out once the fragment has made its view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (map == null) {
            map = new GoogleMap(delegate);
        }
        deliver();
    }

    @Override
    public void onDestroyView() {
        delegate.attach(null);
        super.onDestroyView();
    }

    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null) {
            deliver();
        }
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
            waiting.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        });
    }
}
