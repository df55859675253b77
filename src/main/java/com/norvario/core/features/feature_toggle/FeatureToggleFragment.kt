/*
 * Fetches a blog feed named by the "feed" argument, reads a featureID from its first entry, and
 * shows the fragment for the matching manifest feature in R.id.fraggy_container. onViewInflated
 * starts loading and calls parseBlogFeed, which builds the query and sends a GET through the
 * activity's apiCoordinator. Its ReturnDelegate parses the reply with Moshi, then does all screen
 * work inside runOnUiThread after checking isAdded. After a successful add, the FeatureObject is
 * cached under "feature_toggle"/"feature", and an empty reply tries to rebuild the fragment from
 * that cache. errorHandling turns numeric codes into log lines and, for some codes, toasts.
 */
package com.norvario.core.features.feature_toggle

import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.View
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.AnyBlogExtraMoshiAdapter
import com.norvario.core.models.BlogFeed
import com.norvario.core.models.BlogItem
import com.norvario.core.models.FeatureObject
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Vector

class FeatureToggleFragment: OCVFragment() {

    /**
     * Prefix for every Log.e in this class, and each message goes on to name the method it came
     * from.
     */
    private val TAG = "FeatureToggleFragment - "

    /**
     * Any exception from parsing the feed is swallowed here, including a null "feed" argument
     * (feed!! below) or a failed cast, so loading stops and the screen stays blank.
     */
    override fun onViewInflated() {
        // Loading starts before the try, so every exit below, the catch included, has to call
        // stopLoading to balance it.
        mAct.startLoading()
        try {
            // Both values are cast to String?, so an argument of another type throws
            // ClassCastException and lands in the catch.
            parseBlogFeed(arguments.get("feed") as String?, arguments.get("appID") as String?)
        } catch (e: Exception) {
            //no feed has been added to this feature
            mAct.stopLoading()
        }
    }

