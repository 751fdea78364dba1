package com.pelnenor.commonutils.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class of the kit's activities. Its callers use only what AppCompatActivity offers (the
 * support action bar among it), so it adds nothing of its own.
 */
public class SystemUiUpdateActivity extends AppCompatActivity {
}
