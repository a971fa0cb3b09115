/*
 * Displays the user's favourite verbs in a list backed by a CursorLoader that queries the app's
 * content provider at the verbs/favourites path, with an optional banner ad above or below it.
 * onCreateView builds the ad, the adapter and the list, registers a content observer on the
 * favourites URI and starts the loader. onCreateLoader picks the column projection from the app
 * language and the sort column from stored preferences, and onLoadFinished swaps the resulting
 * cursor into the adapter. When favourites change, the observer triggers the loader again, and
 * onDestroyView unregisters it. Tapping a row opens the verb detail screen with the row's two
 * texts and its favourite flag.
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

import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.VerbContentProvider;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

/**
 * Shows a list of all verbs that the user favourited.
 */
public class FavouritesFragment extends BaseVerbListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id shared by initLoader, restartLoader, the observer and the id checks in the
     * callbacks; any other id makes onCreateLoader return null and the other callbacks ignore that
     * loader.
     */
    private static final int URL_LOADER_FAVOURITES = 0;

    /**
     * Created with no cursor; it only gets one in onLoadFinished and drops it in onLoaderReset.
     */
    private SimpleCursorAdapter mAdapter;
    /**
     * Stays null when ads are not shown, so every lifecycle method checks it before touching it.
     */
    private AdView adView;
    private FavouritesContentObserver contentObserver;
    /**
     * Written by the ad listener; onResume requests a new ad only while this is false, so an ad
     * that failed to load is requested again on the next resume.
     */
    private boolean isAdLoaded = false;
    private ListView listView;

    public FavouritesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourites_list, null);

        // The container is in the layout either way, so its visibility is set explicitly on both
        // branches.
        FrameLayout adContainerView = rootView.findViewById(R.id.ad_view_container);
        // Hide the ad container when ads shouldn't be shown.
        if (!AppUtils.shouldShowAds(getActivity())) {
            adContainerView.setVisibility(View.GONE);
        } else {
            adContainerView.setVisibility(View.VISIBLE);
            // Size is applied before the unit id and long before the first loadAd in onResume,
            // since the banner needs both before a request.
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
            // With a debugger attached, the fixed test unit id is used; otherwise the id comes
            // from the string resources.
            if (Debug.isDebuggerConnected()) {
                // Use a test unit id if a debugger is connected.
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            } else {
                adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            }
            // No ad is requested here; because isAdLoaded starts false, the first request happens
            // in onResume.
            adContainerView.addView(adView);
        }

        // Starts with a null cursor and flags 0, so the adapter does no requery of its own and all
        // data arrives through the loader; the column mapping comes from the base class and is
        // reapplied in onLoadFinished.
        mAdapter = new FavouritesFragmentAdapter(getActivity(),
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

        // The host activity's extras are passed as loader args; onCreateLoader does not read them.
        Bundle favouritesExtras = getActivity().getIntent().getExtras();

        // Set up content observer to get notified when the favourites are being updated.
        contentObserver = new FavouritesContentObserver(new Handler());
        // notifyForDescendants is true, so a change notified on any URI under the favourites URI
        // also reaches onChange.
        getContext().getContentResolver().registerContentObserver(VerbContentProvider.FAVOURITES_URI, true, contentObserver);

        // initLoader reuses a loader that already exists under this id, for example after a
        // configuration change, and only calls onCreateLoader when there is none.
        getLoaderManager().initLoader(URL_LOADER_FAVOURITES, favouritesExtras, this);

        // In landscape the list is selectable.
        if (AppUtils.isLandscape(getActivity())) {
            // In landscape a single row can be checked and stays highlighted; portrait clears any
            // check.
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
        // Pairs with the registration in onCreateView, which runs on every view creation; without
        // it each recreated view would add another observer that keeps pointing at this fragment.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onListItemClick(final ListView l, View v, final int position, final long id) {

        // sort_by_lang defaults to true. When it is false, the two row texts are read in swapped
        // order, so the first string passed on comes from the translation view.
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

        // getItem returns the adapter's cursor moved to this row. The favourite_available column
        // must be in it, or getColumnIndexOrThrow throws IllegalArgumentException.
        Cursor c = (Cursor) mAdapter.getItem(position);
        int nFavouriteExists = c.getInt(c.getColumnIndexOrThrow("favourite_available"));

        Intent intent;
        // Any count of 1 or more counts as a favourite: 2 gives true and 0 gives false.
        intent = IntentUtils.createVerbViewIntent(getActivity(),
                position, id, sMainLanguageTranslation, sTranslationLanguageTranslation,
                (nFavouriteExists >= 1));
        startActivity(intent);
    }

    /**
     * Restarts the loader to query the data again.
     */
    public void refreshList() {
        Bundle favouritesExtras = getActivity().getIntent().getExtras();

        // Unlike initLoader, restartLoader drops the current loader and runs a fresh query even if
        // nothing changed.
        getLoaderManager().restartLoader(URL_LOADER_FAVOURITES, favouritesExtras, this);
    }

    public void setSelectable(boolean in_bSelectable) {
        if (in_bSelectable) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            // Choices are cleared before switching to no-choice mode, so a row checked in
            // landscape does not stay highlighted.
            listView.clearChoices();
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (id == URL_LOADER_FAVOURITES) {
            String[] projection;

            // Putting distinct before the first column makes the query SELECT DISTINCT, so
            // duplicate rows collapse; the table prefix ties _id to the verb table.
            String sVerbsID = "verb._id";

            // The column after the id is the app's own language, followed by the other languages;
            // only the German list includes turkish. If no language matches, the projection is
            // null, which requests every column the provider returns.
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

            // Defaults from the base class; the sort column stays on the simplified form of the
            // app language unless the block below overrides it.
            String language = getLanguageField();
            String sortColumn = getSimplifiedLanguageField();

            // The authority is built from the package name, so it follows the package as
            // "<package>.VerbContentProvider".
            Uri contentUri = Uri.parse("content://" + String.format("%s.VerbContentProvider", getActivity().getPackageName()) + "/verbs/favourites");

            SharedPreferences internal_prefs = getActivity().getSharedPreferences("com.itipton.iv", Context.MODE_PRIVATE);
            // When sort_by_lang is false, the sort follows the translation language: first the
            // stored code, then the device locale, then the plain language field. Example: with an
            // empty stored code and a fr_FR locale, the check below sees "fr" and sorts by
            // simplified_french.
            String custom_language = internal_prefs.getString("translation_language", "");
            boolean bSortByLang = internal_prefs.getBoolean("sort_by_lang", true);
            if (bSortByLang == false) {
                if ("en".equals(custom_language)) {
                    sortColumn = "english";
                } else if ("fr".equals(custom_language)) {
                    sortColumn = "simplified_french";
                } else if ("de".equals(custom_language)) {
                    sortColumn = "simplified_german";
                } else if ("es".equals(custom_language)) {
                    sortColumn = "simplified_spanish";
                } else if ("pt".equals(custom_language)) {
                    sortColumn = "simplified_portuguese";
                } else if ("it".equals(custom_language)) {
                    sortColumn = "simplified_italian";
                } else if ("nl".equals(custom_language)) {
                    sortColumn = "dutch";
                } else if ("ar".equals(custom_language)) {
                    sortColumn = "arabic";
                } else {
                    // getLanguage returns a code such as "es", so startsWith matches it whatever
                    // the region is.
                    if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
                        sortColumn = "simplified_spanish";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
                        sortColumn = "simplified_italian";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
                        sortColumn = "simplified_portuguese";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
                        sortColumn = "simplified_french";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
                        sortColumn = "simplified_dutch";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("en")) {
                        sortColumn = "english";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("ar")) {
                        sortColumn = "arabic";
                    } else {
                        sortColumn = language;
                    }
                }
            }

            // With no selection, the provider decides which rows count as favourites; sortColumn
            // becomes the ORDER BY clause.
            return new CursorLoader(
                    getActivity(),
                    contentUri,
                    projection,
                    null,
                    null,
                    sortColumn);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == URL_LOADER_FAVOURITES) {
            // The mapping is passed again because the projection, and so the cursor's columns,
            // depend on the language. The old cursor is closed by the adapter, and the two notify
            // calls make the list redraw.
            mAdapter.changeCursorAndColumns(data, getViewFromColumns(), getBindToColumns());
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == URL_LOADER_FAVOURITES) {
            // Lets go of the cursor before the loader closes it, so the list never reads a closed
            // cursor.
            mAdapter.changeCursor(null);
        }
    }

    /**
     * Binds the base class's column mapping into item_verblist rows.
     */
    public class FavouritesFragmentAdapter extends SimpleCursorAdapter {
        public FavouritesFragmentAdapter(Context context, int layout, Cursor c,
                                         String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public void bindView(View v, Context context, Cursor c) {
            super.bindView(v, context, c);

            // Always show the favourite icon.
            ImageView imageFavourite = v.findViewById(R.id.verb_favourite);
            TextView textView = v.findViewById(R.id.verb_nofavourite_spacer);

            // Every row here is a favourite, so the icon is always shown and the spacer hidden,
            // with no column read.
            imageFavourite.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts change callbacks to the Handler created on the thread that built the view.
     */
    public class FavouritesContentObserver extends ContentObserver {
        public FavouritesContentObserver(Handler handler) {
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
            Loader<Cursor> loader = getLoaderManager().getLoader(URL_LOADER_FAVOURITES);
            // A reset loader has been stopped and needs restartLoader; otherwise initLoader
            // creates the loader if it is missing and leaves an existing one in place. Both pass
            // null args.
            if ((loader != null) && loader.isReset()) {
                getLoaderManager().restartLoader(URL_LOADER_FAVOURITES, null, FavouritesFragment.this);
            } else {
                getLoaderManager().initLoader(URL_LOADER_FAVOURITES, null, FavouritesFragment.this);
            }
        }
    }
}
