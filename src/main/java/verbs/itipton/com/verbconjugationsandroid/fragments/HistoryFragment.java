/*
 * Displays the verbs the user has opened, newest first, in a list backed by a CursorLoader on the
 * content provider's verbs/history path, with an optional banner ad. onCreateView sets up the ad,
 * the adapter and the list, registers a content observer on the history URI and starts the loader.
 * onCreateLoader builds a language-dependent projection sorted by timestamp, and onLoadFinished
 * hands the cursor to the adapter. The adapter shows a favourite icon on each row whose favourite
 * count is at least 1. History changes come back through the observer, which is unregistered in
 * onDestroyView.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.VerbContentProvider;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

/**
 * Shows a list of all verbs that the user opened.
 */
public class HistoryFragment extends BaseVerbListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id used by every loader call and checked in each callback; onCreateLoader returns null for
     * any other id.
     */
    private static final int URL_LOADER_HISTORY = 0;

    /**
     * Has no cursor until onLoadFinished and drops it again in onLoaderReset.
     */
    private SimpleCursorAdapter mAdapter;
    /**
     * Null when ads are hidden; each lifecycle method checks it first.
     */
    private AdView adView;
    private HistoryContentObserver contentObserver;
    /**
     * Flipped by the ad listener; while false, each onResume sends a new ad request.
     */
    private boolean isAdLoaded = false;
    private ListView listView;

    public HistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_list, null);

        FrameLayout adContainerView = rootView.findViewById(R.id.ad_view_container);
        // Hide the ad container when ads shouldn't be shown.
        if (!AppUtils.shouldShowAds(getActivity())) {
            adContainerView.setVisibility(View.GONE);
        } else {
            // The container exists in both cases, so its visibility is set explicitly either way.
            adContainerView.setVisibility(View.VISIBLE);
            adView = new AdView(getActivity());
            AdSize adSize = AppUtils.getAdSize(getActivity());
            adView.setAdSize(adSize);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    isAdLoaded = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    isAdLoaded = true;
                }
            });
            // The test unit id is used only while a debugger is attached; otherwise the resource
            // id is used.
            if (Debug.isDebuggerConnected()) {
                // Use a test unit id if a debugger is connected.
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            } else {
                adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            }
            // No loadAd call here; the first request comes from onResume because isAdLoaded starts
            // false.
            adContainerView.addView(adView);
        }

        // Starts empty with flags 0, so all rows arrive through the loader; the base-class column
        // mapping is reapplied when each cursor is loaded.
        mAdapter = new HistoryFragmentAdapter(getActivity(),
                R.layout.item_verblist,
                null,
                getViewFromColumns(),
                getBindToColumns(),
                0);

        // The ListView: Initialize its properties.
        listView = rootView.findViewById(android.R.id.list);
        listView.setFastScrollEnabled(false);
        listView.setFastScrollAlwaysVisible(false);
        listView.setAdapter(mAdapter);

        // Passed as loader args, but onCreateLoader ignores them.
        Bundle historyExtras = getActivity().getIntent().getExtras();

        // Set up content observer to get notified when the history is being updated.
        contentObserver = new HistoryContentObserver(new Handler());
        // Descendant URIs of the history URI also trigger the observer because
        // notifyForDescendants is true.
        getContext().getContentResolver().registerContentObserver(VerbContentProvider.HISTORY_URI, true, contentObserver);

        // Reuses a loader already held under this id, for example after rotation, and creates one
        // only when none exists.
        getLoaderManager().initLoader(URL_LOADER_HISTORY, historyExtras, this);

        // In landscape the list is selectable.
        if (AppUtils.isLandscape(getActivity())) {
            // Landscape allows a single checked row; portrait clears and disables checking.
            setSelectable(true);
        } else {
            setSelectable(false);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            // Only reload the ad if it hasn't loaded yet.
            if (!isAdLoaded) {
                // Reload the ad.
                AdRequest adBannerRequest = new AdRequest.Builder().build();
                adView.loadAd(adBannerRequest);
            }
            adView.resume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in each onCreateView; skipping it would leave observers
        // holding this fragment after its view is gone.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onListItemClick(final ListView l, View v, final int position, final long id) {

        // With sort_by_lang false (it defaults to true), the two row texts are passed on in
        // swapped order.
        SharedPreferences internal_prefs = getActivity().getSharedPreferences("com.itipton.iv", Context.MODE_PRIVATE);
        boolean bSortByLang = internal_prefs.getBoolean("sort_by_lang", true);

        TextView textViewMainLanguage = v.findViewById(R.id.main);
        TextView textViewTranslationLanguage = v.findViewById(R.id.translation);

        String sMainLanguageTranslation;
        String sTranslationLanguageTranslation;
        if (bSortByLang) {
            sMainLanguageTranslation = textViewMainLanguage.getText().toString();
            sTranslationLanguageTranslation = textViewTranslationLanguage.getText().toString();
        } else {
            sMainLanguageTranslation = textViewTranslationLanguage.getText().toString();
            sTranslationLanguageTranslation = textViewMainLanguage.getText().toString();
        }

        // The adapter's cursor positioned at the tapped row; it must have the favourite_available
        // column, or getColumnIndexOrThrow throws.
        Cursor c = (Cursor) mAdapter.getItem(position);
        int nFavouriteExists = c.getInt(c.getColumnIndexOrThrow("favourite_available"));

        Intent intent;
        // A favourite count of 1 or more is passed as true, so a count of 1 opens the verb marked
        // as a favourite.
        intent = IntentUtils.createVerbViewIntent(getActivity(),
                position, id, sMainLanguageTranslation, sTranslationLanguageTranslation,
                (nFavouriteExists >= 1));
        startActivity(intent);
    }

    /**
     * Restarts the loader to query the data again.
     */
    public void refreshList() {
        Bundle historyExtras = getActivity().getIntent().getExtras();

        // Forces a fresh query, unlike initLoader, which would keep the current loader.
        getLoaderManager().restartLoader(URL_LOADER_HISTORY, historyExtras, this);
    }

    public void setSelectable(boolean in_bSelectable) {
        if (in_bSelectable) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            // Clears any checked row first so nothing stays highlighted after leaving
            // single-choice mode.
            listView.clearChoices();
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (id == URL_LOADER_HISTORY) {
            String[] projection;

            // With distinct in front, the query becomes SELECT DISTINCT over all projected
            // columns; the table prefix ties _id to the verb table.
            String sVerbsID = "verb._id";

            // The column after the id is the app's language; only German adds turkish. With no
            // match the projection is null, which requests every column.
            if (AppUtils.isEnglish(this.getActivity())) {
                projection = new String[]{
                        "distinct " + sVerbsID,
                        "english",
                        "italian",
                        "portuguese",
                        "german",
                        "spanish",
                        "french",
                        "dutch",
                        "arabic",
                };
            } else if (AppUtils.isSpanish(this.getActivity())) {
                projection = new String[]{
                        "distinct " + sVerbsID,
                        "spanish",
                        "english",
                        "portuguese",
                        "german",
                        "french",
                        "italian",
                        "dutch",
                        "arabic"
                };
            } else if (AppUtils.isGerman(this.getActivity())) {
                projection = new String[]{
                        "distinct " + sVerbsID,
                        "german",
                        "english",
                        "portuguese",
                        "spanish",
                        "french",
                        "italian",
                        "dutch",
                        "turkish",
                        "arabic"
                };
            } else if (AppUtils.isItalian(this.getActivity())) {
                projection = new String[]{
                        "distinct " + sVerbsID,
                        "italian",
                        "english",
                        "portuguese",
                        "german",
                        "spanish",
                        "french",
                        "dutch",
                        "arabic"
                };
            } else if (AppUtils.isPortuguese(this.getActivity())) {
                projection = new String[]{
                        "distinct " + sVerbsID,
                        "portuguese",
                        "english",
                        "spanish",
                        "german",
                        "french",
                        "italian",
                        "dutch",
                        "arabic"
                };
            } else if (AppUtils.isFrench(this.getActivity())) {
                projection = new String[]{
                        "distinct " + sVerbsID,
                        "french",
                        "english",
                        "portuguese",
                        "german",
                        "spanish",
                        "italian",
                        "dutch",
                        "arabic"
                };
            } else {
                projection = null;
            }

            // The authority follows the app's package name as "<package>.VerbContentProvider".
            Uri contentUri = Uri.parse("content://" + String.format("%s.VerbContentProvider", getActivity().getPackageName()) + "/verbs/history");

            // Unlike the favourites list, no preference affects the order: the most recent
            // timestamp always comes first.
            return new CursorLoader(
                    getActivity(),
                    contentUri,
                    projection,
                    null,
                    null,
                    "timestamp DESC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == URL_LOADER_HISTORY) {
            // The mapping is reapplied because the columns vary with the language; the adapter
            // closes the old cursor, and the two notify calls redraw the list.
            mAdapter.changeCursorAndColumns(data, getViewFromColumns(), getBindToColumns());
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == URL_LOADER_HISTORY) {
            // Releases the cursor before the loader closes it.
            mAdapter.changeCursor(null);
        }
    }

    public class HistoryFragmentAdapter extends SimpleCursorAdapter {
        public HistoryFragmentAdapter(Context context, int layout, Cursor c,
                                      String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public void bindView(View v, Context context, Cursor c) {
            super.bindView(v, context, c);

            // Show/hide the favourite icon.
            ImageView imageFavourite = v.findViewById(R.id.verb_favourite);
            TextView textView = v.findViewById(R.id.verb_nofavourite_spacer);

            // Read per row from the bound cursor: a count of 0 shows the spacer instead of the
            // icon, and 1 or more shows the icon.
            int nFavouriteExists = c.getInt(c.getColumnIndexOrThrow("favourite_available"));
            boolean visible = (nFavouriteExists >= 1);

            if (visible) {
                imageFavourite.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            } else {
                imageFavourite.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    public class HistoryContentObserver extends ContentObserver {
        public HistoryContentObserver(Handler handler) {
            super(handler);
        }

        // Also receive notifications for changes made by this observer itself.
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean bSelfUpdate) {
            super.onChange(bSelfUpdate);

            // Needs to be attached to an activity.
            if (!isAdded())
                return;

            // Re-create the loader if it was reset, otherwise create it or reuse it.
            Loader<Cursor> loader = getLoaderManager().getLoader(URL_LOADER_HISTORY);
            // restartLoader is used only for a reset loader; otherwise initLoader creates the
            // loader when missing and keeps an existing one. Args are null here.
            if ((loader != null) && loader.isReset()) {
                getLoaderManager().restartLoader(URL_LOADER_HISTORY, null, HistoryFragment.this);
            } else {
                getLoaderManager().initLoader(URL_LOADER_HISTORY, null, HistoryFragment.this);
            }
        }
    }
}
