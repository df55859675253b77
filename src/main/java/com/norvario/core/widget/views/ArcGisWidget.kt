/*
 * Shows the device's evacuation zone, forecast cone status and evacuation order in three tinted
 * cards, with a last-refreshed stamp. onViewInflated() finds the views, parses the feed and starts
 * makeAllCalls(), which sends the current coordinates to three endpoints at once; the refresh
 * button starts another round. Each reply is parsed on the UI thread into its own response field
 * and sets its own finished flag. Only when all three flags are set does build() read the
 * responses and write text and colours. A failed call shows a retry message instead, and the info
 * button runs a manifest feature named by the feed.
 */
package com.norvario.core.widget.views

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.FeatureObject
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.ArcGisWidgetFeed
import com.norvario.core.widget.models.EvacuationResponseFeed
import com.norvario.core.widget.models.ForecastConeResponseFeed
import com.norvario.core.widget.models.ZoneResponseFeed
import com.norvario.core.widget.models.getArcGisFeed
import com.norvario.core.widget.models.getEvacuationResponseFeed
import com.norvario.core.widget.models.getForecastConeResponseFeed
import com.norvario.core.widget.models.getZoneResponseFeed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The fields are shared between the network callbacks and build(): the three parsed responses, the
 * finished flags, and the view maps filled by initializer().
 */
class ArcGisWidget : OCVFragment() {

    private val TAG = "ArcGisWidget - "
    /**
     * Parsed from the "payload" argument in onViewInflated(); only its featureID is read, by the
     * info button.
     */
    private var feed: ArcGisWidgetFeed? = null
    /**
     * Coordinates as strings: "0.0" until makeAllCalls() copies the coordinator's latLon into
     * them, and left unchanged when no location is available.
     */
    var latitude = "0.0"
    var longitude = "0.0"

    /**
     * Filled from the zoneCallAddress reply; build() reads only its coneValue, for the forecast
     * card.
     */
    internal var zoneResponse: ZoneResponseFeed? = null
    /**
     * Filled from the forecastConeCallAddress reply; build() reads its evacZone and address for
     * the zone letter card.
     */
    private var forecastConeResponse: ForecastConeResponseFeed? = null
    /**
     * Filled from the evacStatusCallAddress reply; build() reads only the status field that
     * matches the current evacZone.
     */
    private var evacuationResponse: EvacuationResponseFeed? = null

    /**
     * Set once by initializer(); every UI write goes through ?. so nothing is written when a key
     * or view is missing.
     */
    private var textViews: Map<String, TextView>? = null
    private var cardViews: Map<String, CardView>? = null
    private var refreshBtn: ImageButton? = null
    private var infoBtn: ImageButton? = null
    /**
     * One flag per call, cleared by makeAllCalls() and set by that call's successful reply; all
     * three together gate build().
     */
    internal var zoneCallFinished: Boolean = false
    internal var forecastCallFinished: Boolean = false
    internal var evacCallFinished: Boolean = false

    private val zoneCallAddress = "https://api.widget.example/prod/cone"
    private val forecastConeCallAddress = "https://api.widget.example/prod/evacZone"
    private val evacStatusCallAddress = "https://api.widget.example/prod/evacStatus"


    override fun setLayoutID() {
        layoutID = R.layout.arcgis_widget_layout
    }

    override fun onViewInflated() {

        // Without arguments neither the feed nor the API key can be read, so the widget stays as
        // inflated and makes no calls.
        if (arguments == null) {

            return
        }

        // Views must be looked up before the listeners are attached and before any reply can reach
        // build().
        initializer()
        feed = (arguments.get("payload") as String).getArcGisFeed()
        infoBtn?.setOnClickListener(this)
        refreshBtn?.setOnClickListener(this)

        makeAllCalls()

    }

