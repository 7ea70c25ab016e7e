/*
 * Loads and shows the documents for a target id through an ItemLoader presenter, replacing the
 * list with an empty or error layout when there is nothing to show. setTargetId starts a forced
 * load when the id changes or no documents are held, while refresh loads only when autoLoad is on.
 * Results come back through presenterCallback: addItem stores and draws the documents, and
 * updateItem shows the error text. When autoLoad is off, the callback is detached after each
 * result and requestDocuments attaches it again. The instance is retained, targetId and the empty
 * layout's visibility are saved in instance state, and the presenter is released in onDestroy.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.employeedocuments.DocumentItem;
import com.calrirel.android.employeedocuments.DocumentListResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.adapters.DocumentListAdapter;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.loaders.ItemLoader;
import com.calrirel.android.ui.widgets.PMListView;

import java.util.List;

/**
 * Fragment that displays a list of an employee's documents for a manager.
 */
public class ManagerEmployeeDocumentListFragment extends BaseLoaderFragment {
  private PMListView listView;
  private TextView emptyText;
  private View emptyLayout;
  private ItemLoader presenter;
  /**
   * Read in onInflate from the layout's styleable, defaulting to true. If the fragment is never
   * inflated from XML, it stays false.
   */
  private boolean autoLoad;
  private FragmentCallbacks listener;
  /**
   * Null means nothing is loaded for the current target, while an empty list means it loaded with
   * no documents.
   */
  private List<DocumentItem> documents;
  private String targetId;

  /**
   * Listener that updates the fragment when the presenter fires.
   */
  private final ListEditListener<DocumentListResult> presenterCallback =
      new ListEditListener<DocumentListResult>() {

    @Override
    public void updateItem(final DocumentListResult response) {
      // With autoLoad off, each request gets one response. The callback stays detached until
      // requestDocuments attaches it again.
      if (!autoLoad) {
        presenter.setListener(null);
      }
      emptyText.setText(R.string.manager_employee_documents_no_documents_because_error);
      emptyLayout.setVisibility(View.VISIBLE);
      showError(response, listener);
    }

    @Override
    public void addItem(final DocumentListResult response) {
      emptyText.setText(R.string.manager_employee_documents_no_documents);
      documents = response.items;
      // If the view is gone, the documents are kept and drawn later by updateList in onStart.
      if (getView() != null) {
        updateList(false);
      } else if (Log2.isLevelEnabled(Log.WARN)) {
        Log2.logFatal(getClass().getSimpleName() + "::dataLoaded - getView() is null!!!");
      }
      if (!autoLoad) {
        presenter.setListener(null);
      }
      if (listener != null) {
        listener.onFragmentDataLoaded(ManagerEmployeeDocumentListFragment.this, response.getSource());
      }
    }

    @Override
    public void removeItem(final DocumentListResult response) {
      if (listener != null) {
        listener.onFragmentVisibilityChanged(ManagerEmployeeDocumentListFragment.this,
            response.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
      }
    }

    @Override
    public void clear() {
      //Do nothing
    }
  };

  private void clearData() {
    documents = null;
    targetId = null;
  }

  /**
   * removeCallbacks also drops the presenter so the next request creates a new one. clearData
   * resets documents and targetId.
   */
  private void releasePresenter(final boolean removeCallbacks, final boolean clearData) {
    if (presenter != null) {
      presenter.release(removeCallbacks);
      if (removeCallbacks) {
        presenter = null;
      }
    }
    if (clearData) {
      clearData();
    }
  }

  private void requestDocuments(final boolean forceRefresh) {
    if (getActivity() != null) {
      // refresh() passes false, so with autoLoad off only setTargetId's forced requests load. For
      // example, refresh() then does nothing, while setTargetId with a new id loads.
      if (autoLoad || forceRefresh) {
        if (presenter == null) {
          presenter = new ItemLoader(this, presenterCallback);
        } else if (!presenter.hasListener()) {
          presenter.setListener(presenterCallback);
        }
        presenter.load(targetId, !isTablet);
      }
    }
  }

  private void updateList(final boolean fromTransition) {
    // Does nothing until both the documents and the view exist.
    if (documents != null && getView() != null) {
      final DocumentListAdapter adapter;
      if (!documents.isEmpty()) {
        adapter = new DocumentListAdapter(documents, null);
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
      } else {
        // A null adapter clears the list when the document list is empty.
        adapter = null;
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
      }
      listView.setAdapter(adapter);
      // Calls from onStart pass true and skip setContentVisible.
      if (!fromTransition) {
        setContentVisible(true);
      }
    }
  }

  public void refresh() {
    requestDocuments(false);
  }

  public void setTargetId(final String id) {
    // Reloads when the id is non-null and either no id was held, the id differs, or no documents
    // are held. For example, the same id with documents loaded sends no request and only redraws.
    // targetId is set before the request, so the load uses the new id.
    if (id != null && (targetId == null || !targetId.equals(id) || documents == null)) {
      documents = null;
      targetId = id;
      requestDocuments(true);
    }
    // Assigned again so that a null id also clears targetId; a null id then neither loads nor
    // redraws.
    targetId = id;
    if (targetId != null) {
      updateList(false);
    }
  }

  @Override
  public void onAttach(final Context activity) {
    try {
      listener = (FragmentCallbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          activity.getClass().getSimpleName() + " must implement " + FragmentCallbacks.class.getSimpleName());
    }
    super.onAttach(activity);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // Retention is requested before super.onCreate.
    setRetainInstance(true);
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.manager_employee_document_list_fragment, container, false);
    listView = (PMListView) view.findViewById(R.id.details_list);
    listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    emptyText = (TextView) view.findViewById(R.id.no_items_text_view);
    // Keeps the chosen empty or error text when the view is recreated.
    emptyText.setFreezesText(true);
    emptyLayout = view.findViewById(R.id.no_items_layout);
    if (savedInstanceState != null) {
      // Restores the empty layout's visibility saved by onSaveInstanceState.
      emptyLayout.setVisibility(savedInstanceState.getBoolean("noItemsVisible") ? View.VISIBLE : View.GONE);
    }
    return view;
  }

  @Override
  public void onDestroy() {
    // Drops the presenter and its callbacks but keeps documents and targetId.
    releasePresenter(true, false);
    super.onDestroy();
  }

  @Override
  public void onInflate(final Context context, final AttributeSet attrs, final Bundle savedInstanceState) {
    if (attrs != null) {
      final TypedArray ta = context.obtainStyledAttributes(attrs, AppStyleables.FragmentArguments);
      // Reads the boolean at index 2 of the FragmentArguments styleable, with true as the default.
      autoLoad = ta.getBoolean(2, true);
      ta.recycle();
    }
    if (savedInstanceState != null) {
      // Restores the target id saved by onSaveInstanceState.
      targetId = savedInstanceState.getString("id");
    }
    super.onInflate(context, attrs, savedInstanceState);
  }

  @Override
  public void onPause() {
    if (presenter != null) {
      // Invalidates the presenter on every pause.
      presenter.invalidate();
    }
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(final Bundle savedInstanceState) {
    savedInstanceState.putString("id", targetId);
    savedInstanceState.putBoolean("noItemsVisible", emptyLayout.getVisibility() == View.VISIBLE);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onStart() {
    // Redraws any documents already held, for example ones that arrived while the view was gone,
    // without calling setContentVisible.
    updateList(true);
    super.onStart();
  }
}
