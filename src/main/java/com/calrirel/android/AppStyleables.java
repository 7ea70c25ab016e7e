/*
 * Exposes each custom attribute set as a public int array constant, so views and fragments can
 * pass it to obtainStyledAttributes without naming R.styleable. Each field is assigned the same
 * array object that R.styleable holds, not a copy, and the class keeps no other state.
 */
package com.calrirel.android;

/**
 * Attribute arrays for obtainStyledAttributes, handed on from the generated R.styleable. Callers read them
 * with fixed indexes; the order of each array is set by its declare-styleable in res/values/attrs.xml.
 */
public final class AppStyleables {
    /**
     * Each constant is a shared reference: changing an element here changes the array that
     * R.styleable holds, and every caller sees that change.
     */
    public static final int[] CommentView = R.styleable.CommentView;
    public static final int[] DrawerItemView = R.styleable.DrawerItemView;
    public static final int[] DrawerSectionView = R.styleable.DrawerSectionView;
    public static final int[] FileDownloadWidget = R.styleable.FileDownloadWidget;
    public static final int[] FragmentArguments = R.styleable.FragmentArguments;
    public static final int[] FragmentWithOptions = R.styleable.FragmentWithOptions;
    public static final int[] IconPanel = R.styleable.IconPanel;
    public static final int[] IconPanelGroup = R.styleable.IconPanelGroup;
    public static final int[] ListItemBadgedIconView = R.styleable.ListItemBadgedIconView;
    public static final int[] PMGeneric = R.styleable.PMGeneric;
    public static final int[] PMListView = R.styleable.PMListView;
    public static final int[] PmAvatarView = R.styleable.PmAvatarView;
    public static final int[] RosterNavigatorItemView = R.styleable.RosterNavigatorItemView;
    public static final int[] RosterNavigatorView = R.styleable.RosterNavigatorView;
    public static final int[] SpannableTextView = R.styleable.SpannableTextView;
    public static final int[] StepperControl = R.styleable.StepperControl;
    public static final int[] TextSectionLayout = R.styleable.TextSectionLayout;
    public static final int[] ValidatingEditBox = R.styleable.ValidatingEditBox;

    /**
     * Private, so the class only holds constants and is never instantiated.
     */
    private AppStyleables() {
    }
}
