/*
 * Stand-in for outside code that cannot be had here: the maker's cloud-sync screen
 * (com.brasil.netfiles.NetFilesActivity). It is an empty activity.
 */
package com.brasil.netfiles;

import android.app.Activity;

public class NetFilesActivity extends Activity {
}
