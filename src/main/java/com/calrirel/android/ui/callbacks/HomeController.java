package com.calrirel.android.ui.callbacks;

/**
 * Common interface for all Home Sections.
 */
public interface HomeController {
    /**
     * Paired with onSectionResumed.
     */
    void onSectionPaused();

    void onSectionResumed();

    /**
     * Return a local reference to current section Controller.
     */
    SectionController getSectionController();

    /**
     * Advise a section whether it is currently being visible in the container.
     */
    void setSectionVisible(String caller, boolean visibility);

    /**
     * Return current visibility of current Section.
     */
    boolean isSectionVisible();
}
