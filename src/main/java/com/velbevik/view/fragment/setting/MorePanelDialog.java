/*
 * Shows a full-screen dialog whose rows are built off the main thread by an AsyncTaskLoader with
 * id 0: five fixed action rows, then legal links read from the database. onLoadFinished wraps each
 * result in a new MoreAdapter. A row's sourceArticleId is both its stable item id and the key its
 * click handler switches on to start a sync, open web pages, settings or data cleanup. The panel
 * also takes settings callbacks: onSettingsChanged sets needsReload and restarts the loader, and
 * onDismiss then starts a sync and notifies the parent fragment or the activity. Views are found
 * in onViewCreated, the loader starts in onActivityCreated, and references are dropped in
 * onDestroy.
 */
package com.velbevik.view.fragment.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.dao.services.DownloadServiceStarter;
import com.velbevik.model.CategoryArticle;
import com.velbevik.model.Description;
import com.velbevik.model.LegalLink;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.web.WebViewDialogFragment;

import java.util.ArrayList;

/**
 * Full-screen "more" panel listing actions and legal links; it reloads the list when settings
 * change.
 */
@SuppressWarnings("unused")
public class MorePanelDialog extends BaseDialog
  implements LoaderManager.LoaderCallbacks<ArrayList<CategoryArticle>>, BaseDialog.DialogListener,
        GeneralSettingsFragment.SettingsCallback
{
  /**
   * Found and hidden in onViewCreated and nulled in onDestroy, like loggedAsView; nothing else in
   * this class shows them.
   */
  private TextView logoutButton;
  /**
   * Null before onViewCreated and after onDestroy, which is why both loader callbacks check it
   * before touching the adapter.
   */
  private StickyListHeadersRecyclerGridView recyclerView;
  /**
   * Set only by onSettingsChanged and never reset in this class, and onDismiss reads it to decide
   * whether to sync and notify.
   */
  private boolean needsReload;
  private TextView loggedAsView;

  /**
   * Builds a new instance with the full-screen dialog theme and shows it under the class-name tag,
   * the same tag dismissTag looks for.
   */
  public static void showPanel(FragmentManager fm)
  {
    // Any panel already showing under the same tag is closed first, so only one panel is open.
    dismissTag(fm, MorePanelDialog.class.toString());
    MorePanelDialog dialogFragment = new MorePanelDialog();
    dialogFragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
    Bundle args = new Bundle();
    // Both flags start false; FAQ reads "show_best_app_new" with a default of true, About with
    // false, and the argument set here decides both.
    args.putBoolean("show_best_app_new", false);
    args.putBoolean("onLanguageChange", false);
    dialogFragment.setArguments(args);
    dialogFragment.show(fm, MorePanelDialog.class.toString());
  }

  @Override
  public final void onDismissed(int optionTag)
  {
  }

  @Override
  public final void onPositive(int mode, String tag, Object extra)
  {
    // Logging out reloads the activity; every other result is passed on to it.
    if (mode ==  R.string.Log_out_from_account) {
      ((BaseMtripActivity) getActivity()).checkAndReload();
    } else {
      ((BaseMtripActivity) getActivity()).onPositive(mode, tag, extra);
    }
  }

  /**
   * Negative results always go to the host activity, which must be a BaseMtripActivity for the
   * cast to succeed.
   */
  @Override
  public final void onNegative(int mode, String tag, Object extra)
  {
    ((BaseMtripActivity) getActivity()).onNegative(mode, tag, extra);
  }

  /**
   * Shows the loaded entries. sourceArticleId tells each row what to do when tapped.
   */
  private final class MoreAdapter extends RecyclerView.Adapter
  {
    /**
     * Holds the loader's list by reference; a new adapter is created for each load result instead
     * of updating this list.
     */
    private final ArrayList<CategoryArticle> items;

    private MoreAdapter(ArrayList<CategoryArticle> items) {
      this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      // The inflater comes from the activity, so a row can only be created while the panel is
      // attached.
      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
              Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.more_panel_list_item, parent, false);
      return new MoreViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
      MoreViewHolder holder = (MoreViewHolder) viewHolder;
      CategoryArticle item = getItem(position);

      if (item == null) {
        return;
      }

      final TextView labelView =  holder.labelView;
      final TextView descriptionView = holder.descriptionView;

      String label = item.subtitle;

      // A null or empty subtitle sets an empty string, so a recycled view never keeps the previous
      // row's label.
      if (!TextUtils.isEmpty(label)) {
        labelView.setText(label.trim());
      } else {
        labelView.setText("");
      }

      // -10003 is the delete guides and maps row, and it gets the main color.
      if (item.sourceArticleId == -10003)
      {
        labelView.setTextColor(AppUtils.getColorValue(getContext(), R.color.mainColor));
      }
      else
      {
        // The color is set in both branches on every bind, so a recycled view doesn't keep the
        // main color from the delete row.
        labelView.setTextColor(AppUtils.getColorValue(getContext(), R.color.moreTabTextColor));
      }

      descriptionView.setText(item.title);
    }

    @Override
    public final long getItemId(int position)
    {
      CategoryArticle item = getItem(position);
      if (item != null) {
        // The stable id is the entry's sourceArticleId, and -1 is used for a position out of
        // range.
        return item.sourceArticleId;
      }
      return -1L;
    }

    @Override
    public final int getItemCount()
    {
      if (this.items != null) {
        return this.items.size();
      }
      return 0;
    }

    /**
     * There is only one view type, which lets onBindViewHolder always cast to MoreViewHolder.
     */
    @Override
    public final int getItemViewType(int position)
    {
      return 0;
    }

    private CategoryArticle getItem(int position)
    {
      // Returns null for a stale or out-of-range position, and callers skip null rows.
      if ((position >= 0) && (this.items != null) && (position < this.items.size())) {
        return this.items.get(position);
      }
      return null;
    }

    final class MoreViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener
    {
      public final TextView labelView,descriptionView;

      public MoreViewHolder(View itemView)
      {
        super(itemView);
        itemView.setBackgroundResource(R.drawable.bkg_button_dialog_white_no_border);

        this.labelView = ((TextView) itemView.findViewById(R.id.itemIconIV));
        this.descriptionView = ((TextView) itemView.findViewById(R.id.itemTitleTV));
        // The holder is its own click listener, so the tapped entry is looked up by its current
        // position when the click happens.
        itemView.setOnClickListener(this);
      }

      @Override
      public final void onClick(View v)
      {
        // getLayoutPosition can go out of range while the list changes, and getItem then returns
        // null.
        CategoryArticle iter = getItem(getLayoutPosition());
        if (iter == null) {
          return;
        }

        int type = iter.sourceArticleId;
        // Each id is an action: -106 import sync, -1000 and -1002 web pages, -10003 delete data,
        // 22 FAQ, -100 settings, -108 restore, 6 about.
        if (type == -106)
        {
          // Returns right away, so the checks below are skipped and the panel stays open while the
          // import sync starts.
          AutoSyncLauncher.startImportSync(MorePanelDialog.this.getActivity(), false, true, false,
                  "buenos_aires_buenos_aires");
          return;
        }
        // Neither id is among the fixed rows built in loadItems, so these rows can only come from
        // legal links, whose id is their sort order; the entry's textHtml is passed to the web
        // dialog.
        if ((type == -1000) || (type == -1002))
        {
          WebViewDialogFragment.show(MorePanelDialog.this.getChildFragmentManager(),
                  iter.sourceArticleId, iter.textHtml, true, false, false);
          return;
        }

        if (type == -10003) {
          DownloadServiceStarter.startSyncDownload(MorePanelDialog.this.getContext(), true);
          CleanDataFragment.show(MorePanelDialog.this.getChildFragmentManager());
        } else if (type == 22)
        {
          AppNavigator.showWebDialogNoTitle(MorePanelDialog.this.getActivity().getSupportFragmentManager(),
                  Description.findCategoryText(TripDao.getInstance(MorePanelDialog.this.getContext()),
                          11),
                  MorePanelDialog.this.getString(R.string.FAQ), "file://" +
                          AppPaths.getInstance(MorePanelDialog.this.getContext()).getDataDir() + "/files", -1,
                  MorePanelDialog.this.getArguments().getBoolean("show_best_app_new", true), false);
        }
        else if (type == -100)
        {
          SettingsFragment.showSettings(MorePanelDialog.this.getChildFragmentManager());
        }
        else if (type == -108)
        {
          if (((BaseMtripActivity) MorePanelDialog.this.getActivity())
                  .checkNetworkOrShowError(R.string.To_restore_your_purchased_guides_you_need_to_be_connected_to_the_internet))
          {
            MorePanelDialog.this.getActivity();
          }
        }
        else if (type == 6)
        {
          // The about text is read from the database off the main thread.
          new AsyncTask<Void, Void, String>()
          {
            @Override
            protected String doInBackground(Void[] message)
            {
              return loadAboutText();
            }

            @Override
            protected void onPostExecute(String result)
            {
              super.onPostExecute(result);
              // Only shows the dialog if the panel is still attached and the text is not blank.
              if ((!MorePanelDialog.this.isActivityUnavailable()) && (!CommonUtils.isBlank(result))) {
                AppNavigator.showWebDialogNoTitle(MorePanelDialog.this.getChildFragmentManager(),
                        result, MorePanelDialog.this.getString(R.string.About), "file://" + AppPaths.getInstance(MorePanelDialog.this.getContext()).getDataDir() + "/files", -1,
                        MorePanelDialog.this.getArguments().getBoolean("show_best_app_new", false), false);
              }
            }

            private String loadAboutText()
            {
              String text = null;
              // Any failure is logged and gives null, which onPostExecute treats as blank.
              try {
                text = Description.findFirstText(TripDao.getInstance(MorePanelDialog.this.getContext()));
              } catch (Exception e) {
                AppUtils.logThrowable(e, false);
              }
              return text;
            }
          }
                  .execute(new Void[0]);
        }
      }
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onLoadFinished(Loader<ArrayList<CategoryArticle>> loader,ArrayList<CategoryArticle> data)
  {
    // A null or empty result keeps the current adapter; it is not cleared.
    if ((this.recyclerView != null) && (data != null) && (!data.isEmpty()) && (!isActivityUnavailable())) {
      // Each non-empty result replaces the adapter, so a reload after a language change redraws
      // every row with the new strings.
      MoreAdapter adapter = new MoreAdapter(data);
      recyclerView.setAdapter(adapter);
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Loader id 0 is the only loader this panel uses.
    getLoaderManager().destroyLoader(0);
    if (this.recyclerView != null) {
      this.recyclerView.clearAdapter();
    }
    // Nulling the reference makes the null checks in onLoadFinished and onLoaderReset skip any
    // result that arrives after destruction.
    this.recyclerView = null;
    this.loggedAsView = null;
    this.logoutButton = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.guide_container_panel_list_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    View backButton = view.findViewById(R.id.backBtn);
    // The back button closes the panel through MorePanelCloseListener, which is given this
    // instance.
    backButton.setOnClickListener(new MorePanelCloseListener(this));
    this.recyclerView = ((StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList));
    // The list is set up here with no adapter; rows appear only once the first load finishes.
    UtilsRecyclerView.setupList(this.recyclerView, getContext(), false, 1);

    this.logoutButton = ((TextView) view.findViewById(R.id.logoutBtn));
    this.loggedAsView = ((TextView) view.findViewById(R.id.loggedAsTv));

    logoutButton.setVisibility(View.GONE);
    loggedAsView.setVisibility(View.GONE);
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    super.onDismiss(dialog);
    // A sync runs and the settings change is passed on only when something changed while the panel
    // was open.
    if (needsReload) {
      DownloadServiceStarter.startSyncDownload(getContext(), true);
      // The parent fragment is asked first; the activity is only a fallback, so the listener is
      // notified at most once.
      if (getParentFragment() instanceof GeneralSettingsFragment.SettingsCallback) {
        ((GeneralSettingsFragment.SettingsCallback) getParentFragment()).onSettingsChanged();
      } else if (getActivity() instanceof GeneralSettingsFragment.SettingsCallback) {
        ((GeneralSettingsFragment.SettingsCallback) getActivity()).onSettingsChanged();
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // initLoader calls onCreateLoader only when no loader with id 0 exists; after a configuration
    // change the existing loader is reused and its result is delivered again.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public Loader<ArrayList<CategoryArticle>> onCreateLoader(int id, Bundle args)
  {
    // The loader uses the activity's context, but loadItems reads strings and resources through
    // the fragment, so if the panel detaches during a load getString throws, the catch logs it,
    // and the null result is ignored.
    return new AsyncTaskLoader<ArrayList<CategoryArticle>>(getActivity())
    {
      @Override
      public final ArrayList<CategoryArticle> loadInBackground() {
        return loadItems();
      }

      @SuppressWarnings("all")
      private ArrayList<CategoryArticle> loadItems()
      {
        // Stays null if building the list throws, and onLoadFinished then ignores the result.
        ArrayList<CategoryArticle> loadedArticles = null;
        try {
          ArrayList<CategoryArticle> articles = new ArrayList<>();

          // Fixed rows come first, and legal links follow in the order they load.
          articles.add(new CategoryArticle(-10003, getString(R.string.Delete_guides_and_maps), " 3 "));
          articles.add(new CategoryArticle(-108, getString(R.string.Restore_purchased), " N "));
          articles.add(new CategoryArticle(-100, getString(R.string.Settings), " 1 "));

          articles.add(new CategoryArticle(22, getString(R.string.Help), " q "));
          articles.add(new CategoryArticle(6, getString(R.string.About), " t "));

          ArrayList<LegalLink> legalLinks = LegalLink.loadAll(TripDao.getInstance(getContext()));
          for (LegalLink legalLink : legalLinks) {
            // Each legal link becomes a row whose id is its sort order, so the id checks in the
            // click handler also apply to legal links; the link itself goes in as the fourth
            // argument.
            articles.add(new CategoryArticle(legalLink.getSortOrder(), legalLink.getTitle(
                    MorePanelDialog.this.getResources()), legalLink.getLinkFlag(),
                    legalLink.link));
          }

          loadedArticles = articles;
        } catch (Exception e) {
          AppUtils.logThrowable(e, false);
        }
        return loadedArticles;
      }

      @Override
      protected void onStartLoading()
      {
        super.onStartLoading();

        // There is no cached result, so every start loads the list again.
        forceLoad();
      }
    };
  }

  @Override
  public void onLoaderReset(Loader<ArrayList<CategoryArticle>> loader)
  {
    // Removes the adapter so the list no longer shows data from the loader being reset; this is
    // skipped once the view is gone or the activity is unavailable.
    if ((this.recyclerView != null) && (!isActivityUnavailable()))
      this.recyclerView.setAdapter(null);
  }

  @Override
  public final void onSettingsChanged()
  {
    // Records that something changed, so dismissing the panel triggers a sync, and reloads the
    // list in the possibly new language.
    this.needsReload = true;

    // restartLoader drops the current load and builds a new loader through onCreateLoader, so
    // every row label is read again.
    getLoaderManager().restartLoader(0, null, this);
  }
}
