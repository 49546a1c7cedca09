package com.SYVOVIO;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link Fragment} subclass.
 */
public class Conteudo extends Fragment {

    private ViewPager viewPager;


    /**
     * The system recreates fragments through a public no-argument constructor.
     */
    public Conteudo() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflar o layout para este fragmento
        View view = inflater.inflate(R.layout.conteudo,
                container, false);

        return view;
    }

}
