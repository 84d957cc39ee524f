/*
 * Shows MainScreen inside the app theme and hands it a counter that grows each time the activity
 * comes to the front.
 */
package com.melvenia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.melvenia.app.ui.MainScreen
import com.melvenia.app.ui.MelveNiaTheme

class MainActivity : ComponentActivity() {

    /** Rises on every resume, so the screen re-reads permissions, away mode and history. */
    private var reloadKey by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MelveNiaTheme { MainScreen(reloadKey) } }
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate, so the key changes once at launch as well as on every
        // return.
        reloadKey++
    }
}