    /**
     * Turns the three responses into display text and colours and writes them to the cards; it
     * runs only from the reply that completes a round. Missing values fall back to the defaults
     * below, so a null response still renders.
     */
    fun build() {

        //------------ Zone Letter Value and Zone Address ----------------------
        val evacZone =  forecastConeResponse?.results?.evacZone ?: "Currently not in a Zone"
        // The address has three outcomes: no address in the reply keeps this text, a non-empty
        // address replaces it, and an empty address gives "No Address Available".
        var address = "Not in a Lakeview Property Boundary"
        forecastConeResponse?.results?.address?.let {address = it}
        if (forecastConeResponse?.results?.address == ""){address = "No Address Available"}


        //------------- Clean Values ------------------
        var zoneLetter = "N"
        var zoneTitle = "Currently not in a Zone"
        var zoneAddress = address
        var evacValue = "N/A"
        var forecastValue = "N/A"

        //-------------- Clean Colors ------------------
        var zoneColor = "#1A2F50" //Dark Blue
        var zoneLetterColor = "#FFFFFF" //White
        var evacColor = "#B5E4BC" //Light Green
        var forecastColor = "#FFB1B1" //Light Red

        //------------ Populate Zone Letter Value ---------------------
        when (evacZone) {
            "A" -> {
                zoneLetter = "A"
                zoneColor = "#FF0000" //Red
                zoneTitle = "Zone A"

                if (evacuationResponse?.results?.evacStatus?.a == "Yes" ||
                    evacuationResponse?.results?.evacStatus?.a == "Partial") {

                    evacColor = "#FFB1B1" //Light Red
                    evacValue = "EVACUATE"

                }

            }
            "B" -> {
                zoneLetter = "B"
                zoneColor = "#FFAA00" //Orange
                zoneTitle = "Zone B"

                if (evacuationResponse?.results?.evacStatus?.b == "Yes" ||
                    evacuationResponse?.results?.evacStatus?.b == "Partial") {

                    evacColor = "#FFB1B1" //Light Red
                    evacValue = "EVACUATE"

                }

            }
            "C" -> {
                zoneLetter = "C"
                zoneColor = "#FFFF05" //Gold
                // Only zone C changes the letter colour, to black on the gold tint; every other
                // zone keeps white.
                zoneLetterColor = "#000000" //Black
                zoneTitle = "Zone C"

                if (evacuationResponse?.results?.evacStatus?.c == "Yes" ||
                    evacuationResponse?.results?.evacStatus?.c == "Partial") {

                    evacColor = "#FFB1B1" //Light Red
                    evacValue = "EVACUATE"

                }

            }
            "D" -> {
                zoneLetter = "D"
                zoneColor = "#FF0000" //Red
                zoneTitle = "Zone D"

                if (evacuationResponse?.results?.evacStatus?.d == "Yes" ||
                    evacuationResponse?.results?.evacStatus?.d == "Partial") {
                    evacColor = "#FFB1B1" //Light Red
                    evacValue = "EVACUATE"

                }

            }
            "E" -> {
                zoneLetter = "E"
                zoneColor = "#AFA8F6" //Periwinkle
                zoneTitle = "Zone E"

                if (evacuationResponse?.results?.evacStatus?.e == "Yes" ||
                    evacuationResponse?.results?.evacStatus?.e == "Partial") {

                    evacColor = "#FFB1B1" //Light Red
                    evacValue = "EVACUATE"

                }

            }
            "MobileHome" -> {
                // The "MobileHome" value is shown as the single letter M.
                zoneLetter = "M"
                zoneColor = "#707070" //Grey
                zoneTitle = "Mobile Home Parks"

                if (evacuationResponse?.results?.evacStatus?.mobileHome == "Yes" ||
                    evacuationResponse?.results?.evacStatus?.mobileHome == "Partial") {

                    evacColor = "#FFB1B1" //Light Red
                    evacValue = "EVACUATE"
                }

            }
        }

        // The tint goes on the card's background drawable, so it recolours the whole card;
        // parseColor only receives the fixed hex strings set above.
        textViews?.get("zoneLetterValue")?.text = zoneLetter
        textViews?.get("zoneLetterValue")?.setTextColor(Color.parseColor(zoneLetterColor))
        cardViews?.get("zoneLetter")?.background?.setTint(Color.parseColor(zoneColor))
        textViews?.get("zoneLetterTitle")?.text = zoneTitle
        textViews?.get("zoneLetterAddress")?.text = zoneAddress
        textViews?.get("evacValue")?.text = evacValue
        cardViews?.get("evac")?.background?.setTint(Color.parseColor(evacColor))


        //----------------------------- Apply 5/3 Day Value and Color  ---------------------------------

        when (zoneResponse?.results?.coneValue) {

            // 5 gives "5-DAY" with its own tint, 3 gives "3-DAY" on the default light red, and
            // null or any other value keeps "N/A" on light green.
            5 -> {
                forecastValue = "5-DAY"
                forecastColor = "#FBDCC3"
            }

            3 -> {
                forecastValue = "3-DAY"
            }

            else -> {
                forecastColor = "#B5E4BC" //Not in Cone
            }

        }

        cardViews?.get("forecastZone")?.background?.setTint(Color.parseColor(forecastColor))
        this.textViews?.get("forecastZoneValue")?.text = forecastValue
        // The timestamp is written only here, so it shows when the cards were last rebuilt from a
        // full set of replies.
        getLastRefreshedTimestamp()

    }

