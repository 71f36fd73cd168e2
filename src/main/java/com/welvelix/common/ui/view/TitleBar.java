/*
 * Implements an Android title bar that inflates one layout holding three containers, for View,
 * Edit and Search modes, and shows one of them according to titleMode. Styled colors and elevation
 * are read once in the constructor. Titles, the left button and the right-button list live in
 * fields and the mode holders, and refreshTitleBar rebuilds the visible views from that state.
 * Callers change state through the Configure builder or the setters, then call build or
 * refreshTitleBar for most changes to appear; setTitleMode refreshes by itself. Right buttons
 * beyond the per-mode limit go into a popup menu opened from a more button.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import d.i.a.market.AttrResolver;
import app.ui.titlebar.ClearTextClickListener;
import app.ui.titlebar.SearchEditorActionListener;
import app.ui.titlebar.TitleBarModeClickListener;
import app.ui.titlebar.TitleBarTextWatcher;
import app.ui.titlebar.TitleBarViewModeClickListener;
import app.ui.titlebar.TitleMenuDismissListener;
import app.ui.titlebar.TitleMenuItemClickListener;
import app.ui.titlebar.TitleMenuLongClickListener;
import app.common.core.market.util.DensityUtils;
import app.system.AppUtils;

import vpn.flatvpn.proxy.unblock.free.R;

/**
 * Extends FrameLayout so the inflated layout is attached directly under this view. Most state is
 * held in public mutable fields with no synchronization, so, like any view, it is touched from the
 * UI thread.
 */
public class TitleBar extends FrameLayout {
    public static final int DEFAULT_INDEX = 0;

    public View rootView;
    /**
     * Right buttons for View mode, in display order. Null shows no right buttons, and only entries
     * with enabled set are displayed.
     */
    public List<ButtonInfo> titleButtonItems;
    /**
     * Null hides the View-mode left button and gives the title a 15dp start padding instead.
     */
    public LeftButtonInfo leftButtonInfo;
    public Context context;
    /**
     * Colors are ARGB ints resolved in the constructor. View and Search modes share
     * titleBackgroundColor, buttonColor and titleTextColor, while Edit mode uses the edit colors.
     */
    public int titleBackgroundColor;
    public int buttonColor;
    public int titleTextColor;
    public int subtitleTextColor;
    public int editButtonColor;
    public int editBackgroundColor;
    public int editTitleTextColor;
    /**
     * Shadow depth in pixels, reapplied at the end of every refresh.
     */
    public float elevation;

    /**
     * Views and per-mode settings for View and Edit modes, which bind the same child ids inside
     * their own containers.
     */
    public ModeHolder viewModeHolder;
    public ModeHolder editModeHolder;
    public SearchModeHolder searchModeHolder;

    /**
     * Rebuilt on every refresh. It maps positive ButtonInfo ids to the right buttons that got
     * their own view; buttons sent to the overflow menu and ids of 0 or less are left out.
     */
    public SparseArray<ButtonInfo> buttonInfoById = new SparseArray<>();

    /**
     * Starts in View mode. previousTitleMode stays null until the first real mode change.
     */
    public TitleMode titleMode = TitleMode.View;
    public TitleMode previousTitleMode = null;
    /**
     * Holds the most recently shown overflow popup; each tap on the more button replaces it with a
     * new window.
     */
    public PopupWindow popupWindow;
    /**
     * Created once per title bar. Configure is an inner class, so its setters write straight into
     * this instance's fields.
     */
    public Configure configure;