    /**
     * Derives feedID from the feed string, then requests page 1 of that blog, and the callback
     * does the rest.
     */
    private fun parseBlogFeed(feed: String?, appID: String?) {
        val feedID: String

        // Examples: "feeds/blog_42.json" gives "blog_42", "feeds/news.json" gives "news", and
        // "feeds/news" gives "news". A feed holding "blog_" but no ".json" makes indexOf return
        // -1, so substring throws.
        if (feed!!.contains("blog_")) {
            feedID = feed.substring(feed.indexOf("blog_"), feed.indexOf(".json"))
        } else if (feed.contains(".json")) {
            feedID = feed.substring(feed.lastIndexOf("/") + 1, feed.indexOf(".json"))
        } else {
            feedID = feed.substring(feed.lastIndexOf("/") + 1)
        }

        // Asks for up to 250 entries of type normal, in dateAsc order, with feedID as blogKey.
        val params = ArrayList<Pair<String, String>>()
        params.add(Pair("blogKey", feedID))
        params.add(Pair("limit", "250"))
        params.add(Pair("sort", "dateAsc"))
        params.add(Pair("type", "normal"))
        params.add(Pair("page", "1"))

        // The answer arrives later, through receive on success or error on failure.
        mAct.apiCoordinator.GET("https://paginated-blog.example/dev/paginatedBlog/",
            object: ReturnDelegate<String> {
                override fun receive(value: String?) {
                    // A null or empty reply skips parsing and goes to the cache fallback in the
                    // else branch.
                    if (!value.isNullOrEmpty()) {

                        // Moshi tries adapters in the order they were added, so the two custom
                        // adapters take precedence over KotlinJsonAdapterFactory for the types
                        // they handle.
                        var moshi = Moshi.Builder()
                            .add(AnyBlogExtraMoshiAdapter())
                            .add(StringArrayListMoshiAdapter())
                            .add(KotlinJsonAdapterFactory())
                            .build()

                        // If fromJson returns null, the !! throws here and the rest of this branch
                        // does not run.
                        var blogFeed: BlogFeed = moshi.adapter(BlogFeed::class.java).fromJson(value)!!

                        mAct.runOnUiThread {
                            // Back was pressed before the reply came, so there is no screen to add the feature to
                            if (!isAdded) { mAct.stopLoading(); return@runOnUiThread }

                            // The size decides the path: 0 entries gives code 4, 1 entry is used,
                            // and 2 or more log code 0 but still use entry 0.
                            var itemList: Vector<BlogItem> = Vector(blogFeed.entries)
                            //sanity check
                            if (itemList.size > 0) {
                                //just grab the first one
                                if (itemList.size > 1) {
                                    //there is more than one visible feature in Control Panel, just grabbing the first one for now
                                    errorHandling(0)
                                }
                                var item: BlogItem = itemList[0]
                                //make sure extras are parsed into a featureSet
                                if (item.extra == null) {
                                    // Code 1 only logs and execution goes on. The featureID read
                                    // below then evaluates to null, so the code 4 branch also
                                    // runs.
                                    errorHandling(1)
                                }
                                var featureID: String? = item.extra?.featureID
                                if (featureID != null) {
                                    //check to see if this manifest has this feature
                                    if ((mAct as ManifestActivity).parser.appManifest!!.features.containsKey(featureID)) {
                                        //look up the actual feature object
                                        var feature = (mAct as ManifestActivity).parser.appManifest!!.features[featureID]
                                        //create a selected feature fragment
                                        var frag: BaseFragment? = ManifestActionRunner.getInstance(mAct).getFragmentFromFeature(feature, (mAct as ManifestActivity).parser.appManifest!!, usesToolbar)
                                        // The add happens only when savedInstanceState is null, so
                                        // a restored screen does not get another copy of the
                                        // feature fragment.
                                        if (savedInstanceState == null && frag != null) {
                                            // The FeatureObject cached just after this commit is
                                            // what the empty-reply branch reads back later.
                                            parentFragmentManager.beginTransaction()
                                                .add(R.id.fraggy_container, frag)
                                                .commit()
                                            //cache it
                                            mAct.transactionCoordinator.cache("feature_toggle", "feature", feature)
                                        } else {
                                            //frag is null or the state was restored
                                            errorHandling(2)
                                        }
                                    } else {
                                        //feature toggle cannot find featureID in manifest
                                        errorHandling(3)
                                    }
                                    //stop loading after everything is complete
                                    mAct.stopLoading()
                                } else {
                                    //feature is null and cannot be activated
                                    mAct.stopLoading()
                                    // Code 4 is shared with the empty-entries case, so both show
                                    // the same "Nothing is being displayed" toast.
                                    errorHandling(4)
                                }
                            } else {
                                //no entries, display nothing
                                mAct.stopLoading()
                                errorHandling(4)
                            }
                        }

                    } else {
                        //value is null or empty
                        mAct.runOnUiThread {
                            // Same guard as the success path. Once the fragment is detached, no
                            // transaction is attempted and only loading stops.
                            if (!isAdded) { mAct.stopLoading(); return@runOnUiThread }
                            // Code 5 only logs. The user sees no message, and the cached feature,
                            // if any, is shown instead.
                            errorHandling(5)
                            //load out of cache if not null
                            if (mAct.transactionCoordinator.load("feature_toggle", "feature") != null) {
                                // The cached value is cast to FeatureObject, so anything else
                                // stored under that key throws here.
                                var frag = ManifestActionRunner.getInstance(mAct).getFragmentFromFeature(mAct.transactionCoordinator.load("feature_toggle", "feature") as FeatureObject, (mAct as ManifestActivity).parser.appManifest!!, usesToolbar)
                                if (savedInstanceState == null && frag != null) {
                                    parentFragmentManager.beginTransaction()
                                        .add(R.id.fraggy_container, frag)
                                        .commit()
                                }
                            }
                            // Runs whether or not a cached feature was found and added.
                            mAct.stopLoading()
                        }
                    }
                }

                // Request failures are logged and loading stops. No toast is shown and no cache
                // fallback is tried.
                override fun error(error: String) {
                    Log.e(TAG, "parseBlogFeed() - error: $error")
                    mAct.runOnUiThread { mAct.stopLoading() }
                }

            }, Pair("x-api-key", "noApiKey"), params, appID)
    }

    /**
     * Error Handling & Display
     */
    private fun errorHandling(which: Int) {
        // Codes 0, 1 and 5 only log. Codes 2, 3 and 4 also show a toast. Any other value does
        // nothing.
        when (which) {
            0 -> Log.e(TAG, "parseBlogFeed() - receive: More than one visible feature in Control Panel")
            1 -> Log.e(TAG, "parseBlogFeed() - receive: Feature Toggle is not set up correctly. No features in extras")
            2 -> {
                mAct.displayToast("Feature Toggle cannot find feature within the FeatureSet")
                Log.e(TAG, "parseBlogFeed() - beginTransaction: frag is null (feature exists in Control Panel but not in ManifestActionRunner)")
            }
            3 -> {
                mAct.displayToast("Feature Toggle is not set up correctly")
                Log.e(TAG, "parseBlogFeed() - receive: Feature Toggle cannot find this feature within data received from Control Panel")
            }
            4 -> {
                mAct.displayToast("Nothing is being displayed at this time")
                Log.e(TAG, "parseBlogFeed() - receive: ReturnDelegate value is null")
            }
            5 -> Log.e(TAG, "parseBlogFeed() - receive: ReturnDelegate value is null")
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.feature_toggle_frag
    }

    /**
     * Clicks are ignored.
     */
    override fun onClick(v: View?) {}

    companion object {
        /**
         * Binds the coordinator activity before returning, and stores args as a Serializable under
         * the "args" key.
         */
        @JvmStatic fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            var feature_toggle = FeatureToggleFragment()
            feature_toggle.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            feature_toggle.arguments = bundle
            return feature_toggle
        }
    }
}
