/*
 * Mirrors the support-library Fragment lifecycle onto a FragmentProxy held in a public field, the
 * same way the platform variant does. Every override calls super first and the proxy second. The
 * support library's required bookkeeping therefore always runs, and the proxy sees the fragment
 * already in its new state. The field is read on each call: callbacks that passed before it was
 * set are not replayed, and clearing it stops forwarding from the next callback on.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.ug.sdk.luckycat.impl.base.FragmentProxy;

/**
 * The support-library fragment a host adds for a {@link FragmentProxy}: every lifecycle call it
 * gets from the FragmentManager is passed on to the proxy, which builds the content view.
 * A fragment re-created by the system without a proxy shows nothing.
 */
public class ProxyFragmentV4 extends Fragment {
    /**
     * Must be assigned before the fragment is attached for the proxy to see the whole lifecycle.
     * It is a plain field, so it is not kept in the saved state.
     */
    public FragmentProxy proxy;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (proxy != null) {
            proxy.onAttach(context);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (proxy != null) {
            proxy.onCreate(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The only forwarded call with a result: the proxy's view becomes the fragment's view.
        // Without a proxy, the support Fragment's default returns null and no view is created.
        if (proxy != null) {
            return proxy.onCreateView(inflater, container, savedInstanceState);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Called only after onCreateView returned a non-null view, so the proxy gets back the view
        // it built.
        super.onViewCreated(view, savedInstanceState);
        if (proxy != null) {
            proxy.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (proxy != null) {
            proxy.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (proxy != null) {
            proxy.onViewStateRestored(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (proxy != null) {
            proxy.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (proxy != null) {
            proxy.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (proxy != null) {
            proxy.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (proxy != null) {
            proxy.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown keeps the same order, so the proxy's onDestroyView, onDestroy and onDetach each
        // run after the support library's.
        super.onDestroyView();
        if (proxy != null) {
            proxy.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (proxy != null) {
            proxy.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (proxy != null) {
            proxy.onDetach();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This hint may arrive before attach, as when a pager adapter sets it. If the proxy is not
        // set yet, the value is neither passed on nor remembered.
        super.setUserVisibleHint(isVisibleToUser);
        if (proxy != null) {
            proxy.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (proxy != null) {
            proxy.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reaches the proxy only for permission requests made through this fragment, with the
        // request code unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (proxy != null) {
            proxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
