/*
 * Lets the user name a filter and pick its colour as one step of a flow, then passes the result on
 * through a BundleRestoreListener. onCreate starts loading the existing filters; until
 * FilterListCallback stores them, canSubmit is false and the next menu item stays disabled. Each
 * validation run by the edit box invalidates the options menu, and onPrepareOptionsMenu then calls
 * canSubmit, which validates the name again for emptiness, the length limit and a case-insensitive
 * clash with other filters. On a valid submit the name and the chosen colour level go to
 * callback.restoreState, and the submitted flag blocks repeat submits.
 */
package com.calrirel.android.ui.fragments;

import static com.calrirel.android.ui.widgets.ValidatingEditBox.ValidationResult.DUPLICATE;
import static com.calrirel.android.ui.widgets.ValidatingEditBox.ValidationResult.EMPTY;
import static com.calrirel.android.ui.widgets.ValidatingEditBox.ValidationResult.OK;
import static com.calrirel.android.ui.widgets.ValidatingEditBox.ValidationResult.TOO_LONG;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.FilterColorAdapter;
import com.calrirel.android.decoration.GridSpacingItemDecoration;
import com.calrirel.android.ui.callbacks.BundleRestoreListener;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterListenerProxy;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.ManagerJobApplicationFilter;
import com.calrirel.android.datamodel2.managerjobapplications.FilterColors;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.adapters.models.DisplayEntity;
import com.calrirel.android.ui.adapters.models.FilterColorItem;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.ValidatingEditBox;
import com.calrirel.android.ui.widgets.ValidatingEditBox.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public class EditFilterNameFragment extends LoggingFragment {
    /**
     * Labels of every other loaded filter, excluding the one being edited; null until loading
     * finishes, which keeps submission disabled.
     */
    private List<DisplayEntity> existingFilters = null;
    private FilterListenerProxy filterLoader;

    private ValidatingEditBox nameBox;
    private RecyclerView colorList;
    /**
     * Set on the first accepted press and only cleared when validation fails, so after a valid
     * submit the next item stays disabled.
     */
    private boolean submitted;

    private BundleRestoreListener callback;
    /**
     * Read from resources in onCreate; used by both validateName and the too-long message so they
     * agree.
     */
    private int maxNameLength;

    /**
     * Calls validateName, so preparing the menu can also set the duplicate error on the box as a
     * side effect.
     */
    private boolean canSubmit() {
        if (existingFilters == null) return false;
        if (submitted) return false;
        return nameBox != null && validateName(nameBox.getText()) == ValidationResult.OK;
    }
    /**
     * Example: with an existing filter labelled "Urgent", typing "urgent" compares equal ignoring
     * case, sets the error text and returns true.
     */
    private boolean isDuplicateName(String newName) {
        if (existingFilters != null) {
            for (DisplayEntity filter : existingFilters) {
                if (filter.label.compareToIgnoreCase(newName) == 0) {
                    nameBox.setError(getContext().getString(R.string.filter_name_already_exists));
                    return true;
                }
            }
        }
        return false;
    }
    private void hideKeyboard() {
        ViewUtils.hideKeyboard(nameBox);
    }

    private void addNextMenuItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The title comes from the caller's argument rather than a string resource.
        item.setTitle(getArguments().getString("next_step_text"));
    }

    /**
     * The keys written here are read back in onCreateView, addNextMenuItem and FilterListCallback.
     */
    public static EditFilterNameFragment newInstance(String id, String name, int colorCode, String nextStepTitle) {
        EditFilterNameFragment result = new EditFilterNameFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("name", name);
        args.putInt("color_code", colorCode);
        args.putString("next_step_text", nextStepTitle);
        result.setArguments(args);
        return result;
    }
    /**
     * Checks run in order and the first failure wins: empty gives EMPTY, and a name over
     * maxNameLength gives TOO_LONG without the duplicate scan. If maxNameLength were 20, a
     * 25-character name matching an existing filter still yields TOO_LONG. name must not be null,
     * since isEmpty is called on it.
     */
    private ValidationResult validateName(String name) {
        if (name.isEmpty()) {
            return EMPTY;
        } else if (name.length() > maxNameLength) {
            return TOO_LONG;
        } else if (isDuplicateName(name)) {
            return DUPLICATE;
        } else {
            return OK;
        }
    }

    public void setCallback(BundleRestoreListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        // Read before the view is created, since the validation set up in onCreateView depends on
        // it.
        maxNameLength = getResources().getInteger(R.integer.filter_name_max_characters);

        // Loading starts once per fragment instance; filterLoader is nulled in onDestroy, so
        // nothing may use it after that.
        filterLoader = new FilterListenerProxy(new FilterListCallback());
        filterLoader.loadFilters();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addNextMenuItem(menu);

        // Looked up right after adding so its enabled state reflects whether filters have loaded
        // and the current name is valid.
        MenuItem nextItem = menu.findItem(android.R.id.button2);
        nextItem.setEnabled(canSubmit());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.manager_job_applications_edit_filter_name_fragment, container, false);

        nameBox = result.findViewById(R.id.filter_name);
        nameBox.setTitle(R.string.name_filter);
        nameBox.setValidator(new ValidatingEditBox.DefaultValidator() {
            @Override
            public String messageFor(ValidationResult res) {
                // Returning null for OK means no error is shown.
                if (res == ValidationResult.OK) {
                    return null;
                } else if (res == EMPTY) {
                    return getContext().getString(R.string.filter_name_empty);
                } else if (res == TOO_LONG) {
                    return getContext().getString(R.string.filter_name_too_long, maxNameLength);
                } else if (res == DUPLICATE) {
                    return getContext().getString(R.string.filter_name_already_exists);
                } else {
                    return super.messageFor(res);
                }
            }

            @Override
            public ValidationResult validate(String input) {
                // Each validation asks for a menu rebuild so the next item's enabled state follows
                // the text as it changes.
                getActivity().supportInvalidateOptionsMenu();
                return validateName(input);
            }
        });

        colorList = result.findViewById(R.id.colors);
        int count = getResources().getInteger(R.integer.job_applications_colors_columns_count);
        colorList.setLayoutManager(new GridLayoutManager(getContext(), count, RecyclerView.VERTICAL, false));

        int spacing = getResources().getDimensionPixelOffset(R.dimen.container_margin);
        int edgePadding = getResources().getDimensionPixelOffset(R.dimen.container_padding);
        colorList.addItemDecoration(new GridSpacingItemDecoration(spacing, edgePadding));

        Bundle adapterState = null;
        // On restore the selection comes from adapterState instead, so no explicit index is
        // passed.
        int selectedIndex = RecyclerView.NO_POSITION;

        if (savedInstanceState == null) {
            // Maps the stored colour code to its index among the FilterColors levels for the
            // initial selection.
            selectedIndex = FilterColors.indexOfLevel(getArguments().getInt("color_code"));
        } else {
            adapterState = savedInstanceState.getBundle("adapter_state");
        }

        List<FilterColorItem> items = new ArrayList<>();
        // One item per level, pairing the level with its resolved colour, so item positions match
        // the indices of FilterColors.getLevels().
        for (int i = 0; i < FilterColors.getLevels().length; i++) {
            int level = FilterColors.getLevels()[i];
            items.add(new FilterColorItem(level, ContextCompat.getColor(getContext(), FilterColors.colorFor(level))));
        }
        FilterColorAdapter adapter = new FilterColorAdapter(getContext(), items, selectedIndex, null, adapterState);
        colorList.setAdapter(adapter);

        String name;
        // onSaveInstanceState only stores a non-empty name, so a restored empty box gives null
        // here and nullToEmpty turns it into "".
        if (savedInstanceState != null) {
            name = savedInstanceState.getString("name");
        } else {
            name = getArguments().getString("name");
        }
        // The second argument is true only when restoring saved state.
        nameBox.setTextAndValidate(TextUtils2.nullToEmpty(name), savedInstanceState != null);

        return result;
    }

    @Override
    public void onDestroy() {
        filterLoader.detachListener();
        filterLoader = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Runs before the view is torn down, while nameBox still refers to the inflated field.
        hideKeyboard();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.button2) {
            // Guards against double taps: the flag is set and the menu invalidated before
            // validating, so canSubmit turns false and the item is disabled at once.
            if (!submitted) {
                submitted = true;
                getActivity().supportInvalidateOptionsMenu();
                String name = nameBox.getText();
                // Revalidates rather than trusting the enabled state, since the text may have
                // changed after the menu was last prepared.
                ValidationResult result = validateName(name);
                if (result == OK) {
                    hideKeyboard();
                    if (callback != null) {
                        Bundle args = new Bundle();
                        args.putString("name", name);
                        // The selected adapter position is turned back into a colour level through
                        // FilterColors.safeLevelAt.
                        args.putInt("color_code", FilterColors.safeLevelAt(((FilterColorAdapter) colorList.getAdapter()).getSelectedPosition()));
                        callback.restoreState(args);
                    }
                } else {
                    // Failure clears the flag and rebuilds the menu so the user can correct the
                    // name and try again.
                    submitted = false;
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // super runs first here; the item is then found or added and its state set from canSubmit.
        super.onPrepareOptionsMenu(menu);
        MenuItem next = menu.findItem(android.R.id.button2);
        if (next == null) {
            // The menu may lack the item; add it here.
            addNextMenuItem(menu);
            next = menu.findItem(android.R.id.button2);
        }
        next.setEnabled(canSubmit());
    }

    @Override
    public void onResume() {
        super.onResume();
        nameBox.requestFocus();
        // Focus is requested before toggling so the keyboard opens for the name box.
        nameBox.toggleKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        String name = nameBox.getText();
        // Empty names are not saved; the restore path in onCreateView turns the missing value into
        // "".
        if (!name.isEmpty()) outState.putString("name", name);

        if (colorList != null) {
            RecyclerView.Adapter adapter = colorList.getAdapter();
            if (adapter instanceof FilterColorAdapter) {
                // The adapter's own Bundle carries the colour selection and is handed back to
                // FilterColorAdapter on restore.
                Bundle adapterState = ((FilterColorAdapter) adapter).saveState();
                if (adapterState != null) {
                    outState.putBundle("adapter_state", adapterState);
                }
            }
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Inherits no-op handling for the other events and only overrides the loaded case.
     */
    private class FilterListCallback extends FilterListenerProxy.NoOpFilterListener {

        @Override
        public void onFiltersLoaded(List<ManagerJobApplicationFilter> result) {
            super.onFiltersLoaded(result);

            List<DisplayEntity> filters = new ArrayList<>();
            for (ManagerJobApplicationFilter filter : result) {
                // A null "id", as for a new filter, becomes "" so equals can run; only a filter
                // whose entityId matches the edited id is left out, so keeping a filter's own name
                // is not a duplicate.
                String id = TextUtils2.nullToEmpty(getArguments().getString("id"));
                if (!filter.entityId.equals(id)) {
                    filters.add(new DisplayEntity(filter.entityId, filter.description));
                }
            }
            // Setting the list is what lets canSubmit return true; the menu is rebuilt so the next
            // item picks this up.
            existingFilters = filters;
            getActivity().supportInvalidateOptionsMenu();
        }
    }
}