    /**
     * Handles the two buttons; any other view is ignored.
     */
    override fun onClick(v: View?) {

        if (v?.id == R.id.info_tab_btn) {

            if(feed?.featureID != null) {

                try {

                    // The cast, the manifest lookup and the !! checks can all throw; the catch
                    // below turns any of them into a log entry rather than a crash.
                    val features = (mAct as ManifestActivity).parser.appManifest!!.features
                    val feature: FeatureObject? = features[feed!!.featureID]

                    ManifestActionRunner.getInstance(mAct).runFeature((mAct as ManifestActivity).parser.appManifest!!, feature!!)

                } catch(e: Exception) {

                    Log.e(TAG, "onClick: Feature does not exist", e)
                }

            }

        } else if (v?.id == R.id.refresh_tab_btn) {

            // This placeholder stays until all three replies arrive and build() overwrites it, or
            // a failed call replaces it.
            textViews?.get("zoneLetterTitle")?.text = "Loading"
            textViews?.get("zoneLetterAddress")?.text = "Please Wait"
            // Starts a new round, which resets all finished flags before it requests the location.
            makeAllCalls()

        }

    }

    /**
     * Runs one round: it resets the flags, reads location and permission, then fires the three
     * requests together. Their replies may arrive in any order.
     */
    private fun makeAllCalls() {
        // Resetting first means all three calls of this round must succeed before build() runs
        // again, whatever earlier rounds finished.
        evacCallFinished = false
        forecastCallFinished = false
        zoneCallFinished = false

        // The location is requested before the permission check; the latLon read below is whatever
        // the coordinator holds at that moment.
        mAct.locationCoordinator.getLocation()

        // When permission is not granted, the round ends with all flags false, so no build()
        // follows and the displayed text is left as it was.
        if (!mAct.permissionCoordinator.requestLocationPermissions()) {

            //If user hits No, Do Absolutely Nothing
            return
        }

        // latLon is a pair: first becomes latitude and second longitude, so (1.5, -2.25) gives
        // "1.5" and "-2.25".
        if (mAct.locationCoordinator.latLon != null) {
            latitude = mAct.locationCoordinator.latLon.first.toString()
            longitude = mAct.locationCoordinator.latLon.second.toString()
        } else {

            Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
            return

        }

        // The same list of named pairs is handed to all three calls.
        val coordinates = arrayListOf<Pair<String, String>>()

        coordinates.add(Pair("latitude", latitude))
        coordinates.add(Pair("longitude", longitude))

        zoneCall(coordinates)
        forecastConeCall(coordinates)
        evacuationCall(coordinates)

    }


    /**
     * Formats the current time in English as an abbreviated weekday, the full month name and the
     * day, then 12-hour time with an AM/PM marker.
     */
    private fun getLastRefreshedTimestamp() {

        val date = Date()
        val simpleDateFormat = SimpleDateFormat("EEE, MMMM d 'at' h:mm aa", Locale.ENGLISH)
        val prettyDate = simpleDateFormat.format(date)
        val lastRefreshedString = "Last Refreshed: $prettyDate"
        this.textViews?.get("lastRefreshed")?.text = lastRefreshedString

    }

    /**
     * The three call methods share one pattern. Each sends a GET with the x-api-key header from
     * the arguments and the coordinates, parses the reply, sets its flag and runs build() if its
     * reply came last.
     */
    private fun evacuationCall(coordinates: ArrayList<Pair<String, String>>) {

        mAct.apiCoordinator.GET(evacStatusCallAddress,

                object : ReturnDelegate<String> {

                    override fun receive(returnItem: String?) {

                        // Posting to the UI thread keeps the view writes on the main thread and
                        // makes the flag checks run one at a time.
                        mAct.runOnUiThread {

                            // A null reply sets no flag and changes no text, so build() does not
                            // run this round and any placeholder text stays.
                            if (returnItem != null) {

                                evacuationResponse = returnItem.getEvacuationResponseFeed()
                                evacCallFinished = true

                                //Proceed to build if all calls finished
                                if (zoneCallFinished && forecastCallFinished && evacCallFinished) {
                                    // Only the last reply to arrive finds all three flags set, so
                                    // build() runs once per round. It clears only its own flag,
                                    // and makeAllCalls() clears the other two at the start of the
                                    // next round.
                                    evacCallFinished = false
                                    build()
                                }

                            }

                        }

                    }

                    // Errors set no flag, so a single failed call means build() is skipped for this
                    // round and the cards say that loading failed.
                    override fun error(error: String) {

                        // Only the title and address lines change; the other cards keep their
                        // values from the last build().
                        mAct.runOnUiThread {
                            textViews?.get("zoneLetterTitle")?.text = "Couldn't Load"
                            textViews?.get("zoneLetterAddress")?.text = "Please Try Again"
                        }

                    }

                }, Pair("x-api-key", arguments.get("x-api-key") as String), coordinates, "")

    }

