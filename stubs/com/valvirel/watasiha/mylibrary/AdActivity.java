package com.valvirel.watasiha.mylibrary;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Small working replacement for the maker's own library, which no registry serves: a stand-in
 * base activity that shows no ad.
 */
public abstract class AdActivity extends AppCompatActivity {
    protected abstract String getAdUnitId();
}
