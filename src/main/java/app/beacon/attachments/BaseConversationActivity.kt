/*
 * Common base activity for the SDK screens that wires injected colours and strings to the toolbar
 * and to a screen's view model. On creation, onPostCreate runs onSetup to refresh the labels, then
 * attaches the view model, whose states reach the renderState chain through stateObserver and
 * whose events reach the handleEvent chain through eventObserver. Every chain ends in a no-op, so
 * a screen that overrides no link ignores states, events or labels. Theme colours are applied by
 * initBase, resumeScreen and setupToolbar, each reading beaconColors at call time.
 */
package app.beacon.attachments

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.viewmodel.ViewEvent
import app.viewmodel.BeaconViewModel
import app.viewmodel.StateView
import app.viewmodel.ViewState
import com.melvinia.beacon.ui.R
import com.melvinia.common.lifecycle.Event
import com.melvinia.common.lifecycle.EventObserver
import app.di.BeaconKoinComponent
import org.koin.core.component.inject

/**
 * Base of the Beacon screens: the brand colours and strings, the toolbar, back and exit, and a
 * screen view model whose states and one-off events it renders.
 *
 * Screens name the same hooks differently; each overrides one name of a group and the base reaches
 * it through the others' defaults:
 * - the view model: viewModel, provideViewModel() or getPresenter();
 * - a state: renderState, renderViewState, render, onStateChanged or setState;
 * - an event: handleEvent, handleAction, onEvent or emitEvent;
 * - the labels: refreshTitles, refreshTabTitles, updateTitle, updateButtonLabels or applyStrings.
 */
abstract class BaseConversationActivity : BaseEdgeToEdgeActivity(), BeaconKoinComponent, StateView {

    /**
     * Resolved through Koin on first use; applyTheme reads it on every call, so a colour change
     * reaches the toolbar only when applyTheme next runs.
     */
    override val beaconColors: BeaconColors by inject()

    val beaconStrings: BeaconStrings by inject()

    /**
     * The JVM getter is renamed because its default name would clash with getStringResolver()
     * below, which has the same signature.
     */
    @get:JvmName("stringResolverProperty")
    protected val stringResolver: BeaconStrings
        get() = beaconStrings

    /**
     * Function forms of the same lookup; all return beaconStrings.
     */
    protected fun stringResolver(): BeaconStrings = beaconStrings

    protected fun getStringResolver(): BeaconStrings = beaconStrings

    protected fun beaconColors(): BeaconColors = beaconColors

    /**
     * Read in onPostCreate, where the as? cast means a view model that is not a BeaconViewModel is
     * never attached by the base.
     */
    open val viewModel: ViewModel?
        get() = provideViewModel()

    protected open fun provideViewModel(): BeaconViewModel? = getPresenter()

    /**
     * The default null leaves the screen unattached, so no states or events reach it from the
     * base.
     */
    protected open fun getPresenter(): BeaconViewModel? = null

    /**
     * Final, so screens change behaviour only through the chains these observers call.
     */
    final override val stateObserver = Observer<ViewState> { renderState(it) }

    /**
     * Hands each event's ViewEvent to handleEvent, the top of the event chain.
     */
    final override val eventObserver: Observer<Event<ViewEvent>> =
        EventObserver { handleEvent(it) }

    /**
     * Runs after the screen's onCreate, so its views are set up before the first state arrives.
     * A screen that attached its view model itself is not attached twice.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // onSetup runs before attach, so the labels are set before any state renders.
        onSetup()
        (viewModel as? BeaconViewModel)?.attach(this)
    }

    protected open fun onSetup() {
        refreshTitles()
    }

    /**
     * Each link calls the next by default, so only the highest overridden link runs unless its
     * override calls super. Example: a screen overriding both renderState and setState has
     * setState run only if renderState calls super.
     */
    protected open fun renderState(state: ViewState) = renderViewState(state)

    protected open fun renderViewState(state: ViewState) = render(state)

    protected open fun render(state: ViewState) = onStateChanged(state)

    protected open fun onStateChanged(state: ViewState) = setState(state)