    public TitleBar(Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        configure = new Configure();

        // The indexes 0–7 below are positions within R.styleable.TitleBar. They must match that
        // array's order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, 0, 0);
        // Each color falls back to a resource when the attribute is absent. The View background
        // passes a theme attribute and a fallback color resource to AttrResolver to pick the color
        // resource id.
        titleBackgroundColor = typedArray.getColor(5, ContextCompat.getColor(getContext(), AttrResolver.resolveResourceId(context, R.attr.colorThTitleBarBgPrimary, R.color.th_title_bar_title_bg)));
        buttonColor = typedArray.getColor(6, ContextCompat.getColor(context, R.color.th_title_bar_title_button));
        titleTextColor = typedArray.getColor(7, ContextCompat.getColor(context, R.color.th_title_bar_title_text));
        subtitleTextColor = typedArray.getColor(4, ContextCompat.getColor(context, R.color.th_title_bar_subtitle_text));
        editButtonColor = typedArray.getColor(1, ContextCompat.getColor(context, R.color.th_title_bar_edit_title_button));
        editBackgroundColor = typedArray.getColor(0, ContextCompat.getColor(context, R.color.th_title_bar_edit_title_bg));
        // Edit title text falls back to the same resource as the edit button color.
        editTitleTextColor = typedArray.getColor(2, ContextCompat.getColor(context, R.color.th_title_bar_edit_title_button));
        elevation = typedArray.getDimension(3, getResources().getDimension(R.dimen.th_title_elevation));

        // All values were copied into fields above, so the TypedArray can be recycled before the
        // layout is inflated.
        typedArray.recycle();

        // Inflating with this as the root attaches the layout as children and returns the root, so
        // rootView is this title bar itself.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.th_title_bar, this);

        viewModeHolder = new ModeHolder();
        View viewModeContainer = rootView.findViewById(R.id.mode_view);
        bindModeViews(viewModeHolder, viewModeContainer);

        editModeHolder = new ModeHolder();
        View editModeContainer = rootView.findViewById(R.id.mode_edit);
        bindModeViews(editModeHolder, editModeContainer);

        // Search mode has its own holder because its container has an exit button, an edit field
        // and a clear button, not title and right-button views.
        searchModeHolder = new SearchModeHolder();
        View searchModeContainer = rootView.findViewById(R.id.mode_search);
        searchModeHolder.searchView = searchModeContainer;
        searchModeHolder.exitButton = searchModeContainer.findViewById(R.id.th_btn_exit);
        searchModeHolder.searchEditText = searchModeContainer.findViewById(R.id.th_et_search);
        searchModeHolder.clearSearchButton = searchModeContainer.findViewById(R.id.th_btn_clear_search);

        // These listeners are attached once here and receive this title bar, plus the search
        // holder where needed. refreshTitleBar only recolors the search buttons and never
        // reattaches them.
        searchModeHolder.exitButton.setOnClickListener(new TitleBarViewModeClickListener(this));
        searchModeHolder.clearSearchButton.setOnClickListener(new ClearTextClickListener(this, searchModeHolder));
        searchModeHolder.searchEditText.addTextChangedListener(new TitleBarTextWatcher(this));
        searchModeHolder.searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this, searchModeHolder));

        // The first refresh draws View mode with no title, no left button and no right buttons,
        // since none are configured yet.
        refreshTitleBar();
    }

    /**
     * Returns a new list of the enabled right buttons in their original order, never null. In Edit
     * mode it is always empty, so Edit mode shows no right buttons, and a null titleButtonItems
     * also gives an empty list.
     */
    private List<ButtonInfo> getButtonItems() {
        List<ButtonInfo> displayButtonInfoList = titleMode == TitleMode.Edit ? null : titleButtonItems;

        List<ButtonInfo> validInfoButtonList = new ArrayList<>();
        if (displayButtonInfoList != null) {
            for (ButtonInfo displayButtonInfo : displayButtonInfoList) {
                if (displayButtonInfo.enabled) {
                    // Skip disabled buttons
                    validInfoButtonList.add(displayButtonInfo);
                }
            }
        }
        return validInfoButtonList;
    }

    /**
     * The logic for all modes of the title bar.
     */
    public void refreshTitleBar() {

        /*
         * Region 1. Configure Mode
         */
        if (titleMode == TitleMode.View) {
            // Region 1 shows only the active mode's container and hides the others with GONE, so
            // only one container is drawn and receives touches.
            viewModeHolder.modeView.setVisibility(VISIBLE);
            editModeHolder.modeView.setVisibility(GONE);
            searchModeHolder.searchView.setVisibility(GONE);

            viewModeHolder.modeView.setBackgroundColor(titleBackgroundColor);
            viewModeHolder.titleText.setTextColor(titleTextColor);

        } else if (titleMode == TitleMode.Edit) {
            viewModeHolder.modeView.setVisibility(GONE);
            editModeHolder.modeView.setVisibility(VISIBLE);
            searchModeHolder.searchView.setVisibility(GONE);

            editModeHolder.modeView.setBackgroundColor(editBackgroundColor);
            editModeHolder.titleText.setTextColor(editTitleTextColor);

        } else { // TitleMode.Search
            viewModeHolder.modeView.setVisibility(GONE);
            editModeHolder.modeView.setVisibility(GONE);
            searchModeHolder.searchView.setVisibility(VISIBLE);

            searchModeHolder.searchView.setBackgroundColor(titleBackgroundColor);
            searchModeHolder.searchEditText.setTextColor(titleTextColor);
        }

        /*
         * Region 2. Configure Title/Subtitle area
         */
        if (titleMode == TitleMode.View) {
            // A null or empty title hides both title lines. The padding and end-icon settings
            // below are then left as an earlier refresh set them.
            boolean hasTitle = !TextUtils.isEmpty(viewModeHolder.title);
            if (hasTitle) {
                // Set title and its properties
                viewModeHolder.titleText.setVisibility(VISIBLE);
                viewModeHolder.titleText.setText(viewModeHolder.title);
                viewModeHolder.titleText.setTextColor(titleTextColor);
                viewModeHolder.endIcon.setColorFilter(titleTextColor);

                // Set subtitle and its properties; no subtitle is configured
                String subTitle = null;
                // subTitle is a local null, so this branch always runs: the subtitle is hidden and
                // the title uses the single-line text size.
                if (TextUtils.isEmpty(subTitle)) {
                    viewModeHolder.subtitleText.setVisibility(GONE);
                    viewModeHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size));
                } else {
                    viewModeHolder.subtitleText.setVisibility(VISIBLE);

                    viewModeHolder.subtitleText.setText(subTitle);
                    viewModeHolder.subtitleText.setTextColor(subtitleTextColor);
                    viewModeHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size_with_subtitle));
                }

                // Set title padding
                if (leftButtonInfo == null) {
                    // Without a left button, title and subtitle get 15dp of start padding, placed
                    // on the right in right-to-left layouts and on the left otherwise. With one,
                    // padding is zeroed so an earlier refresh's padding does not linger.
                    if (AppUtils.isRtlLayout(getContext())) {
                        viewModeHolder.titleText.setPadding(0, 0, DensityUtils.dpToPx(getContext(), 15.0F), 0);
                        viewModeHolder.subtitleText.setPadding(0, 0, DensityUtils.dpToPx(getContext(), 15.0F), 0);
                    } else {
                        viewModeHolder.titleText.setPadding(DensityUtils.dpToPx(getContext(), 15.0F), 0, 0, 0);
                        viewModeHolder.subtitleText.setPadding(DensityUtils.dpToPx(getContext(), 15.0F), 0, 0, 0);
                    }
                } else {
                    viewModeHolder.titleText.setPadding(0, 0, 0, 0);
                    viewModeHolder.subtitleText.setPadding(0, 0, 0, 0);
                }

                // No end icon is configured
                viewModeHolder.endIcon.setImageDrawable(null);
                // The end icon and the clickable title area are reset on every refresh that has a
                // title, so a click listener put on titleSpace does not survive it.
                viewModeHolder.endIcon.setVisibility(GONE);
                viewModeHolder.titleSpace.setBackground(null);
                viewModeHolder.titleSpace.setClickable(false);
                viewModeHolder.titleSpace.setOnClickListener(null);

            } else {
                viewModeHolder.titleText.setVisibility(GONE);
                viewModeHolder.subtitleText.setVisibility(GONE);
            }
        } else if (titleMode == TitleMode.Edit) {
            editModeHolder.titleText.setText(editModeHolder.title);
            // Edit mode switches the title on only when it is currently hidden, and sets its text
            // size only then. A null title is set as empty text.
            if (editModeHolder.titleText.getVisibility() == GONE) {
                editModeHolder.titleText.setVisibility(VISIBLE);
                editModeHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size_with_subtitle));
            }

            // No subtitle is configured
            String subTitle = null;
            if (!TextUtils.isEmpty(subTitle)) {
                editModeHolder.subtitleText.setVisibility(VISIBLE);
                editModeHolder.subtitleText.setText(subTitle);
            } else {
                editModeHolder.subtitleText.setVisibility(GONE);
            }
        }

        /*
         * Region 3. Configure Left Button
         */
        if (titleMode == TitleMode.View) {
            if (leftButtonInfo != null) {
                // leftButtonInfo.icon must be non-null here. Icon, tint and listener are reapplied
                // on each refresh, so replacing leftButtonInfo takes effect at the next refresh.
                viewModeHolder.leftButton.setImageDrawable(leftButtonInfo.icon.getDrawable(getContext()));
                viewModeHolder.leftButton.setColorFilter(buttonColor);
                viewModeHolder.leftButton.setOnClickListener(leftButtonInfo.listener);
                viewModeHolder.leftButton.setVisibility(VISIBLE);
                ImageView leftButtonHighlightDot = viewModeHolder.leftButtonHighlightDot;
                // No left button highlight dot yet
                leftButtonHighlightDot.setVisibility(GONE);
            } else {
                viewModeHolder.leftButton.setVisibility(GONE);
            }
        } else if (titleMode == TitleMode.Edit) {
            // Edit mode always uses the close icon tinted with editButtonColor and a new
            // TitleBarModeClickListener built on each refresh, ignoring leftButtonInfo.
            editModeHolder.leftButton.setImageResource(R.drawable.th_ic_vector_title_close);
            editModeHolder.leftButton.setColorFilter(editButtonColor);
            editModeHolder.leftButton.setOnClickListener(new TitleBarModeClickListener(this));
            if (editModeHolder.leftButton.getVisibility() == GONE) {
                editModeHolder.leftButton.setVisibility(VISIBLE);
            }
        }

        /*
         * Region 4. Configure Right Buttons
         */
        buttonInfoById.clear();
        // The id map is cleared before either branch, so in Search mode it stays empty while the
        // hidden right-button containers keep their last contents.
        if (titleMode == TitleMode.View) {
            // maxRightButtonCount must be at least 1. A value of 0 or less set through
            // setRightButtonCount makes every View-mode refresh throw.
            if (viewModeHolder.maxRightButtonCount <= 0) {
                throw new IllegalArgumentException("");
            }

            // All button views are rebuilt on each refresh, so animated icons are restarted and
            // listeners recreated every time.
            viewModeHolder.rightButtonContainer.removeAllViews();

            List<ButtonInfo> buttonInfoList = getButtonItems();
            if (buttonInfoList != null && buttonInfoList.size() > 0) {
                // buttonCount is the smaller of the enabled count and the limit. One slot is then
                // given up for the more button when overflow is forced or buttons do not fit. With
                // limit 2, four buttons give 2 then 1: one button plus a more button listing the
                // other three. Two buttons with overflow off give 2 and no more button. Two with
                // overflow on give 1 plus a more button holding the second.
                int buttonCount = buttonInfoList.size() <= viewModeHolder.maxRightButtonCount ? buttonInfoList.size() : viewModeHolder.maxRightButtonCount;
                // We will reduce the number of right buttons if
                // 1. The overflow menu is enabled
                // 2. The number of buttons exceeds max button count
                if (viewModeHolder.overflowEnabled || (buttonCount < buttonInfoList.size())) {
                    buttonCount -= 1;
                }

                for (int i = 0; i < buttonCount; i++) {
                    View buttonView = View.inflate(getContext(), R.layout.th_title_button, null);
                    ButtonInfo buttonInfo = buttonInfoList.get(i);
                    setupButton(buttonView, buttonInfo, i, buttonColor);
                    viewModeHolder.rightButtonContainer.addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Only positive ids are recorded. SparseArray.append is fastest when ids
                    // arrive in increasing order but still stores them in any order.
                    if (buttonInfo.id > 0) {
                        buttonInfoById.append(buttonInfo.id, buttonInfo);
                    }
                }

                // Add OverFlow menu if needed
                if (buttonInfoList.size() > buttonCount) {
                    View moreButtonView = View.inflate(getContext(), R.layout.th_title_button, null);
                    setupMoreButton(moreButtonView, buttonInfoList, buttonCount);
                    viewModeHolder.rightButtonContainer.addView(moreButtonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        } else if (titleMode == TitleMode.Edit) {
            // Uses the same sizing as View mode, tinted with editButtonColor. Because
            // getButtonItems is empty in Edit mode, only the limit check and the container
            // clearing have any effect.
            if (editModeHolder.maxRightButtonCount <= 0) {
                throw new IllegalArgumentException("");
            }

            editModeHolder.rightButtonContainer.removeAllViews();

            List<ButtonInfo> buttonInfoList = getButtonItems();
            if (buttonInfoList != null && buttonInfoList.size() > 0) {
                int buttonCount = buttonInfoList.size() <= editModeHolder.maxRightButtonCount ? buttonInfoList.size() : editModeHolder.maxRightButtonCount;
                // We will reduce the number of right buttons if
                // 1. The overflow menu is enabled
                // 2. The number of buttons exceeds max button count
                if (editModeHolder.overflowEnabled || (buttonCount < buttonInfoList.size())) {
                    buttonCount -= 1;
                }

                for (int i = 0; i < buttonCount; i++) {
                    View buttonView = View.inflate(getContext(), R.layout.th_title_button, null);
                    ButtonInfo buttonInfo = buttonInfoList.get(i);
                    setupButton(buttonView, buttonInfo, i, editButtonColor);
                    editModeHolder.rightButtonContainer.addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (buttonInfo.id > 0) {
                        buttonInfoById.append(buttonInfo.id, buttonInfo);
                    }
                }

                // Add OverFlow menu if needed
                if (buttonInfoList.size() > buttonCount) {
                    View moreButtonView = View.inflate(getContext(), R.layout.th_title_button, null);
                    setupMoreButton(moreButtonView, buttonInfoList, buttonCount);
                    editModeHolder.rightButtonContainer.addView(moreButtonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        /*
         * Region 5. Configure Right buttons for search mode
         */
        searchModeHolder.exitButton.setColorFilter(buttonColor);
        // Search buttons take buttonColor on every refresh, whatever mode is active, so a color
        // set through Configure reaches them at the next build.
        searchModeHolder.clearSearchButton.setColorFilter(buttonColor);

        // BOUNDS outlines the view by its full rectangle rather than by its background, so the
        // elevation set next casts a rectangular shadow.
        setOutlineProvider(ViewOutlineProvider.BOUNDS);
        setElevation(elevation);
    }

    /**
     * Stores the shared child views of one mode container in the holder. The progress bar and
     * title are null-checked, but refresh uses titleText, subtitleText and the buttons without
     * checks, so View and Edit containers must contain them.
     */
    public static void bindModeViews(ModeHolder viewModeHolder, View viewModeContainer) {
        viewModeHolder.modeView = viewModeContainer;
        viewModeHolder.leftButton = viewModeContainer.findViewById(R.id.th_btn_title_left_button);
        viewModeHolder.leftButtonHighlightDot = viewModeContainer.findViewById(R.id.th_iv_left_button_highlight_dot);
        viewModeHolder.progressBar = viewModeContainer.findViewById(R.id.th_progress_bar);
        if (viewModeHolder.progressBar != null) {
            // Tints the indeterminate drawable with a fixed color parsed from a string. SRC_IN
            // makes only its drawn pixels take that color.
            viewModeHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#AAffffff"), PorterDuff.Mode.SRC_IN);
        }

        viewModeHolder.titleSpace = viewModeContainer.findViewById(R.id.th_v_title);
        viewModeHolder.titleText = viewModeContainer.findViewById(R.id.th_tv_title);
        if (viewModeHolder.titleText != null) {
            // titleEllipsize is read only here. It defaults to END, and a later
            // setTitleTextEllipsize changes the View-mode title directly.
            viewModeHolder.titleText.setEllipsize(viewModeHolder.titleEllipsize);
        }
        viewModeHolder.subtitleText = viewModeContainer.findViewById(R.id.th_tv_subtitle);
        viewModeHolder.endIcon = viewModeContainer.findViewById(R.id.th_iv_title_end_icon);

        viewModeHolder.rightButtonContainer = viewModeContainer.findViewById(R.id.ll_right_button_container);
    }

    /**
     * Fills one inflated right-button view from a ButtonInfo: icon, tint, long-press description,
     * click listener and highlight dot. position is the index in the enabled list and is passed
     * back to ButtonClickListener on click.
     */
    public final void setupButton(View buttonView, final ButtonInfo buttonInfo, final int position, int buttonColor) {
        final ImageView button = (ImageView) buttonView.findViewById(R.id.ib_right_button);
        final ImageView highlightDot = buttonView.findViewById(R.id.iv_highlight_dot);
        final TextView highlightText = buttonView.findViewById(R.id.tv_highlight_text);

        // A missing icon, or a resource id of 0, leaves the image view as inflated. Animation
        // drawables are started so they play once set.
        if (buttonInfo.icon != null) {
            Drawable drawable = buttonInfo.icon.getDrawable(getContext());
            if (drawable != null) {
                button.setImageDrawable(drawable);
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        }

        // With tintIcon false, no color filter is set, so the drawable keeps its own colors.
        if (buttonInfo.tintIcon) {
            button.setColorFilter(buttonColor);
        }

        // text must be non-null with a valid string id, or this lookup fails. The string goes to
        // the long-click listener and is not shown as a label.
        String contentDescription = getContext().getString(buttonInfo.text.resId);

        button.setOnLongClickListener(new TitleMenuLongClickListener(this, contentDescription));
        // A null listener leaves the button without a click handler, while the long-click listener
        // is attached either way.
        final ButtonClickListener listener = buttonInfo.listener;
        if (listener != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(v, buttonInfo, position);
                }
            });
        }

        // No highlight text is configured
        String highlightTextString = null;
        if (!TextUtils.isEmpty(highlightTextString)) {
            highlightText.setText(highlightTextString);
            highlightText.setVisibility(VISIBLE);
            highlightDot.setVisibility(GONE);
        } else {
            // With no highlight text, the dot follows buttonInfo.highlighted and the text view is
            // hidden.
            highlightDot.setVisibility(buttonInfo.highlighted ? VISIBLE : GONE);
            highlightText.setVisibility(GONE);
        }
    }

    /**
     * Sets up the more button, whose popup lists buttons from startButtonIndex to the end of the
     * given list. The popup reads this list, captured at the refresh that built the button, each
     * time it opens.
     */
    public final void setupMoreButton(final View buttonView, final List<ButtonInfo> buttons, final int startButtonIndex) {
        // An index equal to the list size passes and gives an empty menu; only larger values
        // throw.
        if (startButtonIndex > buttons.size()) {
            throw new IllegalArgumentException("alwaysVisibleButtonCount should not be great than titleButtonInfo count");
        }

        final ImageView button = (ImageView) buttonView.findViewById(R.id.ib_right_button);
        final ImageView highlightDot = (ImageView) buttonView.findViewById(R.id.iv_highlight_dot);
        button.setImageResource(R.drawable.th_ic_vector_more);
        button.setColorFilter(buttonColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchor) {
                // Every tap inflates a new popup layout and new menu items, so nothing is reused
                // between openings.
                FrameLayout popup = (FrameLayout) View.inflate(getContext(), R.layout.th_popup_actionbar, null);
                LinearLayout popupViewCont = (LinearLayout) popup.findViewById(R.id.popup_view_cont);
                popupViewCont.removeAllViewsInLayout();

                int buttonCount = buttons.size();
                // Menu item index i is a position in the full enabled list, matching the positions
                // direct buttons get from setupButton.
                for (int i = startButtonIndex; i < buttonCount; i++) {
                    ButtonInfo buttonInfo = buttons.get(i);

                    // Create the menu item
                    LinearLayout actionMenuItem = (LinearLayout) View.inflate(getContext(), R.layout.th_popup_action_menu_item, null);

                    // Set the icon
                    ImageView icon = (ImageView) actionMenuItem.findViewById(R.id.iv_menu_item_icon);
                    Drawable d;
                    // An item without a drawable hides its icon but keeps its text. The icon is
                    // tinted with the menu color resource, not with buttonColor.
                    if (buttonInfo.icon != null && (d = buttonInfo.icon.getDrawable(getContext())) != null) {
                        icon.setImageDrawable(d);
                    } else {
                        icon.setVisibility(GONE);
                    }
                    icon.setColorFilter(getResources().getColor(R.color.th_menu_front_color));

                    // Set the text
                    TextView tv = (TextView) actionMenuItem.findViewById(R.id.tv_menu_item_name);
                    tv.setText(getContext().getString(buttonInfo.text.resId));

                    // Each item's click listener receives this title bar, its ButtonInfo and its
                    // index in the enabled list.
                    actionMenuItem.setOnClickListener(new TitleMenuItemClickListener(TitleBar.this, buttonInfo, i));

                    // No highlight text is configured
                    String highlightText = null;
                    // Without highlight text, a highlighted item shows its dot, and other items
                    // keep the dot as inflated.
                    if (!TextUtils.isEmpty(highlightText)) {
                        TextView highlightTextView = actionMenuItem.findViewById(R.id.tv_highlight_text);
                        highlightTextView.setVisibility(VISIBLE);
                        highlightTextView.setText(highlightText);
                    } else if (buttonInfo.highlighted) {
                        actionMenuItem.findViewById(R.id.iv_highlight_dot).setVisibility(VISIBLE);
                    }

                    // Add the menu item
                    popupViewCont.addView(actionMenuItem);
                }

                // Measuring with UNSPECIFIED lets the popup take the width of its widest item,
                // which becomes the window's fixed width; height stays wrap-content.
                popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int popupWidth = popup.getMeasuredWidth();

                popupWindow = new PopupWindow(popup, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gives the window a non-null background, which the touch and dismissal flags set
                // below work together with.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                // Example: four enabled buttons with startButtonIndex 1 give 3 items and the
                // regular animation; exactly one item uses the single-item style.
                int menuItemCount = buttonCount - startButtonIndex;
                int popupAnimationRes = menuItemCount <= 1 ? R.style.th_title_bar_menu_popup_animation_single : R.style.th_title_bar_menu_popup_animation;
                popupWindow.setAnimationStyle(popupAnimationRes);
                // showAsDropDown places the popup below the anchor. An offset of minus the anchor
                // height moves it up so its top lines up with the top of the more button.
                int yOffset = -anchor.getHeight();
                popupWindow.showAsDropDown(anchor, 0, yOffset, Gravity.END | Gravity.BOTTOM);
                // Make the popup window touch-able from outside window.
                popupWindow.setFocusable(true);
                // These flags are set after the popup is shown, so update applies them to the
                // visible window. Focusable plus outside-touchable lets a tap outside close it.
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.update();

                // The dismiss listener is attached after showing and receives this title bar.
                popupWindow.setOnDismissListener(new TitleMenuDismissListener(TitleBar.this));
            }
        });

        // The more button passes the more string to the same long-click listener type that direct
        // buttons use.
        String contentDescription = getContext().getString(R.string.more);
        button.setOnLongClickListener(new TitleMenuLongClickListener(this, contentDescription));

        // The more button gets a dot when any button in its menu is highlighted. The loop stops at
        // the first such button.
        boolean highlighted = false;
        for (int i = startButtonIndex; i < buttons.size(); i++) {
            if (buttons.get(i).highlighted) {
                highlighted = true;
                break;
            }
        }
        highlightDot.setVisibility(highlighted ? VISIBLE : GONE);
    }

    /**
     * Looks up the platform's landscape navigation bar dimension by name. getIdentifier returns 0
     * for a missing resource, and that case yields 0 pixels.
     */
    private int getNavigationBarLandscapeWidth() {
        final Resources resources = getResources();
        int id = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Returns the container for the given mode. A null mode throws when the switch reads it.
     */
    public final View getModeView(TitleMode titleMode) {
        switch (titleMode) {
            case View:
                return viewModeHolder.modeView;
            case Edit:
                return editModeHolder.modeView;
            case Search:
                return searchModeHolder.searchView;
            default:
                return null;
        }
    }

    public TitleMode getTitleMode() {
        return titleMode;
    }

    @Override
    public boolean isInEditMode() {
        // True only while the title bar is in Edit mode; this overrides View's method of the same
        // name.
        return titleMode == TitleMode.Edit;
    }

    /**
     * Set current title bar mode.
     */
    public void setTitleMode(TitleMode titleMode) {
        // Setting the current mode again does nothing, so previousTitleMode changes only on a real
        // switch and no refresh runs.
        if (this.titleMode == titleMode) {
            return;
        }

        TitleMode previousTitleMode = this.titleMode;
        this.titleMode = titleMode;
        this.previousTitleMode = previousTitleMode;

        // Refresh runs after both mode fields are updated, so it draws the new mode's container.
        this.refreshTitleBar();
        getModeView(previousTitleMode);
        getModeView(this.titleMode);

        // Show the keyboard in Search mode, hide it otherwise
        if (this.titleMode == TitleMode.Search) {
            // Entering Search mode focuses the field and asks for the soft keyboard implicitly.
            // Any other mode drops that focus and hides the keyboard for this window.
            searchModeHolder.searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchModeHolder.searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            searchModeHolder.searchEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }
    }

    public void setRightButtonCount(int rightButtonCount) {
        // Sets the View-mode limit only; Edit mode keeps its default of 2. The value is used at
        // the next refresh, and below 1 that refresh throws.
        viewModeHolder.maxRightButtonCount = rightButtonCount;
    }

    public void setSearchText(String text) {
        searchModeHolder.searchEditText.setText(text);
    }

    /**
     * Stores the color and repaints the current container at once in View and Search modes. In
     * Edit mode only the field changes, and it is used the next time View or Search is drawn.
     */
    public void setTitleBackgroundColor(int bgColor) {
        titleBackgroundColor = bgColor;
        View currentModeContainer = getModeView(titleMode);
        if (titleMode == TitleMode.View || titleMode == TitleMode.Search) {
            currentModeContainer.setBackgroundColor(titleBackgroundColor);
        }
    }

    /**
     * Get the configure so user can modify the internal state of title bar.
     * After that, call {@link Configure#build()} to make change take effect in UI.
     */
    public Configure getConfigure() {
        return configure;
    }

    public void setTitleTextEllipsize(TruncateAt ellipsize) {
        // Changes the View-mode title view at once and leaves titleEllipsize in the holder as it
        // was.
        viewModeHolder.titleText.setEllipsize(ellipsize);
    }

    /**
     * Get the info for the left button in View mode.
     */
    public LeftButtonInfo getLeftButtonInfo() {
        return leftButtonInfo;
    }

    /**
     * Fluent configuration of the title bar; call {@link #build()} to apply the changes.
     */
    public class Configure {
        /**
         * Sets the button tint color from a color resource.
         */
        public Configure setButtonColorRes(int colorRes) {
            // use the color in res.
            buttonColor = ContextCompat.getColor(getContext(), colorRes);
            // Only stored here. The tint reaches View-mode buttons, the left button, the more
            // button and the search buttons at the next build.
            return this;
        }

        public Configure setTitle(TitleMode titleMode, String title) {
            ModeHolder modeHolder;
            if (titleMode == TitleMode.View) {
                modeHolder = viewModeHolder;
            } else if (titleMode == TitleMode.Edit) {
                modeHolder = editModeHolder;
            } else { // Search mode has no title
                return this;
            }
            // A null title hides the View-mode title at the next refresh; in Edit mode the title
            // view shows empty text.
            modeHolder.title = title;

            return this;
        }

        // Sets a back arrow left button with the given click listener.
        public Configure setLeftButton(View.OnClickListener listener) {
            // The left button always uses the back-arrow icon. The new info replaces any earlier
            // one and is drawn at build.
            LeftButtonInfo leftButtonInfo = new LeftButtonInfo(new IconResource(R.drawable.th_ic_vector_arrow_back), listener);
            TitleBar.this.leftButtonInfo = leftButtonInfo;
            return this;
        }

        /**
         * Use this interface to make changes on the buttons state take effect
         */
        public TitleBar build() {
            // Of the Configure methods, only build touches views. It refreshes with all settings
            // made so far and returns the title bar for chaining.
            refreshTitleBar();
            return TitleBar.this;
        }
    }

    /**
     * Wraps a string resource id used for button long-press descriptions and menu labels.
     */
    public static class TextResource {
        public TextResource(int resId) {
            this.resId = resId;
        }

        public int resId;
    }

    public static class IconResource {
        public IconResource(int iconRes) {
            this.resId = iconRes;
        }

        public int resId = 0;

        public Drawable getDrawable(Context context) {
            Drawable drawable = null;
            // Resource id 0 means no icon and yields null; otherwise AppCompatResources loads the
            // drawable, vector drawables included.
            if (resId != 0) {
                drawable = AppCompatResources.getDrawable(context, resId);
            }
            return drawable;
        }
    }

    public enum TitleMode {
        View,
        Edit,
        Search,
    }

    /**
     * Read on each View-mode refresh, when icon must be non-null.
     */
    public static class LeftButtonInfo {
        public LeftButtonInfo(IconResource icon, View.OnClickListener listener) {
            this.icon = icon;
            this.listener = listener;
        }

        // The button icon
        public IconResource icon;
        public View.OnClickListener listener;
    }

    /**
     * Describes one right-side button. The no-argument constructor leaves text, icon and listener
     * null, and text must be set before the button is shown because its string id is looked up.
     */
    public static class ButtonInfo {
        public ButtonInfo() {
        }

        public ButtonInfo(IconResource icon, TextResource text, ButtonClickListener listener) {
            this.id = 0;
            this.text = text;
            this.icon = icon;
            this.listener = listener;
            this.highlighted = false;
        }

        // The String resource for the title and content description
        public TextResource text;
        // The button icon
        public IconResource icon;
        // Listener for a single button click
        public ButtonClickListener listener;
        // True to show a highlight dot on the title button
        public boolean highlighted;
        // True to enable this button
        public boolean enabled = true;

        // True to tint the icon with the button color
        public boolean tintIcon = true;

        /**
         * Only positive ids are entered in buttonInfoById; 0, the default, keeps a button out of
         * it.
         */
        public int id = 0;
    }

    /**
     * position is the button's index in the enabled-button list.
     */
    public interface ButtonClickListener {
        void onButtonClick(View view, ButtonInfo buttonInfo, int position);
    }

    /**
     * Filled once by the constructor; none of its views are replaced afterward.
     */
    public class SearchModeHolder {
        public ImageView exitButton;
        public EditText searchEditText;
        public ImageView clearSearchButton;

        public View searchView;
    }

    // Holds the views of the View and Edit modes, which share the same layout parts.
    public class ModeHolder {
        public ImageView leftButton;
        public ImageView leftButtonHighlightDot;
        public ProgressBar progressBar;
        public LinearLayout rightButtonContainer;

        public TextView titleText;
        /**
         * Read only when bindModeViews runs, so a later change here does not reach the bound title
         * view.
         */
        public TruncateAt titleEllipsize = TruncateAt.END;

        public TextView subtitleText;

        public View modeView;

        /**
         * Total right-side slots, counting the more button when one is shown.
         */
        public int maxRightButtonCount = 2;

        public String title;

        /**
         * When true, one slot is always given to the more button, even when every enabled button
         * would fit.
         */
        public boolean overflowEnabled;

        public ImageView endIcon;

        public View titleSpace;
    }
}
