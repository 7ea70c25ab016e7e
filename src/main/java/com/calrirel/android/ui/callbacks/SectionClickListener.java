/*
 * Receives collapse-state changes and section clicks tagged with a SectionCallbacks.SectionType
 * and a Bundle.
 */
package com.calrirel.android.ui.callbacks;

import android.os.Bundle;
import android.view.View;

public interface SectionClickListener {
    void setCollapsed(boolean flag);

    void onSectionClicked(View view, SectionCallbacks.SectionType type, Bundle data);
}
