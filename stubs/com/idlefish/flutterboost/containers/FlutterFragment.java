// Stand-in for FlutterBoost's page fragment (not served by any registry): a Fragment that names
// its Flutter page by url, url params and extra params, made through its builder. No engine exists
// here, so its view is an empty frame.
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.HashMap;

public abstract class FlutterFragment extends Fragment {
    public abstract String getContainerUrl();

    public abstract Serializable getContainerUrlParams();

    public abstract HashMap<String, Object> getExtraParams();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Back on the page: with no engine there is no Dart route to pop, so the page itself is
     * closed (the fragment is removed).
     */
    public void onBackPressed() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    public static class NewEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;

        public NewEngineFragmentBuilder(Class<? extends FlutterFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            try {
                return (T) fragmentClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not instantiate " + fragmentClass.getName(), e);
            }
        }
    }
}