    /**
     * Same flow as evacuationCall(); this reply supplies the zone letter and the address.
     */
    private fun forecastConeCall(coordinates: ArrayList<Pair<String, String>>) {

        mAct.apiCoordinator.GET(forecastConeCallAddress,

                object : ReturnDelegate<String> {

                    override fun receive(returnItem: String?) {

                        mAct.runOnUiThread {

                            if (returnItem != null) {

                                forecastConeResponse = returnItem.getForecastConeResponseFeed()
                                forecastCallFinished = true

                                //Proceed to build if all calls finished
                                if (zoneCallFinished && forecastCallFinished && evacCallFinished) {
                                    forecastCallFinished = false
                                    build()
                                }

                            }

                        }

                    }

                    override fun error(error: String) {

                        mAct.runOnUiThread {
                            textViews?.get("zoneLetterTitle")?.text = "Couldn't Load"
                            textViews?.get("zoneLetterAddress")?.text = "Please Try Again"
                        }

                    }

                }, Pair("x-api-key", arguments.get("x-api-key") as String), coordinates, "")

    }

    /**
     * Same flow again; this reply supplies the cone value for the forecast card.
     */
    private fun zoneCall(coordinates: ArrayList<Pair<String, String>>) {
        //Call #1
        mAct.apiCoordinator.GET(zoneCallAddress,

                object : ReturnDelegate<String> {

                    override fun receive(returnItem: String?) {

                        mAct.runOnUiThread {

                            if (returnItem != null) {

                                zoneResponse = returnItem.getZoneResponseFeed()
                                zoneCallFinished = true

                                //Proceed to build if all calls finished
                                if (zoneCallFinished && forecastCallFinished && evacCallFinished) {
                                    zoneCallFinished = false
                                    build()
                                }

                            }

                        }

                    }

                    override fun error(error: String) {

                        mAct.runOnUiThread {
                            textViews?.get("zoneLetterTitle")?.text = "Couldn't Load"
                            textViews?.get("zoneLetterAddress")?.text = "Please Try Again"
                        }

                    }

                }, Pair("x-api-key", arguments.get("x-api-key") as String), coordinates, "")

    }


    /**
     * Maps string keys to views so that build() and the callbacks can find them by name;
     * onViewInflated() runs it before any call is made.
     */
    private fun initializer() {

        cardViews = mutableMapOf(
                "zoneLetter" to findViewById(R.id.zoneLetterValueCard),
                "forecastZone" to findViewById(R.id.forecastZoneValueCard),
                "evac" to findViewById(R.id.evacValueCard))

        textViews = mutableMapOf(
                "zoneLetterValue" to findViewById(R.id.zoneLetterValue),
                "zoneLetterTitle" to findViewById(R.id.zoneLetterTitle),
                "zoneLetterAddress" to findViewById(R.id.zoneLetterAddress),
                "forecastZoneValue" to findViewById(R.id.forecastZoneValue),
                "evacValue" to findViewById(R.id.evacValue),
                "lastRefreshed" to findViewById(R.id.lastRefreshed))

        // Both buttons share the fragment's onClick(), which tells them apart by ID.
        infoBtn = findViewById(R.id.info_tab_btn)
        refreshBtn = findViewById(R.id.refresh_tab_btn)

    }

    companion object {

        /**
         * Creates the widget, attaches the coordinator activity and stores args under the "args"
         * key of a new Bundle.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment{

            val widget: BaseFragment = ArcGisWidget()

            widget.setCoordinatorAct(activity)

            val bundle = Bundle()
            bundle.putSerializable("args", args)
            widget.setArguments(bundle)

            return widget

        }

    }

}
