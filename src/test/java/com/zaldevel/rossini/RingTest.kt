/*
 * Base for the app's Robolectric tests: its helpers connect a RingStandIn ring, start activities,
 * run the main looper and read the latest toast, dialog and on-screen texts. The helpers that act
 * (connectedRing, start and click) idle the looper afterwards, so posted work runs before the
 * asserts.
 */
package com.zaldevel.rossini

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldevel.ble.ControlBleTools
import com.zaldevel.stubs.RingStandIn
import com.zaldevel.rossini.ui.eventbus.EventMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Runs the app under Robolectric with the ring stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class RingTest {
    /** EventBus is a static: drop this run's subscribers. */
    @After
    fun resetEventBus() {
        // Clearing the private defaultInstance field makes the next getDefault build a new bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs the main-looper work that falls due within ms; 0 runs only work already due.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun connectedRing(ring: RingStandIn = RingStandIn().attach()): RingStandIn {
        // Idling after connect lets the connection steps run before the ring is returned.
        ControlBleTools.getInstance().connect(ring.device)
        idle()
        return ring
    }

    /**
     * setup drives the activity through create, start and resume, and idle then runs what the
     * screen posted.
     */
    fun <T : Activity> start(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).setup().get().also { idle() }

    /** The activity that the screen started last, started in turn. */
    fun next(from: Activity): Activity {
        // If the screen started nothing, intent is null and this call throws.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** The actions posted on EventBus while it is registered. */
    class Events {
        val actions = mutableListOf<String>()

        init {
            // An Events object registers on creation and stays registered until resetEventBus
            // drops the bus.
            EventBus.getDefault().register(this)
        }

        @Subscribe
        fun on(msg: EventMessage) {
            actions += msg.action
        }
    }

    fun click(button: Int) {
        // button is a DialogInterface button constant such as BUTTON_POSITIVE; this throws when no
        // dialog is showing.
        dialog()!!.getButton(button).performClick()
        idle()
    }

    /**
     * Only a dialog still showing counts, so a dismissed one gives null.
     */
    fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    fun dialogText() = dialog()?.let { shadowOf(it).message.toString() }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun string(res: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(res, *args)

    /** Every text that the screen shows, in order. */
    fun texts(view: View): List<String> = when {
        // Invisible and gone views are skipped together with all their children.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