    /**
     * End of the state chain: a state no link handles is dropped.
     */
    protected open fun setState(state: ViewState) = Unit

    /**
     * Event chain: handleEvent, then handleAction, onEvent and emitEvent, which drops the event.
     */
    protected open fun handleEvent(event: ViewEvent) = handleAction(event)

    protected open fun handleAction(event: ViewEvent) = onEvent(event)

    protected open fun onEvent(event: ViewEvent) = emitEvent(event)

    protected open fun emitEvent(event: ViewEvent) = Unit

    /**
     * Label chain, run from onSetup, initBase and resumeScreen; overriding one link skips the
     * later ones unless it calls super.
     */
    protected open fun refreshTitles() = refreshTabTitles()

    protected open fun refreshTabTitles() = updateTitle()

    protected open fun updateTitle() = updateButtonLabels()

    protected open fun updateButtonLabels() = applyStrings()

    protected open fun applyStrings() = Unit

    /**
     * For a screen with its own layout: the status bar and theme, then the labels.
     */
    protected fun initBase() {
        // The theme comes first so the toolbar is coloured before the labels are set. A screen
        // that calls this in onCreate has its labels refreshed again by onSetup.
        applyTheme()
        refreshTitles()
    }

    protected fun prepareScreen() = initBase()

    /**
     * Brings the screen up to date again after something covered it.
     */
    protected fun resumeScreen() {
        applyTheme()
        refreshTitles()
    }

    /**
     * Null when the layout has no view with this id; every caller then skips its toolbar steps.
     */
    protected fun findToolbar(): Toolbar? = findViewById(R.id.toolbar)

    /**
     * Makes the layout's toolbar the action bar, with an up button, in the brand colours.
     */
    protected fun setupToolbar() {
        findToolbar()?.let { setSupportActionBar(it) }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Runs after up is enabled, so the navigation icon that applyTheme tints already exists.
        applyTheme()
    }

    /**
     * navigationIcon stays null until an up button is set, so tinting is skipped then.
     */
    protected open fun applyTheme() {
        applyStatusBarColor()
        findToolbar()?.let { toolbar ->
            toolbar.setBackgroundColor(beaconColors.primaryColor)
            toolbar.setTitleTextColor(beaconColors.textColor)
            toolbar.navigationIcon?.setTint(beaconColors.textColor)
        }
        // A no-op unless a screen overrides it, and it runs after the toolbar colours.
        configureEdgeEffect()
    }

    protected open fun configureEdgeEffect() = Unit

    /**
     * The toolbar's up button goes through handleBack, so overriding handleBack or navigateBack
     * changes what up does.
     */
    override fun onSupportNavigateUp(): Boolean = handleBack()

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.hs_beacon_menu_quit) {
            exitBeacon()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    /**
     * Back navigation; true when handled.
     */
    protected open fun handleBack(): Boolean {
        // Always true, so up is reported as handled even when navigateBack is overridden to do
        // nothing.
        navigateBack()
        return true
    }

    open fun navigateBack() {
        finish()
    }

    /**
     * Called by onExitScreen before the result code is set.
     */
    protected open fun onClose() = Unit

    /**
     * Marks this screen as left by the user's exit rather than by back: the Beacon screen that
     * opened it for a result closes too once it finishes.
     */
    protected fun onExitScreen() {
        onClose()
        // Only the result code is set, with no data intent.
        setResult(RESULT_BEACON_ACTION)
    }

    protected fun exitBeacon() {
        // The result must be set before finish, because it is delivered from the finishing
        // activity.
        onExitScreen()
        finish()
    }

    /**
     * A screen above the Beacon's root (Home beneath) stays open; its up button goes back down.
     */
    protected fun finishToRoot() = supportActionBar?.setDisplayHomeAsUpEnabled(true)

    protected open fun finishActivity() = finish()

    /**
     * The result code differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the opener can tell
     * the user's exit from ordinary back.
     */
    companion object {
        /**
         * Result of a screen closed by the user's exit; Home closes in turn when it gets it.
         */
        const val RESULT_BEACON_ACTION = 2001
    }
}
