/*
 * Launch activity built on DCloud's PandoraEntry that shuts itself straight after normal startup
 * when its intent reports an existing task being brought forward.
 */
package com.zenvevik.benben.ui;

import android.content.Intent;
import android.os.Bundle;

import io.dcloud.PandoraEntry;

public class MyPandoraEntry extends PandoraEntry {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int flag = getIntent().getFlags();
        // The system sets this flag when it reorders a running instance to the front, so finishing
        // keeps a duplicate entry from stacking over it.
        if((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }
}
