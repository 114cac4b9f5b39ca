/*
 * Declares fragment-style lifecycle, argument, resource and permission hooks as empty methods that
 * subclasses override one by one. None of the base methods calls another or keeps state, so a hook
 * does only what an override puts in it.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The class has no fields, so an override has no stored state of the base to rely on.
 */
public abstract class BaseFragment {

    public void  onCreate(@Nullable Bundle savedInstanceState){

    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState){
        // Returns null, so a subclass that does not override this produces no view for the later
        // view callbacks.
        return null;
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){

    }
    public void  onActivityCreated(@Nullable Bundle savedInstanceState){

    }
    public void  onAttach(Context context){

    }
    public void  onDetach(){

    }
    public void  setUserVisibleHint(boolean isVisibleToUser){

    }
    public void  onHiddenChanged(boolean hidden){

    }
    public void  onResume(){

    }
    public void  onPause(){

    }

    public void  onStart(){

    }
    public void  onStop(){

    }
    public void  onDestroyView(){

    }
    public void  onDestroy(){

    }



    @Nullable
    public Bundle getArguments(){
        // Returns null even after setArguments, because setArguments stores nothing; a subclass
        // needing arguments must override both methods together.
        return null;
    }
    public void  setArguments(@Nullable Bundle bundle){

    }
    public Resources getResources(){
        // Returns null unless overridden, so callers that dereference the result need a subclass
        // that supplies resources.
        return null;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults){

    }
    public void  onViewStateRestored(@Nullable Bundle savedInstanceState){

    }
    public void  requestPermissions(@NonNull String[] permissions, int requestCode){

    }

}
