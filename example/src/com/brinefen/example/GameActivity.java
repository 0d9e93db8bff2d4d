package com.brinefen.example;

import android.app.Activity;

/** The example host's game activity: Unity's player activity would stand here. */
public class GameActivity extends Activity {
}
