/*
 * Hosts the list of extra terminals in its layout and sets up its toolbar. Callers open it through
 * Launcher.start, which logs the launch and passes a boolean under EXTRA_IS_FROM_SETTINGS. On
 * back, the list fragment is told about terminal changes before the screen closes.
 */
package ru.bralelix.rtuclient.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.contactdetail.BaseActivity
import app.imageloader.Logger2
import ru.alloincognito.phone.R
import ui.ToolbarController

/**
 * Отображает список дополнительных тераминалов.
 *
 * @see AdvancedTerminalListFragment
 */
class AdvancedTerminalsActivity: BaseActivity() {

    companion object Launcher {

        /**
         * The account settings screen calls this with true.
         */
        fun start(context: Context, isFromSettings: Boolean) {
            Logger2.logMessage("startActivity(): AdvancedTerminalActivity: start()")
            context.startActivity(
                Intent(context, AdvancedTerminalsActivity::class.java)
                    .putExtra("EXTRA_IS_FROM_SETTINGS", isFromSettings)
            )
        }
    }

    /**
     * Back is handed to the list fragment first, then closes the screen. The cast assumes
     * R.id.fragment_list holds an AdvancedTerminalListFragment.
     */
    override fun onBackPressed() {
        val terminalsListFragment =
            supportFragmentManager
                .findFragmentById(R.id.fragment_list) as AdvancedTerminalListFragment
        terminalsListFragment.onTerminalsChanged()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the activity is already finishing after the base onCreate, the layout and toolbar are
        // not set up.
        if (isFinishing) {
            return
        }
        setContentView(R.layout.advanced_terminal_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        ToolbarController().setupToolbar(this, toolbar)
    }
}
