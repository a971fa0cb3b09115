/*
 * Shows one tab of a verb's conjugation tables as a list, loading the selected verb's rows from
 * the app's content provider through a CursorLoader. onLoadFinished sorts each cursor row into one
 * of twenty lists by its conjugation_type_id. updateList then fills the adapter with headers,
 * values and optional native-ad slots for this tab's ConjugationType, and gives the host activity
 * a new HTML share intent. A "TAB.REFRESH" broadcast overwrites the selected-verb fields and
 * restarts the loader, and the export methods hand those same twenty lists to Export. The lists
 * and selected-verb fields are state that the loader and receiver write and that the display and
 * export code read.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import verbs.itipton.com.verbconjugationsandroid.ConjugationsActivity;
import verbs.itipton.com.verbconjugationsandroid.Export;
import verbs.itipton.com.verbconjugationsandroid.IndexActivity;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationHeader;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationItem;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationNativeAd;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

/**
 * List fragment that is also the loader callback for its own conjugation query, so loading,
 * bucketing and display all happen on this one instance.
 */
public class ConjugationsGroupFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
  /**
   * Loader id passed to initLoader and restartLoader; onCreateLoader returns null for any other
   * id.
   */
  private static final int URL_LOADER = 0;

  /**
   * Adapter set on the list view in onCreateView; updateList reaches the same adapter through
   * getListView() rather than through this field.
   */
  private ArrayAdapter<ConjugationItem> mAdapter;

  /**
   * Buckets rebuilt on every load, one per conjugation_type_id value from "1" to "20", each
   * holding that type's rows in cursor order. infinito and other are never shown by updateList;
   * they are only passed to Export.
   */
  private List<ConjugationValue> infinito = new ArrayList<>();
  private List<ConjugationValue> participioPresente = new ArrayList<>();
  private List<ConjugationValue> gerundio = new ArrayList<>();
  private List<ConjugationValue> participioPassato = new ArrayList<>();
  private List<ConjugationValue> other = new ArrayList<>();
  private List<ConjugationValue> indicativoPresente = new ArrayList<>();
  private List<ConjugationValue> indicativoPassatoProssimo = new ArrayList<>();
  private List<ConjugationValue> indicativoImperfetto = new ArrayList<>();
  private List<ConjugationValue> indicativoTrapassatoProssimo = new ArrayList<>();
  private List<ConjugationValue> indicativoFuturo = new ArrayList<>();
  private List<ConjugationValue> indicativoFuturoAnteriore = new ArrayList<>();
  private List<ConjugationValue> indicativoPassatoRemoto = new ArrayList<>();
  private List<ConjugationValue> indicativoTrapassatoRemoto = new ArrayList<>();
  private List<ConjugationValue> imperativo = new ArrayList<>();
  private List<ConjugationValue> congiuntivoPresente = new ArrayList<>();
  private List<ConjugationValue> congiuntivoPassatoProssimo = new ArrayList<>();
  private List<ConjugationValue> congiuntivoImperfetto = new ArrayList<>();
  private List<ConjugationValue> congiuntivoTrapassatoProssimo = new ArrayList<>();
  private List<ConjugationValue> condizionalePresente = new ArrayList<>();
  private List<ConjugationValue> condizionalePassato = new ArrayList<>();

  /**
   * Selected-verb fields start from the fragment arguments in onCreateView and are overwritten by
   * the refresh broadcast; they feed the loader query and Export.
   */
  private String selectedVerbLocalised;
  private ConjugationsFragment.ConjugationType selectedConjugationType;
  private String selectedVerbLanguage;
  /**
   * A value of -1 means no id was given, and onCreateLoader then falls back to the loader args.
   */
  private long selectedVerbId;

  private FirebaseAnalytics mFirebaseAnalytics;

  /**
   * Receiver registered in onCreateView and unregistered in onDestroyView, so it is only live
   * while the view exists.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver()
  {

    @Override
    public void onReceive(Context context, Intent intent)
    {
      if ("TAB.REFRESH".equals(intent.getAction()))
      {
        // A broadcast without "selectedVerbId" stores -1 here, which makes onCreateLoader use the
        // "verb_id" argument instead.
        selectedVerbId = intent.getLongExtra("selectedVerbId", -1);
        selectedVerbLanguage = intent.getStringExtra("selectedVerbLanguage");
        selectedVerbLocalised = intent.getStringExtra("selectedVerbLocalised");
        // The new id reaches the query even though refreshList restarts with the original
        // arguments, because onCreateLoader reads this field first.
        refreshList();
      }
    }
  };

  private AdView adView;

  /**
   * Decides whether updateList inserts ConjugationNativeAd rows; set once per view creation.
   */
  private boolean useNativeAds = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.conjugations_list_fragment, null);

    // When ads are off the container is hidden and adView stays null, which is why the lifecycle
    // methods null-check it.
    FrameLayout adContainerView = rootView.findViewById(R.id.ad_view_container);

    if (!AppUtils.shouldShowAds(getActivity()))
    {
      adContainerView.setVisibility(View.GONE);
    }
    else
    {
      adView = new AdView(getActivity());

      // With a debugger attached, a fixed unit id in code is used instead of the banner_ad_unit_id
      // string resource.
      if (Debug.isDebuggerConnected())
      {
        // Test app
        adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
      }
      else
      {
        adView.setAdUnitId(this.getString(R.string.banner_ad_unit_id));
      }

      adContainerView.addView(adView);
      // The view is added to the container before loadBanner sets its size and starts the request.
      loadBanner();
    }

    // Native ads need both a non-pro user and the "is_native_ads" remote config flag to be true;
    // otherwise every ad slot in updateList is skipped.
    useNativeAds = !AppUtils.isPro(getActivity()) && FirebaseRemoteConfig.getInstance().getBoolean("is_native_ads");

    // Registered on the activity, so the broadcast reaches every tab fragment that currently has a
    // view.
    getActivity().registerReceiver(receiver, new IntentFilter("TAB.REFRESH"));

    // getArguments() must not be null, and "conj_type" must be a valid ordinal of ConjugationType,
    // or the values() lookup below throws.
    Bundle args = getArguments();

    int conjType = args.getInt("conj_type");
    // A missing "verb_id" gives -1, the unset marker that onCreateLoader checks.
    selectedVerbId = args.getLong("verb_id", -1);

    selectedConjugationType = ConjugationsFragment.ConjugationType.values()[conjType];
    selectedVerbLocalised = args.getString("verb_localised");
    selectedVerbLanguage = args.getString("verb_language");

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    Bundle bundle = new Bundle();
    bundle.putString("name", selectedConjugationType.name());
    // Logs one "conjugation_tab" event, carrying the tab's enum name, each time the view is
    // created.
    mFirebaseAnalytics.logEvent("conjugation_tab", bundle);

    // The adapter starts empty; rows arrive only when onLoadFinished calls updateList.
    ArrayList<ConjugationItem> conjugations = new ArrayList<>();
    mAdapter = new ConjugationsArrayAdapter(this.getActivity(), this, conjugations,
      selectedConjugationType, selectedVerbLanguage);

    ListView listView = rootView.findViewById(android.R.id.list);
    listView.setAdapter(mAdapter);

    // initLoader reuses an existing loader with this id if there is one; otherwise onCreateLoader
    // builds the query.
    getLoaderManager().initLoader(URL_LOADER, getArguments(), this);

    return rootView;
  }

  /**
   * Loads a banner ad.
   */
  private void loadBanner()
  {
    // Pro users get no request, so an already attached adView stays empty.
    if (AppUtils.isPro(getActivity()))
    {
      return;
    }

    // Create an ad request.
    AdRequest adRequest = new AdRequest.Builder().build();

    // Get the adaptive ad size.
    AdSize adSize = AppUtils.getAdSize(getActivity());

    // Set the adaptive ad size on the ad view.
    adView.setAdSize(adSize);

    // Start loading the ad in the background.
    adView.loadAd(adRequest);
  }

  /**
   * Pauses the banner before the fragment itself pauses; adView is null when ads are not shown.
   */
  @Override
  public void onPause()
  {
    if (adView != null)
    {
      adView.pause();
    }
    super.onPause();
  }

  /**
   * Resumes the banner only after the fragment has resumed.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    if (adView != null)
    {
      adView.resume();
    }
  }

  /**
   * Destroys the banner before the fragment's own teardown.
   */
  @Override
  public void onDestroy()
  {
    if (adView != null)
    {
      adView.destroy();
    }
    super.onDestroy();
  }

  /**
   * Undoes the registerReceiver call made in onCreateView.
   */
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    getActivity().unregisterReceiver(receiver);
  }

  /**
   * Restarts the loader so onLoadFinished rebuilds the lists for the current selectedVerbId.
   */
  public void refreshList()
  {
    // Only runs while the fragment is attached, since getLoaderManager and getActivity need an
    // activity.
    if (!isAdded())
    {
      Log.i("TLC", "Cannot be refreshed. Fragment not in activity");
      return;
    }
    Bundle args = getArguments();
    getLoaderManager().restartLoader(URL_LOADER, args, this);
  }

  /**
   * sendSms, sendEmail and copyTextClipboard each hand a snapshot of the current lists to Export
   * through doExport.
   */
  public void sendSms()
  {
    doExport(ExportType.SMS);
  }

  public void sendEmail()
  {
    doExport(ExportType.EMAIL);
  }

  public void copyTextClipboard()
  {
    doExport(ExportType.CLIPBOARD);
  }

  /**
   * Builds an Export from all twenty lists as they are right now, so an export before the first
   * load finishes gets empty lists.
   */
  private void doExport(ExportType type)
  {
    Export export = new Export(getActivity(), selectedVerbLocalised, selectedVerbLanguage,
      infinito, participioPresente, gerundio, participioPassato, other,
      indicativoPresente, indicativoPassatoProssimo, indicativoImperfetto,
      indicativoTrapassatoProssimo, indicativoFuturo, indicativoFuturoAnteriore,
      indicativoPassatoRemoto, indicativoTrapassatoRemoto, imperativo,
      congiuntivoPresente, congiuntivoPassatoProssimo, congiuntivoImperfetto,
      congiuntivoTrapassatoProssimo, condizionalePresente, condizionalePassato);

    if (type == ExportType.SMS)
    {
      export.sendSMS();
    }
    else if (type == ExportType.EMAIL)
    {
      export.sendEmail();
    }
    else if (type == ExportType.CLIPBOARD)
    {
      export.copyVerbToClipboard();
    }
  }

  /**
   * Builds a separate Export from the same current lists and returns its share intent; updateList
   * calls this after every rebuild.
   */
  public Intent getHtmlShareIntent()
  {
    Export export = new Export(getActivity(), selectedVerbLocalised, selectedVerbLanguage,
      infinito, participioPresente, gerundio, participioPassato, other,
      indicativoPresente, indicativoPassatoProssimo, indicativoImperfetto,
      indicativoTrapassatoProssimo, indicativoFuturo, indicativoFuturoAnteriore,
      indicativoPassatoRemoto, indicativoTrapassatoRemoto, imperativo,
      congiuntivoPresente, congiuntivoPassatoProssimo, congiuntivoImperfetto,
      congiuntivoTrapassatoProssimo, condizionalePresente, condizionalePassato);
    return export.getHtmlShareIntent();
  }

  /**
   * Rebuilds the visible rows for this tab only, in a fixed order: each non-empty tense adds one
   * header and then its values. An empty tense adds nothing. Ad slots are added whenever
   * useNativeAds is true, even when the tenses around them are empty.
   */
  public void updateList()
  {
    List<ConjugationItem> conjugations = new ArrayList<>();
    // The "descriptions_translated" preference chooses each header string, defaulting to true;
    // when false, the _italian variant of each resource is used.
    boolean translatedDescriptions = getActivity().getSharedPreferences("com.itipton.iv", Context.MODE_PRIVATE)
      .getBoolean("descriptions_translated", true);
    if (selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_IND)
    {
      if (!indicativoPresente.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.indicativoPresente) : getString(R.string.indicativoPresente_italian)));
        conjugations.addAll(indicativoPresente);
      }

      // insert native ad in here
      if (useNativeAds)
      {
        conjugations.add(new ConjugationNativeAd());
      }

      if (!indicativoImperfetto.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.indicativoImperfetto) : getString(R.string.indicativoImperfetto_italian)));
        conjugations.addAll(indicativoImperfetto);
      }
      if (!indicativoPassatoRemoto.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.indicativoPassatoRemoto) : getString(R.string.indicativoPassatoRemoto_italian)));
        conjugations.addAll(indicativoPassatoRemoto);
      }
      if (!indicativoFuturo.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.indicativoFuturo) : getString(R.string.indicativoFuturo_italian)));
        conjugations.addAll(indicativoFuturo);
      }
      if (!indicativoFuturoAnteriore.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.indicativoFuturoAnteriore) : getString(R.string.indicativoFuturoAnteriore_italian)));
        conjugations.addAll(indicativoFuturoAnteriore);
      }

      // insert native ad in here
      if (useNativeAds)
      {
        conjugations.add(new ConjugationNativeAd());
      }

      if (!indicativoPassatoProssimo.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.indicativoPassatoProssimo) : getString(R.string.indicativoPassatoProssimo_italian)));
        conjugations.addAll(indicativoPassatoProssimo);
      }
      if (!indicativoTrapassatoProssimo.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.indicativoTrapassatoProssimo) : getString(R.string.indicativoTrapassatoProssimo_italian)));
        conjugations.addAll(indicativoTrapassatoProssimo);
      }

      if (!indicativoTrapassatoRemoto.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.indicativoTrapassatoRemoto) : getString(R.string.indicativoTrapassatoRemoto_italian)));
        conjugations.addAll(indicativoTrapassatoRemoto);
      }
    }
    else if (selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_SUB)
    {
      if (!congiuntivoPresente.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.congiuntivoPresente) : getString(R.string.congiuntivoPresente_italian)));
        conjugations.addAll(congiuntivoPresente);
      }

      // The subjunctive, conditional and other tabs each have a single ad slot after their first
      // tense.
      if (useNativeAds)
      {
        conjugations.add(new ConjugationNativeAd());
      }

      if (!congiuntivoImperfetto.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.congiuntivoImperfetto) : getString(R.string.congiuntivoImperfetto_italian)));
        conjugations.addAll(congiuntivoImperfetto);
      }
      if (!congiuntivoPassatoProssimo.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.congiuntivoPassatoProssimo) : getString(R.string.congiuntivoPassatoProssimo_italian)));
        conjugations.addAll(congiuntivoPassatoProssimo);
      }
      if (!congiuntivoTrapassatoProssimo.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.congiuntivoTrapassatoProssimo) : getString(R.string.congiuntivoTrapassatoProssimo_italian)));
        conjugations.addAll(congiuntivoTrapassatoProssimo);
      }
    }
    else if (selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_CON)
    {

      if (!condizionalePresente.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.condizionalePresente) : getString(R.string.condizionalePresente_italian)));
        conjugations.addAll(condizionalePresente);
      }

      if (useNativeAds)
      {
        conjugations.add(new ConjugationNativeAd());
      }

      if (!condizionalePassato.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.condizionalePassato) : getString(R.string.condizionalePassato_italian)));
        conjugations.addAll(condizionalePassato);
      }
    }
    else if (selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_OTHER)
    {

      if (!imperativo.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.imperativo) : getString(R.string.imperativo_italian)));
        conjugations.addAll(imperativo);
      }

      if (useNativeAds)
      {
        conjugations.add(new ConjugationNativeAd());
      }

      if (!participioPresente.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.participioPresente) : getString(R.string.participioPresente_italian)));
        conjugations.addAll(participioPresente);
      }
      if (!participioPassato.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.participioPassato) : getString(R.string.participioPassato_italian)));
        conjugations.addAll(participioPassato);
      }
      if (!gerundio.isEmpty())
      {
        conjugations.add(new ConjugationHeader(translatedDescriptions ? getString(R.string.gerundio) : getString(R.string.gerundio_italian)));
        conjugations.addAll(gerundio);
      }
    }

    // The adapter is cleared and refilled in place, and notifyDataSetChanged makes the list redraw
    // once with the new rows.
    ConjugationsArrayAdapter adapter = (ConjugationsArrayAdapter) getListView().getAdapter();
    adapter.clear();
    for (int i=0; i<conjugations.size(); i++)
    {
      adapter.add(conjugations.get(i));
    }
    adapter.notifyDataSetChanged();

    // Only ConjugationsActivity and IndexActivity hosts receive the share intent; any other host
    // activity gets nothing.
    Intent shareIntent = getHtmlShareIntent();
    if (getActivity() instanceof ConjugationsActivity)
    {
      ((ConjugationsActivity) getActivity()).setShareIntent(shareIntent);
    }
    else if (getActivity() instanceof IndexActivity)
    {
      ((IndexActivity) getActivity()).setShareIntent(shareIntent);
    }
  }

  /**
   * Queries the provider for one verb's rows, sorted by conj_order, which sets the order of values
   * within each bucket.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    // Create a new CursorLoader with the following query parameters.
    String[] projection = { "_id", "pronoun", "verb", "conjugation_type_id" };
    // The field wins over args; args are read only when the field is -1. A missing "verb_id" in
    // args then gives 0.
    long selectedVerbId = this.selectedVerbId;
    if (selectedVerbId == -1 && args != null)
    {
      // get the value from args
      selectedVerbId = args.getLong("verb_id");
    }
    Uri uri = Uri.parse("content://"+String.format("%s.VerbContentProvider", getActivity().getPackageName())+"/verbs");
    Uri byIdUri = Uri.withAppendedPath(uri, Long.toString(selectedVerbId));
    switch (id)
    {
      case URL_LOADER:
        // Returns a new CursorLoader
        return new CursorLoader(
          getActivity(),   // Parent activity context
          byIdUri,        // Table to query
          projection,     // Projection to return
          null,            // No selection clause
          null,            // No selection arguments
          "conj_order"             // Default sort order
        );
      // Any id other than URL_LOADER gets no loader.
      default:
        // An invalid id was passed in
        return null;
    }
  }

  /**
   * Clears all twenty buckets first, so each reload replaces the previous verb's rows instead of
   * adding to them.
   */
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor conjugationsCursor)
  {
    infinito.clear();
    participioPresente.clear();
    gerundio.clear();
    participioPassato.clear();
    other.clear();
    indicativoPresente.clear();
    indicativoPassatoProssimo.clear();
    indicativoImperfetto.clear();
    indicativoTrapassatoProssimo.clear();
    indicativoFuturo.clear();
    indicativoFuturoAnteriore.clear();
    indicativoPassatoRemoto.clear();
    indicativoTrapassatoRemoto.clear();
    imperativo.clear();
    congiuntivoPresente.clear();
    congiuntivoPassatoProssimo.clear();
    congiuntivoImperfetto.clear();
    congiuntivoTrapassatoProssimo.clear();
    condizionalePresente.clear();
    condizionalePassato.clear();

    // A null or empty cursor leaves every bucket empty, and updateList then shows no tense rows.
    if (conjugationsCursor != null && conjugationsCursor.moveToFirst())
    {
      // Column indexes are looked up once per result, since the projection is the same for every
      // row.
      int pronounColumn = conjugationsCursor.getColumnIndex("pronoun");
      int verbColumn = conjugationsCursor.getColumnIndex("verb");
      int conjTypeColumn = conjugationsCursor.getColumnIndex("conjugation_type_id");

      do
      {
        String pronoun = conjugationsCursor.getString(pronounColumn);
        String conjugatedVerb = conjugationsCursor.getString(verbColumn);
        String conjType = conjugationsCursor.getString(conjTypeColumn);
        // Each conjugation_type_id string picks one bucket; for example a row with type "6" goes
        // to indicativoPresente. Ids outside "1" to "20" match no case and are dropped.
        switch (conjType)
        {
          case "1":
            infinito.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "2":
            participioPresente.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "3":
            gerundio.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "4":
            participioPassato.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "5":
            other.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "6":
            indicativoPresente.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "7":
            indicativoPassatoProssimo.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "8":
            indicativoImperfetto.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "9":
            indicativoTrapassatoProssimo.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "10":
            indicativoFuturo.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "11":
            indicativoFuturoAnteriore.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "12":
            indicativoPassatoRemoto.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "13":
            indicativoTrapassatoRemoto.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "14":
            imperativo.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "15":
            congiuntivoPresente.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "16":
            congiuntivoPassatoProssimo.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "17":
            congiuntivoImperfetto.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "18":
            congiuntivoTrapassatoProssimo.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "19":
            condizionalePresente.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
          case "20":
            condizionalePassato.add(new ConjugationValue(pronoun, conjugatedVerb, conjType));
            break;
        }
      } while (conjugationsCursor.moveToNext());
    }
    // Rebuilds the display and share intent from the freshly filled buckets.
    updateList();
  }

  /**
   * The lists hold only copied strings, not the cursor, so nothing needs releasing when the loader
   * resets.
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader)
  {
    // Don't do anything
  }

  /**
   * Chooses which Export action doExport performs.
   */
  public enum ExportType
  {
    SMS, EMAIL, CLIPBOARD
  }
}
